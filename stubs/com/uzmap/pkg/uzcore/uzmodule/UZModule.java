// Stand-in for the app engine's module base class: the page's Activity, the app's secure values
// and the page's views.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

	protected final Activity mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = (Activity) webView.getContext();
	}

	public Context getContext() {
		return mContext;
	}

	/** The app's secure values are this stand-in's system properties (the host passes -Dconfig). */
	public String getSecureValue(String key) {
		return System.getProperty(key);
	}

	/** Adds the view to the page; this page has no frames and does not scroll, so fixedOn and fixed change nothing. */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed, boolean fullScreen) {
		mWebView.addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		mWebView.removeView(view);
	}

	/** Called by the engine when the page closes. */
	protected void onClean() {
	}
}
