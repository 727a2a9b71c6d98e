/*
 * Checks the bedtime power-saving setup of location 0 against the boolean "expected" parameter.
 * The setup counts only when the location has mapped SSIDs, bedtime saving is enabled and a
 * power-saving control item holds a value.
 */
package app.launcher;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;

import java.util.List;
import java.util.Map;

public class BedTimeSettingCheckCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        LocationProfileDataAccess locationDataAccess =
          ComponentFactory.getComponent(LocationProfileDataAccess.class);

        Location location = locationDataAccess.getLocation(0);
        boolean locationMapped = false;
        boolean expected = false;

        String expectedStr = ConditionKeys.ParamKey.expected.name();
        if (expectedStr != null) {
            // A missing or non-boolean value parses as false.
            expected = Boolean.parseBoolean(params.get(expectedStr));
        }

        locationMapped = (!StringUtils.isEmpty(location.getSSIDs()));

        // No setup expected and no SSIDs mapped already agree, so bedtime saving is not read.
        if (!expected && !locationMapped) {
            return true;
        }

        boolean isBedTimeSet = location.getBedTimeSaving().isEnabled();
        if (expected || isBedTimeSet) {
            boolean automated = false;
            List<PowerSavingConfig.ControlItem> controlItemList = location.getBedTimeSaving().getControlItemList();

            if (controlItemList != null) {
                for (PowerSavingConfig.ControlItem ci : controlItemList) {
                    if (isPowerSavingItem(ci.getType()) && ci.getValue() != -1) {
                        automated = true;
                        break;
                    }
                }
            }

            boolean result = (locationMapped && isBedTimeSet && automated);

            Logger.d("BedTimeSettingCheckCondition", "alreadyMappingSsid|isBedTimeSet|automated"
                    + "|result|expected:"
                    + locationMapped + "|" + isBedTimeSet + "|" + automated + "|" + result + "|"
                    + expected);

            // Example: expected false, with SSIDs mapped, bedtime on and an item set, gives result
            // true, so the check fails.
            return (expected == result);

        } else {
            // Reached only when nothing is expected, SSIDs are mapped and bedtime saving is off,
            // which counts as agreement.
            return true;
        }
    }

    /**
     * Same type set as LocationOptimizeCondition.isPowerSavingItem; change both together.
     */
    private boolean isPowerSavingItem(int type) {
        if (type == 0 || type == 1
                || type == 2 || type == 5) {
            return true;
        }
        return false;
    }
}
