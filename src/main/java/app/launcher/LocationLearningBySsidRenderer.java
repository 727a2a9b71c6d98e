/*
 * Renders a location-learning card that asks whether a learned address should be added to an
 * already known location. The alert item's state string drives both the view and the actions. A
 * state of exactly two pipe-separated parts means the address is already mapped, so only
 * confirmation text is shown. Any other state is parsed into an AddressLocation and gets No and
 * Yes actions. Yes refuses an address that already matches a stored entry; otherwise it saves a
 * new entry, rewrites the state to the two-part form and updates the card in place.
 */
package app.launcher;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.ArrayList;
import java.util.List;

public class LocationLearningBySsidRenderer extends AbstractNotificationRenderer {

    /**
     * Display name of the target location; it is looked up in createExpandedView and reused in the
     * completed state string and text.
     */
    private String locationName;
    /**
     * Parsed learning data; it stays null when the state is empty or already in the two-part form,
     * and the Yes handler checks for that.
     */
    private AddressLocation learningInfo;
    private TextView contentView;
    /**
     * Pipe-split state, null until createExpandedView runs with a non-empty state. getSubItems
     * reads it to decide whether actions are offered, so createExpandedView must run first.
     */
    private String[] ssidParts;

    @Override
    public int getIconResId() {
        return R.drawable.icon_ticker_mode_known;
    }

    @Override
    protected String getAnalyticsKey() {
        return this.activity.getString(R.string.location_learning_title);
    }

    @Override
    public View createExpandedView() {
        LinearLayout ll = (LinearLayout) ((LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.location_learning_for_shared_ssid, null);

        this.contentView = (TextView) ll
                .findViewById(R.id.location_learning_for_shared_ssid_text_id);

        String state = super.item.getState();
        if (!StringUtils.isEmpty(state)) {
            // For example, a state of "12 Main St|Home" splits into two parts and takes the first
            // branch, which shows the address and the location name. A state with any other number
            // of parts is handed to AddressLocation.
            ssidParts = state.split("\\|");
            if (ssidParts != null && ssidParts.length == 2) {//already mapped to an address
                this.contentView.setText(Html.fromHtml(getFormattedString(
                        R.string.location_learning_2_content_updated, ssidParts[0],
                        ssidParts[1])));
            } else { //not updated with location mapped yet.
                learningInfo = new AddressLocation(ssidParts);

                // Extract from DB the location name (from id)
                LocationProfileDataAccess db = ComponentFactory
                        .getComponent(LocationProfileDataAccess.class);
                // The location id inside the learning data is resolved to its display name for the
                // prompt.
                locationName = db.getLocation(learningInfo.getLocationId()).getName();

                this.contentView.setText(Html.fromHtml(getFormattedString(
                        R.string.location_learning_2_content, learningInfo.getAddress(),
                        locationName)));
            }
        }
        return ll;
    }

    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> cards = new ArrayList<CardAction>();

        // Null parts (an empty state, or getSubItems called before createExpandedView) still get
        // both actions; a two-part state gets an empty list.
        if (ssidParts == null || ssidParts.length != 2) {
            cards.add(new CardAction(activity.getLayoutInflater(), -1, activity
                    .getString(R.string.location_learning_no), new View.OnClickListener() {
                public void onClick(View arg0) {
                    dismiss();
                    EventLogger.logEvent(Analytics.ActivityType.LocationLearningBySsid,
                            Analytics.ActionType.LOCATION_LEARNING_NO_PRESSED);
                }
            }));

            cards.add(new CardAction(activity.getLayoutInflater(), -1, activity
                    .getString(R.string.location_learning_yes), new View.OnClickListener() {
                public void onClick(View arg0) {
                    EventLogger.logEvent(Analytics.ActivityType.LocationLearningBySsid,
                            Analytics.ActionType.LOCATION_LEARNING_YES_PRESSED);

                    if (learningInfo == null) {
                        Logger.d("LocationAddrBySsidNotificationRenderer", "Invalid location learning.");
                        return;
                    }

                    LocationProfileDataAccess.LocationEntryDataAccess allDb = new LocationProfileDataAccess.LocationEntryDataAccess();
                    LocationProfileDataAccess locationProfileDb = ComponentFactory
                            .getComponent(LocationProfileDataAccess.class);
                    // Fetched up front but used only when the address turns out to be unmapped.
                    Location locationWithId = locationProfileDb
                            .getLocation(learningInfo.getLocationId());

                    List<LocationEntry> existResult = allDb.findMatchingEntries(new LocationAddress(
                            learningInfo.getAddress(), learningInfo.getLatitude(), learningInfo.getLongitude()));
                    // An address that findMatchingEntries matches to any existing entry is
                    // refused: the card is dismissed, an error dialog is shown, and nothing is
                    // saved or changed in the state.
                    if(existResult != null && existResult.size() > 0){
                        Logger.d("LocationAddrBySsidNotificationRenderer", "Address is already mapped to another location.");
                         dismiss();
                         showErrorDialog(getString(R.string.mapped_address_in_use));
                    } else {
                        LocationEntry entry = new LocationEntry();
                        entry.setInfo(learningInfo.getAddress());
                        // Stored as "latitude,longitude"; for example, 47.6 and -122.3 give
                        // "47.6,-122.3".
                        entry.setLatLng(learningInfo.getLatitude() + "," + learningInfo.getLongitude());
                        entry.setType(1);

                        //Directly save.
                        LocationProfileDataAccess profile = ComponentFactory.getComponent(LocationProfileDataAccess.class);
                        List<LocationEntry> locationEntries = new ArrayList<LocationEntry>();
                        locationEntries.add(entry);

                        // The new entry is handed over as a one-element list, then the whole
                        // location mapping is saved and location listeners are notified.
                        locationWithId.copyEntries(locationEntries);
                        profile.saveLocationMapping(locationWithId);
                        LocationSetupUtil.notifyLocationChanged(activity);

                        //update the Alert item to completed for future notification
                        String locationKey = learningInfo.getAddress() + "|" + locationName;
                        // The state becomes address|locationName, which is the two-part form, so
                        // the next createExpandedView shows the completed text and getSubItems
                        // returns no actions.
                        item.setState(locationKey);
                        AlertManager service = ComponentFactory.getComponent(AlertManager.class);
                        service.updateAlert(Alert.AlertChannel.UI, item);

                        // rootLayout can be null; in that case the buttons are left as they are
                        // and only the text changes.
                        if (rootLayout != null) {
                            LinearLayout actionLinearLayout = (LinearLayout) rootLayout.findViewById(R.id.card_action_bottom_view);
                            if (actionLinearLayout != null) {
                                //hide the two YES and NO buttons
                                actionLinearLayout.setVisibility(View.GONE);
                            }
                        }

                        // Refreshes the text now, using the same format that the two-part branch
                        // uses on later renders.
                        contentView.setText(Html.fromHtml(getFormattedString(
                                R.string.location_learning_2_content_updated, learningInfo.getAddress(),
                                locationName)));
                    }
                }
            }));
        }

        return cards;
    }
}
