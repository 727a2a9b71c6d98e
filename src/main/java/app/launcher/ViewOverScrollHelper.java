/*
 * Static pass-through returning a view's View.getOverScrollMode value.
 */
package app.launcher;

import android.view.View;

class ViewOverScrollHelper {

    public static int getOverScrollMode(View view) {
        return view.getOverScrollMode();
    }
}
