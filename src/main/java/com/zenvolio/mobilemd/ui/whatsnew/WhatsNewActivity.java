/*
 * Shows the What's New screen and, when its layout has the auto mode settings view, makes that
 * view log the click and open AutoModeSettingActivity.
 */
package com.zenvolio.mobilemd.ui.whatsnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.AutoModeSettingActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.Analytics;
import app.launcher.EventLogger;

/**
 * 
 *Whats New Activity
 */
public class WhatsNewActivity extends SuperActivity {

	/**
	 * Holds the activity itself so the inner click listener can build its intent.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobie_whatsnew_home_layout);
		View launch_settings= findViewById(R.id.launch_auto_settings_id);
		//launch_settings is autoModeSetting
		if(launch_settings!=null){
			launch_settings.setOnClickListener(new View.OnClickListener() {
				/**
				 * On Button Click of Setting Mode to Open Auto Mode Settings
				 */
				@Override
				public void onClick(View arg0) {
					EventLogger.logEvent(Analytics.ActivityType.TutorialActivity, Analytics.ActionType.LOCATION_MAPPING_CLICKED, "auto mode whats new");
					Intent intent = new Intent(context, AutoModeSettingActivity.class);
					//mark that the settings screen was opened from Whats New
					intent.putExtra("is_whats_new", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	protected boolean skipStartRedirect() {
		return true;
	}
}
