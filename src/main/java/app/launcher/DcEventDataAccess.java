package app.launcher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DcEventDataAccess {

    static DcEventDataAccess instance;
    String packageName;
    String contentUri;
    Context context;

    public static DcEventDataAccess getInstance(Context c) {
        if (instance == null) {
            instance = new DcEventDataAccess(c);
        }
        return instance;
    }

    private DcEventDataAccess(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        contentUri = "content://" + packageName + "/v_dcevent2";
    }

    public List<WifiRecord> getEventsBetween(Date start, Date end) {
        // Both placeholders are replaced with epoch milliseconds; for example, start 1000 and end
        // 5000 give time >= 1000 AND time <= 5000. Both ends are inclusive, and rows with an empty
        // wifissid are left out.
        String where = "time >= startTime AND time <= endTime and wifissid != ''"
                .replaceFirst("startTime", "" + start.getTime())
                .replaceFirst("endTime", "" + end.getTime());
        return queryEvents(where);
    }

    private List<WifiRecord> queryEvents(String where) {
        Uri dcProviderUri = Uri.parse(contentUri);
        List<WifiRecord> usageList = new ArrayList<WifiRecord>();
        String[] projection =
        {
                "time", "event", "lac", "cellid", "wifissid", "wifibssid", "wifi_avail_ssid"
        };
        Cursor prividerCursor = context.getContentResolver().query(dcProviderUri, projection, where, null, "time");

        // Returns an empty list, not null, when the provider gives no cursor or no rows. A row
        // that throws while being read is skipped, and the remaining rows are still collected.
        if (prividerCursor != null && prividerCursor.moveToFirst()) {
            do {
                try {
                    WifiRecord data = new WifiRecord();
                    data.setTime(prividerCursor.getLong(0));
                    data.setEvent(prividerCursor.getString(1));
                    data.setCellId(prividerCursor.getString(3));
                    data.setLac(prividerCursor.getString(2));
                    data.setWifiSsid(prividerCursor.getString(4));
                    data.setCarrier(prividerCursor.getString(5));
                    data.setExtra(prividerCursor.getString(6));

                    usageList.add(data);
                } catch (Exception e) {
                    Logger.i("com.example.diag.WifiUsageService", "one invalid data returned, ignore it. ");
                }
            } while (prividerCursor.moveToNext());
        }

        if (prividerCursor != null && !prividerCursor.isClosed()) {
            prividerCursor.close();
        }
        Logger.v("com.example.diag.WifiUsageService", "data usage list size: " + usageList.size());
        return usageList;
    }
}
