package app.launcher;

/**
 * The Interface PolicyKeys.
 */
public interface PolicyKeys {

    /** Contains the different policy keys distributed by policy store. */
    public enum PolicyKey {


        /** Key to capture data feature enabled or not. */
        dlEnabled,
        /** Key for determining whether CIC is enabled. */
        cicEnabled,
        /** Key for CIC URL. */
        cicURL,
        /** Key for CIC version URL. */
        cicVersionURL,
        /** KEY for interval between two CIC attempts. */
        cicInterval,
        /** Key for determining whether CIC should send over WIFI. */
        cicWiFiOnly,
        /** Key for determining whether Client Manager versionCheck is enabled. */
        versionCheckEnabled,
        /** Key for determining the interval between two version check attempts. */
        versionCheckInterval,
        /** Key for determining whether downloading of version update is restricted to WIFI only. */
        versionUpdateWiFiOnly,
        /** Key for determining the environment that is being used. */
        isForDebug,
        /** Key for version check URL. */
        versionCheckURL,
        /** Key for the policy version. */
        policyVersion,
        /**
         * The following constants have no comments, but their names are used as store keys just
         * like the ones above.
         */
        ecaRule,
        isWiFiOnly,
        minVersion,
        currentVersion,
        isSoundNotifEnabled, isLockScreenEnabled, isHomeScreen, doesActivateDeviceAdmin,



    }
}
