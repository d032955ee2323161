/*
 * Bridges Java to the native BraneNor_STBProxy library through a lazily created singleton. Its
 * auth, registration and download methods pass their arguments to private native methods and
 * return the native String result unchanged. initDownloadModul hands this instance to
 * native_newmodule. Events enter through postEventFromNative, which casts its object back to
 * ukingjnic and calls handle_events, which forwards them to the registered listener. Until
 * setonStateChangeLisenser is called, events are only logged and then dropped.
 */
package com.branenor.ukingmodule;

import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.utils.LogUtil;

public class ukingjnic {
	static {
		// c++_shared is loaded first so the C++ runtime is in place before BraneNor_STBProxy is
		// loaded.
		System.loadLibrary("c++_shared");
		System.loadLibrary("BraneNor_STBProxy");
	}

	private static String TAG = "ukingjnic";
	private String RETURN_ID;
	private int PORT;
	private onStateChangeLisenser monStateChangeLisenser;
	/**
	 * volatile lets the unlocked first null check in getInstance see a fully constructed instance.
	 */
	private static volatile ukingjnic instance;

	/**
	 * Double-checked locking: the lock is taken only while instance is still null, and the second
	 * check inside it stops two racing threads from both creating an instance.
	 */
	public static ukingjnic getInstance() {
		if (instance == null) {
			synchronized (ukingjnic.class) {
				if (instance == null) {
					instance = new ukingjnic();
				}
			}
		}
		return instance;
	}

	private ukingjnic() {

	}

	/**
	 * module_ref must be a ukingjnic or null: any other type makes the cast throw
	 * ClassCastException. Null is logged and ignored.
	 */
	public static void postEventFromNative(Object module_ref, int msgWhat, String msgContent) {
		LogUtil.i(TAG, "msgWhat=" + msgWhat + ",msgContent=" + msgContent);
		ukingjnic mp = (ukingjnic) module_ref;
		if (mp == null) {
			LogUtil.i(TAG, "mp is null");
			return;
		}
		mp.handle_events(msgWhat, msgContent);
	}


	public interface onStateChangeLisenser {
		void StateChanged(int what, String msgContent);
	}

	/**
	 * Runs the listener on the calling thread. With no listener set, the event is logged and lost.
	 */
	public void handle_events(int what, String msgContent) throws IllegalStateException {
		if (monStateChangeLisenser != null) {
			monStateChangeLisenser.StateChanged(what,msgContent);
		} else {
			LogUtil.i(TAG, "monStateChangeLisenser is null");
		}

	}

	public void setonStateChangeLisenser(onStateChangeLisenser listener) {
		this.monStateChangeLisenser = listener;
	}


	public String activateAuth(String authserver, String domain, String apksn, String activatecode, String mac, String mac1, String id, int platformtype, int debug) {
		return native_activateauth(authserver, domain, apksn, activatecode, mac, mac1, id, platformtype, debug);
	}

	public String registerUser(String authserver, String domain, String uid, String apksn, String token, int platformtype, int debug) {
		// The native call gets the app's files directory path as its fourth argument. The uid
		// parameter is not passed on.
		return native_registerauth(authserver, domain, apksn, StartApplication.getApp().getFilesDir().getAbsolutePath(), token, platformtype, debug);
	}

	public String initDownloadModul(int type, int playport,int debug) throws IllegalStateException {
		// Stores the play port and the native module id in fields before returning the id to the
		// caller.
		this.PORT = playport;
		RETURN_ID = native_newmodule(this, type, playport,debug);
		return RETURN_ID;
	}

	public String startDownload(int type, String code) throws IllegalStateException {
		return native_startdownload(type, code, StartApplication.getApp().getFilesDir().getAbsolutePath());
	}

	public String stopDownload(int type, String code) {
		return native_closecontent(type, code);
	}

	public String destroyDlownloadModul(int type) {
		return native_releasemodule(type);
	}


	private native String native_activateauth(String authserver, String domain, String apksn, String activatecode, String mac, String mac1, String id, int platformtype, int debug);

	private native String native_registerauth(String authserver, String domain, String apksn, String s, String token, int platformtype, int debug);

	private native String native_newmodule(java.lang.Object module_this, int type, int playport, int debug);

	private native String native_releasemodule(int type);

	private native String native_closecontent(int type, String code);

	private native String native_getplayurl(int type, String code, String path);

	private native String native_codeauthentication(int type, String code);

	private native String native_startdownload(int type, String code, String filesDir);
}
