/*
 * Builds the device-info launcher page: it binds a card holder and the device name header, adds
 * health, battery and data-plan cards after a short delay, and keeps them current. Refreshes come
 * from broadcasts about battery level and changed settings, from alert-manager callbacks, from
 * page switches and from page-shown events, and each one calls onResume on the matching card.
 * initCards registers an alert listener and two receivers, and releasePage removes them, so each
 * page instance must pair the two calls.
 */
package app.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;

public class DeviceInfoCardsPage extends LaunchPageHelper implements View.OnLongClickListener,
		AlertListener {

	/**
	 * Owns the cards added to the holder; the battery receiver scans its list, and releasePage
	 * destroys every card through it.
	 */
	protected CardCallback cardManager;

	private LinearLayout cardHolderView;
	private View deviceNameView;
	private DeviceHealthCard temperatureCard;
	private DataUsageSummaryCard dataPlanCard ;
	
	
	/**
	 * Handles no message types; it is used only to post the delayed card load in initCards.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	
	/**
	 * Resumes only the first PowerSummaryCard2 it finds, which lets that card reread the battery
	 * level; before loadCards runs, the list has no such card and nothing happens.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (Card card : cardManager.getCards()) {
				if (card instanceof PowerSummaryCard2) {
					card.onResume();
					break;
				}
			}
		}
	};
	/**
	 * The "key" extra picks the card to resume: "TemperatureUnit" goes to the health card and
	 * "DataPlan" to the data-plan card; other keys, or a card not yet created, are ignored.
	 */
	private BroadcastReceiver settingChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name= intent.getStringExtra("key");
			if("TemperatureUnit".equals(name)){
				if(temperatureCard != null ){
					temperatureCard.onResume();
				}
			}else if("DataPlan".equals(name)) {
				if( dataPlanCard != null ){
					dataPlanCard.onResume();
				}
			
			}
		
		
		};
	};
	
	/**
	 * initCards runs even when toLoad is false, so receivers and listeners are always registered
	 * and releasePage must always follow.
	 */
	DeviceInfoCardsPage(Activity activity, View rootView, boolean toLoad) {
		super(activity, rootView);
		if (toLoad) {
			onPageLoad();
		}
		initCards();
	}

	@Override
	public void onAlertChanged(final Object sender, final Alert alert, AlertManager.AlertAction action) {
		// The card refresh is posted to the UI thread, whatever thread the alert manager calls
		// from; only MALWARE alerts resume the health card.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (alert.getCategory() == Alert.AlertCategory.MALWARE && temperatureCard != null) {
					temperatureCard.onResume();
				}
			}
		});
	}
	
	protected void initCards() {
		ComponentFactory.getComponent(AlertManager.class).addListener(this);

		bindCardHolder();
		bindDeviceInfoName();
		// Cards are built 300 ms later, so until then temperatureCard and dataPlanCard are null
		// and every refresh path skips them.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadCards();
				scheduleRefresh();
			}
		}, 300);

		// init the receiver
		activity.registerReceiver(batteryReceiver, new IntentFilter(
				"battery.level.changed.1.more"));
		activity.registerReceiver(settingChangedReceiver,new IntentFilter(
				"SettingChanged"));
	}
	
	@Override
	protected void onPageChanged(int visiblePage) {
		// Refreshes only when this page becomes visible and the recorded foreground app is another
		// package; with no usage data, nothing is refreshed.
		if (visiblePage == getPageType()) {
			final AppUsageDbAccess.AppForeUsageData appForeUsageData = AppUsageDbAccess.getInstance(
					activity.getApplicationContext()).getForeData();
			if (appForeUsageData != null && !appForeUsageData.pkgName.equals(activity.getPackageName())) {
				refreshCards();
			}
		}
	}

	private void refreshCards() {
		// The 300 ms delay defers the resume calls; the cards may still be null at that point and
		// are then skipped.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (temperatureCard != null) {
					temperatureCard.onResume();
				}
				if (dataPlanCard != null) {
					dataPlanCard.onResume();
				}
			}
		}, 300);
	}
	private void scheduleRefresh(){
		// Posts with no delay, so the refresh runs on the next pass of the message loop, right
		// after loadCards has created the cards.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				Logger.i("MobieCardsHelper", "This is a delay resume for mobie home card and delay milliseconds is :" + 500);
				 refreshCardsNow();
			}
		});
	}
	private void refreshCardsNow() {
		if (temperatureCard != null) {
			temperatureCard.onResume();
		}
		if (dataPlanCard != null) {
			dataPlanCard.onResume();
		}		
	}

	private void bindCardHolder() {
		cardHolderView = (LinearLayout) rootView.findViewById(R.id.mobie_app_card_holder_id);
		cardManager = new CardCallback(activity, cardHolderView);
	}

	@Override
	protected void releasePage() {
		ComponentFactory.getComponent(AlertManager.class).removeListener(this);

		// Both receivers are registered in initCards; unregistering one that was never registered
		// throws IllegalArgumentException.
		activity.unregisterReceiver(batteryReceiver);
		activity.unregisterReceiver(settingChangedReceiver);

		if (cardManager != null) {
			Logger.v("MobieCardsHelper", "destroy mobie cards...");
			cardManager.destroyAll();
		}
	}

	private void loadCards() {
		// Cards are handed to the manager in this order: health, battery, data plan.
		addCard(createTemperatureCard());
		addCard(createBatteryCard());
		addCard(createDataPlanCard());
		// Expects the close button view to be in rootView; without it findViewById returns null
		// and setVisibility throws.
		hideCloseButton();
	}
	private void hideCloseButton() {
		ImageView close = (ImageView) rootView.findViewById(R.id.close_card_id);
		close.setVisibility(View.GONE);
	}

	private void addCard(Card card) {
		// Re-finds the holder view if it is missing, but the manager keeps the holder it was given
		// in bindCardHolder.
		if (cardHolderView == null) {
			cardHolderView = (LinearLayout) rootView.findViewById(R.id.mobie_app_card_holder_id);
		}
		cardManager.addCard(card);
		cardManager.refresh();
	}

	private PowerSummaryCard2 createBatteryCard() {
		return new PowerSummaryCard2();
	}
	private DataUsageSummaryCard createDataPlanCard() {
		// The reference is kept so that the receivers, alerts and page events can resume this card
		// later; the same goes for temperatureCard below.
		dataPlanCard = new DataUsageSummaryCard();
		return dataPlanCard;
	}
	private DeviceHealthCard createTemperatureCard() {
		temperatureCard = new DeviceHealthCard();
		return temperatureCard;
	}

	private void bindDeviceInfoName() {
		deviceNameView = rootView.findViewById(R.id.device_info_name_text_view_id);
		// A top padding equal to the search bar height keeps the name below that bar.
		int padding = LauncherUtils.getSearchBarHeight(activity);
		deviceNameView.setPadding(0, padding, 0, 0);
		deviceNameView.setOnLongClickListener(this);
	}
			
	@Override
	protected int getPageType() {
		return 0;
	}

	@Override
	protected String getEventName() {
		return "MobieDeviceInfoPage";
	}

	@Override
	protected void onPageShown2() {
		refreshCards();
	}

	@Override
	protected void onPageLoad() {
		LauncherUtils.enableLocationZone(activity);
		LauncherUtils.applyHomeBackground(activity);
	}

	/**
	 * Opens the personalization screen for this page with result request code 18; returning true
	 * consumes the long press so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(activity, PersonalizeHomeScreenActivity.class);
		intent.putExtra("requestId", 7);
		intent.putExtra("pagePos", getPageType());
		intent.putExtra("groupName", "mobie-page");
		activity.startActivityForResult(intent, 18);
		return true;
	}

}
