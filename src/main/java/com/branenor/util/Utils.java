/*
 * Reads this device's MAC addresses for the eth0 and wlan0 interfaces. It asks NetworkInterface
 * first and reads the sysfs address file if the interface gives no hardware address. getMac tries
 * Ethernet before WiFi and getMac1 tries WiFi before Ethernet. The result's format depends on the
 * path taken: uppercase colon-separated hex, sysfs text with colons removed, or a fixed default
 * string.
 */
package com.branenor.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Utils {

    private  static String TAG = "VKPortalProxy";
    public static String getMac() {
        String mac = getEthernetMacAddress();
        // getEthernetMacAddress returns "02:00:00:00:00:00" when eth0 is missing, not an empty
        // string. So this WiFi fallback runs only when eth0 reports a zero-length hardware
        // address.
        if (mac.isEmpty()) {
            mac = getWifiMacAddress();
        }
        return mac;
    }

    public static String getMac1() {
        String mac = getWifiMacAddress();
        // getWifiMacAddress returns "" when wlan0 is missing or lookup throws, and in that case
        // Ethernet is tried.
        if (mac.isEmpty()) {
            mac = getEthernetMacAddress();
        }
        return mac;
    }

    /**
     * 通过读取系统文件获取 MAC 地址
     */
    public static String getMacFromSystem() {
        try {
            String path = "/sys/class/net/eth0/address";
            try (FileReader reader = new FileReader(path);
                 BufferedReader br = new BufferedReader(reader)) {
                String line = br.readLine();
                if (!TextUtils.isEmpty(line)) {
                    // Only colons are removed and the file's letter case is kept, so
                    // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                    return line.replace(":", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the file can't be read or its first line is empty.
        return "000000000000";
    }

    /**
     * 获取以太网 MAC 地址
     *
     * @return 默认是 02:00:00:00:00:00
     */
    public static String getEthernetMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {

                if (nif.getName().equalsIgnoreCase("eth0")) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        // A null hardware address switches to the sysfs file, so the result comes
                        // back without colons.
                        return getMacFromSystem();
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : mac) {
                        // %02X prints a negative byte as its unsigned value, so (byte)0xAB gives
                        // "AB:".
                        res1.append(String.format("%02X:", b));
                    }
                    // Removes the trailing colon. The guard covers a zero-length address, which
                    // yields "".
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface is named eth0 or when enumeration throws.
        return "02:00:00:00:00:00";
    }



    /**
     * 通过读取系统文件获取 MAC 地址
     */
    public static String getMacFromSystemwifi() {
        try {
            String path = "/sys/class/net/wlan0/address";
            try (FileReader reader = new FileReader(path);
                 BufferedReader br = new BufferedReader(reader)) {
                String line = br.readLine();
                if (!TextUtils.isEmpty(line)) {
                      return line.replace(":", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "000000000000";
    }

    /**
     * 获取 WiFi MAC 地址
     *
     * @return 默认是空字符串
     */
    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {

                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        // As with eth0, a null address means the result comes from the file,
                        // without colons.
                        return getMacFromSystemwifi();
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : mac) {
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // An empty result tells getMac to use the Ethernet address instead.
        return "";
    }
}
