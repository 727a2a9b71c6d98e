package app.launcher;

import android.content.Intent;

import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationAddressLearningInfo;

import java.util.List;
import java.util.Map;

/**
 * For a learned address (extra addressId): holds when daily aggregation left a NEW by-usage
 * learning record for it and the address is not mapped yet. The state
 * "locationId|addressId|ssid|type|address|latitude|longitude" goes to the context params.
 */
public class LocationAddrByUsageCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        Intent intent = conditionContext.getIntent();
        long addressId = intent.getLongExtra("addressId", 0);
        // An addressId of 0 means the extra is missing.
        if (addressId == 0) {
            return false;
        }

        LocationCaptureDataAccess captureDataAccess = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
        LocationAddress address = captureDataAccess.getAddressByAddressId(addressId);
        if (address == null) {
            return false;
        }
        int type = Alert.AlertSubCategory.ADDRESS_BY_USAGE.getCode();
        LocationAddressLearningInfo info = captureDataAccess.getLocationLearningInfo(address, type);
        // Only a NEW record qualifies. Unlike the SSID conditions, a missing record also makes
        // this fail, because daily aggregation must have created it.
        if (info == null
                || info.getLearningState() != LocationAddressLearningInfo.LocationAddressLearningState.NEW.ordinal()) {
            return false;
        }
        // Any matching entry means the address is already mapped.
        List<?> entries = new LocationProfileDataAccess.LocationEntryDataAccess().findMatchingEntries(address);
        if (entries != null && entries.size() > 0) {
            Logger.d("LocationAddrByUsageCondition", "address already mapped");
            return false;
        }

        // locationId and SSID come from the learning record, not from the intent. A null SSID is
        // written as empty, so the state still has seven fields.
        conditionContext.getParams().put(ConditionKeys.StateKey.state.name(), info.getLocationId() + "|" + addressId + "|"
                + StringUtils.nullToEmpty(info.getWifiSsid()) + "|" + type + "|" + address.getAddress() + "|"
                + address.getLatitude() + "|" + address.getLongitude());
        return true;
    }
}
