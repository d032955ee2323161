/*
 * Puts a delegate in front of the portal interface. Both methods hand off to a VKPortalImple that
 * is created when the proxy is built. The supplied SharedPreferences is stored in a field.
 */
package com.branenor.helper;

import android.content.SharedPreferences;

public class VKPortalProxy implements VKPortalInterface {

    private boolean     isNoResponse              = true;

    private SharedPreferences sharedAAA;
    private VKPortalInterface mVKPortalImple             = new VKPortalImple();
    private String       baiduTime                    = null;
    private String       currentTime                  = null;

    /**
     * The field initializer creates the delegate before this constructor body runs.
     */
    public VKPortalProxy(SharedPreferences sharedPre) {
        sharedAAA = sharedPre;
    }

    @Override
    public String activateAuth(String authserver, String dm, String apktype, String activatecode, String mac,
            String mac1, String id, int platformtype, int debug) {
        // Returns null instead of throwing when no delegate is set. Callers must therefore treat
        // null as "no result".
        if(mVKPortalImple!=null) {
            return mVKPortalImple.activateAuth(authserver, dm, apktype, activatecode, mac, mac1, id, platformtype, debug);
        }
        return null;
    }

    @Override
    public String registerUser(String authserver, String domain, String uid, String apksn, String token,
            int platformtype, int debug) {
        if(mVKPortalImple!=null) {
            return mVKPortalImple.registerUser(authserver, domain, uid, apksn, token, platformtype, debug);
        }
        return null;
    }



}
