/*
 * A settings menu card that inflates a list of rows and routes most of their clicks to its own
 * onClick, which logs an analytics event and opens the matching screen. The QA row appears only
 * when a shared-preference flag is set. The notifications row is shown or hidden on every resume
 * from PendingSetupManager's badge state. A SocialShareManager is created in onCreate, re-attached
 * and started on resume, and handed to the share dialog by the share row.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.MobieSettingsActivity;
import com.zenvolio.mobilemd.launcherui.prefs.PreferencesLocationCenter;
import com.zenvolio.mobilemd.ui.AttentionNeededActivity;
import com.zenvolio.mobilemd.ui.MdSettingsActivity;
import com.zenvolio.mobilemd.ui.QaSettingsActivity;
import com.zenvolio.mobilemd.ui2.AutoModeSettingActivity;
import com.zenvolio.mobilemd.ui2.BackupAndRestoreActivity;
import com.zenvolio.mobilemd.ui2.MenuHelplActivity;

public class SettingsCard extends BaseCard implements OnClickListener
{
	private SocialShareManager sideMenu;
	private LinearLayout menuView;
	/**
	 * Set in onCreate from getActivity; getTitle, setupMenuItems and every click handler read it,
	 * so onCreate must run before them.
	 */
	private Activity activity;
	private TextView notificationsView;

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		activity = getActivity();
		// One share manager lives as long as the card and is passed to the global share dialog
		// when the share row is tapped.
		sideMenu = new SocialShareManager(activity);
		sideMenu.onCreate(savedState);
	}

	@Override
	protected void populateBody(LayoutInflater inflater, LinearLayout view)
	{
		this.menuView = view;
		inflater.inflate(R.layout.menu_scrollview, view);
		setupMenuItems();
	}

	@Override
	public String getTitle()
	{
		return activity.getResources().getString(R.string.title_setting);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateNotifications();
		// The null check skips the share manager when onCreate has not created it; otherwise the
		// activity is attached before onStart.
		if (sideMenu != null)
		{
			sideMenu.attachActivity(activity);
			sideMenu.onStart();
		}
	}

	private void updateNotifications()
	{
		if (notificationsView != null)
		{
			// The row stays hidden unless badges are enabled and there is at least one pending
			// item; a positive count shows it again after an earlier resume hid it.
			if (!PendingSetupManager.getInstance().shouldShowBadges())
			{
				notificationsView.setVisibility(View.GONE);
			}
			else if (PendingSetupManager.getInstance().getTotalBadges() > 0)
			{
				notificationsView.setVisibility(View.VISIBLE);
				// Only the visible branch attaches the click handler, which routes to the
				// notifications case of onClick.
				notificationsView.setOnClickListener(this);
			}
			else
			{
				notificationsView.setVisibility(View.GONE);
			}
		}
	}

	private void setupMenuItems()
	{
		menuView.findViewById(R.id.menu_go_to_settings_id).setOnClickListener(this);
		menuView.findViewById(R.id.locations_configuration_id).setOnClickListener(this);
		menuView.findViewById(R.id.menu_rate_this_app).setOnClickListener(this);
		menuView.findViewById(R.id.menu_go_to_help_id).setOnClickListener(this);
		menuView.findViewById(R.id.menu_social_share_id).setOnClickListener(this);
		menuView.findViewById(R.id.menu_backup_restore_id).setOnClickListener(this);
		// Kept in a field because updateNotifications shows or hides this row on each resume.
		notificationsView = (TextView) menuView.findViewById(R.id.menu_notifications_id);
		setupQaSettings(activity);
		// The auto-mode row has its own listener instead of going through onClick.
		menuView.findViewById(R.id.automode_configuration_id).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				activity.startActivity(new Intent(activity, AutoModeSettingActivity.class));
			}
		});
	}

	private void setupQaSettings(final Context context)
	{
		// test the shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag defaults to false, so the QA row is hidden unless the preference was stored as
		// true.
		boolean hasQaSettings = prefs.getBoolean("qa_setting_enabled", false);
		View qaSettingButton = menuView.findViewById(R.id.menu_go_to_qa_settings);
		if (hasQaSettings)
		{
			qaSettingButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					Intent intent = new Intent(activity, QaSettingsActivity.class);
					activity.startActivity(intent);
					Logger.d("SettingCard", "Menu QA settings pressed");
				}
			});
		}
		else
		{
			qaSettingButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		// Ids not matched below do nothing; the QA and auto-mode rows use their own listeners.
		switch (v.getId())
		{
			case R.id.menu_notifications_id:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.MENU_PENDING_SETUP_PRESSED);
				Logger.d("SettingCard", "Needs attention clicked");
				intent = new Intent(activity, AttentionNeededActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.locations_configuration_id:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.MENU_LOCATION_SETUP_PRESSED);
				Logger.v("SettingCard", "Locations Configuration menu ");
				intent = new Intent(activity, PreferencesLocationCenter.class);
				activity.startActivity(intent);
				break;
			case R.id.menu_go_to_settings_id:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.MENU_SETTINGS_PRESSED);
				Logger.d("SettingCard", "Menu settings pressed");
				// Devices at or below API level 11 get MdSettingsActivity, and newer ones get
				// MobieSettingsActivity.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
				{
					intent = new Intent(activity, MdSettingsActivity.class);
				}
				else
				{
					intent = new Intent(activity, MobieSettingsActivity.class);
				}
				activity.startActivity(intent);
				break;
			case R.id.menu_rate_this_app:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.MENU_RATE_THIS_APP_PRESSED);
				Logger.v("SettingCard", "menu_rate_this_app pressed ");
				UiUtil.openMarketPage(activity);
				break;
			case R.id.menu_go_to_help_id:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.MENU_HELP_PRESSED);
				Logger.d("SettingCard", "Menu help pressed");
				intent = new Intent(activity, MenuHelplActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.menu_backup_restore_id:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.MENU_BACKUP_RESTORE_PRESSED);
				intent = new Intent(activity, BackupAndRestoreActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.menu_social_share_id:
				EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.SOCIAL_SHARE_PRESSED);
				Logger.d("SettingCard", "Menu Social Share pressed");
				LauncherUtils.showGlobalShare(activity, sideMenu);
				break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (sideMenu != null)
		{
			sideMenu.onResume();
		}
	}

	public void onStop()
	{
		if (sideMenu != null)
		{
			sideMenu.onPause();
		}
	}

}
