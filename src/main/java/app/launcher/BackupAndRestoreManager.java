/*
 * Captures launcher state (pages, app zones, widgets, saved locations, selected preferences and
 * sticky apps) into a BackupMetaData object. It writes that object as JSON to
 * backup_meta_data.json under the app's files/backup directory and copies wallpapers and icons
 * next to it, and backupAndUpload then hands the result to UploadService. Restore runs the other
 * way: a caller first supplies parsed metadata through setBackupData, then restoreAll replays each
 * section into the favorites database, the collection repository, the location store and shared
 * preferences, and copies prefixed image files back from wallpaperDir. The constructor fixes both
 * directories, and every file-writing method shares them. Image files are told apart by the
 * prefixes "background__", "zoneicon__" and "appicon__", or are named after a widget provider
 * class.
 */
package app.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;

import app.launcher.BackupMetaData.LocationInfo;
import app.launcher.BackupMetaData.PageInfo;
import app.launcher.BackupMetaData.SettingInfo;
import app.launcher.BackupMetaData.SettingItem;
import app.launcher.BackupMetaData.StickyApp;
import app.launcher.BackupMetaData.StickyAppInfo;
import app.launcher.BackupMetaData.WidgetInfo;
import app.launcher.BackupMetaData.ZoneEntry;
import app.launcher.BackupMetaData.ZoneInfo;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.uploader.UploadService;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Public API that operates for backup, restore
 */
public class BackupAndRestoreManager {


    /**
     * Shared factory: SingletonFactory calls createInstance, which goes through create to the
     * public constructor, so the factory's instance gets the same directory setup as a directly
     * built one.
     */
    static final SingletonFactory<BackupAndRestoreManager> FACTORY = new SingletonFactory<BackupAndRestoreManager>() {
        @Override
        protected BackupAndRestoreManager createInstance(Context context) {
            return create(context);
        }

        protected BackupAndRestoreManager create(Context context) {
            return new BackupAndRestoreManager(context);
        }
    };

    /**
     * Metadata to restore from. It is null until setBackupData is called, and restoreAll returns
     * false while it is null; writeBackupMetadata builds its own local BackupMetaData and never
     * assigns this field.
     */
    private BackupMetaData backupData;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Directory that restore and loadWidgetPreview read images from: the parent folder of the
     * community file named by RestoreDownloadFileAttribute, which is separate from backupDir.
     */
    private File wallpaperDir;

    /**
     * App-private files/backup directory that receives the JSON, copied backgrounds, zone and app
     * icons, and widget preview PNGs.
     */
    private File backupDir;

