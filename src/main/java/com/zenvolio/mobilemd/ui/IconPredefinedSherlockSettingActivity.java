package com.zenvolio.mobilemd.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenvolio.mobilemd.R;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.EventLogger;
import app.launcher.Logger;

/**
 * Preference screen counterpart of IconPredefinedSherlockActivity: app icon with home-as-up in the
 * action bar, and start/stop usage logging under the subclass name.
 */
public abstract class IconPredefinedSherlockSettingActivity extends SherlockPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setIcon(R.drawable.ic_launcher);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            EventLogger.logEvent(ActivityType.valueOf(getClass().getSimpleName()), ActionType.ON_START);
        } catch (Exception ex) {
            Logger.i("IconPredefinedSherlockSettingActivity",
                    "Cannot log usage log for class start " + getClass().getSimpleName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            EventLogger.logEvent(ActivityType.valueOf(getClass().getSimpleName()), ActionType.ON_STOP);
        } catch (Exception ex) {
            Logger.i("IconPredefinedSherlockSettingActivity",
                    "Cannot log usage log for class stop " + getClass().getSimpleName());
        }
    }
}
