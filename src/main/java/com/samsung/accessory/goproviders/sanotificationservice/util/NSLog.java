/*
 * Logging front end that sends every message to the Android log under one fixed tag, with the
 * method argument as a prefix. Because DEV_MODE is true, it also copies messages into an MLogger
 * buffer, except those from v and the *_NO_DUMP methods, and d2 copies only on eng builds. c and m
 * feed the NS_INTERNAL and NS_MSG buffers, and the other buffered methods feed NS. Flags read once
 * at class load decide how much content p and privateInfo reveal.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

public class NSLog {
	private static final boolean DEV_MODE = true;

	/**
	 * True only when the ro.debuggable system property reads 1; it decides which message
	 * privateInfo logs.
	 */
	private static final boolean DEBUG = SystemPropertyFactory.getAndroidSystemProperty().getInt("ro.debuggable", 0) == 1;
	public static final boolean FILE_WRITE = DEV_MODE ? true : false;

	/**
	 * Every Log call uses this one tag, which evaluates to "SANotification4P".
	 */
	private static final String TAG = "SANotification4" + "GearP".replace("Gear", "");
	/**
	 * Computed once at class load and read by p to decide whether content is withheld.
	 */
	private static final boolean IS_SHIP_BIN = isShipBuild();

	/**
	 * Logs logMsg only on debuggable builds and the substitute effectMsg otherwise, at info level
	 * through i.
	 */
	public static void privateInfo(String className, String logMsg, String effectMsg) {
		String logMessage = (DEBUG ? logMsg : effectMsg);
		i(className, logMessage);
	}

	public static void v(String method, String msg) {
		Log.v(TAG, method + "." + msg);

	}

	public static void v(String method, String msg, Throwable tr) {
		Log.v(TAG, method + "." + msg, tr);
	}

	public static void d(String method, String msg) {
		Log.d(TAG, method + "." + msg);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg);
	}

	/**
	 * Like d, but the buffer copy is made only when Build.TYPE is "eng".
	 */
	public static void d2(String method, String msg) {

		Log.d(TAG, method + "." + msg);

		if (DEV_MODE && isEngBuild()) {
			MLogger.info(MLogger.Category.NS, method + "." + msg);
		}
	}

	public static void d(String method, String msg, Throwable tr) {
		Log.d(TAG, method + "." + msg, tr);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg + " - " + tr.toString());
	}

	public static void i(String method, String msg) {
		Log.i(TAG, method + "." + msg);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg);
	}

	public static void i(String method, String msg, Throwable tr) {
		Log.i(TAG, method + "." + msg, tr);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg + " - " + tr.toString());
	}

	public static void w(String method, String msg) {
		Log.w(TAG, method + "." + msg);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg);
	}

	public static void w(String method, String msg, Throwable tr) {
		Log.w(TAG, method + "." + msg, tr);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg + " - " + tr.toString());
	}

	public static void e(String method, String msg) {
		// Index 3 is taken as the caller's frame; its file, method and line go into the logcat
		// text only, not into the buffered copy.
		final StackTraceElement callerStackTrace = Thread.currentThread().getStackTrace()[3];
		final String methodName = callerStackTrace.getMethodName();
		Log.e(TAG, method + ".[e]" + "["+callerStackTrace.getFileName()+"]["+methodName+"][" + callerStackTrace.getLineNumber()+"] " + msg);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg);
	}

	public static void e(String method, String msg, Throwable tr) {
		Log.e(TAG, method + "." + msg, tr);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg + " - " + tr.toString());
	}

	/**
	 * On ship builds, only the title is logged, with a privacy note; on other builds the content
	 * is included too.
	 */
	public static void p(String className, String title, String content) {
		if (IS_SHIP_BIN) {
			Log.d(TAG, className + "." + title + " is privacy");
			if(DEV_MODE)	MLogger.info(MLogger.Category.NS, "[" + className + "]" + title + " is privacy");
		} else {
			Log.d(TAG, className + ". " + "NonShipLog -" + title + " " + content);
			if(DEV_MODE)	MLogger.info(MLogger.Category.NS, "[" + className + "]" + " NonShipLog - " + title + " " + content);
		}
	}

	/**
	 * Buffered into NS_INTERNAL instead of NS, so printLog shows it.
	 */
	public static void c(String method, String msg) {
		Log.d(TAG, method + "." + msg);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS_INTERNAL, method + "." + msg);
	}

	/**
	 * Buffered into NS_MSG, the other category that printLog writes out.
	 */
	public static void m(String method, String msg) {
		Log.d(TAG, method + "." + msg);
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS_MSG, method + "." + msg);
	}

	public static void FUNC_START(String method, String msg){
		Log.d(TAG, method + "." + msg + "() beginning ---->");
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg + "() beginning ---->");
	}

	public static void FUNC_END(String method, String msg){
		Log.d(TAG, method + "." + msg + "() end <----");
		if(DEV_MODE)	MLogger.info(MLogger.Category.NS, method + "." + msg + "() end <----");
	}

	/**
	 * Logs only on debuggable builds and is not written to the dump buffer.
	 */
	public static void FUNC_START_NO_DUMP(String method, String msg){
		if(DEBUGGABLE())Log.d(TAG, method + "." + msg + "() beginning ---->");
	}

	public static void FUNC_END_NO_DUMP(String method, String msg){
		if(DEBUGGABLE())Log.d(TAG, method + "." + msg + "() end <----");
	}

	/**
	 * Tests Build.TYPE for "eng" rather than the DEBUG property; a NoSuchMethodError is logged and
	 * yields false.
	 */
	public static boolean DEBUGGABLE(){
		boolean bRet = false;

		try{
			bRet = isEngBuild();
		}catch(NoSuchMethodError ex){
			Log.v(TAG, ex.toString());
		}

		return bRet;
	}

	private static boolean isEngBuild() {
		return Build.TYPE.equals("eng");
	}

	private static boolean isShipBuild() {
		boolean result = true;
		// If the lookup throws, the result stays true; otherwise it is true only when
		// isProductShip returns 1.
		try {
			// For product build.
			result = (SystemSettingsFactory.get().isProductShip() == 1) ? true : false;
		} catch (NoSuchMethodError e) {
			Log.v(TAG, e.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
}
