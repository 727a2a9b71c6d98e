package app.launcher;

import android.view.Gravity;

class GravityHelper {

   public static int getAbsoluteGravity(int gravity, int layoutDirection) {
      return Gravity.getAbsoluteGravity(gravity, layoutDirection);
   }
}
