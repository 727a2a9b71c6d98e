package com.zenvolio.mobilemd.ui;

import android.os.Bundle;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

public class AboutActivity extends IconPredefinedSherlockSettingActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference key "app_version" must exist in R.xml.about, otherwise findPreference
		// returns null.
		addPreferencesFromResource(R.xml.about);
		
		findPreference("app_version").setSummary(ApplicationMobileMD.getVersionName());
	}
}
