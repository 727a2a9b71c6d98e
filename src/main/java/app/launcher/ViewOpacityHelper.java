/*
 * Static pass-through to View.isOpaque for callers holding only a View.
 */
package app.launcher;

import android.view.View;

class ViewOpacityHelper {

    public static boolean isOpaque(View view) {
        return view.isOpaque();
    }
}
