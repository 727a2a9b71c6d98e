/*
 * Measures how far the battery level falls over two kinds of span and stores each finished span as
 * a row. recordScreenState and saveLatestForegroundState each save a start point (time, level,
 * event type) in their own private preference file. Later, checkIdleDrain or checkForegroundDrain
 * reads that start point, takes the current level and time, and passes the differences to
 * saveDrainInfo, which inserts a row into the batteryIdleDrainInfo table. A check therefore only
 * writes a row after a matching save. queryDrainInfo reads the stored spans back through the
 * content provider, summed per event type.
 */
package app.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BatteryDrainRecorder {
    /**
     * Static, so the context passed to the first getInstance call serves every later call.
     */
    static Context context;
    static BatteryDrainRecorder instance;
    String packageName;
    static String contentUri;


    private BatteryDrainRecorder(Context context) {
        this.context = context;
        this.packageName = this.context.getPackageName();
        contentUri = "content://" + this.packageName + "/batteryIdleDrainInfo";
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static BatteryDrainRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryDrainRecorder(context);
        }
        return instance;
    }

    public void checkIdleDrain() {
        UsageConstants.DeviceState dis = null;
        String baseName = dis.DEVICE_IDLE.name();
        String fileName = "latest_battery_idle_drain";
        SharedPreferences preferences = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String eventType;
        if (preferences != null) {
            // Only a start point saved as SCREEN_OFF_IDLE counts; a SCREEN_OFF_NOT_IDLE start
            // point produces no row.
            if ((eventType = preferences.getString("event_type", null)) != null && eventType.equalsIgnoreCase(UsageConstants.ScreenState.SCREEN_OFF_IDLE.name())) {
                int batteryLevel = preferences.getInt("idle_battery_level", -1);
                long startTime = preferences.getLong("idle_start_time", -1L);
                int now = BatteryLevelProvider.getBatteryLevel(this.context);
                if (now != -1 && startTime > 0L) {
                    // Drain is start level minus current level: for example, 80 saved and 72 now
                    // gives 8. A missing level (-1) or a battery that charged in between gives a
                    // negative value.
                    int batteryDrainLevel = batteryLevel - now;
                    long timeNow = System.currentTimeMillis();
                    long batteryIdleDuration = timeNow - startTime;
                    // Rows are written only for a non-negative drain over a positive duration.
                    if (batteryDrainLevel >= 0 && batteryIdleDuration > 0L) {
                        // The row is tagged with DEVICE_IDLE, not with the event type read from
                        // preferences.
                        this.saveDrainInfo(startTime, timeNow, batteryLevel, batteryDrainLevel, batteryIdleDuration, baseName);
                    }
                }
            }

        }
    }

    public void checkForegroundDrain() {
        UsageConstants.DeviceState dis = null;
        String baseName = dis.DEVICE_FORGROUND.name();
        String fileName = "latest_battery_foreground_drain";
        SharedPreferences preferences = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String eventType;
        if (preferences != null) {
            // Reads the foreground file, which saveLatestForegroundState fills, and acts only when
            // its event type is EVENT_SCREEN_ON; the drain arithmetic matches checkIdleDrain.
            if ((eventType = preferences.getString("event_type", null)) != null && eventType.equalsIgnoreCase(EventHandler.EventName.EVENT_SCREEN_ON.name())) {
                int batteryLevel = preferences.getInt("idle_battery_level", -1);
                long startTime = preferences.getLong("idle_start_time", -1L);
                int now = BatteryLevelProvider.getBatteryLevel(this.context);
                if (now != -1 && startTime > 0L) {
                    int batteryForegroundDrainLevel = batteryLevel - now;
                    long timeNow = System.currentTimeMillis();
                    long batteryForegroundDuration = timeNow - startTime;
                    if (batteryForegroundDrainLevel >= 0 && batteryForegroundDuration > 0L) {
                        this.saveDrainInfo(startTime, timeNow, batteryLevel, batteryForegroundDrainLevel, batteryForegroundDuration, baseName);
                    }
                }
            }

        }
    }

    /**
     * Returns true only when the insert yields a row id above zero.
     */
    public boolean saveDrainInfo(long startTime, long endTime, int startDrainLevel, int batteryDrainLevel, long batteryForegroundDuration, String eventType) {
        Uri batteryIdleDrainInfo = Uri.parse(contentUri);
        boolean retValue = false;
        WidgetService service = ComponentFactory.getComponent(WidgetService.class);
        DatabaseWrapper database = service.getStore();
        ContentValues cvs = new ContentValues();
        cvs.put("start_time", startTime);
        cvs.put("end_time", endTime);
        cvs.put("start_drain_level", Integer.valueOf(startDrainLevel));
        cvs.put("drain_level", Integer.valueOf(batteryDrainLevel));
        cvs.put("drain_duration", batteryForegroundDuration);
        cvs.put("event_type", eventType);
        String acu = "startTime[" + startTime + "],startTime[" + endTime + "] batteryDrainLevel[" + batteryDrainLevel + "], batteryIdleDuration[" + batteryDrainLevel + "], eventType[" + eventType + "]";
        if (database.insert("batteryIdleDrainInfo", null, cvs) > 0L) {
            retValue = true;
            Logger.i("com.zenvolio.diag.BatteryIdleDrainService", "Successfully save drain info:" + acu);
        } else {
            retValue = false;
            Logger.i("com.zenvolio.diag.BatteryIdleDrainService", "Fail to save the drain info:" + acu);
        }

        return retValue;
    }


    /**
     * Returns one BatteryDrainBean per event type, holding the summed duration and summed level
     * drop of spans that start at or after startDate and end before endDate.
     */
    public List<BatteryDrainBean> queryDrainInfo(Date startDate, Date endDate) {


        List<BatteryDrainBean> batteryDrainList = null;
        Cursor cursorDrain = null;

        Uri fgbdiuri = Uri.parse(contentUri);
        ContentResolver cr = context.getContentResolver();


        try {

            // query the content provider for the drain totals
            String[] projection = {"sum(drain_duration) as duration, sum(drain_level) as level, event_type"};


            // totals are grouped per event type
            String selection = "start_time >= 'startTime' AND end_time < 'endTime' group by  event_type";
            // The column names use underscores, so the first match of each placeholder is the
            // quoted one, which is replaced by epoch milliseconds.
            selection = selection.replaceFirst("startTime", String.valueOf(startDate.getTime()));
            selection = selection.replaceFirst("endTime", String.valueOf(endDate.getTime()));

            cursorDrain = cr.query(fgbdiuri, projection, selection, null, null);

            // If the query throws, this list is never created and null is returned; an empty list
            // means no span matched.
            batteryDrainList = new ArrayList<BatteryDrainBean>();

            if (cursorDrain != null && cursorDrain.moveToFirst()) {
                do {
                    long totalDrainDuration = cursorDrain.getLong(0);
                    int totalDrainLevel = cursorDrain.getInt(1);
                    String eventType = cursorDrain.getString(2);
                    Logger.d("com.zenvolio.diag.BatteryIdleDrainService", "Retrieving the total battery drain info: (startTime - endTime) ("
                            + startDate + " - " + endDate + "), totalDrainDuration[" + totalDrainDuration + "], totalDrainLevel[" + totalDrainLevel + "]");
                    batteryDrainList.add(new BatteryDrainBean(totalDrainDuration, totalDrainLevel, eventType));
                } while (cursorDrain.moveToNext());

            }

        } catch (Exception e) {
            Logger.e("com.zenvolio.diag.BatteryIdleDrainService", "getBatteryDrainInfo", e);
        } finally {

            CursorUtils.closeQuietly(cursorDrain);
        }

        return batteryDrainList;

    }

    /**
     * Saves the current time and level as the start of a span; only a true argument yields a start
     * point that checkIdleDrain will measure.
     */
    public void recordScreenState(boolean isScreenOff) {
        long latestIdleStartTime = System.currentTimeMillis();
        int batteryLevel = BatteryLevelProvider.getBatteryLevel(this.context);
        String eventType;
        if (isScreenOff) {
            eventType = UsageConstants.ScreenState.SCREEN_OFF_IDLE.name();
        } else {
            eventType = UsageConstants.ScreenState.SCREEN_OFF_NOT_IDLE.name();
        }
        this.saveLatestIdleState(latestIdleStartTime, batteryLevel, eventType);
    }

    /**
     * Each call replaces the previous start point, so a check always measures from the most recent
     * save.
     */
    private void saveLatestIdleState(long startTime, int batteryLevel, String evenType) {
        String prefName = "latest_battery_idle_drain";
        SharedPreferences settings = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing first removes every key left from the previous start point before the new
        // values are written.
        editor.clear();
        editor.commit();
        editor.putLong("idle_start_time", startTime);
        editor.putInt("idle_battery_level", batteryLevel);
        editor.putString("event_type", evenType);
        editor.commit();
    }

    /**
     * Caller supplies the event type; checkForegroundDrain measures only when it is
     * EVENT_SCREEN_ON.
     */
    public void saveLatestForegroundState(String eventType) {
        long latestIdleStartTime = System.currentTimeMillis();
        int batteryLevel = BatteryLevelProvider.getBatteryLevel(this.context);

        String prefName = "latest_battery_foreground_drain";
        SharedPreferences settings = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        editor.putLong("idle_start_time", latestIdleStartTime);
        editor.putInt("idle_battery_level", batteryLevel);
        editor.putString("event_type", eventType);
        editor.commit();

    }
}
