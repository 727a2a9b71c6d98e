/*
 * Shows a per-app detail screen for either battery or data usage, chosen by the avatarType extra,
 * and lets the user remove, hide, uninstall or inspect that app. The intent extras pick one
 * AvatarAction (label, drawable map, card class) and the target package. refreshEntries loads the
 * package's AvatarData from AvatarService, indexes it by type, and moves the action's icon and
 * blinking to the matching entry's priority. The action's card is built into the card holder
 * through CardCallback. onNewIntent repeats the same setup against the new intent.
 */
package com.zenvolio.mobilemd.launcherui.avatar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SimpleImageButton;
import com.zenvolio.mobilemd.ui.WebviewActivity;
import com.zenvolio.mobilemd.ui2.MenuControlActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.AppInfo;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.AvatarData;
import app.launcher.AvatarService;
import app.launcher.BatteryAvatarCard;
import app.launcher.Card;
import app.launcher.CardCallback;
import app.launcher.CollectionRepository;
import app.launcher.ComponentFactory;
import app.launcher.CustomPopupDialog;
import app.launcher.DataAvatarCard;
import app.launcher.EventLogger;
import app.launcher.CollectionChangeType;
import app.launcher.EventUtil;
import app.launcher.LauncherUtils;
import app.launcher.LocationZoneAppDataAccess;
import app.launcher.Logger;
import app.launcher.Analytics;
import app.launcher.Analytics.ActionType;

import java.util.Iterator;
import java.util.List;

public class AvatarEntryActivity extends SuperActivity {

	/**
	 * Binds one usage kind to its label view, the entry type it reads (stage), a map from priority
	 * to icon drawable, and the Card class to show; the constructor calls findViewById, so it must
	 * be built after setContentView.
	 */
	class AvatarAction {
		protected TextView label;
		private Class<? extends Card> cardClass;
		private int stage;
		private SparseIntArray drawables;

		AvatarAction(int labelId, int stage, SparseIntArray drawables,
				Class<? extends Card> cardClass) {

			this.label = (TextView) findViewById(labelId);
			this.stage = stage;
			this.cardClass = cardClass;
			this.drawables = drawables;
		}

		int getStage() {
			return stage;
		}

		boolean createCard() {
			return AvatarEntryActivity.this.createCard(cardClass);
		}

		/**
		 * Returns true only when the map holds a non-zero drawable for newStage, since
		 * SparseIntArray.get yields 0 for a missing key; e.g. the battery map has no key 3, so
		 * priority 3 changes nothing and returns false. Priorities 4 and 5 show a steady icon, and
		 * every other mapped value blinks.
		 */
		boolean updateState(int newStage) {
			boolean done = false;

			if (drawables != null && false == (drawables.get(newStage) == 0)) {
				setDrawable(drawables.get(newStage));

				if (5 == newStage || 4 == newStage)
					stopBlink();
				else
					startBlink();
				done = true;
			}
			return done;
		}

		/**
		 * Key 5 maps to the green icon in both maps set up here, so this shows the steady green
		 * state.
		 */
		void resetState() {
			setDrawable(drawables.get(5));
			stopBlink();
		}

		protected void setDrawable(int arrowId) {
			if (arrowId > 0)
				label.setCompoundDrawablesWithIntrinsicBounds(0, arrowId, 0, 0);
		}

