/*
 * Runs a launcher home page for one app collection: a header with the collection's name, icon and
 * today's date, an inner circle of up to eight app icons, and an outer circle of collections to
 * switch between. Most refresh requests go through UiHandler messages keyed by arg1: 1 and 3
 * rebuild the header and apps, 2 redraws badges, 4 rebuilds the outer circle and date. Group
 * changes arrive through onDescriptorChanged, onLocationChanged and taps on the outer circle; each
 * sets currentGroup and then refreshes. Location-based groups load their apps on an AsyncTask,
 * while other groups load synchronously from CollectionRepository and are padded with "add app"
 * placeholders. The constructor registers listeners and a local broadcast receiver, and
 * onPageDestroyed removes them.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CircleLayout;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.ExprCatalogActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.AppGroupDescriptor.GroupType;

public class CollectionHomeHelper extends LaunchPageHelper implements
    LauncherMainActivity.BackPressListener, Callback, LocationListener2,
    AppGroupListener {

  private static final String TAG = "CollectionBasedAppHelper";

  /**
   * Name of the group looked up by LauncherUtils.findGroupByName when the page is built.
   */
  private final String zoneId;

  /**
   * Bound to the looper of the constructing thread, so every queued refresh runs there one at a
   * time and in order.
   */
  private UiHandler handler;
  private TextView zoneDateView;
  private TextView collectionNameView;
  private ImageView iconView;
  private LinearLayout zoneContainer;
  private ToggleButton collectionDrawer;
  private CollectionRepository appStore;
  private LocationDetectionManager locationHelper;
  private BroadcastReceiver smReceiver;
  private AlertDialog dialog;
  private CircleLayout collectionBodyCircle;
  private CircleLayout collectionCircle;
  /**
   * Loaded from the location manager's saved id in showGroup and only appended, as text, to logged
   * events.
   */
  private int currentPosition;
  /**
   * Group whose apps fill the inner circle; null when the repository has no groups at all.
   */
  private AppGroupDescriptor currentGroup;
  /**
   * Maps package name to slot index in the inner circle, rebuilt by showAppIcons; placeholder
   * slots all use the null key, so only the last placeholder's index survives.
   */
  private Map<String, Integer> positionMap = new HashMap<String, Integer>();
  private List<IconSetter> iconSetters = new ArrayList<IconSetter>();
  /**
   * Starts at 0 and is stamped each time onPageChanged reloads a location-based group.
   */
  private long lastUpdateTime;
  /**
   * Set by the first tap on an "add app" placeholder so later taps do nothing until onPageChanged
   * or showGroup clears it.
   */
  private boolean clickLocked = false;
  /**
   * False until the first showGroup finishes, so the call made during construction skips
   * onPageLoad.
   */
  private boolean init;

  CollectionHomeHelper(Activity activity, final View rootView, String zoneId) {
    super(activity, rootView);
    this.zoneId = zoneId;

    // Top padding equal to the search bar height keeps the zone layout below the search bar.
    int searchBarHeight = LauncherUtils.getSearchBarHeight(activity);

    LinearLayout zoneBodyLinearLayout = (LinearLayout) rootView
        .findViewById(R.id.zone_home_layout_id);
    zoneBodyLinearLayout.setPadding(0, searchBarHeight, 0, 0);

    handler = new UiHandler(Looper.myLooper());

    // Runs before the circles and drawer are looked up; this works because requestReload only
    // queues a message, and refreshAll runs later on this looper after the constructor has
    // returned.
    initSources();

    this.collectionCircle = (CircleLayout) rootView
        .findViewById(R.id.collection_circle_layout_id);
    this.collectionCircle.setDrawingCacheEnabled(false);
    this.collectionBodyCircle = (CircleLayout) rootView
        .findViewById(R.id.circle_layout_apps_container_id);
    this.collectionBodyCircle.setDrawingCacheEnabled(false);

    this.collectionDrawer = (ToggleButton) rootView
        .findViewById(R.id.collection_drawer);
    // Checking the drawer opens the outer circle and unchecking closes it; the listener fires only
    // when the checked state actually changes.
    this.collectionDrawer
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {
            animateCircles(isChecked);

          }
        });
    // Returning true consumes the long press, so the drawer's click handler does not also run.
    this.collectionDrawer.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        String groupType = "";
        String groupName = "";
        if (currentGroup != null) {
          groupType = currentGroup.getGroupType().name();
          groupName = currentGroup.getGroupName();
        }
        EventLogger.logEvent(getScreenType(), ActionType.COLLECTION_FOLDER_LONG_CLICKED, groupType, groupName, "" + currentPosition);
        CollectionHomeHelper.this.showPersonalizeMenu();
        return true;
      }
    });
    // isExpanded always returns false, so the outer circle starts hidden and the drawer unchecked.
    this.collectionCircle.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
    this.collectionDrawer.setChecked(isExpanded());
    this.collectionDrawer.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View view) {
	// Disabling the view for 500 ms swallows rapid repeat taps; the runnable posted below
	// re-enables it.
	view.setEnabled(false);
        
        String groupType = "";
        String groupName = "";
        // The event is logged only when a group with a named type is selected, unlike the
        // long-click handler, which logs with empty strings.
        if (currentGroup != null && currentGroup.getGroupType() != null && currentGroup.getGroupType().name() != null) {
          groupType = currentGroup.getGroupType().name();
          groupName = currentGroup.getGroupName();
          EventLogger.logEvent(getScreenType(), ActionType.COLLECTION_FOLDER_CLICKED, groupType, groupName, "" + currentPosition);
        }
        AppGuidanceUtil.showGuidance(activity,
            GuidanceStep.Step2, rootView);
        // The outer circle is rebuilt on every tap so it reflects the current set of collections.
        populateCollectionCircle();
        resetStepDelayed();
        new Handler().postDelayed(new Runnable(){
          public void run(){
            view.setEnabled(true);
          }
        }, 500);
      }
    });

    bindHomeLongClick();

    // The external-storage-ready broadcast is turned into message 3, which runs refreshAll on the
    // handler's thread.
    smReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "external storage ready for collection.");
        Message msg = handler.obtainMessage();
        msg.arg1 = 3;
        handler.sendMessage(msg);
      }
    };
    IntentFilter filter = new IntentFilter(
        "com.zenvolio.mobilemd.externalAppReady");
    // Registered with LocalBroadcastManager, so only broadcasts sent inside this app arrive;
    // onPageDestroyed unregisters it.
    LocalBroadcastManager.getInstance(activity).registerReceiver(smReceiver, filter);
  }

  /**
   * Subscribes to AppGroupManager, caches the repository and location manager, then shows the
   * group named by zoneId; if the lookup yields null, selectGroup falls back to the first ordered
   * group.
   */
  public void initSources() {
    ComponentFactory.getComponent(AppGroupManager.class)
        .addListener(this);
    appStore = ComponentFactory.getComponent(CollectionRepository.class);
    locationHelper = ComponentFactory
        .getComponent(LocationDetectionManager.class);

    AppGroupDescriptor descriptor = LauncherUtils.findGroupByName(activity, zoneId);
    showGroup(descriptor);
  }

  @Override
  public void onPageChanged(int direction) {
    clickLocked = false;
    // Runs only when the page switched to is this one (page type 1); a location-based group whose
    // last reload is older than the DateUtil threshold is reloaded and restamped.
    if (direction == getPageType()) {
          if (currentGroup != null
              && currentGroup.getGroupType() == GroupType.LocationBased
              && lastUpdateTime < DateUtil
                  .getTimeAgo(1, 10)) {
        requestReload();
        lastUpdateTime = System.currentTimeMillis();
      }
      updateDate();
    }
    // Guidance is re-shown after any page change, not only when this page becomes current.
    resetStepDelayed();
  }

  @Override
  public void onPageHidden2() {
    // Closes the dialog handed in through setDialog whenever the page is hidden.
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void onPageDestroyed() {
    // Undoes each registration made while building the page: the group listener, the location
    // listener added in showGroup, and the storage receiver.
    super.onPageDestroyed();
    ComponentFactory.getComponent(AppGroupManager.class).removeListener(this);
    locationHelper.removeListener(this);
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(smReceiver);
  }

  /**
   * Order matters: the group is chosen first so onPageLoad and the queued reload see it, and init
   * is set last so only later calls may trigger onPageLoad.
   */
  private void showGroup(AppGroupDescriptor descriptor) {
    this.clickLocked = false;
    this.currentPosition = locationHelper.getSavedLocationId();
    selectGroup(descriptor);
    if (init && activity.getCurrentPageIndex() == getPageType()) {
      onPageLoad();
    }
    requestReload();
    locationHelper.addListener(this);
    init = true;
  }

  private void resetStepDelayed() {
    // new Handler() binds to the calling thread's looper; after 500 ms it shows whatever guidance
    // step is current.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        AppGuidanceUtil.showCurrentGuidance(activity, rootView);
      }
    }, 500);
  }

  public void requestRefresh() {
    // Message 3 takes the same path as a reload: the handler calls refreshAll.
    Message message = handler.obtainMessage();
    message.arg1 = 3;
    handler.sendMessage(message);
  }

  /**
   * Rebinds the header views and text, fills the inner circle, then queues refreshContent so the
   * outer circle and date are rebuilt after this message finishes.
   */
  private void refreshAll() {
    resetHeader();
    showGroupApps(this.currentGroup);
    postRefreshHeader();
  }

  private void postRefreshHeader() {
    new Handler().post(new Runnable() {

      public void run() {
        refreshContent();
      }
    });
  }

  public void refreshContent() {
    // Rebuilds the outer circle from the repository and writes today's date into the header.
    populateCollectionCircle();
    updateDate();
    boolean isExpanded = isExpanded();
    if (this.collectionDrawer.isChecked() == isExpanded) {
    }
  }

  public void setDialog(AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onDescriptorChanged(Object what, AppGroupDescriptor descriptor) {
    Logger.d(TAG, "get onChange event for resource|appGroupDescriptor"
        + what + "|" + descriptor.toString());
    // Changes to sticky groups are ignored; any other `what` is cast to CollectionChangeType
    // below.
    if (CollectionChangeType.UPDATE_STICKY == what ||
        GroupType.Sticky == descriptor.getGroupType()) {

    } else {
      CollectionChangeType cct = (CollectionChangeType) what;
      switch (cct) {
      case UPDATE:
      case UPDATE_GROUP:
        // If the changed group is the one shown, it is reselected to pick up the new descriptor
        // and fully refreshed; otherwise only the outer circle needs redrawing (message 4).
        if (descriptor != null && descriptor.equals(this.currentGroup)) {
          selectGroup(descriptor);
          requestRefresh();
        } else {
          requestHeaderRefresh();
        }
        break;
      case RENAME:
        selectGroup(descriptor);
        requestRefresh();
        break;
      case DELETE:
        // Deleting the shown group makes selectGroup(null) fall back to the first remaining
        // ordered group, or to no group.
        if (descriptor != null && descriptor.equals(this.currentGroup)) {
          selectGroup(null);
          requestRefresh();
        } else {
          requestHeaderRefresh();
        }
        break;
      case DIRECT:
        // A direct switch to the group already shown does nothing.
        if (descriptor != null && !descriptor.equals(this.currentGroup)) {
          selectGroup(descriptor);
          requestRefresh();
        }
        break;
      case DIRECT_WITH_EXPANDED:
        // Opens the outer circle before switching, so the collection list is visible along with
        // the new group.
        animateCircles(true);
        selectGroup(descriptor);
        requestRefresh();
        break;
      case ADD_GROUP:
        selectGroup(descriptor);
        requestRefresh();
        break;
      case CHANGE_LOCATION_APP:
        // A location app change reloads only when it concerns the group currently shown.
        if (descriptor != null && descriptor.equals(this.currentGroup)) {
          requestReload();
        }
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onLocationChanged(Object what, LocationInfo pattern) {
    // Only a shown location-based group reacts; its descriptor is rebuilt from the current
    // location and the view work is sent through runOnUiThread whichever thread delivers the
    // callback.
    if (currentGroup != null && currentGroup.getGroupType() == GroupType.LocationBased) {
      currentGroup = LauncherUtils.createLocationGroup(activity.getApplicationContext());
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshAll();
                onPageLoad();
            }
        });
    }

  }

  private void requestReload() {
    // Message 1 makes the handler run refreshAll.
    Message msg = handler.obtainMessage();
    msg.arg1 = 1;
    handler.sendMessage(msg);
  }

  /**
   * Location-based groups show the repository's app list as is; other groups are filtered and
   * padded like loadGroupApps, except that an empty collection returns early and leaves the
   * current icons in place.
   */
  private void refreshBadge(AppGroupDescriptor groupDescriptor_) {
    Logger.v(TAG, "refreshAppBadge");
    List<AppInfo> apps = null;

    if (groupDescriptor_ != null) {

      if (GroupType.LocationBased == groupDescriptor_.getGroupType()) {
        apps = appStore.getApps();
        showAppIcons(apps);
      } else {
        apps = appStore.getCollectionApps(groupDescriptor_);
        if (apps == null || apps.size() == 0) {
          return;
        }
        apps = filterInstalled(apps);
        AppInfo emptyApp = new AppInfo(null,
            null, activity.getResources().getDrawable(
                R.drawable.ic_add_app));
        // Padding examples: 3 apps get 2 placeholders to make 5; 6 apps get 1 to make 7; 8 or more
        // get none, and showAppIcons draws only the first 8.
        if (apps.size() < 5) {
          for (int i = apps.size(); i < 5; i++) {
            apps.add(emptyApp);
          }
        } else if (apps.size() < 8) {
          apps.add(emptyApp);
        }
        showAppIcons(apps);
      }
    }
  }

  private void bindHomeLongClick() {

    // A long press anywhere on the page background opens the personalize screen.
    rootView.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View arg0) {

        return showPersonalizeMenu();
      }
    });
  }

  /**
   * Logs the press, advances guidance to step 1 and starts PersonalizeHomeScreenActivity for
   * result code 18; requestId is 5 for location-based groups and 4 otherwise. Returns true so the
   * long press is consumed.
   */
  private boolean showPersonalizeMenu() {
    String groupName = "";
    String groupType = "";
    int gType = 0;
    if (currentGroup != null) {
      groupName = currentGroup.getGroupName();
      groupType = currentGroup.getGroupType().name();
      // gType stays 0 when no group is selected, and the group name and type are sent as empty
      // strings.
      gType = currentGroup.getGroupType().getCode();
    }
    EventLogger.logEvent(getScreenType(), ActionType.PERSONALIZE_HOME_SCREEN_PRESSED, groupType, groupName, "" + currentPosition);
    AppGuidanceUtil.showGuidance(activity, GuidanceStep.Step1, rootView);
    Intent i = new Intent(activity, PersonalizeHomeScreenActivity.class);
    Logger.d(TAG, "showHomeScreenMenu for position: " + getPageType());
    int requestId = 4;
    if (currentGroup != null && GroupType.LocationBased == currentGroup.getGroupType()) {
      requestId = 5;
    }
    i.putExtra("WHICH_PAGE", 26880);
    i.putExtra("pagePos", getPageType());
    i.putExtra("requestId", requestId);
    i.putExtra("groupName", groupName);
    i.putExtra("groupType", gType);
    activity
        .startActivityForResult(
                                i, 18);
    return true;
  }

  /**
   * Constant false, so the outer circle is always collapsed when the page is built.
   */
  private boolean isExpanded() {
    return false;
  }

  /**
   * A non-null descriptor is used as given; null picks the first ordered repository group, or
   * clears currentGroup and applies the default favourites background when there are none.
   * Backgrounds are applied only while this page is the current one.
   */
  private void selectGroup(AppGroupDescriptor descriptor) {
    if (descriptor != null) {
      this.currentGroup = descriptor;
    } else {
      Set<AppGroupDescriptor> groups = appStore.getCollectionKeys();
      List<AppGroupDescriptor> ordered = LauncherUtils.buildOrderedGroups(activity, groups);

      if (ordered == null || ordered.size() == 0) {
        currentGroup = null;
        if (activity.getCurrentPageIndex() == getPageType()) {
          LauncherUtils.setBackgroundUri(activity,
              AppGroupMapper.getBackgroundUri("My Favorites"));
        }
        return;
      }
      currentGroup = ordered.get(0);
    }
    if (activity.getCurrentPageIndex() == getPageType()) {
      LauncherUtils.applyGroupBackground(activity, currentGroup);
    }

  }

  @Override
  public void handleBack() {
    // Installs a click listener that removes itself, and performClick runs it synchronously right
    // away, so any click listener the root had before is gone afterwards.
    rootView.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        Logger.d(TAG, "before enter step2");
        rootView.setOnClickListener(null);
      }
    });
    rootView.performClick();

  }

  @Override
  public void onPageLoad() {
    // With no group selected, the default favourites background is applied instead.
    if (currentGroup == null) {
      Logger.e(TAG, "could get current group descriptor!");
      LauncherUtils.setBackgroundUri(activity, AppGroupMapper.getBackgroundUri("My Favorites"));
      return;
    }
    if (GroupType.LocationBased == currentGroup.getGroupType()) {
      // Location-based groups take their background from the saved location id; other groups use
      // their own background.
      LauncherUtils.applyLocationBackground(activity, locationHelper.getSavedLocationId());
    } else {
      LauncherUtils.applyGroupBackground(activity, currentGroup);
    }
  }

  @Override
  public int getPageType() {
    return 1;
  }

  @Override
  protected String getEventName() {
    return "MobieCollectionPage";
  }

  @Override
  public void onPageShown() {
    super.onPageShown();
    // Unchecking the drawer collapses the outer circle through its change listener, but only if it
    // was open.
    collectionDrawer.setChecked(false);
  }

  @Override
  public void onDone() {
    Logger.v(TAG,
        "updateBadgeView - send ui handler for message change");
    Message message = handler.obtainMessage();
    message.arg1 = 2;
    handler.sendMessage(message);
  }

  @Override
  protected void onPageShown2() {
  }

  /**
   * Does nothing until bindViews has looked up the header icon and name views. Empty shows the "no
   * zone" view and hides the location header and body; the drawer stays visible either way.
   */
  private void setEmptyState(boolean isEmpty) {
    if (this.iconView == null) {
      return;
    }
    if (this.collectionNameView == null) {
      return;
    }

    View locationFrameLayout = rootView.findViewById(R.id.location_frame_layout_id);
    View locationBodyLayout = rootView.findViewById(R.id.collection_body_circle_id);

    View noZoneView = rootView.findViewById(R.id.no_zone_id);
    if (isEmpty) {
      collectionBodyCircle.removeAllViews();
      noZoneView.setVisibility(View.VISIBLE);
      locationFrameLayout.setVisibility(View.GONE);
      locationBodyLayout.setVisibility(View.GONE);
      this.collectionDrawer.setVisibility(View.VISIBLE);
    } else {
      noZoneView.setVisibility(View.GONE);
      locationFrameLayout.setVisibility(View.VISIBLE);
      locationBodyLayout.setVisibility(View.VISIBLE);
      collectionNameView.setTextSize(25);
      this.collectionDrawer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the AppGroupManager's app list for the descriptor, or null when the descriptor or its
   * group is missing.
   */
  private List<AppInfo> loadUserApps(AppGroupDescriptor groupDescriptor_) {
    Logger.v(TAG, "getUserApps");
    if (groupDescriptor_ != null) {
      AppGroup appGroup = ComponentFactory.getComponent(AppGroupManager.class).getGroupForDescriptor(
          groupDescriptor_);
      if (appGroup != null) {
        List<AppInfo> appEntries = appGroup.getApps();
        return appEntries;
      }
    }
    return null;
  }

  private void resetHeader() {
    // Clears the long press on the location header, then bindViews looks up the header views again
    // and refills them.
    rootView.findViewById(R.id.location_frame_layout_id).setOnLongClickListener(
        null);
    bindViews();
  }

  @SuppressLint("NewApi")
  private void showGroupApps(final AppGroupDescriptor descriptor) {
    // Location-based groups load off the UI thread and show the drawer when the task ends; other
    // groups load here and show it at once.
    if (descriptor != null) {
      if (GroupType.LocationBased == descriptor.getGroupType()) {
        loadAppsAsync(descriptor);

      } else {
        loadGroupApps(descriptor);
        ensureDrawerVisible();
      }
    }

  }

  /**
   * Returns entries of remains that are absent from source, using AppInfo equality. Order follows
   * remains.
   */
  private List<AppInfo> subtractApps(List<AppInfo> source, List<AppInfo> remains) {
    List<AppInfo> result = new ArrayList<AppInfo>();
    // Equality comes from AppInfo.contains checks; for example source [A,B] and remains [B,C] give
    // [C]. Duplicates in remains are each kept.
    for (AppInfo e : remains) {
      if (!source.contains(e)) {
        result.add(e);
      }
    }
    return result;
  }

  private void ensureDrawerVisible() {
    if (this.collectionDrawer.getVisibility() != View.VISIBLE) {
      this.collectionDrawer.setVisibility(View.VISIBLE);
    }
  }

  private void loadAppsAsync(final AppGroupDescriptor descriptor) {
    AppIconInitTask task = new AppIconInitTask();
    // From Honeycomb on, execute() runs tasks one after another on a shared serial executor, so
    // the thread pool is used to load without waiting behind other tasks.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      task.execute(descriptor);
    } else {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, descriptor);
    }
  }

  /**
   * Tries sources in turn: the repository's stored apps; if empty and no collection exists yet,
   * the AppGroupManager's apps, which also seed the repository; if still empty, the collection
   * config's apps. The result is filtered, padded with placeholders and drawn.
   */
  private void loadGroupApps(AppGroupDescriptor descriptor) {
    List<AppInfo> apps = null;
    if (descriptor != null) {
      apps = appStore.getCollectionApps(descriptor);
      if (apps == null || apps.size() == 0) {
        if (!appStore.hasCollection(descriptor)) {
          apps = loadUserApps(descriptor);
          appStore.initCollection(descriptor, apps);
        }

      }
      if (apps != null && apps.size() != 0) {}

      else {
        // Reached when neither the repository nor the AppGroupManager gave any apps; a missing
        // config leaves the list empty, which becomes 5 placeholders.
        apps = new ArrayList<AppInfo>();
        CollectionConfig descriptor_ = ComponentFactory.getComponent(ComponentRegistry.class)
            .get(descriptor.getGroupName());
        if (descriptor_ != null && descriptor_.getExprApps() != null) {
          for (AppCommunityData appData : descriptor_.getExprApps()) {
            // A true preference under the group name joined with the package name excludes that
            // config app from the list.
            boolean isLogout = PreferenceManager.getDefaultSharedPreferences(
                activity).getBoolean(descriptor_.getGroupName() + appData.getPackageName(),
                false);
            if (!isLogout) {
              apps.add(toAppItem(appData));
            }
          }
        }
      }
      apps = filterInstalled(apps);

      // Placeholders have no package name, which showAppIcons takes as an "add app" slot.
      AppInfo emptyApp = new AppInfo(null, null,
          activity.getResources().getDrawable(R.drawable.ic_add_app));

      // 0 apps become 5 placeholders; 4 apps get 1; 5 to 7 apps get 1 more; 8 or more get none.
      if (apps.size() < 5) {
        for (int i = apps.size(); i < 5; i++) {
          apps.add(emptyApp);
        }
      } else if (apps.size() < 8) {
        apps.add(emptyApp);
      }

      showAppIcons(apps);

    }
  }

  private AppInfo toAppItem(AppCommunityData data) {
    // Copies only the icon, label and package name from the community data.
    AppInfo appItem = new AppInfo();
    appItem.setIcon(data.getIcon());
    appItem.setLabel(data.getLabel());
    appItem.setPackageName(data.getPackageName());
    return appItem;
  }

  /**
   * Drops only apps that are installed but disabled; apps not installed are kept, and order is
   * preserved.
   */
  private List<AppInfo> filterInstalled(List<AppInfo> apps) {
    List<AppInfo> list = new ArrayList<AppInfo>();
    for (AppInfo app : apps) {
      if (AppListParser.isAppInstalled(activity, app.getPackageName())
              && !AppListParser.isAppEnabled(activity, app.getPackageName())) {
        continue;
      }
      list.add(app);
    }
    return list;
  }

  /**
   * Rebuilds the inner circle from the first 8 entries, clearing the old views, position map and
   * icon setters first. A null list leaves everything as it was.
   */
  private void showAppIcons(List<AppInfo> apps_) {

    if (apps_ == null) {
      return;
    }
    String packageNamePlus = "com.google.android.apps.plus";
    int count = 0;
    collectionBodyCircle.removeAllViews();

    positionMap.clear();
    iconSetters.clear();
    // Counts entries among the first 8 whose package is packageNamePlus; the count is passed to
    // every IconSetter.
    for (int i = 0; i < 8 && i < apps_.size(); i++) {
      if (packageNamePlus.equals(apps_.get(i).getPackageName())) {
        count++;
      }
    }
    for (int i = 0; i < 8 && i < apps_.size(); i++) {
      try {
        final AppInfo appItem = apps_.get(i);
        // Entries labelled "FAKE" get no view but still use up one of the 8 slot indexes.
        if ("FAKE".equals(appItem.getLabel())) {
          continue;
        }
        View mask = activity.getLayoutInflater().inflate(
            R.layout.image_badge_framelayout, null);
        mask.setBackgroundDrawable(null);

        if (appItem.getPackageName() == null) {
          ImageView iconView = (ImageView) mask.findViewById(R.id.app_icon_id);
          iconView.setImageDrawable(appItem.getIcon());
          iconView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
              // The check and set run under the helper's lock, so only the first tap opens the app
              // picker until clickLocked is cleared.
              synchronized (CollectionHomeHelper.this) {
                if (clickLocked) {
                  return;
                }
                clickLocked = true;
              }
              if (currentGroup == null) {
                Logger.w(TAG, "currentGroupDescriptor is null");
              } else {
                EventLogger.logEvent(ActivityType.CollectionHomeScreen,
                    ActionType.COLLECTION_ADD_APP_CLICKED, currentGroup.getGroupType()
                        .name(), currentGroup.getGroupName(), ""
                        + currentPosition);
                activity.startActivity(new Intent(activity, AllAppsActivity.class)
                    .putExtra("groupName",
                        currentGroup.getGroupName())
                    .putExtra("groupType",
                        currentGroup.getGroupType().getCode())
                    .putExtra("source",
                        "collectionHomePage"));
              }

            }
          });
          collectionBodyCircle.addView(mask);
          positionMap.put(appItem.getPackageName(), i);
        } else {
          AppMessageModel mgr = ComponentFactory
              .getComponent(AppMessageModel.class);

          // An app without an icon still gets a slot and position, but no IconSetter.
          if (appItem.getIcon() != null) {

            String appName = appItem.getPackageName();
            // -1 is passed as the badge count when the message model does not support the package.
            int unreadCount = -1;
            if (mgr.isPackageSupported(appName)) {
              unreadCount = mgr.getUnreadCount(appName);
            }

            IconSetter setter = new IconSetter(activity, appItem,
                mask, currentGroup, this)
                .setBadgeCount(unreadCount).onPageShown(count);
            iconSetters.add(setter);
          }

          collectionBodyCircle.addView(mask);

          positionMap.put(appItem.getPackageName(), i);
        }

      } catch (Exception e) {
        Logger.e(TAG, "Exception when updating app icon.", e);
      }
    }
    collectionBodyCircle.invalidate();

  }

  /**
   * Clears the icon's listeners and drawable first; a null group leaves it blank. The drawable
   * comes from drawableId when positive, otherwise from the group, and a positive colorId tints
   * it. Tapping a "New" entry opens the catalog for result code 16; any other entry becomes the
   * current group.
   */
  public void bindBadge(View view, final AppGroupDescriptor group,
      int drawableId, int colorId, boolean exprFlag) {
    ImageView iconView = null;
    if (view instanceof ImageView) {
      iconView = (ImageView) view;
    } else {
      iconView = (ImageView) view.findViewById(R.id.app_icon_id);

    }
    iconView.setOnClickListener(null);
    iconView.setOnLongClickListener(null);
    iconView.setOnTouchListener(null);
    iconView.setImageDrawable(null);
    if (group == null) {
      iconView.invalidate();
      return;
    }
    iconView.setImageDrawable(drawableId > 0 ? activity.getResources()
        .getDrawable(drawableId) : (group != null ? group.getIcon()
        : null));
    if (colorId > 0) {
      iconView.setColorFilter(activity.getResources().getColor(colorId));
    }
    iconView.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Collapses the outer circle before acting on the chosen entry.
        collectionDrawer.setChecked(false);
        ActivityType screenType = getScreenType();

        if (group.getGroupType() == GroupType.New) {
          EventLogger.logEvent(screenType, ActionType.COLLECTION_SWITCHED, group.getGroupType()
              .name(), group.getGroupName(), ""
              + currentPosition);
          Logger.v(TAG, "start add collection activity");
          Intent intent = new Intent(activity, ExprCatalogActivity.class);
          intent.putExtra("source", 16);
          intent.putExtra("launchedFromZoneHome", true);
          activity.startActivityForResult(intent, 16);

        } else {
          Logger.d(TAG, "go to collection.");
          // currentGroup is set before switchGroup because refreshSmartGroup reads it directly.
          currentGroup = group;

          switchGroup(currentGroup);

          onPageLoad();
          EventLogger.logEvent(screenType, ActionType.COLLECTION_SWITCHED, group.getGroupType()
              .name(), group.getGroupName(), ""
              + currentPosition);

        }

      }
    });
  }

  /**
   * Location-based groups log under the location screen; everything else, including no group, logs
   * under the collection screen.
   */
  private ActivityType getScreenType() {
    if (currentGroup != null && currentGroup.getGroupType() == GroupType.LocationBased) {
      return ActivityType.LocationHomeScreen;
    }
    return ActivityType.CollectionHomeScreen;
  }

  /**
   * Updates the header, draws the group's apps, then checks whether a newer recommended version of
   * the group exists.
   */
  private void switchGroup(AppGroupDescriptor descriptor) {
    updateHeader(descriptor);
    showGroupApps(descriptor);
    refreshSmartGroup();
  }

  private void refreshSmartGroup() {
    // Expects currentGroup to be set. An expiry of Long.MAX_VALUE means the group is never checked
    // for updates.
    long millis = currentGroup.getExpiryTime();
    if (millis == Long.MAX_VALUE) {
      return;
    }
    switch (currentGroup.getGroupType()) {
    // PreDefined groups are compared with the carrier group and TopApps with the favourites group;
    // a strictly later expiry on the recommended group triggers the prompt.
    case PreDefined:
      RecommZoneManager collection = ComponentFactory
          .getComponent(RecommZoneManager.class);
      AppGroup group = collection.getCarrierGroup();
      if (group != null) {
        AppGroupDescriptor descriptor = group.getDescriptor();
        long timestamp = descriptor.getExpiryTime();
        if (timestamp > millis) {
          promptApply(timestamp, group.getApps());
        }
      }
      break;
    case TopApps:
      collection = ComponentFactory.getComponent(RecommZoneManager.class);
      group = collection.getFavoritesGroup();
      if (group != null) {
        AppGroupDescriptor descriptor = group.getDescriptor();
        long timestamp = descriptor.getExpiryTime();
        if (timestamp > millis) {
          promptApply(timestamp, group.getApps());
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Offers the recommended list only when it differs from the stored one: origin [A,B] and update
   * [B,C] give addable [C] and removeable [A]. Ignore, cancel and apply all store the new expiry,
   * so the same update is not offered again; only apply stores the new list.
   */
  private void promptApply(final long timestamp, final List<AppInfo> update) {
    final List<AppInfo> origin = appStore.getCollectionApps(currentGroup);
    List<AppInfo> addable = subtractApps(origin, update);
    List<AppInfo> removeable = subtractApps(update, origin);
    if (addable.size() > 0 || removeable.size() > 0) {
      final CollectionUpdateCard dialog = new CollectionUpdateCard(activity,
          null, R.style.mobiegram_dialog_theme, currentGroup, addable,
          removeable);
      dialog.buildView();
      dialog.addButton(0,
          activity.getResources().getString(R.string.ignore),
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              dialog.dismiss();
              currentGroup.setExpiryTime(timestamp);
              appStore.updateCollection(currentGroup, origin);
            }

          });
      dialog.addButton(0,
          activity.getResources().getString(R.string.text_apply),
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              currentGroup.setExpiryTime(timestamp);
              appStore.updateCollection(currentGroup, update);
              dialog.dismiss();
            }

          });
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          currentGroup.setExpiryTime(timestamp);
          appStore.updateCollection(currentGroup, origin);
        }
      });
      dialog.show(true);
    }
  }

  private void updateHeader(AppGroupDescriptor groupDescriptor_) {
    if (groupDescriptor_ == null) {
      Logger.w(TAG, "group is null when set header!");
      return;

    }
    String name = groupDescriptor_.getGroupName();
    // Location-based groups get a lower-cased resource string appended to the name after a space.
    if (GroupType.LocationBased == groupDescriptor_.getGroupType()) {
      name += " "
          + ApplicationMobileMD
              .getAppContext()
              .getResources()
              .getString(R.string.location_profile_mode_recentlyused)
              .toLowerCase();
    }
    // The header views are bound only by bindViews, so before that the name is built but nothing
    // is shown.
    if (collectionNameView == null || iconView == null || zoneDateView == null) {
      return;
    }
    this.collectionNameView.setText(name);
    iconView.setImageDrawable(groupDescriptor_.getIcon());
    updateDate();

  }

  private void updateDate() {
    if (zoneDateView == null) {
      Logger.w(TAG, "zoneDateView is null, so do nothing!");
      return;
    }
    // Medium-length date in the device's default locale, recomputed on every call.
    DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM,
        Locale.getDefault());
    zoneDateView.setText(dateFormatter.format(new Date()).toString());
  }

  /**
   * Showing animates v from 1 to 0 and hiding from 0 to 1, over 200 ms. The outer circle scales by
   * 1.8 + 10v (11.8 down to 1.8 when shown) while the inner circle scales by v, shrinking to
   * nothing when the outer circle is open.
   */
  private void animateCircles(final boolean toShow) {
    ValueAnimator va;
    if (toShow) {
      va = ValueAnimator.ofFloat(new float[] { 1f, 0f });
    } else {
      va = ValueAnimator.ofFloat(new float[] { 0f, 1f });
    }
    va.setDuration(200L);
    va.setInterpolator(new AccelerateDecelerateInterpolator());
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float v = ((Float) animation.getAnimatedValue()).floatValue();
        collectionCircle.setScaleSize(1.8f + 10f * v);
        collectionBodyCircle.setScaleSize(v);
      }
    });
    va.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationStart(Animator holder) {
        // Made visible when showing starts and hidden only when hiding ends, so the circle stays
        // on screen while it animates away.
        if (toShow) {
          collectionCircle.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onAnimationEnd(Animator holder) {
        if (!toShow) {
          collectionCircle.setVisibility(View.GONE);
        }
      }

    });
    va.start();
  }

  @SuppressLint("NewApi")
  private void populateCollectionCircle() {
    // Shows the empty state when there are no groups, appends "add collection" entries, then draws
    // up to maxCount entries in the outer circle.
    Set<AppGroupDescriptor> groups = appStore.getCollectionKeys();
    List<AppGroupDescriptor> ordered = LauncherUtils.buildOrderedGroups(activity, groups);
    if (ordered == null || ordered.size() == 0) {
      setEmptyState(true);
    } else {
      setEmptyState(false);
    }
    fillPlaceholders(ordered);

    collectionCircle.removeAllViews();

    int maxCount = 8;
    // One more slot is allowed when the location zone is due, giving 9 instead of 8.
    if (LauncherUtils.checkLocationZoneDue(activity)) {
      maxCount += 1;
    }
    int size = 0;
    for (AppGroupDescriptor descriptor : ordered) {
      if (size == maxCount) {
        return;
      }
      // Sticky groups are skipped and do not count toward maxCount.
      if (descriptor.getGroupType() == GroupType.Sticky) {
        continue;
      } else {
        View view = activity.getLayoutInflater().inflate(
            R.layout.image_badge_framelayout, null);
        bindBadge(view, descriptor, 0, 0, false);
        collectionCircle.addView(view);
        ++size;
      }
    }
  }

  /**
   * Appends "add collection" entries so that the circle shows at least one of them.
   */
  private void fillPlaceholders(List<AppGroupDescriptor> groups) {
    int size = groups.size();
    final int MAX_TOPLEVEL_DISPLAYED = 5;
    if (size < MAX_TOPLEVEL_DISPLAYED) {
      size = size;
    } else {
      size = MAX_TOPLEVEL_DISPLAYED;
    }
    // Adds 5 minus the shown count, with at least one: 2 groups get 3 placeholders, while 7 groups
    // are capped to 5 and the i < 1 term still adds 1.
    for (int i = 0; i < MAX_TOPLEVEL_DISPLAYED - size || i < 1; i++) {
      groups.add(new AppGroupDescriptor("", activity.getResources()
          .getDrawable(R.drawable.icon_zone_add),
          GroupType.New));
    }
  }

  private void requestHeaderRefresh() {
    // Message 4 runs refreshContent only, leaving the inner circle as it is.
    Message message = handler.obtainMessage();
    message.arg1 = 4;
    handler.sendMessage(message);
  }

  private void bindViews() {
    // Lookups are repeated on every refresh, and updateHeader and setEmptyState need these fields
    // before they do anything.
    zoneContainer = (LinearLayout) rootView.findViewById(R.id.zone_container_view_id);
    zoneDateView = (TextView) rootView.findViewById(R.id.date_view_id);
    collectionNameView = (TextView) rootView.findViewById(R.id.collection_name_text_view_id);
    iconView = (ImageView) rootView.findViewById(R.id.collection_name_image_view_id);
    if (currentGroup != null) {
      zoneContainer.setOnLongClickListener(new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
          EventLogger.logEvent(ActivityType.CollectionHomeScreen,
              ActionType.COLLECTION_NAME_LONG_CLICKED, currentGroup.getGroupType().name(),
              currentGroup.getGroupName(), ""
                  + currentPosition);
          showPersonalizeMenu();
          return true;
        }
      });
      updateHeader(this.currentGroup);
    } else {
      // With no group selected, the drawer is checked, which opens the outer circle through its
      // listener so a collection can be picked or added.
      collectionDrawer.setChecked(true);
    }
  }

  /**
   * Loads a location group's apps on a pool thread and stores them in the repository with setApps;
   * onPostExecute then draws them on the UI thread, or clears the inner circle when there are
   * none.
   */
  class AppIconInitTask extends AsyncTask<AppGroupDescriptor, Object, List<AppInfo>> {

    @Override
    protected List<AppInfo> doInBackground(AppGroupDescriptor... desc) {
      Logger.v(TAG, "AppIconInitTask");
      AppGroupDescriptor descriptor = desc[0];
      if (descriptor == null) {
        return null;
      }
      List<AppInfo> apps = loadUserApps(descriptor);
      appStore.setApps(apps);
      return apps;
    }

    @Override
    protected void onPostExecute(List<AppInfo> apps) {
      if (apps == null || apps.size() == 0) {
        collectionBodyCircle.removeAllViews();
        collectionBodyCircle.invalidate();
        positionMap.clear();
      } else {
        showAppIcons(apps);
      }
      ensureDrawerVisible();
    }
  }

  final class UiHandler extends Handler {

    public UiHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      Logger.d(TAG, "handleMessage: msg is " + msg.arg1);
      // Message 1 (reload) and message 3 (refresh or storage ready) both rebuild everything; 2
      // redraws badges, 4 rebuilds the outer circle and date, and any other value is ignored.
      switch (msg.arg1) {
      case 3:
        refreshAll();
        break;
      case 1:
        refreshAll();
        break;
      case 2:
        refreshBadge(currentGroup);
        break;
      case 4:
        refreshContent();
        break;
      default:
        break;
      }
    }
  }
}
