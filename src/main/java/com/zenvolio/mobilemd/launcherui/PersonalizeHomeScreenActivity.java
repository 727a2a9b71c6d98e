/*
 * Shows a personalization menu for one home-screen page and picks which rows to show from the page
 * position, group type and group name passed in the launching intent. Each row click either starts
 * another screen, changes stored launcher state directly, or finishes with a result intent whose
 * "personalizeHomeAction" code tells LauncherMainActivity what to do. onActivityResult handles the
 * results of the widget picker (10), zone catalog (16), zone editor (17) and wallpaper picker (the
 * incoming requestId), and saves a chosen image path to the store that matches the request code.
 * initViews fills the fields that every later handler reads, so onCreate runs it before any click
 * can arrive.
 */
package com.zenvolio.mobilemd.launcherui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomTextView;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.ui.HideLocationAppActivity;
import com.zenvolio.mobilemd.ui.UnreadCountSettingsActivity;
import com.zenvolio.mobilemd.ui2.MenuControlActivity;
import com.zenvolio.mobilemd.ui2.bg.DefaultWallpaperActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllCollectionsActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.ExprCatalogActivity;
import com.zenvolio.mobilemd.ui2.cards.widgets.AllWidgetsActivity;

import app.launcher.Alert;
import app.launcher.AlertManager;
import app.launcher.Analytics;
import app.launcher.Analytics.ActivityType;
import app.launcher.EventLogger;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupDescriptor.GroupType;
import app.launcher.AppGroupManager;
import app.launcher.AppGroupUtil;
import app.launcher.BitmapHelper;
import app.launcher.CollectionChangeType;
import app.launcher.CollectionRepository;
import app.launcher.IconPicker;
import app.launcher.IconStore;
import app.launcher.LaunchBodyAdapter;
import app.launcher.LauncherModel;
import app.launcher.LauncherUtils;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationProfileDataAccess;
import app.launcher.LocationZoneAppDataAccess;
import app.launcher.Logger;
import app.launcher.ComponentFactory;
import app.launcher.UiUtil;

import java.util.List;
import java.util.Set;

/**
 * A single listener for all menu rows: onClick switches on the clicked view's id, so each
 * clickable row registered in initViews needs a matching case.
 */
public class PersonalizeHomeScreenActivity extends SherlockFragmentActivity implements View.OnClickListener {

    /**
     * Request code from the caller. It is passed on to the wallpaper picker and reused as that
     * picker's request code, so onActivityResult maps it (4, 5, 7, 11, 12, 13) to where the
     * background is stored. Defaults to 0 when absent.
     */
    private int requestId;
    /**
     * Name of the zone shown on the page. After a zone edit (request 17) it is replaced by the
     * returned name, so later removal or wallpaper changes use the new name.
     */
    private String groupName;
    /**
     * GroupType code of the page's group, or -99 when the extra is missing; -99 leaves the
     * wallpaper row with its layout text.
     */
    private int groupType;
    /**
     * Page index, defaulting to 1. Page 1 gets the zone rows, pages 0 and 1 never offer widgets,
     * pages 3 and 4 can be removed, and pages 2 and 3 can add a page.
     */
    private int pagePos;

