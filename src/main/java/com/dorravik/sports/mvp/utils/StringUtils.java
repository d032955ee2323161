/*
 * Splits names written as "main[alternate]" into their two parts.
 */
package com.dorravik.sports.mvp.utils;

public class StringUtils {
    /**
     * Returns the text before the first "[", so "Lions[Leones]" gives "Lions"; null or
     * bracket-free input comes back unchanged.
     */
    public static String getChineseName(String name) {
        if (name != null) {
            int iPos = name.indexOf("[");
            if (iPos >= 0) {
                name = name.substring(0, iPos);
                return name;
            }
        }
        return name;
    }

    public static String getEnglishName(String name) {
        if (name != null) {
            int iPosS = name.indexOf("[");
            if (iPosS >= 0) {

                // A missing "]" runs to the end, so "A[B" gives "B".
                int iPosE = name.indexOf("]", iPosS);
                if (iPosE < 0) {
                    iPosE = name.length();
                }
                name = name.substring(iPosS + 1, iPosE);

                return name;
            } else
                return name;
        }
        return name;
    }
}
