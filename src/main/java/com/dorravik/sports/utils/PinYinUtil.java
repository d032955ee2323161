/*
 * Converts a string to pinyin and returns {initials, full spelling}. A character with a code above
 * 128 that has a pinyin contributes its full pinyin to the second string and that pinyin's first
 * letter to the first string. Every other character is copied unchanged into both strings.
 */
package com.dorravik.sports.utils;

import com.github.promeg.pinyinhelper.Pinyin;


public class PinYinUtil {

   public static String[] getFullSpellAllInOne(String chinese) {
		StringBuffer pybf = new StringBuffer();
		StringBuffer pyfn = new StringBuffer();
		char[] arr = chinese.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] > 128) {
				String tmp = Pinyin.toPinyin(arr[i]);
				if (tmp != null) {
					pyfn.append(tmp);
					pybf.append(tmp.charAt(0));
				} else {
					pyfn.append(arr[i]);
					pybf.append(arr[i]);
				}
			} else {
				pyfn.append(arr[i]);
				pybf.append(arr[i]);
			}
		}
		return new String[] { pybf.toString(), pyfn.toString() };
	}
}
