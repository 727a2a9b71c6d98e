package app.launcher;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Estimates how long the battery lasts, from the 7-day hourly drain pattern and from the levels
 * recorded in the last 15 minutes, and how fast each charger type fills it.
 */
public final class BatteryDrainEstimator {
    private static BatteryDrainEstimator instance;
    private Context context;

    private BatteryDrainEstimator(Context context) {
        this.context = context;
    }

    public static synchronized BatteryDrainEstimator getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryDrainEstimator(context);
        }
        return instance;
    }

    /**
     * [0] is not 0 when the last 15 minutes give an estimate, [1] is the remaining time by the
     * past usage pattern and [2] the remaining time by the last 15 minutes, in ms (0 = none).
     */
    public long[] getDrainEstimates() {
        long[] estimates = new long[3];
        estimates[1] = Math.max(0L, getRemainingTime());
        estimates[2] = getRecentRemainingTime();
        estimates[0] = estimates[2] > 0 ? 1 : 0;
        Logger.v("BatteryDrainEstimator", "pattern: " + estimates[1] + " last 15 min: " + estimates[2]);
        return estimates;
    }

    /**
     * Remaining time in ms by the past usage pattern, -1 without enough data.
     */
    public long getRemainingTime() {
        return BatteryDrainForecaster.getInstance().getRemainingTime(context, new Date());
    }

    /**
     * Charge minutes per level for AC, USB and wireless (-1 when unknown) and the favorite
     * charger type.
     */
    public ChargeInfo getEstimate() {
        // computeDischargeRates gives seconds per level
        float[] rates = BatteryUsageCalculator.getInstance(context).computeDischargeRates();
        ChargeInfo chargeInfo = new ChargeInfo();
        chargeInfo.setAcMinutePerLevel(rates[0] > 0 ? rates[0] / 60f : rates[0]);
        chargeInfo.setUsbMinutePerLevel(rates[1] > 0 ? rates[1] / 60f : rates[1]);
        chargeInfo.setWirelessMinutePerLevel(rates[2] > 0 ? rates[2] / 60f : rates[2]);

        ChargeType favorite = ComponentFactory.getComponent(ProfileStore.class).getProfile();
        // same codes as the charge_status column: 3 = AC, 2 = USB, 4 = wireless
        int code = favorite == ChargeType.USB ? 2 : (favorite == ChargeType.WIRELESS ? 4 : 3);
        chargeInfo.setChargeTypeCode(code);
        Logger.v("BatteryDrainEstimator", chargeInfo.toString());
        return chargeInfo;
    }

    /**
     * Projects the drain seen over the discharging samples of the last 15 minutes onto the
     * current level; 0 when the level did not fall in that time.
     */
    private long getRecentRemainingTime() {
        long now = System.currentTimeMillis();
        List<BatteryLevelItem> levels = BatteryDao.getInstance(context).getBatteryLevels(
                new Date(now - 15 * DateUtils.MINUTE_IN_MILLIS), new Date(now));
        if (levels == null) {
            return 0L;
        }
        BatteryLevelItem first = null;
        BatteryLevelItem last = null;
        for (BatteryLevelItem item : levels) {
            // charge status 1 = not charging
            if (item.getChargeStatus() == 1) {
                if (first == null) {
                    first = item;
                }
                last = item;
            }
        }
        if (first == null) {
            return 0L;
        }
        int drop = first.getBatteryLevel() - last.getBatteryLevel();
        long elapsed = last.getEventTime().getTime() - first.getEventTime().getTime();
        int level = BatteryDrainForecaster.getAdjustedBatteryLevel(context);
        if (drop <= 0 || elapsed <= 0 || level <= 0) {
            return 0L;
        }
        return level * elapsed / drop;
    }
}
