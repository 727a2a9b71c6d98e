/*
 * Keeps launcher state in step with package broadcasts by updating the icon cache, widget caches
 * and previews, app groups and collections, location-zone data, and category requests to
 * AppGrouperService. onReceive first filters out intents without an action or a package URI, and
 * this app's own package. It also skips the added and removed halves of an update (EXTRA_REPLACING
 * set on any action but PACKAGE_REPLACED), and any event that arrives while WidgetService reports
 * unavailable. The action then picks one branch: changed, removed, replaced, or a fall-through
 * treated as an install. Removed and added packages also start AppGrouperService with a category
 * request that carries the package name.
 */
package com.zenvolio.mobilemd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvolio.mobilemd.apps.AppGrouperService;

import app.launcher.AppGroupManager;
import app.launcher.AppListParser;
import app.launcher.CollectionListener;
import app.launcher.IconLoader;
import app.launcher.KnownAppNames;
import app.launcher.LauncherUtils;
import app.launcher.Logger;
import app.launcher.ComponentFactory;
import app.launcher.LocationZoneAppDataAccess;
import app.launcher.WidgetLoader;
import app.launcher.WidgetPreviewCache;
import app.launcher.WidgetService;

/*
 * Receiver for application install, remove, replace and change events.
 */
public class ApplicationInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Uri packageUri = intent.getData();
        if (packageUri == null) {
            Logger.w("ApplicationInstallReceiver", "Package uri not available");
            return;
        }

        // For a package: URI the scheme-specific part is the bare package name, e.g.
        // package:com.example.app gives com.example.app.
        String pkgName = packageUri.getEncodedSchemeSpecificPart();
        String action = intent.getAction();
        boolean isReplacing = intent.getBooleanExtra(
                Intent.EXTRA_REPLACING, false);
        // The comparison ignores case, and a null name skips this check and goes on down the
        // branches.
        if (pkgName != null && pkgName.equalsIgnoreCase(context.getPackageName())) {
            // ignore self
            return;
        } else if (isReplacing && !action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
            // During an update the system sends REMOVED and ADDED with EXTRA_REPLACING true before
            // REPLACED, so those two are only logged here and only the REPLACED branch does the
            // work.
            Logger.i("ApplicationInstallReceiver", "do nothing for " + action
                    + " with Replacing: " + isReplacing + " extra");
        } else if (!ComponentFactory.getComponent(WidgetService.class).isAvailable()) {
            // Events that come in before WidgetService is available are logged and lost, and
            // nothing here retries them.
            Logger.e("ApplicationInstallReceiver", "db is not ready yet.  Ignoring: " + intent);
        } else {
            if (Intent.ACTION_PACKAGE_CHANGED.equalsIgnoreCase(action)) {
                Logger.i("ApplicationInstallReceiver",
                        "this is action for package changed, do update");
                // PACKAGE_CHANGED also covers component enable and disable, so the current enabled
                // state decides the path. A disabled app is withdrawn from icons, collections,
                // location zones and the collection listener. An enabled one is re-added to the
                // icon cache and the location group is refreshed.
                if (!AppListParser.isAppEnabled(context, pkgName)) {
                    Logger.i("ApplicationInstallReceiver",
                            "this app has been disable, do update for " + pkgName);
                    ComponentFactory.getComponent(IconLoader.class).removePackage(pkgName);
                    LauncherUtils.removeAppFromCollections(context, pkgName);
                    LauncherUtils.notifyLocationAppChanged(context, pkgName);
                    ComponentFactory.getComponent(CollectionListener.class).removeAppByPackage(pkgName);
                } else {
                    ComponentFactory.getComponent(IconLoader.class).addPackage(pkgName);
                    LauncherUtils.refreshLocationGroup(context);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                // clear from hidden application list
                ComponentFactory.getComponent(LocationZoneAppDataAccess.class).removeHiddenAppEverywhere(pkgName);
                // app removed
                ComponentFactory.getComponent(KnownAppNames.class).loadDefaults();
                ComponentFactory.getComponent(IconLoader.class).removePackage(pkgName);
                LauncherUtils.removeAppFromGroups(pkgName);
                // The group manager is reloaded only after removeAppFromGroups, so it reloads from
                // the pruned groups.
                ComponentFactory.getComponent(AppGroupManager.class).reload();
                ComponentFactory.getComponent(WidgetLoader.class).removePackageCache(pkgName);
                WidgetPreviewCache.getInstance().deletePreviews(pkgName);
                // remove from auto zone
                ComponentFactory.getComponent(CollectionListener.class).removeAppByPackage(pkgName);
                // The removed package's category update is handed to AppGrouperService, not done
                // in this receiver.
                context.startService(new Intent(context, AppGrouperService.class)
                        .setAction("ACTION_UPDATE_APP_CATEGORY_REQUEST").putExtra("packageName", pkgName));
            } else if (Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(action)) {

                // app updated
                final Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(pkgName);
                // Packages with no launch intent stop here, so no cache is touched and the closing
                // debug log is skipped too.
                if (launchIntent == null) {
                    return;
                }
                // The icon and widget cache entries are refreshed in place, old widget previews
                // are deleted, and the app is pulled from collections and reported to location
                // zones.
                ComponentFactory.getComponent(IconLoader.class).refreshPackage(pkgName);
                ComponentFactory.getComponent(WidgetLoader.class).updatePackageCache(pkgName);
                WidgetPreviewCache.getInstance().deletePreviews(pkgName);
                LauncherUtils.removeAppFromCollections(context, pkgName);
                LauncherUtils.notifyLocationAppChanged(context, pkgName);
            } else {
                // app added
                ComponentFactory.getComponent(KnownAppNames.class).loadDefaults();
                final Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(pkgName);
                // As for an update, a package with no launch intent ends here, after the known
                // names were already reloaded.
                if (launchIntent == null) {
                    return;
                }
                // Any collection entry for the package is cleared before it is added to the icon
                // and widget caches.
                LauncherUtils.removeAppFromCollections(context, pkgName);
                ComponentFactory.getComponent(IconLoader.class).addPackage(pkgName);
                ComponentFactory.getComponent(WidgetLoader.class).addPackageCache(pkgName);
                context.startService(new Intent(context, AppGrouperService.class)
                        .setAction("ACTION_LATEST_APP_CATEGORY_REQUEST").putExtra("packageName", pkgName));
            }
            // Reached by every branch that doesn't return early.
            Logger.d("ApplicationInstallReceiver", "request category " + pkgName + " Action:"
                    + action);
        }
    }
}
