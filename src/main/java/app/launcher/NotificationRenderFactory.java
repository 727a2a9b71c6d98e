/*
 * Maps an alert's category and optional subcategory to the renderer class that displays it, and
 * creates a new renderer for each request. A key is either the category name alone or the category
 * name directly followed by the subcategory name with no separator, e.g. MALWARE plus NOMALWARE
 * gives "MALWARENOMALWARE". The table is filled once in the static initializer and only read
 * afterwards. create picks the key form by whether a subcategory is given, so a category
 * registered on its own is found only when the subcategory is null.
 */
package app.launcher;

import android.content.Context;

import app.launcher.Alert.AlertCategory;
import app.launcher.Alert.AlertSubCategory;

import java.util.HashMap;
import java.util.Map;

public abstract class NotificationRenderFactory {

    /**
     * Lookup table from key string to renderer class; several keys may point to the same class.
     */
    private static Map<String, Class<? extends AbstractNotificationRenderer>> renderers =
            new HashMap<String, Class<? extends AbstractNotificationRenderer>>();

    static {
        // Subcategory-specific entries: both malware outcomes share one renderer.
        renderers.put(AlertCategory.MALWARE.name() + AlertSubCategory.MALWARE.name(),
                MalwareRenderer.class);
        renderers.put(AlertCategory.MALWARE.name() + AlertSubCategory.NOMALWARE.name(),
                MalwareRenderer.class);


        // Low battery and the two elapsed-time reminders of the same category use different
        // renderers.
        renderers.put(AlertCategory.FORGET_TO_CHARGE.name() + AlertSubCategory.LOW_BATTERY.name(),
                LowBatteryRenderer.class);
        renderers.put(AlertCategory.FORGET_TO_CHARGE.name() + AlertSubCategory.THREE_HOURS.name(),
                ChargeReminderRenderer.class);
        renderers.put(AlertCategory.FORGET_TO_CHARGE.name() + AlertSubCategory.SIX_HOURS.name(),
                ChargeReminderRenderer.class);
        renderers.put(AlertCategory.OVERNIGHT_CHARGE.name() + AlertSubCategory.TWELVE_HOUR_OVERNIGHT_CHARGE,
                OvernightChargeRender.class);

        // Category-only keys like this one match only when create is called without a subcategory.
        renderers.put(AlertCategory.WIFI_ENABLE.name(),
                WifiEnableNotificationRenderer.class);

        renderers.put(AlertCategory.WIFI_DISABLE.name(),
                WifiDisableNotificationRenderer.class);

        renderers.put(AlertCategory.WIFI_CONNECT.name(),
                WifiUsageNotificationRenderer.class);

        renderers.put(AlertCategory.HIGH_TEMPERATURE.name(),
                HotTemperatureRenderer.class);

        renderers.put(AlertCategory.BATTERY_BACKGROUND_DRAIN.name(),
                BatteryBackgroundRenderer.class);

        renderers.put(AlertCategory.BATTERY_HEALTH.name(),
                BatteryHealthStatusRenderer.class);

        renderers.put(AlertCategory.BATTERY_FOREGROUND_DRAIN.name(),
                BatteryForegroundRenderer.class);



        renderers.put(AlertCategory.MOBILE_DATA_WARNING.name(),
                DataPlanAssessRenderer.class);

        renderers.put(AlertCategory.MOBILE_DATA_USAGE.name(),
                DataUsageExceededRender.class);


        renderers.put(AlertCategory.WIFI_DISABLED_IN_LEARNING.name(),
                EnableWifiNotificationRenderer.class);

        renderers.put(AlertCategory.LOCATION_SERVICE_DISABLED.name(),
                LocationServiceDisabledRenderer.class);

        renderers.put(AlertCategory.POWER_STORM.name() + AlertSubCategory.STORM_START.name(),
                PowerStormStartRender.class);
        renderers.put(AlertCategory.POWER_STORM.name() + AlertSubCategory.STORM_STOP.name(),
                PowerStormStopRender.class);

        renderers.put(AlertCategory.WIFI_STORM.name() + AlertSubCategory.STORM_START.name(),
                WifiStormStartedNotificationRenderer.class);
        renderers.put(AlertCategory.WIFI_STORM.name() + AlertSubCategory.STORM_STOP.name(),
                WifiStormStoppedNotificationRenderer.class);


        renderers.put(AlertCategory.DEFAULT_LAUNCHER_CLEARED.name(),
                DefaultLauncherClearedRenderer.class);

        renderers.put(AlertCategory.BT_STORM.name() + AlertSubCategory.STORM_START.name(),
                BluetoothStormStartRenderer.class);
        renderers.put(AlertCategory.BT_STORM.name() + AlertSubCategory.STORM_STOP.name(),
                BluetoothStormStopRenderer.class);

        // MOBIE_GRAMS uses the base text renderer and MOBIE_GRAMS_DIALOG uses its dialog subclass,
        // both under category-only keys.
        renderers.put(AlertCategory.MOBIE_GRAMS.name(),
                TextNotificationRender.class);
        renderers.put(AlertCategory.MOBIE_GRAMS_DIALOG.name(),
                MobieGramsDialogRender.class);


        // With a subcategory, MOBIE_GRAMS_DIALOG resolves to a share renderer for SOCIAL_SHARE and
        // to the dialog renderer for ONBOARDING; any other subcategory has no entry.
        renderers.put(AlertCategory.MOBIE_GRAMS_DIALOG.name() + AlertSubCategory.SOCIAL_SHARE.name(),
                TextShareNotificationRenderer.class);
        renderers.put(AlertCategory.MOBIE_GRAMS_DIALOG.name() + AlertSubCategory.ONBOARDING.name(),
                MobieGramsDialogRender.class);



        renderers.put(AlertCategory.LOCATION_DETECT_CONFIRM.name(),
                LocationLearningRenderer.class);

        renderers.put(AlertCategory.HOMESCREEN_ONBOARD_NOT_USED.name(),
                LauncherNotUsedRenderer.class);

        renderers.put(AlertCategory.STICKY_NOTIFICATION_REMIND.name(),
                ReminderNotificationRenderer.class);

        renderers.put(AlertCategory.ADDRESS_LEARNING_CONFIRM.name() + AlertSubCategory.ADDRESS_FOR_SHARED_SSID.name(),
                LocationLearningForSharedSsidRenderer.class);

        renderers.put(AlertCategory.ADDRESS_LEARNING_CONFIRM.name() + AlertSubCategory.ADDRESS_BY_SSID.name(),
                LocationLearningBySsidRenderer.class);

        renderers.put(AlertCategory.ADDRESS_LEARNING_CONFIRM.name() + AlertSubCategory.ADDRESS_BY_USAGE.name(),
                LocationLearningByUsageRenderer.class);

        renderers.put(AlertCategory.WIFI_SCANNING_DISABLED.name(),
                WifiScanDisabledNotificationRenderer.class);

        renderers.put(AlertCategory.LOCATION_SERVICE_MODE_NOT_SET.name(),
                LocationModeNotSetRenderer.class);

        // An added recommended zone and an updated one are shown by different renderers.
        renderers.put(AlertCategory.RECOMMENDED_ZONE_CHANGED.name() + AlertSubCategory.ADDED.name(),
                RecommendedZoneRender.class);
        renderers.put(AlertCategory.RECOMMENDED_ZONE_CHANGED.name() + AlertSubCategory.UPDATED.name(),
                RecommendedZoneNotificationRenderer.class);

        renderers.put(AlertCategory.LOCATION_NOT_ACCURACY.name(),
                LocationUnreliableRenderer.class);

    }

    /**
     * Returns a new renderer for the pair, or null when no class is registered for the key or
     * creating the instance fails, so callers must handle null. The category is dereferenced
     * before the try block, so a null category throws.
     */
    public static AbstractNotificationRenderer create(Context context, AlertCategory category,
            AlertSubCategory subCategory) {
        // A combined key that is missing does not fall back to the category-only entry.
        Class<? extends AbstractNotificationRenderer> cls = subCategory == null ? renderers.get(category.name())
                                                                                : renderers.get(category.name()
                                                                                                + subCategory.name());
        AbstractNotificationRenderer render = null;
        try {
            // Uses the public no-argument constructor; a null class from a missed lookup also
            // throws inside the try and ends in a null result.
            render = cls.newInstance();
        } catch (Exception e) {
        }
            return render;

    }
}
