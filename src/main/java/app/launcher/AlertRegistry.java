/*
 * Builds a fixed registry of alert categories, each with an optional subcategory, and answers
 * whether an alert matches one of them. The constructor fills two parallel structures through
 * register: an ordered list of entries and a set of string keys built by keyFor. isSuppressed
 * checks an alert's key against that set. keyFor is also used by SharedPrefAlertSettingsStore as
 * the preference name, so both classes name the same pair with the same string.
 */
package app.launcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.launcher.Alert.AlertCategory;
import app.launcher.Alert.AlertSubCategory;

/**
 * Registry of preferences for Alert enable/disable operations
 */
public final class AlertRegistry {
    /**
     * Entries are kept in registration order, and getEntries hands out this same list.
     */
    private List<Entry> entries = new ArrayList<Entry>();

    /**
     * A set of keyFor strings; registering the same pair twice adds a second entry but no new key.
     */
    private Set<String> keys = new HashSet<String>();

    private final Context context;

    private static AlertRegistry instance = null;

    static final SingletonFactory<AlertRegistry> FACTORY = new SingletonFactory<AlertRegistry>() {
        @Override
        protected AlertRegistry createInstance(Context context) {
            return new AlertRegistry(context);
        }
    };

    /**
     * The context is assigned before registerDefaults, because getMessage reads it while the
     * defaults are registered.
     */
    private AlertRegistry(Context context) {
        this.context = context;
        registerDefaults();
    }

    /**
     * The prefKey argument receives whatever getMessage returned for the pair.
     */
    private void register(Alert.AlertCategory category, Alert.AlertSubCategory subcategory, String prefKey) {
        entries.add(new Entry(category, subcategory, prefKey));
        this.keys.add(keyFor(category, subcategory));
    }

    /**
     * Builds the key from the toString values: a category X with subcategory Y gives "X_Y", and
     * with a null subcategory just "X".
     */
    public static String keyFor(AlertCategory category, AlertSubCategory subCategory) {
        return (subCategory != null) ? category + "_" + subCategory : category.toString();
    }

    /**
     * For example, a FORGET_TO_CHARGE alert with subcategory THREE_HOURS and a null state gives
     * the registered key and returns true. With a state containing "pair", the key drops to the
     * category alone, which is not registered, so it returns false.
     */
    public boolean isSuppressed(Alert alert) {
        final AlertCategory category = alert.getCategory();
        AlertSubCategory subCategory = null;

        // Alerts whose state mentions pairing are matched by category only
        if (alert.getState() == null || !alert.getState().contains("pair")) {
            subCategory = alert.getSubCategory();
        }

        return keys.contains(keyFor(category, subCategory));
    }

    /**
     * Registers ten pairs; six of them have no subcategory and match only alerts whose key reduces
     * to the category alone.
     */
    private void registerDefaults() {
        register(Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.THREE_HOURS,
                getMessage(Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.THREE_HOURS));
        register(Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.SIX_HOURS,
                getMessage(Alert.AlertCategory.FORGET_TO_CHARGE, Alert.AlertSubCategory.SIX_HOURS));
        register(Alert.AlertCategory.BATTERY_BACKGROUND_DRAIN, null,
                getMessage(Alert.AlertCategory.BATTERY_BACKGROUND_DRAIN, null));
        register(Alert.AlertCategory.BT_STORM, null,
                getMessage(Alert.AlertCategory.BT_STORM, null));
        register(Alert.AlertCategory.WIFI_STORM, null,
                getMessage(Alert.AlertCategory.WIFI_STORM, null));
        register(Alert.AlertCategory.POWER_STORM, null,
                getMessage(Alert.AlertCategory.POWER_STORM, null));
        register(Alert.AlertCategory.OVERNIGHT_CHARGE, Alert.AlertSubCategory.TWELVE_HOUR_OVERNIGHT_CHARGE,
                getMessage(Alert.AlertCategory.OVERNIGHT_CHARGE, Alert.AlertSubCategory.TWELVE_HOUR_OVERNIGHT_CHARGE));
        register(Alert.AlertCategory.MOBILE_DATA_WARNING, null,
                getMessage(Alert.AlertCategory.MOBILE_DATA_WARNING, null));

        register(Alert.AlertCategory.WIFI_SCANNING_DISABLED, null,
                getMessage(Alert.AlertCategory.WIFI_SCANNING_DISABLED, null));
        register(Alert.AlertCategory.LOCATION_NOT_ACCURACY, null,
                getMessage(Alert.AlertCategory.LOCATION_NOT_ACCURACY, null));
    }


    /**
     * Resolves the notification text for the pair through NotificationTextResolver using this
     * registry's context.
     */
    private String getMessage(Alert.AlertCategory category, Alert.AlertSubCategory subCategory) {
        return NotificationTextResolver.INSTANCE.getNotificationText(context, category, subCategory);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * An immutable record of one registered pair and the text stored with it.
     */
    public static final class Entry {
        public final Alert.AlertCategory category;
        public final Alert.AlertSubCategory subcategory;
        public final String prefKey;

        private Entry(Alert.AlertCategory category, Alert.AlertSubCategory subcategory, String prefKey) {
            this.category = category;
            this.subcategory = subcategory;
            this.prefKey = prefKey;
        }
    }
}
