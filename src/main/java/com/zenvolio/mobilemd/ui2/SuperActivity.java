/*
 * Base activity that wraps each screen's layout in a shared frame with an optional title bar, logs
 * every lifecycle step, records analytics on start and stop, and may apply a start-screen
 * background on resume. onStart and onStop share static timing and category fields in
 * LauncherUtils. onStart shifts the previous category into bgUri and the last launch time into
 * previousStartTime before stamping its own values. onStop then measures elapsed time against
 * whichever of those matches this activity. An optional SlidingMenuController, created by
 * initInstanceState, takes part in state save and restore and lets back close an open menu first.
 */
package com.zenvolio.mobilemd.ui2;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import app.launcher.Analytics;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.EventLogger;
import app.launcher.AppGroupDescriptor;
import app.launcher.CollectionRepository;
import app.launcher.LauncherUtils;
import app.launcher.LocationDetectionManager;
import app.launcher.Logger;
import app.launcher.ComponentFactory;
import app.launcher.SlidingMenuController;
import app.launcher.StringUtils;
import app.launcher.TitleBarHolder;
import app.launcher.WidgetService;

import java.util.Set;

public class SuperActivity extends SherlockFragmentActivity {

    /**
     * Never changed inside this class, so every lifecycle step is written through Logger.e.
     */
    private boolean logLifecycle = true;
    enum LifecycleEvent {Create, Start, Resume, Stop, Pause, Destroy};

    /**
     * Null until a subclass calls initInstanceState; every use in this class checks for null
     * first.
     */
    protected SlidingMenuController instanceStateHelper;

    protected boolean keepAlive;

    /**
     * Within this class it is assigned only in setContentView when hasTitleBar is true. Methods
     * that use it, such as showTitleWithBack and initInstanceState, need that call to have
     * happened.
     */
    public TitleBarHolder titleBar;

    /**
     * Returns true to skip the start screen redirect in onResume.
     */
    protected boolean skipStartRedirect() { return false; }

