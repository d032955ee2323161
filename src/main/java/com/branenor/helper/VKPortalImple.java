/*
 * Passes each portal request straight to the ukingjnic singleton. Every argument is forwarded
 * unchanged, and the returned string comes back to the caller as is. No state is kept between
 * calls.
 */
package com.branenor.helper;

import com.branenor.ukingmodule.ukingjnic;

public class VKPortalImple implements VKPortalInterface {
    private String TAG = "VKPortalImple";


    /**
     * The result is whatever string the singleton's activateAuth returns. This class neither
     * checks nor converts it.
     */
    @Override
    public String activateAuth(String authserver, String domain, String apktype, String activatecode, String mac,
            String mac1, String token, int platformtype, int debug) {

        return ukingjnic.getInstance().activateAuth(authserver, domain, apktype, activatecode, mac, mac1, token,
                platformtype, debug);
    }


    @Override
    public String registerUser(String authserver, String domain, String uid, String apksn, String token,
            int platformtype,
            int debug) {

        return ukingjnic.getInstance().registerUser(authserver, domain, uid, apksn, token, platformtype,
                debug);
    }


}
