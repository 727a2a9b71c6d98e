/*
 * Renders a card that proposes mapping an address learned from usage to Home, Work or a new
 * location. createExpandedView parses the alert state into learningInfo and wires three views that
 * act as a radio group over selectedLocation. It then calls createSwipeListener, which switches
 * the card to a completed display and sets learned when the address already matches a stored
 * entry; the same check runs again a second after onPause. When the card is not learned, Not now
 * dismisses it. Set location saves the entry for Home or Work, limits new locations, then opens
 * the setup screen.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.ArrayList;
import java.util.List;

public class LocationLearningByUsageRenderer extends AbstractNotificationRenderer {

    /**
     * Parsed from the alert state; null until createExpandedView sees a non-empty state.
     */
    private AddressLocation learningInfo;

    // 0 = home, 1 = work, Integer.MIN_VALUE = new location
    private int selectedLocation = 0;

    /**
     * Becomes true once the learned address matches a stored entry, and nothing in this class
     * resets it. While it is true, the prompt text and preselection are skipped and getSubItems
     * returns null.
     */
    private boolean learned = false;

    private TextView textView;
    private TextView homeView;
    private TextView workView;
    private TextView newView;

    @Override
    public int getIconResId() {
        return R.drawable.icon_ticker_mode_known;
    }

    @Override
    public String getAnalyticsKey() {
        return this.activity.getString(R.string.location_learning_title);
    }

    @Override
    public View createExpandedView() {
        LinearLayout ll = (LinearLayout) ((LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.location_learning_by_usage, null);

        this.textView = (TextView) ll
                .findViewById(R.id.location_learning_by_usage_text_id);
        this.homeView = (TextView) ll.findViewById(R.id.location_home_id);
        this.workView = (TextView) ll.findViewById(R.id.location_work_id);
        this.newView = (TextView) ll.findViewById(R.id.location_new_id);
        // Each choice highlights itself, clears the other two backgrounds and records its code, so
        // after any tap exactly one view looks selected.
        workView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                setSelectedBackground(workView);
                homeView.setBackgroundColor(Color.TRANSPARENT);
                newView.setBackgroundColor(Color.TRANSPARENT);
                selectedLocation = 1;
            }
        });
        homeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                setSelectedBackground(homeView);
                workView.setBackgroundColor(Color.TRANSPARENT);
                newView.setBackgroundColor(Color.TRANSPARENT);
                selectedLocation = 0;
            }
        });
        newView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                setSelectedBackground(newView);
                homeView.setBackgroundColor(Color.TRANSPARENT);
                workView.setBackgroundColor(Color.TRANSPARENT);
                selectedLocation = Integer.MIN_VALUE;
            }
        });

        // The state is parsed whatever its part count; createSwipeListener decides whether the
        // address is done by checking the stored entries, not the shape of the state.
        String state = this.item.getState();
        if (!StringUtils.isEmpty(state)) {
            String[] parts = state.split("\\|");

            this.learningInfo = new AddressLocation(parts);
            // Must run before the learned test below: when the address is already mapped it sets
            // learned, so the prompt and preselection are skipped.
            createSwipeListener();
            if (!this.learned) {
                this.textView.setText(Html.fromHtml(getFormattedString(
                        R.string.location_learning_3_content, learningInfo.getAddress())));

                // Set the selected background according to result from
                // engine.
                selectedLocation = this.learningInfo.getLocationId();
                // The engine's guess preselects a choice: 0 highlights Home, 1 highlights Work,
                // and any other value highlights New. An id of 3, for example, highlights New
                // while selectedLocation stays 3.
                if (selectedLocation == 0)
                    setSelectedBackground(homeView);
                else if (selectedLocation == 1)
                    setSelectedBackground(workView);
                else
                    setSelectedBackground(newView);
            }

        }

        return ll;
    }

    @Override
    public void onPause() {
        // A Handler built with no arguments posts to the calling thread's looper. After 1000 ms
        // the mapped-address check runs again, so the card can switch to its completed form if the
        // address was mapped during the pause.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // learningInfo is non-null only after createExpandedView has assigned the views
                // that createSwipeListener writes to.
                if (learningInfo != null) {
                    createSwipeListener();
                }
            }
        }, 1000);
    }

    /**
     * Looks up the learned address among the stored entries. With at least one match, it names the
     * location of the match, hides the three choices and the action bar, and marks the card
     * learned. With no match it changes nothing, so repeated calls are harmless.
     */
    private void createSwipeListener() {
        LocationAddress address = new LocationAddress(this.learningInfo.getAddress(), this.learningInfo.getLatitude(), this.learningInfo.getLongitude());

        LocationProfileDataAccess locationProfileDb = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        LocationProfileDataAccess.LocationEntryDataAccess allDb = new LocationProfileDataAccess.LocationEntryDataAccess();
        List<LocationEntry> existResult = allDb.findMatchingEntries(address);
        if (existResult != null && existResult.size() > 0) {
            // Only the first matching entry is used to name the location.
            Location locationWithId = locationProfileDb.getLocation(existResult.get(0).getLocationId());

            this.textView.setText(Html.fromHtml(getFormattedString(
                    R.string.location_learning_3_content_updated, address.getAddress(),
                    locationWithId.getName())));
            this.homeView.setVisibility(View.GONE);
            this.workView.setVisibility(View.GONE);
            this.newView.setVisibility(View.GONE);

            if (rootLayout != null) {
                LinearLayout actionLinearLayout = (LinearLayout) rootLayout.findViewById(R.id.card_action_bottom_view);
                if (actionLinearLayout != null) {
                    //hide the two YES and NO buttons
                    actionLinearLayout.setVisibility(View.GONE);
                }
            }

            learned = true;
        }
    }

    @Override
    protected List<CardAction> getSubItems() {
        // Stays null when the card is learned, so the caller receives null rather than an empty
        // list.
        List<CardAction> cards = null;

        //don't need to return anything if this alert is learned already.
        if (!this.learned) {
            cards = new ArrayList<CardAction>();
            cards.add(new CardAction(activity.getLayoutInflater(), -1, activity
                    .getString(R.string.location_learning_not_now),
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            EventLogger.logEvent(Analytics.ActivityType.LocationLearningByUsage,
                                    Analytics.ActionType.LOCATION_LEARNING_IGNORE_PRESSED);

                            Logger.d("LocationAddrByUsageNotificationRenderer", "Ignore pressed.");
                            dismiss();
                        }
                    }));

            cards.add(new CardAction(activity.getLayoutInflater(), -1, activity
                    .getString(R.string.location_learning_set_location),
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // The cases only log the choice, and the New case also applies the
                            // limit. Any other value, such as an engine id of 3, matches no case
                            // and goes on to save to and open that id.
                            switch (selectedLocation) {
                                case 1: // work
                                    EventLogger.logEvent(
                                            Analytics.ActivityType.LocationLearningByUsage,
                                            Analytics.ActionType.LOCATION_LEARNING_WORK_PRESSED);

                                    Logger.d("LocationAddrByUsageNotificationRenderer", "Work is selected.");
                                    break;
                                case 0: // home
                                    EventLogger.logEvent(
                                            Analytics.ActivityType.LocationLearningByUsage,
                                            Analytics.ActionType.LOCATION_LEARNING_HOME_PRESSED);

                                    Logger.d("LocationAddrByUsageNotificationRenderer", "Home is selected.");
                                    break;
                                case Integer.MIN_VALUE: // new location
                                    EventLogger.logEvent(
                                            Analytics.ActivityType.LocationLearningByUsage,
                                            Analytics.ActionType.LOCATION_LEARNING_NEW_PRESSED);

                                    Logger.d("LocationAddrByUsageNotificationRenderer", "New Location is selected.");
                                    LocationProfileDataAccess profileDataAccess = ComponentFactory
                                            .getComponent(LocationProfileDataAccess.class);
                                    Logger.d("LocationAddrByUsageNotificationRenderer",
                                            "numberOfLocations = " + profileDataAccess.getAllLocations().size());
                                    // Blocks a new location when 7 or more already exist. With 7
                                    // locations, 7 - 1 = 6 meets the test and the alert is shown;
                                    // with 6 locations, 5 does not and the flow continues.
                                    // Returning here skips saving, opening setup and the
                                    // MAP_LOCATION event.
                                    if (profileDataAccess.getAllLocations().size() - 1 >= 6) {
                                        // prompt the user that he can only map up to
                                        // 7 locations.
                                        showAlertIndicator();
                                        return;
                                    }
                                    break;
                            }

                            // open the Location Setup and map the learned address to
                            // this claimedId.
                            saveEntryToLocation(selectedLocation);

                            // The save happens before the setup screen opens, so for Home or Work
                            // the database already holds the address at that point. For a new
                            // location nothing is saved, and the address travels in the intent
                            // instead.
                            openLocationSetup(selectedLocation);

                            EventLogger.logEvent(Analytics.ActivityType.LocationLearningByUsage,
                                    Analytics.ActionType.LOCATION_LEARNING_MAP_LOCATION_PRESSED);
                            Logger.d("LocationAddrByUsageNotificationRenderer", "Map Location pressed.");
                        }
                    }));
        }

        return cards;
    }

    /**
     * Opens the location setup screen for the given location id; for a new location
     * the learned address is passed along.
     */
    private void openLocationSetup(int claimedId) {
        Intent dialogIntent = new Intent(activity, LocationSetupActivity.class);
        dialogIntent.putExtra("LOCATION_ID", claimedId);

        // Only a new location gets the address extra, built as
        // address:<text>|longitude:<lng>|latitude:<lat>. For example, "1 Main St", -122.3 and 47.6
        // give "address:1 Main St|longitude:-122.3|latitude:47.6". Longitude comes before latitude
        // here, the reverse of the stored latLng.
        if (claimedId == Integer.MIN_VALUE) {
            StringBuilder builder = new StringBuilder();
            builder.append("address");
            builder.append(":");
            builder.append(learningInfo.getAddress());
            builder.append("|");
            builder.append("longitude");
            builder.append(":");
            builder.append(learningInfo.getLongitude());
            builder.append("|");
            builder.append("latitude");
            builder.append(":");
            builder.append(learningInfo.getLatitude());
            dialogIntent.putExtra("ADDRESS",builder.toString());
        }
        activity.startActivity(dialogIntent);
    }

    /**
     * Saving the learned address to the Location Profile DB under specified Location ID.
     * A new location is left to the setup screen.
     */
    private void saveEntryToLocation(int locationId) {
        if (learningInfo == null) {
            Logger.d("LocationAddrByUsageNotificationRenderer", "Invalid location learning.");
            return;
        }

        // The MIN_VALUE code has no stored location, so nothing is written for it.
        if (locationId != Integer.MIN_VALUE) {
            LocationEntry entry = new LocationEntry();
            entry.setType(1);
            entry.setInfo(learningInfo.getAddress());
            // Stored as "latitude,longitude", matching the entries the other learning cards
            // create.
            entry.setLatLng(learningInfo.getLatitude() + "," + learningInfo.getLongitude());

            // Update the DB with the new added address
            LocationProfileDataAccess db = ComponentFactory.getComponent(LocationProfileDataAccess.class);
            Location locationWithId = db.getLocation(locationId);

            if (locationWithId == null) {
                Logger.d("LocationAddrByUsageNotificationRenderer", "Invalid location.");
                return;
            }

            // The entry is appended to the location's existing entries in place, then the whole
            // mapping is saved and location listeners are notified.
            locationWithId.getEntries().add(entry);
            db.saveLocationMapping(locationWithId);
            LocationSetupUtil.notifyLocationChanged(activity);
        }
    }

    private void showAlertIndicator() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the back key cannot close it and only OK does; the card stays open
        // with the current selection.
        builder.setMessage(
                getString(R.string.text_max_location_allow))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do, the dialog just closes
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setSelectedBackground(View v) {
        // View.setBackground exists from API 16; older releases fall back to setBackgroundResource
        // with the same drawable.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            v.setBackground(getDrawable(R.drawable.borders_white));
        } else {
            v.setBackgroundResource(R.drawable.borders_white);
        }
    }
}
