/*
 * Reads the cumulative byte counters for one network device from /proc/net/dev and returns them as
 * {received bytes, transmitted bytes}. Both stay 0 when the file cannot be read or no line
 * contains the device name.
 */
package com.dorravik.sports.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NetSpeed {
    public static long[] getSpeed(String dev) {
        long[] mTotal = new long[2];
        String path = "/proc/net/dev";
        String resultString = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path));

            String tmp;
            while ((tmp = br.readLine()) != null) {
                // This uses contains rather than an exact match, so a line for any device whose
                // name includes dev also matches, and the first such line wins.
                if (tmp.contains(dev)) {
                    resultString = tmp;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (resultString == null || resultString.equals("")) {
            return mTotal;
        }

        // Drops the interface label before the colon, leaving only the counters.
        resultString = resultString.substring(resultString.indexOf(':') + 1, resultString.length());
        String[] tmpArray = new String[16];
        int counter = 0;
        // Splitting on single spaces leaves empty tokens where spaces repeat, and only the
        // non-empty tokens are kept.
        String[] array = resultString.split("\\ ");
        for (int i = 0; i < array.length; i++) {
            if (array[i].length() > 0) {
                if (counter > tmpArray.length) break;
                tmpArray[counter++] = array[i];
            }
        }
        // Field 0 holds received bytes and field 8 holds transmitted bytes, so " eth0: 1500 10 0 0
        // 0 0 0 0 900 8 ..." gives {1500, 900}.
        mTotal[0] = Long.parseLong(tmpArray[0]);
        mTotal[1] = Long.parseLong(tmpArray[8]);
        return mTotal;
    }
}
