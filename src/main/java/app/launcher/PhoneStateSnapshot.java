package app.launcher;

import android.content.Context;

/**
 * Cell id, location area code, roaming flag and network type of the phone read at one moment.
 */
public class PhoneStateSnapshot {
    private int cellId;
    private int locationAreaCode;
    private boolean roaming;
    private String networkType;

    /**
     * Overwrites all four fields from the current phone state. Call it again for a fresh reading.
     */
    public void load(Context context) {
        cellId = NetworkUtil.getCellId(context);
        locationAreaCode = NetworkUtil.getLocationAreaCode(context);
        roaming = NetworkUtils2.isRoaming(context);
        networkType = NetworkUtils2.getNetworkTypeLabel(context);
    }
}
