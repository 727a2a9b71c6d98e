/*
 * Card whose expanded view draws a battery filled to the percentage held in the alert state.
 */
package app.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.BatteryView;

public class BatteryHealthStatusRenderer extends AbstractNotificationRenderer {

    @Override
    public int getIconResId() {
        return R.drawable.ic_battery;
    }

    @Override
    public View createExpandedView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lView = (LinearLayout) inflater.inflate(R.layout.full_battery, null);
        BatteryView batt = (BatteryView) lView.findViewById(R.id.battery_view);
        String text = item.getState();
        Logger.i("BatteryHealthStatusNotificationRenderer", "percentage: " + text);
        // A missing or blank state falls back to 50. Other text must be a plain integer such as
        // "80", which gives level 80; parseInt does not trim, so " 80" or other non-integer text
        // throws NumberFormatException.
        if (text == null || text.trim().length() == 0)
            text = "50";
        int percentage = Integer.parseInt(text);
        batt.setLevel(percentage);
        return lView;
    }
}