		public void startBlink() {
			// Fades between full and half opacity every 500 ms, reversing forever until
			// clearAnimation.
			if (label != null) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.5f);
				aa.setRepeatMode(Animation.REVERSE);
				aa.setRepeatCount(Animation.INFINITE);
				aa.setDuration(500);
				label.startAnimation(aa);
			}
		}

		public void stopBlink() {
			if (label != null) {
				label.clearAnimation();
			}
		}
	}

	private String pkg;
	private Activity activity;
	private PackageManager packageManager;
	private SimpleImageButton removeButton;
	private AppGroupDescriptor.GroupType collectionType;
	private String collection;
	private String componentName;
	private boolean receiverRegistered;
	private AvatarAction action;
	private List<AvatarData> appEntries;
	private String displayName;
	private boolean avatarPressReported = false;

	private int position;
	private SparseArray<AvatarData> entriesById = new SparseArray<AvatarData>();
	private CardCallback cardManager;
	private View cardHolderView;

	/**
	 * Armed only by onUninstall or onViewAppInfo. For a "package:<name>" data URI the
	 * scheme-specific part is the package name, and removals of any other package are ignored. On
	 * a match the app is dropped from groups, the event is logged, and the screen closes.
	 */
	private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.e("AVATAR", "Received " + intent);
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				Uri data = intent.getData();
				String pkgName = null;
				if (data != null)
					pkgName = data.getSchemeSpecificPart();

				if (pkgName == null || !pkgName.equals(pkg))
					return;

				LauncherUtils.removeAppFromGroups(pkg);

				String[] extras = { pkg, collection };
				EventLogger
						.logEvent(
								Analytics.ActivityType.AvatarEntryActivity,
								ActionType.REMOVE_APP_REMOVED, extras);

				View removeComponent = findViewById(R.id.remove_app_from_category);
				removeComponent.setVisibility(View.GONE);

				Toast.makeText(AvatarEntryActivity.this,
						R.string.app_removed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * Uses reflection, so the card class needs a public no-argument constructor; any failure is
	 * logged and reported as false instead of thrown. Each successful call builds a new
	 * CardCallback on the card holder and stores it in cardManager.
	 */
	private boolean createCard(Class<? extends Card> cardClass) {

		boolean res = false;
		try {
			Card card = cardClass.newInstance();
			cardManager = new CardCallback(activity,
					(LinearLayout) activity.findViewById(R.id.card_holder_id));
			cardManager.setCard(card);
			cardManager.show();
			res = true;
		} catch (Exception e) {
			Logger.e("AVATAR", "Unable to create card " + cardClass,
					e);
		}
		return res;
	}

	/**
	 * The style argument is not read; the action just returns to its steady green, non-blinking
	 * state.
	 */
	public void setTitleBarStyle(int style) {
		action.resetState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		setContentView(R.layout.activity_avatar_entry);

		cardHolderView = findViewById(R.id.card_holder_id);

		packageManager = getPackageManager();

		// Must precede refreshEntries, which reads action; types other than 1 and 2 leave action
		// unset.
		setupActionForType(getIntent().getIntExtra("avatarType", 0));

		setupToolbar();

		android.support.v4.app.FragmentManager fragM = getSupportFragmentManager();
		fragM.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				int backEntryCount = getSupportFragmentManager()
						.getBackStackEntryCount();
				Logger.d("AVATAR", "backstack = " + backEntryCount);

				// No fragment on the back stack makes the card holder ignore clicks, one makes it
				// clickable, and deeper stacks keep the current setting.
				if (backEntryCount == 0)
					cardHolderView.setClickable(false);
				else if (backEntryCount == 1)
					cardHolderView.setClickable(true);
			}
		});

		// Fills pkg before refreshEntries queries AvatarService with it.
		readIntentExtras();
		
		refreshEntries(-1, 5);

		// onCreate already runs on the UI thread, so runOnUiThread executes this at once and the
		// card is built before onCreate returns.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showCurrentCard();
			}
		});
	}


	private void closeDescriptiveText() {
		hideDescriptiveText(null);
	}
	
	private void hideDescriptiveText(View view) {
		Logger.e("AVATAR", "closeIcon is clicked for avatar demo step 9");
		if(view == null)
			view = findViewById(R.id.icon_descriptive_text);
		view.setVisibility(View.GONE);
	}

	/**
	 * Missing extras fall back to the app's own package, an empty display name and position -1. It
	 * also sets up the remove button, which reads the collection extras.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			pkg = intent.getStringExtra("pkg");
			if (pkg == null){
				pkg = "com.zenvolio.mobilemd";
			}
			Logger.e("AVATAR", "PKG=" + pkg);
			
			componentName = intent.getStringExtra("componentName");
			Logger.e("AVATAR", "componentName=" + componentName);

			displayName = intent
					.getStringExtra("displayName");
			Logger.e("AVATAR", "displayName=" + displayName);

			position = intent.getIntExtra(
					"position", -1);
			Logger.e("AVATAR", "position=" + position);

			if (displayName == null)
				displayName = "";

			setupRemoveButton();

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent comes first, because setupToolbar, readIntentExtras and
		// setupRemoveButton all read getIntent().
		setIntent(intent);
		setupActionForType(intent.getIntExtra("avatarType", 0));
		setupToolbar();
		readIntentExtras();

		// clear the fragment back stack
		getSupportFragmentManager().popBackStack();
		// the shown card was built for the previous extras
		refreshEntries(-1, 5);
		showCurrentCard();
	}

	@Override
	public void onResume() {
		super.onResume();

		// refresh the avatar entries to update the avatar drawable and UI
		// components
		refreshEntries(-1, 5);
	}

	public void onPause() {
		super.onPause();
	};

	/**
	 * Rebuilds the type-to-entry index from scratch on every call. The usage event is sent once
	 * per activity instance: for the first entry, with its type as level, or "0" when its priority
	 * is 4 or 5. If the first load is empty it logs level "0" and returns before touching the
	 * icon. Example: battery action (stage 1) with an entry of type 1 and priority 2 shows the
	 * orange_1 icon blinking. The closing check forces newStage only when the action's stage
	 * equals the stage argument.
	 */
	private void refreshEntries(int stage, int newStage) {
		// this code will refresh entries on each return

		appEntries = ComponentFactory.getComponent(AvatarService.class)
				.getAvatarsByPackage(pkg);
		entriesById.clear();

		if (appEntries != null) {

			// The following is for usage log
			if (appEntries.size() == 0 && !avatarPressReported) {
				EventLogger
						.logEvent(
								Analytics.ActivityType.AvatarEntryActivity,
								Analytics.ActionType.AVATAR_APP_PRESSED,
								pkg, String.valueOf(0));
				avatarPressReported = true;
				return;
			}

			for (AvatarData data : appEntries) {
				entriesById.put(data.getType(), data);

				// The following is for usage log
				if (!avatarPressReported) {
					String avatarLevel = String.valueOf(data.getType());
					if (data.getPriority() == 4
							|| data.getPriority() == 5) {
						avatarLevel = "0";
					}
					EventLogger
							.logEvent(
									Analytics.ActivityType.AvatarEntryActivity,
									Analytics.ActionType.AVATAR_APP_PRESSED,
									data.getPackageName(), avatarLevel);
					avatarPressReported = true;
				}
			}
		}

		// entries might not be available at this moment
		AvatarData data = entriesById.get(action.getStage());
		if (data != null && data.getPriority() > 0)
			action.updateState(data.getPriority());

		if (action.getStage() == stage)
			action.updateState(newStage);
	}

	private void setupToolbar() {

		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);

		// Battery usage is the default title; only avatarType 2 switches it to data usage.
		String title = getResources()
				.getString(R.string.battery_usage);

		if (2 == getIntent().getIntExtra(
				"avatarType", 0))
			title = getResources().getString(R.string.data_usage);

		titleBar.setTitle(title);
		titleBar.upIndicator.setVisibility(View.VISIBLE);
		titleBar.upIndicator.setEnabled(true);

		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The exit action goes out before the default back handling can finish the activity.
		sendExitEvent();
		super.onBackPressed();
	}
	
	private void sendExitEvent() {
		EventUtil.sendAction(this, "eca.EXIT_AVATAR");
	}

	/**
	 * Sticky collections get the home-screen removal text, and location-based ones get the hide
	 * text with the collection name filled in. Without a collection extra the button is hidden
	 * whatever its text.
	 */
	private void setupRemoveButton() {

		Intent intent = getIntent();
		collection = intent.getStringExtra("collection");
		collectionType = AppGroupDescriptor.GroupType.fromCode(intent.getIntExtra(
				"type", 0));
		
		removeButton = (SimpleImageButton) findViewById(R.id.remove_app_from_category);
		if (removeButton != null && collectionType == AppGroupDescriptor.GroupType.Sticky) {
			removeButton.setText(R.string.remove_from_homescreen);
		} else if (collectionType == AppGroupDescriptor.GroupType.LocationBased) {
			removeButton.setText(getBaseContext().getResources().getString(
					R.string.hide_from_location_zone, collection));
		}

		if (collection == null)
			findViewById(R.id.remove_app_from_category).setVisibility(
					View.GONE);
	}

	private void setupActionForType(int type) {

		switch (type) {
		case 1:
			// Battery has no key 3, so a battery priority of 3 leaves the icon as it was.
			SparseIntArray batteryDrawables = new SparseIntArray();
			batteryDrawables.put(1, R.drawable.ic_app_battery_orange);
			batteryDrawables.put(2, R.drawable.ic_app_battery_orange_1);
			batteryDrawables.put(4, R.drawable.ic_app_battery_green);
			batteryDrawables.put(5, R.drawable.ic_app_battery_green);

			action = new AvatarAction(R.id.avatar_action_battery,
					1, batteryDrawables, BatteryAvatarCard.class);
			break;

		case 2:
			SparseIntArray dataDrawables = new SparseIntArray();
			dataDrawables.put(1, R.drawable.ic_app_data_orange);
			dataDrawables.put(2, R.drawable.ic_app_data_orange_1);
			dataDrawables.put(3, R.drawable.ic_app_data_green_1);
			dataDrawables.put(4, R.drawable.ic_app_data_green);
			dataDrawables.put(5, R.drawable.ic_app_data_green);

			action = new AvatarAction(R.id.avatar_action_data,
					2, dataDrawables, DataAvatarCard.class);
			break;
		}
	}

	/**
	 * Returns null when the last refresh found no entry of that type.
	 */
	public AvatarData getEntryById(int type) {
		return entriesById.get(type);
	}

	/**
	 * Returns the package read from the intent extras, or the default set in readIntentExtras.
	 */
	public String redirectToStartScreen() {
		return pkg;
	}

	public void onRemoveFromCategory(View v) {
		removeFromCollection();
	}

	/**
	 * The extras array is captured before any change so the report names the package and
	 * collection as they were. Location-based groups hide the app through the zone data. Every
	 * other type edits the collection list directly. Both paths report the removal and then finish
	 * the activity.
	 */
	private void removeFromCollection() {
		
		String []extras = {pkg, collection};
		findViewById(R.id.remove_app_from_category).setVisibility(View.GONE);
		
		if (collectionType == AppGroupDescriptor.GroupType.LocationBased) {
			LocationZoneAppDataAccess access = ComponentFactory
					.getComponent(LocationZoneAppDataAccess.class);
			access.hideApp(pkg, componentName);
			ComponentFactory.getComponent(AppGroupManager.class).reload();
			AppGroupDescriptor group = LauncherUtils.createLocationGroup(activity
					.getApplicationContext());
			ComponentFactory.getComponent(AppGroupManager.class)
					.notifyDescriptorChanged(
							CollectionChangeType.CHANGE_LOCATION_APP,
							group);
			
			Toast.makeText(this, R.string.app_hidden, Toast.LENGTH_SHORT)
					.show();
		} else {
			Logger.e("AVATAR", "removing " + pkg + "|" + componentName + " from collection " + collection);
			
			CollectionRepository repo = ComponentFactory
					.getComponent(CollectionRepository.class);
			// The lookup key is swapped for the repository's own matching key, so later calls
			// receive the stored descriptor rather than this freshly built one.
			AppGroupDescriptor key1 = new AppGroupDescriptor(collection, null, collectionType);
			for (AppGroupDescriptor key : ComponentFactory.getComponent(
					CollectionRepository.class).getCollectionKeys()) {
				if (key1.equals(key)) {
					key1 = key;
				}
			}
			List<AppInfo> entries = repo.getCollectionApps(key1);
			for (Iterator<AppInfo> iter = entries.iterator(); iter.hasNext();) {
				AppInfo e = iter.next();
				if (e == null || e.getPackageName() == null)
					continue;

				// When both the entry's summary and componentName are present, only the entry with
				// the same flattened component is removed. If either is missing, every entry of
				// the package is removed. markItemShown runs for each entry of the package,
				// removed or not.
				if (e.getPackageName().equals(pkg)) {
					String entryS = e.getSummary();
					if (entryS != null && componentName != null) { 
						 if (ComponentName.unflattenFromString(e.getSummary()).equals(ComponentName.unflattenFromString(componentName))) {
							 iter.remove();
							 
						 }
					} else if (entryS == null || componentName == null) {
						iter.remove();
					}
					LauncherUtils.markItemShown(activity, key1, e);
				}

			}
			repo.updateCollection(key1, entries);

			// The sticky group also triggers a location group rebuild and change notice, as the
			// location-based path does.
			if (collection.toString().equals(
					"stickyBasedGroup")) {
				ComponentFactory.getComponent(AppGroupManager.class).reload();
				AppGroupDescriptor group = LauncherUtils.createLocationGroup(activity
						.getApplicationContext());
				ComponentFactory.getComponent(AppGroupManager.class)
						.notifyDescriptorChanged(
								CollectionChangeType.CHANGE_LOCATION_APP,
								group);
			}
			Toast.makeText(this, R.string.app_removed, Toast.LENGTH_SHORT)
					.show();
		}

		reportRemoval(extras);
		finish();
	}

	/**
	 * The location-based type is checked first, so its hide action wins over any collection name;
	 * otherwise the sticky and "Catching Up" names choose dock or expression actions, and every
	 * other collection keeps the generic removal action.
	 */
	private void reportRemoval(String[] extras) {
		ActionType action = ActionType.COLLECTION_REMOVE_APP_REMOVED;

		if (collectionType == AppGroupDescriptor.GroupType.LocationBased)
			action = ActionType.LOCATION_HIDE_APP_HIDDEN;
		else if (collection != null) {
			if (collection.toString().equals(
					"stickyBasedGroup"))
				action = ActionType.AVATAR_REMOVE_FROM_BOTTOM_DOCK_PRESSED;
			else if (collection.toString().equals(
					"Catching Up")) {
				action = ActionType.AVATAR_REMOVE_FROM_THE_EXPRESSION_PRESSED;
			}
		}
		EventLogger.logEvent(Analytics.ActivityType.AvatarEntryActivity,
				action, extras);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cardManager != null)
			cardManager.release();
		unregisterPackageReceiver();
	}

	/**
	 * The flag guards the call, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private void unregisterPackageReceiver() {
		if (receiverRegistered) {
			Logger.e("AVATAR", "<-- Unregistering");
			unregisterReceiver(packageRemovedReceiver);
			receiverRegistered = false;
		}
	}

	public void onUninstall(View v) {
		
		// Only the uninstall_app button is logged, but the uninstall request and receiver
		// registration below run for any view that calls this.
		switch (v.getId()) {
		case R.id.uninstall_app:
			EventLogger
					.logEvent(
							Analytics.ActivityType.AvatarEntryActivity,
							Analytics.ActionType.AVATAR_UNINSTALL_PRESSED,
							pkg);
			break;
		}

		LauncherUtils.uninstallPackage(this, pkg);
		// Registering here lets the screen close itself once the package is actually removed.
		registerPackageReceiver();
	}

	private void registerPackageReceiver() {
		// The flag keeps repeated uninstall or app-info taps from registering the same receiver
		// twice. The "package" data scheme is required for package broadcasts to match the filter.
		if (!receiverRegistered) {
			Logger.e("AVATAR", "--> registering");
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			registerReceiver(packageRemovedReceiver, filter);
			receiverRegistered = true;
		}
	}

	public void onMoreOnLevel(View v) {
		EventLogger
				.logEvent(
						Analytics.ActivityType.AvatarEntryActivity,
						Analytics.ActionType.AVATAR_MORE_ACCESS_LEVEL_PRESSED,
						pkg);
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.setData(Uri.parse(WebviewActivity.PageType.AVATAR_PROTECTION.toString()));
		startActivity(intent);
	}

	public void onViewPermissions(View v) {
		EventLogger
				.logEvent(
						Analytics.ActivityType.AvatarEntryActivity,
						Analytics.ActionType.AVATAR_VIEW_PERMISSIONS_PRESSED,
						pkg);
		CustomPopupDialog dialog = new CustomPopupDialog(this);
		dialog.getText1View().setText(R.string.mobie_tips_permission);
		dialog.getText2View().setVisibility(View.GONE);
		dialog.getMiddleButtonLayout().setVisibility(View.GONE);

		// Hides the descriptive text before opening the app's settings page.
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDescriptiveText();
				dialog.dismiss();
				LauncherUtils.openAppSettings(AvatarEntryActivity.this, pkg);
			}
		});

		dialog.show();	
	}

	public void onViewAppInfo(View v) {
		SimpleImageButton button = (SimpleImageButton) v;
		// The user may uninstall from the settings screen this opens, so the removal receiver is
		// armed first.
		registerPackageReceiver();
		
		EventLogger
				.logEvent(
						Analytics.ActivityType.AvatarEntryActivity,
						Analytics.ActionType.AVATAR_APP_INFO_PRESSED,
						pkg);
		
		LauncherUtils.openAppSettings(this,pkg);	
	}

	public void showCurrentCard() {
		this.action.createCard();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key opens the menu screen and is consumed; every other key goes to the default
		// handling.
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		} else {
			Intent i = new Intent(this, MenuControlActivity.class);
			startActivity(i);
			return true;
		}
	}
}
