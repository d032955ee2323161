/*
 * Lazily creates a single shared instance. Creation is guarded by a lock on the class, so
 * concurrent first calls get the same object.
 */
package com.dorravik.sports.mvp.http.constants;

public class PortalErrUtil {

    private static PortalErrUtil mPortalErrUtil;
    private static String errCode = "";

    private PortalErrUtil() {

    }

    /**
     * Every call takes the class lock, even after the instance exists.
     */
    public static PortalErrUtil getInstance() {
        synchronized (PortalErrUtil.class){
            if (mPortalErrUtil == null) {
                mPortalErrUtil = new PortalErrUtil();
            }
            return mPortalErrUtil;
        }
    }

    public void setErrCode(String errCode) {

    }

}
