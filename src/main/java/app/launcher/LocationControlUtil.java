/*
 * Stateless static helpers. They map integer setting, status and mode codes to drawable and string
 * resources. They also read the night-mode hour range from the default SharedPreferences and test
 * the current hour against it. The remaining checks cover install age, whether any stored location
 * has type 0, and whether the device model appears in a policy-supplied JSON object. Each call
 * reads preferences, components or the policy store afresh, so nothing is cached between calls.
 */
package app.launcher;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONObject;

public final class LocationControlUtil {

    /**
     * Branch order matters. Status 1 with type 3 is tested before the general status-1 branch, so
     * type 3 at status 1 always yields icon_vibrate, whatever the condition. Status 2 yields
     * icon_sound_optimize for every type. Any type without a case keeps the icon_wifi_off default.
     * Condition 1 has no case 6, so type 6, status 1, condition 1 also ends at icon_wifi_off.
     */
    public static int getStatusIconRes(int settingType, int settingStatus, int condition) {
        int ret = R.drawable.icon_wifi_off;

        if (settingStatus == 0) {
            switch (settingType) {
                case 1:
                    ret = R.drawable.icon_data_off;
                    break;
                case 0:
                    ret = R.drawable.icon_wifi_off;
                    break;
                case 2:
                    ret = R.drawable.icon_bluetooth_off;
                    break;
                case 3:
                    ret = R.drawable.icon_sound_off;
                    break;
                case 6:
                    ret = R.drawable.icon_lock_off;
                    break;
            }
        } else if (settingStatus == 1
                && settingType == 3) {
            ret = R.drawable.icon_vibrate;

        } else if (settingStatus == 2) {
            ret = R.drawable.icon_sound_optimize;

        } else if (settingStatus == 1) {
            // Only conditions 0 and 1 are handled; any other condition under status 1 leaves the
            // default icon.
            if (condition == 0) {
                switch (settingType) {
                    case 1:
                        ret = R.drawable.icon_data_optimize;
                        break;
                    case 0:
                        ret = R.drawable.icon_wifi_optimize;
                        break;
                    case 2:
                        ret = R.drawable.icon_bluetooth_optimize;
                        break;
                    case 3:
                        ret = R.drawable.icon_sound_optimize;
                        break;
                    case 6:
                        ret = R.drawable.icon_lock_optimize;
                        break;
                }
            } else if (condition == 1) {
                switch (settingType) {
                    case 1:
                        ret = R.drawable.icon_data_bedtime;
                        break;
                    case 0:
                        ret = R.drawable.icon_wifi_bedtime;
                        break;
                    case 2:
                        ret = R.drawable.icon_bluetooth_bedtime;
                        break;
                    case 3:
                        ret = R.drawable.icon_sound_bedtime;
                        break;
                }
            }
        }

        return ret;
    }

    /**
     * Codes 0 to 3 have their own icons; any other value, including negatives, gets
     * icon_mode_known.
     */
    public static int getModeIconRes(int mode) {
        int iconRes = 0;
        switch (mode) {
            case 0:
                iconRes = R.drawable.icon_mode_home;
                break;
            case 1:
                iconRes = R.drawable.icon_mode_work;
                break;
            case 2:
                iconRes = R.drawable.icon_mode_auto;
                break;
            case 3:
                iconRes = R.drawable.icon_mode_out;
                break;
            default:
                iconRes = R.drawable.icon_mode_known;
        }
        return iconRes;
    }

    /**
     * Code 3 and every unlisted code share the same label resource.
     */
    public static int getModeLabelRes(int mode) {
        int nameRes = 0;
        switch (mode) {
            case 0:
                nameRes = R.string.home;
                break;
            case 1:
                nameRes = R.string.location_of_user_work;
                break;
            case 2:
                nameRes = R.string.location_auto;
                break;
            case 3:
                nameRes = R.string.location_profile_mode_out;
                break;
            default:
                nameRes = R.string.location_profile_mode_out;
        }
        return nameRes;
    }

    public static String getModeLabel(Context context, int mode) {
        return context.getString(getModeLabelRes(mode));
    }

