/*
 * Thin static wrappers that forward to the matching View methods.
 */
package app.launcher;

import android.view.View;

class ViewHelper {
	public static boolean canScrollHorizontally(View view, int direction) {
		return view.canScrollHorizontally(direction);
	}

	/**
	 * An argument that is not a View.AccessibilityDelegate throws ClassCastException.
	 */
	public static void setAccessibilityDelegate(View adapter, Object babelFishAccessibilityDelegate) {
		adapter.setAccessibilityDelegate((View.AccessibilityDelegate) babelFishAccessibilityDelegate);
	}
}
