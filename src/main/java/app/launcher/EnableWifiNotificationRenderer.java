/*
 * Renders the notification that asks the user to turn on Wi-Fi. Its one action enables Wi-Fi
 * through the system WifiManager and then dismisses the notification. The text shows how many of
 * five onboarding days remain.
 */
package app.launcher;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.zenvolio.mobilemd.R;

public class EnableWifiNotificationRenderer extends AbstractNotificationRenderer {

    @Override
    protected String getAnalyticsKey() {
        return activity.getResources().getString(R.string.enable_wifi);
    }

    @Override
    protected View createExpandedView() {
        View view = super.createExpandedView();

        addAction(-1, activity.getResources().getString(R.string.turn_on_wifi),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                        dismiss();
                    }
                });

        return view;
    }

    @Override
    protected String getExpandedText() {
        OnBoardProgress onBoardProgress = ComponentFactory.getComponent(OnBoardProgress.class);
        // Days left out of five. After 2 days since first launch this gives 3. After 7 days it
        // gives -2, and the next check clamps that to 0 so the text never shows a negative count.
        int onBoardDaysCount = 5 - onBoardProgress.getDaysSinceFirstLaunch();
        if (onBoardDaysCount < 0) {
            onBoardDaysCount = 0;
        }
        return String.format(activity.getResources().getString(R.string.enable_wifi_in_learning), onBoardDaysCount);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_wifi;
    }
}
