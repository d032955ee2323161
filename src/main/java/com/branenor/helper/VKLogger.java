/*
 * Forwards debug messages unchanged to LogUtil.d under the caller's tag.
 */
package com.branenor.helper;

import com.dorravik.sports.utils.LogUtil;

public class VKLogger {

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
