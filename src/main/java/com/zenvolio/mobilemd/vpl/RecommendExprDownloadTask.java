/*
 * Scheduled task that refreshes recommended expression collections for the device's country code.
 * It reads the cached expressions, loads fresh ones and re-registers them in the
 * ComponentRegistry. It then merges separately loaded app icons into them, broadcasts zone changes
 * between the old and new lists, and loads wallpapers. The steps run in that fixed order inside
 * one try block, so the first exception skips everything after it and makes run return false. Each
 * stage's duration is logged in whole seconds.
 */
package com.zenvolio.mobilemd.vpl;

import android.content.Context;

import app.launcher.AppGroupDescriptor;
import app.launcher.ComponentRegistry;
import app.launcher.ComponentFactory;
import app.launcher.CommunityUtil;
import app.launcher.CollectionConfig;
import app.launcher.AppGroupManager;
import app.launcher.Logger;
import app.launcher.RecommendExprDataManager2;
import app.launcher.ScheduledTask;

import java.util.List;

public class RecommendExprDownloadTask implements ScheduledTask {
    /**
     * Both fields are assigned at the start of every run, so they hold the values from the latest
     * call.
     */
    private Context context;
    private RecommendExprDataManager2 recommCache;

    @Override
    public boolean run(Context context) {
        boolean result = true;

        this.context = context;
        this.recommCache = ComponentFactory.getComponent(RecommendExprDataManager2.class);

        Logger.v("RecommendExprDownloadTask", "begin down load recommended expressions.");
        try {
            long timeBegin = System.currentTimeMillis();

            String mcc = CommunityUtil.getCountryCode(context.getResources()
                    .getConfiguration().mcc);

            // The cached list is read before the fresh load so that broadcastZoneChanges can
            // compare old and new.
            List<CollectionConfig> oldExprDescriptors = recommCache.readCachedExprs(mcc);
            List<CollectionConfig> exprDescriptors = recommCache.loadExpressions(mcc);

            this.recommCache.isUpdated();

            List<AppGroupDescriptor> customDescriptors = ComponentFactory
                    .getComponent(AppGroupManager.class).getCustomDescriptors();

            ComponentRegistry cr = ComponentFactory.getComponent(ComponentRegistry.class);
            // The registry is cleared and refilled only when the new list is non-empty and custom
            // descriptors exist; otherwise the previous registrations stay in place.
            if (exprDescriptors != null && customDescriptors != null && !exprDescriptors.isEmpty())
            {
                cr.clear();

                for (CollectionConfig d : exprDescriptors)
                cr.register(d.getGroupName(), d);
            }

            long timeLoadingDescriptors = System.currentTimeMillis();

            // Integer division gives whole seconds, so a stage taking 2500 ms logs as 2.
            Logger.v("RecommendExprDownloadTask", "loaded descriptor: " + (timeLoadingDescriptors - timeBegin) / 1000);

            if (exprDescriptors != null && exprDescriptors.size() > 0) {
                List<CollectionConfig> exprAppIconList = recommCache.loadAppIcons(mcc);
                if (exprAppIconList != null && exprAppIconList.size() > 0) {
                    // copy the filled exprApps from the loaded descriptors
                    // into the active descriptors
                    for (CollectionConfig descriptor : exprDescriptors) {
                        copyIconFrom(exprAppIconList, descriptor);
                    }
                }

                // Runs whether or not any icons were found, but only when the new expression list
                // is non-empty.
                recommCache.broadcastZoneChanges(oldExprDescriptors, exprDescriptors);
            }

            long timeAppIcons = System.currentTimeMillis();

            Logger.v("RecommendExprDownloadTask", "loaded app icons: " + (timeAppIcons - timeLoadingDescriptors) / 1000);

            // Wallpapers are loaded even when no expressions came back.
            recommCache.loadWallpapers(mcc);
            long timeWallpapers = System.currentTimeMillis();

            Logger.v("RecommendExprDownloadTask", "loaded wall-paper: " + (timeWallpapers - timeAppIcons) / 1000);

        } catch (Exception ex) {
            result = false;
            Logger.d("RecommendExprDownloadTask", "RecommendExprDownloadTask failed");
        }

        return result;
    }

    /**
     * Copies the expr apps of the first entry in list whose group name matches fromId's, ignoring case,
     * onto fromId; fromId is left unchanged when nothing matches.
     */
    private void copyIconFrom(List<CollectionConfig> list, CollectionConfig fromId) {
        for (CollectionConfig descriptor : list) {
            boolean equal = descriptor.getGroupName().equalsIgnoreCase(fromId.getGroupName());
            if (equal) {
                List appList = descriptor.getExprApps();
                fromId.setExprApps(appList);
                break;
            }
        }
    }
}
