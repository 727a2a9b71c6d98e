/*
 * Stores one entry of a Location: its type (Location treats 0 as an SSID and 1 as an address), its
 * info text, a latitude/longitude string, an update time, an entry id and the id of the owning
 * location.
 */
package com.zenvolio.mobilemd.location.domain;

import java.io.Serializable;

public class LocationEntry implements Serializable, Cloneable {
    private long entryId;
    private int type;
    private String info;
    private String latLng;
    private long updateTime;
    
    /**
     * This is an int, while LocationAddressLearningInfo keeps location ids as long.
     */
    private int locationId;
    
    public LocationEntry() {
    }
    
    public LocationEntry(int type, String info) {
        this.type = type;
        this.info = info;
    }
    
    public long getEntryId() {
        return entryId;
    }
    
    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public String getInfo() {
        return info;
    }
    
    public void setInfo(String info) {
        this.info = info;
    }
    
    public String getLatLng() {
        return latLng;
    }
    
    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }
    
    public long getUpdateTime() {
        return updateTime;
    }
    
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    
    /**
     * The copy gets every field except latLng, which is copied only for address entries (type 1);
     * any other type gets a null latLng. The method is protected, so code in the same package,
     * such as Location.clone, can call it.
     */
    protected LocationEntry clone() {
        LocationEntry entry = new LocationEntry(getType(), getInfo());
        entry.setLocationId(getLocationId());
        entry.setEntryId(entryId);
        // coordinates are only copied for address entries
        if (type == 1) {
            entry.setLatLng(latLng);
        }
        entry.setUpdateTime(updateTime);
        return entry;
    }
    
    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
    public int getLocationId() {
        return locationId;
    }
}
