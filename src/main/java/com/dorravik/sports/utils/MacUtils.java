/*
 * Gathers a MAC-style string from several sources: the sysfs files for eth0 and wlan0,
 * NetworkInterface hardware addresses, ConnectivityManager link properties, WifiManager and the
 * ro.boot.mac system property. getMac tries these sources in a fixed order and moves on whenever
 * isMacValid rejects a result, and several readers fall back to others when they fail. The results
 * come in different formats: some are colon-separated uppercase hex, the eth0 reader in
 * getMacFromSystem strips colons, and the ConnectivityManager path returns link address text.
 */
package com.dorravik.sports.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.dorravik.sports.app.StartApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MacUtils {


    /**
     * Reads /sys/class/net/eth0/address. When the file is missing it uses getMacFromSystem, and
     * when the result is still empty it uses getEth0MacAddress with the application context.
     */
    public static String getEthMac(){

        String MAC = "";




        File file = new File("/sys/class/net/eth0/address");
        LogUtil.e("MAC","getEthMac 开始");
        LogUtil.e("MAC","file.exists:"+file.exists());
        if (file.exists() ){



            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(fileInputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;

                // All lines are joined with no separator.
                while ((line = buffreader.readLine()) != null) {
                    MAC = MAC+line;
                }


                // Exceptions are logged, and MAC keeps whatever was read before the failure.
                fileInputStream.close();

            } catch (FileNotFoundException error) {
                LogUtil.e("MAC",error.getMessage());
            } catch (IOException error) {
                LogUtil.e("MAC",error.getMessage());
            }

        }else{

            MAC = getMacFromSystem();
        }

        // getMacFromSystem returns an all-zero string instead of an empty one on failure, and that
        // string passes this check.
        if (TextUtils.isEmpty(MAC)){
            return MacUtils.getEth0MacAddress(StartApplication.getApp());
        }
        return MAC;
    }

    public static String getEth0MacAddress(Context context) {
        LogUtil.e("MAC","getEth0MacAddress 开始");
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks and getNetworkCapabilities need API 21, so older devices go straight to
        // the IP-based lookup.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            for (Network net : networks) {
                NetworkCapabilities cap = cm.getNetworkCapabilities(net);
                if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    LinkProperties prop = cm.getLinkProperties(net);
                    if (prop != null) {

                        LogUtil.e("MAC",prop.getLinkAddresses().toString());
                        return prop.getLinkAddresses().toString();
                    }
                }
            }
        }

        return getLocalMacAddressFromIp();

    }

    /**
     * Finds the first non-loopback IPv4 address, looks up the interface that owns it, and formats
     * that interface's hardware address as uppercase colon-separated hex. Any failure, including
     * finding no address, is logged and returns null.
     */
    public static String getLocalMacAddressFromIp() {

        LogUtil.e("MAC","getLocalMacAddressFromIp 开始");
        String strMacAddr=null;

        try
        {

            InetAddress ip=MacUtils.getLocalInetAddress();

            byte[] b=NetworkInterface.getByInetAddress(ip).getHardwareAddress();

            StringBuffer buffer=new StringBuffer();

            for(int i=0;i<b.length;i++)
            {

                if(i!=0)
                {
                    buffer.append(':');

                }


                // Masking with 0xFF turns a negative byte into the range 0 to 255; for example,
                // (byte)0xAB is -85 and becomes 171, which is hex "ab".
                String str=Integer.toHexString(b[i]&0xFF);

                // 0+str is string concatenation that pads a single digit, so byte 0x0A gives "a"
                // and then "0a".
                buffer.append(str.length()==1?0+str:str);

            }

            strMacAddr=buffer.toString().toUpperCase();

        }
        catch(Exception error)
        {
            LogUtil.e("MAC",error.getMessage());

        }

        return strMacAddr;

    }

    /**
     * Scans the interfaces in enumeration order and returns the first address that is not loopback
     * and whose text has no colon, which skips IPv6. Returns null when no such address exists or
     * the enumeration fails.
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface
                    .getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) en_netInterface
                        .nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Rejects null, empty and the exact all-zero colon form; zeros written without colons pass.
     */
    public static boolean isMacValid(String mac){
        if (TextUtils.isEmpty(mac)){
            return false;
        }
        return !mac.equals("00:00:00:00:00:00");
    }

    /**
     * Returns the first line of the wlan0 sysfs file, null if the file is empty, or "" on any
     * error.
     */
    public static String getMacFromSystemwifi() {
        try {
            try (FileReader file = new FileReader("/sys/class/net/wlan0/address")) {
                try (BufferedReader br = new BufferedReader(file)) {
                    String macStr = br.readLine();
                    return macStr;
                }
            }
        } catch (Exception e) {
            LogUtil.e("MAC", e.getMessage());
            e.printStackTrace();
        }

        return "";
    }


    @SuppressLint({"HardwareIds"})
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is considered.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // A null hardware address falls back to the sysfs file.
                    return getMacFromSystemwifi();
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is removed below; for example, {0x0A, 0x1B} gives "0A:1B".
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
        }
        // Reached when no wlan0 interface exists or the enumeration throws.
        return MacUtils.getLocalMacAddressFromIp();
    }

    /**
     * Asks WifiManager for the current connection info. When there is none, or on an exception, it
     * falls back to getWifiMacAddress; otherwise the WifiInfo value is returned as given,
     * including null.
     */
    public static String  getWifiMac(Context context) {
        try {
            WifiManager wifiM = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiM == null ? null : wifiM.getConnectionInfo();

            if (wifiInfo != null) {
                String mac = wifiInfo.getMacAddress();
                if (mac == null ) {
                    "".equals(mac);
                }
                return mac;
            }
            return getWifiMacAddress();
        }catch (Exception e) {
            return getWifiMacAddress();
        }

    }


    /**
     * Reads an Android system property by calling the hidden SystemProperties.get(String) through
     * reflection. It tries first through the context's class loader and, if that yields an empty
     * value, again through Class.forName. Returns the trimmed value, or "" when reflection throws
     * anything other than IllegalArgumentException.
     */
    public static String getString(Context context, String key) {
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method get = SystemProperties.getMethod("get", typeArgs);

            Object[] valueArgs = new Object[1];
            valueArgs[0] = new String(key);
            // get is static, so invoke ignores the receiver argument.
            ret = (String) get.invoke(SystemProperties, valueArgs);
            if(TextUtils.isEmpty(ret)){
                Class SystemPro = Class.forName("android.os.SystemProperties");
                Method getM = SystemPro.getMethod("get",new Class[] { String.class });
                ret = (String) getM.invoke(SystemPro, new Object[] { (String) key});
            }
        }
        catch (IllegalArgumentException e) {
        } catch (Exception e) {
            ret = "";
        }

        if (ret != null)
            return ret.trim();
        return ret;
    }
    /**
     * Tries the sources in this order: the eth0 file, the ro.boot.mac property,
     * ConnectivityManager, the eth0 file without colons, the IP-based lookup, then Wi-Fi. The last
     * result is returned even if it is invalid.
     */
    public static String getMac() {
        String macAddress = getEthMac();
        if (!isMacValid(macAddress)){
            macAddress =getString(StartApplication.getApp(),"ro.boot.mac");
        }
        if (!isMacValid(macAddress)){
            macAddress = getEth0MacAddress( StartApplication.getApp());
        }
        if (!isMacValid(macAddress)){
            macAddress = getMacFromSystem();
        }
        if (!isMacValid(macAddress)){
            macAddress = getLocalMacAddressFromIp();
        }
        if (!isMacValid(macAddress)){
            macAddress = getWifiMac(StartApplication.getApp());
        }
        return macAddress;
    }
    /**
     * Returns the first line of the eth0 file with colons removed, so "aa:bb:cc:dd:ee:ff" becomes
     * "aabbccddeeff". An empty line or any error gives the all-zero colon form.
     */
    public static String getMacFromSystem() {
        try {
            try (FileReader file = new FileReader("/sys/class/net/eth0/address")) {
                try (BufferedReader br = new BufferedReader(file)) {
                    String macStr = br.readLine();
                    if (TextUtils.isEmpty(macStr)){
                        return "00:00:00:00:00:00";
                    }else{
                        return macStr.replace(":", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00:00:00:00:00";
    }

    public static  String getMac1(){
        String macAddress ="";
        // An empty starting value fails isMacValid, so this branch is taken and returns
        // getWifiMacAddress's value as is.
        if (!isMacValid(macAddress)){
            return getWifiMacAddress();
        }
        if (!isMacValid(macAddress)){
            macAddress = getLocalMacAddressFromIp();
        }
        if (!isMacValid(macAddress)){
            macAddress = getWifiMac(StartApplication.getApp());
        }
        if (!isMacValid(macAddress)){
            macAddress = getMacFromSystem();
        }
        if (!isMacValid(macAddress)){
            macAddress = getEth0MacAddress( StartApplication.getApp());
        }
        if (!isMacValid(macAddress)){
            macAddress =getString(StartApplication.getApp(),"ro.boot.mac");
        }
        if (!isMacValid(macAddress)){
            macAddress = getEthMac();
        }

        return macAddress;
    }
}
