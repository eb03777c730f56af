package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash-report service, which can't be had here: it sends nothing and
 * only writes to the log.
 */
public class BugSenseHandler {

	private static final String TAG = "BugSense";

	public static void setup(Context context, String apiKey) {
		Log.i(TAG, "crash reports are logged only");
	}

	public static void log(String tag, Exception e) {
		Log.e(TAG, tag, e);
	}
}
