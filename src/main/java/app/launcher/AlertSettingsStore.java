/*
 * Abstract per-category and per-subcategory enable switch for alerts; create always returns the
 * SharedPreferences-backed implementation.
 */
package app.launcher;

import android.content.Context;

/**
 * Abstract store for notification settings operations.
 */
public abstract class AlertSettingsStore {
    public abstract void setAlertEnabled(Alert.AlertCategory category, Alert.AlertSubCategory subCategory, boolean enabled);

    public abstract boolean isAlertEnabled(Alert.AlertCategory category, Alert.AlertSubCategory subCategory);

    public static AlertSettingsStore create(Context context) {
        return new SharedPrefAlertSettingsStore(context);
    }
}
