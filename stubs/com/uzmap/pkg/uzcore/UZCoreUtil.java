// Stand-in for the app engine's utilities: only the unit conversion the modules call.
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

public class UZCoreUtil {

	public static int pixToDip(int pix) {
		return Math.round(pix / Resources.getSystem().getDisplayMetrics().density);
	}
}
