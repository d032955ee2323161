/*
 * Sends an activation request on a background thread, parses the reply into an AAAActivateResult
 * and hands it to the listener on the main thread. Call set3A before execute; otherwise no request
 * is made and the listener receives null. The params carry code, mac and mac1, plus an optional
 * fourth entry that replaces the default domain. The reply is a string of KEY=value pairs joined
 * by "&". A TOKEN in the reply is also stored on the application object, where AAARegisterTask
 * later reads it.
 */
package com.dorravik.sports.auth;

import android.os.AsyncTask;
import android.util.Log;

import com.dorravik.sports.BuildConfig;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.utils.AppUtils;
import com.dorravik.sports.utils.LogUtil;
import com.branenor.helper.VKPortalProxy;

import java.util.Arrays;

public class AAAActivateTask extends AsyncTask<String, Void, AAAActivateResult> {
	/**
	 * Stays null until set3A is called, and doInBackground checks it before doing any work.
	 */
	private String m3A = null;
	
	public void set3A(String aaa) {
		m3A = aaa;
	}
	
	private OnResultListener onResultListener;
	/**
	 * Returns this so it can be chained before execute; set3A returns nothing and has to be a
	 * separate call.
	 */
	public AAAActivateTask setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
		return this;
	}
	
	public interface OnResultListener {
		public void onResult(AAAActivateResult result);
	}

	@Override
	protected AAAActivateResult doInBackground(String... params) {

		// No m3A means no request is sent, so onResult is called with null and not with a result
		// object.
		if (m3A==null) {
			return null;
		}

		LogUtil.d("RequestAuthDataTask", "aaa domain1="+m3A );
		LogUtil.d("RequestAuthDataTask", "packageName="+AppUtils.getPackageName(StartApplication.getApp()));
		String code = "";
		String mac = "";
		String mac1= "";
		String domain = "portal.example";
		Log.e("RequestAuthDataTask", Arrays.toString(params));
		// Fewer than three params leaves code, mac and mac1 empty. For example ("C1","M1","M2")
		// keeps domain at "portal.example", while a fourth entry overrides it.
		if( params!=null && params.length>2 ) {
			code = params[0];
			mac = params[1];
			mac1= params[2];
			if( params.length>3) {
				domain = params[3];
			}
		}
		
		LogUtil.d( "RequestAuthDataTask", "aaa code="+code+" mac:"+mac+" mac1:"+mac1);

		VKPortalProxy proxy = new VKPortalProxy(AppUtils.getVKAddrSharedPreferences(StartApplication.getApp()));
		// The last argument is 1 in debug builds and 0 otherwise.
		String result = proxy.activateAuth(m3A, domain, AppUtils.getPackageName(StartApplication.getApp()), 
				code, mac, mac1, "", 0, BuildConfig.isDebug?1:0);
		LogUtil.d( "RequestAuthDataTask", "result="+result );
		
		if( result!=null && result.length()>0 ) {
			AAAActivateResult r = new AAAActivateResult();
			
			// For example "CODE=0&INFO=ok" splits into "CODE=0" and "INFO=ok", and each entry is
			// handled on its own.
			String[] info = result.split("&");
			for( int i=0; i<info.length; i++ ) {
				// If cancelled, parsing stops part way, and onPostExecute then skips delivery.
				if( isCancelled() ) break;
				// Each test compares a fixed-length prefix case-sensitively, and the first branch
				// that matches wins. The value is the text after the key and "=", so "INFO=ok"
				// gives "ok". Some lengths are shorter than the key (5 for USERID, 4 for
				// ACTIVATETM). Entries that match no branch are ignored.
				if( info[i].regionMatches(false, 0, "CODE", 0, 4) ) {
					r.CODE = info[i].substring("CODE=".length());
					LogUtil.d("RequestAuthDataTask", "CODE="+r.CODE);
				} else if( info[i].regionMatches(false, 0, "INFO", 0, 4) ) {
					r.INFO= info[i].substring("INFO=".length());
					LogUtil.d("RequestAuthDataTask", "INFO="+r.INFO);
				} else if( info[i].regionMatches(false, 0, "USERID", 0, 5) ) {
					r.USERID = info[i].substring("USERID=".length());
					LogUtil.d("RequestAuthDataTask", "USERID="+r.USERID);
				} else if( info[i].regionMatches(false, 0, "ACTIVATETM", 0, 4) ) {
					r.ACTIVATETM= info[i].substring("ACTIVATETM=".length());
					LogUtil.d("RequestAuthDataTask", "ACTIVATETM="+r.ACTIVATETM);
				} else if( info[i].regionMatches(false, 0, "TRIALUSAGECODE", 0, "TRIALUSAGECODE".length()) ) {
					r.TRIAL_CODE = info[i].substring("TRIALUSAGECODE=".length());
					LogUtil.d("RequestAuthDataTask", "TRIALUSAGECODE="+r.TRIAL_CODE);
				} else if( info[i].regionMatches(false, 0, "FORMALUSAGECODE", 0, "FORMALUSAGECODE".length()) ) {
					r.FORMALUSAGECODE = info[i].substring("FORMALUSAGECODE=".length());
					LogUtil.d("RequestAuthDataTask", "FORMALUSAGECODE="+r.FORMALUSAGECODE);
				} 
				else if( info[i].regionMatches(false, 0, "REMAINVALIDDAYS", 0, "REMAINVALIDDAYS".length()) ) {
					r.REMAINVALIDDAYS = info[i].substring("REMAINVALIDDAYS=".length());
					LogUtil.d("RequestAuthDataTask", "REMAINVALIDDAYS="+r.REMAINVALIDDAYS);
				}
				else if( info[i].regionMatches(false, 0, "TOKEN", 0, "TOKEN".length()) ) {
					r.TOKEN = info[i].substring("TOKEN=".length());
					// The token is kept on the application object so that AAARegisterTask can pass
					// it to registerUser.
					StartApplication.getApp().setToken(r.TOKEN);
					LogUtil.d("RequestAuthDataTask", "TOKEN received");
				}
			}
			
			return r;
		} else {
			// A null or empty reply produces a result with CODE "500" and INFO "Unknown Error", so
			// the listener gets an object rather than null in this case.
			AAAActivateResult r = new AAAActivateResult();
			r.CODE = "500";
			r.INFO ="Unknown Error";
			return r;
		}
	}
	
	@Override
	protected void onPostExecute(AAAActivateResult result) {
		super.onPostExecute(result);
		
		// Runs on the main thread and sends nothing to the listener for a cancelled task.
		if( isCancelled() ) return;
		
		if( onResultListener!=null ) {
			onResultListener.onResult(result);
		}
	}

}
