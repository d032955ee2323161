package com.dorravik.sports.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {
	public static String getPackageName(Context ct) {
		String packagename="";
		packagename = ct.getApplicationContext().getPackageName();
		return packagename;
	}
	/**
	 * Opens the private preferences file "branenorSharedPreferences_addr", which is kept apart from
	 * the CONFIGSP file.
	 */
	public static SharedPreferences getVKAddrSharedPreferences(Context context) {

		return context.getSharedPreferences("branenorSharedPreferences_addr",
				Context.MODE_PRIVATE);

	}
}
