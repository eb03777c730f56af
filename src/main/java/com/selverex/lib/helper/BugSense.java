/*
 * Sets up crash reporting for a context through BugSenseHandler and forwards caught exceptions to
 * it with a tag.
 */
package com.selverex.lib.helper;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;

public class BugSense {

	private Context context;

	public BugSense(Context context) {
		this.context = context;
	}

	public void start() {
		BugSenseHandler.setup(context, "YOUR_BUGSENSE_API_KEY");
	}

	public void log(Exception e, String tag) {
		BugSenseHandler.log(tag, e);
	}
}