    private LinearLayout titleBarLeft;
    /**
     * Holds the launching intent at first; onClick later reassigns it to each outgoing intent.
     */
    private Intent intent;
    /**
     * Same object as this, kept so the anonymous listeners and runnables have a context.
     */
    private Activity activity;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout must be set before initViews, because initViews looks up and casts views from
        // it.
        setContentView(R.layout.personalize_homescreen);
        initViews();
    }

    /**
     * Only ever switches the hide-app row and its divider to VISIBLE, and only for a
     * location-based group that has at least one hidden app. It runs from initViews and again from
     * onResume, so returning from HideLocationAppActivity can reveal the row.
     */
    private void updateHideAppVisibility() {
        View hideApp = findViewById(R.id.hide_app_from_location_zone_id);
        if(hideApp != null && groupType == AppGroupDescriptor.GroupType.LocationBased.getCode()) {
            List<String> hideApps = ComponentFactory.getComponent(LocationZoneAppDataAccess.class).getHiddenApps();

            if(hideApps != null && hideApps.size() > 0){
                hideApp.setVisibility(View.VISIBLE);
                findViewById(R.id.hide_apps_divider_id).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Reads the intent extras, then sets visibility, wording and click listeners on every row from
     * pagePos, groupType and the stored default page and zone.
     */
    private void initViews() {

        titleBarLeft = (LinearLayout) findViewById(R.id.title_bar_left_clickable);
        titleBarLeft.setClickable(true);
        titleBarLeft.setBackgroundResource(R.drawable.customized_button);
        titleBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Missing extras fall back to requestId 0, groupType -99 and pagePos 1, so a bare intent
        // is treated as the zone page with no known group.
        intent = getIntent();
        requestId = intent.getIntExtra("requestId", 0);
        groupName = intent.getStringExtra("groupName");
        groupType = intent.getIntExtra("groupType", -99);
        pagePos = intent.getIntExtra("pagePos", 1);

        View changeWallBackground = findViewById(R.id.change_wallpaper_id);
        changeWallBackground.setOnClickListener(this);
        CustomTextView defaultHomepageText = (CustomTextView)findViewById(R.id.set_default_homepage_id);
        defaultHomepageText.setText(getResources().getString(R.string.set_this_as_homepage));
        defaultHomepageText.setOnClickListener(this);

        // Page 1 is the zone page: Add Zone is always offered there, and the other zone rows
        // depend on whether any collections exist.
        if(pagePos == 1){
            View addZone = findViewById(R.id.add_zone_id);
            addZone.setVisibility(View.VISIBLE);
            addZone.setOnClickListener(this);
            findViewById(R.id.add_zone_divider_id).setVisibility(View.VISIBLE);

            Set<AppGroupDescriptor> groupKeys  = ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys();
            List<AppGroupDescriptor> appGroups = LauncherUtils.buildOrderedGroups(activity, groupKeys);
            // With no collections there is no zone to decorate or make the default, so the
            // wallpaper and set-default rows and their dividers are hidden.
            if(appGroups == null || appGroups.size() == 0){
                changeWallBackground.setVisibility(View.GONE);
                defaultHomepageText.setVisibility(View.GONE);
                findViewById(R.id.wallpaper_divider_id).setVisibility(View.GONE);
                findViewById(R.id.set_default_page_divider_id).setVisibility(View.GONE);
            }
            else {
                defaultHomepageText.setText(getResources().getString(
                        R.string.set_zone_as_homepage));
                if(groupType == AppGroupDescriptor.GroupType.LocationBased.getCode()){
                    defaultHomepageText.setText(getResources().getString(
                                    R.string.set_location_zone_as_homepage));
                }
                // Location-based zones get no Edit row; every other group type does. All group
                // types get the Remove row, with location-specific wording.
                if(groupType != AppGroupDescriptor.GroupType.LocationBased.getCode())
                {
                    View editZone = findViewById(R.id.edit_zone_id);
                    editZone.setVisibility(View.VISIBLE);
                    editZone.setOnClickListener(this);
                    findViewById(R.id.edit_zone_divider_id).setVisibility(View.VISIBLE);
                }
                CustomTextView removeZoneText = (CustomTextView)findViewById(R.id.remove_zone_id);
                if(AppGroupDescriptor.GroupType.LocationBased.getCode() == groupType){
                    removeZoneText.setText(R.string.remove_location_zone);
                }
                removeZoneText.setVisibility(View.VISIBLE);
                removeZoneText.setOnClickListener(this);
                findViewById(R.id.remove_zone_divider_id).setVisibility(View.VISIBLE);
            }
        }
        // Looks up the Add Widget row and its divider; the check below then shows or hides both
        // together.
        View addWidgetLayout = findViewById(R.id.add_widget_id);
        View addWidgetDivider = findViewById(R.id.add_widget_divider_id);
        // Add Widget is only offered on pages other than 0 and 1, from Jelly Bean on
        if (pagePos == 0 || pagePos == 1 || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
            addWidgetLayout.setVisibility(View.GONE);
            addWidgetDivider.setVisibility(View.GONE);
        } else {
            addWidgetLayout.setVisibility(View.VISIBLE);
            addWidgetDivider.setVisibility(View.VISIBLE);
            addWidgetLayout.setOnClickListener(this);
        }

        updateHideAppVisibility();

        // Add/ Remove Page
        View addWidgetPage = findViewById(R.id.add_widget_page_id);
        View removeWidgetPage = findViewById(R.id.remove_widget_page_id);
        View addPageDivider = findViewById(R.id.add_page_divider_id);
        View removePageDivider = findViewById(R.id.remove_page_divider_id);

        // Only pages 3 and 4 offer removal. A click on the default page is still refused later in
        // onClick.
        if ((pagePos == 3) || (pagePos == 4)) {
            removeWidgetPage.setVisibility(View.VISIBLE);
            removePageDivider.setVisibility(View.VISIBLE);
            removeWidgetPage.setOnClickListener(this);
        } else {
            removeWidgetPage.setVisibility(View.GONE);
            removePageDivider.setVisibility(View.GONE);
        }

        // Add Page needs fewer or more than 5 layouts in LaunchBodyAdapter.pageLayouts and the
        // menu to be on page 2 or 3. For example, 4 layouts on page 2 shows the row, while 5
        // layouts hides it.
        if(LaunchBodyAdapter.pageLayouts.size() + 0  != 5 &&  (pagePos == 2 || pagePos == 3)) {
            addWidgetPage.setVisibility(View.VISIBLE);
            addPageDivider.setVisibility(View.VISIBLE);
            addWidgetPage.setOnClickListener(this);

        } else {
            addWidgetPage.setVisibility(View.GONE);
            addPageDivider.setVisibility(View.GONE);
        }

        // Stays null when groupType is -99, so the wallpaper row then keeps the text from the
        // layout.
        String customString = null;
        if(groupType != -99){
            if(groupType == AppGroupDescriptor.GroupType.LocationBased.getCode())
                customString = getString(R.string.change_wallpaper_location);
            else
                customString = getString(R.string.change_wallpaper_zone);
        }

        CustomTextView customTextView = (CustomTextView)findViewById(R.id.change_wallpaper_id);
        if(customTextView != null && customString != null) {
            customTextView.setText(customString);
        }

        View unread = findViewById(R.id.show_unread_acount_id);
        unread.setOnClickListener(this);
        View mobie360 = findViewById(R.id.mobie360_settings_id);
        mobie360.setOnClickListener(this);


        View hideAppUnderLocationZone = findViewById(R.id.hide_app_from_location_zone_id);
        hideAppUnderLocationZone.setOnClickListener(this);

        // Hides the set-default row when this page already is the default. For page 1 the zone
        // must match as well: a default zone of "-1" matches a location-based group (set-default
        // stores "-1" for those), and otherwise the names must be equal.
        int defaultHomePage =  LauncherUtils.getDefaultHomePage();

        if (pagePos == defaultHomePage) {
            if (pagePos == 1) {
                String defaultZoneName = LauncherUtils.getDefaultZone();
                if(("-1".equals(defaultZoneName) && AppGroupDescriptor.GroupType.LocationBased.getCode() == groupType)
                        || (groupName != null && groupName.equals(defaultZoneName))){
                    defaultHomepageText.setVisibility(View.GONE);
                    findViewById(R.id.set_default_page_divider_id).setVisibility(View.GONE);
                }
            } else {
                defaultHomepageText.setVisibility(View.GONE);
                findViewById(R.id.set_default_page_divider_id).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the hidden-app list each time the screen returns to the foreground, for
        // example after HideLocationAppActivity closes.
        updateHideAppVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Counts user zones, meaning groups that are not Sticky, not LocationBased and not
            // marked removed, plus one when the location zone is enabled. The limit is 8, or 9
            // when checkLocationZoneDue is true. Example: 7 zones plus the location zone makes 8,
            // which is blocked when not due and allowed when due, because 8 < 9.
            case R.id.add_zone_id: {
				//check whether the expression count has reached the maximum
                int currentExpressionCount = 0;
                Set<AppGroupDescriptor> collection = ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys();
                if(collection != null){
                    for(AppGroupDescriptor expr : collection){
                        if(GroupType.Sticky != expr.getGroupType() && GroupType.LocationBased != expr.getGroupType()
                                && !AppGroupUtil.isGroupRemoved(this, expr.getGroupType())){
                            currentExpressionCount++;
                        }
                    }
                }
                if(LauncherUtils.isLocationZoneEnabled()) currentExpressionCount++;
				if(!LauncherUtils.checkLocationZoneDue(getApplicationContext()) &&
                        currentExpressionCount >= 8)
				{
					Logger.d("PersonalizeHomeScreenActivity", "Expression limit is reached.");
					UiUtil.showFeedbackDialog(ActivityType.PersonalizeHomeScreenActivity,
                                this, R.string.expression_limit_reached,
                                R.string.text_max_collection_allow, 8);
					break;
				}
               if(currentExpressionCount >= 9)
                {
                    Logger.d("PersonalizeHomeScreenActivity", "Expression limit is reached.");
                    UiUtil.showFeedbackDialog(ActivityType.PersonalizeHomeScreenActivity,
                            this, R.string.expression_limit_reached,
                                R.string.text_max_collection_allow, 9);
                    break;
                }
				EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_ADD_ZONE_PRESSED);
                Logger.d("PersonalizeHomeScreenActivity", "Add Zone pressed");
                // Request 16: onActivityResult finishes this menu on an OK result, with no result
                // of its own.
                intent = new Intent(activity, ExprCatalogActivity.class);
                intent.putExtra("launchedFromZoneHome", true);
                startActivityForResult(intent, 16);
                break;
            }
            case R.id.edit_zone_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_EDIT_ZONE_PRESSED);
                Logger.d("PersonalizeHomeScreenActivity", "Edit Zone pressed");
                // Request 17: an OK result with data replaces groupName with the returned
                // "newExpressionName".
                intent = new Intent(activity, AllCollectionsActivity.class);
                intent.putExtra("groupName",groupName);
                intent.putExtra("launchedFromZoneHome", true);
                startActivityForResult(intent, 17);
                break;
            }
            case R.id.hide_app_from_location_zone_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_EDIT_HIDDEN_APP_PRESSED, "" + ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId());
                Logger.d("PersonalizeHomeScreenActivity","Edit hidden apps pressed");
                startActivity(new Intent(this, HideLocationAppActivity.class));
                break;
            }
            case R.id.remove_zone_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_REMOVE_ZONE_PRESSED);
                Logger.d("PersonalizeHomeScreenActivity", "Remove Zone pressed");
                // Builds a descriptor from the name and type only, with a null icon. removeZone
                // finds the stored collection by equals on this descriptor.
                AppGroupDescriptor appGroup = new AppGroupDescriptor(groupName, null, GroupType.fromCode(groupType));
                showRemoveZoneDialog(appGroup);
                break;
            }
            case R.id.add_widget_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_ADD_WIDGET_PRESSED);
                Logger.d("PersonalizeHomeScreenActivity", "Add widget pressed");
                intent = new Intent(this, AllWidgetsActivity.class);
                intent.putExtra("pagePos",pagePos);
                startActivityForResult(intent, 10);
                break;
            }
            case R.id.remove_widget_page_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_REMOVE_PAGE_PRESSED, "" + pagePos);
                // The current default page cannot be removed. A toast explains this and no dialog
                // opens.
                int defaultHomePage =  LauncherUtils.getDefaultHomePage();
                if (pagePos == defaultHomePage) {
                    Toast.makeText(this, R.string.remove_default_home_page_warning_message, Toast.LENGTH_SHORT).show();
                } else {
                    showRemovePageDialog();
                }
                break;
            }
            case R.id.add_widget_page_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_ADD_PAGE_PRESSED, "" + pagePos);
                // onClick already runs on the UI thread, so runOnUiThread runs the Runnable at
                // once. The result (action 19, add page) is therefore set before finish() below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent addLayout = new Intent(activity, LauncherMainActivity.class);
                        addLayout.putExtra("personalizeHomeAction", 19);
                        setResult(Activity.RESULT_OK, addLayout);
                    }
                });
                finish();
                break;
            }
            case R.id.change_wallpaper_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_CHANGE_WALLPAPER_PRESSED);
                Logger.d("PersonalizeHomeScreenActivity", "Change wallpaper pressed");
                // requestId is both the "resource" extra and the request code, so the picked image
                // comes back into the request-code switch in onActivityResult.
                intent = new Intent(this, DefaultWallpaperActivity.class);
                intent.putExtra("resource",requestId);
                intent.putExtra("groupName",groupName);
                startActivityForResult(intent, requestId);
                break;
            }
            case R.id.set_default_homepage_id: {
                // Only page 1 carries a zone name. Other pages are logged with the page alone and
                // store a null zone.
                String zoneName = null;
                if (pagePos == 1) {
                    zoneName = groupName;
                }

                if (zoneName == null) {
                    EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_SET_DEFAULT_HOMEPAGE_PRESSED, "" + pagePos);
                } else {
                    EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_SET_DEFAULT_HOMEPAGE_PRESSED, "" + pagePos, zoneName);
                }
                Logger.e("PersonalizeHomeScreenActivity", "Set default homepage pressed");
                // Re-reads the type with a default of 0 instead of -99. A location-based group is
                // stored as the special zone name "-1", which initViews and removeZone treat as
                // the location zone.
                int actualGroupType = getIntent().getIntExtra("groupType", 0);
                if(GroupType.LocationBased.getCode() == actualGroupType){
                    zoneName = "-1";
                }
                LauncherUtils.setDefaultHomePageAndZone(this, pagePos, zoneName);
                Toast.makeText(this, R.string.default_homepage_text, Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            case R.id.show_unread_acount_id: {

                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.SHOW_UNREAD_COUNTS);
                Logger.e("PersonalizeHomeScreenActivity", "show unread counts");
                Intent unreadIntent = new Intent(this, UnreadCountSettingsActivity.class);
                startActivity(unreadIntent);
                break;
            }
	        case R.id.mobie360_settings_id: {
                EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.PERSONALIZE_HOMESCREEN_MOBIE360_SETTINGS_PRESSED);
                Logger.d("PersonalizeHomeScreenActivity", "Mobie360 settings pressed");
				Intent mobie360Settings = new Intent(this, MenuControlActivity.class);
				startActivity(mobie360Settings);
				break;
			}
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int resuestCode, int resultCode, Intent data) {

        // Results that are not OK are only logged; the menu stays open.
        if (resultCode == Activity.RESULT_OK) {
            if(resuestCode==10){
                Logger.d("PersonalizeHomeScreenActivity", "Add widget.");
                // A page id of -1 (missing) means no widget was placed, so the menu finishes
                // without setting a result.
                if (data.getIntExtra("current_widget_page_id", -1) >= 0) {
                    Intent addWidget = new Intent(this, LauncherMainActivity.class);
                    addWidget.putExtra("personalizeHomeAction", 21);
                    addWidget.putExtra("current_widget_page_id", data.getIntExtra("current_widget_page_id", -1));
                    addWidget.putExtra("widget_span", data.getIntArrayExtra("widget_span"));
                    activity.setResult(Activity.RESULT_OK, addWidget);
                }
                finish();
            }  else if (resuestCode==16){
                Logger.d("PersonalizeHomeScreenActivity", "Add New Zone.");
                finish();
            } else if (data == null) {
                Logger.w("PersonalizeHomeScreenActivity", "no data for personalizing homescreen" + resuestCode);
            }else if (resuestCode==17){
                Logger.d("PersonalizeHomeScreenActivity", "Edit zone.");
                groupName = data.getStringExtra("newExpressionName");
            } else {
                // Turns the picked image URI into a stored path for this group. A null URI or path
                // ends the branch early; the finally block still finishes the menu on every exit,
                // including those returns and any caught exception.
                try{
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        Logger.w("PersonalizeHomeScreenActivity", "BG uri is null for " + resuestCode);
                        return;
                    }
                    String locationPath = BitmapHelper.getInstance().getImagePathFromUri(this,imageUri,groupName);
                    if(locationPath == null) {
                        Toast.makeText(this, R.string.text_location_wallpaper_setting_failure,Toast.LENGTH_LONG).show();
                        return;
                    }
                    switch (resuestCode){
                        // Zone background: finds the cached descriptor with the same type code and
                        // name, and rebuilds it with its icon and icon URI plus the new background
                        // path before updateMeta. Only the first match is updated.
                        case 4:
                            CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);
                            Set<AppGroupDescriptor> groupKeys = collectionRepository.getCollectionKeys();
                            if(groupKeys == null || groupKeys.size() == 0){
                                Logger.w("PersonalizeHomeScreenActivity", "no cached group!");
                                return;
                            }
                            for (AppGroupDescriptor groupKey : groupKeys) {
                                if(groupKey.getGroupType().getCode() == groupType &&
                                        groupKey.getGroupName().equals(groupName)){
                                    AppGroupDescriptor newAppGroup = new AppGroupDescriptor(groupName, groupKey.getIcon(),
                                            GroupType.fromCode(groupType), locationPath, groupKey.getIconUri());

                                    collectionRepository.updateMeta(newAppGroup);
                                    // ActivityType.valueOf throws if the stored name matches no
                                    // constant; the catch below logs that, and finish still runs.
                                    EventLogger.logEvent(ActivityType.valueOf(LauncherUtils.previousLauncher), Analytics.ActionType.COLLECTION_BG_CHANGED, groupName, locationPath);
                                    break;
                                }
                            }
                            break;
                        case 5:
                                // Location background: saves the path twice, in a preference keyed
                                // by "currentBgUriForLocationId" plus the saved location id, and
                                // on the saved Location profile.
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentBgUriForLocationId"+ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId(),locationPath).apply();
                                int savedLocationId = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
                                LocationProfileDataAccess locationDAO = ComponentFactory.getComponent(LocationProfileDataAccess.class);
                                Location savedLocation = locationDAO.getLocation(savedLocationId);
                                savedLocation.setBgUri(locationPath);
                                locationDAO.saveLocation(savedLocation);
                                EventLogger.logEvent(ActivityType.valueOf(LauncherUtils.previousLauncher), Analytics.ActionType.LOCATION_BG_CHANGED, groupName, locationPath);
                                break;
                        case 7:
                                // Widget-page backgrounds: request codes 7, 11, 12 and 13 each
                                // save the path under their own fixed key through
                                // saveWidgetPageBg.
                                EventLogger.logEvent(ActivityType.valueOf(LauncherUtils.previousLauncher), Analytics.ActionType.MOBIE_BG_CHANGED, groupName, locationPath);
                                LauncherUtils.saveWidgetPageBg(locationPath, "MobiePageBgUri");
                                break;
                        case 11:
                                EventLogger.logEvent(ActivityType.valueOf(LauncherUtils.previousLauncher), Analytics.ActionType.WIDGET_ONE_BG_CHANGED, groupName, locationPath);
                                LauncherUtils.saveWidgetPageBg(locationPath, "WidgetPageOneBgUri");
                                break;
                        case 12:
                                EventLogger.logEvent(ActivityType.valueOf(LauncherUtils.previousLauncher), Analytics.ActionType.WIDGET_TWO_BG_CHANGED, groupName, locationPath);
                                LauncherUtils.saveWidgetPageBg(locationPath, "WidgetPageTwoBgUri");
                                break;
                        case 13:
                                EventLogger.logEvent(ActivityType.valueOf(LauncherUtils.previousLauncher), Analytics.ActionType.WIDGET_THREE_BG_CHANGED, groupName, locationPath);
                                LauncherUtils.saveWidgetPageBg(locationPath, "WidgetPageThreeBgUri");
                                break;
                        default:
                            Logger.w("PersonalizeHomeScreenActivity", resuestCode + " request code is not valid");
                    }
                }catch (Exception ex){
                    Logger.e("PersonalizeHomeScreenActivity", "Exception in setting background", ex);
                }finally{
                    finish();
                }
            }
        }
        else {
            Logger.w("PersonalizeHomeScreenActivity", "start activity for result is failed at requestCode: " + resuestCode);
        }
    }

    /**
     * Confirmation before removal. The positive button logs, removes and finishes; the negative
     * button only logs and dismisses. The message names the zone from the groupName field.
     */
    private void showRemoveZoneDialog(final AppGroupDescriptor group){

        new AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.remove_expression_warning_message, groupName))
                .setPositiveButton(getString(R.string.iam_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.REMOVE_ZONE_POSITIVE_BUTTON_PRESSED,group.getGroupName());
                        dialog.dismiss();
                        removeZone(group);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.never_mind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.REMOVE_ZONE_NEGATIVE_BUTTON_PRESSED,group.getGroupName());
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * An alert's state holds the zone name before its first ':', so the state "Work:3" matches the
     * group "Work". Only the first matching RECOMMENDED_ZONE_CHANGED / UPDATED alert is removed.
     */
    private void clearRecommendedUpdate(AppGroupDescriptor group){
        // Remove the RECOMMENDED_ZONE_CHANGED alert for this zone if one exists
        AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);
        List<Alert> alerts = alertManager.getAlerts();
        if(alerts != null && alerts.size() > 0){
            for(Alert temp: alerts){
                if(temp.getCategory() == Alert.AlertCategory.RECOMMENDED_ZONE_CHANGED  && temp.getSubCategory() == Alert.AlertSubCategory.UPDATED){
                    if(group.getGroupName().equals(temp.getState().split(":")[0])){

                        alertManager.removeAlert(null, temp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Non-location zones are deleted from the repository, a new default zone is picked if this one
     * was the default, and their recommended-update alert is cleared. The location zone is
     * disabled and announced as deleted instead.
     */
    private void removeZone(AppGroupDescriptor group){
        CollectionRepository colRepo = ComponentFactory.getComponent(CollectionRepository.class);
        String defaultZoneName = LauncherUtils.getDefaultZone();

        if (GroupType.LocationBased != group.getGroupType()) {
            Set<AppGroupDescriptor> groups = colRepo.getCollectionKeys();
            // Removes the first stored descriptor equal to the given one, then adds its icon back
            // to the IconStore.
            for(AppGroupDescriptor g: groups){
                if(g.equals(group)){
                    colRepo.removeCollection(g);
                    IconStore iconStore = ComponentFactory.getComponent(IconStore.class);
                    String iconUri = g.getIconUri();
                        Drawable drawable = g.getIcon();
                        // For a .png or .jpg icon URI, the base file name is used as a drawable
                        // resource name; for example "icons/work.png" becomes "work". Other icons
                        // keep the stored drawable and URI.
                        if(iconUri.endsWith(".png") || iconUri.endsWith(".jpg"))
                        { // resolve the bundled drawable by its file name
                            iconUri = iconUri.substring(iconUri.lastIndexOf("/")+1, iconUri.lastIndexOf("."));
                            drawable = getDrawableByName(iconUri);
                        }
                    iconStore.addEntry(new IconPicker.AppIconItem("", drawable, iconUri));
                    break;
                }
            }

            // When the removed zone was the default: with more than one ordered group the first
            // becomes the default; with exactly one, "-1" (the location zone) is used if enabled,
            // otherwise that group; with none the default becomes "". A null ordered list leaves
            // the default unchanged.
            if ((defaultZoneName != null) && (defaultZoneName.equalsIgnoreCase(groupName))) {
                String zoneToSet = "";
                List<AppGroupDescriptor> orderedGroups = LauncherUtils.buildOrderedGroups(activity, groups);

                if(orderedGroups != null){
                    if(orderedGroups.size() > 1) {
                        //set the first one as default
                        zoneToSet = orderedGroups.get(0).getGroupName();
                    } else if(orderedGroups.size() == 1){
                        zoneToSet = LauncherUtils.isLocationZoneEnabled()
                                ? "-1" : orderedGroups.get(0).getGroupName();
                    }
                    LauncherUtils.setDefaultZone(activity, zoneToSet);
                }
            }
            clearRecommendedUpdate(group);
        } else {
            // GroupType.LocationBased
            LauncherUtils.setLocationZoneEnabled(false);

            AppGroupManager appGroupManager =
                    ComponentFactory.getComponent(AppGroupManager.class);
            appGroupManager.notifyDescriptorChanged(CollectionChangeType.DELETE, group);
            if((defaultZoneName != null) && (defaultZoneName.equals("-1"))){
                String zoneToSet = "";
                Set<AppGroupDescriptor> groups = colRepo.getCollectionKeys();
                List<AppGroupDescriptor> orderedGroups = LauncherUtils.buildOrderedGroups(activity, groups);

                if(orderedGroups != null && orderedGroups.size() > 0){
                    zoneToSet = orderedGroups.get(0).getGroupName();
                }
                LauncherUtils.setDefaultZone(activity, zoneToSet);
            }
            Toast.makeText(this, R.string.remove_location_zone_warning_message, Toast.LENGTH_SHORT).show();
        }
    }

     /**
      * Resolves a drawable resource by name within the app's own package.
      */
     private Drawable getDrawableByName(String uri){
         Resources res = this.getResources();
         int resId = res.getIdentifier(uri , "drawable", activity.getPackageName());
         Drawable iconDrawable = res.getDrawable(resId);
         return iconDrawable;
     }
    /**
     * Confirms page removal. Tapping outside does not close the dialog, but back does. The
     * positive button removes the page from LauncherModel and finishes with action 20 and the page
     * id, so LauncherMainActivity can drop the page view; the negative button only logs and
     * dismisses.
     */
    private void showRemovePageDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setMessage(R.string.remove_page_confirmation_content)
                .setPositiveButton(R.string.remove_page_confirmation_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.REMOVE_PAGE_POSITIVE_BUTTON_PRESSED, "" + pagePos);
                        // As in Add Page, this runs at once on the UI thread, so the result is in
                        // place before finish() is called.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LauncherModel.getInstance(activity).removePage(pagePos);
                                Intent removePageIntent = new Intent(activity, LauncherMainActivity.class);
                                removePageIntent.putExtra("ParamRemoveWidgetPageId", pagePos);
                                removePageIntent.putExtra("personalizeHomeAction", 20);
                                setResult(Activity.RESULT_OK, removePageIntent);
                            }
                        });
                        finish();
                    }
                }).setNegativeButton(R.string.remove_page_confirmation_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventLogger.logEvent(ActivityType.PersonalizeHomeScreenActivity, Analytics.ActionType.REMOVE_PAGE_NEGATIVE_BUTTON_PRESSED, "" + pagePos);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }
}
