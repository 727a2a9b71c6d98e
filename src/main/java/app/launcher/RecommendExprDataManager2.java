/*
 * Loads a recommended zone's expression data from community downloads and turns each expression
 * into a CollectionConfig, and sends intents when a refreshed zone list adds a zone or changes
 * one. loadExpressions or readCachedExprs parse the expression list into parsedExprList.
 * loadAppIcons and loadWallpapers then iterate that list, so one of the first two must have run
 * before the others return data. Downloaded zips are opened from the community directory. saveIcon
 * writes the images taken from them under the app's files directory, and loadIconsFromZip also
 * keeps the icon zip's images in iconCache. The lock covers the list download and the loops over
 * the parsed list.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.community.apps.domain.RecommExpressionItem;
import com.zenvolio.mobilemd.community.apps.domain.RecommExpressionList;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class RecommendExprDataManager2 {

    private static final String TAG = "RecommendExprDataManager";
    /**
     * Prefix of the expression list file, giving the remote name recomm.expressions.dat and the
     * local name recommzone/<zone>_recomm.expressions.
     */
    private static final String RECOMM_FILE_PREFIX = "recomm.expressions";

    /**
     * Set from the downloader's isFetching after each zip download, so it reflects only the most
     * recent of the three download methods.
     */
    private boolean updated;
    /**
     * Images from the icon zip, keyed by zip entry name. It is never cleared, so a later zip
     * replaces same-named entries and keeps the rest.
     */
    private Map<String, Drawable> iconCache = new HashMap<String, Drawable>();
    /**
     * Result of the last successful parse in downloadExprList; being static, it is shared by every
     * instance and keeps its value when a later parse fails.
     */
    private static RecommExpressionList expressionList;
    /**
     * The list that loadAppIcons and loadWallpapers iterate; loadExpressions and readCachedExprs
     * replace it, and it keeps its earlier value when their download or parse fails.
     */
    private RecommExpressionList parsedExprList = null;
    /**
     * Static, so each construction overwrites the context that every instance uses.
     */
    private static Context appContext;

    private final Object lock = new Object();

    /**
     * Builds instances through the private constructor, passing the given context along.
     */
    static final SingletonFactory<RecommendExprDataManager2> FACTORY = new SingletonFactory<RecommendExprDataManager2>() {

        @Override
        protected RecommendExprDataManager2 createInstance(Context context) {
            return new RecommendExprDataManager2(context);
        }
    };

    private RecommendExprDataManager2(Context c) {
        appContext = c;
    }

    /**
     * True when the latest zip download reported, through the downloader's isFetching, that it was
     * fetching.
     */
    public boolean isUpdated() {
        return updated;
    }

    public void broadcastZoneChanges(List<CollectionConfig> oldConfig, List<CollectionConfig> newConfig) {
        //No old config yet or no new config, no zone to show
        if (oldConfig == null || oldConfig.isEmpty() || newConfig == null || newConfig.isEmpty()) {
            return;
        }

        // Current app groups, matched below against each new zone by case-insensitive group name.
        List<AppGroup> existingAppGroups = ComponentFactory.getComponent(AppGroupManager.class).getAppGroups();
        for (CollectionConfig newdesc : newConfig) {
            // Stays true only if the zone matches neither an old config nor an existing group,
            // which triggers the added broadcast.
            boolean isNewZoneDone = true;

            for (CollectionConfig oldDesc : oldConfig) {
                if (oldDesc.getGroupName().equalsIgnoreCase(newdesc.getGroupName())) {
                    // A name match in the old config rules out the added broadcast. The update
                    // check compares expiryTime, which the load methods fill from the item's
                    // versionCode, so a higher value on the new side counts as newer.
                    isNewZoneDone = false;
                    //Matching Zone exists
                    if (oldDesc.getExpiryTime() < newdesc.getExpiryTime()) {
                        //Zone found and has newer version
                        //Check for the composition change
                        List<AppCommunityData> newApps = new ArrayList<AppCommunityData>();
                        boolean isBackgroundChanged = false;

                        // If the zone is already available in the groups, collect
                        // the background change and the apps that are new to it
                        for (AppGroup group : existingAppGroups) {
                            // Only the first existing group with the zone's name is inspected,
                            // because of the break below; if no group matches, nothing is
                            // collected and no update is sent.
                            if (group.getDescriptor().getGroupName().equalsIgnoreCase(newdesc.getGroupName())) {
                                if (!oldDesc.getBgUri().equalsIgnoreCase(newdesc.getBgUri())) {
                                    isBackgroundChanged = true;
                                }

                                // An app counts as new only if it is in neither the old config's
                                // apps nor the group's current apps, compared by package name
                                // ignoring case.
                                for (AppCommunityData app : newdesc.getExprApps()) {
                                    if (!containsApp(app, oldDesc) && !containsAppInList(app, group)) {
                                        newApps.add(app);
                                    }
                                }
                                break;
                            }
                        }

                        if (!newApps.isEmpty() || isBackgroundChanged) {
                            //There was a change: notifying.
                            StringBuffer sb = new StringBuffer(oldDesc.getGroupName());
                            sb.append(":");
                            sb.append(isBackgroundChanged);
                            sb.append(":");
                            if (!newApps.isEmpty()) {
                                for (int i = 0; i < newApps.size(); i++) {
                                    sb.append(newApps.get(i).getPackageName());
                                    if (i != newApps.size() - 1) {
                                        sb.append("&@");
                                    }
                                }
                            }
                            Intent intent = new Intent("eca.RECOMMENDED_ZONE_UPDATED");
                            // An enum constant's name() is its identifier, so this key is state,
                            // the same key the added intent uses.
                            intent.putExtra(ConditionKeys.StateKey.state.name(), sb.toString());
                            EventUtil.sendEvent(appContext, intent);
                        }
                        isNewZoneDone = false;
                    }
                    // Stops at the first old config with the same name, so later duplicates in the
                    // old list are never compared.
                    break;
                }
            }

            // If zone is not yet installed/available send out a zone added intent
            for (AppGroup group : existingAppGroups) {
                if (newdesc.getGroupName().equalsIgnoreCase(group.getDescriptor().getGroupName())) {
                    isNewZoneDone = false;
                    break;
                }
            }

            // all is done for this zone. Send out a zone added broadcast
            if (isNewZoneDone) {
                Intent intent = new Intent("eca.RECOMMENDED_ZONE_ADDED");
                intent.putExtra("state", newdesc.getGroupName());
                EventUtil.sendEvent(appContext, intent);
            }
        }
    }

    /**
     * Case-insensitive package-name lookup in the old config's apps; a null or empty app list
     * gives false.
     */
    private boolean containsApp(AppInfo app, CollectionConfig oldDesc) {
        List<AppCommunityData> oldApps = oldDesc.getExprApps();
        if (oldApps == null || oldApps.isEmpty()) {
            return false;
        }

        for (AppCommunityData oldApp : oldApps) {
            if (app.getPackageName().equalsIgnoreCase(oldApp.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup against the apps currently in the group; a null or empty list gives false.
     */
    private boolean containsAppInList(AppInfo app, AppGroup group) {
        List<AppInfo> oldApps = group.getApps();
        if (oldApps == null || oldApps.isEmpty()) {
            return false;
        }

        for (AppInfo oldApp : oldApps) {
            if (app.getPackageName().equalsIgnoreCase(oldApp.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * This is called to download the Expression List and also download the
     * zip file containing the icons for the expressions.
     */
    public List<CollectionConfig> loadExpressions(String exprId) {
        Logger.i(TAG, "Loading data for " + exprId);

        // Returned empty, not null, when the download fails or yields no list.
        List<CollectionConfig> result = new ArrayList<CollectionConfig>();

        // The lock covers the download, the parse and the assignment of parsedExprList.
        synchronized (lock) {
            try {
                parsedExprList = downloadExprList(exprId);
            } catch (IOException e) {
                Logger.e(TAG, "Error download app info", e);
                return result;
            }
        }
        if (parsedExprList == null) {
            Logger.w(TAG, "exprList is null!");
        } else {
            Logger.i(TAG, "expression descriptor download is finished");
            // Runs before the loop because getCachedIcon only finds icons that this call puts into
            // iconCache from the icon zip that downloadExprList has just fetched.
            loadIconsFromZip(exprId);
            for (RecommExpressionItem i : parsedExprList.recommExpressionItem) {
                CollectionConfig expr = new CollectionConfig();

                // Skips items not yet published or already expired; an item whose publishDate
                // equals the current time is kept. For example, a publishDate one hour ahead skips
                // the item, and so does an expiryDate one minute ago.
                if (i.publishDate > System.currentTimeMillis()) {
                    Logger.d(TAG, "Recommended Expression will be available at: "
                            + i.publishDate);
                    continue;
                } else if (i.expiryDate < System.currentTimeMillis()) {
                    Logger.d(TAG, "Recommended Expression expired at: " + i.expiryDate);
                    continue;
                }

                expr.setExpiryDate(i.expiryDate);
                expr.setPublishDate(i.publishDate);
                expr.setCustomMessage(i.extraInfo);
                expr.setGroupType(AppGroupDescriptor.GroupType.UserDefined);
                expr.setGroupName(i.expressionName);
                // Null when the icon zip had no entry with this name or could not be read.
                Drawable d1 = getCachedIcon(i.iconFileName);
                expr.setIcon(d1);
                // These absolute paths point into the files directory, where saveIcon writes zip
                // images under their entry names.
                expr.setFooter(new File(appContext.getFilesDir(), i.thumbnailFileName).getAbsolutePath());
                expr.setIconUri(new File(appContext.getFilesDir(), i.iconFileName).getAbsolutePath());
                // Same location that loadWallpapers writes each wallpaper to.
                expr.setBgUri(appContext.getFilesDir() + "/" + i.wallPaperFileName);
                expr.setImagePath(BitmapHelper.getInstance().getExprImagePath(appContext, expr));
                // expiryTime receives versionCode and versionCode receives zoneSequence;
                // broadcastZoneChanges compares the expiryTime values.
                expr.setExpiryTime(i.versionCode);
                expr.setVersionCode(i.zoneSequence);
                expr.setDisplayName(i.thumbnailTitle);
                Logger.d(TAG, "expr: " + expr.toString());
                result.add(expr);
            }
        }
        return result;
    }

    /**
     * Downloads the app icon zip of the zone and builds the expressions,
     * including their apps, from the current expression list.
     */
    public List<CollectionConfig> loadAppIcons(String exprId) {
        Logger.i(TAG, "Loading expression related app icon data for " + exprId);
        byte[] bytes = null;
        // Stays null, not empty, when the app icon zip bytes are missing or no expression list has
        // been parsed yet.
        List<CollectionConfig> expressions = null;

        try {
            // Fetches the zone's app icon zip, which fillAppInfo reads icons from for apps that
            // are not installed; a failure is only logged and leaves bytes null.
            bytes = downloadIconInfo(exprId);
        } catch (IOException e) {
            Logger.e(TAG, "Error download app icon info", e);
        }

        if (bytes == null || parsedExprList == null) {
            Logger.w(TAG, "exprList is null when loading app icons!");
        } else {
            // group list
            expressions = new ArrayList<CollectionConfig>();

            synchronized (lock) {
                // Unlike loadExpressions, every item is kept here regardless of its publish and
                // expiry dates.
                for (com.zenvolio.mobilemd.community.apps.domain.RecommExpressionItem i : parsedExprList.recommExpressionItem) {
                    CollectionConfig expr = new CollectionConfig();

                    List<AppCommunityData> collections = new ArrayList<AppCommunityData>();
                    for (com.zenvolio.mobilemd.community.apps.domain.AppMessage app : i.appList.appMessage) {
                        AppCommunityData data = new AppCommunityData();
                        fillAppInfo(exprId, i, app, data);
                        collections.add(data);
                    }

                    expr.setExpiryDate(i.expiryDate);
                    expr.setPublishDate(i.publishDate);
                    expr.setCustomMessage(i.extraInfo);
                    expr.setGroupName(i.expressionName);
                    expr.setGroupType(AppGroupDescriptor.GroupType.UserDefined);
                    // Icon and footer keep the bare file names from the list, whereas
                    // loadExpressions stores absolute paths in the files directory.
                    expr.setIconUri(i.iconFileName);
                    expr.setBgUri(appContext.getFilesDir() + "/" + i.wallPaperFileName);
                    expr.setFooter(i.thumbnailFileName);
                    expr.setImagePath(BitmapHelper.getInstance().getExprImagePath(appContext, expr));
                    expr.setExpiryTime(i.versionCode);
                    expr.setVersionCode(i.zoneSequence);
                    expr.setDisplayName(i.thumbnailTitle);
                    expr.setExprApps(collections);
                    expressions.add(expr);
                }
            }
        }
        return expressions;
    }

    /**
     * Downloads the wallpaper zip of the zone and extracts the wallpaper of
     * each expression.
     */
    public void loadWallpapers(String exprId) {
        Logger.i(TAG, "Loading expression wall-paper data for " + exprId);
        byte[] bytes = null;

        try {
            bytes = downloadWallpaper(exprId);
        } catch (IOException e) {
            Logger.e(TAG, "Error download wall-paper info", e);
        }

        // Does nothing when the download failed or no list has been parsed yet.
        if (bytes == null || parsedExprList == null) {
            Logger.w(TAG, "exprList is null when loading wall-papers!");
        } else {
            synchronized (lock) {
                CommunityFileSource source = new WallpaperRecommendFile(appContext, exprId);

                for (com.zenvolio.mobilemd.community.apps.domain.RecommExpressionItem i : parsedExprList.recommExpressionItem) {
                    // Looks up each wallpaper by its exact file name with no extension added.
                    // loadIconDrawable's saveIcon call writes it to the files directory, and the
                    // returned drawable is not kept.
                    loadIconDrawable(source, i.wallPaperFileName, null);
                }
            }
        }
    }

    /**
     * Fills the label, package, collection name, installed flag, icon and summary. The summary is
     * the package name unless a launcher activity component is picked below.
     */
    private void fillAppInfo(String exprId, RecommExpressionItem group,
            com.zenvolio.mobilemd.community.apps.domain.AppMessage app, AppCommunityData data) {
        data.setLabel(app.appName);
        data.setPackageName(app.packageName);
        data.setCollectionType(group.expressionName);

        boolean installed = isInstalledPackage(app.packageName);
        data.setInstalled(installed);
        PackageManager pm = appContext.getPackageManager();
        Drawable icon = null;
        if (installed) {
            icon = SystemAppHelper.getAppIcon(appContext, app.packageName);
            data.setSummary(app.packageName);
            // Launcher activities are queried only for a plain package name without a slash.
            if (app.packageName != null && !app.packageName.contains("/")) {
                List<ResolveInfo> infoList = SystemAppHelper.queryLauncherActivities(pm, app.packageName, 0);
                if (infoList.size() > 0) {
                    for (ResolveInfo info : infoList) {
                        String componentName = SystemAppHelper.joinComponent(info.activityInfo.packageName,
                                info.activityInfo.name);
                        // With one launcher activity, its component is used. With several, the
                        // first whose label equals appName ignoring case wins; if none matches,
                        // the summary stays the package name.
                        if (infoList.size() == 1) {
                            data.setSummary(componentName);
                            break;
                        } else {
                            try {
                                ActivityInfo actinfo = pm.getActivityInfo(
                                        ComponentName.unflattenFromString(componentName), 0);
                                if (actinfo != null) {
                                    CharSequence appActName = actinfo.loadLabel(pm);
                                    if (appActName != null
                                            && appActName.toString()
                                                    .equalsIgnoreCase(app.appName)) {
                                        data.setSummary(componentName);
                                        break;
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException ne) {
                                // A component that cannot be resolved is logged and skipped, and
                                // the loop goes on with the next one.
                                Logger.e(TAG, "name is not found for " + app.packageName, ne);
                            }
                        }
                    }
                }
            }
        } else {
            // Uninstalled apps take their icon from the zone's app icon zip entry named after the
            // package plus .png, for example com.a.b.png. If that fails, they get the system
            // default activity icon.
            CommunityFileSource communityFileSource = new RecommendZoneIconAttribute(
                    appContext, exprId);
            icon = loadIconDrawable(communityFileSource, app.packageName, ".png");
            if (icon == null) {
                icon = pm.getDefaultActivityIcon();
            }
        }
        data.setIcon(icon);
    }

    /**
     * Downloads the icon zip and the expression list of the zone and parses
     * the list.
     *
     * @return the parsed expression list
     * @throws IOException if the expression list could not be downloaded
     */
    private RecommExpressionList downloadExprList(String exprId) throws IOException {
        // This source is for the expression list itself. The icon zip is fetched first, so
        // loadIconsFromZip can open it right after this method returns.
        CommunityFileSource source = new ExprListFile(appContext, RECOMM_FILE_PREFIX, exprId);
        CommunityFileDownloader downloader = new CommunityFileDownloader(appContext, source);

        Logger.i(TAG, "File path to download " + source.getUrl());

        // Read the zip file of icons.
        CommunityFileSource file = new ExprIconFile(appContext, exprId);
        CommunityFileDownloader iconDownloader = new CommunityFileDownloader(appContext, file);
        Logger.i(TAG, "Icon file path to download " + file.getUrl());
        // The icon bytes are not used here. The cached zip is then checked at its community path
        // and deleted if it does not open as a zip.
        iconDownloader.readBytes();
        updated = iconDownloader.isFetching();
        if (!isValidZipFile(file.getFileName())) {
            iconDownloader.deleteCache();
        }

        // Null bytes become an IOException, which loadExpressions turns into an empty result.
        byte[] bytes = downloader.readBytes();

        if (bytes == null) {
            throw new IOException("Unable to download file");
        }

        Wire wire = WireProvider.getWire();
        try {
            // On a parse failure, the cached list file is deleted and the method returns the
            // static expressionList as it stood, which is null if no parse has succeeded yet.
            expressionList = wire.parseFrom(bytes, RecommExpressionList.class);
        } catch (java.lang.IllegalStateException e) {
            Logger.e(TAG,
                    "IllegalStateException: cannot parse app category wire byte contents, deleting cache file: "
                            + downloader.getSource().getFileName());
            downloader.deleteCache();
        }
        return expressionList;
    }

    private byte[] downloadIconInfo(String exprId) throws IOException {
        CommunityFileSource source = new ExprListFile(appContext, RECOMM_FILE_PREFIX, exprId);

        Logger.i(TAG, "File path to download " + source.getUrl());
        // Read the zip file of icons.
        CommunityFileSource file = new RecommendZoneIconAttribute(appContext, exprId);
        CommunityFileDownloader downloader = new CommunityFileDownloader(appContext, file);
        Logger.i(TAG, "Icon file path to download " + file.getUrl());

        byte[] bytes = downloader.readBytes();
        updated = downloader.isFetching();
        if (!isValidZipFile(file.getFileName())) {
            downloader.deleteCache();
        }
        return bytes;
    }

    private byte[] downloadWallpaper(String exprId) throws IOException {
        CommunityFileSource source = new ExprListFile(appContext, RECOMM_FILE_PREFIX, exprId);

        Logger.i(TAG, "File path to download " + source.getUrl());
        // Read the zip file of wallpapers.
        CommunityFileSource file = new WallpaperRecommendFile(appContext, exprId);
        CommunityFileDownloader downloader = new CommunityFileDownloader(appContext, file);
        Logger.i(TAG, "Icon file path to download " + file.getUrl());

        byte[] bytes = downloader.readBytes();
        updated = downloader.isFetching();
        if (!isValidZipFile(file.getFileName())) {
            downloader.deleteCache();
        }
        return bytes;
    }

    /**
     * Reads the cached expression list and reloads the app icons of its
     * expressions.
     */
    public List<CollectionConfig> readCachedExprs(String exprId) {
        // Null when the cached list file is missing or holds no items.
        List<CollectionConfig> expressions = null;
        final CommunityFileSource source = new ExprListFile(appContext, RECOMM_FILE_PREFIX, exprId);
        // The local path is the community directory plus recommzone/<zone>_recomm.expressions, the
        // name ExprListFile gives the list.
        File destFile = new File(CommunityUtil.getCommunityDirPath(appContext), source.getFileName());

        // Before continue, check that the file exists
        if (!destFile.exists()) {
            return null;
        }

        Closer scope = Closer.create();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(destFile.getPath());
            // Registered with the Closer, so the finally block closes the stream on every path,
            // including the early return.
            scope.register(in);
            ByteStreams.copy(in, os);

            Wire wire = WireProvider.getWire();
            byte[] data = os.toByteArray();
            if (data == null) {
                return null;
            }
            // Any read or parse error is only logged. parsedExprList then keeps its earlier value,
            // so the check below may go on with a list from a previous load.
            parsedExprList = wire.parseFrom(data, RecommExpressionList.class);
        } catch (java.lang.IllegalStateException e) {
            Logger.e(TAG,
                    "IllegalStateException: cannot parse app category wire byte contents, deleting cache file: "
                            + destFile.getPath());
        } catch (Exception e) {
            Logger.e(TAG, "while reading bytes cache", e);
        } finally {
            try {
                scope.close();
            } catch (IOException e) {
                // nothing to do
            }
        }

        if (parsedExprList != null && parsedExprList.recommExpressionItem != null
                && parsedExprList.recommExpressionItem.size() != 0) {

            // Builds the expressions with their apps through loadAppIcons, so the result is null
            // when the app icon zip bytes cannot be read.
            expressions = loadAppIcons(exprId);
        }

        return expressions;
    }

    /**
     * True only when the package manager knows the package; a null name or a NameNotFoundException
     * gives false.
     */
    private boolean isInstalledPackage(String pkg) {
        boolean result = false;
        if (pkg != null) {
            PackageManager pm = appContext.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                if (info != null) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Opens the source's cached zip and looks up the name, with ext appended when ext is non-null.
     * It decodes the entry, writes it to the files directory under the entry name and returns it;
     * a missing entry or an IOException returns null.
     */
    private Drawable loadIconDrawable(CommunityFileSource source, String name, String ext) {
        ZipFile file = null;
        String iconName = name;
        Closer scope = Closer.create();
        try {
            file = new ZipFile(CommunityUtil.getCommunityFile(appContext, source.getFileName()));
            if (ext != null) {
                iconName = name + ext;
            }
            ZipEntry entry = file.getEntry(iconName);

            if (null != entry) {
                InputStream is = file.getInputStream(entry);
                scope.register(is);
                Drawable d1 = Drawable.createFromStream(is, null);
                saveIcon(appContext, d1, iconName);
                return d1;
            }
        } catch (IOException e) {
            Logger.d(TAG,
                    "Unable to open icon file." );
        } finally {
            try {
                if (file != null) {
                    // The zip and the entry stream are closed on every path; a close failure is
                    // only logged.
                    file.close();
                }
                scope.close();
            } catch (IOException e) {
                Logger.w(TAG,
                        "Unable to close stream");
            }
        }
        Logger.v(TAG, "Unable to get icon for " + iconName + " in " + source.getFileName());
        return null;
    }

    /**
     * Decodes every entry of the zone's icon zip, saves each under its entry name and caches it in
     * iconCache. An IOException ends the loop and keeps the entries handled before it.
     */
    private void loadIconsFromZip(String exprId) {
        ZipFile file = null;
        Closer scope = Closer.create();
        try {
            CommunityFileSource source = new ExprIconFile(appContext, exprId);
            file = new ZipFile(CommunityUtil.getCommunityFile(appContext, source.getFileName()));
            Enumeration<? extends ZipEntry> ezip = file.entries();
            while (ezip.hasMoreElements()) {
                ZipEntry z = ezip.nextElement();
                // Each entry stream is registered with the Closer, and all of them are closed
                // together in the finally block.
                Drawable icon = Drawable.createFromStream(scope.register(file.getInputStream(z)), null);
                saveIcon(appContext, icon, z.getName());
                iconCache.put(z.getName(), icon);
            }
        } catch (IOException e) {
            Logger.d(TAG,
                    "Unable to open icon file." );
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
                scope.close();
            } catch (IOException e) {
                Logger.w(TAG,
                        "Unable to close stream");
            }
        }
    }

    private Drawable getCachedIcon(String icon) {
        return iconCache.get(icon);
    }

    /**
     * Get the BitmapDrawable in the drawable object and convert it to a PNG/Jpg
     * file in the app's files directory.
     */
    public static void saveIcon(Context context, Drawable icon, String name) {
        // The name is resolved against the files directory and refused if it lands outside it, for
        // example ../x.
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, name);
        OutputStream ostream = null;
        try {
            if (!isInsideDir(filesDir, file)) {
                Logger.w(TAG, "Icon name points outside the files directory: " + name);
                return;
            }
            ostream = new FileOutputStream(file);
            // A null drawable or one that is not a BitmapDrawable makes this throw; the generic
            // catch logs it and the caller gets no signal.
            BitmapDrawable bmpDrawable = (BitmapDrawable) icon;
            Bitmap bmp = bmpDrawable.getBitmap();
            // The format follows the name: any name containing png, such as a.png, is saved as
            // PNG, and anything else, such as bg.jpg, as JPEG, both at quality 100.
            if (name.contains("png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            }
        } catch (FileNotFoundException fe) {
            Logger.w(TAG, "file not found.", fe);
        } catch (Exception e) {
            Logger.w(TAG, "IO exception.", e);
        } finally {
            try {
                if (ostream != null) {
                    ostream.close();
                }
            } catch (IOException e) {
                Logger.w(TAG, "IO exception.", e);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The trailing separator keeps
     * a sibling such as /data/files2 from passing for /data/files. The directory itself also
     * fails, because its path lacks the trailing separator.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * True only if the file opens as a zip; a missing file, a bad zip or any other error gives
     * false. An IOException from closing the zip is thrown to the caller.
     */
    private boolean isValidZipFile(String fileName) throws IOException {
        boolean isValid = false;
        File sourceFile = new File(CommunityUtil.getCommunityDirPath(appContext),
                fileName);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceFile);
            isValid = true;
        } catch (ZipException z) {
            Logger.e(TAG,
                    "Invalid zip file: " + sourceFile.getAbsolutePath());
            isValid = false;
        } catch (FileNotFoundException e) {
            Logger.e(TAG,
                    "isValidZipFile FileNotFoundException: " + e.getMessage());
            isValid = false;
        } catch (Exception ex) {
            Logger.e(TAG,
                    "Invalid zip file: ");
            isValid = false;
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return isValid;
    }
}
