/*
 * Help menu screen with a back-style title bar and four tappable rows. onClick dispatches each row
 * by view id to a how-to video screen, a feedback screen, an FAQ web view or an about screen. Each
 * row logs an analytics event under the sliding-menu activity type. Three rows log before starting
 * their target, and the FAQ row logs after starting it.
 */
package com.zenvolio.mobilemd.ui2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.AboutActivity;
import com.zenvolio.mobilemd.ui.AboutActivityWithBackground;
import com.zenvolio.mobilemd.ui.FeedbackActivity;
import com.zenvolio.mobilemd.ui.WebviewActivity;
import com.zenvolio.mobilemd.ui2.cards.video.HowToVideoActivity;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.EventLogger;
import app.launcher.Logger;

public class MenuHelplActivity extends SuperActivity implements View.OnClickListener {

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overridden setContentView in SuperActivity is what creates titleBar, so it must run
		// before setupTitleBar and before the row views are looked up.
		setContentView(R.layout.menu_help);
		setupTitleBar();
		setupMenuListeners();
	}

	private void setupTitleBar() {

		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.help);

		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void setupMenuListeners() {
		findViewById(R.id.menu_mobie360_id).setOnClickListener(this);
		findViewById(R.id.menu_feedback_id).setOnClickListener(this);
		findViewById(R.id.menu_go_to_faq_id).setOnClickListener(this);
		findViewById(R.id.menu_go_to_about_id).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {

		// Only the four ids registered in setupMenuListeners reach a case; any other id falls to
		// default and does nothing.
		switch (view.getId()) {
		case R.id.menu_mobie360_id:
			EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
					ActionType.MENU_HOW_TO_CLICK);
			Logger.d("MenuHelplActivity", "Menu How-TO pressed");
			startActivity(new Intent(this, HowToVideoActivity.class));
			break;

		case R.id.menu_feedback_id:

			EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
					ActionType.MENU_FEEDBACK_PRESSED);
			Logger.d("MenuHelplActivity", "Menu feedback pressed");
			startActivity(new Intent(this, FeedbackActivity.class));
			break;

		case R.id.menu_go_to_faq_id:
			Logger.e("MenuHelplActivity", "FAQ menu");
			Intent i = new Intent(this, WebviewActivity.class);
			// The data URI holds only the PageType constant's name as its text, not a web address,
			// so the receiving screen gets that name.
			i.setData(Uri.parse(WebviewActivity.PageType.FAQ_URL.name()));

		    startActivity(i);
		    EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
					ActionType.MENU_FAQ_PRESSED);
			break;

		case R.id.menu_go_to_about_id:
			EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
					ActionType.MENU_ABOUT_PRESSED);
			Logger.d("MenuHelplActivity", "Menu about pressed");

			// API 11 and lower open the plain about screen; anything newer opens the variant with
			// a background.
			if (Build.VERSION.SDK_INT <= 11) {
				startActivity(new Intent(this, AboutActivity.class));
			} else {
				startActivity(new Intent(this, AboutActivityWithBackground.class));
			}
			break;

		default:
			break;
		}
	}
}
