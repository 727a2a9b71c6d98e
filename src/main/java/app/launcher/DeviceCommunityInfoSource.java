/*
 * Source for the device community file, downloaded from one shared URL but cached under a name
 * tied to this device and network.
 */
package app.launcher;

import android.content.Context;
import android.os.Build;

public class DeviceCommunityInfoSource implements CommunityFileSource {

    private Context context;

    public DeviceCommunityInfoSource(Context context) {
        this.context = context;
    }

    @Override
    public String getUrl() {
        String urlFormat = MobileMDPrefs.init(context).getStringOrDefault(Settings2.SettingKey.communityInfoURL.name(), "") + "/devices";
        String url = urlFormat + "/" + "all" + ".dat";
        // The current time in milliseconds is added as a query value, so each call gives a
        // different URL; with no base URL set, the result starts with "/devices".
        return url + "?t=" + System.currentTimeMillis();
    }

    /**
     * @return The mobile country code (MCC) and mobile network code (MNC) received from the device.
     */
    private String getMccMnc(Context context) {
        return DeviceInfoUtil.getMcc(context) + DeviceInfoUtil.getMnc(context);
    }

    @Override
    public String getFileName() {
        String mccAndMnc = getMccMnc(context);
        // Manufacturer, model and MCC plus MNC are joined into the name, so the same download is
        // cached separately per device and network.
        return "devices" + "_" + KeyNameUtil.joinAsKey(Build.MANUFACTURER, Build.MODEL, mccAndMnc);
    }

    @Override
    public long getDownloadInterval() {
        return MobileMDPrefs.init(context).getInt(Settings2.SettingKey.communityInfoDownloadInterval.name(), 6 * 60 * 60);
    }
}