    public BackupAndRestoreManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The backup directory is created up front so every later write can assume it exists;
        // wallpaperDir is only computed here, never created.
        createBackupDir(context);
        RestoreDownloadFileAttribute backupFileProvider = new RestoreDownloadFileAttribute(context);
        wallpaperDir = CommunityUtil.getCommunityFile(context, backupFileProvider.getFileName()).getParentFile();
    }

    private void createBackupDir(Context context) {
        String backupDirPath = context.getFilesDir().getPath() + File.separator +
                "backup";

        // The mkdirs result is ignored, so a failure to create the directory shows up only when a
        // later write into backupDir throws.
        backupDir = new File(backupDirPath);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
    }

    /**
     * write backup meta data file and start uploading it
     *
     * @return true if the backup meta data file was written
     */
    public boolean backupAndUpload() {
        // The upload service is started only after the JSON and the background copies succeed, so
        // a failed backup never triggers an upload.
        boolean result = writeBackupMetadata();
        if (result) {
            Intent service = new Intent(context, UploadService.class);
            // The action string tells UploadService which kind of upload to run for this intent.
            service.setAction(
                    "com.zenvolio.action.UPLOAD_Backup");
            context.startService(service);
            EventLogger.logEvent(Analytics.ActivityType.BackupAndRestoreActivity, Analytics.ActionType.SEND_FEEDBACK_PRESSED);
        }

        return result;
    }

    /**
     * write backup meta data file, including pages, zones, widgets, locations, settings and sticky apps, to a json file
     *
     * @return true if the backup meta data file was written
     */
    public boolean writeBackupMetadata() {
        // Stays false unless every step inside the try completes; any exception from collecting,
        // serializing, writing the JSON or copying backgrounds is caught below and logged.
        boolean result = false;
        try {
            // Each collect call reads live state at this moment. The account id comes from
            // getAccountUsername and may be null, and the timestamp is the current time.
            BackupMetaData backupData = new BackupMetaData.Builder().setAccountId(getAccountUsername())
                    .setMdVersion(ApplicationMobileMD.getVersionName()).setMessage("Backup Mobie").setDateCreated(new Timestamp(new Date().getTime()))
                    .setPageInfo(collectPageInfo()).setZoneInfo(collectZoneInfo()).setWidgetInfo(collectWidgetInfo()).setLocationInfo(collectLocationInfo())
                    .setSettingInfo(collectPreferenceSettings()).setStickyAppInfo(collectStickyInfo()).build();
            FeedbackJsonWriter jser = new FeedbackJsonWriter();
            String backupJson = jser.toJson(backupData);
            Logger.v("BackupAndRestoreMgr", "backup Json:" + backupJson);
            // Files.write replaces any earlier backup_meta_data.json, so only the latest backup is
            // kept; a line separator is appended after the JSON.
            File backupFile = new File(backupDir, "backup_meta_data.json");
            Logger.d("BackupAndRestoreMgr", "writing feedback to BackupMetaData.log file");
            Files.write(backupJson + System.getProperty("line.separator"), backupFile, Charsets.UTF_8);
            // need to backup wallpaper
            backupBackgroundFiles();
            result = true;
        } catch (Exception e) {
            Logger.e("BackupAndRestoreMgr", "Failed to write to Backup metadata file", e);
        }
        return result;
    }

    /// ##metadata section
    private SettingInfo collectPreferenceSettings() {
        SettingInfo setting = new SettingInfo();
        List<SettingItem> settings = new ArrayList<>();
        // Name of the app's default preferences file (package name plus "_preferences"), the same
        // file PreferenceManager.getDefaultSharedPreferences opens.
        String pkgName = context.getPackageName() + "_preferences";
        // types: 1 boolean, 2 string, 3 long, 4 integer
        collectSetting(settings, pkgName, 1, PolicyKeys.PolicyKey.isHomeScreen.name(), null);
        collectSetting(settings, pkgName, 1, "enable_sticky_notification", null);
        collectSetting(settings, pkgName, 2, "notification_sound_preference", null);
        // Data usage keys live in the separate datacapture_state_store file; the category stored
        // with each item lets restoreSetting write the value back into the same file.
        collectSetting(settings, "datacapture_state_store", 3, "data_usage_estimation", null);
        collectSetting(settings, "datacapture_state_store", 3, "data_billing_plan_in_m", null);
        collectSetting(settings, "datacapture_state_store", 4, "data_billing_plan_day", null);
        collectSetting(settings, "datacapture_state_store", 1, "is_billing_plan_set", null);
        collectSetting(settings, "datacapture_state_store", 1, "data_warning_already_sent_within_billing_plan", null);
        collectSetting(settings, "datacapture_state_store", 2, "TEMP_UNIT", null);
        // A non-null last argument is the default used when the key is absent, so these support
        // toggles are saved as "true" unless they were explicitly turned off.
        collectSetting(settings, pkgName, 1, "call_support", "true");
        collectSetting(settings, pkgName, 1, "gmail_support"  , "true");
        collectSetting(settings, pkgName, 1, "sms_support"  , "true");
        collectSetting(settings, pkgName, 1, "email_support"  , "true");
        collectSetting(settings, pkgName, 1, "whatsapp_support", "true");
        collectSetting(settings, pkgName, 1, "enable_notification_preferences", null);
        // Alert keys are enumerated from the registry at backup time, so the saved set depends on
        // the registered entries; if no AlertRegistry component is available they are skipped.
        AlertRegistry alertRegistry = ComponentFactory.getComponent(AlertRegistry.class);
        if (alertRegistry != null) {
            for (AlertRegistry.Entry entry : alertRegistry.getEntries()) {
                collectSetting(settings, pkgName, 1, AlertRegistry.keyFor(entry.category, entry.subcategory), null);
            }
        }
        collectSetting(settings, pkgName, 1, "notify_user_pref_key", null);
        // When unset, night-mode hours are saved as "-1" and later restored as the int -1.
        collectSetting(settings, pkgName, 4, "power_optimization_night_mode_start_hr", "-1");
        collectSetting(settings, pkgName, 4, "power_optimization_night_mode_stop_hr", "-1");
        collectSetting(settings, pkgName, 1, "pref_location_zone_enabled", null);
        setting.settings = settings;

        return setting;
    }

    /**
     * Reads one key from the named preferences file and records it as a string, whatever its
     * stored type. An empty or null value selects the type's zero default (false, "", 0);
     * otherwise the value is parsed into that type, so type 4 with "-1" calls getInt(key, -1). A
     * type outside 1 to 4 matches no case, and the item is still added with an empty value.
     * Parsing a non-numeric default throws and aborts the backup.
     */
    private void collectSetting(List<BackupMetaData.SettingItem> settings, String category, int type, String key, String value) {
        String preferenceValue = "";
        SharedPreferences sharedPreferences1 = PrefsUtil.getNamedPrefs(context, category);

        switch (type) {
            case 1:
                if (StringUtils.isEmpty(value)) {
                    preferenceValue = String.valueOf(sharedPreferences1.getBoolean(key, false));
                } else {
                    preferenceValue = String.valueOf(sharedPreferences1.getBoolean(key, Boolean.parseBoolean(value)));
                }
                break;
            case 2:
                if (StringUtils.isEmpty(value)) {
                    preferenceValue = sharedPreferences1.getString(key, "");
                } else {
                    preferenceValue = sharedPreferences1.getString(key, value);
                }
                break;
            case 4:
                if (StringUtils.isEmpty(value)) {
                    preferenceValue = String.valueOf(sharedPreferences1.getInt(key, 0));
                } else {
                    preferenceValue = String.valueOf(sharedPreferences1.getInt(key, Integer.parseInt(value)));
                }
                break;
            case 3:
                if (StringUtils.isEmpty(value)) {
                    preferenceValue = String.valueOf(sharedPreferences1.getLong(key, 0));
                } else {
                    preferenceValue = String.valueOf(sharedPreferences1.getLong(key, Long.parseLong(value)));
                }
                break;
        }

        SettingItem settingItem =
                new SettingItem(category, type, key, preferenceValue);
        Logger.v("BackupAndRestoreMgr", "backup setting item:" + settingItem);
        settings.add(settingItem);
    }

    /**
     * Inverse of collectSetting: turns the saved string back into its type and commits each item
     * at once. Boolean.valueOf yields true only for "true" in any case; Integer.valueOf and
     * Long.valueOf throw NumberFormatException on non-numeric text. Items with an unknown type are
     * ignored.
     */
    private void restoreSetting(BackupMetaData.SettingItem item) {
        SharedPreferences sharedPreferences1 = PrefsUtil.getNamedPrefs(context, item.category);

        switch (item.type) {
            case 1:
                sharedPreferences1.edit().putBoolean(item.key, Boolean.valueOf(item.value)).commit();
                break;
            case 2:
                sharedPreferences1.edit().putString(item.key, item.value).commit();
                break;
            case 4:
                sharedPreferences1.edit().putInt(item.key, Integer.valueOf(item.value)).commit();
                break;
            case 3:
                sharedPreferences1.edit().putLong(item.key, Long.valueOf(item.value)).commit();
                break;
        }
    }

    /**
     * Copies every entry of the bitmap cache directory into backupDir with a "background__"
     * prefix, which restoreWallpaperFiles strips again. list returns null when the directory is
     * missing, and then nothing is copied.
     */
    private void backupBackgroundFiles() throws IOException {
        File backgroundDir = new File(BitmapHelper.getCacheDirPath(context));
        String[] files = backgroundDir.list();
        if (files != null && files.length > 0) {
            for (String file : files) {

                File srcFile = new File(backgroundDir, file);
                File backupFile = new File(backupDir, "background__" + file);
                copyFile(srcFile, backupFile);
            }
        }
    }

    /**
     * Reads from wallpaperDir rather than backupDir and routes each file by its prefix.
     * Backgrounds go back into the bitmap cache, and zone and app icons go into the files
     * directory root. For example, "appicon__a.png" becomes files/a.png and "background__b.jpg"
     * becomes b.jpg in the cache.
     */
    private void restoreWallpaperFiles() throws IOException {

        File backgroundDir = new File(BitmapHelper.getCacheDirPath(context));
        // mkdir creates only the last path level, so the cache directory's parent must already
        // exist.
        if (!backgroundDir.exists()) {
            backgroundDir.mkdir();
        }
        String[] files = wallpaperDir.list();
        if (files != null && files.length > 0) {
            for (String file : files) {
                if (file.contains("background__")) {
                    String name = file.substring("background__".length());
                    File srcFile = new File(wallpaperDir, file);
                    File destFile = new File(backgroundDir, name);
                    copyFile(srcFile, destFile);
                }
                if (file.contains("zoneicon__")) {
                    String name = file.substring("zoneicon__".length());
                    File srcFile = new File(wallpaperDir, file);
                    File destFile = new File(context.getFilesDir(), name);
                    copyFile(srcFile, destFile);
                }
                if (file.contains("appicon__")) {
                    String name = file.substring("appicon__".length());
                    File srcFile = new File(wallpaperDir, file);
                    File destFile = new File(context.getFilesDir(), name);
                    copyFile(srcFile, destFile);
                }
            }
        }
    }

    /**
     * Packs page state into PageInfo slots. pageIndex gets the number of page layouts, pageCount
     * the default home page, title the default zone, wallpaper the main page background and layout
     * the first widget page background. theme and background get the second and third widget page
     * backgrounds only when the widget_page_3 and widget_page_4 flags are on. restorePages reads
     * the slots back with the same mapping.
     */
    private PageInfo collectPageInfo() {
        PageInfo pageInfo = new PageInfo();
        int pageIndex = LaunchBodyAdapter.pageLayouts.size();
        pageIndex += 0;
        pageInfo.pageIndex = pageIndex;
        pageInfo.pageCount = LauncherUtils.getDefaultHomePage();
        pageInfo.title = LauncherUtils.getDefaultZone();

        pageInfo.wallpaper = LauncherUtils.getWidgetPageBg("MobiePageBgUri");
        pageInfo.layout = LauncherUtils.getWidgetPageBg("WidgetPageOneBgUri");
        pageInfo.locked = preferences.getBoolean("widget_page_3", false);
        if (pageInfo.locked) {
            pageInfo.theme = LauncherUtils.getWidgetPageBg("WidgetPageTwoBgUri");
        }
        pageInfo.hidden = preferences.getBoolean("widget_page_4", false);
        if (pageInfo.hidden) {
            pageInfo.background = LauncherUtils.getWidgetPageBg("WidgetPageThreeBgUri");
        }
        // The visible slot carries the location-zone switch, which restorePages passes to
        // setLocationZoneEnabled.
        pageInfo.visible = LauncherUtils.isLocationZoneEnabled();

        return pageInfo;
    }

    /**
     * Copies every stored location into a fresh list. When the store is empty the locations field
     * keeps its default, and restoreLocations then only deletes the current locations.
     */
    private LocationInfo collectLocationInfo() {
        LocationInfo locationInfo = new LocationInfo();
        LocationProfileDataAccess dao = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Collection<Location> locations1 = dao.getAllLocations();
        if (locations1 != null && locations1.size() > 0) {
            List<Location> locations = new ArrayList<>();
            for (Location location : locations1) {
                locations.add(location);
            }
            locationInfo.locations = locations;
        }

        return locationInfo;
    }

    /**
     * Every favorite is cast to app.launcher.WidgetInfo, so any other ItemInfo type throws
     * ClassCastException. That fails the whole backup through writeBackupMetadata's catch.
     */
    private WidgetInfo collectWidgetInfo() {
        WidgetInfo widGetInfo = new WidgetInfo();
        FavoritesDb favoriteDao = FavoritesDb.getInstance(context);
        List<ItemInfo> infos = favoriteDao.loadAllFavorites();
        if (infos != null && infos.size() > 0) {
            List<BackupMetaData.WidgetItem> widgets = new ArrayList<>();
            for (ItemInfo favorite : infos) {
                app.launcher.WidgetInfo widgetInfo = (app.launcher.WidgetInfo) favorite;
                // Stamps the favorite with its page background before it is copied: screens 0, 1
                // and 2 map to the three widget page backgrounds, and any other screen keeps its
                // existing bgUri.
                switch (favorite.screen) {
                    case 0:
                        widgetInfo.bgUri = LauncherUtils.getWidgetPageBg("WidgetPageOneBgUri");
                        break;
                    case 1:
                        widgetInfo.bgUri = LauncherUtils.getWidgetPageBg("WidgetPageTwoBgUri");
                        break;
                    case 2:
                        widgetInfo.bgUri = LauncherUtils.getWidgetPageBg("WidgetPageThreeBgUri");
                        break;
                }
                BackupMetaData.WidgetItem item = new BackupMetaData.WidgetItem();
                item.id = widgetInfo.id;
                item.type = widgetInfo.itemType;
                item.screen = widgetInfo.screen;
                item.cellX = widgetInfo.cellX;
                item.cellY = widgetInfo.cellY;
                item.spanX = widgetInfo.spanX;
                item.spanY = widgetInfo.spanY;
                // label carries the package name, and restoreWidgets maps it back into
                // packageName.
                item.label = widgetInfo.packageName;
                // The widget's appWidgetId is stored in flags. restoreWidgets passes it back into
                // the app.launcher.WidgetInfo constructor.
                item.flags = widgetInfo.widgetId;
                // Stored in flattened "package/class" form so ComponentName.unflattenFromString
                // can rebuild it on restore.
                item.widgetProvider = widgetInfo.provider.flattenToString();
                item.widgetType = widgetInfo.appWidgetType;
                item.bgUri = widgetInfo.bgUri;
                widgets.add(item);

                String packageName = favorite.packageName;
                AppWidgetProviderInfo mAppWidgetInfo = WidgetUtils.findProviderInfo(context, widgetInfo.provider);
                // Prefers the provider's preview image and falls back to the app icon; if neither
                // is found, no PNG is written. The PNG is named after the provider class so
                // loadWidgetPreview can find it later.
                Drawable drawable = mAppWidgetInfo == null ? null : context.getPackageManager().getDrawable(packageName, mAppWidgetInfo.previewImage, null);
                if (drawable == null) {
                    try {
                        drawable = context.getPackageManager().getApplicationIcon(widgetInfo.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.w("BackupAndRestoreMgr", "can not find icon for " + widgetInfo.toString());
                    }
                }
                ComponentName widget = widgetInfo.provider;
                if (drawable != null) {
                    saveDrawableAsPng(drawable, widget.getClassName() + ".png");
                }

                // check if widget is installed, if not installed, save to our private storage for later use
                if (!SystemAppHelper.isPackageInstalled(context, packageName)) {
                    String widgetImageName = widget.getClassName() + ".png";
                    try {
                        File originalImageFile = new File(wallpaperDir, widgetImageName);
                        if (originalImageFile != null) {
                            if (originalImageFile.exists()) {
                                File mobileImageFile = new File(backupDir, widgetImageName);
                                copyFile(originalImageFile, mobileImageFile);
                            }
                        }
                    } catch (IOException e) {
                        Logger.w("BackupAndRestoreMgr", "get exception when backup non-installed widget image for " + widget.getClassName());
                    }
                }
            }
            widGetInfo.widgets = widgets;
        }

        return widGetInfo;
    }

    /**
     * Records every non-sticky collection as a Zone (sticky apps go through collectStickyInfo).
     * name holds the background uri, color the group name, order the group type code and type the
     * icon uri, and restoreZones reads them back in the same slots. For each app the label,
     * package name, summary and tag are kept, and absolute icon paths are copied into backupDir.
     */
    private ZoneInfo collectZoneInfo() {
        ZoneInfo zoneInfo = new ZoneInfo();
        CollectionRepository repository = ComponentFactory.getComponent(CollectionRepository.class);

        Set<AppGroupDescriptor> groups = repository.getCollectionKeys();
        List<BackupMetaData.Zone> zones = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            for (AppGroupDescriptor group : groups) {
                if (group.getGroupType() == AppGroupDescriptor.GroupType.Sticky) {
                    continue;
                }
                BackupMetaData.Zone zone = new BackupMetaData.Zone();
                zone.name = group.getBgUri();
                zone.color = group.getGroupName();
                zone.order = group.getGroupType().getCode();
                String iconUri = group.getIconUri();
                zone.type = iconUri;
                // backup file
                if (iconUri != null && iconUri.startsWith("/")) {
                    try {
                        // Keeps the part after the last slash, so "/x/icons/z1.png" is saved as
                        // "zoneicon__z1.png"; two icons with the same file name in different
                        // folders land on one backup file.
                        String backupFileName = iconUri.substring(iconUri.lastIndexOf("/") + 1);
                        File originalImageFile = new File(iconUri);
                        File mobileImageFile = new File(backupDir, "zoneicon__" + backupFileName);
                        copyFile(originalImageFile, mobileImageFile);
                    } catch (IOException e) {
                        Logger.w("BackupAndRestoreMgr", "failed to backup file for " + iconUri);
                    }
                }
                List<ZoneEntry> appInfos = new ArrayList<>();
                List<AppInfo> apps = repository.getCollectionApps(group);
                if (apps != null && apps.size() > 0) {
                    for (AppInfo i : apps) {
                        ZoneEntry zoneInfo1 = new ZoneEntry();
                        zoneInfo1.name = i.getLabel();
                        zoneInfo1.packageName = i.getPackageName();
                        // className carries the app's summary, and restoreZones puts it back with
                        // setSummary.
                        zoneInfo1.className = i.getSummary();

                        String uri = i.getTag();
                        zoneInfo1.uri = uri;
                        // backup file
                        if (uri != null && uri.startsWith("/")) {
                            try {
                                String backupFileName = uri.substring(uri.lastIndexOf("/") + 1);
                                File originalImageFile = new File(uri);
                                File mobileImageFile = new File(backupDir, "appicon__" + backupFileName);
                                copyFile(originalImageFile, mobileImageFile);
                            } catch (IOException e) {
                                Logger.w("BackupAndRestoreMgr", "failed to backup file for " + uri);
                            }
                        }
                        appInfos.add(zoneInfo1);

                        // write icon to backup folder
                        if (i.getSummary() != null) {
                            // The summary becomes a file name with slashes replaced by dashes, so
                            // "com.a/.Main" is written as "com.a-.Main.png". restoreZones derives
                            // the same base name as a fallback uri.
                            saveDrawableAsPng(i.getIcon(), i.getSummary().replaceAll("/", "-") + ".png");
                        }
                    }
                }
                zone.entries = appInfos;
                zones.add(zone);
            }
        }

        zoneInfo.zones = zones;
        return zoneInfo;
    }

    /**
     * Writes the label into packageName and the package name into label; restoreStickies reads
     * them in the same crossed order, so AppInfo is rebuilt as (label, package), like in
     * restoreZones.
     */
    private StickyAppInfo collectStickyInfo() {
        StickyAppInfo stickyAppInfo = new StickyAppInfo();
        List<StickyApp> stickApps = new ArrayList<>();
        List<AppInfo> appInfos = LauncherUtils.getStickyApps();
        if (appInfos != null && appInfos.size() > 0) {
            for (AppInfo appInfo : appInfos) {
                StickyApp app = new StickyApp();
                app.packageName = appInfo.getLabel();
                app.label = appInfo.getPackageName();
                app.iconUri = appInfo.getSummary();
                app.position = appInfo.getSortOrder();
                stickApps.add(app);
            }
        }
        stickyAppInfo.stickyApps = stickApps;
        return stickyAppInfo;
    }

    ///## Restore section

    /**
     * restore the stored backup meta data
     *
     * @return restore result
     */
    public boolean restoreAll() {
        // Needs setBackupData first; otherwise it returns false without changing anything. Each
        // status is computed before the combined check, so a step that returns false does not skip
        // the later ones. Only the wallpaper step catches exceptions, so an exception from any
        // other step leaves restoreAll and skips the steps after it.
        boolean result = false;
        if (backupData != null) {
            boolean pageStatus = restorePages(backupData.getPageInfo());
            boolean locationStatus = restoreLocations(backupData.getLocationInfo());
            boolean widgetStatus = restoreWidgets(backupData.getWidgetInfo());
            boolean zoneStatus = restoreZones(backupData.getZoneInfo());
            boolean settingsStatus = restoreSettings(backupData.getSettingInfo());
            boolean wallpaperStatus = restoreWallpapers();
            boolean stickyStatus = restoreStickies(backupData.getStickyAppInfo());
            if (pageStatus && locationStatus && widgetStatus && zoneStatus && settingsStatus && wallpaperStatus && stickyStatus) {
                result = true;
            }
        }

        return result;
    }

    private boolean restoreWallpapers() {
        boolean result = true;
        try {
            restoreWallpaperFiles();
        } catch (Exception e) {
            result = false;
            Logger.e("BackupAndRestoreMgr", "Failed to restore wallpaper file", e);
        }
        return result;
    }

    /**
     * Returns true whenever it finishes; settingInfo itself must be non-null because its list is
     * read straight away.
     */
    private boolean restoreSettings(BackupMetaData.SettingInfo settingInfo) {
        boolean result;
        List<SettingItem> items = settingInfo.settings;
        if (items != null) {
            for (SettingItem item : items) {
                Logger.v("BackupAndRestoreMgr", "restore setting item:" + item);
                restoreSetting(item);
            }

        }
        result = true;
        return result;
    }

    /**
     * Restore Widgets
     *
     * @param widgetInfo
     * @return true if widgetInfo is not null, else return false
     */
    public boolean restoreWidgets(BackupMetaData.WidgetInfo widgetInfo) {
        // Replaces the favorites table: deleteAll runs first, so a missing or empty widget list
        // leaves no favorites. The backed-up flags value is passed to the constructor as the old
        // widget id, but restoreWidget then allocates a fresh id.
        boolean result;
        if (widgetInfo == null) {
            result = false;
        } else {
            //restore data
            FavoritesDb dataAccess = FavoritesDb.getInstance(context);
            dataAccess.deleteAll();
            List<BackupMetaData.WidgetItem> widgetInfos = widgetInfo.widgets;
            if (widgetInfos != null && widgetInfos.size() > 0) {
                for (BackupMetaData.WidgetItem info : widgetInfos) {
                    // unflattenFromString returns null for a string without a "/" separator.
                    ComponentName componentName = ComponentName.unflattenFromString(info.widgetProvider);
                    app.launcher.WidgetInfo widgetInfo1 = new app.launcher.WidgetInfo(info.flags, componentName);
                    // Provider info is null when the provider is not installed, and restoreWidget
                    // then does not add that widget to the model.
                    AppWidgetProviderInfo providerInfo = WidgetUtils.findProviderInfo(context, componentName);
                    widgetInfo1.providerInfo = providerInfo;
                    widgetInfo1.screen = info.screen;
                    widgetInfo1.packageName = info.label;
                    widgetInfo1.appWidgetType = info.widgetType;
                    widgetInfo1.itemType = info.type;
                    widgetInfo1.cellX = info.cellX;
                    widgetInfo1.cellY = info.cellY;
                    widgetInfo1.spanX = info.spanX;
                    widgetInfo1.spanY = info.spanY;
                    restoreWidget(widgetInfo1);
                }
            }
            result = true;
        }
        return result;
    }


    /**
     * Restore Zones
     *
     * @param zoneInfo
     * @return true if zoneInfo is not null, else return false
     */
    public boolean restoreZones(BackupMetaData.ZoneInfo zoneInfo) {
        // Removes every non-sticky collection, then recreates one group per saved zone with its
        // apps. Apps whose package is not installed are also saved as recommendations under a
        // fixed "My Favorites" TopApps group, unless one already exists. zones and each entries
        // list must be non-null, because both are iterated without a check.
        boolean restoreResult = false;
        if (zoneInfo == null) {
            restoreResult = false;
        } else {
            List<BackupMetaData.Zone> restoreZones = zoneInfo.zones;

            //restore data
            CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
            AppGroupManager groupManager = ComponentFactory.getComponent(AppGroupManager.class);
            CollectionDataAccess dataAccess = CollectionDataAccess.getInstance(context);
            // current default zone "My Favorites"
            AppGroupDescriptor defaultGroup = new AppGroupDescriptor("My Favorites", null, AppGroupDescriptor.GroupType.TopApps);

            // The keys are copied into a new set first, so the loop walks a snapshot while
            // removeDescriptor changes the repository.
            HashSet<AppGroupDescriptor> colletions = new HashSet<>(collectionRepository.getCollectionKeys());
            // delete current zone
            for (AppGroupDescriptor dbAppGroup : colletions) {
                if (dbAppGroup.getGroupType() != AppGroupDescriptor.GroupType.Sticky) {
                    groupManager.removeDescriptor(dbAppGroup);
                }
            }
            for (BackupMetaData.Zone zone : restoreZones) {
                // new group from restore data
                AppGroupDescriptor newGroup = new AppGroupDescriptor(zone.color, null, AppGroupDescriptor.GroupType.fromCode(zone.order), zone.name, zone.type);
                List<AppInfo> newAppInfos = new ArrayList<>();
                List<BackupMetaData.ZoneEntry> appInfos = zone.entries;
                for (BackupMetaData.ZoneEntry appInfo : appInfos) {

                    AppInfo appInfo1 = new AppInfo(appInfo.name, appInfo.packageName, null);
                    String className = appInfo.className;
                    appInfo1.setSummary(className);
                    newAppInfos.add(appInfo1);

                    if (!SystemAppHelper.isPackageInstalled(context, appInfo.packageName)) {
                        AppInfo recommended;
                        // not show if already in recommended
                        recommended = dataAccess.getRecommendedApp(appInfo.packageName);
                        if(recommended == null) {
                            // when uri is empty, derive it from className
                            String uri = appInfo.uri;
                            // The fallback follows collectZoneInfo's PNG naming without the
                            // extension, so className "com.a/.Main" gives uri "com.a-.Main".
                            if (!StringUtils.isEmpty(className) && StringUtils.isEmpty(uri)) {
                                uri = className.replaceAll("/", "-");
                            }
                            appInfo1.setTag(uri);
                            dataAccess.saveRecommendedApp(defaultGroup, appInfo1);
                        }
                    }

                }
                AppGroup restoreGroup = new AppGroup();
                restoreGroup.setApps(newAppInfos);
                restoreGroup.setDescriptor(newGroup);
                // The group is added with its apps before its descriptor is registered.
                groupManager.addGroup(restoreGroup);
                groupManager.addDescriptor(newGroup);
            }

            restoreResult = true;
        }
        return  restoreResult;
    }

    /**
     * Restore Sticky app
     *
     * @param stickyAppInfo
     * @return true if stickyAppInfo is not null, else return false
     */
    public boolean restoreStickies(BackupMetaData.StickyAppInfo stickyAppInfo) {
        // Builds one sticky group named stickyBasedGroup from the saved list in saved order,
        // restoring each sort order, and saves it even when the list is empty.
        boolean result;
        if (stickyAppInfo == null) {
            result = false;
        } else {
            List<AppInfo> newStickApps = new ArrayList<>();
            List<BackupMetaData.StickyApp> recoverApps = stickyAppInfo.stickyApps;
            if (recoverApps != null && recoverApps.size() > 0) {
                for (BackupMetaData.StickyApp app : recoverApps) {
                    AppInfo appInfo = new AppInfo(app.packageName, app.label, null);
                    appInfo.setSummary(app.iconUri);
                    appInfo.setSortOrder(app.position);
                    newStickApps.add(appInfo);
                }
            }
            AppGroupDescriptor stickyGroup = new AppGroupDescriptor("stickyBasedGroup", null, AppGroupDescriptor.GroupType.Sticky);
            AppGroup restoreGroup = new AppGroup();
            restoreGroup.setApps(newStickApps);
            restoreGroup.setDescriptor(stickyGroup);
            CollectionDataAccess dao = CollectionDataAccess.getInstance(context);
            dao.saveStickyApps(restoreGroup);
            result = true;
        }
        return result;
    }

    public File getWallpaperDir() {
        return wallpaperDir;
    }

    /**
     * Restore location Info
     *
     * @param locationInfo
     * @return true if locationInfo is not null, otherwise return false.
     */
    public boolean restoreLocations(BackupMetaData.LocationInfo locationInfo) {
        // All current locations are deleted before the argument is checked, so a null locationInfo
        // still empties the store and the method returns false. Each saved location is then
        // written back through updateLocation.
        boolean result;
        LocationProfileDataAccess dao = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        final List<Location> managedLocations;
        managedLocations = new ArrayList<Location>(dao.getAllLocations());
        for (Location item : managedLocations) {
            dao.deleteLocation(item.getLocationId());
        }

        if (locationInfo != null) {
            if (locationInfo.locations != null && locationInfo.locations.size() > 0) {
                for (Location navLocation : locationInfo.locations) {
                    dao.updateLocation(navLocation);
                }
            }
            result = true;
        } else {
            result = false;
            Logger.w("BackupAndRestoreMgr", "Can not restore Location info, since there is no backup info for locationInfo.");
        }
        return result;
    }

    /**
     * Restore page Info, including default home page and zone, page backgrounds and extra page flags.
     *
     * @param pageInfo pager info
     * @return true if page is successfully restored, otherwise return false.
     */
    public boolean restorePages(BackupMetaData.PageInfo pageInfo) {
        // Restores the default home page and zone from pageCount and title. A wallpaper of "-1"
        // keeps the current main background, while the first widget page background is always
        // overwritten. The second and third backgrounds are written only when their flags are on,
        // and the flags are committed last.
        boolean result = false;

        if (pageInfo != null) {
            LauncherUtils.setDefaultHomePageAndZone(context, pageInfo.pageCount, pageInfo.title);
            if (!pageInfo.wallpaper.equals("-1")) {
                LauncherUtils.saveWidgetPageBg(pageInfo.wallpaper, "MobiePageBgUri");
            }
            LauncherUtils.saveWidgetPageBg(pageInfo.layout, "WidgetPageOneBgUri");
            if (pageInfo.locked) {
                LauncherUtils.saveWidgetPageBg(pageInfo.theme, "WidgetPageTwoBgUri");
            }
            if (pageInfo.hidden) {
                LauncherUtils.saveWidgetPageBg(pageInfo.background, "WidgetPageThreeBgUri");
            }
            LauncherUtils.setLocationZoneEnabled(pageInfo.visible);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("widget_page_3", pageInfo.locked);
            editor.putBoolean("widget_page_4", pageInfo.hidden);
            editor.commit();

            result = true;
        } else {
            result = false;
            Logger.w("BackupAndRestoreMgr", "Can not restore page info, since there is no backup info for pageInfo.");
        }
        return result;
    }


    /**
     * Returns everything before the "@" in the first "com.google" account name that contains one.
     * index > 0 also skips names that start with "@". Returns null when no such account exists,
     * and that null becomes the backup's account id.
     */
    public String getAccountUsername() {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        int index = -1;
        for (Account account : accounts) {
            index = account.name.indexOf('@');
            if (index > 0) {
                String email = account.name.substring(0, index);
                return email;
            }
        }
        return null;
    }

    /**
     * Returns the full name of the first account of type "com.google", or null when there is none.
     */
    public String getGoogleAccountName() {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        String account = null;
        if (0 < accounts.length) {
            account = accounts[0].name;
        }
        if (account != null) {
            return account;
        }
        return null;
    }


    /**
     * Write icon to file.
     */
    private void saveDrawableAsPng(Drawable icon, String fileName) {
        FileOutputStream out = null;

        // The file goes straight into backupDir, so mkdirs on its parent only recreates backupDir
        // if it has been removed.
        File outputFile = new File(backupDir, fileName);
        outputFile.getParentFile().mkdirs();

        try {
            out = new FileOutputStream(outputFile);
            ((BitmapDrawable) icon).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Logger.w("BackupAndRestoreMgr", "file not found.", e);
        } catch (Exception e) {
            Logger.w("BackupAndRestoreMgr", "IO exception.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.w("BackupAndRestoreMgr", "IO exception.", e);
                }
            }
        }
    }

    /**
     * Looks for "<provider class>.png" in wallpaperDir, the name collectWidgetInfo uses. It
     * returns null for a null provider, and otherwise whatever decodeBitmapFile returns.
     */
    public Bitmap loadWidgetPreview(ComponentName provider) {
        Bitmap bitmap = null;
        if (provider != null) {
            File imageFile = new File(wallpaperDir, provider.getClassName() + ".png");
            bitmap = BitmapHelper.getInstance().decodeBitmapFile(imageFile.getPath(), false);
        }
        return bitmap;
    }

    /**
     * Copies the whole source through FileChannel.transferTo from offset 0 for the source's size.
     * The destination is created or truncated, and a missing source throws FileNotFoundException.
     */
    public void copyFile(File src, File dest) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dest);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    public BackupMetaData getBackupData() {
        return backupData;
    }

    /**
     * Must be called with parsed metadata before restoreAll, which otherwise returns false.
     */
    public void setBackupData(BackupMetaData backupData) {
        this.backupData = backupData;
    }

    /**
     * Allocates a new widget id from a host with id 1024 and tries to bind it with
     * bindAppWidgetIdIfAllowed, which returns false when the app may not bind. The widget is added
     * to the model either way, under the new id. Without provider info nothing is added to the
     * model.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void restoreWidget(app.launcher.WidgetInfo widget) {
        AppWidgetProviderInfo info = widget.providerInfo;
        CustomAppWidgetHost appWidgetHost = new CustomAppWidgetHost(context, 1024);
        int appWidgetId = appWidgetHost.allocateAppWidgetId();

        if (info != null) {
            if (info.provider != null) {
                AppWidgetManager.getInstance(context).bindAppWidgetIdIfAllowed(appWidgetId, info.provider);
            }
            widget.widgetId = appWidgetId;
            LauncherModel.getInstance(context).addItem(widget);
        }
    }
}
