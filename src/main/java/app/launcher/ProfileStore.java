/*
 * Stores and returns the current ChargeType profile. FACTORY builds a BatteryChargeStore from the
 * context that SingletonFactory passes to createInstance.
 */
package app.launcher;

import android.content.Context;

public interface ProfileStore {

    void setProfile(ChargeType profile);

    ChargeType getProfile();
    
    public static final SingletonFactory<ProfileStore> FACTORY = new SingletonFactory<ProfileStore>() {
        @Override
        protected ProfileStore createInstance(Context context) {
            return create(context);
        }
        protected ProfileStore create(Context context) {
            return new BatteryChargeStore(context);
        }
    };
}
