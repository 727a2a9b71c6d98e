package app.launcher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the stored static data snapshots through the app's content provider.
 */
public class StaticDataQuery {

    private final Context context;

    public StaticDataQuery(Context context) {
        this.context = context;
    }

    /**
     * The newest stored snapshot, or null when none is stored.
     */
    public StaticData fetchLatest() {
        // Sorted newest first, so the first row is the latest snapshot. All columns are fetched.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://" + context.getPackageName() + "/staticdata"), null, null, null,
                "timestamp desc");
        try {
            // A null cursor from the resolver is treated like an empty table.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            StaticData data = new StaticData();
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column rather
            // than reading a wrong one.
            data.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            data.setDeviceExternalId(getString(cursor, "deviceExternalId"));
            data.setDialingNumber(getString(cursor, "dialingNumber"));
            data.setDeviceImsi(getString(cursor, "deviceImsi"));
            data.setDeviceImei(getString(cursor, "deviceImei"));
            data.setDeviceMake(getString(cursor, "deviceMake"));
            data.setDeviceModel(getString(cursor, "deviceModel"));
            data.setDeviceBuild(getString(cursor, "deviceBuild"));
            data.setWifiMacAddress(getString(cursor, "wifiMacAddress"));
            data.setScreenWidth(getString(cursor, "screenWidth"));
            data.setScreenHeight(getString(cursor, "screenHeight"));
            data.setCdmaSid(getString(cursor, "cdmaSid"));
            data.setCdmaNid(getString(cursor, "cdmaNid"));
            data.setSimMcc(getString(cursor, "simMcc"));
            data.setSimMnc(getString(cursor, "simMnc"));
            data.setSimCarrier(getString(cursor, "simCarrier"));
            data.setLocale(getString(cursor, "locale"));
            int offset = cursor.getColumnIndexOrThrow("timeZoneOffset");
            // getInt on a null cell does not return null, so the null is checked first and kept as
            // null.
            data.setTimeZoneOffset(cursor.isNull(offset) ? null : Integer.valueOf(cursor.getInt(offset)));
            data.setClientVersion(getString(cursor, "clientVersion"));
            data.setAndroidId(getString(cursor, "androidId"));
            return data;
        } finally {
            // Reached on every path, including the null return, so closeQuietly may be given a
            // null cursor.
            CursorUtils.closeQuietly(cursor);
        }
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
