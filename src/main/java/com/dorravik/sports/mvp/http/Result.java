/*
 * Parses a JSON string into an instance of the given class using a new Gson.
 */
package com.dorravik.sports.mvp.http;

import com.google.gson.Gson;

/**
 * json数据转java bean 对象
 */
public class Result {

    public static <T> T getResult(String str, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(str, clazz);
    }

}
