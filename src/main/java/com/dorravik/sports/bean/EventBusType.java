package com.dorravik.sports.bean;

import java.io.Serializable;

/**
 *EventBus组件传递参数的实体类
 *
 */
public class EventBusType implements Serializable{
}
