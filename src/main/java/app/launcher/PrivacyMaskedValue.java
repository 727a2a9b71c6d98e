/*
 * Masks privacy data with an asterisk placeholder while clientManager_blockprivacydata, read once
 * at construction and defaulting to true, is set. That flag comes from the default shared
 * preferences, not from the global_policy file.
 */
package app.launcher;

import android.preference.PreferenceManager;

public class PrivacyMaskedValue extends MaskedValue {

    public PrivacyMaskedValue(Object value) {
        super(value);
        masked = PreferenceManager.getDefaultSharedPreferences(ClientManager.getInstance().getContext()).getBoolean("clientManager_blockprivacydata", true);
    }

    @Override
    public String getDisplayValue() {
        if (masked) {
            return "**********";
        } else {
            return value;
        }
    }
}
