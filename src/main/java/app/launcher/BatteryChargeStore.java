/*
 * Reads and writes the charge type as its enum name under the key "chargeType" in the "Battery"
 * preferences, fetching PreferencesManager from ComponentFactory on every call, so nothing is
 * cached and the constructor keeps no state.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class BatteryChargeStore implements ProfileStore {

    public BatteryChargeStore(Context context) {
    }

    @Override
    public ChargeType getProfile() {
        PreferencesManager preferenceStore = ComponentFactory.getComponent(PreferencesManager.class);
        SharedPreferences pre = preferenceStore.getPreferences("Battery");
        String chargeType = pre.getString("chargeType", ChargeType.AC.name());
        Logger.v("BatteryChargeService","current charge type is :" + chargeType);
        // With nothing stored the default is AC; a stored string that names no ChargeType constant
        // makes valueOf throw IllegalArgumentException.
        return ChargeType.valueOf(chargeType);
    }

    @Override
    public void setProfile(ChargeType chargeProfile) {
        PreferencesManager preferenceStore = ComponentFactory.getComponent(PreferencesManager.class);
        SharedPreferences pre = preferenceStore.getPreferences("Battery");
        pre.edit().putString("chargeType", chargeProfile.name()).apply();
    }
}