    @Override
    protected void onResume() {
        super.onResume();

        logLifecycle(LifecycleEvent.Resume);

        // The redirect runs only when the widget service reports available, the subclass has not
        // opted out and this is not the launcher main screen.
        if (ComponentFactory.getComponent(WidgetService.class).isAvailable()
                //skip start redirect if requested or if we are on the launcher activity
                && !skipStartRedirect()
                && !(this instanceof LauncherMainActivity) ) {
            redirectToStartScreen();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        logLifecycle(LifecycleEvent.Start);
        // The previous screen's category and start time are saved before being overwritten, so
        // that screen's later onStop can still find them.
        LauncherUtils.bgUri = LauncherUtils.previousLauncher;
        LauncherUtils.previousStartTime = LauncherUtils.lastLaunchTime;
        LauncherUtils.lastLaunchTime = System.currentTimeMillis();
        String category = null;

        if (this.getClass().getSimpleName() != null) {

            category = this.getClass().getSimpleName();

            // The launcher main screen is logged under the foreground package if one is set,
            // otherwise under the location-home-screen category.
            if (ActivityType.LauncherMainActivity.name().equals(category)) {
                if (LauncherUtils.foregroundPackage != null) {
                    category = LauncherUtils.foregroundPackage;
                } else {
                    category = Analytics.ActivityType.LocationHomeScreen.name();
                }
            }
            FlurryAgent.logEvent(category);
            // The stored category becomes the next onStart's bgUri.
            LauncherUtils.previousLauncher = category;
            // Mobie session start
            if (LauncherUtils.launchType == ActionType.LAUNCH_APP) {
                LauncherUtils.lastUpdateTime = System.currentTimeMillis();
                // valueOf throws if category is not an ActivityType constant, so every activity
                // reaching here needs a matching enum name.
                EventLogger.logEvent(ActivityType.valueOf(category), ActionType.MOBIE_SESSION_START);
                LauncherUtils.launchType = null;
            }
            // The previous screen's category is sent as its ActivityType code, so it too has to be
            // a valid enum name.
            if (LauncherUtils.bgUri != null) {
                EventLogger.logEvent(ActivityType.valueOf(category), ActionType.ON_START, String.valueOf(ActivityType.valueOf(LauncherUtils.bgUri).getCode()));
            } else {
                EventLogger.logEvent(ActivityType.valueOf(category), ActionType.ON_START);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        logLifecycle(LifecycleEvent.Stop);
        String category = null;

        if (this.getClass().getSimpleName() != null) {
            category = this.getClass().getSimpleName();
            // The launcher main screen never logs a stop event here.
            if (!ActivityType.LauncherMainActivity.name().equals(category)) {
                // Suppose A starts at t1, then B starts at t2 before A's onStop. B's onStart sets
                // bgUri to A and previousStartTime to t1, so A logs now minus t1. A screen that is
                // still the latest started matches previousLauncher instead and measures from
                // lastLaunchTime.
                if (LauncherUtils.bgUri != null && LauncherUtils.bgUri.equals(category)) {
                    EventLogger.logEvent(ActivityType.valueOf(category), ActionType.ON_STOP, String.valueOf(System.currentTimeMillis() - LauncherUtils.previousStartTime));
                } else if (LauncherUtils.previousLauncher.equals(category)) {

                    EventLogger.logEvent(ActivityType.valueOf(category), ActionType.ON_STOP, String.valueOf(System.currentTimeMillis() - LauncherUtils.lastLaunchTime));
                }
                // Mobie session stop
                if (LauncherUtils.launchType == ActionType.LAUNCH_APP) {
                    // The session length runs from lastUpdateTime, stamped when the session start
                    // was logged. It is only logged by the screen that is still the latest
                    // started.
                    if (LauncherUtils.previousLauncher.equals(category)) {
                        EventLogger.logEvent(ActivityType.valueOf(category), ActionType.MOBIE_SESSION_STOP, String.valueOf(System.currentTimeMillis() - LauncherUtils.lastUpdateTime));
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        logLifecycle(LifecycleEvent.Pause);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logLifecycle(LifecycleEvent.Create);

        // Window features must be requested before any content is set, which happens later in
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing false applies the XML defaults only if they have not been applied before,
        // leaving existing values alone.
        PreferenceManager.setDefaultValues(this, R.xml.settingsmd, false);

    }

    /**
     * Subclasses return false to hide the title bar's middle container instead of building a
     * TitleBarHolder.
     */
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * The options go straight to SlidingMenuController. Because getTitleBar must be non-null, this
     * has to be called after setContentView on a screen with a title bar.
     */
    protected void initInstanceState(Bundle savedInstanceState, int options) {
        this.instanceStateHelper = new SlidingMenuController(this, savedInstanceState, options);
        getTitleBar().setUpIndicatorVisible(true);
    }

    @Override
    public void setContentView(int layout) {

        // Every screen sits inside the shared super_activity frame. Its own layout goes into
        // main_top_overlay with zero height and weight 1, so it takes the height the overlay's
        // other children leave.
        super.setContentView(R.layout.super_activity);
        LinearLayout mainOverlayView = (LinearLayout) findViewById(R.id.main_top_overlay);
        // Inflated without a parent, so the XML root's layout params are dropped and set
        // explicitly below.
        View content = getLayoutInflater().inflate(layout, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1.0f);

        content.setLayoutParams(params);
        mainOverlayView.addView(content);

        if (hasTitleBar()) {
            findViewById(R.id.title_bar_id).setPadding(0, 0, 0, 0);
            ViewGroup titleBarContainer = (ViewGroup) findViewById(R.id.title_bar_id);
            this.titleBar = new TitleBarHolder(titleBarContainer);
            setTitleBarStyle(1);
        } else {
            findViewById(R.id.title_bar_middle_container).setVisibility(View.GONE);
        }
    }

    private void setTitleBarStyle(int titleType) {
        titleBar.setMode(titleType);

        // Mode 1 hides the second right container; any other mode hides the first.
        int id = titleType == 1 ? R.id.title_bar_right_container2 : R.id.title_bar_right_container1;

        ((LinearLayout) findViewById(id)).setVisibility(View.GONE);
    }

    public TitleBarHolder getTitleBar() {
        return titleBar;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.instanceStateHelper != null) {
            instanceStateHelper.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.instanceStateHelper != null) {
            instanceStateHelper.saveState(outState);
        }
    }

    public void showTitleWithBack(String text) {
        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
        titleBar.setUpIndicatorVisible(true);
        titleBar.setTitle(text);
        titleBar.title.setVisibility(View.VISIBLE);
        titleBar.title.setEnabled(true);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first lets the sliding menu close itself. The activity goes back normally only when
        // there is no helper or closeMenuIfOpen returns false.
        if (!isBackIntercepted()) super.onBackPressed();
    }

    protected boolean isBackIntercepted() {
        if (this.instanceStateHelper != null) {
            return this.instanceStateHelper.closeMenuIfOpen();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        logLifecycle(LifecycleEvent.Destroy);
    }

    private void logLifecycle(LifecycleEvent event) {

        if (logLifecycle) {

            // Each line reads toString, then the event, then the task id, then free heap bytes,
            // separated by slashes.
            StringBuilder buff = new StringBuilder();

            buff.append(toString());
            buff.append('/');
            buff.append(event);
            buff.append('/');
            buff.append(getTaskId());
            buff.append('/');
            buff.append(java.lang.Runtime.getRuntime().freeMemory());

            Logger.e("SuperActivity", buff.toString());
        }

    }

    /**
     * Navigates to specific Launcher. Based on Startup Settings in the Application
     */
    private void redirectToStartScreen() {

        // Home-page setting 0 applies the home background, 1 a location or zone background, and 2
        // to 4 the widget background with that number. Any other value changes nothing.
        switch (LauncherUtils.getDefaultHomePage()) {

            case 0:
                LauncherUtils.applyHomeBackground(this);
                break;

            case 1:
                String defaultZone = LauncherUtils.getDefaultZone();

                // An empty zone or "-1" falls back to the background of the saved location.
                if (StringUtils.isEmpty(defaultZone) || defaultZone.equals("-1")) {
                    LauncherUtils.applyLocationBackground(this, ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId());
                    break;
                }

                Set<AppGroupDescriptor> groups = ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys();
                // The first non-sticky group whose name equals the zone supplies the background
                // URI. If no group matches, nothing is applied.
                for (AppGroupDescriptor group : groups) {
                    if (AppGroupDescriptor.GroupType.Sticky != group.getGroupType() && group.getGroupName().equals(defaultZone)) {

                        String uuid = group.getBgUri();
                        LauncherUtils.setBackgroundUri(this, uuid);

                        break;
                    }
                }

                break;

            case 2:
                LauncherUtils.applyWidgetBackground(this, 2);
                break;

            case 3:
                LauncherUtils.applyWidgetBackground(this, 3);
                break;

            case 4:
                LauncherUtils.applyWidgetBackground(this, 4);
                break;
        }
    }
}
