/*
 * Thin wrappers over android.util.Log that write only while ISDEBUG is true, so every level and
 * overload can be silenced at once.
 */
package com.mirolio.sxpay.sxutil;

import android.util.Log;

public class SXLogs {

	/**
	 * Public and mutable: setting it to false at runtime drops all later calls, warnings and
	 * errors included.
	 */
	public static boolean ISDEBUG = true ;

	public static void v(String TAG ,String message) {
		if (ISDEBUG) {
			Log.v(TAG, message);
		}
	}
	public static void v(String TAG ,String message ,Throwable tr) {
		if (ISDEBUG) {
			Log.v(TAG, message ,tr);
		}
	}
	public static void d(String TAG ,String message) {
		if (ISDEBUG) {
			Log.d(TAG, message);
		}
	}
	public static void d(String TAG ,String message ,Throwable tr) {
		if (ISDEBUG) {
			Log.d(TAG, message ,tr);
		}
	}
	public static void i(String TAG ,String message) {
		if (ISDEBUG) {
			Log.i(TAG, message);
		}
	}

	/**
	 * This variant takes no tag and always logs under one fixed tag.
	 */
	public static void i(String message) {
		if (ISDEBUG) {

			Log.i("log==========", message);
		}
	}
	public static void i(String TAG ,String message ,Throwable tr) {
		if (ISDEBUG) {
			Log.i(TAG, message ,tr);
		}
	}

	public static void w(String TAG ,String message) {
		if (ISDEBUG) {
			Log.w(TAG, message);
		}
	}
	public static void w(String TAG ,String message ,Throwable tr) {
		if (ISDEBUG) {
			Log.w(TAG, message ,tr);
		}
	}
	/**
	 * Logs only the throwable, with no message text.
	 */
	public static void w(String TAG ,Throwable tr) {
		if (ISDEBUG) {
			Log.w(TAG, tr);
		}
	}
	public static void e(String TAG ,String message) {
		if (ISDEBUG) {
			Log.e(TAG, message);
		}
	}
	public static void e(String TAG ,String message ,Throwable tr) {
		if (ISDEBUG) {
			Log.e(TAG, message ,tr);
		}
	}
}
