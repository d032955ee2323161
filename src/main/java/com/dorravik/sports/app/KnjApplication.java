/*
 * Fills process-wide static fields from the context passed to the constructor: the context, its
 * package name and the "AuthSharedPreferences" file with an editor, so creating one instance makes
 * them available.
 */
package com.dorravik.sports.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class KnjApplication extends Application {
	public static Context mContext = null;
	public static String mPackageName = "";
	public static SharedPreferences sharedPre;
	public static SharedPreferences.Editor editor;
	
	public KnjApplication(Context pContext){
		sharedPre = pContext.getSharedPreferences("AuthSharedPreferences", Context.MODE_PRIVATE);
		editor = sharedPre.edit();
		mContext = pContext;
		setmPackageName();
	}
	/**
	 * Depends on mContext, so it throws NullPointerException if called before the constructor has
	 * run.
	 */
	public static void setmPackageName(){
		mPackageName=mContext.getApplicationContext().getPackageName();
	}

}
