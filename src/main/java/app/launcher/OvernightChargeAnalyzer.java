/*
 * Decides whether the device was charged overnight on a given day, using stored charge sessions
 * and event counts. The constructor does all the work: it moves the date to the start of its day,
 * then fills isOvernightCharged and hasNoData from BatteryDao queries over the same window.
 * getChargeStatus only reports the stored result, so a new analyzer is needed for another day or
 * window.
 */
package app.launcher;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OvernightChargeAnalyzer {

    private int startOffsetHours;
    private int endOffsetHours;
    private int chargeHours;
    private boolean isOvernightCharged;
    private boolean hasNoData;
    private BatteryDao chargeDataAccess;
    private Date baseDate;

    public OvernightChargeAnalyzer(Context context, Date baseDate, int startOffsetHours,
                                   int endOffsetHours, int chargeHours) {
        this.startOffsetHours = startOffsetHours;
        // Example: start 20 and end 8 give a window from 20:00 on baseDate to 08:00 the next day,
        // because 8 + 24 = 32 hours after midnight.
        this.endOffsetHours = endOffsetHours + 24; // offset from the 24 hour date for which we are checking
        this.chargeHours = chargeHours;
        isOvernightCharged = false;
        chargeDataAccess = BatteryDao.getInstance(context);
        this.baseDate = DateUtil.startOfDay(baseDate);
        // These calls read the offsets, hours, baseDate and chargeDataAccess assigned above, so
        // they must stay after those assignments.
        analyzeChargingSessions();
        checkUserPresentData();
        checkNoData();
    }

    public int getChargeStatus() {
        Logger.v("OvernightChargeAnalyzer", "hasNoData: " + hasNoData
            + " isOvernightCharged: " + isOvernightCharged);
        // hasNoData takes precedence: the result is -1 when the window holds no events, otherwise
        // 1 for charged and 0 for not charged.
        return hasNoData ? -1 : isOvernightCharged ? 1 : 0;
    }

    /**
     * Checks the list of charge sessions to see if the user charged the
     * device continuously for at least the given number of hours within
     * the checked period.
     */
    private void analyzeChargingSessions() {
        Date start = ChargeHelper.addHours(baseDate, startOffsetHours);
        Date end = ChargeHelper.addHours(baseDate, endOffsetHours);
        List<ChargeRecord> chargingList = chargeDataAccess.getChargeSessions(start, end);

        if (chargingList != null) {
            Logger.v("OvernightChargeAnalyzer", chargingList.toString());
            long chargingSec = 0;
            ChargeRecord prevChargeInfo = null;

            for (ChargeRecord currChargeInfo : chargingList) {
                // Consecutive continuous sessions add up, and a break restarts the total at the
                // current session's duration.
                if (ChargeHelper.isContinuousCharge(prevChargeInfo, currChargeInfo)) {
                    chargingSec += currChargeInfo.getDuration();
                } else {
                    chargingSec = currChargeInfo.getDuration();
                }
                Logger.v("OvernightChargeAnalyzer", "chargingSec: " + chargingSec);
                // The threshold is in seconds, so 8 hours gives 28800. The loop stops at the first
                // run that reaches it.
                if (chargingSec >= chargeHours * 60 * 60) {
                    isOvernightCharged = true;
                    break;
                }
                prevChargeInfo = currChargeInfo;
            }
        }
    }

    /**
     * Only logs when no user-present events come back for baseDate's day; it sets no state and
     * does not change the status.
     */
    private void checkUserPresentData() {
        Date start = baseDate;
        Date end = DateUtil.endOfDay(baseDate);
        List<UserPresentEvent> userPresentDataList = chargeDataAccess
            .getUserPresentEvents(start, end);
        if (userPresentDataList == null) {
            Logger.v("OvernightChargeAnalyzer", "userPresentDataList: null");
        }
    }

    private void checkNoData() {
        Date start = ChargeHelper.addHours(baseDate, startOffsetHours);
        Date end = ChargeHelper.addHours(baseDate, endOffsetHours);
        hasNoData = (chargeDataAccess.countEvents(start, end) == 0);
    }

    static final class ChargeHelper {

        /**
         * Maps a previous session's charge mode to the mode the next session must have to count as
         * continuous; for example, a previous mode of 3 requires a current mode of 6.
         */
        private static final SparseIntArray typeMap = new SparseIntArray() {
            {
                put(3, 6);
                put(2, 5);
                put(4, 7);
            }
        };

        public static Date addHours(Date start, int hoursOffset) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            calendar.add(Calendar.HOUR, hoursOffset);
            return calendar.getTime();
        }

        public static boolean isContinuousCharge(ChargeRecord prevChargeInfo,
                                                 ChargeRecord currChargeInfo) {

            // Charging session is continuous if it is the first one, or if the
            // previous session did not end with a power off event and its
            // charge mode maps to the charge mode of the current session.

            if (prevChargeInfo == null) {
                return true;
            } else if (prevChargeInfo.isEndWithPowerOff()) {
                return false;
            } else {
                // SparseIntArray.get returns 0 for a key it does not hold, so a previous mode
                // missing from the map only continues into a session whose mode is 0.
                int type = typeMap.get(prevChargeInfo.getChargeMode());
                return (type == currChargeInfo.getChargeMode());
            }
        }
    }

}
