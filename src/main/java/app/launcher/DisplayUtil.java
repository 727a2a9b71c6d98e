package app.launcher;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dp and sp sizes to whole pixels for the given display.
 */
public final class DisplayUtil {

	private DisplayUtil() {
	}

	public static int dpToPx(float dp, DisplayMetrics metrics) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
	}

	public static int spToPx(float sp, DisplayMetrics metrics) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
	}
}
