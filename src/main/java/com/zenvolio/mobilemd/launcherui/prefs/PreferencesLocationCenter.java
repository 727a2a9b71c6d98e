/*
 * Lists the stored locations except the one with id 2, sorted by Location's natural order. Tapping
 * an entry opens LocationSetupActivity for it, and the title-bar add button opens it for a new
 * location. The list is reloaded from LocationProfileDataAccess on every resume, and the activity
 * listens to that data access only between onResume and onPause. The adapter's constructor writes
 * the shown list into locationList, which the click handler, the limit check and getView all read,
 * so rows and clicks always refer to the last list passed to displayLocations. Pressing back or
 * the title's left control broadcasts an exit action before the activity closes.
 */
package com.zenvolio.mobilemd.launcherui.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.Analytics;
import app.launcher.EventLogger;
import app.launcher.EventUtil;
import app.launcher.LauncherUtils;
import app.launcher.LocationControlUtil;
import app.launcher.LocationProfileDataAccess;
import app.launcher.LocationSelectionListener;
import app.launcher.LocationSetupUtil;
import app.launcher.ComponentFactory;
import app.launcher.UiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Shows a location center from where user can choose a location to edit or add a new location.
 *
 */
public final class PreferencesLocationCenter extends SuperActivity implements LocationSelectionListener{

    /**
     * Set only by the LocationAdapter constructor and null until the first load.
     */
    private List<Location> locationList;

    private ListView listView;

    /**
     * Raw result of the last getAllLocations call, including id 2; onLocationSelected rebuilds the
     * shown list from it.
     */
    private Collection<Location> locations;

