/*
 * Lists the categories that AndroidPermission entries point to, each holding a numeric id, a
 * drawable resource and a string resource from the app's generated R class. getId is the only
 * accessor, and PermissionHelper.getGroupIds collects these ids. Ids are distinct, covering 1 to 7
 * and 9 to 29.
 */
package app.launcher;

import android.util.SparseArray;

import com.zenvolio.mobilemd.R;

public enum PermissionGroup {
    /**
     * Ids don't follow declaration order: Contacts is 1, Camera 2, Accounts 4, Location 11.
     */
    Accounts(4, R.drawable.ic_access_accounts, R.string.accounts_desc),
    Calendar(3, R.drawable.ic_access_calendar, R.string.calendar_desc),
    Camera(2, R.drawable.ic_access_camera, R.string.camera_desc),
    Contacts(1, R.drawable.ic_access_contacts, R.string.contacts_desc),
    Location(11, R.drawable.ic_access_location, R.string.location_desc),
    Mail(7, R.drawable.ic_access_mail, R.string.email_desc),
    Messaging(6, R.drawable.ic_access_messaging, R.string.sms_desc),
    ScreenLock(10, R.drawable.ic_access_passwords, R.string.passwords_desc),
    Phone(5, R.drawable.ic_access_phone, R.string.phone_desc),
    Web_Browsing(9, R.drawable.ic_access_webbrowsing, R.string.web_browsing_desc),

    /**
     * From here on each group reuses the accounts icon, and ids run consecutively from 12 to 29.
     */
    AffectAppContent(12, R.drawable.ic_access_accounts, R.string.affect_app_content),
    App_stats(13, R.drawable.ic_access_accounts, R.string.browser),
    Connectivity(14, R.drawable.ic_access_accounts, R.string.connectivity),
    DeviceInfo(15, R.drawable.ic_access_accounts, R.string.affect_app_content),
    Flashlight(16, R.drawable.ic_access_accounts, R.string.flashlight),
    ImpactDeviceSettings(17, R.drawable.ic_access_accounts, R.string.impact_device_settings),
    InstallShortCuts(18, R.drawable.ic_access_accounts, R.string.install_shortcuts),
    ManageApps(19, R.drawable.ic_access_accounts, R.string.manage_apps),
    PersistentBehavoir(20, R.drawable.ic_access_accounts, R.string.persistnet_behavior),
    PowerDevice(21, R.drawable.ic_access_accounts, R.string.power_device),
    RecordAudio(22, R.drawable.ic_access_accounts, R.string.record_audio),
    Shortcuts(23, R.drawable.ic_access_accounts, R.string.shortcuts),
    Sound(24, R.drawable.ic_access_accounts, R.string.sound),
    SoundSettings(25, R.drawable.ic_access_accounts, R.string.sound_setting),
    Stats(26, R.drawable.ic_access_accounts, R.string.sound),
    StatusBar(27, R.drawable.ic_access_accounts, R.string.status_bar),
    Storage(28, R.drawable.ic_access_accounts, R.string.storage),
    Settings(29, R.drawable.ic_access_accounts, R.string.settings_title);

    private static SparseArray<PermissionGroup> groupsById = new SparseArray<>();

    /**
     * Returned by getId and not tied to the ordinal: Accounts has ordinal 0 but id 4.
     */
    private int id;
    /**
     * Drawable resource id for the group's icon.
     */
    private int iconRes;
    private int descRes;

    /**
     * iconRes and descRes are resource ids from R, not indexes into this enum.
     */
    private PermissionGroup(int id, int iconRes, int descRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.descRes = descRes;
    }

    public int getId() {
        return id;
    }
}
