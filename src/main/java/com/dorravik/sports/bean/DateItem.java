/*
 * Serializable holder for a date string and a formatted form of it.
 */
package com.dorravik.sports.bean;

import java.io.Serializable;

public class DateItem implements Serializable {

    private String date;
    private String format_date;


}
