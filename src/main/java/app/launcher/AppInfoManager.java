package app.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.community.apps.domain.AppList;
import com.zenvolio.mobilemd.community.apps.domain.AppMessage;
import com.squareup.wire.Wire;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.common.io.Closer;

public final class AppInfoManager {

    private Context context;

    static final SingletonFactory<AppInfoManager> FACTORY = new SingletonFactory<AppInfoManager>() {

        @Override
        protected AppInfoManager createInstance(Context context) {
            AppInfoManager appInfoManager = new AppInfoManager(context);

            return appInfoManager;
        }
    };
    private AppList appList;

    private AppInfoManager(Context context) {
        this.context = context;
    }

    /**
     * Checks if a package (with package name as a parameter) is installed in the device
     *
     *
     * @param packageName package name
     * @return True if package is installed, False otherwise
     */
    private boolean isPackageInstalled(String packageName) {
        if (packageName != null) {
            PackageManager pm = context.getPackageManager();
            boolean installed = false;
            try {
                installed = pm.getApplicationInfo(packageName, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            return installed;
        }
        return false;
    }

    /**
     * Checks if icon based on package name parameter exists in the given file parameter and returns an icon.
     *
     * @param file package file
     * @param packageName package name
     * @return App icon
     */
    private Drawable loadAppIcon(CommunityFileSource file, String packageName) {
        Closer scope = Closer.create();
        ZipFile zipFile = null;
        Drawable drawable = null;
        try {
            // The icon archive is the cached download of the given source, so icons exist only
            // after downloadAppList has fetched it.
            zipFile = new ZipFile(CommunityUtil.getCommunityFile(context, file.getFileName()));
            // Icons are looked up by entry name "<packageName>.png"; a null package name gives the
            // entry "null.png".
            ZipEntry zentry = zipFile.getEntry(packageName + ".png");
            if (zentry != null) {
                InputStream in = zipFile.getInputStream(zentry);
                drawable = Drawable.createFromStream(scope.register(in), null);
                // The finally block still runs before this return, closing the zip file and the
                // registered stream.
                return drawable;
            }
        } catch (IOException e) {
            Logger.d("CommunityAppInfoManager2", "Unable to open icon file.");
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                scope.close();
            } catch (IOException e) {
                Logger.w("CommunityAppInfoManager2", "Unable to close stream");
            }
        }
        // Reached when the entry is missing or opening failed; callers then fall back to the
        // default icon.
        Logger.v("CommunityAppInfoManager2", "Unable to get icon for " + packageName + " in " + file.getFileName());
        return null;
    }

    /**
     *
     * Validates a file
     *
     *
     * @param filename file name to be checked
     * @return True if the file with the given filename in the community directory opens as a zip file, false otherwise.
     * @throws IOException IO exception
     */
    private boolean isValidZipFile(String filename) throws IOException {
        // The name is resolved inside the community directory, the same place the downloader
        // caches files.
        File file = new File(CommunityUtil.getCommunityDirPath(context), filename);
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(file);
            // Opening the archive is the whole check; entries are not read, and the finally block
            // closes it.
            return true;
        } catch (ZipException ex) {
            Logger.e("CommunityAppInfoManager2", "Invalid zip file: " + file.getAbsolutePath());
        } catch (FileNotFoundException ex) {
            Logger.e("CommunityAppInfoManager2", "isValidZipFile FileNotFoundException: " + ex.getMessage());
        } catch (Exception e) {
            // Any other failure also counts as invalid, but an IOException from close in the
            // finally block still propagates.
            Logger.e("CommunityAppInfoManager2", "Invalid zip file: ");
        } finally {
            if (zipfile != null) {
                zipfile.close();
            }
        }
        return false;
    }

