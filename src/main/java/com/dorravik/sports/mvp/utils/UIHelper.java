/*
 * Shows a short toast with the given message using the application context.
 */
package com.dorravik.sports.mvp.utils;

import android.widget.Toast;

import com.dorravik.sports.app.StartApplication;

public class UIHelper {
    public static void toastServerResponseErr(String msg) {
        Toast.makeText(StartApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
