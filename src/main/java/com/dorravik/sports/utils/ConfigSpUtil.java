/*
 * Wraps one private preferences file named "CONFIGSP" that is opened lazily, and records whether
 * the default locale's language ends with "zh". init(Activity) must run before the getters and
 * putters do anything. Until then, reads return 0 or "" and writes return false without storing
 * anything.
 */
package com.dorravik.sports.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class ConfigSpUtil {

	private static SharedPreferences mSharedPreferences = null;
	public static boolean mCountryType = false;


	public static void setmCountryType() {
		try {
			String countryName = Locale.getDefault().getLanguage();
			// For example, "zh" sets the flag to true, and "en" or an empty language sets it to
			// false.
			if (!TextUtils.isEmpty(countryName) && countryName.endsWith("zh")) {
				mCountryType = true;
			} else {
				mCountryType = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void init(Activity act) {
		// The file is opened only on the first init; later calls still refresh mCountryType.
		if (null == mSharedPreferences) {
			mSharedPreferences = act.getSharedPreferences("CONFIGSP",
					act.MODE_PRIVATE);
		}
		setmCountryType();

	}

	public static int getParaInt(String strName) {
		if (null == mSharedPreferences)
			return 0;

		return mSharedPreferences.getInt(strName, 0);
	}

	public static String getParaStr(String strName) {
		if (null == mSharedPreferences)
			return "";

		return mSharedPreferences.getString(strName, "");
	}

	public static boolean putParaStr(String strName, String paraValue) {
		if (null != mSharedPreferences) {
			// commit writes synchronously and returns whether the write succeeded.
			return mSharedPreferences.edit().putString(strName, paraValue).commit();
		}
		return false;
	}

	public static boolean putParaInt(String strName, int paraValue) {
		if (null != mSharedPreferences) {
			return mSharedPreferences.edit().putInt(strName, paraValue).commit();
		}
		return false;
	}
}
