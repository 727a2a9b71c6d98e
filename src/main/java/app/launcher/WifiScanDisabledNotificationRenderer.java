/*
 * Renders the notification that asks the user to enable Wi-Fi scanning. The body text and the
 * settings action depend on the API level: from 23 on, the action opens location source settings,
 * and below 23 it opens Wi-Fi IP settings. On API 18 or later, when the renderer pauses it checks
 * whether scanning is always available. If it is, rescanCheck dismisses the alert one second
 * later.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

public class WifiScanDisabledNotificationRenderer extends AbstractNotificationRenderer {

    /**
     * Rebuilt on each getSubItems call. It holds the single action in the returned list.
     */
    private CardAction actionItem;
    /**
     * Posted with a delay from onPause. When it runs, it dismisses the alert without checking
     * anything again.
     */
    private Runnable rescanCheck = new Runnable() {
        @Override
        public void run() {
            //assume that the user enabled WiFi scanning so the alert can be dismissed
            dismiss();
        }
    };

    @Override
    protected String getExpandedText() {
        String resultText;
        // Both strings take the Wi-Fi scan label as a format argument. API 23 and later use the
        // version6 wording.
        if (Build.VERSION.SDK_INT >= 23) {
            resultText = activity.getResources().getString(R.string.wifi_scan_notification_body_version6, LauncherUtils.getWifiScanLabel(activity));
        } else {
            resultText = activity.getResources().getString(R.string.wifi_scan_notification_body, LauncherUtils.getWifiScanLabel(activity));
        }
        return resultText;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_location;
    }

    @Override
    public void onPause() {
        super.onPause();

        // WifiManager has isScanAlwaysAvailable only from API 18, so older devices skip the check
        // and the alert stays.
        if (Build.VERSION.SDK_INT >= 18) {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            boolean isWiFiScanningEnabled = wifi.isScanAlwaysAvailable();
            Logger.v("WiFiScanningDisabledNotificationRenderer", "When this resumes check the current WiFi scan setting: " + isWiFiScanningEnabled);
            if (isWiFiScanningEnabled) {
                // dismiss the alert after a short delay
                new Handler().postDelayed(rescanCheck, 1000);
            }
        }
    }

    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> subItems = new ArrayList<CardAction>();

        // Both branches log the same analytics event. They differ only in the label and the
        // settings screen they open.
        if (Build.VERSION.SDK_INT >= 23) {
            actionItem = new CardAction(activity.getLayoutInflater(),
                R.drawable.icon_setup,
                activity.getString(R.string.turn_on_wifi_scan_text_version6),
                null);

            actionItem.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.v("WiFiScanningDisabledNotificationRenderer", "leads user to wifi advance settings");
                    EventLogger.logEvent(Analytics.ActivityType.WiFiScanningDisabledNotificationRenderer, Analytics.ActionType.TURN_ON_WIFI_SCANNING_SETTING_PRESSED);

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                }
            });
        } else {
            actionItem = new CardAction(activity.getLayoutInflater(),
                R.drawable.icon_setup,
                activity.getString(R.string.turn_on_wifi_scan_now_text, LauncherUtils.getWifiScanLabel(activity)),
                null);

            actionItem.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.v("WiFiScanningDisabledNotificationRenderer", "leads user to wifi advance settings");
                    EventLogger.logEvent(Analytics.ActivityType.WiFiScanningDisabledNotificationRenderer, Analytics.ActionType.TURN_ON_WIFI_SCANNING_SETTING_PRESSED);

                    Intent intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
                    activity.startActivity(intent);
                }
            });
        }

        subItems.add(actionItem);
        return subItems;
    }
}
