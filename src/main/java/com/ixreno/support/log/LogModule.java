/*
 * Static wrappers over android.util.Log that write each message at the chosen level under one
 * fixed tag, so callers pass only the text.
 */
package com.ixreno.support.log;

import android.util.Log;

public class LogModule {
	private static final String TAG = "bleDemo";

	public static void v(String msg) {

		Log.v(TAG, msg);

	}

	public static void d(String msg) {
		Log.d(TAG, msg);

	}

	public static void i(String msg) {
		Log.i(TAG, msg);

	}

	public static void w(String msg) {
		Log.w(TAG, msg);

	}

	public static void e(String msg) {
		Log.e(TAG, msg);

	}
}
