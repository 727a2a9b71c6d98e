package com.zenvolio.mobilemd.ui;

import android.os.Bundle;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.AppGroupUtil;
import app.launcher.AutoModeManager;
import app.launcher.BooleanListener;
import app.launcher.CollectionListener;
import app.launcher.ComponentFactory;

/**
 * The car-mode home: the four auto-mode apps as large tiles. It closes when auto mode ends.
 */
public class MobieAutoActivity extends SuperActivity implements BooleanListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobie_auto_activity);
        showTitleWithBack(getString(R.string.title_automode));
        ComponentFactory.getComponent(AutoModeManager.class).addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the slots may have been edited in the auto mode settings meanwhile
        AppGroupUtil.bindAutoModeGrids(this,
                ComponentFactory.getComponent(CollectionListener.class).getApps(), false, null);
    }

    @Override
    public void onChanged(boolean enabled) {
        if (!enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        ComponentFactory.getComponent(AutoModeManager.class).removeListener(this);
        super.onDestroy();
    }
}
