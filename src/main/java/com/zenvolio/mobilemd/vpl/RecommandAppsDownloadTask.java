/*
 * Scheduled task that loads app infos for the country code derived from the configuration's mobile
 * country code. It then filters that list against every app group descriptor except location-based
 * ones and logs each filtered result.
 */
package com.zenvolio.mobilemd.vpl;

import android.content.Context;

import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.AppInfoManager;
import app.launcher.CollectionDataAccess;
import app.launcher.CommunityUtil;
import app.launcher.ComponentFactory;
import app.launcher.Logger;
import app.launcher.ScheduledTask;

import java.util.List;

public class RecommandAppsDownloadTask implements ScheduledTask {
    @Override
    public boolean run(Context context) {
        Logger.v("RecommandAppsDownloadTask", "begin down load recommanded apps.");

        AppInfoManager appInfoMgr = ComponentFactory.getComponent(AppInfoManager.class);
        List appList = appInfoMgr.loadAppInfos(CommunityUtil.getCountryCode(context.getResources()
                .getConfiguration().mcc));

        CollectionDataAccess collDataAcc = CollectionDataAccess.getInstance(context);
        for (AppGroupDescriptor d : ComponentFactory.getComponent(AppGroupManager.class).getAllDescriptors()) {
            if (d.getGroupType() == AppGroupDescriptor.GroupType.LocationBased) {
                // location based groups are skipped
                continue;
            }

            // The same unfiltered appList is passed to the filter for each group.
            List returnedAppList = collDataAcc.filterApps(d,
                appList);
            Logger.d("RecommandAppsDownloadTask", "populateRecommCache returned appList is " + returnedAppList);
        }

        // Returns true whenever the loop finishes, because exceptions from the lookups or the
        // filtering are not caught here.
        return true;
    }
}
