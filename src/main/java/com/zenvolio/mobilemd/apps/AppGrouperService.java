/*
 * Handles three intent actions on a background worker thread. The pending action runs once,
 * guarded by a preference flag: it sends every installed package that is also in the launch list
 * cache. The latest action sends a single package, and the update action removes a package from
 * every stored group. Categories come back from a JSON POST to a URL held in the policy store. The
 * response maps category names to package lists, is cut to eight entries per category, and is
 * saved as AppGroups through AppGroupManager. A network failure enables NetworkChangeReceiver, and
 * a completed pending request disables it again. requestedPackageName carries the package from
 * onHandleIntent to applyLatestCategories.
 */
package com.zenvolio.mobilemd.apps;

import app.launcher.AppGroupManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.receiver.NetworkChangeReceiver;

import app.launcher.AppGroupDescriptor;
import app.launcher.AppInfo;
import app.launcher.AppListParser;
import app.launcher.AppGroup;
import app.launcher.CollectionDataAccess;
import app.launcher.CollectionRepository;
import app.launcher.PolicyManager2;
import app.launcher.AppGroupMapper;
import app.launcher.FeedbackJsonWriter;
import com.google.gson.JsonSyntaxException;
import app.launcher.Logger;
import app.launcher.ComponentFactory;
import app.launcher.StringUtils;
import com.google.gson.reflect.TypeToken;
import app.launcher.LaunchListCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class AppGrouperService extends IntentService {

    /**
     * Assigned at the start of each onHandleIntent; saveCategory and getInstalledPackageNames read
     * it.
     */
    private Context context;
    /**
     * Set by the latest and update actions before any response is handled; for the pending action
     * it keeps whatever a previous intent left.
     */
    private String requestedPackageName = null;
    public AppGrouperService() {
        super("AppGrouperService");
    }


    /**
     * IntentService calls this on one worker thread, one intent at a time, so the shared fields
     * are not written concurrently by this method.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        context = this;
        if (intent == null) {
            Logger.d("AppGrouperService", "bad intent!!");
            return;
        }

        final String action = intent.getAction();
        if (StringUtils.isEmpty(action)) {
            Logger.d("AppGrouperService", "bad action!!");
            return;
        }

        Logger.d("AppGrouperService", "onHandleIntent, action=" + action);

        if ("ACTION_PENDING_APP_CATEGORY_REQUEST".equals(action)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag is written only after a non-empty pending response is applied, so until
            // then every pending intent refetches all packages.
            boolean alreadyRequested = prefs.getBoolean("prefs_collection_app_mapping_request_key2", false);
            if (!alreadyRequested) {
                // May be null when the launch list cache has no package set.
                List<String> packageNames = getInstalledPackageNames();
                Map result = requestAppCategories(packageNames);
                handleCategoryResponse(result, action);
            }
        }
        else if ("ACTION_LATEST_APP_CATEGORY_REQUEST".equals(action)) {
                // A missing extra gives null, and the request is skipped.
                requestedPackageName = intent.getStringExtra("packageName");
            if(!StringUtils.isEmpty(requestedPackageName)) {
                List<String> packageNames = new ArrayList<String>();
                packageNames.add(requestedPackageName);
                Map result = requestAppCategories(packageNames);
                handleCategoryResponse(result, action);
            }
        }
        else if("ACTION_UPDATE_APP_CATEGORY_REQUEST".equals(action)) {
            requestedPackageName = intent.getStringExtra("packageName");
            // A null or empty name makes removeAppFromCategories return at once.
            removeAppFromCategories(requestedPackageName);
        }
        else {
            Logger.d("AppGrouperService", "Not a valid action");
        }
    }

    private void setNetworkReceiverEnabled(boolean enabled) {
        PackageManager pm = getPackageManager();
        // The receiver is toggled through the component state, and DONT_KILL_APP keeps the process
        // running while the state changes.
        ComponentName cn = new ComponentName(this, NetworkChangeReceiver.class);
        int sta = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(cn, sta, PackageManager.DONT_KILL_APP);
    }

    private void removeAppFromCategories(String appPackageName) {
        if(StringUtils.isEmpty(appPackageName))
            return;
        AppGroupManager collectionRepository = ComponentFactory.getComponent(AppGroupManager.class);
        List<AppGroupDescriptor> currentGroupDescriptors = collectionRepository.getAllDescriptors();
        if ((currentGroupDescriptors == null) || (currentGroupDescriptors.size() == 0))
            return;

        for (AppGroupDescriptor tDescriptor : currentGroupDescriptors) {
            List<AppInfo> savedApps = collectionRepository.getGroupForDescriptor(tDescriptor).getApps();
            if ((savedApps == null) || (savedApps.size() == 0))
                continue;
            // Each match copies the saved list without that app and stores a new group under the
            // same descriptor. The loop still walks the original savedApps, so if two entries
            // match, each copy is built from the original list.
            for(AppInfo eachApp : savedApps) {
                if(appPackageName.equalsIgnoreCase(eachApp.getPackageName())) {
                    List<AppInfo> newList = new ArrayList<AppInfo>();
                    newList.addAll(savedApps);
                    newList.remove(eachApp);
                    AppGroup myCarrierGroup = new AppGroup();
                    myCarrierGroup.setApps(newList);
                    myCarrierGroup.setDescriptor(tDescriptor);
                    collectionRepository.addGroup(myCarrierGroup);
                }
            }

        }
    }

    private Map requestAppCategories(List<String> packageNames) {

        // The URL is read from section "mobileMD", key "categoryRequestUrl"; the empty default
        // makes this method return null before any network call.
        final String url = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD", "categoryRequestUrl", "");

        if (StringUtils.isEmpty(url)) {
            Logger.e("AppGrouperService", "error with url configuration");
            return null;
        }

        FeedbackJsonWriter jsonWriter = new FeedbackJsonWriter();
        Map result = null;
        HttpClient httpClient = new DefaultHttpClient();
        // Sets a 30000 ms socket read timeout; no connection timeout is set here.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
        try {
            Logger.v("AppGrouperService", "connecting to ...." + url);
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // The body is the package list as a JSON array, for example ["a.b","c.d"].
            String jsonString = jsonWriter.toJson(packageNames);
            Logger.d("AppGrouperService", "client request json: " + jsonString);
            StringEntity stringEntity = new StringEntity(jsonString);
            httpPost.setEntity(stringEntity);
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine status = response.getStatusLine();
            // Any status other than 200 becomes an IOException and reaches the handler that
            // enables the network receiver.
            if (status.getStatusCode() != 200)
                throw new IOException("Invalid response from server: " + status.toString());

            HttpEntity entity = response.getEntity();
            final String responseStr = EntityUtils.toString(entity);
            Logger.v("AppGrouperService", "response from server: " + responseStr);

            String jstr = responseStr;
            FeedbackJsonWriter reader = new FeedbackJsonWriter();
            // Expects an object mapping each category to an array of package names, for example
            // {"Games":["a.b"],"Extra":["c.d"]}.
            result = reader.fromJson(jstr, new TypeToken<Map<String, List<String>>>() {}.getType());

        } catch (IOException ex) {
            Logger.e("AppGrouperService", "error: ", ex);
            // Only I/O failures, including a non-200 status, enable the receiver; every failure
            // path returns null.
            setNetworkReceiverEnabled(true);
            return null;
        } catch (JsonSyntaxException ex) {
            Logger.e("AppGrouperService", "json is not a valid representation for an object of Type map: ", ex);
            return null;
        }
        catch (Exception ex) {
            Logger.e("AppGrouperService", "error: ", ex);
            return null;
        } finally {
            // Runs on every path, including the returns in the catch blocks, so the client's
            // connections are released.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    private void handleCategoryResponse(Map result, String requestActionType) {
        if ((result == null) || (result.isEmpty())) {
            Logger.w("AppGrouperService", "Invalid response!!");
            return;
        }
        // Keep at most 8 apps per category.
        Set<Entry<String, List<String>>> entrySet = result.entrySet();
        // Example: a category with 11 packages gets subList(0, 8), keeping indices 0 to 7;
        // setValue writes that view back into the same map.
        for (Entry<String, List<String>> mEntry:entrySet) {
            List<String> value = mEntry.getValue();
            if (value.size() > 8) {
                value = value.subList(0, 8);
                mEntry.setValue(value);
            }
        }

        // A failed request returns before this point, so the flag stays false and the next pending
        // intent retries the whole request.
        if ("ACTION_PENDING_APP_CATEGORY_REQUEST".equals(requestActionType)) {
            applyPendingCategories(result);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean flag = prefs.getBoolean("prefs_collection_app_mapping_request_key2", false);
            if (!flag) {
                Logger.d("AppGrouperService", "flag set: pending apps request done..");
                // apply writes the flag asynchronously; disabling the receiver then stops further
                // network-change triggers.
                prefs.edit().putBoolean("prefs_collection_app_mapping_request_key2", true).apply();
                setNetworkReceiverEnabled(false);
            }
        }
        else if ("ACTION_LATEST_APP_CATEGORY_REQUEST".equals(requestActionType)) {
            applyLatestCategories(result);
        }

    }

    private void applyLatestCategories(Map result) {
        CollectionDataAccess collectionDataAccess = CollectionDataAccess.getInstance(this);
        Set<Entry<String, List<String>>> entrySet = result.entrySet();
        for (Entry<String, List<String>> mEntry:entrySet) {
            String key = mEntry.getKey();

            // The "Extra" key is skipped case-insensitively here and in applyPendingCategories.
            if("Extra".equalsIgnoreCase(key))
                continue;

            List<String> value = mEntry.getValue();
            Set<String> packageSet = new HashSet<String>(value);
            // Only the first category in iteration order that contains the package is updated,
            // because of the break below.
            if(packageSet != null && packageSet.contains(requestedPackageName)) {
                // A descriptor with a null icon is built only as the lookup key for the stored
                // package names.
                AppGroupDescriptor tempGroup = new AppGroupDescriptor(key, null, AppGroupDescriptor.GroupType.Reserved);
                List<String> existingPackages = collectionDataAccess.getPackageNames(tempGroup);
                if(existingPackages!=null && existingPackages.size()>0) {
                    Set<String> existingPackageSet = new HashSet<String>(existingPackages);
                    // The package is appended only if absent, so no duplicate is stored; the
                    // category is saved without an icon.
                    if(!existingPackageSet.contains(requestedPackageName)) {
                        existingPackages.add(requestedPackageName);
                        saveCategory(key, existingPackages, false);
                    }
                }
                else {
                    // With no stored packages, the category is created holding just the requested
                    // package.
                    List<String> tempList = new ArrayList<String>();
                    tempList.add(requestedPackageName);
                    saveCategory(key, tempList, false);
                }
                break;
            }
        }
    }

    private void applyPendingCategories(Map result) {
        Set<Entry<String, List<String>>> entrySet = result.entrySet();
        for (Entry<String, List<String>> mEntry:entrySet) {
            String key = mEntry.getKey();
            if("Extra".equalsIgnoreCase(key))
                continue;
            List<String> value = mEntry.getValue();
            // Pending results are saved with icons, and each category goes to the group manager
            // through addGroup.
            saveCategory(key, value, true);
        }
    }

    private void saveCategory(String category, List<String> packageNames, boolean showCategoryIcon) {
        // Turns package names into AppInfo objects using the service context set in
        // onHandleIntent.
        List<AppInfo> appInfos = AppListParser.getAppInfos(context, packageNames);
        CollectionRepository collectionRepo = ComponentFactory.getComponent(CollectionRepository.class);
        AppGroupDescriptor carrierGroup = null;
        if (showCategoryIcon) {
            // The same asset icon name is used to load the drawable and is stored on the
            // descriptor with the category's background URI.
            String assetIconName = AppGroupMapper.getIconName(category);
            carrierGroup = new AppGroupDescriptor(category, AppGroupMapper.loadIconDrawable(context, assetIconName), AppGroupDescriptor.GroupType.Reserved, AppGroupMapper.getBackgroundUri(category), assetIconName);
        }
        else {
            carrierGroup = new AppGroupDescriptor(category, null, AppGroupDescriptor.GroupType.Reserved);
        }
        AppGroup myCarrierGroup = new AppGroup();
        myCarrierGroup.setApps(appInfos);
        myCarrierGroup.setDescriptor(carrierGroup);

        ComponentFactory.getComponent(AppGroupManager.class).addGroup(myCarrierGroup);
    }

    private List<String> getInstalledPackageNames() {
        PackageManager pkgManager = getPackageManager();
        List<ApplicationInfo> installedApps = pkgManager.getInstalledApplications(0);
        List<String> packageList = new ArrayList<String>();
        // Only installed packages also found in this set are returned; a null set returns null
        // instead of an empty list.
        Set<String> whiteList = LaunchListCache.getInstance(context).getPackages();
        if(whiteList==null)
            return null;
        for (ApplicationInfo a : installedApps) {
            String packageName = a.packageName;
            if(whiteList.contains(packageName))
                packageList.add(packageName);
        }
        return packageList;
    }
}
