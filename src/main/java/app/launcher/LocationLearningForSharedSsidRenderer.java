/*
 * Renders a location-learning card that asks whether an address should be added to a known
 * location, with a prompt that also shows the learning type. The alert state decides the display.
 * Exactly two pipe-separated parts mean the address was already mapped, so only the completed text
 * appears and no actions are offered. Any other state is parsed into learningInfo and gets No and
 * Yes actions. Yes refuses an address that already matches a stored entry; otherwise it appends a
 * new entry to the location, saves it, rewrites the state to address|locationName and updates the
 * card in place.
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

public class LocationLearningForSharedSsidRenderer extends AbstractNotificationRenderer {

    private AddressLocation learningInfo;
    /**
     * Filled in createExpandedView and reused by the Yes handler for the completed state and text.
     */
    private String locationName;
    /**
     * Kept so the Yes handler can swap the prompt for the completed text without rebuilding the
     * view.
     */
    private TextView contentView;
    /**
     * Set from the state in createExpandedView; null, or any count other than two, means actions
     * are offered, so createExpandedView must run before getSubItems.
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
            // For example, "12 Main St|Office" gives two parts: parts[0] is the address and
            // parts[1] is the location name.
            ssidParts = state.split("\\|");
            if (ssidParts != null && ssidParts.length == 2) {
                // the ssid is already updated with location address mapping
                this.contentView.setText(Html.fromHtml(getFormattedString(
                        R.string.location_learning_1_content_updated, ssidParts[0],
                        ssidParts[1])));
            } else {
                //this SSID is not learned yet.
                this.learningInfo = new AddressLocation(ssidParts);

                // Extract from DB the location name (from id)
                LocationProfileDataAccess db = ComponentFactory
                        .getComponent(LocationProfileDataAccess.class);
                // The location id inside the learning data is resolved to a display name. The
                // prompt shows it next to the address and learning type, and it later goes into
                // the completed state.
                locationName = db.getLocation(learningInfo.getLocationId()).getName();

                this.contentView.setText(Html.fromHtml(getFormattedString(
                        R.string.location_learning_1_content, learningInfo.getAddress(),
                        locationName, learningInfo.getLearningType())));
            }
        }
        return ll;
    }

    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> cards = new ArrayList<CardAction>();

        // An empty state leaves ssidParts null, so the actions still appear; Yes then finds
        // learningInfo null, logs and does nothing else.
        if (ssidParts == null || ssidParts.length != 2) {
            cards.add(new CardAction(activity.getLayoutInflater(), -1, activity
                    .getString(R.string.location_learning_no), new View.OnClickListener() {
                public void onClick(View arg0) {
                    dismiss();

                    EventLogger.logEvent(Analytics.ActivityType.LocationLearningForSharedSsid,
                            Analytics.ActionType.LOCATION_LEARNING_NO_PRESSED);
                }
            }));

            cards.add(new CardAction(activity.getLayoutInflater(), -1, activity
                    .getString(R.string.location_learning_yes), new View.OnClickListener() {
                public void onClick(View arg0) {
                    EventLogger.logEvent(Analytics.ActivityType.LocationLearningForSharedSsid,
                            Analytics.ActionType.LOCATION_LEARNING_YES_PRESSED);

                    if (learningInfo == null) {
                        Logger.d("LocationAddrForSharedSsidNotificationRenderer", "Invalid location learning.");
                        return;
                    }

                    //make sure the address is not in use already
                    LocationProfileDataAccess locationDb = ComponentFactory.
                            getComponent(LocationProfileDataAccess.class);
                    LocationProfileDataAccess.LocationEntryDataAccess addressDb = new LocationProfileDataAccess.LocationEntryDataAccess();
                    List<LocationEntry> existResult = addressDb.findMatchingEntries(new LocationAddress(learningInfo.getAddress(), learningInfo.getLatitude(), learningInfo.getLongitude()));
                    // An address that findMatchingEntries already matches is not added again: the
                    // card is dismissed, an error dialog is shown, and the state is left
                    // unchanged.
                    if (existResult != null && existResult.size() > 0) {
                        Logger.d("LocationAddrForSharedSsidNotificationRenderer", "Address is already mapped to one location.");
                        dismiss();

                        // Show a popup message and complete the alert
                        showErrorDialog(getString(R.string.mapped_address_in_use));
                    } else {
                        //we can safely add this address to location.
                        Location locationWithId = locationDb.getLocation(learningInfo.getLocationId());

                        // The new entry is appended straight to the location's own entry list
                        // before the whole mapping is saved.
                        List<LocationEntry> entries = locationWithId.getEntries();
                        LocationEntry newEntry = new LocationEntry();
                        newEntry.setType(1);
                        newEntry.setInfo(learningInfo.getAddress());
                        // Stored as "latitude,longitude"; for example, 47.6 and -122.3 give
                        // "47.6,-122.3".
                        newEntry.setLatLng(learningInfo.getLatitude() + "," + learningInfo.getLongitude());
                        entries.add(newEntry);
                        locationDb.saveLocationMapping(locationWithId);
                        LocationSetupUtil.notifyLocationChanged(activity);

                        //update the Alert item to completed for future notification
                        String locationKey = learningInfo.getAddress() +
                                "|" + locationName;
                        // The two-part state means later renders take the completed branch and get
                        // no actions.
                        item.setState(locationKey);
                        AlertManager service = ComponentFactory.getComponent(AlertManager.class);
                        service.updateAlert(Alert.AlertChannel.UI, item);

                        // If rootLayout is null the buttons stay visible, and only the text is
                        // refreshed.
                        if (rootLayout != null) {
                            LinearLayout actionLinearLayout = (LinearLayout) rootLayout.findViewById(R.id.card_action_bottom_view);
                            if (actionLinearLayout != null) {
                                //hide the two YES and NO buttons
                                actionLinearLayout.setVisibility(View.GONE);
                            }
                        }

                        //update the text view with the updated format.
                        contentView.setText(Html.fromHtml(getFormattedString(
                                R.string.location_learning_1_content_updated, learningInfo.getAddress(),
                                locationName)));
                    }
                }
            }));
        }

        return cards;
    }
}
