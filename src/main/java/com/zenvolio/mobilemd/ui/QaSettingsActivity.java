/*
 * A debug settings screen that inflates its preferences into the "global_policy" store and binds a
 * listener to each one. Most value listeners parse the typed text to an int and write it to a
 * preference store; others restart geofences, fire test events or messages, toggle auto mode, or
 * run maintenance jobs on background threads. Backup copies the "bam1.0" database and every
 * shared-preference file to external storage, and restore copies them back and then restarts the
 * app. While the screen is resumed, every change in the screen's own store is forwarded to
 * PolicyManager2's change notifier.
 */
package com.zenvolio.mobilemd.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.LocationAddress;

import app.launcher.MobileMDPrefs;
import app.launcher.InitAvatarTasksAction;
import app.launcher.LauncherUtils;
import app.launcher.LocationDetectionManager;
import app.launcher.ActivityRecognitionManager;
import app.launcher.LocationCaptureDataAccess;
import app.launcher.GeofenceConfig;
import app.launcher.GeofenceManager;
import app.launcher.OnBoardProgress;
import app.launcher.FlashlightController;
import app.launcher.QaSettingStore;
import app.launcher.RemoteMessageBean;
import app.launcher.RemoteMessageProcessor;
import com.google.common.io.Files;
import app.launcher.OldRawDataProcessor;
import app.launcher.EventContext;
import app.launcher.EventUtil;
import app.launcher.AutoModeManager;
import app.launcher.ComponentFactory;
import app.launcher.Logger;
import app.launcher.ContextHolder;
import app.launcher.PolicyManager2;
import app.launcher.Analytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own listener for the screen's SharedPreferences, so onSharedPreferenceChanged
 * receives writes made to "global_policy" while the activity is between onResume and onPause.
 */
