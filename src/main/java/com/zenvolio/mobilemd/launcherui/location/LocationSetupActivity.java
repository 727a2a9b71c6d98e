/*
 * Edits a single location profile and persists it. onCreate reads the intent extras: LOCATION_ID
 * selects an existing Location or a blank one to create, and optional WIFI_SSID and ADDRESS extras
 * become new entries. The init methods then show the sections that fit that id. Each section draws
 * the Location's stored control items onto toggle buttons, and every toggle click records its new
 * value straight back into the same Location. The Add button, back navigation and onStop all go
 * through validateAndSave, which sets mIsOkToExit; saveLocation writes to storage only once that
 * flag is set. Before a child activity (wallpaper picker, lock chooser, mapping setup) is
 * launched, onStop's auto-validation is turned off, and onActivityResult turns it back on and
 * merges each result into mCurrentLocation.
 */
package com.zenvolio.mobilemd.launcherui.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomSpinner;
import com.zenvolio.mobilemd.common.widget.CustomTextView;
import com.zenvolio.mobilemd.common.widget.PentaToggleButton;
import com.zenvolio.mobilemd.common.widget.TriToggleButton;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig.ControlItem;
import com.zenvolio.mobilemd.ui2.SuperActivity;
import com.zenvolio.mobilemd.ui2.bg.DefaultWallpaperActivity;

import app.launcher.ECAEventRegister;
import app.launcher.BitmapHelper;
import app.launcher.LauncherUtils;
import app.launcher.LocationControlUtil;
import app.launcher.LocationSelectionListener;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationProfileDataAccess;
import app.launcher.OnboardingAction;
import app.launcher.OnBoardManager;
import app.launcher.OnBoardProgress;
import app.launcher.DeviceAdminManager;
import app.launcher.CustomPopupDialog;
import app.launcher.StringUtils;
import com.google.common.io.Closer;
import app.launcher.NetworkUtils2;
import app.launcher.LocationSetupUtil;
import app.launcher.EventUtil;
import app.launcher.AutoModeManager;
import app.launcher.ComponentFactory;
import app.launcher.Logger;
import app.launcher.LocationPatternDataAccess;
import app.launcher.AppGroupDescriptor;
import app.launcher.EventLogger;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Registered as a LocationSelectionListener on the profile data access from onCreate until
 * onDestroy, so onLocationSelected can update mCurrentLocation while the screen is alive.
 */
public class LocationSetupActivity extends SuperActivity implements LocationSelectionListener {

	private static final String TAG = "LC.LocationSetupActivity";
	// Special id for a non-existing location
	private int mLocationId = Integer.MIN_VALUE;

	/**
	 * Dialogs and startActivityForResult go through mActivity because they need an activity
	 * window; mContext holds the application context and is used for toasts, resources and
	 * settings writes.
	 */
	private Activity mActivity;
	private Context mContext;

	// Wallpaper option
	private ImageView mWallpaperView;

	// New Location section
	private LinearLayout mNewLocationSection;
	private EditText mNewLocationInput;
	private CustomTextView mNewLocationText;
	/**
	 * Set by initNewLocationSection; validateAndSave uses it to choose where to read the name.
	 * True means the static text view, which onLocationNameEdit changes; false means the editable
	 * input box.
	 */
	private boolean mHasLocationName = false;

	// SSID mapping section
	private LinearLayout mSsidSection;
	private TextView mSsidMappedList;
    private LinearLayout mSsidWidgetContainer;
    /**
     * Filled by loadSsidEntries with the info string of every entry of the location, SSID and
     * address entries alike; a duplicate info string is kept once.
     */
    private final Set<String> mSsidSet = new HashSet<String>();

	// Auto optimization section
	private CheckBox mAutoOptimizeCheckBox;
    private TriToggleButton mWiFiOptimizeButton;
	private TriToggleButton mBluetoothOptimizeButton;
	private List<ControlItem> mAutoOptimizeControlItems;
	private TriToggleButton mSoundOptimizeButton;
	private PentaToggleButton mBrightnessOptimizeButton;
    private TriToggleButton mSecurityOptimizeButton;

	// Night owl section
	private LinearLayout mBedTimeSaveSection;
	private CheckBox mBedTimeSaveCheckBox;
	private CustomSpinner mStartTimeSpinner;
	private CustomSpinner mEndTimeSpinner;
    /**
     * Captured from preferences when the bedtime spinners are built (-1 when nothing is stored
     * yet); isSettingsChanged compares them with the hours stored at exit to detect an edited time
     * window.
     */
    private int mOriginalStartHour;
    private int mOriginalEndHour;

	// Night owl mode time section
	private TriToggleButton mBedtimeBluetoothButton;
	private TriToggleButton mBedtimeSoundToggleButton;
	private PentaToggleButton mBedtimeBrightnessButton;
	private List<ControlItem> mBedTimeSavingControlItems;

    private CustomTextView mCancelButton;
    private CustomTextView mAddButton;
    private CustomTextView mDeleteButton;
    private LinearLayout mAddCancelSection;
    private LinearLayout mDeleteSection;

    private Location mCurrentLocation;
    /**
     * Snapshot cloned when an existing location is opened, used only for change detection; it
     * stays null for a new location, and the change checks treat that case on their own.
     */
    private Location mOriginalLocation;

    private boolean mIsCreateLocation;
    private boolean mIsLocationDeleted = false;
    /**
     * Loaded only on the create path, so isDuplicateName checks names only when a new location is
     * being added.
     */
    private Collection<Location> mExistCollection;

    /**
     * Set to true only by validateAndSave after the name and setup checks pass, and never reset
     * here; saveLocation and onBackPressed both refuse to proceed until it is true.
     */
    private boolean mIsOkToExit = false;

    /**
     * Set at the start of each validateAndSave call, so onStop does not validate a second time
     * after Add or back has already done so.
     */
    private boolean mSavedOnExit = false;
    /**
     * True lets onStop run validateAndSave; disableAutoSave clears it just before a child activity
     * is opened, and onActivityResult sets it again when that activity returns.
     */
    private boolean mDisableSaveForOpenActivity = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ApplicationMobileMD.getAppContext();
		mActivity = this;

		setContentView(R.layout.location_definition_layout);

		// Matched by removeListener in onDestroy; the listener callbacks reach onLocationSelected
		// and onEntryReplaced.
		ComponentFactory.getComponent(LocationProfileDataAccess.class).addListener(this);

		Bundle extras = getIntent().getExtras();

        // Used below for loading, listing, saving and deleting locations.
        mLocationManager = ComponentFactory.getComponent(LocationProfileDataAccess.class);

		String locationName = null;

        mAddCancelSection = (LinearLayout) findViewById(R.id.add_cancel_section_id);
        mDeleteSection = (LinearLayout) findViewById(R.id.delete_section_id);

        mCancelButton = (CustomTextView) findViewById(R.id.cancel_id);
        mAddButton = (CustomTextView) findViewById(R.id.add_id);
        mDeleteButton = (CustomTextView) findViewById(R.id.delete_id);

