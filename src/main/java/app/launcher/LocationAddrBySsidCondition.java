package app.launcher;

import android.content.Intent;

import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationAddressLearningInfo;

import java.util.List;
import java.util.Map;

/**
 * For a learned address (extras addressId, ssid): holds when the SSID is mapped to a location,
 * no other address was seen with it, the address is not mapped yet and no learning alert was sent
 * for it. The state "locationId|addressId|ssid|type|address|latitude|longitude" goes to the
 * context params.
 */
public class LocationAddrBySsidCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        Intent intent = conditionContext.getIntent();
        String ssid = intent.getStringExtra("ssid");
        long addressId = intent.getLongExtra("addressId", 0);
        // Without both extras there is nothing to check; an addressId of 0 means the extra is
        // missing.
        if (StringUtils.isEmpty(ssid) || addressId == 0) {
            return false;
        }

        int locationId = new LocationProfileDataAccess.LocationEntryDataAccess().getLocationIdForSsid(ssid);
        LocationCaptureDataAccess captureDataAccess = ComponentFactory.getComponent(LocationCaptureDataAccess.class);
        LocationAddress address = captureDataAccess.getAddressByAddressId(addressId);
        // MIN_VALUE means the SSID maps to no location. More than one address for the SSID is the
        // shared case, which LocationAddrForSharedSsidCondition handles, so the two never both
        // hold.
        if (locationId == Integer.MIN_VALUE || address == null
                || captureDataAccess.getAddressesBySsid(ssid).size() > 1) {
            return false;
        }

        // Any matching entry means the address is already mapped.
        List<?> entries = new LocationProfileDataAccess.LocationEntryDataAccess().findMatchingEntries(address);
        int type = Alert.AlertSubCategory.ADDRESS_BY_SSID.getCode();
        LocationAddressLearningInfo info = captureDataAccess.getLocationLearningInfo(address, type);
        // Only SENT blocks; a NEW or missing learning record lets the condition hold.
        if ((entries != null && entries.size() > 0) || (info != null
                && info.getLearningState() == LocationAddressLearningInfo.LocationAddressLearningState.SENT.ordinal())) {
            Logger.d("LocationAddrBySsidCondition", "address already mapped or asked");
            return false;
        }

        // The field order is the state format in the class comment; type is the ADDRESS_BY_SSID
        // code.
        conditionContext.getParams().put(ConditionKeys.StateKey.state.name(), locationId + "|" + addressId + "|" + ssid
                + "|" + type + "|" + address.getAddress() + "|" + address.getLatitude() + "|" + address.getLongitude());
        return true;
    }
}