public class QaSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lower-cased with the English locale so the result does not depend on the device locale; a
     * Turkish locale, for example, would lower-case "I" to a dotless i and break matching against
     * the lowercase keys in modelDelays.
     */
    final static  String deviceModel = Build.MODEL.toLowerCase(Locale.ENGLISH);

    /**
     * Keys are lowercase model names in the same form as deviceModel; the map is filled once in
     * onCreate.
     */
    private Map<String, Long> modelDelays = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource so that each inflated preference reads and
        // writes the "global_policy" file; preference.getSharedPreferences() in the listeners
        // below then returns that store, not the default one.
        getPreferenceManager().setSharedPreferencesName("global_policy");
        addPreferencesFromResource(R.xml.qa_settings);
        // Every key looked up in bindPreferenceListeners must exist in R.xml.qa_settings, because
        // findPreference returns null for an unknown key and the chained setter would then throw.
        bindPreferenceListeners();
        fillModelDelays(modelDelays);
        // Runs on every creation of the screen, after the preference tree is built and listeners
        // are bound.
        new QaSettingStore(this).enableQaSetting();
    }

    /**
     * Fills the given map in place; a repeated put for a key would replace the earlier value.
     */
    private void fillModelDelays(Map<String, Long> map) {
        map.put("galaxy nexus", 1750L);
        map.put("nexus 4", 2100L);
        map.put("nexus s", 1500L);
        map.put("mi 2a", 1800L);
    }

    /**
     * Short, unstyled toast used for success messages; failures go through showStyledToast
     * instead.
     */
    private void showToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each listener here returns true to accept a change, which lets the framework keep the new
     * value, or false to reject it and leave the stored value unchanged.
     */
    private void bindPreferenceListeners() {
        this.findPreference("set_onboarding_event").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "new value: " + newValue);
                // The action name is built from the chosen value, so a selection "X" schedules
                // "eca.X", passed with a delay argument of 10000.
                EventUtil.scheduleAction(QaSettingsActivity.this.getBaseContext(), "eca." + newValue, 10000L);
                return true;
            }
        });

        this.findPreference("reset_first_day_flag").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Works on the default preference store, not "global_policy", because the
                // first-use flags cleared below live there.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext()).edit();
                String activityName;

                // Flag keys take the form "<ActivityType>_<ActionType>", for example
                // "DeviceSummaryCard_SECURITY_ROW_PRESSED"; writing false for each resets that
                // card's first-interaction state.
                activityName = Analytics.ActivityType.DeviceSummaryCard.name();
                editor.putBoolean(activityName + "_" + Analytics.ActionType.SECURITY_ROW_PRESSED.name(), false);
                editor.putBoolean(activityName + "_" + Analytics.ActionType.CONNECTIVITY_ROW_PRESSED.name(), false);
                editor.putBoolean(activityName + "_" + Analytics.ActionType.TEMPERATURE_ROW_PRESSED.name(), false);

                activityName = Analytics.ActivityType.PowerSummaryCard2.name();
                editor.putBoolean(activityName + "_" + Analytics.ActionType.POWER_ESTIMATION_SLIDE.name(),false);
                editor.putBoolean(activityName + "_" + Analytics.ActionType.BATTERY_ICON_PRESSED.name(),false);
                // commit writes synchronously, so the flags are on disk before the click returns.
                editor.commit();
                return true;
            }
        });



        this.findPreference("backup_sqlite").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The database is copied first; if it throws IOException, the preference
                    // backup below is skipped and only the error toast appears.
                    backupDatabase();

                    // The files directory and shared_prefs are siblings in the app's data
                    // directory, so "../shared_prefs" relative to getFilesDir() reaches the folder
                    // holding every preference XML file.
                    File sharedPrefRoot = new File(getFilesDir(), "../shared_prefs");
                    backupPrefDirectory(sharedPrefRoot);
                    showToast("Backup complete");
                } catch (IOException e) {
                    showStyledToast("backup database and pref error");
                    e.printStackTrace();
                }
                return true;
            }
        });



        this.findPreference("restore_sqlite").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    File sourcePrefRoot;
                    // java.io.File treats the leading slash of the child as relative to the
                    // parent, so this resolves to the "mobileMD-pref" folder at the root of
                    // external storage, the same folder backupPrefFile writes to.
                    sourcePrefRoot = new File(Environment.getExternalStorageDirectory(), "/mobileMD-pref/");
                    // Preference files are restored before the database, so the app restart
                    // triggered below starts with both already in place.
                    restorePrefDirectory(sourcePrefRoot);
                    // restoreDatabase returns true only when a backup file existed, was copied
                    // over the live database and the restore flag was committed; only then is the
                    // app restarted.
                    if(restoreDatabase(preference))
                        LauncherUtils.restartApp(QaSettingsActivity.this.getBaseContext());
                    else
                        showStyledToast("backup database is not exist.");
                    showToast("Restore complete");
                } catch (Exception e) {
                    e.printStackTrace();
                    showStyledToast("restore error");
                }
                return true;
            }
        });

        this.findPreference("dataCapture_minBatteryLevel").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value arrives as the String typed into the preference; the cast below
                // assumes that type.
                Logger.i("QaSettingsActivity", "battery level delta changed to " + newValue);

                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    // For example, "15" is stored as the int 15 under this preference's key in
                    // "global_policy"; "abc" throws NumberFormatException and the change is
                    // rejected before anything is committed.
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        // Same parse-and-store pattern as the battery level listener: an int is written to the
        // preference's own store, and a non-numeric entry is rejected.
        this.findPreference("dataCapture_uploadOnWifiTimeout").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "dataCapture_uploadOnWifiTimeout new value: " + newValue);

                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        // Same parse-and-store pattern, writing to the preference's own "global_policy" store.
        this.findPreference("dataCapture_eventStormWiFiConnectionChangeCheckDuration").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStorm_wifi_connect_status_change_duration changed to " + newValue);

                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        // Same parse-and-store pattern; the rejection on non-numeric input keeps the previous
        // count.
        this.findPreference("dataCapture_eventStormWiFiConnectionChangeCheckOccurence").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStorm_wifi_connect_status_change_occurence changed to " + newValue);

                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        // Same parse-and-store pattern, for the power-connection duration key.
        findPreference("dataCapture_eventStormPowerConnectionChangeCheckDuration").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStorm_power_connect_status_change_duration changed to " + newValue);

                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        // Same parse-and-store pattern, for the power-connection occurrence key.
        findPreference("dataCapture_eventStormPowerConnectionChangeCheckOccurence").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStorm_power_connect_status_change_occurence changed to " + newValue);

                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("dataCapture_eventStormWiFiConnectDisconnectChangeInterval").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStormWiFiConnectDisconnectChangeInterval changed to " + newValue);

                // Unlike the listeners above, this one writes the parsed int to the default
                // preference store rather than the preference's own "global_policy" store, so
                // onSharedPreferenceChanged is not called for this write.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext()).edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("dataCapture_eventStormBTConnectionChangeCheckDuration").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStormBTConnectDisconnectChangeDuration changed to " + newValue);

                // Writes to the preference's own store, as the Wi-Fi and power listeners do.
                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("dataCapture_eventStormBTConnectionChangeCheckOccurrence").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStormBTConnectDisconnectChangeOccurrence changed to " + newValue);

                // Writes to the preference's own store with the same parse rule.
                SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("dataCapture_eventStormGPSConnectionChangeCheckDuration").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStormGPSConnectDisconnectChangeDuration changed to " + newValue);

                // Writes to the default preference store rather than "global_policy".
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext()).edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("dataCapture_eventStormGPSConnectionChangeCheckOccurrence").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "eventStormGPSConnectDisconnectChangeOccurrence changed to " + newValue);

                // Writes to the default preference store, like the GPS duration listener.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext()).edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("restartTimes").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "restartTimes changed to " + newValue);

                // The restart count goes to the default preference store as an int; non-numeric
                // input is rejected.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext()).edit();
                try {
                    editor.putInt(preference.getKey(), Integer.parseInt((String) newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                editor.commit();

                return true;
            }
        });

        findPreference("homeAddress").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "homeAddress changed to " + newValue);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext());
                // apply updates the in-memory store at once and writes to disk later, so anything
                // that reads the default store right afterwards already sees the new address.
                prefs.edit().putString(preference.getKey(), (String) newValue).apply();

                GeofenceManager geofenceManager = ComponentFactory.getComponent(GeofenceManager.class);
                // Geofences are started only after the address is written, so they are set up with
                // the new value.
                geofenceManager.startGeofences();
                return true;
            }
        });

        findPreference("workAddress").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "workAddress changed to " + newValue);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext());
                // Same order as the home address: store the text first, then start geofences.
                prefs.edit().putString(preference.getKey(), (String) newValue).apply();

                GeofenceManager geofenceManager = ComponentFactory.getComponent(GeofenceManager.class);
                geofenceManager.startGeofences();

                return true;
            }
        });

        findPreference("radius").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "radius changed to " + newValue);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext());
                try {
                    // The radius is stored as an int; on a parse failure the listener returns
                    // before geofences are restarted, so the current geofences stay in place.
                    prefs.edit().putInt(preference.getKey(), Integer.parseInt((String) newValue)).apply();
                } catch (NumberFormatException e) {
                    return false;
                }

                GeofenceManager geofenceManager = ComponentFactory.getComponent(GeofenceManager.class);
                geofenceManager.startGeofences();

                return true;
            }
        });

        findPreference("locationAccuracy").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "locationAccuracy changed to " + newValue);
                try {
                    // Only the static field GeofenceConfig.radius is changed, in memory; this
                    // listener neither writes a preference nor restarts geofences.
                    GeofenceConfig.radius = Integer.parseInt((String) newValue);
                } catch (NumberFormatException e) {
                    return false;
                }
                return true;
            }
        });


        findPreference("replaceAddress").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "replaceAddress changed to " + newValue);

                // Input is expected as "latitude:longitude"
                LocationAddress address = new LocationAddress();
                String newVal = (String)newValue;
                // indexOf(":") > 0 requires at least one character before the colon. "37.1:-122.2"
                // yields latitude 37.1 and longitude -122.2, while ":5", an empty string or text
                // with no colon all take the fixed coordinates in the else branch.
                if(newVal != null && newVal.indexOf(":") > 0){
                    try{
                        // If the latitude parses but the longitude does not, the catch only logs,
                        // and the address keeps the parsed latitude with no longitude set.
                        address.setLatitude(Double.valueOf(newVal.substring(0,newVal.indexOf(":"))));
                        address.setLongitude(Double.valueOf(newVal.substring(newVal.indexOf(":")+1)));
                    }catch(Exception ex){
                        Logger.i("QaSettingsActivity", "replaceAddress - input is not valid");
                    }

                }else{
                    address.setLatitude(37.369398800000000000);
                    address.setLongitude(-122.035872);
                }

                LocationCaptureDataAccess locationDataAccess =
                        ComponentFactory.getComponent(LocationCaptureDataAccess.class);
                // The coordinates set above decide which stored address row is found or created;
                // its id is then reused for the update below.
                long id = locationDataAccess.getOrCreateAddressId(address);
                // The record behind that id is overwritten with a fixed address text and fixed
                // coordinates, so the same row ends up holding these values whatever was typed.
                address.setAddress("100 Sample Ave Springfield, CA 00000");
                address.setLatitude(37.352642);
                address.setLongitude(-122.061818);
                address.setAddressId(id);
                locationDataAccess.updateAddress(address);

                return true;
            }
        });

        Preference.OnPreferenceClickListener closeFlashlight = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sets the torch to FlashlightController.torchIdle on every click; nothing here
                // reads the current torch state first.
                FlashlightController.setTorch(FlashlightController.torchIdle);
                return true;
            }
        };
        findPreference("flashlight").setOnPreferenceClickListener(closeFlashlight);

        Preference.OnPreferenceClickListener testRemoteMessage = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds one sample message and passes it through the normal
                // RemoteMessageProcessor path, so display rules can be checked without a server.
                RemoteMessageBean message = new RemoteMessageBean();
                List<RemoteMessageBean> messages = new ArrayList<>();
                messages.add(message);
                message.setMessageType("M");
                message.setDisplayMethod("H");
                message.setMessageId(1110);
                // 1000L forces long arithmetic: 1000 * 3600 * 24 * 10 = 864,000,000, so the
                // message expires ten days after the click.
                message.setExpireTime(System.currentTimeMillis() + 1000L * 3600 * 24 * 10);
                message.setEvent("Exit_Location_Setup");
                message.setActions("close_action(Ok Got it)");
                message.setMessageContent("It's your 2 month anniversary with Mobie360! Thank you for your support." +
                                "{appCount} Don't keep Mobie360 a secret from your friends any longer {level3AppCount}...");

                // The title holds inline HTML markup, font color and bold tags, which tests how
                // titles with markup are rendered.
                message.setMessageTitle("<font color=\"#0fa9cf\"><b>Share the secret!</b></font>");

                RemoteMessageProcessor messageProcessor = new RemoteMessageProcessor();
                messageProcessor.processMessages(messages);

                return true;
            }
        };
        findPreference("remoteMessage").setOnPreferenceClickListener(testRemoteMessage);

        this.findPreference("start_activity_recgnition").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new manager is created on each click from the application context, so it does
                // not hold on to this activity.
                ActivityRecognitionManager manager = new ActivityRecognitionManager(getApplicationContext());
                manager.onStart();
                showToast("Started Activity Recognition");
                return true;
            }
        });

        this.findPreference("stop_activity_recgnition").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A separate instance from the one used to start is created here, so stopping does
                // not depend on an object kept from the start click.
                ActivityRecognitionManager manager = new ActivityRecognitionManager(getApplicationContext());
                manager.onStop();
                showToast("Stopped Activity Recognition");
                return true;
            }
        });

        this.findPreference("trigger_auto_mode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AutoModeManager autoModeManager = ComponentFactory.getComponent(AutoModeManager.class);

                // Auto mode is entered only when it was already saved in settings; otherwise the
                // user is only told to enable it first.
                if(!autoModeManager.isAutoModeSaved()){
                    android.widget.Toast.makeText(QaSettingsActivity.this, "Please enable auto mode in settings first!", android.widget.Toast.LENGTH_LONG).show();
                }else{
                    // The base context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required
                    // before startActivity can launch MobieAutoActivity from it.
                    Context context = QaSettingsActivity.this.getBaseContext();
                    Intent intent = new Intent(context, MobieAutoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The manager is enabled only after the auto-mode screen has been launched.
                    autoModeManager.setEnabled(true);
                }

                // The settings screen closes in both branches, including after the warning toast.
                QaSettingsActivity.this.finish();
                return true;
            }
        });

        this.findPreference("leave_auto_mode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Disables auto mode and then notifies listeners with false, in that order, so
                // listeners see the manager already disabled.
                ComponentFactory.getComponent(AutoModeManager.class)
                        .setEnabled(false);
                ComponentFactory.getComponent(AutoModeManager.class)
                        .notifyListeners(false);

                NotificationManager notificationManager = (NotificationManager)QaSettingsActivity.this.getSystemService( Context.NOTIFICATION_SERVICE );
                // getSystemService may return null, so the check keeps cancel from throwing.
                if(notificationManager!=null) {
                    notificationManager.cancel( 10001 );
                }

                QaSettingsActivity.this.finish();
                return true;
            }
        });

        this.findPreference("test_re_aggregate_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                  // Re-aggregation runs on a new plain thread so the click handler returns at
                  // once; the toast reports only that it started.
                  new Thread() {
                      public void run() {
                          // The processor is given the application context, which is not tied to
                          // this activity's lifetime.
                          OldRawDataProcessor env = new OldRawDataProcessor();
                          env.resetAndReaggregate(ApplicationMobileMD.getAppContext());
                      }
                  }.start();

                  Toast.makeText(QaSettingsActivity.this, "Force agg data in progress..", Toast.LENGTH_SHORT).show();
                  return true;
              }
        });

        this.findPreference("run_avatar_task").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new Thread() {
                    public void run() {
                        // The event carries only the application context; the other three fields
                        // are null.
                        EventContext event = new EventContext( ApplicationMobileMD.getAppContext() , null, null, null);
                        // The action runs on a background thread and is given a null second
                        // argument.
                        new InitAvatarTasksAction().execute(event, null);
                    }
                }.start();

                Toast.makeText(QaSettingsActivity.this, "Run Avatar task in progress..", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        this.findPreference("test_reset_location_confirmation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new Thread() {
                    public void run() {
                        LocationDetectionManager manager =
                                ComponentFactory.getComponent(LocationDetectionManager.class);
                        // Location data is cleared on a background thread; the toast below is
                        // shown as soon as the thread starts, not when clearing finishes.
                        manager.clearLocationData();
                    }
                }.start();
                showToast("Location reset done");
                return true;
            }
        });

        // Takes a whole number of days; non-numeric text is rejected and the first-launch time
        // stays as it was.
        this.findPreference("test_first_time_start_after_days").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Logger.i("QaSettingsActivity", "new value: " + newValue);
                OnBoardProgress progressor = ComponentFactory.getComponent(OnBoardProgress.class);
                int days;
                try {
                    days = Integer.parseInt((String) newValue);
                } catch (NumberFormatException e) {
                    return false;
                }
                // Passes the parsed count, for example 3 from "3", to OnBoardProgress to shift the
                // recorded first-launch time.
                progressor.shiftFirstLaunchTime(days);
                return true;
            }
        });


    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        findPreference(key);
        // MobileMDPrefs is re-initialised before the notifier runs, so anything it serves reflects
        // the write that triggered this call.
        MobileMDPrefs.init(this);
        Map<String, ?> prefs = sharedPreferences.getAll();
        // The value is read back from getAll(), so a key that was removed is sent with a null
        // value.
        ContextHolder contextHolder = new ContextHolder(this, key, prefs.get(key));
        PolicyManager2.PolicyChangeNotifier.getInstance().notifyChanged(contextHolder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps change callbacks limited to
        // the time the screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the preference store would keep a reference to this activity and keep
        // calling it after it is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Copies the live "bam1.0" database to "mobileMD-db/bam1.0" on external storage; if the
     * storage is not writable it does nothing and reports no error.
     */
    private void backupDatabase() throws IOException {
        File sd = Environment.getExternalStorageDirectory();

        if (sd.canWrite()) {
            File currentDB = getDatabasePath("bam1.0");
            File backupDB = new File(sd, "/mobileMD-db/bam1.0");
            // An existing backup is deleted before the source is checked, so when the live
            // database is missing the old backup is removed and no new one is written.
            if(backupDB.exists()){
                backupDB.delete();
            }
            if(currentDB.exists()) {
                createDbBackupDir();
                // Guava's Files.copy throws IOException on failure, and that exception reaches the
                // backup click handler.
                Files.copy(currentDB, backupDB);
            } else {
                showStyledToast("db not ready");
            }
        }
    }

    /**
     * Copies one preference file into "mobileMD-pref" under the same file name; copy errors are
     * swallowed, so one failed file does not stop the others.
     */
    private void backupPrefFile(File sp){
        File sd = Environment.getExternalStorageDirectory();

        if (sd.canWrite()) {
            Logger.d("QaSettingsActivity", " backup pref " + sp.getAbsolutePath());
            String prefFileName = sp.getName();

            // Only the file name is kept, so files from nested folders are all placed flat in the
            // one backup folder.
            File backupPref = new File(sd + "/mobileMD-pref/", prefFileName);
            if(backupPref.exists()){
                backupPref.delete();
            }
            if(sp.exists()) {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(),  "/mobileMD-pref/");
                    // mkdirs runs for every file; once the folder exists it returns false without
                    // error.
                    dir.mkdirs();
                    Files.copy(sp, backupPref);
                } catch (Exception e) {
                }
            } else {
                showStyledToast("db not ready");
            }
        }
    }

    /**
     * Copies a backed-up file into the app's shared_prefs folder under the same name, replacing
     * any file of that name.
     */
    private void restorePrefFile(File pref){
        File sd = Environment.getExternalStorageDirectory();

        if (sd.canRead()) {
            File restorePref = new File(getFilesDir(), "../shared_prefs/" + pref.getName());
            // The existing preference file is deleted before the source is checked, so a missing
            // source leaves the target removed.
            if(restorePref.exists()){
                restorePref.delete();
            }
            if(pref.exists()) {
                try {
                    Files.copy(pref, restorePref);
                    Logger.d("QaSettingsActivity", "restore " + restorePref.getAbsolutePath());
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                showStyledToast("source file does not exist");
            }
        }
    }

    /**
     * Walks the folder recursively and backs up each plain file; a folder that does not exist is
     * skipped.
     */
    public void backupPrefDirectory(File prefDir){
        if(prefDir.exists()){
            // listFiles returns null if the path cannot be listed, which the loop below does not
            // guard against.
            File[] files = prefDir.listFiles();
            for(int i=0;i<files.length;i++){
                File tf = files[i];
                if(tf.isDirectory()){
                    backupPrefDirectory(tf);
                }
                else{
                    backupPrefFile(tf);
                }
            }
        }
    }

    /**
     * Mirrors backupPrefDirectory over the backup folder; nested files are restored flat into
     * shared_prefs by name.
     */
    public void restorePrefDirectory(File prefDir){
        if(prefDir.exists()){
            File[] files = prefDir.listFiles();
            for(int i=0;i<files.length;i++){
                File tf = files[i];
                if(tf.isDirectory()){
                    restorePrefDirectory(tf);
                }
                else{
                    restorePrefFile(tf);
                }
            }
        }
    }

    /**
     * Returns true only when storage is readable, the backup exists, the copy succeeds and the
     * flag commit succeeds; copy errors propagate as IOException.
     */
    private boolean restoreDatabase(Preference preference) throws IOException {
        File sd = Environment.getExternalStorageDirectory();

        if (sd.canRead()) {
            File currentDB = getDatabasePath("bam1.0");
            File backupDB = new File(sd, "/mobileMD-db/bam1.0");
            // The live database is deleted only when a backup exists to replace it, so a missing
            // backup leaves the current database in place.
            if(currentDB.exists() && backupDB.exists()){
                currentDB.delete();
            }
            if(backupDB.exists()) {
                Files.copy(backupDB, currentDB);

                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(QaSettingsActivity.this.getBaseContext()).edit();
                // Marks the restore by storing true under the clicked preference's key in the
                // default store; a failed commit makes the method return false even though the
                // database was already copied.
                prefs.putBoolean(preference.getKey(), true);
                if(prefs.commit()) {
                    Logger.d("QaSettingsActivity", "restore database to: " + currentDB.getAbsolutePath());
                    return true;
                }
                else return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Creates the database backup folder; an existing folder or any exception is ignored, and a
     * real failure surfaces later as the copy's IOException.
     */
    private void createDbBackupDir() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(),  "/mobileMD-db/");
            dir.mkdirs();
        } catch (Exception e) {

        }
    }

    /**
     * Long toast used for errors, recoloured with white background and blue text so it stands out
     * from the plain success toasts.
     */
    private void showStyledToast(String text)
    {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        View toastView = toast.getView();
        // Reaches into the toast's default layout through android.R.id.message, so it relies on
        // getView() returning a view that contains that TextView.
        TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
        toastMessage.setBackgroundColor(Color.WHITE);
        toastMessage.setTextColor(Color.BLUE);
        toast.show();
    }

}
