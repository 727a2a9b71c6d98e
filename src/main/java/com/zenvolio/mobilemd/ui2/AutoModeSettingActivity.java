/*
 * Settings screen that turns auto mode on or off and, while it is on, shows an editable grid of
 * the apps assigned to it. The switch is set from AutoModeManager on each resume and written back
 * on each toggle; turning it off also notifies listeners and cancels a notification. The app grid
 * is one AppCollectionCard hosted by a CardCallback, loading apps from CollectionListener and
 * removing a slot when the user selects it. Optional intent extras set the title and show a
 * continue or go-home button.
 */
package com.zenvolio.mobilemd.ui2;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SwitchButton;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import app.launcher.AppInfo;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupMapper;
import app.launcher.AppGroupUtil;
import app.launcher.AppCollectionCard;
import app.launcher.AutoModeManager;
import app.launcher.CollectionListener;
import app.launcher.CardCallback;
import app.launcher.ComponentFactory;
import app.launcher.EventLogger;
import app.launcher.StringUtils;
import app.launcher.Analytics;

public class AutoModeSettingActivity extends SuperActivity {
	private String appTitle;
	
	/**
	 * Hosts the single app card; created in onCreate and resumed in onResume, so onResume relies
	 * on onCreate having run.
	 */
	private CardCallback appEditor;
	SwitchButton autoModeSwitch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_setting_view);
		
		// Must run before setupToolbar, which falls back to the default title when no title extra
		// was read.
		readTitleExtra();
		setupToolbar();
		setupAutoApps();
		autoModeSwitch = (SwitchButton) findViewById(R.id.automode_switch_button_id);
		// Both the checked-change and click listeners route to onAutoModeToggled with the switch's
		// current state.
		autoModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onAutoModeToggled(isChecked);
			}
		});
		autoModeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAutoModeToggled(autoModeSwitch.isChecked());
			}
		});
		
		setupContinueButton();
		
 		setupGoHomeButton();
	}

	private void setupGoHomeButton(){
    	View goHomeView = findViewById(R.id.go_homescreen_id);
    	boolean isFromWhatsNew = this.getIntent().getBooleanExtra("is_whats_new", false);
    	if(goHomeView != null){
    		// Shown only when launched with is_whats_new set; otherwise hidden but still given its
    		// listener.
    		goHomeView.setVisibility(isFromWhatsNew ? View.VISIBLE : View.GONE);
    		
    		goHomeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					Intent intent = new Intent(AutoModeSettingActivity.this, LauncherMainActivity.class);
					// CLEAR_TOP returns to an existing LauncherMainActivity in the task by
					// removing activities above it instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
    	}
    }
	
	private void setupContinueButton(){
		View continueButton = findViewById(R.id.continue_id);
		if(continueButton !=  null){
			boolean isAutoTutorial = this.getIntent().getBooleanExtra("is_auto_tutorial", false);
			// The listener is attached only in the tutorial case, where continuing behaves like
			// pressing back.
			continueButton.setVisibility(isAutoTutorial ? View.VISIBLE : View.GONE);
			if(isAutoTutorial){
				continueButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
			}
			
		}
		
	}
	
	/**
	 * Turning on only saves the flag; turning off also tells listeners and cancels the
	 * notification with id 10001. Either way the app editor's visibility follows the new value.
	 */
	private void onAutoModeToggled(boolean isAutoModeSaved) {
		EventLogger.logEvent(Analytics.ActivityType.SlidingMenuConfigurator, Analytics.ActionType.AUTO_MODE_SETTING, "" + isAutoModeSaved);
		if (isAutoModeSaved) {
			AutoModeManager am = ComponentFactory.getComponent(AutoModeManager.class);
			am.setAutoModeSaved(true);
		} else {
			AutoModeManager am = ComponentFactory.getComponent(AutoModeManager.class);
			am.setAutoModeSaved(false);

			am.notifyListeners(false);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(10001);
			}
		}
		int visibility = isAutoModeSaved ? View.VISIBLE : View.GONE;
		findViewById(R.id.auto_app_edit_layout_id).setVisibility(visibility);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resyncs the switch with the saved value on each resume, so a change made elsewhere shows
		// up here.
		refreshToggleState();

		appEditor.resumeAll();
	}

