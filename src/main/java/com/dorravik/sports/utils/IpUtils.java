package com.dorravik.sports.utils;

public class IpUtils {

    /**
     * True for a dotted IPv4 literal: four decimal parts of 0 to 255, e.g. "192.168.1.10". A host
     * name, an IPv6 address or null gives false.
     */
    public static boolean isValidIPV4(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() < 1 || part.length() > 3 || !part.matches("[0-9]+")
                    || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
