/*
 * Shows a single app-collection card for the group named in the "groupName" extra, taken from the
 * group manager's custom descriptors. The card is held in a CardCallback that receives this
 * activity's resume, pause and destroy calls. A later intent re-shows the matching card already in
 * the holder. When the activity was launched from the zone home screen, back returns the group
 * name as a result.
 */
package com.zenvolio.mobilemd.ui2.cards.appcollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.AppCollectionCard;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.AppUsageDbAccess;
import app.launcher.Card;
import app.launcher.CardCallback;
import app.launcher.ComponentFactory;

import java.util.List;

/**
 * The {@link Activity} class shows the card of the app group named in the intent.
 */
public class AllCollectionsActivity extends SuperActivity {
	private String groupName;
	private Activity activity;

	private AppCollectionCard groupCard;
	protected CardCallback cardHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		groupName = getIntent().getStringExtra("groupName");

		setContentView(R.layout.collection_card_fragment);

		// The holder must exist before redirectToStartScreen adds the card to it.
		setupCardHolder();

		redirectToStartScreen();

		setupToolbar();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		final String newGroupName = getIntent().getStringExtra(
				"groupName");
		List<Card> cards = cardHolder.getCards();

		// Only cards already in the holder are matched; no card is created here, so a group
		// without one is ignored.
		if (cards != null && newGroupName != null) {
			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);
				if (card instanceof AppCollectionCard) {
					if (newGroupName.equals(((AppCollectionCard) card)
							.getCollection().getGroupName())) {
						card.onCardShown();
						break;
					}
				}
			}
		}
	}

	private void redirectToStartScreen() {
		// Takes the first descriptor whose name equals groupName; with no match, or a null
		// groupName, no card is added and groupCard stays null.
		for (AppGroupDescriptor descriptor : ComponentFactory.getComponent(
				AppGroupManager.class).getCustomDescriptors()) {
			if (descriptor.getGroupName().equals(groupName)) {
				groupCard = new AppCollectionCard(descriptor);
				cardHolder.addCard(groupCard);
				break;
			}
		}
	}

	private void setupCardHolder() {
		LinearLayout container = (LinearLayout) findViewById(R.id.card_holder_id);
		cardHolder = new CardCallback(this, container);
	}

	private void setupToolbar() {
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
		titleBar.setTitleResource(R.string.zone_edit_screen_title);
		titleBar.toggle.setVisibility(View.VISIBLE);
		titleBar.toggle.setEnabled(false);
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
		if (cardHolder != null) {
			cardHolder.resumeAll();
		}
		AppUsageDbAccess.getInstance(this).onMobieResumed();
		titleBar.refresh();
	}

	@Override
	public void onPause() {
		cardHolder.pauseAll();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		cardHolder.destroyAll();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (groupCard != null && groupCard.getCollection() != null) {
			// if launched from zone home
			if (getIntent().getBooleanExtra(
					"launchedFromZoneHome", false)) {
				Intent intent = new Intent(activity,
						PersonalizeHomeScreenActivity.class);
				intent.putExtra("newExpressionName", groupCard
						.getCollection().getGroupName());
				setResult(Activity.RESULT_OK, intent);
			}
		}
		super.onBackPressed();
	}
}
