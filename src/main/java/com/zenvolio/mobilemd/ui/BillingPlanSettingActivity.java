package com.zenvolio.mobilemd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import app.launcher.BillingPlanSettingFragment;
import app.launcher.Logger;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

/**
 * Hosts BillingPlanSettingFragment; the optional "start_from" extra is passed to it unchanged and
 * is null when it is absent.
 */
public class BillingPlanSettingActivity extends SuperActivity {

	private BillingPlanSettingFragment f;

	/**
	 * This method inflates the all the View XML elements.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Logger.v("BillingPlanSettingActivity",
				"Creating data billing plan for user!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_billling_plan_activity);
		redirectToStartScreen();

		String starter = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			starter = extras.getString("start_from");
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// Built with a constructor argument, so the system cannot recreate it on its own after a
		// restore; a new fragment is added on every onCreate.
		f = new BillingPlanSettingFragment(starter);
		t.add(R.id.fragment_container, f);
		t.commit();
	}

	@Override
	public void onBackPressed() {
		if (f != null) {
			// Leaving by back, including the title bar's left icon, always saves the current plan
			// settings first.
			f.onSaveClicked();
		}

		super.onBackPressed();
	}
	
	private void redirectToStartScreen() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.billing_plan_setting_activity_title);
		
		titleBar.toggle.setVisibility(View.VISIBLE);
		titleBar.toggle.setEnabled(true);
		titleBar.setLeftClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            onBackPressed();
	        }
	    });
	}
}
