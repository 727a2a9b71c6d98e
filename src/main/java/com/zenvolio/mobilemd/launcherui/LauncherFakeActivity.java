package com.zenvolio.mobilemd.launcherui;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME candidate, disabled in the manifest. LauncherUtils enables and disables it to
 * make the system forget the default home choice; it is never meant to be shown.
 */
public class LauncherFakeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
