/*
 * Static pass-throughs to ValueAnimator's frame delay and to View's layer type getter and setter.
 */
package app.launcher;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.View;

class ViewLayerCompat {
    static long getFrameDelay() {
        return ValueAnimator.getFrameDelay();
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static int getLayerType(View view) {
        return view.getLayerType();
    }
}
