/*
 * Applies a location's power-saving control items to the device when a location or bedtime event
 * is handled, and saves and restores device state around the bedtime profile. execute looks up the
 * saved location id and its profile. It restores saved mobile data when leaving bedtime or away
 * from location 0, then either runs the bedtime branch for location 0 or falls through to auto
 * optimize. Items are dispatched by type code to ControlHandler inner classes that share this
 * instance's currentLocation, criteriaMet and ringerController, so execute sets the first two
 * before any handler runs. Sound items only record a mode, which RingerController applies once
 * after all other items. The bedtime profile stores each managed state in shared preferences
 * before changing it, and restorePreviousProfile applies and removes those entries on exit.
 */
package app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.SparseArray;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;
import com.zenvolio.mobilemd.sticky.MobieStickyService;
import com.zenvolio.schedule.task.BTOffTask;
import com.zenvolio.schedule.task.WifiOffTask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * ApplyUserProfileAction is the event-action responsible
 * for applying user profile i.e. take all the controlled data
 * and set the system to that configuration when a location
 * or bedtime event is received
 */
public class ApplyUserProfileAction implements EventAction {

    // list to store the controls related handling
    private SparseArray<ControlHandler> actionHandlers = getActionHandlers();

    /**
     * Set at the start of each execute; the handlers' logs, recordEvent's switch_ name and the
     * location id given to the Wi-Fi and Bluetooth off tasks all read it from here.
     */
    private Location currentLocation = null;

    /**
     * Read only by WifiControl, so a failed criterion leaves Wi-Fi untouched while every other
     * control still applies; execute overwrites the initial true before any handler runs.
     */
    private boolean criteriaMet = true;

    /**
     * Created by SoundModeControl.apply, or by restorePreviousProfile for a saved sound state, and
     * cleared before each profile is applied, so a profile without a sound item leaves the ringer
     * alone.
     */
    private RingerController ringerController = null;

    /**
     * One worker thread per instance, so the delayed Wi-Fi tasks run one at a time, in the order
     * their 3 second delays expire.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Location type 1 always passes; any other type passes only when
     * LocationControlUtil.isAppInstalledLongEnough returns true, the case the Wi-Fi log calls the
     * minimum-days criterion.
     */
    private boolean shouldApply(){
        if(currentLocation.getLocationType() == 1){
            return true;
        }
        return LocationControlUtil.isAppInstalledLongEnough();
    }

