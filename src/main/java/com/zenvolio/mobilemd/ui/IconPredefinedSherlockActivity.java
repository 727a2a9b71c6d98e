/*
 * Base for ActionBarSherlock activities that share one action bar setup: up navigation on, the
 * launcher icon, and a title supplied by the subclass through getTitleResId. Home finishes the
 * activity. onStart and onStop log usage events whose activity type is looked up by the subclass's
 * simple class name.
 */
package com.zenvolio.mobilemd.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenvolio.mobilemd.R;

import app.launcher.EventLogger;
import app.launcher.Logger;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public abstract class IconPredefinedSherlockActivity extends SherlockFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setIcon(R.drawable.ic_launcher);

            // Only positive ids are applied; a subclass returning 0 or -1 keeps whatever title the
            // bar already has.
            int title = getTitleResId();
            if (title > 0) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /*
     * This method handles the up or home button click. User needs to override
     * the method to handle more behaviors.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // ActivityType.valueOf throws when no constant matches the simple class name, such as
            // for an unlisted subclass. The catch logs this and lets the lifecycle continue.
            EventLogger.logEvent(ActivityType.valueOf(getClass().getSimpleName()), ActionType.ON_START);
        } catch (Exception ex) {
            Logger.i("IconPredefinedSherlockActivity",
                    "Cannot log usage log for class start " + getClass().getSimpleName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Same name lookup as onStart; a class without a matching constant logs a stop failure
            // instead of an event.
            EventLogger.logEvent(ActivityType.valueOf(getClass().getSimpleName()), ActionType.ON_STOP);
        } catch (Exception ex) {
            Logger.i("IconPredefinedSherlockActivity",
                    "Cannot log usage log for class stop " + getClass().getSimpleName());
        }
    }

    /*
     * Child classes should override the method to return proper activity title
     * resource id.
     */
    protected abstract int getTitleResId();
}
