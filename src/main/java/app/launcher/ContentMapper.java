package app.launcher;

import android.content.ContentValues;

/**
 * Maps a StaticData snapshot onto the columns of the staticdata table.
 */
public final class ContentMapper {

    private ContentMapper() {
    }

    public static ContentValues toValues(StaticData data) {
        ContentValues values = new ContentValues();
        values.put("timestamp", data.getTimestamp());
        values.put("deviceExternalId", data.getDeviceExternalId());
        values.put("dialingNumber", data.getDialingNumber());
        values.put("deviceImsi", data.getDeviceImsi());
        values.put("deviceImei", data.getDeviceImei());
        values.put("deviceMake", data.getDeviceMake());
        values.put("deviceModel", data.getDeviceModel());
        values.put("deviceBuild", data.getDeviceBuild());
        values.put("wifiMacAddress", data.getWifiMacAddress());
        values.put("screenWidth", data.getScreenWidth());
        values.put("screenHeight", data.getScreenHeight());
        values.put("cdmaSid", data.getCdmaSid());
        values.put("cdmaNid", data.getCdmaNid());
        values.put("osVersion", data.getOsVersion());
        values.put("simMcc", data.getSimMcc());
        values.put("simMnc", data.getSimMnc());
        values.put("simCarrier", data.getSimCarrier());
        values.put("locale", data.getLocale());
        values.put("timeZoneOffset", data.getTimeZoneOffset());
        values.put("clientVersion", data.getClientVersion());
        values.put("androidId", data.getAndroidId());
        return values;
    }
}
