/*
 * Shows the general settings screen from the settingsmd XML and passes each shared-preference
 * change to GeneralSettingsHelper. The listener is registered in onResume and removed in onPause,
 * so changes are forwarded only while the screen is in the foreground.
 */
package com.zenvolio.mobilemd.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenvolio.mobilemd.R;

import app.launcher.GeneralSettingsHelper;

public class MdSettingsActivity extends IconPredefinedSherlockSettingActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private GeneralSettingsHelper settingsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settingsmd);

        // Created after addPreferencesFromResource so the helper receives the populated preference
        // screen.
        settingsHelper = new GeneralSettingsHelper(getPreferenceScreen(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsHelper.registerPreferenceListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        settingsHelper.unregisterPreferenceListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        settingsHelper.onPreferenceChanged(sharedPreferences, key);
    }
}
