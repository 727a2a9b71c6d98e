/*
 * Renders the notification shown after Wi-Fi was turned off, picking icon and text from the alert
 * state through WifiDisableState. In the WIFI_DISABLE_NOTIFY state, a revert action turns Wi-Fi
 * back on, moves the alert to WIFI_DISABLE_REVERTED, rebuilds the text and hides itself. In the
 * reverted state the action is hidden from the start. The expanded text joins the state's content
 * string with a sentence naming the previous location.
 */
package app.launcher;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class WifiDisableNotificationRenderer extends AbstractNotificationRenderer {

    /**
     * Maps an alert state to resource ids. A state other than the two known ones keeps the default
     * title and content, but the icon is still the Wi-Fi icon.
     */
    static class WifiDisableState {
        private int iconRes = R.drawable.ic_android;
        private int titleRes = R.string.string_default;
        private int contentRes = R.string.string_default;

        private WifiDisableState() {}

        public static WifiDisableState forState(Alert alert) {
            WifiDisableState wds = new WifiDisableState();
            wds.iconRes = R.drawable.ic_wifi;
            if ("WIFI_DISABLE_NOTIFY".equals(alert.getState())) {
                wds.titleRes = R.string.wifi_is_turned_off_notification_title;
                wds.contentRes = R.string.wifi_is_turned_off_notification_content;
            } else if ("WIFI_DISABLE_REVERTED".equals(alert.getState())) {
                wds.titleRes = R.string.wifi_is_turned_off_notification_restore_title;
                wds.contentRes = R.string.wifi_is_turned_off_notification_restore_content;
            }
            return wds;
        }
    }

    @Override
    public View createExpandedView() {

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.expanded_view_wifi_disable, null);

        TextView headerText = (TextView)layout.findViewById(R.id.expanded_view_wifi_disable_header_text_id);

        // The action is added with no listener. The listener is attached below, and only for the
        // notify state.
        final CardAction revertAction = addAction(R.drawable.icon_revert, activity.getString(R.string.revert_last_change_button_label), null);

        if ("WIFI_DISABLE_NOTIFY".equals(item.getState())) {
            revertAction.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent(Analytics.ActivityType.WifiDisableNotificationRenderer, Analytics.ActionType.REVERT_PRESSED);

                    // revert the wifi state first
                    NetworkUtils2.setWifiEnabled(activity, true);
                    // The state is changed before getExpandedText runs, because that method reads
                    // the item's state to pick the restore content string.
                    item.setState("WIFI_DISABLE_REVERTED");
                    WifiDisableState.forState(item);
                    setExpandedText(getExpandedText());
                    revertAction.hide();
                }
            });
        } else if ("WIFI_DISABLE_REVERTED".equals(item.getState())) {
            revertAction.hide();
        }

        return super.createExpandedView();
    }

    @Override
    public int getIconResId() {
        WifiDisableState wds = WifiDisableState.forState(item);
        return wds.iconRes;
    }

    @Override
    protected String getExpandedText() {
        WifiDisableState wds = WifiDisableState.forState(item);
        // The content string for the state, followed by the shared closing sentence with its
        // location placeholder filled in.
        String result = activity.getString(wds.contentRes) + replacePreviousLocation(activity.getString(R.string.wifi_turned_off_post_defined_content));
        return result;
    }

    private String replacePreviousLocation(String text) {
        LocationInfo.LocationMode locationType = ComponentFactory.getComponent(LocationDetectionManager.class).getPreviousLocationMode();
        // HOME and OFFICE each get their own label. Any other mode, including null, gets the
        // public label.
        if (locationType == LocationInfo.LocationMode.HOME) {
            text = text.replace("{previousLocation}", activity.getString(R.string.wifi_home));
        } else if (locationType == LocationInfo.LocationMode.OFFICE) {
            text = text.replace("{previousLocation}", activity.getString(R.string.wifi_workplace));
        } else {
            text = text.replace("{previousLocation}", activity.getString(R.string.wifi_public));
        }

        return text;
    }

}
