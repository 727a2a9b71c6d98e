/*
 * Catalogs Android permissions, each with an optional fully qualified name, a protection level of
 * 1 to 3, a numeric code and a PermissionGroup. Lookups run two ways: fromName maps a permission
 * string requested by a package to an entry, and fromCode maps a stored code back through a shared
 * SparseArray that is filled on first use. Codes follow declaration order from 1 to 113, so each
 * is unique, and levels fall in blocks: 3 for codes 1 to 36, 2 for 37 to 89 and 1 for 90 to 113.
 * PermissionHelper keeps only level-3 entries and stores their codes, which fromCode can turn back
 * into entries.
 */
package app.launcher;

import android.util.SparseArray;

public enum AndroidPermission {
    /**
     * Arguments are the full name (null when the suffix alone identifies the entry), protection
     * level, code and group.
     */
    ACCESS_COARSE_LOCATION(null, 3, 1, PermissionGroup.Location),
    ACCESS_FINE_LOCATION(null, 3, 2, PermissionGroup.Location),
    ACCOUNT_MANAGER(null, 3, 3, PermissionGroup.Accounts),
    /**
     * A non-null full name makes fromName demand this exact string, so
     * android.permission.ADD_VOICEMAIL is rejected for this entry.
     */
    ADD_VOICEMAIL("com.android.voicemail.permission.ADD_VOICEMAIL", 3, 4, PermissionGroup.Mail),
    AUTHENTICATE_ACCOUNTS(null, 3, 5, PermissionGroup.Accounts),
    CALL_PHONE(null, 3, 6, PermissionGroup.Phone),
    CALL_PRIVILEGED(null, 3, 7, PermissionGroup.Phone),
    CAMERA(null, 3, 8, PermissionGroup.Camera),
    CAPTURE_SECURE_VIDEO_OUTPUT(null, 3, 9, PermissionGroup.Camera),
    CAPTURE_VIDEO_OUTPUT(null, 3, 10, PermissionGroup.Camera),
    DISABLE_KEYGUARD(null, 3, 11, PermissionGroup.ScreenLock),
    GET_ACCOUNTS(null, 3, 12, PermissionGroup.Accounts),
    LOCATION_HARDWARE(null, 3, 13, PermissionGroup.Location),
    MANAGE_ACCOUNTS(null, 3, 14, PermissionGroup.Accounts),
    PROCESS_OUTGOING_CALLS(null, 3, 15, PermissionGroup.Phone),
    READ_CALENDAR(null, 3, 16, PermissionGroup.Calendar),
    READ_CALL_LOG(null, 3, 17, PermissionGroup.Phone),
    READ_CONTACTS(null, 3, 18, PermissionGroup.Contacts),
    READ_FRAME_BUFFER(null, 3, 19, PermissionGroup.Camera),
    READ_HISTORY_BOOKMARKS("com.android.browser.permission.READ_HISTORY_BOOKMARKS", 3, 20, PermissionGroup.Web_Browsing),
    READ_PROFILE(null, 3, 21, PermissionGroup.Accounts),
    READ_SMS(null, 3, 22, PermissionGroup.Messaging),
    READ_SOCIAL_STREAM(null, 3, 23, PermissionGroup.Accounts),
    RECEIVE_MMS(null, 3, 24, PermissionGroup.Messaging),
    RECEIVE_SMS(null, 3, 25, PermissionGroup.Messaging),
    RECEIVE_WAP_PUSH(null, 3, 26, PermissionGroup.Messaging),
    SEND_SMS(null, 3, 27, PermissionGroup.Messaging),
    USE_CREDENTIALS(null, 3, 28, PermissionGroup.Accounts),
    WRITE_CALENDAR(null, 3, 29, PermissionGroup.Calendar),
    WRITE_CALL_LOG(null, 3, 30, PermissionGroup.Contacts),
    WRITE_CONTACTS(null, 3, 31, PermissionGroup.Contacts),
    WRITE_GSERVICES(null, 3, 32, PermissionGroup.Accounts),
    WRITE_HISTORY_BOOKMARKS("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS", 3, 33, PermissionGroup.Web_Browsing),
    WRITE_PROFILE(null, 3, 34, PermissionGroup.Accounts),
    WRITE_SMS(null, 3, 35, PermissionGroup.Messaging),
    WRITE_SOCIAL_STREAM(null, 3, 36, PermissionGroup.Accounts),
    /**
     * Level 2 starts here at code 37 and runs to code 89.
     */
    WRITE_SYNC_SETTINGS(null, 2, 37, PermissionGroup.Settings),
    BIND_APPWIDGET(null, 2, 38, PermissionGroup.AffectAppContent),
    BROADCAST_PACKAGE_REMOVED(null, 2, 39, PermissionGroup.ManageApps),
    BROADCAST_SMS(null, 2, 40, PermissionGroup.StatusBar),
    BROADCAST_STICKY(null, 2, 41, PermissionGroup.StatusBar),
    BROADCAST_WAP_PUSH(null, 2, 42, PermissionGroup.StatusBar),
    CAPTURE_AUDIO_OUTPUT(null, 2, 43, PermissionGroup.RecordAudio),
    CHANGE_COMPONENT_ENABLED_STATE(null, 2, 44, PermissionGroup.AffectAppContent),
    CHANGE_CONFIGURATION(null, 2, 45, PermissionGroup.ImpactDeviceSettings),
    CLEAR_APP_CACHE(null, 2, 46, PermissionGroup.AffectAppContent),
    CLEAR_APP_USER_DATA(null, 2, 47, PermissionGroup.AffectAppContent),
    CONTROL_LOCATION_UPDATES(null, 2, 48, PermissionGroup.ImpactDeviceSettings),
    DELETE_CACHE_FILES(null, 2, 49, PermissionGroup.AffectAppContent),
    DELETE_PACKAGES(null, 2, 50, PermissionGroup.ManageApps),
    DEVICE_POWER(null, 2, 51, PermissionGroup.PowerDevice),
    DIAGNOSTIC(null, 2, 52, PermissionGroup.ImpactDeviceSettings),
    DUMP(null, 2, 53, PermissionGroup.DeviceInfo),
    EXPAND_STATUS_BAR(null, 2, 54, PermissionGroup.StatusBar),
    FORCE_BACK(null, 2, 55, PermissionGroup.ManageApps),
    GET_TOP_ACTIVITY_INFO(null, 2, 56, PermissionGroup.ManageApps),
    INJECT_EVENTS(null, 2, 57, PermissionGroup.AffectAppContent),
    INSTALL_PACKAGES(null, 2, 58, PermissionGroup.ManageApps),
    INSTALL_SHORTCUT("com.android.launcher.permission.INSTALL_SHORTCUT", 2, 59, PermissionGroup.InstallShortCuts),
    INTERNAL_SYSTEM_WINDOW(null, 2, 60, PermissionGroup.AffectAppContent),
    KILL_BACKGROUND_PROCESSES(null, 2, 61, PermissionGroup.ManageApps),
    MANAGE_APP_TOKENS(null, 2, 62, PermissionGroup.ManageApps),
    MANAGE_DOCUMENTS(null, 2, 63, PermissionGroup.ManageApps),
    MODIFY_PHONE_STATE(null, 2, 64, PermissionGroup.ImpactDeviceSettings),
    READ_LOGS(null, 2, 65, PermissionGroup.DeviceInfo),
    READ_PHONE_STATE(null, 2, 66, PermissionGroup.DeviceInfo),
    RECORD_AUDIO(null, 2, 67, PermissionGroup.RecordAudio),
    REORDER_TASKS(null, 2, 68, PermissionGroup.ManageApps),
    RESTART_PACKAGES(null, 2, 69, PermissionGroup.ManageApps),
    SEND_RESPOND_VIA_MESSAGE(null, 2, 70, PermissionGroup.ManageApps),
    SET_ACTIVITY_WATCHER(null, 2, 71, PermissionGroup.ManageApps),
    SET_ALARM("com.android.alarm.permission.SET_ALARM", 2, 72, PermissionGroup.ManageApps),
    SET_ALWAYS_FINISH(null, 2, 73, PermissionGroup.ManageApps),
    SET_DEBUG_APP(null, 2, 74, PermissionGroup.ManageApps),
    SET_ORIENTATION(null, 2, 75, PermissionGroup.ImpactDeviceSettings),
    SET_POINTER_SPEED(null, 2, 76, PermissionGroup.ImpactDeviceSettings),
    SET_PROCESS_LIMIT(null, 2, 77, PermissionGroup.ManageApps),
    SET_TIME(null, 2, 78, PermissionGroup.ImpactDeviceSettings),
    SET_TIME_ZONE(null, 2, 79, PermissionGroup.ImpactDeviceSettings),
    SIGNAL_PERSISTENT_PROCESSES(null, 2, 80, PermissionGroup.AffectAppContent),
    STATUS_BAR(null, 2, 81, PermissionGroup.StatusBar),
    SUBSCRIBED_FEEDS_WRITE(null, 2, 82, PermissionGroup.AffectAppContent),
    SYSTEM_ALERT_WINDOW(null, 2, 83, PermissionGroup.AffectAppContent),
    UNINSTALL_SHORTCUT("com.android.launcher.permission.UNINSTALL_SHORTCUT", 2, 84, PermissionGroup.Shortcuts),
    UPDATE_DEVICE_STATS(null, 2, 85, PermissionGroup.ManageApps),
    WAKE_LOCK(null, 2, 86, PermissionGroup.PersistentBehavoir),
    WRITE_APN_SETTINGS(null, 2, 87, PermissionGroup.ImpactDeviceSettings),
    WRITE_SECURE_SETTINGS(null, 2, 88, PermissionGroup.ImpactDeviceSettings),
    WRITE_SETTINGS(null, 2, 89, PermissionGroup.ImpactDeviceSettings),
    /**
     * Level 1 runs from code 90 to 113, the last entry.
     */
    ACCESS_NETWORK_STATE(null, 1, 90, PermissionGroup.Connectivity),
    ACCESS_WIFI_STATE(null, 1, 91, PermissionGroup.Connectivity),
    BATTERY_STATS(null, 1, 92, PermissionGroup.Stats),
    BLUETOOTH(null, 1, 93, PermissionGroup.Connectivity),
    BLUETOOTH_ADMIN(null, 1, 94, PermissionGroup.Connectivity),
    BLUETOOTH_PRIVILEGED(null, 1, 95, PermissionGroup.Connectivity),
    CHANGE_NETWORK_STATE(null, 1, 96, PermissionGroup.Connectivity),
    CHANGE_WIFI_MULTICAST_STATE(null, 1, 97, PermissionGroup.Connectivity),
    CHANGE_WIFI_STATE(null, 1, 98, PermissionGroup.Connectivity),
    FLASHLIGHT(null, 1, 99, PermissionGroup.Flashlight),
    GET_PACKAGE_SIZE(null, 1, 100, PermissionGroup.App_stats),
    GET_TASKS(null, 1, 101, PermissionGroup.App_stats),
    INTERNET(null, 1, 102, PermissionGroup.Connectivity),
    MODIFY_AUDIO_SETTINGS(null, 1, 103, PermissionGroup.Sound),
    MOUNT_FORMAT_FILESYSTEMS(null, 1, 104, PermissionGroup.Storage),
    MOUNT_UNMOUNT_FILESYSTEMS(null, 1, 105, PermissionGroup.Storage),
    /**
     * These six entries, all level 1, have a null group, so getGroup returns null for them and
     * they can't go to PermissionHelper.getGroupIds.
     */
    READ_EXTERNAL_STORAGE(null, 1, 106, null),
    READ_SYNC_SETTINGS(null, 1, 107, null),
    READ_SYNC_STATS(null, 1, 108, null),
    SET_WALLPAPER(null, 1, 109, null),
    SET_WALLPAPER_HINTS(null, 1, 110, null),
    SUBSCRIBED_FEEDS_READ(null, 1, 111, null),
    VIBRATE(null, 1, 112, PermissionGroup.SoundSettings),
    WRITE_EXTERNAL_STORAGE(null, 1, 113, PermissionGroup.Storage);