    @Override
    public void execute(EventContext eventContext, Map<String, String> params) {
        final String eventName = eventContext.getIntent().getAction();
        final Context ctx = eventContext.getContext();
        // The switch below stops at once for Integer.MIN_VALUE as an invalid id, and only id 0
        // reaches the bedtime handling.
        int locationId = ComponentFactory.getComponent(LocationDetectionManager.class).getSavedLocationId();
        currentLocation = ComponentFactory.getComponent(LocationProfileDataAccess.class).getLocation(locationId);
        // Evaluated before any handler runs, because WifiControl.apply and saveState both read
        // criteriaMet.
        criteriaMet = shouldApply();
        // entering bedtime away from home: nothing to apply
        if("eca.ENTER_BEDTIME".equals(eventName) && locationId != 0) {
            Logger.d( "LC.ApplyUserProfileAction", "eventName: " + eventName + ",location: " + currentLocation.getName() + " Not applying any controls!");
        } else {
            // Runs for every exit bedtime and for every event away from location 0, ahead of the
            // switch. For an exit at location 0 this restores mobile data first, and since the key
            // is removed, restorePreviousProfile later finds no mobile data entry and leaves type
            // 1 out of its log.
            if ("eca.EXIT_BEDTIME".equals(eventName) || locationId != 0) {
                Logger.d("LC.ApplyUserProfileAction", "eventName: " + eventName + ",location: "+
                        currentLocation.getName() + " try to restore mobile data");
                // if event is exit bedtime or location is not home
                // restore user related mobile data setting
                SharedPreferences prefs = PrefsUtil.getPrefs(ctx);
                SharedPreferences.Editor editor = PrefsUtil.getEditor(ctx);
                // contains is checked first because the getBoolean default of true would otherwise
                // switch mobile data on when nothing was saved.
                if (prefs.contains("prefs_mobile_data_state")) {
                    boolean prefState = prefs.getBoolean("prefs_mobile_data_state", true);
                    int state = prefState ? 1 : 0;
                    Logger.d("LC.ApplyUserProfileAction", "restoring mobile data to " + state);
                    new MobileDataControl().apply(1, state, ctx);
                    // Removing the key makes the restore one-shot: later events find nothing until
                    // a bedtime profile saves the state again. commit writes synchronously, so the
                    // removal is done before the controls below run.
                    editor.remove("prefs_mobile_data_state").commit();
                }

            }
            Logger.d( "LC.ApplyUserProfileAction", "Apply controls for current location (" + locationId + "," + currentLocation.getName() + ")");
            // Worked example: exit bedtime at location 0 with bedtime saving on restores mobile
            // data above, then takes the exit branch and returns; the same event at location 2
            // restores mobile data, breaks out here and ends in auto optimize.
            switch (locationId) {
                case Integer.MIN_VALUE:
                    Logger.i("LC.ApplyUserProfileAction", "Invalid location id");
                    return; // nothing to do at this point
                case 0:
                    // if bed time saver is enabled then check for active night mode and apply bedtime settings
                    boolean bedTimeOptEnabled = currentLocation.getBedTimeSaving().isEnabled();
                    Logger.d("LC.ApplyUserProfileAction","has user enabled bedtime optimization ? "+bedTimeOptEnabled);
                    // With bedtime saving off, neither branch runs and location 0 ends in auto
                    // optimize like any other location.
                    if(bedTimeOptEnabled) {
                        // Restore first, then refresh the sticky notification, then wait, and only
                        // then auto optimize, so auto optimize changes the restored state rather
                        // than being undone by it.
                        if ("eca.EXIT_BEDTIME".equals(eventName)) {
                            Logger.d("LC.ApplyUserProfileAction","exit bedtime....");
                            restorePreviousProfile(ctx, true);
                            sendStickyUpdate(ctx);
                            // An interrupt only ends the wait early; the empty catch lets the
                            // remaining steps run.
                            try{
                                // sleep to transpire in sticky updates
                                Thread.sleep(10*1000);
                            }catch(InterruptedException ie){ }
                            // run autooptimize when exiting bedtime location
                            applyAutoOptimize(ctx,locationId);
                            return;
                        } else if (LocationControlUtil.isNightModeActive() ||
                                "eca.ENTER_BEDTIME".equals(eventName)) {
                            //probably at home during night, apply auto optimize and then the bedtime profile
                            Logger.d("LC.ApplyUserProfileAction","entering bedtime...."+"location("+locationId+")");
                            // auto optimize is not applied again for the bedtime event itself
                            if(!"eca.ENTER_BEDTIME".equals(eventName))
                                applyAutoOptimize(ctx,locationId);
                            // The wait runs even when auto optimize was skipped. It outlasts
                            // WifiControl's 3 second task delay, so the Wi-Fi task from auto
                            // optimize is due well before applyBedTimeProfile reads and saves the
                            // Wi-Fi state.
                            try{
                                // sleep to transpire in sticky updates
                                Thread.sleep(10*1000);
                            }catch (InterruptedException ie){ }
                            // Returning here keeps the applyAutoOptimize after the switch from
                            // overwriting the bedtime settings.
                            applyBedTimeProfile(locationId,ctx);
                            return;
                        }
                    }
                    // Reached when bedtime saving is off, or when the event is neither exit nor
                    // enter bedtime and night mode is inactive; auto optimize then runs after the
                    // switch.
                    break;
                case 1:
                case 2:
                case 3:
                    // no specific handling for these locations as of now
                    break;
                default:
                    Logger.d( "LC.ApplyUserProfileAction", "some known location: (" + locationId + ")");
                    break;
            }
            // Common end of every path that does not return early; ids 1 to 3 and any other known
            // id get nothing but auto optimize.
            applyAutoOptimize(ctx,locationId);
        }
    }

