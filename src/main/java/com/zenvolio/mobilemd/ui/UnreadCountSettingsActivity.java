package com.zenvolio.mobilemd.ui;

import android.os.Bundle;

import app.launcher.GeneralSettingsHelper;

/**
 * Lets the user choose the apps whose unread counts are shown on their icons.
 */
public class UnreadCountSettingsActivity extends IconPredefinedSherlockSettingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        new GeneralSettingsHelper(getPreferenceScreen(), this, true);
    }
}
