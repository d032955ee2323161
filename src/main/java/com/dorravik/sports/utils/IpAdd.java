package com.dorravik.sports.utils;

public class IpAdd {

    /**
     * The same test as IpUtils.isValidIPV4.
     */
    public static boolean isIP(String addr) {
        return IpUtils.isValidIPV4(addr);
    }
}
