/*
 * Toggles whether a ViewGroup splits touch events among its children.
 */
package app.launcher;

import android.view.ViewGroup;

class MotionEventSplitter {

  public static void setSplittingEnabled(ViewGroup viewGroup, boolean enable) {
    viewGroup.setMotionEventSplittingEnabled(enable);
  }
}
