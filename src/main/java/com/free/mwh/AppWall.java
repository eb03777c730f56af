package com.free.mwh;

import android.os.Bundle;
import android.webkit.WebView;

import com.selverex.lib.actionbar.ActionBarActivity;

/**
 * Activity that only displays the remote app wall page inside a single web view.
 */
public class AppWall extends ActionBarActivity {
	WebView appWall;
	@Override
	/**
	 * Shows the ad app wall in a web view. No actual functionality
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Layout must hold a WebView with id webview, or the cast fails.
	    setContentView(R.layout.webview);
	    appWall = (WebView) findViewById(R.id.webview);
	  	appWall.loadUrl("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID");
	}
}
