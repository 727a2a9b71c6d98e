/*
 * Shows the settings screen as a card list: a settings card is always added, and a manual-control
 * card is added on API 19 and lower. The title bar's left button routes through onBackPressed, so
 * leaving by either path also sends the exit-settings action through EventUtil.
 */
package com.zenvolio.mobilemd.ui2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.mobilemd.R;

import app.launcher.EventUtil;
import app.launcher.ManualControlCard;
import app.launcher.SettingsCard;

public class MenuControlActivity extends CardHolderActivity {

	@Override
	protected boolean redirectToStartScreen() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate returns, so this value replaces anything the base setup
		// stored in the field.
		this.keepAlive = false;
		setupActionBar();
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
	public void onBackPressed() {
        super.onBackPressed();
        // Sent after super.onBackPressed returns, unconditionally, so the action goes out even
        // when the base class consumed the press.
        exitSettings();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void exitSettings() {
        EventUtil.sendAction(this, "eca.EXIT_SETTINGS");
    }

	private void setupActionBar() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.settings_title);

		titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed makes this button send the exit-settings action too.
                onBackPressed();
            }
        });

		titleBar.hideBadge();
		titleBar.setIconResource(R.drawable.ic_launcher);
	}

	@Override
	protected void initCards(Bundle savedInstanceState) {

		// Clearing first means a repeated call rebuilds the list rather than appending duplicate
		// cards.
		cardController.clear();

        cardController.addCard(new SettingsCard());

        // SDK_INT 19 and below get the manual-control card; newer releases show only the settings
        // card.
        if (Build.VERSION.SDK_INT <= 19) {
            cardController.addCard(new ManualControlCard());
        }
	}
}
