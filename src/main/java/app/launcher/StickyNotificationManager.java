/*
 * Builds the ongoing sticky notification as RemoteViews, in four sections: device health, battery,
 * alerts and location. handleMessage() reads the STICKY_CATEGORY code from the message bundle. For
 * the three health categories it first records a level in HealthState, and for every known code it
 * rebuilds the notification. HealthState keeps one level per category, derives an overall level
 * and category, and when either changes it sends an UPDATE_STICKY intent to MobieStickyService.
 * applyHealthView() also writes the ticker icon into locationState, and the builder then uses that
 * icon as the small icon. So the health section must be applied before the builder is created.
 */
package app.launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;
import com.zenvolio.mobilemd.sticky.MobieStickyService;
import com.zenvolio.mobilemd.ui2.AlertsActivity;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StickyNotificationManager {
    /**
     * createInstance() delegates to create(), which builds a manager bound to the Context the
     * factory receives.
     */
    static final SingletonFactory<StickyNotificationManager> FACTORY = new SingletonFactory<StickyNotificationManager>() {

        @Override
        protected StickyNotificationManager createInstance(Context context) {
            return create(context);
        }


        protected StickyNotificationManager create(Context context) {
            return new StickyNotificationManager(context);
        }
    };
    private final Context context;
    private HealthState healthState = new HealthState();
    /**
     * Both last values start as null, so the first updateOverallStatus() call always sends a
     * sticky update.
     */
    private HealthCategory lastHealthCategory;
    private HealthLevel lastHealthLevel;
    private LocationState locationState;

    public StickyNotificationManager(Context context) {
        this.context = context;
        locationState = new LocationState();
    }

    public Notification handleMessage(Message msg) {
        if (msg != null) {
            Bundle bundle = msg.getData();

            // If the bundle is missing, the category stays INVALID and the method returns null. If
            // the bundle lacks the key, Bundle.getInt returns 0, which is MODE_SWITCH, and the
            // notification is rebuilt.
            int category = StickyCategory.INVALID.getCode();
            if (bundle == null) {
                //use invalid category.
            } else {
                category = bundle.getInt("STICKY_CATEGORY");
            }
            // CHARGE, MODE_SWITCH and NOTIFICATION carry no state change; each just rebuilds the
            // whole notification from current data.
            if (StickyCategory.CHARGE.getCode() == category) {
                Logger.d("StickyNotificationManager","update charge module.");
                return buildNotification();
            } else if(StickyCategory.MODE_SWITCH.getCode() == category){
                Logger.d("StickyNotificationManager","update mode module.");
                return buildNotification();
            } else if (StickyCategory.NOTIFICATION.getCode() == category) {
                Logger.d("StickyNotificationManager","update notification module.");
                return buildNotification();
            } else if(StickyCategory.TEMPERATURE.getCode() == category){
                Logger.d("StickyNotificationManager","update temperatuer healthy module.");
                // STICKY_PARAM is read only for the health categories; updateHealthStatus() turns
                // it into a level.
                String stickyParam= bundle.getString("STICKY_PARAM");
                updateHealthStatus(HealthCategory.Temperature,stickyParam);
                return buildNotification();
            } else if(StickyCategory.BATTERY_HEALTHY.getCode() == category){
                Logger.d("StickyNotificationManager","update temperatuer healthy module.");
                String stickyParam= bundle.getString("STICKY_PARAM");
                updateHealthStatus(HealthCategory.Battery,stickyParam);
                return buildNotification();
            } else if(StickyCategory.PERFORMANCE.getCode() == category){
                Logger.d("StickyNotificationManager","update temperatuer healthy module.");
                String stickyParam= bundle.getString("STICKY_PARAM");
                updateHealthStatus(HealthCategory.Performance, stickyParam);
                return buildNotification();
            } else {
                Logger.d("StickyNotificationManager","msg don't support.");
            }

        }
        return null;
    }

    private void updateHealthStatus(HealthCategory category, String stickyParam) {
        HealthLevel level = HealthLevel.Healthy;
        // Only the exact string "1" gives Warning. Null or any other value resets the category to
        // Healthy. Severe is never produced on this path.
        if (stickyParam != null && stickyParam.equals("1")) {
            level = HealthLevel.Warning;
        }
        HealthState state = getHealthState();
        if (state != null) {
            state.setStatus(category, level);
            state.updateOverallStatus();
        }
    }

    /**
     * The message and context are ignored; the result is the same as a plain rebuild.
     */
    public Notification handleMessageWithContext(Message msg, Context ctx) {
        return buildNotification();
    }

    private Notification buildNotification() {
        // A fresh RemoteViews is built on every call, so every section has to be filled again
        // here.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.sticky_notification_view);

        // This must run before the builder below, because it sets locationState.tickerIconRes,
        // which is used as the small icon.
        applyHealthView(contentView);

        // fill the battery view
        StickyContent chargeState = buildChargeState();
        int batteryLevel = BatteryLevelProvider.getBatteryLevel(context);
        boolean charging = chargeState.isCharging();

        {
            if (charging) {
                contentView.setImageViewResource(R.id.ic_notification_charging_level_id, R.drawable.ic_sticky_charge);

            } else {
                contentView.setImageViewResource(R.id.ic_notification_charging_level_id,R.drawable.ic_sticky_battery);
            }
            // Maps the battery level 0 to 100 onto a maximum height of 60 down to 4, using integer
            // division. For example, 75% gives 60 - 4200/100 = 18, 0% gives 60, and 100% gives 4.
            int rawDiff = 60 - (batteryLevel * 56 / 100);
            contentView.setInt(R.id.ic_notification_charging_level_id, "setMaxHeight", rawDiff);
            contentView.setTextViewText(R.id.text_notification_battery_level_id, batteryLevel + "%");
            contentView.setTextViewText(R.id.text_notification_charging_id, chargeState.getText());
            // The remaining-time text is hidden while charging. The charging label already comes
            // from chargeState.getText().
            contentView.setViewVisibility(R.id.text_notification_charging_time_id, charging ? View.GONE : View.VISIBLE);
        }

        // fill the notification view
        StickyContent alertSummary = buildAlertSummary();
        AlertManager alertService = ComponentFactory.getComponent(AlertManager.class);
        // The icon switches to the mail variant only while AlertManager reports new alerts.
        if (!alertService.hasNewAlerts()) {
            contentView.setImageViewResource(R.id.sticky_notification_id, R.drawable.ic_sticky);
        } else {
            Logger.d("StickyNotificationManager", "Show alert blow.");
            contentView.setImageViewResource(R.id.sticky_notification_id, R.drawable.ic_mobie360_with_mail);
        }
        if (alertSummary.isVisible()) {
        }

        // fill the location view

        {
            LocationDetectionManager locationConfig = ComponentFactory.getComponent(LocationDetectionManager.class);
            LocationProfileDataAccess entryStore = ComponentFactory.getComponent(LocationProfileDataAccess.class);
            int locationId = locationConfig.getSavedLocationId();
            // getLocation() may return null for the saved id; updateLocation() then shows the
            // "out" name but keeps the previous icon.
            Location location = entryStore.getLocation(locationId);
            updateLocation(location);
            // The name is passed to LauncherUtils.truncateWithEllipsis with a limit of 10 before
            // it is shown.
            String newLocationName = LauncherUtils.truncateWithEllipsis(locationState.locationName, 10);
            contentView.setTextViewText(R.id.location_text_id, newLocationName);
            contentView.setImageViewResource(R.id.location_image_id, locationState.iconRes);
        }

        // fill the broadcast message for actions
        PendingIntent pTmp = createDashboardIntent();
        // Above API 15, each area of the view gets its own click target, and the battery and
        // health areas share the dashboard intent. On API 15 and below, the whole notification
        // falls back to the dashboard content intent set further down.
        if (Build.VERSION.SDK_INT > 15) {
            if (!alertService.hasNewAlerts()) {
                contentView.setOnClickPendingIntent(R.id.sticky_icon_id, pTmp);
            } else {
                // While new alerts exist, the icon opens AlertsActivity instead of the dashboard.
                final PendingIntent alertIntent = createAlertsIntent();
                contentView.setOnClickPendingIntent(R.id.sticky_icon_id, alertIntent);
            }

            final PendingIntent locationIntent = createLocationIntent();
            contentView.setOnClickPendingIntent(R.id.sticky_location_area_id, locationIntent);
            contentView.setOnClickPendingIntent(R.id.sticky_battery_area_id, pTmp);
            contentView.setOnClickPendingIntent(R.id.device_health_area_id, pTmp);
        }

        // setOngoing makes the notification non-dismissable by the user. The small icon reflects
        // the health state, not the location.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setOngoing(true).setSmallIcon(locationState.tickerIconRes).setContent(contentView);

        if (Build.VERSION.SDK_INT <= 15) {
            mBuilder.setContentIntent(pTmp);
        }

        Notification notification = mBuilder.build();
        return notification;

    }

    private void applyHealthView(RemoteViews contentView) {
        // The warn text is the default. Only a level that is neither Warning nor Severe switches
        // to the good text and green color.
        int contextId = R.string.sticky_notification_title_device_healthy_warn;
        int colorId;
        if (healthState.level == HealthLevel.Warning) {
            colorId = R.color.sticky_notification_yellow;

        } else if (healthState.level == HealthLevel.Severe) {
            colorId = R.color.bright_red;
        } else {
            colorId = R.color.bright_green;
            contextId = R.string.sticky_notification_title_device_healthy_good;
        }
        String text = context.getString(contextId);
        contentView.setTextViewText(R.id.health_text_id, text);
        Resources resources = context.getResources();
        int color = resources.getColor(colorId);
        contentView.setTextColor(R.id.health_text_id, color);

        int newResId = R.drawable.ic_device_healthy;
        // Battery, Temperature and Security always use a red icon, and Performance always uses
        // yellow, whatever the level. Only Connectivity picks yellow or red by level. The Healthy
        // category keeps the default icon, so for example a Temperature Warning shows the red
        // temperature icon with yellow text.
        if (healthState.category != null) {
            switch (healthState.category) {
                case Connectivity:
                    if (healthState.level == HealthLevel.Warning) {
                        newResId = R.drawable.icon_connectivity_yellow;
                    } else if (healthState.level == HealthLevel.Severe) {
                        newResId = R.drawable.icon_connectivity_red;
                    }
                    break;
                case Battery:
                    newResId = R.drawable.icon_battery_red;
                    break;
                case Temperature:
                    newResId = R.drawable.icon_temperature_red;
                    break;
                case Performance:
                    newResId = R.drawable.icon_performance_yellow;
                    break;
                case Security:
                    newResId = R.drawable.icon_security_red;
                    break;
            }
        }
        locationState.tickerIconRes = newResId;
        contentView.setImageViewResource(R.id.health_image_id, newResId);
    }

    private PendingIntent createDashboardIntent() {
        Intent intent = new Intent(context, LauncherMainActivity.class);
        intent.setAction("com.zenvolio.intent.action.STICKY.DASHBOARD");
        intent.putExtra("fromNotification", 1);
        intent.putExtra("pagePos", 0);
        // All three PendingIntents use request code 0. They stay distinct because their actions
        // differ, and PendingIntent matching compares the action but not the extras.
        // FLAG_CANCEL_CURRENT replaces an earlier intent with the same action, so only the newest
        // notification's extras are delivered.
        PendingIntent pTmp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pTmp;
    }

    private PendingIntent createLocationIntent() {
        Intent intent = new Intent(context, LauncherMainActivity.class);
        intent.setAction("com.zenvolio.intent.action.STICKY.LOCATION");
        intent.putExtra("fromNotification", 1);
        intent.putExtra("pagePos", 1);
        intent.putExtra("curZoneName", "-1");
        PendingIntent pTmp = PendingIntent.getActivity(context, 0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pTmp;
    }

    private PendingIntent createAlertsIntent() {
        Intent intent = new Intent(context, AlertsActivity.class);
        intent.setAction("com.zenvolio.intent.action.STICKY.ALERT");
        intent.putExtra("fromNotification", 1);
        PendingIntent pTmp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pTmp;
    }

    private void updateLocation(Location location) {
        if (location == null) {
            Logger.w("StickyNotificationManager", "location is null!");
            locationState.locationName = context.getResources().getString(R.string.location_profile_mode_out);

        } else {

            String locationName = location.getName();

            int imageResId = -1;
            // Id 0 uses the home icon and may switch to bedtime, 1 uses work, 3 uses out, and
            // every other id, including 2, uses the generic known icon.
            switch (location.getLocationId()) {
                case 0:

                    imageResId = R.drawable.icon_mode_home;

                    // Home is the one that has the "Sleep Mode" behavior, so deal with it now
                    PowerSavingConfig sleepConfig = location.getBedTimeSaving();
                    // Bedtime is shown only when the home location's bed-time config exists and is
                    // enabled and night mode is active. Even then it needs at least one control
                    // item whose type is 0, 1, 2 or 5 and whose value is not -1; the loop stops at
                    // the first such item.
                    if (sleepConfig != null && sleepConfig.isEnabled()) {
                        boolean nightMode = LocationControlUtil.isNightModeActive();
                        if (nightMode) {
                            // Iterate the control items and if any are non-default, display "Sleep Mode"
                            List<PowerSavingConfig.ControlItem> itemList = sleepConfig.getControlItemList();
                            for (PowerSavingConfig.ControlItem item : itemList) {
                                int type = item.getType();
                                if (type == 0 || type == 1 || type == 2 || type == 5) {
                                    int val = item.getValue();
                                    if (val != -1) {
                                        imageResId = R.drawable.icon_mode_bedtime;
                                        locationName = context.getResources().getString(R.string.sticky_notification_location_name_bedtime);
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    break;
                case 1:
                    imageResId = R.drawable.icon_mode_work;

                    break;
                case 3:
                    imageResId = R.drawable.icon_mode_out;
                    break;
                default:
                    imageResId = R.drawable.icon_mode_known;
                    break;
            }
            locationState.iconRes = imageResId;
            locationState.locationName = locationName;
        }
    }

    /**
     * The text is the alert count. Visibility is set only when there is at least one alert, and it
     * is true only for 1 to 9 alerts; for example, 12 alerts give text "12" with visible false.
     * For a null or empty list the visibility keeps StickyContent's default.
     */
    private StickyContent buildAlertSummary() {
        StickyContent summary = new StickyContent();
        summary.setText("");
        AlertManager alertService = ComponentFactory.getComponent(AlertManager.class);
        List<Alert> alertList = alertService.getAlerts();
        if (alertList != null) {
            int size = alertList.size();
            if (size > 0) {
                boolean visible = size < 10;
                summary.setVisible(visible);
                summary.setText(size + "");
            }
        }
        return summary;
    }

    private StickyContent buildChargeState() {
        StickyContent chargeState = new StickyContent();
        PowerEstimator estimator = PowerEstimator.getInstance();

        // The estimate is computed even while charging, although only the discharging branch reads
        // it.
        PowerEstimation estimate = estimator.estimate(context);

        String chargeTime = null;
        //check if charging.
        {
            if (BatteryInfo.isCharging(context)) {
                chargeState.setIconResourceId(R.drawable.ic_sticky_charge);
                chargeTime = context.getResources().getString(R.string.charging_the_battery);
                chargeState.setText(chargeTime);
                chargeState.setStatus(StickyContent.ChargeStatus.CHARGING);
            } else {
                int leftMinutes = 0;
                chargeState.setStatus(StickyContent.ChargeStatus.DISCHARGING);
                // The slope is the battery life in minutes divided by 100. While PowerEstimator
                // reports zero drain, the text shows the learning state instead of a time.
                float slope = estimator.getBatteryLifeMinutes() * 1f / 100f;
                boolean zeroSlope = PowerEstimator.isZeroDrain(slope);
                if (zeroSlope) {
                    chargeState.setIconResourceId(R.drawable.ic_sticky_battery);
                    chargeTime = context.getResources().getString(R.string.learning_state_short);
                } else {
                    // When the past-usage estimate is zero or negative, the last-15-minutes
                    // estimate is used instead.
                    leftMinutes = estimate.getPastUsageRemainMinutes();
                    if (leftMinutes <= 0) {
                        leftMinutes = estimate.getLast15MinRemainMinutes();
                    }
                    if (leftMinutes < 60) {
                        chargeTime = context.getResources().getString(R.string.smaller_than_1)
                                + context.getResources().getString(R.string.time_hour_abbreviation);
                    } else {
                        // The minutes are rounded to whole hours with half rounding up. For
                        // example, 150 minutes gives 2.5 and then 3, and 89 minutes gives about
                        // 1.48 and then 1. Anything under 60 minutes shows the "smaller than 1"
                        // text instead.
                        chargeTime = Math.round(leftMinutes / 60.0F) + context.getResources().getString(R.string.time_hour_abbreviation);
                    }

                    chargeState.setIconResourceId(R.drawable.ic_sticky_battery);
                }

                chargeState.setText(chargeTime);
            }
        }
        return chargeState;
    }

    /**
     * This is an explicit intent to MobieStickyService carrying the UPDATE_STICKY action and the
     * category code under the same STICKY_CATEGORY key that handleMessage() reads.
     */
    private void sendStickyUpdate(int categoryCode) {
        Intent intent = new Intent();
        intent.setAction("UPDATE_STICKY");
        intent.putExtra("STICKY_CATEGORY", categoryCode);
        intent.setClass(context, MobieStickyService.class);
        context.startService(intent);
    }

    public HealthState getHealthState() {
        return healthState;
    }

    public enum HealthLevel {Healthy, Warning, Severe}

    /**
     * Declaration order matters: the TreeMap in HealthState sorts these by ordinal, so
     * updateOverallStatus() reports the first flagged category in this order. For example, with
     * Battery and Temperature both at Warning, Battery is reported.
     */
    public enum HealthCategory {
        Security(0), Connectivity(1), Battery(2),
        Temperature(3), Performance(4), Healthy(5);

        private int categoryCode;

        HealthCategory(int code) {
            this.categoryCode = code;
        }
    }

    static class LocationState {
        int iconRes = R.drawable.icon_mode_out;
        int tickerIconRes = R.drawable.icon_ticker_mode_out;
        String locationName = "";

        private LocationState() {
        }
    }

    /**
     * These codes must match the STICKY_CATEGORY integers that senders put into message bundles.
     */
    public enum StickyCategory {
        MODE_SWITCH(0), CHARGE(1), NOTIFICATION(2), TEMPERATURE(3),
        BATTERY_HEALTHY(4), PERFORMANCE(5), INVALID(6);
        private int code;

        StickyCategory(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * This is a non-static inner class, so it can read and write the outer manager's last health
     * values and call sendStickyUpdate().
     */
    public class HealthState {
        public HealthLevel level = HealthLevel.Healthy;
        public HealthCategory category = HealthCategory.Healthy;
        private Map<HealthCategory, HealthLevel> levelsByCategory = new TreeMap<HealthCategory, HealthLevel>();

        public void setStatus(HealthCategory category, HealthLevel level) {
            levelsByCategory.put(category, level);
        }

        /**
         * The result is recomputed from scratch on every call: it resets to Healthy and then takes
         * the first Warning or Severe entry in category order.
         */
        public void updateOverallStatus() {
            level = HealthLevel.Healthy;
            category = HealthCategory.Healthy;
            for (HealthCategory cat : levelsByCategory.keySet()) {
                HealthLevel lev = levelsByCategory.get(cat);
                if (lev == HealthLevel.Warning || lev == HealthLevel.Severe) {
                    level = lev;
                    category = cat;
                    break;
                }
            }
            boolean update=false;
            // An update is sent on the first call, or when the overall level or category differs
            // from the last computed one; otherwise nothing is sent.
            if(lastHealthLevel==null || level!=lastHealthLevel){
                update=true;
            }
            if(lastHealthCategory==null || lastHealthCategory!=category){
                update=true;
            }
            if(update){
                // The CHARGE code is used for the update, and handleMessage() treats it as a plain
                // rebuild of the notification.
                sendStickyUpdate(StickyCategory.CHARGE.getCode());
            }
            lastHealthLevel=level;
            lastHealthCategory=category;
            Logger.v("StickyNotificationManager","lastDeviceHealthyStatus:"+lastHealthLevel.ordinal()+", lastDeviceHealthyCategory: " +""+lastHealthCategory.ordinal());
        }
    }
}
