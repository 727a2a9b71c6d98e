package com.zenvolio.mobilemd.launcherui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.tutorial.PreTutorialActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.AppGroupDescriptor;
import app.launcher.CollectionHomeHelper;
import app.launcher.ComponentFactory;
import app.launcher.CustomAppWidgetHost;
import app.launcher.EventLogger;
import app.launcher.CollectionChangeType;
import app.launcher.IconSetter;
import app.launcher.LaunchBodyPager;
import app.launcher.LaunchPageHelper;
import app.launcher.LauncherUtils;
import app.launcher.Logger;
import app.launcher.OnBoardManager;
import app.launcher.OnBoardProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * The HOME screen: a pager of the device info page, the collections page and the widget pages,
 * with a page indicator and the dock of sticky apps. Intents may name the page ("pagePos") and
 * the zone to show ("curZoneName", "zone_expand").
 */
public class LauncherMainActivity extends SuperActivity {
	private static final String TAG = "LauncherMainActivity";
	private static final int APPWIDGET_HOST_ID = 1024;

	/**
	 * Gets the Back key while the launcher is in front; the launcher itself never closes on Back.
	 */
	public interface BackPressListener {
		void handleBack();
	}

	private LaunchBodyPager pager;
	private CustomAppWidgetHost appWidgetHost;
	private CollectionHomeHelper collectionHelper;
	private BackPressListener backPressListener;
	private final List<IconSetter> stickyTasks = new ArrayList<IconSetter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetHost = new CustomAppWidgetHost(this, APPWIDGET_HOST_ID);
		setContentView(R.layout.launcher_main);

		Intent intent = getIntent();
		String zoneName = intent.getStringExtra("curZoneName");
		if (zoneName == null) {
			zoneName = LauncherUtils.getDefaultZone();
		}
		pager = new LaunchBodyPager(this);
		pager.setupPager(intent.getIntExtra("pagePos", LauncherUtils.resolveDefaultPage(this)), zoneName);
		EventLogger.logStickyNotificationClick(intent, intent.getAction());

		OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
		if (progress.isFirstLaunch()) {
			progress.recordInstall();
		}
		// the onboarding events are timed from this first launch
		if (!progress.hasR33FirstLaunch()) {
			progress.recordR33FirstLaunch();
			ComponentFactory.getComponent(OnBoardManager.class).scheduleEvents();
		}
		if (!progress.isR31TutorialViewed()) {
			startActivity(new Intent(this, PreTutorialActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		EventLogger.logStickyNotificationClick(intent, intent.getAction());
		if (!intent.hasExtra("pagePos")) {
			// Home key or goHome while the launcher is in front
			pager.onHomePressed(pager.getCurrentPage());
			return;
		}
		pager.goToPage(intent.getIntExtra("pagePos", 0));
		String zoneName = intent.getStringExtra("curZoneName");
		if (zoneName != null && collectionHelper != null) {
			AppGroupDescriptor group = LauncherUtils.findGroupByName(this, zoneName);
			if (group != null) {
				collectionHelper.onDescriptorChanged(intent.getBooleanExtra("zone_expand", false)
						? CollectionChangeType.DIRECT_WITH_EXPANDED : CollectionChangeType.DIRECT, group);
			}
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	protected void onStart() {
		// SuperActivity logs the launcher under the home page in front
		LauncherUtils.foregroundPackage = LauncherUtils.getHomeScreenType(getCurrentPageIndex()).name();
		super.onStart();
		appWidgetHost.startListening();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LauncherUtils.bindStickyShortcuts(this, stickyTasks);
		// an onboarding event that a rule kept for the home screen
		ComponentFactory.getComponent(OnBoardManager.class).sendPendingEvent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		appWidgetHost.stopListening();
	}

	@Override
	protected void onDestroy() {
		pager.dispatchDestroy();
		pager.clearListeners();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!isBackIntercepted() && backPressListener != null) {
			backPressListener.handleBack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode);
		if (resultCode != RESULT_OK) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		switch (requestCode) {
			case 18:
				if (data != null) {
					onPersonalizeResult(data);
				}
				break;
			case 8:
				// the system widget picker, started by the widget page in front
				pager.onWidgetCreated(getCurrentPageIndex() - 2, widgetIdOf(data, prefs), 1);
				break;
			case 110:
				// bound: the page still checks whether the widget needs configuring
				pager.onWidgetCreated(prefs.getInt("widget_page_id", -1), widgetIdOf(data, prefs), 1);
				break;
			case 111:
				pager.onWidgetCreated(prefs.getInt("widget_page_id", -1), widgetIdOf(data, prefs), 2);
				break;
			default:
				break;
		}
	}

	/**
	 * The widget id from the result, or else the one the widget page saved before asking.
	 */
	private int widgetIdOf(Intent data, SharedPreferences prefs) {
		int widgetId = data == null ? -1 : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		return widgetId != -1 ? widgetId : prefs.getInt("current_page_widget_id", -1);
	}

	private void onPersonalizeResult(Intent data) {
		switch (data.getIntExtra("personalizeHomeAction", -1)) {
			case 19:
				pager.initPager();
				break;
			case 20:
				pager.removePage(data.getIntExtra("ParamRemoveWidgetPageId", -1));
				break;
			case 21:
				pager.onWidgetAdded(data.getIntExtra("current_widget_page_id", -1),
						data.getIntArrayExtra("widget_span"));
				break;
			default:
				break;
		}
	}

	public int getCurrentPageIndex() {
		return pager == null ? 0 : pager.getCurrentPage();
	}

	public void registerPageHelper(int pageIndex, LaunchPageHelper helper) {
		pager.registerPageHelper(pageIndex, helper);
	}

	public void registerWidgetPage(int widgetPage, LaunchPageHelper helper) {
		pager.registerWidgetPage(widgetPage, helper);
	}

	public void registerCollectionHelper(CollectionHomeHelper helper) {
		collectionHelper = helper;
		backPressListener = helper;
	}

	public void setPagerSwipeEnabled(boolean enabled) {
		pager.setPagingEnabled(enabled);
	}

	/**
	 * The app widget host shared by the widget pages.
	 */
	public CustomAppWidgetHost redirectToStartScreen() {
		return appWidgetHost;
	}
}