    private ImageView addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_location_center);
        redirectToStartScreen();
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intent = new Intent(PreferencesLocationCenter.this, LocationSetupActivity.class);
                // The position indexes locationList, the sorted list the adapter shows, so the
                // tapped row and the opened location match.
                final Location location  = locationList.get(position);
                // The setup screen receives only the id, not the Location object.
                intent.putExtra("LOCATION_ID", location.getLocationId());
                PreferencesLocationCenter.this.startActivity(intent);
                // analytics
                EventLogger.logEvent(Analytics.ActivityType.PreferencesLocationCenter, Analytics.ActionType.LOCATION_CENTER_ITEM_CLICKED, String.valueOf(location.getName()));
            }
        });
    }

    private void redirectToStartScreen() {
        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
        titleBar.setUpIndicatorVisible(true);
        titleBar.setTitleResource(R.string.title_location_setup);

        titleBar.toggle.setVisibility(View.VISIBLE);
        titleBar.toggle.setEnabled(true);

        // The left control calls onBackPressed, so it also sends the exit broadcast.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // analytics
                EventLogger.logEvent(Analytics.ActivityType.PreferencesLocationCenter,
                        Analytics.ActionType.LOCATION_CENTER_TITLE_CLICKED);
            }
        });

        addButton = new ImageView(PreferencesLocationCenter.this);
        addButton.setImageResource(R.drawable.icon_add);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If the location limit is reached, do not allow the user to add a new location
                if (isLocationLimitReached()) {
                    UiUtil.showFeedbackDialog(Analytics.ActivityType.PreferencesLocationCenter, PreferencesLocationCenter.this,
                            R.string.location_limit_reached,
                            R.string.text_max_location_allow);
                } else {
                    Intent intent = new Intent(PreferencesLocationCenter.this, LocationSetupActivity.class);
                    // indicates a new location addition
                    intent.putExtra("LOCATION_ID", Integer.MIN_VALUE);
                    PreferencesLocationCenter.this.startActivity(intent);
                    // analytics
                    EventLogger.logEvent(Analytics.ActivityType.PreferencesLocationCenter,
                            Analytics.ActionType.LOCATION_CENTER_NEW_LOCATION_IMAGE_CLICKED);
                }
            }
        });
        titleBar.addRightView(addButton);
    }



    @Override
    public void onBackPressed() {
        // The exit broadcast goes out before super.onBackPressed finishes the activity.
        exitLocationSetup();
        super.onBackPressed();
    }

    private void exitLocationSetup() {
        // Broadcasts the exit action for the location setup screens
        EventUtil.sendAction(this, "eca.EXIT_LOCATION_SETUP");
    }

    @Override
    public void onEntryReplaced(LocationEntry currentEntry, LocationEntry existingEntry) {
        // Not needed
    }

    /**
     * @return true if the location limit is already reached
     */
   private boolean isLocationLimitReached()
   {
    // True only when exactly six locations are shown, and that count already excludes id 2; a null
    // list or five entries still allow adding.
    if (locationList != null && locationList.size() == 6)
        {
            return true;
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before loadLocations and removed in onPause, so selection
        // callbacks arrive only while this screen is in front.
        ComponentFactory.getComponent(LocationProfileDataAccess.class).addListener(this);
        // Reloading on each resume makes the list reflect what the data access returns after
        // another screen has been on top.
        loadLocations();
    }

    @Override
    public void onPause() {
        super.onPause();
        ComponentFactory.getComponent(LocationProfileDataAccess.class).removeListener(this);
    }

    private void loadLocations()
    {
        List<Location> allLocations = new ArrayList<Location>();
        locations = ComponentFactory.getComponent(LocationProfileDataAccess.class).getAllLocations();
        for (Location location : locations)
        {
            // The location with id 2 is never listed, and onLocationSelected applies the same
            // filter.
            if(location.getLocationId() != 2)
            {
                allLocations.add(location);
            }
        }

        displayLocations(allLocations);
    }

    private void displayLocations(List<Location> test)
    {
        // Sorts the passed list in place, so locationList holds the sorted order that both rows
        // and clicks use.
        Collections.sort(test);
        // A new adapter is built on every call instead of notifying the old one, and its
        // constructor replaces locationList.
        locationAdapter = new LocationAdapter(this,test);
        listView.setAdapter(locationAdapter);
    }

    private LocationAdapter locationAdapter;

    class LocationAdapter extends BaseAdapter
    {
        private Activity activity;

        private LayoutInflater inflater = null;


        public LocationAdapter(Activity activity,List<Location> list)
        {
            this.activity = activity;
            // The list is stored in the outer activity, not in the adapter, which keeps getCount,
            // getView, clicks and the limit check on the same list.
            PreferencesLocationCenter.this.locationList=list;
            inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return PreferencesLocationCenter.this.locationList.size();
        }


        @Override
        public Object getItem(int position)
        {
            // Returns the boxed position, not the Location; the click handler looks the row up in
            // locationList instead.
            return position;
        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled row is reused and only re-bound below; a new row is inflated without a
            // parent.
            if(convertView == null)
            {
                view = inflater.inflate(R.layout.preferences_location_center_view, null);
            }
            ImageView imageView = (ImageView)view.findViewById(R.id.list_image);
            TextView title_bar = (TextView)view.findViewById(R.id.title);
            TextView sub_title_wifi = (TextView)view.findViewById(R.id.sub_title_wifi);
            TextView sub_title_address = (TextView)view.findViewById(R.id.sub_title_address);

            final Location location  = locationList.get(position);
            // The row icon is chosen from the location id.
            int imageId = LocationControlUtil.getModeIconRes(location.getLocationId());
            Drawable myImage = activity.getResources().getDrawable(imageId);
            // Names are cut to 30 characters with an ellipsis.
            title_bar.setText(LauncherUtils.truncateWithEllipsis(location.getName(), 30));
            LocationSetupUtil.bindLocationText(location, sub_title_wifi, PreferencesLocationCenter.this);
            imageView.setImageDrawable(myImage);
            return view;
        }
    }

    /**
     * Merges a selected location into the list from the last load. An entry with the same id is
     * replaced in place by the selected object; if none matches, the selected location is appended
     * before sorting. For example, with loaded ids 1, 2 and 3, selecting id 3 shows 1 and the new
     * 3, while selecting id 4 shows 1, 3 and 4.
     */
    @Override
    public void onLocationSelected(Location selectedLocation) {
        List<Location> allLocations = new ArrayList<Location>();
        boolean isExist=false;
        for (Location location : locations)
        {
            if(location.getLocationId() != 2)
            {
                if(location.getLocationId()==selectedLocation.getLocationId())
                {
                    allLocations.add(selectedLocation);
                    isExist=true;
                }else{
                    allLocations.add(location);
                }
            }

        }
        if(!isExist)
            allLocations.add(selectedLocation);

        displayLocations(allLocations);
    }
}