		// get current location from DB if it exists
		if(extras != null) {
			// Bundle.getInt returns 0 when the key is missing, so extras without LOCATION_ID open
			// location 0; any negative id takes the create path.
			mLocationId = extras.getInt("LOCATION_ID");
            if(mLocationId >= 0) {
                mCurrentLocation = mLocationManager.getLocation(mLocationId);

                // An id with no stored location still opens in edit mode, as a blank unnamed
                // Location with an original snapshot.
                if(mCurrentLocation == null) {
                    mCurrentLocation = new Location();
                    mCurrentLocation.setName("");
                }
                // The clone is taken before the extras below add any entries, so SSIDs or
                // addresses passed in count as differences from the original.
                mOriginalLocation = mCurrentLocation.clone();

                locationName = mCurrentLocation.getName();
                mIsCreateLocation = false;
            } else {
                // Existing locations are kept for the duplicate-name check that runs when the new
                // location is added.
                mExistCollection = mLocationManager.getAllLocations();
                mCurrentLocation = new Location();
                mCurrentLocation.setName("");
                // The title shows a placeholder name while the Location's own name stays empty,
                // which makes initNewLocationSection show the input box.
                locationName = getString(R.string.my_new_location);
                mIsCreateLocation = true;
            }

            //update or add one Entry of SSID for this location
			String ssidStr = extras.getString("WIFI_SSID");
			// A passed SSID is always appended to the entries; SSID_MAPPING_CHANGED raises the
			// mapping-changed flag only when it is true.
			if (ssidStr != null) {
			    if(extras.getBoolean("SSID_MAPPING_CHANGED")) {
			        mCurrentLocation.isSsidMappingChanged = true;
			    }
				mCurrentLocation.getEntries().add(new LocationEntry(0, ssidStr));
			}

			//update or add one Entry of Address for this location
			String addrStr = extras.getString("ADDRESS");
			// Example: "address:Main St|longitude:-122.4|latitude:37.7" gives info "Main St" and
			// latLng "37.7,-122.4"; a key that is absent leaves the default "" or 0.
			if (!StringUtils.isEmpty(addrStr)) {
				LocationEntry entry = new LocationEntry();
                String info = "";
                //format: "address:...|longitude:...|latitude:..."
                double longitude = 0d;
                double latitude = 0d;
                String[] params = addrStr.split("\\|");
                for(String param : params) {
                    // Only the text between the first and second colon is kept for each key, so
                    // values must contain neither ':' nor '|'.
                    String[] argv = param.split(":");
                    if("address".equals(argv[0])) {
                        info = argv[1];
                    } else if("longitude".equals(argv[0])) {
                        longitude = Double.parseDouble(argv[1]);
                    } else if("latitude".equals(argv[0])) {
                        latitude = Double.parseDouble(argv[1]);
                    }
                }
                entry.setType(1);
                entry.setInfo(info);
                // The pair is stored latitude first, although the input string lists longitude
                // before latitude.
                entry.setLatLng(latitude + "," + longitude);
				mCurrentLocation.getEntries().add(entry);
			}

            // All setup below runs only when extras are present. initBottomButtons runs before
            // initSections, so the checkbox it checks in create mode is set again by
            // initAutoOptimizeSection from the Location's stored flag.
            initBottomButtons(mIsCreateLocation);
            updateAutomateSettingsToast();
            setupTitleBar(locationName);
            initSections(mLocationId);
		}
	}

    /**
     * Create mode shows Cancel and Add. Edit mode hides both and shows Delete only for ids above
     * 3, so locations 0 to 3 cannot be deleted from this screen.
     */
    private void initBottomButtons(boolean isCreateLocation) {
        if(isCreateLocation) {
            // Set up cancel button
            mDeleteSection.setVisibility(View.GONE);
            mAddCancelSection.setVisibility(View.VISIBLE);

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.NEW_LOCATION_CANCEL_BUTTON_PRESSED);
                }
            });

            mAddButton.setVisibility(View.VISIBLE);
            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // validateAndSave may show a message or a mapping dialog and return without
                    // setting mIsOkToExit; in that case saveLocation writes nothing and the finish
                    // check below keeps the screen open.
                    validateAndSave();

                    if(mCurrentLocation != null) {
                        saveLocation();
                    }

                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.NEW_LOCATION_ADD_BUTTON_PRESSED,
                            mNewLocationInput.getText().toString());

                    // Finishes only when the setup is valid and a non-blank name was typed;
                    // otherwise the dialog that validateAndSave raised stays in front.
                    if(!isSetupValid() || StringUtils.isEmpty(mNewLocationInput.getText().toString().trim())) {
                        return;
                    }
                    LocationSetupActivity.this.finish();
                }
            });

            // Looked up here because initAutoOptimizeSection, which also binds this view, has not
            // run yet.
            if(mAutoOptimizeCheckBox == null) {
                mAutoOptimizeCheckBox = (CheckBox) findViewById(R.id.auto_optimize_checkbox);
            }
            mAutoOptimizeCheckBox.setChecked(true);

            if(mSsidMappedList == null) {
                mSsidMappedList = (TextView) findViewById(R.id.ssid_mapped_list_id);
            }
            mSsidMappedList.setVisibility(View.VISIBLE);
            mSsidMappedList.setText(R.string.select_wifi_networks);
        } else {
            mAddCancelSection.setVisibility(View.GONE);
            mAddButton.setVisibility(View.GONE);

            if(mCurrentLocation.getLocationId() > 3){
                mDeleteSection.setVisibility(View.VISIBLE);

                mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_DELETE_BUTTON_PRESSED);
                        new AlertDialog.Builder(mActivity)
                                .setMessage("\r\n" + mContext.getResources().getString(R.string.location_delete_warning_message, mCurrentLocation.getName()) + "\r\n")
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // deleteCurrentLocation sets mCurrentLocation to null, so
                                        // the saveLocation and isAutoOptimizeChanged calls in the
                                        // onStop that follows finish() do nothing for the deleted
                                        // location.
                                        mIsLocationDeleted = true;
                                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_DELETE_OK_PRESSED,
                                                mCurrentLocation.getName());
                                        dialog.dismiss();
                                        deleteCurrentLocation();
                                        finish();
                                    }
                                })
                                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_DELETE_CANCEL_PRESSED,
                                                mCurrentLocation.getName());
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
            }
        }
    }

    /**
     * The title bar's left click goes through onBackPressed, so leaving by the title bar gets the
     * same validate-and-save handling as the back key.
     */
    private void setupTitleBar(String title) {
        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
        titleBar.setUpIndicatorVisible(true);
        titleBar.setTitle(title);

        titleBar.upIndicator.setVisibility(View.VISIBLE);
        titleBar.upIndicator.setEnabled(false);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_TITLEBAR_CLICKED);
            }
        });

        mCurrentLocation.getLocationId();
    }

    /**
     * After the profile is deleted, the pattern data is reloaded before the revaluate action is
     * sent, so the action is handled against data that no longer contains the location.
     */
    private void deleteCurrentLocation() {
        mLocationManager.deleteLocation(mCurrentLocation.getLocationId());
        LocationPatternDataAccess.getInstance().reload();
        EventUtil.sendAction(mActivity, "eca.REVALUATE_LOCATION");
        mCurrentLocation = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The deleted flag only needs to live until the screen finishes; a resumed screen starts
        // clear again.
        mIsLocationDeleted = false;
    }

    /**
     * Runs after each successful save. Only locations 0 and 1 update the shared location flag, and
     * it returns early when the location was deleted and set to null.
     */
    private void resetDefaultLocationState() {
        if(mCurrentLocation == null) {
            return;
        }
        int locationId = mCurrentLocation.getLocationId();

        if(locationId == 0 || locationId == 1) {
            LocationSetupUtil.updateLocationFlag();
        }
    }

	/**
	 * Sections by id: Integer.MIN_VALUE or above 3 get the name and SSID sections, 0 and 1 get the
	 * SSID section, only 0 gets the bedtime section, and every id gets auto-optimize and
	 * wallpaper. Example: id 2 shows only auto-optimize and wallpaper.
	 */
	private void initSections(int locationId) {
        if(locationId == Integer.MIN_VALUE || locationId > 3) {
            initNewLocationSection();
            initSsidSection();
        }

        if(mCurrentLocation.getLocationId() == 0 || mCurrentLocation.getLocationId() == 1) {
            initSsidSection();
        }

        if(mCurrentLocation.getLocationId() == 0) {
            initBedTimeSection();
        }
        initAutoOptimizeSection();
		initWallpaperSection();
	}

	/**
	 * Initializes the NEW LOCATION SECTION, which simply lets the user name the
	 * new location.
	 */
	private void initNewLocationSection() {
		mNewLocationSection = (LinearLayout) findViewById(R.id.new_location_section_id);
	    mNewLocationSection.setVisibility(View.VISIBLE);
		mNewLocationSection.setClickable(true);
		mNewLocationSection.setBackgroundResource(R.drawable.customized_button);

		mNewLocationInput = (EditText) findViewById(R.id.new_location_id);
		mNewLocationText = (CustomTextView) findViewById(R.id.new_location_text);

		// A location that already has a name shows it as static text that is edited through
		// onLocationNameEdit; an unnamed one shows the editable input and opens the soft keyboard.
		mHasLocationName = mCurrentLocation != null && mCurrentLocation.getName().length() != 0;
		mNewLocationInput.setVisibility(mHasLocationName ? View.GONE : View.VISIBLE);
		findViewById(R.id.edit_location_name_layout_id).setVisibility(!mHasLocationName ? View.GONE : View.VISIBLE);

		if (mHasLocationName) {
			mNewLocationText.setText(mCurrentLocation.getName());
		} else {
			mNewLocationInput.setHint(R.string.title_new_location_name);
			mNewLocationInput.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

    /**
     * Popup a dialog to  inputting a location name.
     * @param v a view, which is unused and only included to satisfy
     * onClick handler signature.
     */
    public void onLocationNameEdit(View v) {
        // The dialog changes only the text view; the Location's name changes later, when
        // validateAndSave reads that view. The entry is trimmed ("  Gym " becomes "Gym"), and
        // blank or unchanged input leaves the text view as it was.
        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_NAME_EDIT_PRESSED);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText entryText = new EditText(this);
        entryText.setText(mNewLocationText.getText());
        entryText.requestFocus();
        // setMinHeight and setPadding take pixel values, so the box size does not scale with
        // screen density.
        entryText.setMinHeight(180);
        entryText.setPadding(40, 60, 40, 10);
        builder.setView(entryText);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String locationName = entryText.getText().toString().trim();

                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.OK_PRESSED,
                        locationName, mNewLocationText.getText().toString());
                if(StringUtils.isEmpty(locationName)) {
                    Logger.v(TAG, "location name edit text is null");
                    return;
                }

                if (locationName.equals(mNewLocationText.getText().toString())) {
                    Logger.v(TAG, "location name do not change return directly!");
                    return;
                }
                mNewLocationText.setText(locationName);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.CANCEL_PRESSED);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

	/**
	 * Displays the WALLPAPER SECTION where the user
	 * can select a wallpaper to use for this new
	 * location.
	 */
	private void initWallpaperSection() {
        // The wallpaper section stays hidden until the scheduled time of the C1_DAY7_12PM
        // onboarding event has passed; with no scheduled time it is shown.
        OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);
        Long wallpaperTime = onBoardManager.getScheduledTime(
                onBoardManager.findEvent(OnboardingAction.C1_DAY7_12PM.getKey()));
        if (wallpaperTime != null && System.currentTimeMillis() < wallpaperTime) {
            LinearLayout wallpaperLayout = (LinearLayout) findViewById(R.id.wall_paper_section_id);
            wallpaperLayout.setVisibility(View.GONE);
        } else {
            mWallpaperView = (ImageView) findViewById(R.id.location_bg_view_id);

            // onCreate already runs on the UI thread, so runOnUiThread runs this block at once
            // rather than later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWallpaperView.setVisibility(View.VISIBLE);
                    LauncherUtils.loadWallpaper(mContext, mWallpaperView, mCurrentLocation.getBgUri());

                    mWallpaperView.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_WALLPAPER_VIEW_CLICKED);
                                    Intent selectBg = new Intent(mContext, DefaultWallpaperActivity.class);
                                    String locationName = mCurrentLocation.getName();
                                    // A location with no name yet is passed a random group name
                                    // from 0 to 9999, such as "4821", so the picker always gets a
                                    // non-empty name.
                                    Random random = new Random();
                                    int i = random.nextInt(10000);
                                    selectBg.putExtra("groupName", TextUtils.isEmpty(locationName) ? String.valueOf(i) : locationName);
                                    selectBg.putExtra("resource", 2);
                                    selectBg.putExtra("groupType", AppGroupDescriptor.GroupType.LocationBased.getCode());
                                    // Auto-save is turned off so onStop does not validate while
                                    // the picker is in front; the picked image comes back through
                                    // request code 2 in onActivityResult.
                                    LocationSetupActivity.this.disableAutoSave();
                                    startActivityForResult(selectBg, 2);
                                }
                            });
                }
            });
        }
    }

	/**
	 * Displays the CONNECTED SSID section, where the user can view/select
	 * the names of SSIDs that map to the current location.
	 */
	private void initSsidSection() {
		mSsidSection = (LinearLayout) findViewById(R.id.ssid_section_id);
		mSsidSection.setVisibility(View.VISIBLE);
		
		mSsidWidgetContainer = (LinearLayout) findViewById(R.id.ssid_clickable_entry);
		mSsidWidgetContainer.setClickable(true);
		mSsidWidgetContainer.setBackgroundResource(R.drawable.customized_button);
		
		mSsidMappedList = (TextView) findViewById(R.id.ssid_mapped_list_id);

		// Renders the current mapping text for the location into the list view; onActivityResult
		// case 25 and onLocationSelected call it again after the mapping changes.
		LocationSetupUtil.bindLocationText(mCurrentLocation, mSsidMappedList, mActivity);

        loadSsidEntries();

		mSsidWidgetContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_MAPPING_CLICKED,
                        mCurrentLocation.getName());
                try {
                    // If opening the mapping setup throws, auto-save is turned back on and a toast
                    // is shown, so the screen keeps its normal onStop behaviour.
                    disableAutoSave();
                    LocationSetupUtil.openLocationSetup(mActivity, false, mCurrentLocation);
                }catch(Exception e) {
                    mDisableSaveForOpenActivity = true;
                    Toast.makeText(mContext, "location has not been created yet", Toast.LENGTH_LONG).show();
                }
			}
			
		});
	}

    /**
     * Rebuilds mSsidSet from scratch on each call. Any exception while reading the entries is
     * logged and leaves the set holding whatever was added before it was thrown.
     */
    private void loadSsidEntries() {
        try {
            mSsidSet.clear();
            List<LocationEntry> entries = mCurrentLocation.getEntries();
            if(entries != null && entries.size() > 0) {
                for(LocationEntry entry : entries) {
                    mSsidSet.add(entry.getInfo());
                }
            }
        } catch(Exception e) {
            Logger.d(TAG, "location is new");
        }
    }

	private LinearLayout mBedTimeSaveExpandedLayout;
	private LocationProfileDataAccess mLocationManager;

	/**
	 * Initializes the View for the AUTO OPTIMIZATION SECTION.
	 */
	private void initAutoOptimizeSection() {
		// The security button is bound only on models where the lock is supported; otherwise it
		// stays null, and setToggleControl returns early for it, so no security item is drawn or
		// recorded.
		mAutoOptimizeExpandedLayout = (LinearLayout) findViewById(R.id.optimize_expanded);
		mAutoOptimizeCheckBox = (CheckBox) findViewById(R.id.auto_optimize_checkbox);
        mWiFiOptimizeButton = (TriToggleButton) findViewById(R.id.optimize_wifi);
		mBluetoothOptimizeButton = (TriToggleButton) findViewById(R.id.optimize_bluetooth);
        showSectionIfAllowed(R.id.bluetooth);
		mSoundOptimizeButton = (TriToggleButton) findViewById(R.id.optimize_sound);

        View securitySectionView =  findViewById(R.id.security);
        if(LocationControlUtil.isLockSupportedModel(mActivity)) {
            securitySectionView.setVisibility(View.VISIBLE);
            mSecurityOptimizeButton = (TriToggleButton) securitySectionView.findViewById(R.id.optimize_security);
        }
		mBrightnessOptimizeButton = (PentaToggleButton) findViewById(R.id.optimize_brightness);

		// With auto-optimize enabled, the stored items are drawn on the buttons at once; with it
		// disabled, the buttons keep their layout state until the box is checked.
		if (mCurrentLocation.getAutoOptimize().isEnabled()) {
			mAutoOptimizeCheckBox.setChecked(true);
			mAutoOptimizeExpandedLayout.setVisibility(View.VISIBLE);
            applyAutoOptimizeItems();
		} else {
			mAutoOptimizeCheckBox.setChecked(false);
			mAutoOptimizeExpandedLayout.setVisibility(View.GONE);
		}

		mAutoOptimizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
                    String eventName = ActivityType.LocationSetupActivity + "_"
                            + ActionType.AUTO_CONTROLLED_WHEN_LOCATION_CHANGED;
                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_AUTO_OPTIMIZE_CHECKED);
					mAutoOptimizeExpandedLayout.setVisibility(View.VISIBLE);
                    // On first enabling with an empty item list, applyAutoOptimizeItems records -1
                    // (not managed) for every control.
                    applyAutoOptimizeItems();
					if (mWiFiOptimizeButton.getState() != -1) {
						showWifiAutoControlToast();
					}
				} else {
                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_AUTO_OPTIMIZE_UNCHECKED);
					mAutoOptimizeExpandedLayout.setVisibility(View.GONE);
				}

				// The flag is changed after drawing; unchecking leaves the recorded items in
				// place, so they show again when the box is checked again.
				mCurrentLocation.getAutoOptimize().setEnabled(isChecked);
			}
		});

        mBrightnessOptimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler reads the button's current state and passes it to the shared setter
				// with type 0, which redraws the button and records that value in the
				// auto-optimize list. The control type numbers match applyControlValue: 0 Wi-Fi, 2
				// Bluetooth, 3 sound, 5 brightness; 6 is used for security.
				int state = mBrightnessOptimizeButton.getState();
                setBrightnessControl(mBrightnessOptimizeButton, 5, state, 0);

                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BEDTIME_BRIGHTNESS_CHANGED,
                        String.valueOf(state) + "," + mCurrentLocation.getName());
			}
        });

		mWiFiOptimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = mWiFiOptimizeButton.getState();
                setToggleControl(mWiFiOptimizeButton, 0, state, 0);
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_WIFI_OPTIMIZE_CLICKED,
                        String.valueOf(state) + "," + mCurrentLocation.getName());
				if (mWiFiOptimizeButton.getState() != -1) {
					showWifiAutoControlToast();
				}
			}
		});

		mBluetoothOptimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = mBluetoothOptimizeButton.getState();
                setToggleControl(mBluetoothOptimizeButton, 2, state, 0);
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BLUETOOTH_OPTIMIZE_CLICKED,
                        String.valueOf(state) + "," + mCurrentLocation.getName());
			}
		});

		mSoundOptimizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int state = mSoundOptimizeButton.getState();
                setToggleControl(mSoundOptimizeButton, 3, state, 0);
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_SOUND_OPTIMIZE_CLICKED,
                        String.valueOf(state) + "," + mCurrentLocation.getName());
			}
		});

        if (mSecurityOptimizeButton != null) {
            mSecurityOptimizeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int state = mSecurityOptimizeButton.getState();
                    // Turning security on (state 1) while the device has no screen lock opens the
                    // lock-type prompt instead of recording a value; the value is recorded later
                    // in onActivityResult case 24, once a lock exists.
                    if (state == 1) {
                        //check if go through lock screen setup
                        DeviceAdminManager adminManager = ComponentFactory.getComponent(DeviceAdminManager.class);
                        boolean disableScreenLock = adminManager.isLockScreenDisabled();
                        if (disableScreenLock) {
                            //should go through screen-lock setup
                            promptScreenLockType();
                        } else {
                            //directly set to ON state
                            Logger.d(TAG, "user has enabled Screen-Lock, so directly swithch to On state!");
                            setToggleControl(mSecurityOptimizeButton, 6, state, 0);
                        }
                    } else {
                        setToggleControl(mSecurityOptimizeButton, 6, state, 0);
                    }
                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_SECURITY_OPTIMIZE_CLICKED,
                            String.valueOf(state));
                }
            });
        }
	}


	/**
	 * First tries the settings lock chooser component directly; if starting it throws, falls back
	 * to the DevicePolicyManager new-password action. Both use request code 24, and auto-save is
	 * turned off before either launch.
	 */
	private void promptScreenLockType() {
        final CustomPopupDialog dialog = new CustomPopupDialog(mActivity);
        dialog.getText1View().setText(R.string.ok_to_choose_lock_type);
        dialog.getText2View().setVisibility(View.GONE);
        dialog.getMiddleButtonLayout().setVisibility(View.GONE);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {//try go with default lock list activity
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"));
                    LocationSetupActivity.this.disableAutoSave();
                    startActivityForResult(intent, 24);
                } catch (Exception e) {
                    Logger.w(TAG, "got exception here " + e.getMessage());
                    //failed go default way
                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    LocationSetupActivity.this.disableAutoSave();
                    startActivityForResult(intent, 24);
                }
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_CHOOSE_LOCK_TYPE_OK_CLICKED);
            }
        });

        dialog.show();
    }

	/**
	 * Shown only while countWifiAutoControls is positive; the count fills the string's format
	 * argument, so three days left formats the message with 3.
	 */
	private void showWifiAutoControlToast() {
		int numRemaining = countWifiAutoControls();
		if (numRemaining > 0) {
			String message = String.format(getResources().getString(R.string.wifi_auto_control_enabled), numRemaining);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The banner is visible whenever days remain, but its text is replaced only when an SSID-based
	 * location also exists; otherwise it keeps its layout text.
	 */
	private void updateAutomateSettingsToast() {
		TextView toastTextView = (TextView) findViewById(R.id.automate_settings_toast_id);
		int numRemaining = countWifiAutoControls();
		toastTextView.setVisibility(numRemaining > 0 ? View.VISIBLE : View.GONE);

		if (numRemaining > 0 && LocationControlUtil.hasSsidLocation()) {
			toastTextView.setText(String.format(getResources().getString(R.string.wifi_auto_control_settings_enabled), numRemaining));
		}
	}

	/**
	 * Returns how many of the first five days are still left.
	 */
	private int countWifiAutoControls() {
		// Example: 2 days since first launch gives 3; 5 or more days gives 0 or a negative number,
		// which hides both the toast and the banner.
		int daysElapsed = ComponentFactory.getComponent(OnBoardProgress.class).getDaysSinceFirstLaunch();
		int numRemaining = 5 - daysElapsed;
		return numRemaining;
	}

	private LinearLayout mAutoOptimizeExpandedLayout;

	/**
	 * Redraws each stored item on the matching button; item types not listed here, such as 1, are
	 * skipped. Each redraw records the item's value again through setToggleControl or
	 * setBrightnessControl.
	 */
	private void applyAutoOptimizeItems() {
        mAutoOptimizeControlItems = mCurrentLocation.getAutoOptimize().getControlItemList();

        if(mAutoOptimizeControlItems == null || mAutoOptimizeControlItems.size() == 0) {
            resetAutoOptimizeItems();
        } else {
            for(ControlItem controlItem : mAutoOptimizeControlItems) {
                switch(controlItem.getType()) {
                    case 0:
                        setToggleControl(mWiFiOptimizeButton, 0, controlItem.getValue(), 0);
                        break;
                    case 2:
                        setToggleControl(mBluetoothOptimizeButton, 2, controlItem.getValue(), 0);
                        break;
                    case 3:
                        setToggleControl(mSoundOptimizeButton, 3, controlItem.getValue(), 0);
                        break;
                    case 6:
                        setToggleControl(mSecurityOptimizeButton, 6, controlItem.getValue(), 0);
                        break;
                    case 5:
                        setBrightnessControl(mBrightnessOptimizeButton, 5, controlItem.getValue(), 0);
                        break;
                }
            }
        }
    }

	/**
	 * Records -1 (not managed) for all five auto-optimize controls; the security entry is skipped
	 * when its button is null.
	 */
	private void resetAutoOptimizeItems() {
        setToggleControl(mWiFiOptimizeButton, 0, -1, 0);
        setToggleControl(mBluetoothOptimizeButton, 2, -1, 0);
        setToggleControl(mSoundOptimizeButton, 3, -1, 0);
        setBrightnessControl(mBrightnessOptimizeButton, 5, -1, 0);
        setToggleControl(mSecurityOptimizeButton, 6, -1, 0);
	}

    /**
     * Draws one toggle and records its value. type 0 writes to the auto-optimize list and any
     * other type writes to the bedtime list. Values: -1 not managed (gray), 0 off or mute (gray),
     * 1 on (green) or vibrate for sound, 2 ring (green). Example: sound with value 2 shows the
     * ring label with the sound icon tinted green and records (3, 2). An exception, such as a
     * missing resource, is logged and nothing is recorded.
     */
    private void setToggleControl(TriToggleButton button, int controlItemType, int value, int type) {
        if(button == null) {
            return;
        }

        int tintColor = Color.GREEN;

        int iconResId = LocationControlUtil.getStatusIconRes(controlItemType,
                1, type);
        Drawable drawable;

        try {
            drawable = getResources().getDrawable(iconResId);
            // The default label and icon are kept for any value that no case below replaces, such
            // as -1 or out-of-range numbers.
            button.setText(R.string.text_location_control_value_not_managed);

            // Sound is checked before the switch because for every other control value 1 means on.
            if(controlItemType == 3 && value == 1) { //0 means off, 1 means vibrate, 2 means ring
                button.setText(getString(R.string.text_vibrate));
                iconResId = LocationControlUtil.getStatusIconRes(controlItemType, AudioManager.RINGER_MODE_VIBRATE, type);
                drawable = getResources().getDrawable(iconResId);
            } else {
                switch(value) {
                    case -1:
                        tintColor = Color.GRAY;
                        if(controlItemType == 3) {
                            iconResId = R.drawable.icon_sound_optimize;
                            drawable = getResources().getDrawable(iconResId);
                        }
                        break;
                    case 0:
                        if(controlItemType == 3) {
                            button.setText(R.string.text_mute);
                        } else {
                            button.setText(R.string.text_location_control_value_off);
                        }
                        iconResId = LocationControlUtil.getStatusIconRes(controlItemType, 0, type);
                        drawable = getResources().getDrawable(iconResId);
                        tintColor = Color.GRAY;
                        break;
                    case 1:
                        button.setText(R.string.text_location_control_value_on);
                        iconResId = LocationControlUtil.getStatusIconRes(controlItemType, 1, type);
                        drawable = getResources().getDrawable(iconResId);
                        break;
                    // RINGER_MODE_NORMAL is 2, so this case matches a ring value for any control
                    // type.
                    case AudioManager.RINGER_MODE_NORMAL:
                        button.setText(R.string.text_ring);
                        iconResId = LocationControlUtil.getStatusIconRes(controlItemType, AudioManager.RINGER_MODE_NORMAL, type);
                        drawable = getResources().getDrawable(iconResId);
                        if(controlItemType == 3) {
                            iconResId = R.drawable.icon_sound_optimize;
                            drawable = getResources().getDrawable(iconResId);
                        }
                        break;
                    default:
                        tintColor = Color.GRAY;
                        break;
                }
            }

            //Icon is assigned and now set color to the image.
            if(tintColor != Color.WHITE) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, drawable);
            // The button state is set to the value that is recorded next, so a later getState() in
            // a click handler reads the same value as the stored item.
            button.setState(value);

            if(type == 0) {
                mCurrentLocation.getAutoOptimize().addControlItem(controlItemType, value);
            } else {
                mCurrentLocation.getBedTimeSaving().addControlItem(controlItemType, value);
            }

        } catch (Exception e) {
            Logger.e(TAG, "Error in updating control.", e);
        }
    }

    /**
     * Pushes one recorded value to the device; it is called on a worker thread from
     * applyAutoOptimizeInBackground. -1 and other unlisted values change nothing. Types handled: 0
     * Wi-Fi, 1 mobile data, 2 Bluetooth, 3 ringer, 5 brightness.
     */
    private void applyControlValue(Context context, int controlItemType, int value) {
        switch (controlItemType) {
            case 0:
                if (value == 1) {
                    NetworkUtils2.setWifiEnabled(context, true);
                } else if (value == 0) {
                    NetworkUtils2.setWifiEnabled(context, false);
                }
                break;
            case 1:
                try {
                    if (value == 1) {
                        NetworkUtils2.setMobileDataEnabled(context, true);
                    } else if (value == 0) {
                        NetworkUtils2.setMobileDataEnabled(context, false);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "mobile data value cannot be flipped ", e);
                }

                break;
            case 2:
                BluetoothAdapter mBluetoothAdapter = null;

                // getDefaultAdapter returns null on devices without Bluetooth, and the method then
                // returns without touching any other setting.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Device does not support Bluetooth
                if (mBluetoothAdapter == null) {
                    Logger.i(TAG," BT control is not supported.");
                    return;
                }

                // The adapter is switched only when its current state differs from the wanted one.
                if (value == 1 && !mBluetoothAdapter.isEnabled()) {
                    boolean success = mBluetoothAdapter.enable();
                    Logger.d(TAG, "is bluetooth enabled? " + success);
                } else if (value == 0 && mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
                break;
            case 3:
                setRingerMode(value);
                break;
            case 5:
                if (value == 0) {
                    // These keys are Settings.System.SCREEN_BRIGHTNESS_MODE and SCREEN_BRIGHTNESS;
                    // mode 1 is automatic and 0 is manual. Config value 0 selects automatic, any
                    // other managed value sets manual mode and then the level from
                    // PowerSavingConfig.
                    boolean success = Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 1);
                    Logger.d(TAG, "is auto brightness set? " + success);
                } else if (value != -1) {
                    //set level
                    int level = PowerSavingConfig.getBrightnessValueByConfigure(value);
                    Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 0);
                    boolean success = Settings.System.putInt(context.getContentResolver(), "screen_brightness", level);
                    Logger.d(TAG, "brightness set to " + level + "? " + success);
                }
                break;
        default:
            break;
        }
    }

    /**
     * Values follow the AudioManager ringer constants: 0 silent, 1 vibrate, 2 normal; any other
     * value leaves the ringer as it is. It uses mContext, not the context passed to
     * applyControlValue.
     */
    void setRingerMode(int value) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        final int currentRingerMode = audioManager.getRingerMode();
        //0 is off/mute, 1 is vibrate, 2 is sound
        if(value == 0) {
            Logger.d(TAG, "set ringer mode from " + currentRingerMode + " to 0");
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (value == 1) {
            Logger.d(TAG, "set ringer mode from " + currentRingerMode + " to 1");
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (value == 2) {
            Logger.d(TAG, "set ringer mode from " + currentRingerMode + " to 0 to 2");
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Brightness values: 0 auto, 1 to 3 the twenty, fifty and hundred levels, -1 not managed
     * (gray). These icons stay untinted because only -1 changes tintColor from white; other values
     * keep the plain brightness icon and the current label. A null button raises inside the try
     * and is logged, and nothing is recorded.
     */
    private void setBrightnessControl(PentaToggleButton button, int controlItemType, int value, int type) {
        int tintColor = Color.WHITE;

        Drawable drawable;

        try {
            drawable = getResources().getDrawable(R.drawable.icon_brightness);
            switch(value) {
                case 0:
                    button.setText(R.string.text_location_control_value_auto);
                    drawable = getResources().getDrawable(R.drawable.icon_brightness_auto);
                    break;
                case 1:
                    button.setText(R.string.text_location_control_value_twenty);
                    drawable = getResources().getDrawable(R.drawable.icon_brightness_twenty);
                    break;
                case 2:
                    button.setText(R.string.text_location_control_value_fifty);
                    drawable = getResources().getDrawable(R.drawable.icon_brightness_fifty);
                    break;
                case 3:
                    button.setText(R.string.text_location_control_value_hundred);
                    drawable = getResources().getDrawable(R.drawable.icon_brightness_hundred);
                    break;
                case -1:
                    button.setText(R.string.text_location_control_value_not_managed);
                    tintColor = Color.GRAY;
                    break;
            default:
                break;
            }

            if(tintColor != Color.WHITE) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);

            button.setState(value);

            if(type == 0) {
                mCurrentLocation.getAutoOptimize().addControlItem(controlItemType, value);
            } else {
                mCurrentLocation.getBedTimeSaving().addControlItem(controlItemType, value);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error in updating control.", e);
        }
    }

	/**
	 * The spinners are filled only when the bedtime option is enabled, either here or when the box
	 * is checked later, and mOriginalStartHour and mOriginalEndHour are captured at that point.
	 * Until then both stay 0.
	 */
	private void initBedTimeSection() {
		mBedTimeSaveSection = (LinearLayout) findViewById(R.id.bed_time_section_id);
		mBedTimeSaveSection.setVisibility(View.VISIBLE);
		
		mBedTimeSaveExpandedLayout = (LinearLayout) findViewById(R.id.bedtime_expanded);
		mBedTimeSaveCheckBox = (CheckBox) findViewById(R.id.auto_bedtime_checkbox);
		mBedtimeBluetoothButton = (TriToggleButton) findViewById(R.id.bedtime_bluetooth_button);
        showSectionIfAllowed(R.id.bedtime_bluetooth);
		mBedtimeSoundToggleButton = (TriToggleButton) findViewById(R.id.bedtime_sound);
		mBedtimeBrightnessButton = (PentaToggleButton) findViewById(R.id.bedtime_brightness);

		mStartTimeSpinner = (CustomSpinner) findViewById(R.id.start_time_filter_id);
		mEndTimeSpinner = (CustomSpinner) findViewById(R.id.end_time_filter_id);

		if (mCurrentLocation.getBedTimeSaving().isEnabled()) {
			mBedTimeSaveCheckBox.setChecked(true);
			mBedTimeSaveExpandedLayout.setVisibility(View.VISIBLE);
            initBedTimeSpinners();
            applyBedTimeItems();
        } else {
			mBedTimeSaveCheckBox.setChecked(false);
			mBedTimeSaveExpandedLayout.setVisibility(View.GONE);
		}

		mBedTimeSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_AUTO_BEDTIME_CHECKED);
					mBedTimeSaveExpandedLayout.setVisibility(View.VISIBLE);
                    initBedTimeSpinners();
                    applyBedTimeItems();
				} else {
                    EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_AUTO_BEDTIME_UNCHECKED);
					mBedTimeSaveExpandedLayout.setVisibility(View.GONE);
				}

				// As with auto-optimize, unchecking keeps the bedtime items in place; only the
				// enabled flag changes.
				mCurrentLocation.getBedTimeSaving().setEnabled(isChecked);
			}
		});

		mStartTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position itself is compared with the stored hour and saved as the
                // hour, so position 23 is stored as hour 23. The log event fires only when both
                // are known and differ.
                int startTime = LocationControlUtil.getNightStartHour();

                if(startTime != -1 && position != -1) {
                    if(startTime != position) {
                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BEDTIME_STARTTIME_CHEANGED,
                                String.valueOf(position));
                    }
                }
                //store the start hour of bed time saving
                LocationControlUtil.saveIntPreference("power_optimization_night_mode_start_hr", position);
                // Android also delivers this callback for the initial selection, so filling the
                // spinners rewrites the preference and sets this flag; saveLocation then
                // reschedules the bedtime events for location 0.
                mCurrentLocation.isBedTimeHrChanged = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });

		mEndTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int stopTime = LocationControlUtil.getNightStopHour();
                if (stopTime != -1 && position != -1) {
                    if (stopTime != position) {
                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BEDTIME_ENDTIME_CHANGED,
                                String.valueOf(position));
                    }
                }
                //store the end hour of bed time saving
                LocationControlUtil.saveIntPreference("power_optimization_night_mode_stop_hr", position);
                mCurrentLocation.isBedTimeHrChanged = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });

        mBedtimeBluetoothButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int state = mBedtimeBluetoothButton.getState();
                        // Bedtime handlers pass type 1, so their values go into the bedtime list
                        // and not the auto-optimize list.
                        setToggleControl(mBedtimeBluetoothButton, 2, state, 1);
                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BEDTIME_BLUETOOTH_CLICKED,
                                String.valueOf(state));
                    }
                });

        mBedtimeSoundToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = mBedtimeSoundToggleButton.getState();
                setToggleControl(mBedtimeSoundToggleButton, 3, state, 1);
                EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BEDTIME_SOUND_CLICKED,
                        String.valueOf(state));
            }
        });

        mBedtimeBrightnessButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int state = mBedtimeBrightnessButton.getState();
                        setBrightnessControl(mBedtimeBrightnessButton, 5, state, 1);
                        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.LOCATION_ACTIVITY2_BEDTIME_BRIGHTNESS_CHANGED,
                                String.valueOf(state) + "," + mCurrentLocation.getName());
                    }
                }
        );
	}

    /**
     * Shows the view by default and hides it again once auto mode has been saved; an id with no
     * matching view is ignored.
     */
    private void showSectionIfAllowed(int id) {
        View group = findViewById(id);
        if (group != null) {
            group.setVisibility(View.VISIBLE);
            AutoModeManager autoModeManager = ComponentFactory.getComponent(AutoModeManager.class);
            if (autoModeManager.isAutoModeSaved()) {
                group.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Initializes the Spinner, Button, to choose bed time settings
     */
	private void initBedTimeSpinners() {
        mOriginalStartHour = LocationControlUtil.getNightStartHour();
        mOriginalEndHour = LocationControlUtil.getNightStopHour();
		setSpinnerOptions(mStartTimeSpinner, R.array.night_start_entries_list_preference);
        setSpinnerOptions(mEndTimeSpinner, R.array.night_start_entries_list_preference);

        // Unset hours default to 22 for the start and 6 for the end. Each value is matched as a
        // string against the entry-values array, and its index selects the row in the display
        // array, so both arrays must stay index-aligned.
        selectSpinnerValue(mStartTimeSpinner, R.array.night_start_entryvalues_list_preference,  (mOriginalStartHour == -1 ? 22 : mOriginalStartHour) + "");
        selectSpinnerValue(mEndTimeSpinner,  R.array.night_start_entryvalues_list_preference, (mOriginalEndHour == -1 ? 6 : mOriginalEndHour) + "");
	}

    private void setSpinnerOptions(Spinner spinner, int arrayId) {
        // set the spinner adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.location_bedtime_spinner_textview_item, getResources().getStringArray(arrayId));
        spinner.setAdapter(adapter);
    }

    /**
     * An empty value or one with no match leaves the spinner's current selection as it is.
     */
    private void selectSpinnerValue(Spinner spinner, int arrayId, String value) {
        if (value.equals("")) {
            return;
        }

        String[] arr = getResources().getStringArray(arrayId);

        for (int i = 0; i < arr.length; i++) {
            if (value.equals(arr[i])) {
                spinner.setSelection(i);
                return;
            }
        }
    }

	/**
	 * Only Bluetooth (2), sound (3) and brightness (5) exist in the bedtime section; other item
	 * types are skipped.
	 */
	private void applyBedTimeItems() {
		mBedTimeSavingControlItems = mCurrentLocation.getBedTimeSaving().getControlItemList();

		if (mBedTimeSavingControlItems == null || mBedTimeSavingControlItems.size() == 0) {
			resetBedTimeItems();
		} else {
			for (ControlItem controlItem : mBedTimeSavingControlItems) {
				switch(controlItem.getType()) {

					case 2:
						setToggleControl(mBedtimeBluetoothButton, 2, controlItem.getValue(), 1);
						break;
					case 3:
						setToggleControl(mBedtimeSoundToggleButton, 3, controlItem.getValue(), 1);
						break;
					case 5:
						setBrightnessControl(mBedtimeBrightnessButton, 5, controlItem.getValue(), 1);
						break;
				}
			}
		}
	}

	/**
	 * Records -1 (not managed) for all three bedtime controls when no items are stored.
	 */
	private void resetBedTimeItems() {
		setToggleControl(mBedtimeBluetoothButton, 2, -1, 1);
		setToggleControl(mBedtimeSoundToggleButton, 3, -1, 1);
		setBrightnessControl(mBedtimeBrightnessButton, 5, -1, 1);
	}

    /**
     * Writes nothing until validateAndSave has set mIsOkToExit, and does nothing for a deleted
     * (null) location. It can run more than once for one screen, for example after Add and again
     * in onStop, and each run saves again.
     */
    private void saveLocation() {
        if (mCurrentLocation != null && mIsOkToExit) {

            // Toasts when a managed sound value differs from the snapshot, using the helper that
            // compares sound items.
            if(isWifiControlChanged()) {
                showToast(getString(R.string.text_string_sound, mCurrentLocation.getName()));
            }

            long id = mLocationManager.saveLocation(mCurrentLocation);
            // A negative id means the save failed. Only a successful save resets the
            // default-location flag and, for a location created here, sends the change
            // notification.
            if (id >= 0) {
                resetDefaultLocationState();
                if(mLocationId == Integer.MIN_VALUE) {
                    LocationSetupUtil.notifyLocationChanged(mContext);
                }

                Logger.d(TAG, "location save " + mCurrentLocation.toString());
            } else {
                Logger.d(TAG, "location save failure");
            }

            // The stored wallpaper path for this location id is blanked after every save, even a
            // failed one, because the path has already been copied into the Location.
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString("currentBgUriForLocationId" + mCurrentLocation.getLocationId(), "")
                    .apply();

            // Bedtime and log-upload schedules are rebuilt only for location 0, and only when a
            // bedtime hour spinner fired during this session.
            if(mCurrentLocation.isBedTimeHrChanged) {
                if(mCurrentLocation.getLocationId() == 0) { //checking if Night Mode (BedTime Option) is modified
                    ECAEventRegister register = new ECAEventRegister();
                    register.scheduleBedtimeEvents(mContext);
                    register.rescheduleUsageLogUpload(mContext);
                }
            }
        } else {
            Logger.w(TAG, "location is null or settings is not changed or we don't need to persist current location!");
        }
    }

    /**
     * Applies the items only when this location is the one currently detected. Example: editing
     * location 2 while the device is at location 2 sets Wi-Fi, sound and the rest right away on a
     * new thread; for any other location the values wait for the next location change.
     */
    private void applyAutoOptimizeInBackground() {
        if(mCurrentLocation.getAutoOptimize().isEnabled()) {
            int currentLocationId = ComponentFactory.getComponent(LocationDetectionManager.class)
                    .getSavedLocationId();

            if(currentLocationId == mCurrentLocation.getLocationId()) {
                final List<ControlItem> items = mCurrentLocation.getAutoOptimize().getControlItemList();
                if(items != null && items.size() != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(ControlItem controlItem : items) {
                                applyControlValue(mContext, controlItem.getType(), controlItem.getValue());
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * When power saving is recommended, back never finishes the screen; it shows the Wi-Fi scan
     * dialog only when the Wi-Fi button is off (0). Otherwise it validates (unless the location
     * was just deleted) and finishes only once mIsOkToExit is set.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG, "isCreateLocationCase=" + mIsCreateLocation
                   + " isLocationDeleted=" + mIsLocationDeleted);

        if(LocationSetupUtil.isPowerSavingRecommended(mContext, mCurrentLocation)) {
            if(mWiFiOptimizeButton.getState() == 0) {
                LocationSetupUtil.showWifiScanDialog(mActivity, true);
            }
        } else {
            if (!mIsLocationDeleted) {
                validateAndSave();
            }
            if(mIsOkToExit) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Checks and applies the name, flags whether settings changed, then either sets mIsOkToExit
     * or, for a new location whose setup is invalid, offers the mapping screen. A blank or
     * duplicate name shows a message and returns with mIsOkToExit unchanged.
     */
    private void validateAndSave() {
        mSavedOnExit = true;
        if (mCurrentLocation != null ) {

            // Both name views exist only when the new-location section was initialised; for other
            // locations the stored name is kept without any checks.
            if(mNewLocationInput != null && mNewLocationText != null) {
                String locationName;

                if (mHasLocationName) {
                    locationName = mNewLocationText.getText() + "";
                } else {
                    locationName = mNewLocationInput.getText().toString().trim();
                }

                if (locationName.isEmpty()) {
                    Logger.d(TAG, "User doesn't specify location name.");
                    showMessageById(R.string.enter_a_name_for_location);
                    return;
                }

                if (isDuplicateName(locationName)) {
                    Logger.d(TAG, "location name already exits.");
                    showMessageById(R.string.text_location_already_exists);
                    return;
                }

                mCurrentLocation.setName(locationName);
            }

            // The result is stored on the Location so that code reading it after the save can see
            // whether anything was edited.
            mCurrentLocation.isSettingsChanged = isSettingsChanged();

            boolean isSetupOk = isSetupValid();
            Logger.v(TAG,"location setup status:"+isSetupOk);
            // Only a brand-new location (Integer.MIN_VALUE) is stopped here; an existing location
            // with an invalid setup still gets mIsOkToExit set. Continue opens the mapping screen
            // with the Location serialized, and its result comes back under request code 25.
            if(!isSetupOk && mLocationId == Integer.MIN_VALUE){
                int messageId = R.string.select_wifi_for_location;
                if (LocationSetupUtil.isJellyBeanMr2OrLater()) {
                    messageId = R.string.select_wifi_or_address_for_location;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("\r\n" + getString(messageId) + "\r\n")
                        .setCancelable(false)
                    .setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mSsidSetupIntent = new Intent(mActivity, LocationMappingSetupActivity.class);

                            mSsidSetupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("location", mCurrentLocation);

                            mSsidSetupIntent.putExtras(bundle);
                            mActivity.startActivityForResult(mSsidSetupIntent, 25);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                mIsOkToExit = true;
            }
        }
    }

    /**
     * With no original snapshot, or when the device is not currently at this location, the answer
     * depends only on whether the location is new. Example: a new location gives true, while an
     * edited location 2 gives false when the device is at location 1.
     */
    private boolean isSettingsChanged() {
        int userCurrentLocationId = ComponentFactory.getComponent(LocationDetectionManager.class)
                .getSavedLocationId();

        if(mCurrentLocation == null || mOriginalLocation == null
                || userCurrentLocationId != mLocationId) {
            if(Integer.MIN_VALUE == mLocationId) {
                return true;
            } else {
                return false;
            }
        }

        // For locations 0 and 1, SSID lists are compared by size and containment, so reordering
        // does not count. Example: [A, B] against [B, A] is unchanged, while [A, B] against [A, C]
        // is a change.
        if (mCurrentLocation.getLocationId() == 0 || mCurrentLocation.getLocationId() == 1) {
            List<String> origSsids = mOriginalLocation.getSsidList();
            List<String> currentSsids = mCurrentLocation.getSsidList();
            if(origSsids != null && currentSsids != null) {
                if(origSsids.size() != currentSsids.size()) {
                    return true;
                }
                for(String ssid : origSsids) {
                    if(!currentSsids.contains(ssid)) {
                        return true;
                    }
                }
            }
        }

        if(isAutoOptimizeChanged()) {
            return true;
        }

        if(mCurrentLocation.getLocationId() == 0) {
            boolean origEnabled = mOriginalLocation.getBedTimeSaving().isEnabled();
            boolean currentEnabled = mCurrentLocation.getBedTimeSaving().isEnabled();
            if(origEnabled != currentEnabled) {
                return true;
            }

            // A changed hour in the stored spinner preferences counts as a change, compared with
            // the hours captured when the spinners were built.
            if(mOriginalStartHour != LocationControlUtil.getNightStartHour()
                    || mOriginalEndHour != LocationControlUtil.getNightStopHour()) {
                return true;
            }

            // Only item values are compared, in list order, and item types are ignored, so [1, -1]
            // and [-1, 1] count as a change.
            List<Integer> orig = new ArrayList<Integer>();
            List<ControlItem> controlItems = mOriginalLocation.getBedTimeSaving().getControlItemList();
            if(controlItems != null) {
                for(ControlItem item : controlItems) {
                    orig.add(item.getValue());
                }
            }
            List<Integer> current = new ArrayList<Integer>();
            controlItems = mCurrentLocation.getBedTimeSaving().getControlItemList();
            if(controlItems != null) {
                for(ControlItem item : controlItems) {
                    current.add(item.getValue());
                }
            }

            if (!current.equals(orig)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when there is no snapshot (a new location) or the location was deleted.
     * Otherwise it compares the enabled flag, then the auto-optimize values in list order. onStop
     * uses the result to decide whether to push values to the device.
     */
    private boolean isAutoOptimizeChanged() {
        if(mOriginalLocation == null || mCurrentLocation == null) {
            return false;
        }
        boolean origEnabled = mOriginalLocation.getAutoOptimize().isEnabled();
        boolean currentEnabled = mCurrentLocation.getAutoOptimize().isEnabled();
        if(origEnabled != currentEnabled) {
            return true;
        }

        List<Integer> orig = new ArrayList<Integer>();
        List<ControlItem> controlItems = mOriginalLocation.getAutoOptimize().getControlItemList();
        if(controlItems != null) {
            for(ControlItem item : controlItems) {
                orig.add(item.getValue());
            }
        }
        List<Integer> current = new ArrayList<Integer>();
        controlItems = mCurrentLocation.getAutoOptimize().getControlItemList();
        if(controlItems != null) {
            for(ControlItem item : controlItems) {
                current.add(item.getValue());
            }
        }

        if (!current.equals(orig)) {
            return true;
        }
        return false;
    }

    /**
     * Finds the first sound (type 3) value in each list, using -1 when there is none, and compares
     * them with the snapshot. Example: a snapshot with no sound item and a current auto value of 1
     * returns true, and a new location with any managed sound value returns true.
     */
    private boolean isWifiControlChanged() {
        if(mCurrentLocation == null) {
            return false;
        }
        List<ControlItem> autoOptimizeControlItems = new ArrayList<ControlItem>();
        autoOptimizeControlItems = mCurrentLocation.getAutoOptimize().getControlItemList();
        int soundValueFromAutoOptimize = -1;
        if(autoOptimizeControlItems != null) {
            for(ControlItem item : autoOptimizeControlItems) {
                if(item.getType() == 3) {
                    soundValueFromAutoOptimize = item.getValue();
                    break;
                }
            }
        }

        List<ControlItem> bedtimeOptimizeControlItems = new ArrayList<ControlItem>();
        bedtimeOptimizeControlItems = mCurrentLocation.getBedTimeSaving().getControlItemList();
        int soundValueFromBedTimeOptimize = -1;
        if(bedtimeOptimizeControlItems != null) {
            for(ControlItem item : bedtimeOptimizeControlItems) {
                if(item.getType() == 3) {
                    soundValueFromBedTimeOptimize = item.getValue();
                    break;
                }
            }
        }

        if(soundValueFromAutoOptimize == -1 && soundValueFromBedTimeOptimize == -1) {
            return false; // -1 means "not managed"
        }

        if(mOriginalLocation == null) {
            return true;
        }

        int origSoundValueFromAutoOptimize = -1;
        List<ControlItem> origAutoOptimizeControlItems = new ArrayList<ControlItem>();
        origAutoOptimizeControlItems = mOriginalLocation.getAutoOptimize().getControlItemList();
        if(origAutoOptimizeControlItems != null) {
            for(ControlItem item : origAutoOptimizeControlItems) {
                if(item.getType() == 3) {
                    origSoundValueFromAutoOptimize = item.getValue();
                    break;
                }
            }
        }

        if(origSoundValueFromAutoOptimize != soundValueFromAutoOptimize) {
            return true;
        }

        int origSoundValueFromBedtakeOptimize = -1;
        List<ControlItem> origBedTimeOptimizeControlItems = new ArrayList<ControlItem>();
        origBedTimeOptimizeControlItems = mOriginalLocation.getBedTimeSaving().getControlItemList();
        if(origBedTimeOptimizeControlItems != null) {
            for(ControlItem item : origBedTimeOptimizeControlItems) {
                if(item.getType() == 3) {
                    origSoundValueFromBedtakeOptimize = item.getValue();
                    break;
                }
            }
        }

        if(origSoundValueFromBedtakeOptimize != soundValueFromBedTimeOptimize) {
            return true;
        }
        return false;
    }

	/**
	 * Shows a cancelable one-button dialog; the caller has already returned, so the user stays on
	 * the screen to correct the input.
	 */
	private void showMessageById(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\r\n" + getString(messageId) + "\r\n");
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
        EventLogger.logEvent(ActivityType.LocationSetupActivity, ActionType.ON_PAUSE);
	}

    /**
     * Validates only when Add or back has not already done so, no child activity is open, and an
     * existing location is being edited. It then pushes changed auto-optimize values to the device
     * and calls saveLocation, which still requires mIsOkToExit.
     */
    @Override
    public void onStop() {

        super.onStop();
        if(!mSavedOnExit && mDisableSaveForOpenActivity && !mIsCreateLocation ) {
            validateAndSave();
        }
        if(isAutoOptimizeChanged()) {
            applyAutoOptimizeInBackground();
        }

        if(mCurrentLocation != null) {
            saveLocation();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onCreate so the data access no longer calls back into
        // this finished activity.
        ComponentFactory.getComponent(LocationProfileDataAccess.class).removeListener(this);

        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result turns auto-save back on, reversing the disableAutoSave call made before the
		// launch.
		mDisableSaveForOpenActivity = true;
		Logger.d(TAG, "got requestCode:" + requestCode + " resultCode:" + resultCode);
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
                    // Request 2 is the wallpaper picker. The path is set on the Location and
                    // cached under a key such as "currentBgUriForLocationId5" for mLocationId 5,
                    // until saveLocation blanks that key.
                    Closer scope = Closer.create();
                    try {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            String groupName = data.getStringExtra("groupName");
                            String imagePath = BitmapHelper.getInstance().getImagePathFromUri(this, imageUri, groupName);
                            if (imagePath != null) {
                                mCurrentLocation.setBgUri(imagePath);
                                PreferenceManager.getDefaultSharedPreferences(this)
                                    .edit()
                                    .putString("currentBgUriForLocationId" + mLocationId, imagePath)
                                    .apply();
                                LauncherUtils.loadWallpaper(mContext, mWallpaperView, imagePath);
                            } else {
                                Toast.makeText(mContext, R.string.text_location_wallpaper_setting_failure, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Error setting the background", e);
                    }finally {
                        try {
                            scope.close();
                        } catch (IOException e) {
                            Logger.e(TAG, "Unable to close stream. hope it is fine");
                        }
                    }
                }
				break;
			// An OK result for request 23 leads straight on to the lock-type prompt.
			case 23: {
                if (resultCode == RESULT_OK) {
                    Logger.d(TAG, "User has activated Device Admin");
                    promptScreenLockType();
                } else {
                    Logger.d(TAG, "User has canceled to activate Device Admin");
                }
                break;
            }
            // After the lock chooser returns, the lock state is checked again, and the security
            // value is recorded only if a lock now exists; otherwise the button's state is left
            // unrecorded.
            case 24: {
                if (resultCode == RESULT_OK) {
                    Logger.d(TAG, "get choose screen lock type results!");
                    boolean disableScreenLock = ComponentFactory.getComponent(DeviceAdminManager.class).isLockScreenDisabled();
                    if (!disableScreenLock) {
                        setToggleControl(mSecurityOptimizeButton, 6, mSecurityOptimizeButton.getState(), 0);
                    } else {
                        Logger.d(TAG, "user still not set lock type, so do nothing!");
                    }
                }
                break;
            }
            // Takes the mapping flags and entries from the location returned by the mapping screen
            // and redraws the mapping text. The rest of mCurrentLocation is kept.
            case 25:
                if (resultCode == RESULT_OK) {
                    Location location = (Location) data.getSerializableExtra("location_extras");
                    if (location != null) {
                        mCurrentLocation.isSsidMappingChanged = location.isSsidMappingChanged;
                        mCurrentLocation.isAddressChanged = location.isAddressChanged;
                        mCurrentLocation.setEntries(location.getEntries());

                        LocationSetupUtil.bindLocationText(mCurrentLocation, mSsidMappedList, mActivity);
                    }
                }
                break;
            default:
                break;
		}
	}

    /**
     * Returns false in edit mode (no collection) and when the name equals the current one.
     * Otherwise it compares exactly and case-sensitively with each trimmed stored name. Example:
     * with "Home" and "Gym" stored, "Gym" returns true and "gym" returns false. A unique name is
     * also set on the Location as a side effect.
     */
    private boolean isDuplicateName(String locationName) {
        if (mExistCollection != null && !locationName.equals(mCurrentLocation.getName().toString().trim())) {
            Iterator<Location> iterator = mExistCollection.iterator();
            while (iterator.hasNext()) {
                Location location = iterator.next();
                String name = location.getName().trim();
                if (locationName.equals(name)) {
                    Logger.d(TAG, getString(R.string.text_location_already_exists));
                    return true;
                }
            }
            mCurrentLocation.setName(locationName);
            return false;
        }
        return false;
    }

    /**
     * Location 3 is always valid; any other location is valid only when its type is not -1.
     */
    public boolean isSetupValid() {
        if(mCurrentLocation.getLocationId() == 3) {
            //do nothing
        } else if ( mCurrentLocation == null || mCurrentLocation.getLocationType() == -1) {
            return false;
        }
        return true;
    }

    /**
     * Keeps this screen's Location and copies only its mapping flags and entries, but draws the
     * text from the passed location.
     */
    @Override
    public void onLocationSelected(Location location) {
        mCurrentLocation.isSsidMappingChanged = location.isSsidMappingChanged;
        mCurrentLocation.isAddressChanged = location.isAddressChanged;
        mCurrentLocation.setEntries(location.getEntries());
        LocationSetupUtil.bindLocationText(location, mSsidMappedList, mActivity);
    }

    @Override
    public void onEntryReplaced(LocationEntry oldEntry, LocationEntry newEntry) {}

    /**
     * Called right before each startActivityForResult so that onStop, which runs while the child
     * activity is in front, skips validation.
     */
    private void disableAutoSave() {
        mDisableSaveForOpenActivity = false;
    }

    /**
     * Uses the application context and the long duration, so the save toast can still be seen
     * after the screen has finished.
     */
    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
