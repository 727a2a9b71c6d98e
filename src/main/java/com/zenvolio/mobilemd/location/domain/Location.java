/*
 * Holds a user-defined location: an id, a name, a list of entries that are either SSIDs (type 0)
 * or addresses (type 1), two power-saving configurations and a background URI. The address string,
 * SSID list, SSID string, location type and description are computed by scanning the entries on
 * each call. clone deep-copies the entries and both configurations. The public change flags appear
 * in toString but are not copied by clone. compareTo orders locations by id.
 */
package com.zenvolio.mobilemd.location.domain;

import app.launcher.AppGroupMapper;
import app.launcher.LocationSetupUtil;
import app.launcher.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Location implements Serializable, Cloneable, Comparable<Location> {
    /**
     * Integer.MIN_VALUE stays in place until setLocationId is called.
     */
    private int locationId = Integer.MIN_VALUE;
    private String name = "";
    private List<LocationEntry> entries = new ArrayList<LocationEntry>();
    private PowerSavingConfig autoOptimize = new PowerSavingConfig();
    private PowerSavingConfig bedTimeSaving = new PowerSavingConfig();
    private String bgUri;
    
    /**
     * Callers set and read these flags directly. Nothing in this class changes them, and clone
     * leaves them false or at their defaults in the copy.
     */
    public boolean isSsidMappingChanged;
    public boolean isAddressChanged;
    public boolean isSettingsChanged;
    public boolean isBedTimeHrChanged = false;
    
    public int getLocationId() {
        return locationId;
    }
    
    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public List<LocationEntry> getEntries() {
        return entries;
    }
    
    public void setEntries(List<LocationEntry> entries) {
        // The caller's list is kept by reference, so later changes to it show up here.
        this.entries = entries;
    }
    /**
     * Joins the info of address entries with newlines and no trailing newline. For example, two
     * addresses A and B give "A\nB", and SSID entries are skipped.
     */
    public String getAddresses() {
        StringBuilder addresses = new StringBuilder();
        int index = 0;
        for (LocationEntry entry : entries) {
            if (entry.getType() == 1) {
                if (index != 0) {
                    addresses.append("\n");
                }
                addresses.append(entry.getInfo());
                index++;
            }
        }
        return addresses.toString();
    }
    
    // 1 if any entry is an address, 0 if only SSIDs, -1 if there are no entries
    public int getLocationType() {
        if (entries.size() != 0) {
            for (LocationEntry location: entries) {
                if (location.getType() == 1) {
                    return 1;
                }
            }
            return 0;
        } else {
            return -1;
        }
    }
    
    /**
     * Returns a new list of SSID strings in entry order on every call.
     */
    public List<String> getSsidList() {
        List<String> ssids = new ArrayList<String>();
        
        for (int i = 0; i < entries.size(); i++) {
            LocationEntry entry = entries.get(i);
            if (entry.getType() == 0) {
                ssids.add(entry.getInfo());
            }
        }
        return ssids;
    }
    /**
     * A separator is added after an SSID when that SSID is not the last entry in the whole list.
     * The check counts positions among all entries, not only among the SSIDs.
     */
    public String getSSIDs() {
        StringBuilder ssids = new StringBuilder();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            LocationEntry entry = entries.get(i);
            if (entry.getType() == 0) {
                ssids.append(entry.getInfo());
                if (i < size - 1){
                    ssids.append(", ");
                }
            }
        }
        return ssids.toString();
    }
    
    public PowerSavingConfig getAutoOptimize() {
        return autoOptimize;
    }
    public PowerSavingConfig getBedTimeSaving() {
        return bedTimeSaving;
    }
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("id : " + locationId + " name : " + name + " bgUri : " + bgUri
                + " isSsidMappingChanged: " +  isSsidMappingChanged + " isAddressChanged: " +  isAddressChanged
                + " isSettingsChanged: " + isSettingsChanged
                + " isBedTimeHrChanged: " + isBedTimeHrChanged + "\n");
        for (LocationEntry entry : entries) {
            sb.append(entry.getType());
            sb.append(" : ");
            sb.append(entry.getInfo());
            sb.append("\n");
        }
        return sb.toString();
    }
    /**
     * Unlike setEntries, this makes a new list, but the list still holds the same LocationEntry
     * objects.
     */
    public void copyEntries(List<LocationEntry> entry){
        entries = new ArrayList<LocationEntry>(entry);
    }
    
    public void setBgUri(String bgUri) {
        this.bgUri = bgUri;
    }
    
    public String getBgUri() {
        // This getter writes to the field: an empty URI is replaced by the default background URI
        // and kept. Because clone calls this getter, the copy also gets the default.
        if(StringUtils.isEmpty(bgUri)){
            bgUri = AppGroupMapper.getBackgroundUri("Default");
        }
        return bgUri;
    }
    
    @Override
    public Location clone() {
        Location location = new Location();
        location.setLocationId(getLocationId());
        location.setName(getName());
        location.setBgUri(getBgUri());
        List<LocationEntry> cloneEntries = new ArrayList<LocationEntry>();
        for (LocationEntry entry : entries) {
            cloneEntries.add(entry.clone());
        }
        location.setEntries(cloneEntries);
        // The configurations are copied through their own clone, so changing the copy's control
        // items leaves this location unchanged.
        location.autoOptimize = this.autoOptimize.clone();
        location.bedTimeSaving = this.bedTimeSaving.clone();
        return location;
    }
    
    /**
     * SSID-only locations are described by their SSIDs. Other locations are described by their
     * addresses only on Jelly Bean MR2 or later and otherwise by an empty string. A location with
     * no entries gives an empty string either way.
     */
    public String getLocationDescriptions(){
        String result = "";
        if (getLocationType() == 0) {
            result = getSSIDs();
        } else if (LocationSetupUtil.isJellyBeanMr2OrLater()){
            result = getAddresses();
        }
        return result;
    }
    @Override
    public int compareTo(Location location) {
        // Integer comparison orders ids ascending and does not use subtraction, which could
        // overflow with the Integer.MIN_VALUE default.
        return Integer.valueOf(this.getLocationId()).compareTo(location.getLocationId());
    }
}
