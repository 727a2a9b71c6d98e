/*
 * Stores and reads location addresses, a log of when each address was seen, and per-address
 * learning records in a SQLite store taken from the WidgetService component. onLocationChanged is
 * the entry path: it tags an address with the current Wi-Fi SSID, logs it, resolves the address
 * row by exact latitude and longitude (inserting one if absent), then broadcasts the address
 * details. Read methods log any exception and return an empty list or null, and every cursor is
 * closed in a finally block. Writers also catch and log their own failures, so callers only see a
 * -1, 0 or false result.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationAddressLearningInfo;
import com.zenvolio.mobilemd.location.domain.LocationAddressLog;

import java.util.ArrayList;
import java.util.List;

public final class LocationCaptureDataAccess {
    /**
     * Store handle set once in the constructor; every query and write in this class goes through
     * it.
     */
    private DatabaseWrapper database;
    /**
     * The constructor is private, so code outside this class gets instances through this factory,
     * whose createInstance simply delegates to build.
     */
    final static SingletonFactory<LocationCaptureDataAccess> FACTORY = new SingletonFactory<LocationCaptureDataAccess>() {
        @Override
        protected LocationCaptureDataAccess createInstance(Context context) {
            return build(context);
        }

        protected LocationCaptureDataAccess build(Context context) {
            return new LocationCaptureDataAccess(context);
        }
    };

    /**
     * The store comes from the WidgetService component, not from the given context.
     */
    private LocationCaptureDataAccess(Context context) {
        WidgetService widgetService = ComponentFactory.getComponent(WidgetService.class);
        this.database = widgetService.getStore();
    }

    /**
     * Returns logs in the half-open range startTime <= log_time < endTime; with 1000 and 2000,
     * times 1000 and 1999 are included but 2000 is not. Rows are grouped by address_id, newest
     * first within each address.
     */
    public List<LocationAddressLog> getAddressLogsByStartTime(long startTime, long endTime) {
        Cursor cursor = null;
        List<LocationAddressLog> locationAddressLogList = new ArrayList<LocationAddressLog>();
        String query = "select  address_id, wifi_ssid,log_time from location_address_log  where log_time >= " + startTime + " and log_time < " + endTime + " order by address_id, log_time desc";
        try {
            cursor = this.database.rawQuery(query, null);
            // A fresh cursor sits before the first row, so moveToNext visits every row, the first
            // included.
            if (CursorUtils.hasRows(cursor)) {
                while (cursor.moveToNext()) {
                    LocationAddressLog locationAddressLog = new LocationAddressLog(cursor.getLong(0), cursor.getString(1), cursor.getLong(2));
                    locationAddressLogList.add(locationAddressLog);
                }
            }
        }
        catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "Exception in getAddressesLogByStartTime", e);
        }
        finally {
            CursorUtils.closeQuietly(cursor);
        }
        return locationAddressLogList;
    }

    /**
     * Counts log rows per address for the given SSID and orders addresses by that count, most
     * frequent first; if the SSID was logged three times at address 7 and once at address 9, the
     * list is 7 then 9. The SSID is bound as a query argument.
     */
    public List<LocationAddress> getAddressesBySsid(String ssid) {
        Cursor cursor = null;
        List<LocationAddress> locationList = new ArrayList<LocationAddress>();
        String query = "select a.address_id, a.address,a.latitude,a.longitude, count(*)  from location_address_log l, location_address a  where a.address_id=l.address_id and wifi_ssid=?  group by a.address_id, a.address,a.latitude,a.longitude order by count(*) desc";
        try {
            cursor = this.database.rawQuery(query, new String[]{ssid});
            if (CursorUtils.hasRows(cursor)) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the select order; the count at index 4 is only used
                    // for ordering, and each result carries the queried SSID.
                    LocationAddress locationAddress = new LocationAddress(cursor.getLong(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3), ssid);
                    locationList.add(locationAddress);
                }
            }
        }
        catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "Exception in getAddressesBySsid", e);
        }
        finally {
            CursorUtils.closeQuietly(cursor);
        }
        return locationList;
    }
    /**
     * Returns the first matching row, or null when there is none or the query fails; the query
     * selects no SSID, so it is left null.
     */
    public LocationAddress getAddressByAddressId(long addressId) {
        Cursor cursor = null;
        String query = "select address_id, address,latitude,longitude  from location_address where address_id="+addressId;
        try {
            cursor = this.database.rawQuery(query, null);
            // Returning inside try still runs the finally block, so the cursor is closed.
            if (CursorUtils.hasRows(cursor)&&cursor.moveToNext()) {
                LocationAddress locationAddress = new LocationAddress(cursor.getLong(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3), null);
                return locationAddress;
            }
        }
        catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "Exception in getAddressesByAddressId", e);
        }
        finally {
            CursorUtils.closeQuietly(cursor);
        }
        return null;
    }
    /**
     * address_id is not set here; callers use the returned row ID as the address id. With
     * CONFLICT_IGNORE, insertWithConflict returns -1 when the row is not inserted.
     */
    private long insertAddress(LocationAddress locationAddress) {
        ContentValues cv = new ContentValues();
        cv.put("address", locationAddress.getAddress());
        cv.put("latitude", locationAddress.getLatitude());
        cv.put("longitude", locationAddress.getLongitude());
        cv.put("update_time",System.currentTimeMillis());
        return this.database.insertWithConflict("location_address", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }
    /**
     * Unlike insertAddress, this leaves update_time unchanged. The result is the number of rows
     * changed, 0 when none match or the update throws.
     */
    public long updateAddress(LocationAddress locationAddress) {
        ContentValues cv = new ContentValues();
        cv.put("address", locationAddress.getAddress());
        cv.put("latitude", locationAddress.getLatitude());
        cv.put("longitude", locationAddress.getLongitude());
        long rowsaffected =0;
        String whereClause = " address_id = " + locationAddress.getAddressId();
        try {
            rowsaffected = database.update("location_address", cv, whereClause, null);
        } catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "Got exception when updating location_address", e);
        }
        return rowsaffected;
    }
    /**
     * Matches coordinates by exact equality on their Java string form, taking the first matching
     * row. If nothing matches or the lookup throws, a new row is inserted, so the result may be
     * -1.
     */
    public long getOrCreateAddressId(LocationAddress locationAddress) {
        Cursor cursor = null;
        String query = "select address_id from location_address where latitude="+locationAddress.getLatitude()+" and longitude="+locationAddress.getLongitude();
        try {
            cursor = this.database.rawQuery(query, null);
            if (CursorUtils.hasRows(cursor)&&cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        }
        catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "exception in getAddressId() ", e);
        }
        finally {
            CursorUtils.closeQuietly(cursor);
        }
        // No stored row for these coordinates (or the lookup failed): insert a new one
        return insertAddress(locationAddress);
    }
    public void logLocationAddress(LocationAddress locationAddress, int eventId, long logTime) {
        ContentValues cv = new ContentValues();
        try {
            long addressId = getOrCreateAddressId(locationAddress);
            // A -1 id means no address row could be created, so no log row is written.
            if(addressId == -1){
                return;
            }
            cv.put("address_id", addressId);
            cv.put("wifi_ssid", locationAddress.getWifiSsid());
            cv.put("event_id", eventId);
            cv.put("log_time", logTime);
            // Exceptions are logged and swallowed, so the caller cannot tell whether the log row
            // was written.
            this.database.insert("location_address_log", null, cv);
        } catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "exception in logLocationAddress() ", e);
        }
    }
    /**
     * Looks up the learning row for this address and learning type; returns the first match, or
     * null when there is none or on error.
     */
    public LocationAddressLearningInfo getLocationLearningInfo(LocationAddress locationAddress, int learningType) {
        Cursor cursor = null;
        String query = "select location_id, wifi_ssid, learning_state from location_address_learning where address_id="+locationAddress.getAddressId()+" and learning_type="+learningType;
        try {
            cursor = this.database.rawQuery(query, null);
            if (CursorUtils.hasRows(cursor)&&cursor.moveToNext()) {
                // The address id and learning type come from the arguments, not from the cursor.
                return new LocationAddressLearningInfo(cursor.getLong(0), locationAddress.getAddressId(), cursor.getString(1), learningType, cursor.getInt(2));
            }
        }
        catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "exception in getLocationLearningInfo() ", e);
        }
        finally {
            CursorUtils.closeQuietly(cursor);
        }
        return null;
    }
    public boolean updateLocationLearningInfo(LocationAddressLearningInfo locationAddressLearningInfo) {
        boolean flag = false;
        ContentValues cv = new ContentValues();
        try {
            cv.put("location_id", locationAddressLearningInfo.getLocationId());
            cv.put("address_id", locationAddressLearningInfo.getAddressId());
            cv.put("wifi_ssid", locationAddressLearningInfo.getWifiSsid());
            cv.put("learning_type", locationAddressLearningInfo.getLearningType());
            cv.put("learning_state", locationAddressLearningInfo.getLearningState());
            cv.put("update_time",System.currentTimeMillis());
            // Writes the full row, location_id included, and stamps update_time with the current
            // time.
            this.database.insertWithConflict("location_address_learning", null, cv, 5);
            // The flag only records that no exception was thrown; the row ID returned by the
            // insert is not checked.
            flag = true;
        } catch (Exception e) {
            Logger.e("LocationCaptureDataAccess", "exception in updateLocationLearningInfo() ", e);
        }
        return flag;
    }
    /**
     * Packs the address id, text, SSID and coordinates into an intent with a fixed action and
     * hands it to EventUtil.sendEvent.
     */
    private void sendLearningBroadcast(Context context, long addressId, String address, String ssid, double latitue, double longitude){
        Intent intent = new Intent("eca.LOCATION_LEARNING.HOURLY");
        intent.putExtra("addressId", addressId);
        intent.putExtra("address", address);
        intent.putExtra("ssid", ssid);
        intent.putExtra("latitude", latitue);
        intent.putExtra("longitude", longitude);
        EventUtil.sendEvent(context, intent);
    }
    public void onLocationChanged(Context context,LocationAddress locationAddress){
        if(locationAddress==null){
            Logger.e("LocationCaptureDataAccess", "location is changed, but fails to get address");
            return;
        }
        // Removes every double-quote character, so an SSID reported as "Home" with quotes is
        // stored as Home.
        String ssid = NetworkUtils2.getCurrentSsid(context).replaceAll("\"","");

        locationAddress.setWifiSsid(ssid);
        // Logging and id lookup go through the instance returned by ComponentFactory rather than
        // through this one.
        LocationCaptureDataAccess locationCaptureDataAccess = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
        long logTime = System.currentTimeMillis();
        locationCaptureDataAccess.logLocationAddress(locationAddress,28,logTime);
        // Logging has already created the address row if it was missing, so this lookup normally
        // finds it by coordinates; the broadcast is sent whenever the id is non-zero.
        long addressId = locationCaptureDataAccess.getOrCreateAddressId(locationAddress);
        if(addressId!= 0){
            sendLearningBroadcast(context, addressId,locationAddress.getAddress(),locationAddress.getWifiSsid(),locationAddress.getLatitude(),locationAddress.getLongitude());
        }
    }
}
