/*
 * Shows one video card for each category from VideoIntroDataManager's list that has items, or
 * shows the no-card view when the list is null or empty. The CardCallback built in initCardHolder
 * owns the cards, and the activity passes its resume and pause calls on to it.
 */
package com.zenvolio.mobilemd.ui2.cards.video;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.CardCallback;
import app.launcher.ComponentFactory;
import app.launcher.VideoCard;
import app.launcher.VideoIntroDataManager;
import app.launcher.WidgetCategory;

import java.util.List;

public class HowToVideoActivity extends SuperActivity {

	protected CardCallback cardManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_howto_layout);

		// This must run before redirectToStartScreen, because every card is built with cardManager
		// and added through it.
		initCardHolder();

		redirectToStartScreen();

		initToolbar();
	}

	private void redirectToStartScreen() {
		List<WidgetCategory> videoList = ComponentFactory.getComponent(VideoIntroDataManager.class).getVideoList();

		if (videoList == null || videoList.size() == 0) {
			((RelativeLayout) findViewById(R.id.no_card_view)).setVisibility(View.VISIBLE);
		} else {
			VideoCard videoCard;

			for (WidgetCategory c : videoList) {
				// Categories with null or empty item lists are skipped. A list made only of such
				// categories leaves the holder empty, and the no-card view stays hidden.
				if (c.getItems() == null || c.getItems().size() == 0) {
					continue;
				}

				videoCard = new VideoCard(cardManager, c);

				cardManager.addCard(videoCard);
			}
		}
	}

	private void initCardHolder() {
		LinearLayout cardHolder = (LinearLayout) findViewById(R.id.card_holder_id);
		cardManager = new CardCallback(this, cardHolder);
	}

	private void initToolbar() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.how_to_title);
		titleBar.upIndicator.setVisibility(View.VISIBLE);
		titleBar.upIndicator.setEnabled(false);
		titleBar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		if (cardManager != null) {
			cardManager.resumeAll();
		}
	}

	@Override
	public void onPause() {
		// Cards are paused before the superclass pause runs.
		cardManager.pauseAll();
		super.onPause();
	}

}
