/*
 * Card whose expanded view shows the current battery temperature, formatted by TemperatureUtil.
 */
package app.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class HotTemperatureRenderer extends AbstractNotificationRenderer {
    @Override
    public int getIconResId() {
        return R.drawable.ic_temperature;
    }

    @Override
    protected View createExpandedView() {
        // Uses the inflater stored by populateBody(), which is set before the card's first expand
        // calls this method.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.hot_tempature_renderer_view, null);
        TextView textView = (TextView)view.findViewById(R.id.hot_tempature_body);
        textView.setText(TemperatureUtil.formatTemperature(BatteryLevelProvider.getBatteryTemperature(activity)));
        return view;
    }
}