//pragma mark app set up
	
	private void setupAutoApps() {
		// Describes a group named Auto of type Auto with its mapped icon; it becomes the editor's
		// only card.
		AppGroupDescriptor appGroup = new AppGroupDescriptor();
		appGroup.setGroupName("Auto");
		appGroup.setGroupType(AppGroupDescriptor.GroupType.Auto);
		appGroup.setIcon(AppGroupMapper.loadIconDrawable(this, AppGroupMapper.getIconName("Auto")));
		setupAppEditor(appGroup);
	}

	private void setupAppEditor(AppGroupDescriptor appGroup) {
		AppEditorAdapter autoZoneGroupCard = new AppEditorAdapter(appGroup);
		autoZoneGroupCard.setActivity(this);
		LinearLayout cardContainer = (LinearLayout) findViewById(R.id.auto_app_edit_layout_id);
		this.appEditor = new CardCallback(this, cardContainer);
		this.appEditor.addCard(autoZoneGroupCard);
	}

	class AppEditorAdapter extends AppCollectionCard implements ItemSelectListener {
		SparseArray<AppInfo> appSettings;

		public AppEditorAdapter(AppGroupDescriptor descriptor) {
			super(descriptor);
		}

		@Override
		public void loadApps() {
			CollectionListener autoZoneModule = ComponentFactory.getComponent(CollectionListener.class);
			// Apps come from CollectionListener as a SparseArray and are normalized before the
			// grid binds them.
			appSettings = autoZoneModule.getApps();
			normalizeApps();
		}

		@Override
		public void inflateView(LayoutInflater mInflater, LinearLayout viewRoot) {
			mInflater.inflate(R.layout.auto_apps_layout, viewRoot);
		}

		@Override
		public void onLoadFinished() {
			// Binds the grid with this card as the item-select listener, so tapping an item
			// reaches onIndexSelected.
			AppGroupUtil.bindAutoModeGrids(AutoModeSettingActivity.this, appSettings, true, this);
		}

		@Override
		public String getTitle() {
			return getString(R.string.auto_mode_setting_edit_app_title);
		}

		@Override
		public int getIconResId() {
			// 0 is not a valid resource id, so no icon resource is given.
			return 0;
		}

		@Override
		public void removeApp(int slotID) {
			CollectionListener autoZoneModule;
			autoZoneModule = ComponentFactory.getComponent(CollectionListener.class);
			autoZoneModule.removeApp(slotID);
			// The grid is rebound from a fresh getApps call so the removed app disappears at once;
			// uses the activity set through setActivity in setupAppEditor.
			AppGroupUtil.bindAutoModeGrids(activity, ComponentFactory.getComponent(CollectionListener.class).getApps(), true, this);
		}

		@Override
		public void onIndexSelected(int position) {
			// Selecting a grid position removes the app at that slot.
			removeApp(position);
		}
	}

	private void readTitleExtra() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appTitle = extras.getString("title");
		}
	}
	
	private void setupToolbar(){
		titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
		titleBar.setUpIndicatorVisible(true);
        // A missing or empty title extra falls back to the default auto-mode title.
        if(StringUtils.isEmpty(appTitle)) {
        	titleBar.setTitleResource(R.string.title_automode);
        }else{
        	titleBar.setTitle(appTitle);
        }
		titleBar.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	private void refreshToggleState() {
		
		boolean isAutoModeSaved = ComponentFactory.getComponent(AutoModeManager.class).isAutoModeSaved();
		autoModeSwitch.setChecked(isAutoModeSaved);
	
		int visibility = isAutoModeSaved ? View.VISIBLE : View.GONE;
		findViewById(R.id.auto_app_edit_layout_id).setVisibility(visibility);
		
	}
	
	/**
	 * Implemented by AppEditorAdapter to receive the grid position the user selected.
	 */
	public interface ItemSelectListener {
        public void onIndexSelected(int position);

    }
}
