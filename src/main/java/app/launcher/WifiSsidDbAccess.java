/*
 * Assigns a stable row id in wifi_ssid to each access point BSSID, registering unknown BSSIDs, and
 * resolves ids back to their SSID and BSSID. Lookups go through two Guava caches, one keyed by
 * BSSID and one by row id, which load from the database and drop entries four hours after writing.
 * Writes invalidate the affected entries so the next get reloads the row. getRelatedSsidIds and
 * getSsidIdList build comma-separated id lists on top of these lookups.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class WifiSsidDbAccess {

    private static WifiSsidDbAccess instance;

    /**
     * Static, but created by the private constructor, so they exist only after getInstance has run
     * once.
     */
    private static LoadingCache<Long, WifiSsidData> ssidIdCache = null;
    private static LoadingCache<String, WifiSsidData> ssidCache = null;
    /**
     * Sentinel with id -1 that both loaders return when nothing is found, because a Guava
     * CacheLoader may not return null.
     */
    private static final WifiSsidData EMPTY_SSID = new WifiSsidData(-1, "", "");

    public static synchronized WifiSsidDbAccess getInstance() {
        if (instance == null) {
            instance = new WifiSsidDbAccess();
        }
        return instance;
    }

    private WifiSsidDbAccess() {
        ssidIdCache = CacheBuilder.newBuilder()
            .expireAfterWrite(4L, TimeUnit.HOURS)
            .build(new CacheLoader<Long, WifiSsidData>() {
                @Override
                public WifiSsidData load(Long ssidId) {
                    return queryBySsidId(ssidId);
                }
            });
        ssidCache = CacheBuilder.newBuilder()
            .expireAfterWrite(4L, TimeUnit.HOURS)
            .build(new CacheLoader<String, WifiSsidData>() {
                @Override
                public WifiSsidData load(String bssid) {
                    return queryByBssid(bssid);
                }
            });
    }

    public long getSsidId(String ssid, String bssid) {
        WifiSsidData wifiSsidData = new WifiSsidData(ssid, bssid);
        return getOrRegisterSsidId(wifiSsidData);
    }

    public long getOrRegisterSsidId(WifiSsidData wifiSsidData) {
        String ssid = StringUtils.nullToEmpty(wifiSsidData.getSsid()).trim();
        String bssid = StringUtils.nullToEmpty(wifiSsidData.getBssid()).trim();

        // no bssid no record
        if (bssid.length() == 0) {
            return -1;
        }

        // The cache key and the stored columns both use these normalized forms, so lookups and
        // inserts agree.
        ssid = NetworkUtils2.normalizeSsid(ssid);
        bssid = NetworkUtils2.normalizeBssid(bssid);
        // Only the BSSID must be non-empty; a call with a null SSID, as getSsidIdList makes,
        // looks up by BSSID alone.
        if (bssid.equals("")) {
            return -1;
        }

        long ssidId = -1;
        try {
            WifiSsidData cache = ssidCache.get(bssid);
            ssidId = cache.getId();
            // Known BSSID: its id is returned unchanged. The stored SSID is rewritten first when
            // the caller gives a non-empty SSID and the stored one is blank or differs ignoring
            // case.
            if (ssidId != -1) {
                if (ssid.length() > 0 && bssid.length() > 0) {
                    if (StringUtils.nullToEmpty(cache.getSsid()).trim().length() == 0
                            || !ssid.equalsIgnoreCase(cache.getSsid())) {
                        // ssid changed.
                        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
                        ContentValues cv = new ContentValues();
                        cv.put("ssid", ssid);
                        db.update("wifi_ssid", cv, "ssid_id=?",
                                new String[] {Long.toString(cache.getId())});
                        // Both entries are dropped so the next reads reload the row with its new
                        // SSID.
                        ssidCache.invalidate(bssid);
                        ssidIdCache.invalidate(cache.getId());
                    }
                }
                return ssidId;
            }
        } catch (Exception e) {
            // A failed cache load or update ends here with -1, without trying to insert.
            Logger.e("WifiSsidDbAccess", "exception while queryOrRegisterWifiSsid ", e);
            return -1;
        }

        // Unknown BSSID: the lock makes the lookup and insert one step among callers of this
        // instance. If another thread inserted the row and invalidated the entry while this one
        // waited, the get reloads from the database and finds that id, so no second row is added.
        // Otherwise the cached sentinel still gives -1 and the row is inserted.
        synchronized (this) {
            try {
                ssidId = ssidCache.get(bssid).getId();
                if (ssidId == -1) {
                    // check again under the lock before inserting the record.
                    DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
                    ContentValues cv = new ContentValues();
                    cv.put("ssid", ssid);
                    cv.put("bssid", bssid);
                    cv.put("capabilities", wifiSsidData.getCapabilities());
                    cv.put("signal_strength", wifiSsidData.getSignalStrength());
                    cv.put("frequency", wifiSsidData.getFrequency());

                    // insert returns the new row id, which is returned to the caller. Invalidating
                    // both caches makes later gets load this row instead of a cached sentinel.
                    ssidId = db.insert("wifi_ssid", null, cv);
                    ssidCache.invalidate(bssid);
                    ssidIdCache.invalidate(ssidId);
                }
            } catch (Exception e) {
                Logger.e("WifiSsidDbAccess", "insert wifi_ssid fail", e);
                ssidId = -1;
            }
        }
        return ssidId;
    }

    private WifiSsidData queryBySsidId(long ssidId) {
        // Returns EMPTY_SSID for id -1, for an id with no row, and when the query fails.
        WifiSsidData wd = EMPTY_SSID;
        if (ssidId == -1) {
            return wd;
        }

        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        Cursor cursor = null;
        try {
            final String query =
                "select ssid, bssid, capabilities, signal_strength"
                        + ", frequency from wifi_ssid where ssid_id = ?";
            cursor = db.rawQuery(query, new String[] {String.valueOf(ssidId)});
            if (cursor != null && cursor.moveToFirst()) {
                wd =
                    new WifiSsidData(ssidId, cursor.getString(0), cursor
                        .getString(1), cursor.getString(2), cursor.getInt(3), cursor
                        .getInt(4));
            }
        } catch (Exception e) {
            Logger.w("WifiSsidDbAccess",
                "exception while retrieving ssidData from db by ssidId ", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        if (wd == null) {
            Logger.e("WifiSsidDbAccess", "WifiSSID not found for ID: " + ssidId);
        }
        return wd;
    }

    private WifiSsidData queryByBssid(String bssid) {
        // Only ssid_id and ssid are read; the returned data carries the BSSID it was looked up
        // with.
        WifiSsidData wd = EMPTY_SSID;
        if (bssid == null || bssid.length() == 0) {
            return wd;
        }
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select ssid_id, ssid from wifi_ssid where bssid=?",
                    new String[] {bssid});

            if (cursor != null && cursor.moveToFirst()) {
                wd = new WifiSsidData(cursor.getLong(0), cursor.getString(1), bssid);
            } else {
                // An unknown BSSID is logged only in masked form.
                Logger.v("WifiSsidDbAccess",
                        "wifi bssid to be registered "
                                + new LocationMaskedValue(bssid).getDisplayValue());
            }
        } catch (Exception e) {
            Logger.w("WifiSsidDbAccess",
                "exception while retrieving ssidData from db by bssid ",
                e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return wd;
    }

    public List<WifiSsidData> getBssidsBySsid(String ssid) {
        final List<WifiSsidData> list = new LinkedList<WifiSsidData>();
        // Returns an empty list, never null. Each entry pairs a row id and BSSID with the
        // normalized SSID.
        if (StringUtils.isEmpty(ssid)) {
            return list;
        }
        ssid = NetworkUtils2.normalizeSsid(ssid);
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        final String[] columns = {"ssid_id", "bssid"};
        final String where = "ssid=?";
        final String[] args = {ssid.trim()};
        Cursor cursor = null;
        try {
            cursor = db.querySimple("wifi_ssid", columns, where, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WifiSsidData wd = new WifiSsidData(cursor.getLong(0), ssid, cursor.getString(1));
                    list.add(wd);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.w("WifiSsidDbAccess",
                "exception while retrieving ssidData from db by ssid ",
                e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return list;
    }

    public String getRelatedSsidIds(long ssidId) {
        StringBuilder bid = new StringBuilder();
        try {

            // Resolves the id to its SSID through the cache, then collects the id of every row
            // stored under that SSID.
            WifiSsidData wifiData = ssidIdCache.get(ssidId);
            if (wifiData != null) {
                List<WifiSsidData> list = getBssidsBySsid(wifiData.getSsid());
                if (list != null && list.size() > 0) {
                    for (WifiSsidData wifiTmp : list) {
                        bid.append(wifiTmp.getId()).append(",");
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("WifiSsidDbAccess", "exception while retrieving wifi ssid: ", e);
            return null;
        }

        String result = bid.toString();
        // Drops the trailing comma, so "12,15," becomes "12,15". With no ids, last is -1 and the
        // result stays empty, while a failed lookup returns null instead.
        int last = result.lastIndexOf(",");
        if (last > 0) {
            result = result.substring(0, last);
        }
        Logger.d("WifiSsidDbAccess", "for the given wifissid[" + ssidId +
                                "], the corresponding available bssid's wifissidid list is:"
                                + result);
        return result;
    }

    // given a list of bssid in the format xx:xx:xx:xx,...,then the return value will be
    // the corresponding wifissid_id
    public String getSsidIdList(String availssidList) {
        // Null or empty input gives null, not an empty string.
        if (availssidList == null || availssidList.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each entry becomes its id in the same order; for example, b1,b2 gives 7,9 when those are
        // their ids. An unknown BSSID is registered and gets a new id, while a blank or failing
        // entry gives -1. String.split drops trailing empty entries, so "b1,b2," yields two ids.
        String[] bssid = availssidList.split(",");
        for (String b : bssid) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Passes a null SSID, so getOrRegisterSsidId looks up each entry by BSSID alone.
            sb.append(getSsidId(null, b));
        }
        return sb.toString();
    }
}
