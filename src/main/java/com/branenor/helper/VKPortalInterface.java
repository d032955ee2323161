/*
 * Sets out two portal calls, activation and user registration. Each one takes server, domain and
 * identity strings plus two int flags, and returns a String.
 */
package com.branenor.helper;

public interface VKPortalInterface {

    String activateAuth(String authserver, String domain, String apktype, String activatecode, String mac,
            String mac1, String token, int platformtype, int debug);

    String registerUser(String authserver, String domain, String uid, String apksn, String token,
            int platformtype, int debug);


}
