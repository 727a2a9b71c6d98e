/*
 * Shows an upgrade prompt that only lets the user go to the market page. The up arrow that the
 * base class turns on is turned off, every options item, including home, is consumed without
 * action, and the upgrade view opens the market page and then finishes.
 */
package com.zenvolio.mobilemd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.zenvolio.mobilemd.R;

import app.launcher.UiUtil;

public class ForceUpgradeActivity extends IconPredefinedSherlockActivity {

	private TextView upgradeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		setContentView(R.layout.force_update_activity);

		upgradeButton = (TextView) findViewById(R.id.upgrade);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtil.openMarketPage(ForceUpgradeActivity.this);
				ForceUpgradeActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected int getTitleResId() {
		// The base class sets a title only for ids greater than zero, so -1 leaves the action bar
		// title unset.
		return -1; // don't use the default title
	}
}
