/*
 * Sends a user registration request on a background thread and parses its "&"-joined KEY=value
 * reply into an AAARegisterResult for the listener. Call set3A before execute, or the listener
 * receives null. The request uses the token already held by the application object, for example
 * one set by AAAActivateTask. While parsing, AUTHTM, TOKEN and EPGSVR are also encrypted and
 * written to shared preferences, EPGSVR also updates the application's EPG server setting, and
 * TOKEN replaces the application's token. An empty reply gives null, not an error result.
 */
package com.dorravik.sports.auth;

import android.os.AsyncTask;

import com.dorravik.sports.BuildConfig;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.utils.AppUtils;
import com.dorravik.sports.utils.LogUtil;
import com.branenor.helper.VKNetBossUtils;
import com.branenor.helper.VKPortalProxy;

public class AAARegisterTask extends AsyncTask<String, Void, AAARegisterResult> {
	private String m3A = null;
	/**
	 * Assigned inside doInBackground only after the log line that prints it.
	 */
	private String domain = null;

	public void set3A(String aaa) {
		m3A = aaa;
	}
	
	private OnResultListener onResultListener;
	public AAARegisterTask setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
		return this;
	}
	
	public interface OnResultListener {
		public void onResult(AAARegisterResult result);
	}

	@Override
	protected AAARegisterResult doInBackground(String... params) {

		if (m3A==null) {
			return null;
		}
		
		LogUtil.d("AAARegisterTask", "aaa domain1="+m3A+ " domain="+domain );
		LogUtil.d("AAARegisterTask", "packageName="+AppUtils.getPackageName(StartApplication.getApp()));
		String code = "";
		// With no params, the code comes from the stored "uid" entry, decrypted with the same key
		// string that encrypt uses below. A missing entry falls back to "".
		if( params!=null && params.length>0 ) {
			code = params[0];
		} else {
			code = VKNetBossUtils.decrypt(StartApplication.sharedPre.getString( "uid", ""), "c%t/s6=-");
		}
		
		domain = "portal.example";
		
		LogUtil.d("AAARegisterTask", "code="+code );

		VKPortalProxy proxy = new VKPortalProxy(StartApplication.sharedPre);

		// Sends the token currently held on the application object, plus 1 for debug builds and 0
		// otherwise.
		String result = proxy.registerUser(m3A, domain, code, AppUtils.getPackageName(StartApplication.getApp()), StartApplication.getApp().getToken(), 0, BuildConfig.isDebug?1:0);
		LogUtil.d("AAARegisterTask", "result="+result );
		
		// A null or empty reply returns null, so onResult receives null.
		if( result!=null && result.length()>0 ) {
			AAARegisterResult r = new AAARegisterResult();
			
			String[] info = result.split("&");
			for( int i=0; i<info.length; i++ ) {
				// A cancelled task stops parsing; the preference writes already made for earlier
				// entries are kept.
				if( isCancelled() ) break;
				// Prefixes are compared case-sensitively and the first match wins. Most lengths
				// equal the key length, but USERID checks only 5 characters.
				if( info[i].regionMatches(false, 0, "CODE", 0, 4) ) {
					r.CODE = info[i].substring("CODE=".length());
					LogUtil.d("AAARegisterTask", "CODE="+r.CODE);
				} else if( info[i].regionMatches(false, 0, "INFO", 0, 4) ) {
					r.INFO= info[i].substring("INFO=".length());
					LogUtil.d("AAARegisterTask", "INFO="+r.INFO);
				} else if( info[i].regionMatches(false, 0, "USERID", 0, 5) ) {
					r.USERID = info[i].substring("USERID=".length());
					LogUtil.d("AAARegisterTask", "USERID="+r.USERID);
				} else if( info[i].regionMatches(false, 0, "AUTHTM", 0, 6) ) {
					r.AUTHTM = info[i].substring("AUTHTM=".length());
					LogUtil.d("AAARegisterTask", "AUTHTM="+r.AUTHTM);
					
					// AUTHTM is stored encrypted under "auth_time". commit writes synchronously,
					// which runs here on the background thread.
					String epgserver = VKNetBossUtils.encrypt(r.AUTHTM, "c%t/s6=-");
					StartApplication.getApp();
					StartApplication.sharedPre.edit().putString("auth_time", epgserver).commit();
				} else if( info[i].regionMatches(false, 0, "TOKEN", 0, 5) ) {
					r.TOKEN = info[i].substring("TOKEN=".length());
					LogUtil.d("AAARegisterTask", "TOKEN received");
					// The new token replaces the one on the application object and is persisted
					// encrypted under "authString".
					StartApplication.getApp().setToken(r.TOKEN);
					
					String epgserver = VKNetBossUtils.encrypt(r.TOKEN, "c%t/s6=-");
					StartApplication.getApp();
					StartApplication.sharedPre.edit().putString("authString", epgserver).commit();
				} else if( info[i].regionMatches(false, 0, "EPGSVR", 0, 6) ) {
					r.EPGSVR = info[i].substring("EPGSVR=".length());
					LogUtil.d("AAARegisterTask", "EPGSVR="+r.EPGSVR);
					StartApplication.getApp();
					// EPGSVR is parsed by the application first. It is then stored encrypted under
					// "epgip" through StartApplication.editor, and only after that write is
					// setmEpgServer called.
					StartApplication.parseEpgserver(r.EPGSVR);
					
					String epgserver = VKNetBossUtils.encrypt(r.EPGSVR, "c%t/s6=-");
					StartApplication.getApp();
					StartApplication.editor.putString("epgip",epgserver).commit();
					StartApplication.getApp();
					StartApplication.setmEpgServer();
				} else if( info[i].regionMatches(false, 0, "VODGSLBSVR", 0, 10) ) {
					// This key and the ones after it are only kept in the result and are not
					// persisted. REMAINVALIDDAYS is never parsed here, so it keeps its default
					// "0".
					r.VODGSLBSVR = info[i].substring("VODGSLBSVR=".length());
					LogUtil.d("AAARegisterTask", "VODGSLBSVR="+r.VODGSLBSVR);
				} else if( info[i].regionMatches(false, 0, "LIVEGSLBSVR", 0, 11) ) {
					r.LIVEGSLBSVR = info[i].substring("LIVEGSLBSVR=".length());
					LogUtil.d("AAARegisterTask", "LIVEGSLBSVR="+r.LIVEGSLBSVR);
				} else if( info[i].regionMatches(false, 0, "AREAID", 0, 6) ) {
					r.AREAID = info[i].substring("AREAID=".length());
					LogUtil.d("AAARegisterTask", "AREAID="+r.AREAID);
				} else if( info[i].regionMatches(false, 0, "TRIALUSAGECODE", 0, 14) ) {
					r.TRIAL_CODE = info[i].substring("TRIALUSAGECODE=".length());
					LogUtil.d("AAARegisterTask", "TRIALUSAGECODE="+r.TRIAL_CODE);
				} else if( info[i].regionMatches(false, 0, "FORMALUSAGECODE", 0, 15) ) {
					r.FORMALUSAGECODE = info[i].substring("FORMALUSAGECODE=".length());
					LogUtil.d("AAARegisterTask", "FORMALUSAGECODE="+r.FORMALUSAGECODE);
				}
			}
			
			return r;
		} else {
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(AAARegisterResult result) {
		super.onPostExecute(result);
		
		// The listener is not called for a cancelled task, even if a partial result was built.
		if( isCancelled() ) return;
		
		if( onResultListener!=null ) {
			onResultListener.onResult(result);
		}
	}

}
