package com.zenvolio.mobilemd.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.launcher.Analytics;
import app.launcher.EventLogger;
import app.launcher.CustomPopupDialog;
import app.launcher.LauncherUtils;
import app.launcher.Logger;
import app.launcher.PendingSetupManager;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.prefs.PreferencesLocationCenter;
import com.zenvolio.mobilemd.ui2.SuperActivity;

/**
 * Lists the setup steps that are still pending (default home, data plan, location) and hides each
 * one once PendingSetupManager reports it done.
 */
public class AttentionNeededActivity extends SuperActivity {

    private Button setHomepageButton;
    private Button dataPlanButton;
    private Button locationButton;
    private View setHomepageView;
    private View dataPlanView;
    private View locationView;
    private View scrollView;
    private View noPendingSetupView;
    private Activity activity;
    private boolean homepageSet = false;
    private boolean dataPlanEnabled = false;
    private boolean locationSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_pending_notification_action);
        setupActionBar();
        setHomepageButton = (Button) findViewById(R.id.setup_set_homepage_button);
        dataPlanButton = (Button) findViewById(R.id.tutorial_enable_dataplan_button);
        locationButton = (Button) findViewById(R.id.tutorial_select_location_button);

        setHomepageView = findViewById(R.id.setup_set_homepage_view);
        dataPlanView = findViewById(R.id.tutorial_enable_dataplan_view);
        locationView = findViewById(R.id.tutorial_select_location_view);
        scrollView = findViewById(R.id.scroll_view_id);
        noPendingSetupView= findViewById(R.id.no_pending_setup_view);

        setHomepageButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
				Logger.d("AttentionNeededActivity", "toggleEnableHomeScreenButton clicked");
                showSetHomeDialog();
                EventLogger.logEvent(Analytics.ActivityType.AttentionNeededActivity,
                        Analytics.ActionType.SET_IS_HOMESCREEN,
                        !homepageSet + "");
            }

            private void showSetHomeDialog() {
                CustomPopupDialog popup = new CustomPopupDialog(activity);
                popup.getText1View().setText(R.string.set_default_home);
                popup.getText2View().setVisibility(View.GONE);
                popup.getMiddleButtonLayout().setVisibility(View.GONE);
                popup.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Relaunching home lets the system show its default-launcher chooser; the
                        // result is only read again in onResume.
                        LauncherUtils.relaunchHome(activity);
                        EventLogger.logEvent(Analytics.ActivityType.OnboardDialog,
                                Analytics.ActionType.OK_PRESSED);
                    }
                });
                popup.show();
            }

        });
        
        dataPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Logger.d("AttentionNeededActivity", "toggleEnableButton clicked");
                openBillingPlanSettings();
				
            }
        });
        
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Logger.d("AttentionNeededActivity", "toggleSelectButton clicked");
                
                // Despite its name, this opens the location preferences screen.
                redirectToStartScreen();
			}
		});
    }


    private void setupActionBar() {
        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
        titleBar.setUpIndicatorVisible(true);
        titleBar.setTitleResource(R.string.title_attentions);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });    
    }
    
	
    @Override
	protected void onResume() {
		super.onResume();
		// The state is read again on every resume because each action opens another screen or
		// system dialog that can change it.
		updateViews();
	}
    
	private void updateViews() {
    	
    	homepageSet = PendingSetupManager.getInstance()
                .isDefaultLauncher();
        dataPlanEnabled = PendingSetupManager.getInstance().isDataPlanSet();
        locationSet = PendingSetupManager.getInstance().isLocationSet();
        
        if(homepageSet){
        	setHomepageView.setVisibility(View.GONE);
			setHomepageButton.setVisibility(View.GONE);
        }else{
        	setHomepageView.setVisibility(View.VISIBLE);
			setHomepageButton.setVisibility(View.VISIBLE);
        }
        
        if(dataPlanEnabled){
        	dataPlanView.setVisibility(View.GONE);
        	dataPlanButton.setVisibility(View.GONE);
        }else{
        	dataPlanView.setVisibility(View.VISIBLE);
        	dataPlanButton.setVisibility(View.VISIBLE);
        }
        
        if(locationSet){
        	locationView.setVisibility(View.GONE);
        	locationButton.setVisibility(View.GONE);
        }else{
        	locationView.setVisibility(View.VISIBLE);
        	locationButton.setVisibility(View.VISIBLE);
        }
        
        // When all three steps are done the list is replaced by the empty-state view. Nothing
        // turns the list back on here, so once hidden it stays hidden for this instance.
        if(homepageSet && dataPlanEnabled && locationSet){
        	scrollView.setVisibility(View.GONE);
            noPendingSetupView.setVisibility(View.VISIBLE);
        }
    	
    }
    
    protected void redirectToStartScreen() {
		Intent i = new Intent(AttentionNeededActivity.this, PreferencesLocationCenter.class);
		// NEW_TASK starts the location screen outside this activity's task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("LOCATION_ID",
				Integer.MIN_VALUE);
		startActivity(i);
	}
    
    protected void openBillingPlanSettings() {
        Intent i = new Intent();
		i.setClass(this, BillingPlanSettingActivity.class);
		startActivity(i);
    }

}