    /**
     * Takes the IMSI of the device, or else its mobile country code (MCC) and mobile network code (MNC),
     * and returns the value of the first key in the json text that it starts with.
     *
     * @param context Context
     * @param text json text
     * @return Returns a valid carrier, otherwise null
     */
    public static String findCarrierValue(Context context, String text) {
        String value = null;
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        // Mobile country code (MCC) and mobile network code (MNC) received from the device
        String mccAndMnc = DeviceInfoUtil.getMcc(context) + DeviceInfoUtil.getMnc(context);
        // If the imsi can be read directly, it is compared with the json keys
        if (!StringUtils.isEmpty(imsi)) {
            // A full IMSI begins with the MCC and MNC, so the prefix match below works on either
            // value.
            mccAndMnc = imsi;
        } else {
            Logger.i("CommunityAppInfoManager2", "can not get imsi directly, so try to get mcc and mnc ....");
            // If either code is empty the other alone is matched, e.g. "310" + "" gives "310".
            if (StringUtils.isEmpty(mccAndMnc)) {
                Logger.e("CommunityAppInfoManager2", "can not get mcc and mnc finally.");
                return value;
            }
        }

        try {
            JSONObject json = new JSONObject(text);
            // Key order in a JSONObject is unspecified, so when several keys are prefixes of the
            // value, which one wins is not fixed.
            for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                String key = iter.next().trim();
                // A key matches when it is a prefix, e.g. key "310260" matches IMSI
                // "310260123456789"; an empty key matches anything.
                if (mccAndMnc.startsWith(key)) {
                    value = json.getString(key);
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.e("CommunityAppInfoManager2", "Failed to parse the Json.", e);
        }

        return value;
    }

    /**
     * Loads applications' information from an application list file
     *
     * @param carrier carrier
     * @return Return a list of application list data
     */
    public List<AppCommunityData> loadAppInfos(String carrier) {
        Logger.i("CommunityAppInfoManager2", "Loading data for " + carrier);
        List<AppCommunityData> appCommunityDataList = new ArrayList<AppCommunityData>();
        AppList appList = null;
        try {
            // download the app information file from the community web server.
            appList = downloadAppList(carrier);
        } catch (IOException e) {
            Logger.e("CommunityAppInfoManager2", "Error download app info", e);
            // A download failure yields an empty list rather than null.
            return appCommunityDataList;
        }

        if (appList == null) {
            Logger.w("CommunityAppInfoManager2", "appList is null!");
        } else {
            // This appMessage is received from downloaded appList.
            for (AppMessage appMessage : appList.appMessage) {
                AppCommunityData appCommunityData = new AppCommunityData();
                String packageName = appMessage.packageName;
                appCommunityData.setPackageName(packageName);
                appCommunityData.setLabel(appMessage.appName);
                // Check whether the app associated with this packageName is installed in the device.
                boolean installed = isPackageInstalled(packageName);
                appCommunityData.setInstalled(installed);

                appCommunityData.setAppExtraInfo(appMessage.appExtraInfo);
                appCommunityData.setCollectionType(appMessage.collectionType);
                // If expiryDate of App is set
                if (appMessage.expiryDate != null) {
                    // The expiry date is stored as the last-used time; without one, that field
                    // keeps its default.
                    Long expiryDate = appMessage.expiryDate;
                    appCommunityData.setLastUsedTime(expiryDate);
                }

                Drawable icon = null;
                // Installed applications use their own icon
                if (installed) {
                    icon = SystemAppHelper.getAppIcon(context, packageName);
                } else {
                    // Load application icon from the downloaded icon file if it is not installed
                    icon = loadAppIcon(new AppRecommendIconFile(context, carrier), packageName);
                    // If downloaded app icon does not exist
                    if (icon == null) {
                        // Load default icon
                        icon = context.getPackageManager().getDefaultActivityIcon();
                    }
                }

                appCommunityData.setIcon(icon);

                // appCommunityData is added to the appCommunityDataList
                appCommunityDataList.add(appCommunityData);
            }
        }

        return appCommunityDataList;
    }

    /**
     * Downloads the app list file and the zip file with the apps' icons for a carrier.
     *
     * @param carrier carrier
     * @return AppList object parsed from the downloaded byte contents, or null if they cannot be parsed.
     * @throws IOException IO exception
     */
    private AppList downloadAppList(String carrier) throws IOException {
        // Source of the recommended app information file
        final CommunityFileSource communityFileSource = new AppRecommendDataFile(context, "recommended.apps", carrier);
        final CommunityFileDownloader communityFileDownloader = new CommunityFileDownloader(context, communityFileSource);
        Logger.i("CommunityAppInfoManager2", "File path to download " + communityFileSource.getUrl());

        // Source of the zip file with the application icons.
        final CommunityFileSource communityIconFileSource = new AppRecommendIconFile(context, carrier);
        final CommunityFileDownloader communityFileDownloaderIcon = new CommunityFileDownloader(context, communityIconFileSource);
        Logger.i("CommunityAppInfoManager2", "Icon file path to download " + communityIconFileSource.getUrl());

        // The icon zip file is fetched and its cache is deleted if it is not a valid zip file.
        communityFileDownloaderIcon.readBytes();
        // A corrupt archive is deleted so the next call downloads it again instead of serving it
        // from cache until the interval expires.
        if (!isValidZipFile(communityIconFileSource.getFileName())) {
            communityFileDownloaderIcon.deleteCache();
        }
        // byte array of the app information file
        byte[] data = communityFileDownloader.readBytes();
        if (data == null) {
            // Null means neither network nor cache produced data.
            throw new IOException("Unable to download file");
        }
        Wire wire = WireProvider.getWire();
        try {
            // The protocol buffer bytes are converted to an AppList instance.
            appList = wire.parseFrom(data, AppList.class);
        } catch (IllegalStateException e) {
            Logger.e("CommunityAppInfoManager2", "IllegalStateException: cannot parse app category wire byte contents, deleting cache file: " + communityFileDownloader.getSource().getFileName());
            // The bad cache is removed so the next call downloads a fresh copy.
            communityFileDownloader.deleteCache();
        }

        return appList;
    }

}