    private void applyAutoOptimize(Context ctx,int locationId){
        // With auto optimize disabled nothing changes; an enabled but null or empty list is only
        // logged by applyControlItems.
        boolean autoOptimizeOptEnabled = currentLocation.getAutoOptimize().isEnabled();
        Logger.v("LC.ApplyUserProfileAction","has user enabled auto optimization ? "+autoOptimizeOptEnabled);
        if(autoOptimizeOptEnabled){
            //if auto optimize is enabled then apply the controls
            applyControlItems(locationId,ctx,currentLocation.getAutoOptimize().getControlItemList());
        }

    }

    /**
     * Called from the field initializer while actionHandlers is still null. Keys are control type
     * codes, and the same codes appear as the type arguments passed to apply.
     */
    private SparseArray<ControlHandler> getActionHandlers() {
        // The null check matters only for that first call; the map is built once per instance and
        // reused by every execute. Codes without an entry, such as 4 or anything above 6, are
        // logged as invalid and skipped by both item loops.
        if (actionHandlers == null) {
            actionHandlers = new SparseArray<ControlHandler>();
            actionHandlers.put(0, new WifiControl());
            actionHandlers.put(2, new BluetoothControl());
            actionHandlers.put(5, new BrightnessControl());
            actionHandlers.put(3, new SoundModeControl());
            actionHandlers.put(6, new NotificationControl());
            actionHandlers.put(1, new MobileDataControl());
        }
        return actionHandlers;
    }

    private void applyControlItems(int locationId, Context ctx, List<PowerSavingConfig.ControlItem> controlItems) {
        if (controlItems == null || controlItems.size() == 0) {
            Logger.d("LC.ApplyUserProfileAction", "No control actions for location: (" + locationId + "," + currentLocation.getName() + ")");
        } else {
            StringBuffer buffer = new StringBuffer();
            ringerController = null;
            for (PowerSavingConfig.ControlItem item : controlItems) {
                final int type = item.getType();
                final int value = item.getValue();
                // Bluetooth items (type 2) are dropped while AutoModeManager reports a saved auto
                // mode: not applied and not logged.
                if (ComponentFactory.getComponent(AutoModeManager.class).isAutoModeSaved() && 2 == type) {
                    continue;
                }
                // Unmanaged values (-1) still reach their handler and the log. Example: items
                // (0,1), (5,-1), (3,2) give the log string 0:1,5:-1,3:2, and the ringer is set to
                // mode 2 once the loop ends.
                ControlHandler handler = actionHandlers.get(type, null);
                if (handler != null) {
                    handler.apply(type, value, ctx);
                    buffer.append(type + ":" + value + ",");
                } else {
                    Logger.d("LC.ApplyUserProfileAction", "Invalid control type: (" + type + ")");
                }
            }
            // apply audio locationwise
            if (ringerController != null) {
                ringerController.applyRingerMode(ctx);
            }
            // Nothing is logged when every item was skipped or had no handler.
            if (buffer.length() > 0) {
                EventLogger.logEvent(Analytics.ActivityType.ActionLogApplyUserProfileAction, Analytics.ActionType.ACTION_LOG_AUTO_CONTROLLED_WHEN_LOCATION_CHANGED, ""+locationId, buffer.toString());
            }
        }
    }

