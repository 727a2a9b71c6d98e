/*
 * Screen that maps a domain Location either to Wi-Fi networks (SSIDs) or, in the dialog layout, to
 * addresses. onAttach stores the activity. onCreateView then inflates the layout, builds the SSID
 * item maps and both adapters, and calls refreshListVisibility to attach only the list for the
 * active mode. The radio buttons flip isSsidMode and call that method again; each mode change also
 * records the previous mode, which onDone uses. The SSID item maps are shared by reference between
 * the fragment, the adapter and the click listener, and each tap writes its checkbox state back
 * into them. saveSettings finally copies the chosen entries into the location.
 */
package app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationSetupFragment extends SherlockFragment implements LocationAddressAdapter.OnAddressDoneListener {
    private boolean isSsidMode;
    private View continueButton;
    private RadioButton ssidRadio;
    private ListView addressList;
    private LocationAddressAdapter mappingPanel;
    private Activity activity;
    private Location deviceLocation;
    private boolean isNewLocation;
    private LocationSsidListAdapter ssidAdapter;
    private List<Map<String, Object>> ssidItems;
    private com.zenvolio.mobilemd.location.domain.Location location;
    private ListView ssidList;
    private View rootView;
    private boolean isDialogMode;
    private RadioButton addressRadio;
    /**
     * -1 means no mode has been set yet; setMode sets 0 for the address list and 1 for the SSID
     * list.
     */
    private int previousMode = -1;
    private int currentMode = -1;

    public LocationSetupFragment(com.zenvolio.mobilemd.location.domain.Location loc, boolean isNewLocation) {
        this.location = loc;
        this.isNewLocation = isNewLocation;
    }

    @Override
    public void onDone() {
        if (currentMode == 0 && previousMode == 1 && mappingPanel != null) {
            if (mappingPanel.getCount() <= 0) {
                ssidRadio.performClick();
            }
        }
    }

    /**
     * Must run on every mode change so that onDone can tell which mode the user came from.
     */
    private void setMode(int modeId) {
        previousMode = currentMode;
        currentMode = modeId;
    }

    /**
     * In dialog mode exactly one of the two lists holds an adapter and the other is set to null.
     * An empty address list opens the address editor straight away and shows the hint to choose a
     * wireless network instead. Outside dialog mode there is only the SSID list.
     */
    private void refreshListVisibility() {
        if (isDialogMode) {
            addressRadio.setChecked(!isSsidMode);
            int vIds = isSsidMode ? View.INVISIBLE : View.VISIBLE;
            rootView.findViewById(R.id.add_id).setVisibility(vIds);

            ssidRadio.setChecked(isSsidMode);

            int modeId = isSsidMode ? 1 : 0;
            setMode(modeId);
            ssidList.setAdapter(isSsidMode ? ssidAdapter : null);
            addressList.setAdapter(isSsidMode ? null : mappingPanel);

            if (!isSsidMode) {
                if (mappingPanel.getCount() == 0) {
                    mappingPanel.addAddress(this);
                    rootView.findViewById(R.id.choose_wireless_network_id).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.choose_wireless_network_id).setVisibility(View.GONE);
                }
            }
        } else {
            ssidList.setAdapter(isSsidMode ? ssidAdapter : null);
        }
    }

    private void initViews() {
        continueButton = rootView.findViewById(R.id.continue_id);
        if (continueButton != null) {
            // The continue button appears only for a new or not-yet-saved location (negative id);
            // pressing it simply triggers the activity's back handling.
            boolean vIds = isNewLocation || location.getLocationId() < 0;
            continueButton.setVisibility(vIds ? View.VISIBLE : View.GONE);
            if (vIds) {
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }
        }

        ssidRadio = (RadioButton) rootView.findViewById(R.id.ssidBtn);
        addressRadio = (RadioButton) rootView.findViewById(R.id.addressBtn);

        addressList = (ListView) rootView.findViewById(R.id.address_layout_id);
        ssidList = (ListView) rootView.findViewById(R.id.location_ssid_list_id);
        // Multiple choice lets several networks be linked to one location; checked state is kept
        // in the item maps, not in the ListView.
        ssidList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * The list is rebuilt only when it is empty. With Wi-Fi on and still no usable network, an
     * alert explains why the list is blank.
     */
    private void loadSsids() {
        if (ssidItems == null || ssidItems.size() == 0) {
            ssidItems = buildSsidItems(isSsidMode);
            createSsidAdapter();
            if (NetworkUtils3.isWifiEnabled(activity)) {
                if (ssidItems.size() == 0) {
                    LocationSetupUtil.showAlert(activity, 0, R.string.no_available_configured_wifi_ssids);
                }
            }
        }
    }

    private void bindModeListeners() {
        ssidRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The mode must be set before loadSsids because buildSsidItems uses it to decide
                // whether to prompt for Wi-Fi.
                isSsidMode = true;
                loadSsids();
                refreshListVisibility();
                EventLogger.logEvent(LocationControlUtil.getStartupActivity(isNewLocation), Analytics.ActionType.LOCATION_WIFI_SECTION_CLICKED,
                        location.getName());
            }
        });

        addressRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isSsidMode = false;
                refreshListVisibility();
                EventLogger.logEvent(LocationControlUtil.getStartupActivity(isNewLocation),
                        Analytics.ActionType.LOCATION_ADDRESS_SECTION_CLICKED, location.getName());
            }
        });

    }

    private void createSsidAdapter() {
        ssidAdapter = new LocationSsidListAdapter(activity, ssidItems);
        // The row's ViewHolder is found through the view tag set in createItemView. The toggled
        // state is stored back under "checked" in the item map, so recycled rows redraw correctly
        // and saveSsidMapping reads the user's choice.
        ssidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationSsidListAdapter.ViewHolder vh = (LocationSsidListAdapter.ViewHolder) view.getTag();
                vh.checkBox.toggle();
                Map<String, Object> showMap = (Map<String, Object>) ssidAdapter.items.get(position);
                showMap.put("checked", vh.checkBox.isChecked());
            }
        });
    }

    /**
     * Builds the rows from the configured networks, leaving out any SSID already used by another
     * location, and pre-checks those already on this location. For example, configured A, B and C,
     * with B on another location and A on this one, give rows A (checked) and C (unchecked). With
     * no configured networks in SSID mode, the Wi-Fi prompt may appear and an empty list is
     * returned either way.
     */
    private List<Map<String, Object>> buildSsidItems(boolean isSsidMode) {
        List<Map<String, Object>> ssidItems = new LinkedList<Map<String, Object>>();
        List<String> otherLocationSsids = getOtherLocationSsids();
        List<String> currentSsids = getCurrentSsids();
        List<String> configuredSsids = getConfiguredSsids(activity);

        if (configuredSsids == null || configuredSsids.size() == 0) {
            if (isSsidMode && !ensureWifiEnabled()) {
                return ssidItems;
            }
        }

        Set<String> currentSsidSet = new HashSet<String>();
        // A set makes the per-network membership test cheap.
        currentSsidSet.addAll(currentSsids);

        if (configuredSsids != null && configuredSsids.size() > 0) {
            for (String cSsid : configuredSsids) {
                if (!otherLocationSsids.contains(cSsid)) {
                    Map<String, Object> itemData = new HashMap<String, Object>();
                    itemData.put("ssid", cSsid);
                    itemData.put("checked", (currentSsidSet.contains(cSsid)));
                    ssidItems.add(itemData);
                }
            }
        }
        return ssidItems;
    }

    /**
     * Shows the enable-Wi-Fi dialog and returns false at once without waiting for an answer.
     * Pressing OK turns Wi-Fi on, but nothing here rebuilds the list afterwards.
     */
    private boolean ensureWifiEnabled() {
        if (!NetworkUtils3.isWifiEnabled(activity)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage("\r\n" + activity.getString(R.string.we_noticied_your_wifi_control_off) + "\r\n");
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dlg, final int nButton) {
                    EventLogger.logEvent(Analytics.ActivityType.TutorialEntryActivity, Analytics.ActionType.LOCATION_WIFI_SSID_CONFIRM,
                            location.getName());
                    NetworkUtils3.setWifiEnabled(activity, true);
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dlg, final int nButton) {
                    return;
                }
            });
            alert.create().show();
            return false;
        }
        return true;
    }

    /**
     * Collects the info strings of type-0 entries from every stored location except this one,
     * matched by location id. A null location yields an empty list.
     */
    private List<String> getOtherLocationSsids() {
        List<String> otherLocationSsids = new LinkedList<String>();
        int currentLocId = -1;
        if (location != null) {
            currentLocId = location.getLocationId();
            LocationProfileDataAccess lpDataAccess = ComponentFactory.getComponent(LocationProfileDataAccess.class);
            Collection<com.zenvolio.mobilemd.location.domain.Location> allLocations = lpDataAccess.getAllLocations();
            if (allLocations != null) {
                for (com.zenvolio.mobilemd.location.domain.Location loc : allLocations) {
                    List<LocationEntry> locEntries = loc.getEntries();
                    if (currentLocId != loc.getLocationId() && locEntries != null && locEntries.size() > 0) {
                        for (LocationEntry entry : locEntries) {
                            int entryType = entry.getType();
                            if (entryType == 0) {
                                otherLocationSsids.add(entry.getInfo());
                            }
                        }
                    }
                }
            }
        }
        return otherLocationSsids;
    }

    /**
     * Only type-0 entries of this location count, since those are the ones compared against SSIDs.
     */
    private List<String> getCurrentSsids() {
        List<String> currentSsids = new LinkedList<String>();
        if (location != null) {
            List<LocationEntry> locEntries = location.getEntries();
            for (LocationEntry entry : locEntries) {
                int entryType = entry.getType();
                if (entryType == 0) {
                    currentSsids.add(entry.getInfo());
                }
            }
        }
        return currentSsids;
    }

    private List<String> getConfiguredSsids(final Context context) {
        List<String> configuredSsids = new LinkedList<String>();
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getConfiguredNetworks can return null, for example while Wi-Fi is off, which leaves the
        // list empty.
        List<WifiConfiguration> wifiConfigs = mWifiManager.getConfiguredNetworks();
        if (wifiConfigs != null) {
            for (WifiConfiguration wifiConfig : wifiConfigs) {
                String ssid = wifiConfig.SSID;
                if (!StringUtils.isEmpty(ssid)) {
                    configuredSsids.add(stripQuotes(ssid));
                }
            }
        }

        return configuredSsids;
    }

    /**
     * Android reports text SSIDs wrapped in double quotes. Removing one leading and one trailing
     * quote turns "\"Home\"" into "Home"; an unquoted value stays as it is.
     */
    private String stripQuotes(final String ssid) {
        return ssid.replaceFirst("^\"", "").replaceFirst("\"$", "");
    }

    /**
     * The stored detection solution is reset to 0 only when the detection manager's saved location
     * is the one being edited.
     */
    private void clearDetectionSolution() {
        LocationDetectionManager localManager = ComponentFactory.getComponent(LocationDetectionManager.class);
        if (localManager.getSavedLocationId() == location.getLocationId()) {
            Logger.v("LocationSetupFragment", "Reset detection solution to 0");
            localManager.saveLocationDetectionSolution(0);
        }
    }

    /**
     * The adapter is read from the list view itself, so this works only while the SSID adapter is
     * attached, as it is in the SSID branches of saveSettings.
     */
    private void saveSsidMapping() {
        ListView lvSsidPanel = (ListView) rootView.findViewById(R.id.location_ssid_list_id);
        LocationSsidListAdapter ssidAdapter = (LocationSsidListAdapter) lvSsidPanel.getAdapter();
        applySsidEntries(ssidAdapter.items);
        clearDetectionSolution();
        location.isSsidMappingChanged = true;
    }

    /**
     * Replaces the location's entries with the checked SSIDs only; unchecked rows are dropped. The
     * comparison ignores case, so a checked "Home" reuses an existing "home" entry object. When
     * there are no rows, the existing entries are left unchanged.
     */
    private void applySsidEntries(List<Map<String, Object>> selectedItems) {
        List<LocationEntry> ssidSelected = new LinkedList<LocationEntry>();
        if (selectedItems != null && selectedItems.size() > 0 && location != null) {
            Iterator<Map<String, Object>> iter = selectedItems.iterator();
            while (iter.hasNext()) {
                Map<String, Object> item = iter.next();
                boolean isChosen = ((Boolean) item.get("checked")).booleanValue();
                if (isChosen) {
                    String title = (String) item.get("ssid");
                    LocationEntry newEntry = new LocationEntry();
                    newEntry.setType(0);
                    newEntry.setInfo(title);

                    // Reuse an existing entry with the same SSID (the last match wins)
                    LocationEntry selEntry = newEntry;
                    List<LocationEntry> prevEntries = location.getEntries();
                    if (prevEntries != null && prevEntries.size() > 0) {
                        Iterator<LocationEntry> j = prevEntries.iterator();
                        while (j.hasNext()) {
                            LocationEntry prevEntry = j.next();
                            if (prevEntry.getInfo().equalsIgnoreCase(title)) {
                                selEntry = prevEntry;
                            }
                        }
                    }
                    ssidSelected.add(selEntry);
                }
            }
            location.setEntries(ssidSelected);
        }
    }

    /**
     * If the address adapter doesn't exist yet, the stored value is passed to it later by
     * setupAddressPanel.
     */
    public void setDeviceLocation(Location currentLocation) {
        deviceLocation = currentLocation;
        if (mappingPanel != null) {
            mappingPanel.setCurrentLocation(deviceLocation);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no reference to a detached activity is kept.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialog mode selects both the layout and whether the address option exists at all.
        this.isDialogMode = LocationSetupUtil.isJellyBeanMr2OrLater();
        if (isDialogMode) {
            rootView = inflater.inflate(R.layout.location_mapping_radio_dialog, container, false);
        } else {
            rootView = inflater.inflate(R.layout.location_mapping_wifissid_view, container, false);
        }

        if (location != null && activity != null) {
            // Outside dialog mode SSID mode is forced on; in dialog mode a location of type 0
            // opens on the SSID list.
            isSsidMode = !isDialogMode || location.getLocationType() == 0;

            // initViews must come first because bindModeListeners, createSsidAdapter and
            // refreshListVisibility use the views it looks up.
            initViews();

            if (isDialogMode) {
                bindModeListeners();
            }

            ssidItems = buildSsidItems(isSsidMode);
            createSsidAdapter();

            if (isDialogMode) {
                // Address layout
                setupAddressPanel();
            }

            refreshListVisibility();

            return rootView;
        } else {
            return rootView;
        }
    }

    /**
     * The add button forces address mode and opens the address editor, with this fragment
     * receiving onDone.
     */
    private void setupAddressPanel() {
        mappingPanel = new LocationAddressAdapter(activity, location, isNewLocation, deviceLocation);
        rootView.findViewById(R.id.add_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isSsidMode = false;
                mappingPanel.addAddress(LocationSetupFragment.this);
                EventLogger.logEvent(LocationControlUtil.getStartupActivity(isNewLocation),
                        Analytics.ActionType.NEW_LOCATION_ADDRESS_BUTTON_PRESSED, location.getName());
            }
        });
    }

    public void saveSettings() {
        int mode;
        if (isDialogMode) {
            // If the address editor is still open, onDone is run first, and that may switch the
            // screen back to SSID mode.
            if (mappingPanel != null && mappingPanel.isDialogShowing()) {
                onDone();
            }

            if (addressRadio.isChecked()) {
                // The logged mode uses 1 for addresses and 0 for SSIDs, the reverse of setMode's
                // numbering. The location takes the adapter's own entry list.
                mode = 1;
                List<LocationEntry> addrItems = mappingPanel.items;
                location.setEntries(addrItems);
            } else {
                mode = 0;
                saveSsidMapping();
            }
        } else {
            mode = 0;
            saveSsidMapping();
        }

        String locDesc = location.getLocationDescriptions();
        EventLogger.logEvent(LocationControlUtil.getStartupActivity(isNewLocation), Analytics.ActionType.GENERIC_BUTTON_PRESSED,
                activity.getResources().getString(R.string.text_apply), "" + mode, locDesc);
    }

    /**
     * loadSsids only rebuilds an empty list and may show its alert; the lines after it rebuild the
     * rows anyway, so networks configured since the last build appear.
     */
    public void refreshSsidList() {
        if (isSsidMode) {
            loadSsids();
            ssidItems = buildSsidItems(isSsidMode);
            createSsidAdapter();
            ssidList.setAdapter(isSsidMode ? ssidAdapter : null);
        }
    }

    public void refreshMappingPanel() {
        if (mappingPanel != null) {
            mappingPanel.dismissEditor();
        }
    }
}
