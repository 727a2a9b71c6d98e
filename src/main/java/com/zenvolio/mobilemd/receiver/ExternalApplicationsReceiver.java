/*
 * When apps on external storage become available, a new thread adds the changed packages to
 * LaunchListCache and IconLoader. It then stores the install time and dangerous permissions for
 * each package it resolves, and finally rebuilds collections and sends a local ready broadcast.
 * The thread captures the context and the intent, and onReceive returns as soon as the thread
 * starts. Every other action is ignored.
 */
package com.zenvolio.mobilemd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.launcher.AndroidPermission;
import app.launcher.AppUsageRecord;
import app.launcher.AppService;
import app.launcher.ComponentFactory;
import app.launcher.IconLoader;
import app.launcher.LauncherUtils;
import app.launcher.LaunchListCache;
import android.support.v4.content.LocalBroadcastManager;
import app.launcher.Logger;
import app.launcher.PermissionHelper;

import java.util.Date;
import java.util.Set;

public class ExternalApplicationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Logger.d("ExternalApplicationsReceiver", "intent is null.");
            return;
        }
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction())) {
            Logger.d("ExternalApplicationsReceiver",
                    "received action Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
            // need run in thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // EXTRA_CHANGED_PACKAGE_LIST holds the package names that became available.
                    // Without it nothing is updated and no ready event is sent.
                    String[] packages = intent
                            .getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                    if (packages == null) {
                        Logger.d("ExternalApplicationsReceiver", "packages is null.");
                        return;
                    }
                    // Both caches take the whole batch before any per-package record work starts.
                    LaunchListCache.getInstance(context).addPackages(packages);
                    
                    ComponentFactory.getComponent(IconLoader.class).addPackages(packages);
                    
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pinfo = null;
                    for (int i = 0; i < packages.length; i++) {
                        try {
                            // Flags 0 ask only for basic package info, which covers versionName,
                            // packageName and firstInstallTime.
                            pinfo = pm.getPackageInfo(packages[i], 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            // A failed lookup is logged and the loop goes on to the next package.
                            Logger.e("ExternalApplicationsReceiver",
                                            "NameNotFoundException in setting info for app from SD.", e);
                        }
                        // Packages with a version name, or whose name contains "zenvolio", are
                        // saved with install time and dangerous permissions.
                        if (pinfo != null && (pinfo.versionName != null || pinfo.packageName.contains("zenvolio"))) {
                            AppUsageRecord data = AppService.getInstance(context).loadAppDataFromPackage(pinfo.packageName);
                            // firstInstallTime is in milliseconds since the epoch, which Date
                            // takes as it is.
                            data.setInstallTime(new Date(pinfo.firstInstallTime));
                            AppService.getInstance(context).saveOrUpdateApp(data);
                            // Dangerous permissions are looked up and saved per package after its
                            // app record is stored.
                            Set<AndroidPermission> dangerousPerms = PermissionHelper
                                    .getDangerousPermissions(context, pinfo.packageName);
                            PermissionHelper.savePermissions(context, dangerousPerms,
                                    pinfo.packageName);
                        }
                    }
                    // The ready event goes out once the caches and app records above are
                    // updated, so listeners read the new apps.
                    sendExternalReadyEvent(context);
                }
            }).start();
        }
    }
    
    /**
     * initCollections runs before the event goes out. LocalBroadcastManager delivers it only to
     * receivers registered in this process.
     */
    private void sendExternalReadyEvent(Context context) {
        Logger.i("ExternalApplicationsReceiver", "send external ready event");
        LauncherUtils.initCollections();
        Intent intent =
                new Intent("com.zenvolio.mobilemd.externalAppReady");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
