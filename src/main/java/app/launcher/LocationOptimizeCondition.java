/*
 * Checks whether auto-optimize is actively in effect at any stored location other than id 2, and
 * compares that with the boolean "isEnabled" parameter. On a mismatch it queues a "no_action"
 * pending action on the context before failing.
 */
package app.launcher;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LocationOptimizeCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {

        String isEnabledStr = ConditionKeys.ParamKey.isEnabled.name();
        boolean expected = false;

        if (isEnabledStr != null) {
            // A missing or non-boolean value parses as false.
            expected = Boolean.parseBoolean(params.get(isEnabledStr));
        } else {
            Logger.w("LocationOptimizeCondition", "isEnabled parameter has not "
                  + "been set, so consider it as false!");

            expected = false;
        }

        LocationProfileDataAccess locationDataAccess =
          ComponentFactory.getComponent(LocationProfileDataAccess.class);

        Collection<Location> locations = locationDataAccess.getAllLocations();

        boolean isOptimized = false;
        if (locations != null) {
            for (Location location : locations) {

                // Location id 2 is never considered, whatever its settings.
                if (location.getLocationId() == 2) {
                    continue;
                }

                // isOptimized is overwritten for each location, so the break is what keeps a true
                // found earlier from being reset by a later location.
                isOptimized = hasActiveAutoOptimize(location);

                if (isOptimized) {
                    break;
                }
            }
        } else {
            Logger.e("LocationOptimizeCondition", "no locations found");
            // When no location collection is available, the result equals the expected flag
            // itself, and no pending action is added.
            return expected == true;
        }

        Logger.d("LocationOptimizeCondition", "isOptimized|isEnabled:" + isOptimized + "|"
                + expected);

        if (isOptimized == expected) {
            return true;
        }

        // The pending action is added only on a mismatch; for example, expected true with no
        // active location queues it and returns false.
        conditionContext.addPendingAction("no_action");
        return false;
    }

    /**
     * Check whether there is one active auto optimize locations,
     * auto optimize is activate only when there is one or more names mapping to this location
     * and power saving item has set(!=-1), such status will have power saving effects.
     */
    private boolean hasActiveAutoOptimize(Location location) {
        PowerSavingConfig autoOptimizeConfig = location.getAutoOptimize();
        if (autoOptimizeConfig != null && autoOptimizeConfig.isEnabled()
              && !StringUtils.isEmpty(location.getSSIDs())) {
            List<PowerSavingConfig.ControlItem> controlItemList = autoOptimizeConfig.getControlItemList();
            if (controlItemList != null) {
                for (PowerSavingConfig.ControlItem ci : controlItemList) {
                    if (isPowerSavingItem(ci.getType()) && ci.getValue() != -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keep this type set in step with BedTimeSettingCheckCondition.isPowerSavingItem.
     */
    private boolean isPowerSavingItem(int type) {
        return (type == 0
                || type == 1
                || type == 2
                || type == 5);
    }
}
