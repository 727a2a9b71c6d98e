/*
 * Each getValue call asks DataUsageUtils, using the context kept from construction; no model
 * string is stored in the provider.
 */
package app.launcher;

import android.content.Context;

/**
 * Supplies the device model from DataUsageUtils.
 */
public final class DeviceInfoProvider implements ValueProvider {

    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        String deviceInfo = DataUsageUtils.getDeviceModel(context);
        return deviceInfo;
    }
}
