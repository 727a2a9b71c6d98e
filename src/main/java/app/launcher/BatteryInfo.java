package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

/**
 * This class is designed to provide utility methods for battery fast drain.
 */
public final class BatteryInfo {

    /**
     * Only used as the log tag; it does not name this class.
     */
    private static final String TAG = "BatteryDrainFastUtil";

    /**
     * @param context Context
     * @return the charging state of battery
     */
    public static boolean isCharging(Context context) {
        // A null receiver registers nothing and returns the last sticky ACTION_BATTERY_CHANGED
        // intent, or null if there is none.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargeState = (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        
        // Only CHARGING counts. A full battery still on the charger reports FULL and is treated as
        // not charging here, unlike getChargingType.
        return (chargeState == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * @param context Context
     * @return the charging way of battery
     */
    public static ChargeType getChargingType(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int chargingMethod = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        Logger.d(TAG, "charging status is " + status);
        // FULL counts as charging here, so a full battery on a charger still reports a charge
        // type.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        // Stays null when not charging, so callers must handle null.
        ChargeType chargeType = null;
        if (isCharging) {
            if (chargingMethod == BatteryManager.BATTERY_PLUGGED_USB) {
                chargeType = ChargeType.USB;
            }
            else if (chargingMethod == BatteryManager.BATTERY_PLUGGED_AC) {
                chargeType = ChargeType.AC;
            }
            else {
                // Any plug value other than USB or AC ends up here, including -1 when the extra is
                // absent.
                chargeType = ChargeType.WIRELESS;
            }
        }
        return chargeType;
    }

    /**
     * @param context Context
     * @return "True" when phone is in calling state
     */
    public static boolean isPhoneInCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
    }

    /**
     * @param context Context
     * @return "True" when music is playing
     */
    public static boolean isMusicPlaying(Context context) {
        boolean isMusicPlaying = false;
        try {
            if (context != null) {
                AudioManager amManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Returns false when the context is null, when there is no AudioManager, and when
                // the lookup throws.
                isMusicPlaying = amManager != null ? amManager.isMusicActive() : false;
            }
        }
        catch (Exception e) {
            Logger.w(TAG, "get exception when get AudioManager" + e.getMessage());
        }
        return isMusicPlaying;
    }

    /**
     * @param context
     * @return get battery level
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Returns -1 when the intent has no "level" extra.
        return batteryStatus.getIntExtra("level", -1);
    }

    /**
     * @param context
     * @return the battery status (BatteryManager.BATTERY_STATUS_*), -1 when unknown
     */
    public static int getBatteryState(Context context) {
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
    }

    /**
     * @param context
     * @return "True" when current state is simple, no charging, no phonecall, no music
     */
    public static boolean isIdleState(Context context) {
        // A full battery on a charger counts as idle, because isCharging only accepts CHARGING.
        boolean isCharging = BatteryInfo.isCharging(context);
        // Only OFFHOOK counts as in a call, so a ringing phone still counts as idle.
        boolean isPhoneInCall = BatteryInfo.isPhoneInCall(context);
        boolean isMusicPlaying = BatteryInfo.isMusicPlaying(context);
        return !isCharging && !isPhoneInCall && !isMusicPlaying;
    }
}
