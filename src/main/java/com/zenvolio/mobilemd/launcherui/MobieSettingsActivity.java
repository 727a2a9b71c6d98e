package com.zenvolio.mobilemd.launcherui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.GeneralSettingsHelper;

/**
 * General settings under the app's own title bar (API 11 and later); MdSettingsActivity shows
 * the same preferences on older systems.
 */
public class MobieSettingsActivity extends SuperActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobie_settings_layout);
		showTitleWithBack(getString(R.string.title_setting));

		// SuperActivity saves no fragment state, so a recreated activity adds its fragment again
		getFragmentManager().beginTransaction()
				.add(R.id.dummy_container_id, new SettingsFragment()).commit();
	}

	@SuppressLint("NewApi")
	public static class SettingsFragment extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener {

		private GeneralSettingsHelper settingsHelper;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settingsmd);
			settingsHelper = new GeneralSettingsHelper(getPreferenceScreen(), getActivity());
		}

		@Override
		public void onResume() {
			super.onResume();
			settingsHelper.registerPreferenceListener(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			settingsHelper.unregisterPreferenceListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			settingsHelper.onPreferenceChanged(sharedPreferences, key);
		}
	}
}
