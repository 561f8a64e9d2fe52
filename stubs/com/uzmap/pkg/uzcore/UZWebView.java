// Stand-in for the app engine's page (the engine is not published): a plain layout that the host
// puts in its Activity and that modules add their views to.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

	public UZWebView(Context context) {
		super(context);
		UZResourcesIDFinder.context = context.getApplicationContext();
	}
}