    private void applyBedTimeProfile(int locationId, Context ctx) {
        Logger.d("LC.ApplyUserProfileAction", "apply bedtime profile("+locationId+")");
        // Set only for Wi-Fi, mobile data, Bluetooth or brightness items with a managed value;
        // sound and security items alone do not refresh the sticky notification.
        boolean needToRefreshSticky = false;
        StringBuffer buffer = new StringBuffer();
        List<PowerSavingConfig.ControlItem> controlItems = currentLocation.getBedTimeSaving().getControlItemList();
        // Returns before ringerController is cleared or anything is saved, so an empty bedtime
        // list leaves both device and preferences as they are.
        if (controlItems == null || controlItems.size() <= 0) {
            return;
        }
        SharedPreferences prefs = PrefsUtil.getPrefs(ctx);
        ringerController = null;
        for (PowerSavingConfig.ControlItem item : controlItems) {
            final int type = item.getType();
            final int value = item.getValue();
            // A skipped Bluetooth item also saves no Bluetooth state, so this bedtime gives the
            // exit nothing new to restore for it.
            if(ComponentFactory.getComponent(AutoModeManager.class).isAutoModeSaved() && 2 == type){
                continue;
            }

            ControlHandler handler = actionHandlers.get(type, null);
            if (handler != null) {
                // The cases share one body with no break; only these four codes can set the flag.
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                        if (value != -1) {
                            needToRefreshSticky = true;
                        }
                }
                // saveState must run before apply, otherwise the stored state would be the new
                // value instead of the value to restore later.
                handler.saveState(prefs, ctx, value);
                handler.apply(type, value, ctx);
                buffer.append(type + ":" + value + ",");
            } else {
                Logger.d( "LC.ApplyUserProfileAction", "Invalid control type: (" + type + ")");
            }
        }
        // update sticky notifications if needed
        if (needToRefreshSticky) {
            sendStickyUpdate(ctx);
        }
        // apply RingerMode at last if needed
        if(ringerController != null){
            ringerController.applyRingerMode(ctx);
        }
        if(buffer.length() > 0) {
            EventLogger.logEvent(Analytics.ActivityType.ActionLogApplyUserProfileAction, Analytics.ActionType.ACTION_LOG_AUTO_CONTROLLED_WHEN_ENTER_BEDTIME, buffer.toString());
        }
    }

    /**
     * Starts MobieStickyService with UPDATE_STICKY and the NOTIFICATION category code; called
     * after bedtime changes and after the exit restore.
     */
    private void sendStickyUpdate(final Context ctx){
        Intent stickyIntent = new Intent();
        stickyIntent.setAction("UPDATE_STICKY");
        stickyIntent.putExtra("STICKY_CATEGORY", StickyNotificationManager.StickyCategory.NOTIFICATION.getCode());
        stickyIntent.setClass(ctx, MobieStickyService.class);
        ctx.startService(stickyIntent);
    }
    /**
     * This method is used to restore previously saved configuration
     * note: do not touch security setting as it is never automatically controlled
     *
     */
    private void restorePreviousProfile(Context ctx, boolean isBedtimeExit) {
        // Entries are restored in the order mobile data, Wi-Fi, Bluetooth, brightness, sound; a
        // missing key is skipped, and each restored key is removed with a synchronous commit so it
        // is applied only once.
        Logger.d( "LC.ApplyUserProfileAction", "restoring previously saved profile");
        StringBuffer buffer = new StringBuffer();
        SharedPreferences prefs = PrefsUtil.getPrefs(ctx);
        SharedPreferences.Editor editor = PrefsUtil.getEditor(ctx);
        if (prefs.contains("prefs_mobile_data_state")) {
            boolean prefState = prefs.getBoolean("prefs_mobile_data_state", true);
            int state = prefState ? 1 : 0;
            Logger.d( "LC.ApplyUserProfileAction", "restoring mobile data to " + state);
            new MobileDataControl().apply(1, state, ctx);
            editor.remove("prefs_mobile_data_state").commit();
            buffer.append("1:"+state+",");
        }

        if (prefs.contains("prefs_wifi_state")) {
            boolean prefState = prefs.getBoolean("prefs_wifi_state", true);
            int state = prefState ? 1 : 0;
            Logger.d( "LC.ApplyUserProfileAction", "restoring wifi state to " + state);
            // WifiControl.apply returns at once when criteriaMet is false for this event, and the
            // key is removed and logged either way. Otherwise 1 enables Wi-Fi after 3 seconds and
            // 0 schedules WifiOffTask.
            new WifiControl().apply(0, state, ctx);
            editor.remove("prefs_wifi_state").commit();
            buffer.append("0:"+state+",");
        }

        if (prefs.contains("prefs_bt_state")) {
            boolean prefState = prefs.getBoolean("prefs_bt_state", true);
            int state = prefState ? 1 : 0;
            Logger.d( "LC.ApplyUserProfileAction", "restoring BT state to " + state);
            // Restoring 0 does not switch Bluetooth off at once: like a profile value 0 it
            // schedules BTOffTask with a delay of 180.
            new BluetoothControl().apply(2, state, ctx);
            editor.remove("prefs_bt_state").commit();
            buffer.append("2:"+state+",");
        }
        if (prefs.contains("prefs_brightness_state")) {
            // A stored 0 means auto brightness and -1 means the level could not be read.
            // BrightnessControl treats -1 as a no-op. Any other value is the system level itself,
            // so it is set as it is and not mapped like a profile level.
            int value = prefs.getInt("prefs_brightness_state", -1);
            Logger.d( "LC.ApplyUserProfileAction", "restoring brightness to " + value);
            if (value > 0) {
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
                // This branch bypasses BrightnessControl, so it records the event itself.
                recordEvent(Alert.AlertCategory.BRIGHTNESS_SET.name(), null, true, null);
            } else {
                new BrightnessControl().apply(5, value, ctx);
            }
            editor.remove("prefs_brightness_state").commit();
            buffer.append("5:"+value+",");
        }
        if (prefs.contains("prefs_sound_state")) {
            int soundMode = prefs.getInt("prefs_sound_state", AudioManager.RINGER_MODE_VIBRATE);
            Logger.d( "LC.ApplyUserProfileAction", "restoring sound state to " + soundMode);
            // An existing RingerController, such as one left by an earlier profile, is reused; a
            // new one starts at -1.
            if (ringerController == null) {
                ringerController = new RingerController();
            }
            // Only silent, vibrate and normal are copied into soundMode; any other stored value
            // leaves it unchanged.
            if(soundMode == AudioManager.RINGER_MODE_SILENT){
                if ( ringerController != null)
                    ringerController.soundMode = AudioManager.RINGER_MODE_SILENT;
            }else if(soundMode == AudioManager.RINGER_MODE_VIBRATE){
                if ( ringerController != null)
                    ringerController.soundMode = AudioManager.RINGER_MODE_VIBRATE;
            }
            if(soundMode == AudioManager.RINGER_MODE_NORMAL){
                if ( ringerController != null)
                    ringerController.soundMode = AudioManager.RINGER_MODE_NORMAL;
            }
            editor.remove("prefs_sound_state").commit();
            buffer.append("3:"+soundMode+",");
        }
        // apply Ringer changes at end
        if(ringerController != null) {
            ringerController.applyRingerMode(ctx);
        }
        // isBedtimeExit gates only this log entry; the restore itself runs either way.
        if(isBedtimeExit && buffer.length()>0) {
            EventLogger.logEvent(Analytics.ActivityType.ActionLogApplyUserProfileAction, Analytics.ActionType.ACTION_LOG_AUTO_RESTORED_WHEN_EXIT_BEDTIME, buffer.toString());
        }
        return;
    }

    /*
     * This method is used to add an activity to the activity log
     * category: e.g. RING_ENABLE/(RING_DISABLE)
     * params: switch_<current location name> when not given
     *
     * All parameters other than category can be null
     */
    private void recordEvent(String category, String subcategory, Boolean rejected, String params) {
        ActivityLogDataAccess activityDA = ActivityLogDataAccess.getInstance();
        ActivityLogDataAccess.ActivityLog dbEntity = new ActivityLogDataAccess.ActivityLog();
        // valueOf throws IllegalArgumentException for a name that is not an AlertCategory
        // constant; each caller here passes a constant's name().
        dbEntity.category = Alert.AlertCategory.valueOf(category);
        dbEntity.subCategory = (null == subcategory)? null: Alert.AlertSubCategory.valueOf(subcategory);
        dbEntity.time = new Date();

        // Every caller in this class passes null params and rejected true, so the stored text is
        // R_switch_ plus the location name, e.g. R_switch_Office; with an empty name no entry is
        // written.
        if (params == null && !StringUtils.isEmpty(currentLocation.getName())) {
            dbEntity.params = "switch_" + currentLocation.getName();
        } else if (params != null) {
            dbEntity.params = params;
        } else {
            return;
        }
        if(null != rejected && rejected && dbEntity.params !=null)
            dbEntity.params = "R_"+dbEntity.params;
        activityDA.insert(dbEntity);
    }

    /**
     * Holds one pending ringer mode; -1, or any value other than the three AudioManager modes,
     * changes nothing and records nothing.
     */
    class RingerController{
        private int soundMode = -1;

        public RingerController() {
        }

        public void applyRingerMode(Context ctx){
            if (ringerController == null ) {
                Logger.d("LC.ApplyUserProfileAction", "Sound and Vibrate not managed by the user");
            }else {
                Logger.v("LC.ApplyUserProfileAction", " process audio commands, sound:" + ringerController.soundMode
                );
                AudioManager audio = (AudioManager) ctx.getSystemService( Context.AUDIO_SERVICE );
                if ( audio == null ) {
                    Logger.e("LC.ApplyUserProfileAction"," AudioManager returned null, so return");
                    return;
                }
                // The current mode is read only for the logs; setRingerMode runs even when the
                // mode already matches.
                int currentRingerMode = audio.getRingerMode();
                Logger.d("LC.ApplyUserProfileAction", "current ringer mode: " + currentRingerMode);
                String category = null;
                // Silent and vibrate are both recorded as RING_DISABLE, normal as RING_ENABLE.
                if (ringerController.soundMode == AudioManager.RINGER_MODE_SILENT) {
                    Logger.d("LC.ApplyUserProfileAction", "set ringer mode from " + currentRingerMode + " to 0");
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    category = Alert.AlertCategory.RING_DISABLE.name();
                } else if (ringerController.soundMode == AudioManager.RINGER_MODE_VIBRATE) {
                    Logger.d("LC.ApplyUserProfileAction", "set ringer mode from " + currentRingerMode + " to 1");
                    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    category = Alert.AlertCategory.RING_DISABLE.name();
                } else if (ringerController.soundMode == AudioManager.RINGER_MODE_NORMAL) {
                    Logger.d("LC.ApplyUserProfileAction", "set ringer mode from " + currentRingerMode + " to 0 to 2");
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    category = Alert.AlertCategory.RING_ENABLE.name();
                }
                if(!StringUtils.isEmpty(category))recordEvent(category, null, true, null);
            }
    }

    }

    /**
     * Implementations are inner classes, so they use this instance's currentLocation, criteriaMet
     * and ringerController; type is the code the handler is registered under and is used only in
     * log lines.
     */
    interface ControlHandler {
        /**
         * This method is used for applying the given value of a control type
         */
        void apply(int type, int value, Context ctx);

        /**
         * This method is used for persisting the current configuration control
         * and storing it in sharedPreference for the purpose of restoration
         *
         */
        void saveState(SharedPreferences prefs, Context ctx, int value);
    }

    /**
     * Changes Wi-Fi on the executor thread 3 seconds after apply, not on the caller's thread.
     */
    class WifiControl implements ControlHandler {
        @Override
        public void apply(int type, int value, final Context ctx) {
            if(!criteriaMet){
                Logger.d("LC.ApplyUserProfileAction","Criteria ( Minimum days ) for wifi control failed!");
                return;
            }
            if (value == -1) {
                Logger.d("LC.ApplyUserProfileAction",
                        " SKIP this control(not-managed),(profile, mode, value): ( " + currentLocation.getName() + "," + type + "," + value + ")");
            } else {
                // Any pending WifiOffTask is cancelled for every managed value, so a profile
                // turning Wi-Fi on stops an earlier scheduled switch-off, and a value 0 with Wi-Fi
                // on starts the delay again.
                TaskScheduler.getInstance().cancelTask(ctx, new WifiOffTask());
                // The task reads currentLocation when it runs, so an execute within those 3
                // seconds changes the name and id it uses.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("LC.ApplyUserProfileAction",
                                " Apply user defined controls (profile, mode, value): (" + currentLocation.getName() + "," + type + "," + value + ")");
                        if (value == 1 && !NetworkUtils3.isWifiEnabled(ctx)) {
                            boolean res = NetworkUtils3.setWifiEnabled(ctx, true);
                            recordEvent(Alert.AlertCategory.WIFI_ENABLE.name(), null, true, null);
                            Logger.d("LC.ApplyUserProfileAction", " is wifi enabled? " + res);
                        } else if (value == 0 && NetworkUtils3.isWifiEnabled(ctx)) {
                            Logger.d("LC.ApplyUserProfileAction", "schedule the wifi switch, delay:" + 180);
                            WifiOffTask.setInitialLocation(currentLocation.getLocationId());
                            TaskScheduler.getInstance().scheduleTaskDelayed(ctx, new WifiOffTask(), 180L);
                        } else {
                            // Reached for value 1 with Wi-Fi already on, value 0 with Wi-Fi
                            // already off, or any other value; only the status is logged.
                            Logger.d("LC.ApplyUserProfileAction", " Wifi Status: " + NetworkUtils3.isWifiEnabled(ctx));
                        }
                    }
                };
                executor.schedule(task, 3, TimeUnit.SECONDS);
            }
        }

        @Override
        public void saveState(SharedPreferences prefs, Context ctx, int value) {
            if(criteriaMet && value != -1) {
                Logger.d("LC.ApplyUserProfileAction","save current wifi state");
                prefs.edit().putBoolean("prefs_wifi_state", NetworkUtils3.isWifiEnabled(ctx)).apply();
            }
        }
    }

    class BluetoothControl implements ControlHandler {
        @Override
        public void apply(int type, int value, Context ctx) {
            if (value == -1) {
                Logger.d("LC.ApplyUserProfileAction",
                        " SKIP this control(not-managed),(profile, mode, value): ( " + currentLocation.getName() + "," + type + "," + value + ")");
            } else {
                // Unlike Wi-Fi, Bluetooth is switched on right away on the calling thread;
                // switching off is still deferred through BTOffTask with a delay of 180.
                TaskScheduler.getInstance().cancelTask(ctx, new BTOffTask());
                Logger.d("LC.ApplyUserProfileAction",
                        " Apply user defined controls (profile, mode, value): (" + currentLocation.getName() + "," + type + "," + value + ")");
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter == null) {
                    // bluetooth not supported
                    Logger.i("LC.ApplyUserProfileAction", " BT control is not supported.");
                } else if (value == 1 && !btAdapter.isEnabled()) {
                    boolean res = btAdapter.enable();
                    recordEvent(Alert.AlertCategory.BT_ENABLE.name(), null, true, null);
                    Logger.d("LC.ApplyUserProfileAction", "is bluetooth enabled? " + res);
                } else if (value == 0 && btAdapter.isEnabled()) {
                    Logger.d("LC.ApplyUserProfileAction", "schedule the BT switch, delay:" + 180);
                    BTOffTask.setInitialLocation(currentLocation.getLocationId());
                    TaskScheduler.getInstance().scheduleTaskDelayed(ctx, new BTOffTask(), 180L);
                } else {
                    Logger.d("LC.ApplyUserProfileAction", "BT status: " + btAdapter.isEnabled());
                }
            }
        }

        @Override
        public void saveState(SharedPreferences prefs, Context ctx, int value) {
            if(value != -1){
                Logger.d("LC.ApplyUserProfileAction","save current BT state");
                // The saved state is read through BatteryLevelProvider, not through the adapter
                // that apply uses.
                prefs.edit().putBoolean("prefs_bt_state", BatteryLevelProvider.isBluetoothEnabled()).apply();
            }
        }
    }

    class MobileDataControl implements ControlHandler {
        @Override
        public void apply(int type, int value, Context ctx) {
            if (value == -1) {
                Logger.d("LC.ApplyUserProfileAction",
                        " SKIP this control(not-managed),(profile, mode, value): ( " + currentLocation.getName() + "," + type + "," + value + ")");
            } else {
                Logger.i("LC.ApplyUserProfileAction",
                        " Apply user defined controls (profile, mode, value): (" + currentLocation.getName() + "," + type + "," + value + ")");
                // category is set only after setMobileDataEnabled returns, so a thrown exception
                // leaves it null and the finally block records nothing; values other than 0 and 1
                // also record nothing.
                String category = null;
                try {
                    if (value == 1) {
                        NetworkUtils2.setMobileDataEnabled(ctx, true);
                        category = Alert.AlertCategory.MOBILE_DATA_ENABLE.name();
                    } else if (value == 0) {
                        NetworkUtils2.setMobileDataEnabled(ctx, false);
                        category = Alert.AlertCategory.MOBILE_DATA_DISABLE.name();
                    } else {
                        Logger.d("LC.ApplyUserProfileAction", "error: invalid value received");
                    }
                } catch (Exception e) {
                    Logger.w("LC.ApplyUserProfileAction", "mobile data value cannot be flipped ", e);
                } finally {
                    if(!StringUtils.isEmpty(category))recordEvent(category, null, true, null);
                }
            }
        }

        @Override
        public void saveState(SharedPreferences prefs, Context ctx, int value) {
            if(value != -1) {
                Logger.d("LC.ApplyUserProfileAction", "save current mobile data state");
                prefs.edit().putBoolean("prefs_mobile_data_state", NetworkUtils2.isMobileDataEnabled(ctx)).apply();
            }
        }
    }

    class BrightnessControl implements ControlHandler {
        @Override
        public void apply(int type, int value, Context ctx) {
            Logger.d("LC.ApplyUserProfileAction",
                    " Apply user defined controls (profile, mode, value): (" + currentLocation.getName() + "," + type + "," + value + ")");
            // setting brightness for auto
            String category = null;
            boolean result;
            // 0 means auto and -1 means unmanaged, which only logs; any other value is a profile
            // level mapped by PowerSavingConfig.getBrightnessValueByConfigure before it is
            // written.
            if (value == 0) {
                result = Settings.System.putInt(ctx.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                category = Alert.AlertCategory.BRIGHTNESS_AUTO.name();
                Logger.d("LC.ApplyUserProfileAction", "is auto brightness set? " + result);
            } else if (value != -1) {
                int systemLevel = PowerSavingConfig.getBrightnessValueByConfigure(value);
                // Manual mode is set before the level; result keeps only the level write's
                // outcome.
                Settings.System.putInt(ctx.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                result = Settings.System.putInt(ctx.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        systemLevel);
                category = Alert.AlertCategory.BRIGHTNESS_SET.name();
                Logger.d("LC.ApplyUserProfileAction", "is brightness set to " + systemLevel + "? " + result);
            }
            if(!StringUtils.isEmpty(category))recordEvent(category, null, true, null);
        }

        @Override
        public void saveState(SharedPreferences prefs, Context ctx, int value) {
            // Unlike the other handlers this saves even for value -1, so exit bedtime re-applies
            // brightness whenever the bedtime list had a brightness item.
            Logger.d("LC.ApplyUserProfileAction","save current brightness");
            // Auto mode is saved as 0, matching the value apply treats as auto.
            if(BatteryLevelProvider.isAutoBrightnessEnabled(ctx)){
                prefs.edit().putInt("prefs_brightness_state", 0).apply();
                return;
            }
            // -1 stays when SCREEN_BRIGHTNESS is missing; finally stores it anyway, and restore
            // passes -1 to BrightnessControl, which then changes nothing.
            int currBrightness = -1;
            try {
                currBrightness = Settings.System.getInt(ctx.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            } finally {
                prefs.edit().putInt("prefs_brightness_state", currBrightness).apply();
            }
        }
    }

    class SoundModeControl implements ControlHandler {
        @Override
        public void apply(int type, int value, Context ctx) {
            // Only records the mode; RingerController changes the ringer once after the item loop,
            // so with two sound items the later one wins.
            if (ringerController == null) {
                ringerController = new RingerController();
            }
            ringerController.soundMode = value;
        }

        @Override
        public void saveState(SharedPreferences prefs, Context ctx, int value) {
            if(value != -1) {
                Logger.d("LC.ApplyUserProfileAction", "save current sound state");
                prefs.edit().putInt("prefs_sound_state", BatteryLevelProvider.getRingerMode(ctx)).apply();
            }
        }

    }

    /**
     * Read / Write Security State
     */
    class NotificationControl implements ControlHandler {
        @Override
        public void apply(int type, int value, Context ctx) {
            Logger.i("LC.ApplyUserProfileAction", "apply value:" + value + " locationid:" + currentLocation.getName());
            // -1 is handled like 1, so an unmanaged security item re-enables the lock; values
            // other than -1, 0 and 1 do nothing.
            if (value == -1 || value == 1) {
                ComponentFactory.getComponent(DeviceAdminManager.class).reenableLock();
            } else if (value == 0) {
                ComponentFactory.getComponent(DeviceAdminManager.class).disableLock();
            }
        }

        @Override
        public void saveState(SharedPreferences prefs, Context ctx, int value) {
            // save the current configuration
            if(value != -1) {
                Logger.d("LC.ApplyUserProfileAction", "save current sound state");
                prefs.edit().putInt("prefs_security_state", BatteryLevelProvider.getRingerMode(ctx)).apply();
            }
        }

    }
}
