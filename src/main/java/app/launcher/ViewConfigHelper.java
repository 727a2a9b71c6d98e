/*
 * Returns the device's scaled paging touch slop from a ViewConfiguration.
 */
package app.launcher;

import android.view.ViewConfiguration;

class ViewConfigHelper {
	
	public static int getPagingTouchSlop(ViewConfiguration config) {
		return config.getScaledPagingTouchSlop();
	}

}
