/*
 * Computes, for AC, USB and wireless charging, the average seconds per battery-level point gained.
 * Battery-level rows are read in query order and grouped into runs of consecutive rows that share
 * one charging status. nextChargeStatus moves the shared cursor to the next charging row, and the
 * inner loop extends the run. Each run that lasts some time and gains more than two points adds
 * its time and its gain to its source's totals.
 */
package app.launcher;

import android.content.Context;
import android.database.Cursor;

public final class BatteryUsageCalculator {
    Context context;
    static BatteryUsageCalculator instance;
    String packageName;

    private BatteryUsageCalculator(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static BatteryUsageCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryUsageCalculator(context);
        }
        return instance;
    }

    /**
     * [0] => AC
     * [1] => USB
     * [2] => WIRELESS
     *
     * If any of the element is -1 it means the data is not available
     *
     * @return float[AC , USB , WIRE]
     */
    public float[] computeDischargeRates() {
        float avgDischangeAc, avgDischangeUsb, avgDischangeWireless;
        long totalTimeAc = 0, totalTimeUsb = 0, totalTimeWireless = 0;
        int totalLevelAc = 0, totalLevelUsb = 0, totalLevelWireless = 0;

        // Every slot stays -1 when the cursor is null or its source has no counted run.
        float[] retVal = new float[3];
        retVal[0] = -1;
        retVal[1] = -1;
        retVal[2] = -1;

        Cursor cursor = null;
        try {
            WidgetService services = ComponentFactory.getComponent(WidgetService.class);
            DatabaseWrapper database = services.getStore();
            //get all recorded battery levels together with their charge status
            String selection = "select time, value, charge_status from agg_power_details where category='POWER_BATTERY_LEVEL'";
            cursor = database.rawQuery(selection, null);
            if (cursor == null)
                return retVal;


            long start = 0;
            int oldLevel = 0;
            long end = 0;
            int newLevel = 0;
            // charge status: 3 = AC, 2 = USB, 4 = wireless, 1 = no more rows
            int charge_type = 1;
            // The first call moves the cursor onto the first charging row; 1 means no row is left.
            int nextStatus = nextChargeStatus(cursor);
            long time;        //in milis
            int level;
            int levelDifference;

            while (nextStatus != 1) {
                //in milis
                time = cursor.getLong(0);
                start = end = time;
                level = cursor.getInt(1);
                oldLevel = level;
                newLevel = level;
                charge_type = nextStatus;

                // The run ends at the first row whose status differs, leaving the cursor on that
                // row.
                while (cursor.moveToNext()) {
                    if (cursor.getInt(2) == charge_type) {
                        time = cursor.getLong(0);
                        end = time;//in milis
                        level = cursor.getInt(1);
                        newLevel = level;
                    } else {
                        break;
                    }
                }

                levelDifference = newLevel - oldLevel;

                // Short runs and gains of two points or less are dropped; for example, 50 to 52 is
                // not counted, but 50 to 53 is.
                if (end > start && levelDifference > 2) {
                    if (charge_type == 3) {
                        totalTimeAc += (end - start);
                        totalLevelAc += levelDifference;
                    } else if (charge_type == 2) {
                        totalTimeUsb += (end - start);
                        totalLevelUsb += levelDifference;

                    } else if (charge_type == 4) {
                        totalTimeWireless += (end - start);
                        totalLevelWireless += levelDifference;
                    }
                }
                // Moves on from the row that ended the run; returns 1 once the cursor is past the
                // last row, which ends the outer loop.
                nextStatus = nextChargeStatus(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }



        Logger.d("com.zenvolio.diag.BatteryUsageService", " totalTimeAc : " + totalTimeAc + " totalLevelAc : " + totalLevelAc + " totalTimeUsb : " + totalTimeUsb + " totalLevelUsb : " + totalLevelUsb + " totalTimeWireless : " + totalTimeWireless + " totalLevelWireless : " + totalLevelWireless);

        //AC
        avgDischangeAc = (totalLevelAc == 0) ? -1 : (1.0f * totalTimeAc / totalLevelAc / 1000);
        //USB
        avgDischangeUsb = (totalLevelUsb == 0) ? -1 : (1.0f * totalTimeUsb / totalLevelUsb / 1000);
        //WIRELESS
        avgDischangeWireless = (totalLevelWireless == 0) ? -1 : (1.0f * totalTimeWireless / totalLevelWireless / 1000);

        // Each slot is total milliseconds divided by total points, divided by 1000; for example,
        // 1,800,000 ms over 30 points gives 60 seconds per point.
        retVal[0] = avgDischangeAc;
        retVal[1] = avgDischangeUsb;
        retVal[2] = avgDischangeWireless;
        return retVal;
    }

    // moves to the next row charging over AC (3), USB (2) or wireless (4); returns 1 when no row is left
    private int nextChargeStatus(Cursor cursor) {
        // Rows with any other status, including 1, are skipped until a charging row or the end is
        // reached.
        boolean next = true;
        int retValue = 1;
        while (next) {
            next =  cursor.moveToNext();
            if(next){
                int chargeStatus = cursor.getInt(2);
                if (chargeStatus == 3 || chargeStatus == 2 || chargeStatus == 4) {
                    retValue = chargeStatus;
                    break;
                }
            }else{
                retValue = 1;
                break;
            }
        }
        return retValue;
    }

}
