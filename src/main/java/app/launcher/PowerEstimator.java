package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Date;

/**
 * Lazily created singleton; getInstance is not synchronized.
 */
public final class PowerEstimator {

    public static enum TimeWindow {
        LAST_7_DAYS,
        LAST_15_MINS
    }

    private static PowerEstimator instance = null;

    private PowerEstimator() {

    }

    public static PowerEstimator getInstance() {
        if (instance == null) {
            instance = new PowerEstimator();
        }
        return instance;
    }

    public PowerEstimation estimate(Context context) {
        PowerEstimation estimation = new PowerEstimation();

        Date currentTime = new Date();

        // Query the battery manager for the current battery level
        int batLevel = BatteryLevelProvider.getBatteryLevel(context);

        estimation.setDate(currentTime);
        estimation.setBatteryLevel(batLevel);

        // Get the current estimates from the battery drain estimator
        BatteryDrainEstimator estimator = BatteryDrainEstimator.getInstance(
                ApplicationMobileMD.getAppContext());
        long[] tDrain = estimator.getDrainEstimates();
        // tDrain[0] == 0 means no recent drain figure, so the 7-day pattern is reported.
        if (tDrain[0] == 0) {
            estimation.setPattern(TimeWindow.LAST_7_DAYS);
        } else {
            estimation.setPattern(TimeWindow.LAST_15_MINS);
        }

        // Compute battery life in minutes
        int fullLifeMin = (int)(tDrain[1]/(60*1000));
        estimation.setLast15MinRemainMinutes((int) (tDrain[2]/(60*1000)));
        estimation.setPastUsageRemainMinutes(fullLifeMin);

        Logger.v("PowerEstimationManager",
                "The device average battery life in minutes is: " + fullLifeMin);

        // Remaining time based on past usage (in minutes)
        int remainingMinutes = (int) (fullLifeMin * 100.0 / batLevel);
        estimation.setTotalRemainMinutes(remainingMinutes);

        // Retrieve the charging estimate
        ChargeInfo chargeInfo = BatteryDrainEstimator.getInstance(context).getEstimate();
        estimation.setAcChargeMinutesPerLevel(chargeInfo.getAcMinutePerLevel());
        estimation.setUsbChargeMinutesPerLevel(chargeInfo.getUsbMinutePerLevel());
        estimation.setWirelessChargeMinutesPerLevel(chargeInfo.getWirelessMinutePerLevel());
        estimation.setFavoriteChargeType(chargeInfo.getChargeType());

        return estimation;
    }

    /**
     * Gets the current estimate of battery lifetime of the device based on past usage
     * @return Battery lifetime in minutes.
     */
    public int getBatteryLifeMinutes() {
        // Get the current estimates from the battery drain estimator
        BatteryDrainEstimator estimator = BatteryDrainEstimator.getInstance(
                ApplicationMobileMD.getAppContext());

        // Compute battery life in minutes
        int minutes = (int)(estimator.getRemainingTime()/(60*1000));
        Logger.d("PowerEstimationManager",
                "The device average battery life in minutes is: " + minutes);
        return minutes;
    }

    public static boolean isInvalidChargeRate(float chargeRate) {
        Logger.v("PowerEstimationManager", "chargeRate:" + chargeRate);
        // Values of zero or less, and values at or above the int range, are treated as invalid.
        return ((chargeRate <= 0) || (chargeRate >= (float) Integer.MAX_VALUE));
    }

    public static boolean isZeroDrain(float drainRate) {
        Logger.v("PowerEstimationManager", "drainRate:" + drainRate);
        return (drainRate == 0);
    }
}