    /**
     * Set for six entries only; fromName compares the whole requested string against it.
     */
    private String permissionName;
    /**
     * 1, 2 or 3; PermissionHelper keeps entries equal to 3.
     */
    private int protectionLevel;
    /**
     * Unique per entry; this is the number PermissionHelper persists and fromCode reverses.
     */
    private int code;
    private PermissionGroup group;

    /**
     * Shared by all callers; 120 slots cover the 113 entries without growing.
     */
    private static SparseArray<AndroidPermission> byCode = new SparseArray<AndroidPermission>(120);

    public static AndroidPermission fromCode(int code) {
        // An empty index means it hasn't been filled yet; the constants are fixed, so one pass
        // loads all 113 and later calls skip the loop.
        if (byCode.size() == 0) {
            for (AndroidPermission permission : values()) {
                byCode.put(permission.getCode(), permission);
            }
        }
        // SparseArray.get gives null for a code with no entry, e.g. 0 or 114.
        return byCode.get(code);
    }

    private AndroidPermission(String permissionName, int protectionLevel, int code, PermissionGroup group) {
        this.permissionName = permissionName;
        this.protectionLevel = protectionLevel;
        this.code = code;
        this.group = group;
    }

    /**
     * Read by PermissionHelper, which keeps entries at level 3.
     */
    public int getProtectionLevel() {
        return protectionLevel;
    }

    public int getCode() {
        return code;
    }

    public PermissionGroup getGroup() {
        return group;
    }

    // Matches on the part after the last '.'; entries with a full name must also match it exactly.
    public static AndroidPermission fromName(String permission) {
        // Stays null when the name has no usable dot, the suffix is no constant, or the full-name
        // check fails.
        AndroidPermission result = null;
        // A name with no dot (-1) or only a leading dot (0) skips matching and returns null.
        int size = permission.lastIndexOf('.');
        if (size > 0) {
            // For android.permission.CAMERA this yields CAMERA; entries without a full name accept
            // any prefix, so x.CAMERA matches too.
            String suffix = permission.substring(size + 1);
            try {
                // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                // suffix such as FOO; the empty catch turns that into a null result.
                result = AndroidPermission.valueOf(suffix);
                // Only entries with a full name get the exact check:
                // com.android.launcher.permission.INSTALL_SHORTCUT passes, while
                // other.INSTALL_SHORTCUT fails.
                if (result.permissionName != null) {
                    if (!permission.equals(result.permissionName)) {
                        result = null;
                    }
                }
            } catch (IllegalArgumentException e) {
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Gives e.g. CAMERA{8}, the constant name plus its code.
        return name() + "{" + code + "}";
    }
}