    /**
     * Returns -1 when the hour was never stored; isNightModeActive treats -1 as unset.
     */
    public static int getNightStartHour() {
        return PreferenceManager
                .getDefaultSharedPreferences(ApplicationMobileMD.getAppContext())
                .getInt("power_optimization_night_mode_start_hr", -1);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so
     * getNightStartHour and getNightStopHour see the new value straight away.
     */
    public static void saveIntPreference(String key, final int value) {
        PreferenceManager
                .getDefaultSharedPreferences(ApplicationMobileMD.getAppContext()).edit()
                .putInt(key, value).apply();
    }

    public static int getNightStopHour() {
        return PreferenceManager
                .getDefaultSharedPreferences(ApplicationMobileMD.getAppContext())
                .getInt("power_optimization_night_mode_stop_hr", -1);
    }

    /**
     * Checks whether the current hour lies in the half-open range from the start hour up to the
     * stop hour. Both hours must be set, and equal hours count as inactive.
     */
    public static boolean isNightModeActive() {
        int startHr = getNightStartHour();
        int stopHr = getNightStopHour();
        boolean ret = false;
        if (startHr != -1 && stopHr != -1) {
            Calendar cal = Calendar.getInstance();
            int currentHr = cal.get(Calendar.HOUR_OF_DAY);
            Logger.d("LocationControlUtil", "start hr: " + startHr
                    + "end hr: " + stopHr + ", current hr: " + currentHr);

            if (startHr != stopHr) {

                // A start later than the stop means the range wraps past midnight. For example,
                // start 22 and stop 6 give true at 23 and at 5 but false at 6, since the stop hour
                // is excluded.
                if (startHr > stopHr) {
                    if (((currentHr >= startHr && currentHr < 24) || (currentHr >= 0 && currentHr < stopHr))) {
                        ret = true;
                    }
                } else {
                    // The plain case: start 9 and stop 17 give true from 9 through 16.
                    if ((currentHr >= startHr && currentHr < stopHr)) {
                        ret = true;
                    }
                }
            }
        } else {
            Logger.d("LocationControlUtil", "undefined bed time range");
        }
        return ret;
    }

    /**
     * Returns the analytics context under which setup events are logged; the flag only selects
     * between the two activity types.
     */
    public static Analytics.ActivityType getStartupActivity(boolean isGoDLoc) {
        Analytics.ActivityType startContext = Analytics.ActivityType.LocationSetupActivity;
        if (isGoDLoc) {
            startContext = Analytics.ActivityType.TutorialActivity;
        }
        return startContext;
    }

    /**
     * Whether at least five days have passed since the app was installed.
     */
    public static boolean isAppInstalledLongEnough() {
        int days = ComponentFactory.getComponent(OnBoardProgress.class).getDaysSinceFirstLaunch();
        Logger.d("LocationControlUtil", "Days passed since app install: " + days);
        // The comparison is inclusive, so the method already returns true on day five.
        return days >= 5;
    }

    /**
     * True as soon as one stored location has type 0; a null or empty collection gives false.
     */
    public static boolean hasSsidLocation() {
        LocationProfileDataAccess lpDataAccess = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        Collection<Location> allLocations = lpDataAccess.getAllLocations();
        if (allLocations != null && allLocations.size() != 0) {
            for (com.zenvolio.mobilemd.location.domain.Location loc : allLocations) {
                if (loc.getLocationType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The policy value is read as a JSON object whose keys are matched as substrings of the device
     * model name. For example, a key "X1" matches a model "X1 Pro". The first match ends the loop.
     * An empty model name returns false before the policy is read.
     */
    public static boolean isLockSupportedModel(Context context) {
        boolean ret = false;
        String modelName = DeviceInfoUtil.getModel(context);
        if (StringUtils.isEmpty(modelName)) {
            return ret;
        }

        String modelArray = PolicyManager2.getInstance().getPolicyStore().getString("mobileMD",
                Settings2.SettingKey.lock_supported_models, "");
        if (modelArray == null) {
            return ret;
        }
        JSONObject supportedModels = null;
        // Any parse or read failure inside the block is logged and leaves ret at false.
        try {
            supportedModels = new JSONObject(modelArray);
            if (supportedModels == null) {
                return ret;
            }
            Iterator<String> itor = supportedModels.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                if (key != null && modelName.contains(key)) {
                    Logger.d("LocationControlUtil", "modelName:" + modelName + " businessModelName:"
                            + supportedModels.getString(key));
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("LocationControlUtil", "supported lock models load fail", e);
        }
        return ret;
    }
}
