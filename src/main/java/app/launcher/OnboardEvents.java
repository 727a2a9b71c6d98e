/*
 * Declares a fixed set of onboarding event types, each carrying an id, a score, a threshold, a
 * flags value and an optional tag. The ids run from 0 to 22 in declaration order. The scores are
 * positive for the early types and several later ones, and negative from POOR_SIGNAL_CALLS_PERDAY
 * onward.
 */
package app.launcher;

public class OnboardEvents {

	/**
	 * All five fields are package-private and set only by the two constructors.
	 */
	public enum EventType {
        NONE(0, 0, 0, 0),
        USER_OPTIN(1, 20, -1, -1),
        USER_OPTOUT(2, -20, -1, -1),
        TUTORIAL(3, 30, 0, 0),

        TAG_BAD_CALL_PERDAY(4, 1, 1, -1, "TagBadCall"),
        NO_WEAK_SIGNAL_CALL_DETECTED_PERDAY(5, 1, -1, -1, "NoWeakSignalCall"),
        WIFI_DATA_USED_MORE_PERDAY(6, 1, -1, -1, "WifiDataUsedMore"),
        NO_RISKAPP_INSTALLED_PERDAY(7, 1, -1, -1, "NoMalwareInstalled"),
        NO_LOW_POWER_NOTIF_PERDAY(8, 3, -1, -1, "ChargeFor30mins"),
        CHARGE_FOR_30MIN_PERDAY_AFTER_NOTIF(9, 2, 1, -1, "chargeFor30minsAfterNotif"),
        MALWARE_FIX(10, 2, -1, -1),
        MALWARE_IGNORED(11, 1, -1, -1),

        POOR_SIGNAL_CALLS_PERDAY(12, -1, -1, -1, "PoorSignalCalls"),
        LOW_WIFI_USAGE_PERDAY(13, -1, -1, -1, "LowWifiUsage"),
        LOW_BATTERY_RT_NOTIFY(14, -1, 1, -1, "LowBattery15Percent"),
        WARM_BATTERY_NOTIF(15, -1, -1, -1, "WarmBattery"),
        APP_RISK_DETECTED(16, -2, -1, -1, "AppRiskDetected"),
        APP_RISK_DETECTED_SINCE_PREV_NOTIF(17, -2, -1, -1, "AppRiskDetectedSincePrevNotif"),
        
        LOW_BATTERY_5PERCENT(18, -2, 1, -1, "LowBattery5Percent"),
        HOT_BATTERY_NOTIF(19, -3, -1, -1, "HotBattery"),
        OUT_OF_POWER_PERDAY(20, -3, -1, -1, "OutOfPower"),
        
        UNTAG_BAD_CALL_PERDAY(21, -1, 1, -1, "UnTagBadCall"),

        BACKGROUND_DRAIN_NOTIF(22, -1, 1, -1, "BackgroundDrainNotif")
        ;

        int id;
        int score;
        int threshold;
        int flags;
        String tag;

        EventType(int id, int score, int threshold, int flags, String tag) {
            this.id = id;
            this.score = score;
            this.threshold = threshold;
            this.flags = flags;
            this.tag = tag;
        }

        /**
         * This constructor leaves tag null, as for NONE, USER_OPTIN, USER_OPTOUT, TUTORIAL,
         * MALWARE_FIX and MALWARE_IGNORED.
         */
        EventType(int id, int score, int threshold, int flags) {
            this.id = id;
            this.score = score;
            this.threshold = threshold;
            this.flags = flags;
        }
}
}
