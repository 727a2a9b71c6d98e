/*
 * Links an address id and a Wi-Fi SSID to a base location, together with a learning type and a
 * learning state kept as plain ints. After construction, only the location id and the state can
 * change.
 */
package com.zenvolio.mobilemd.location.domain;

public class LocationAddressLearningInfo {
    
    private long addressId;
    private long locationId;
    private String wifiSsid;
    private int learningType;
    private int learningState;
    
    /**
     * The learningState field is an int, and this class never refers to the enum itself.
     */
    public enum LocationAddressLearningState {
        NEW,
        SENT
    }
    
    public LocationAddressLearningInfo(){}
    
    /**
     * The argument order differs from the field order: the base location id comes first, then the
     * address id.
     */
    public LocationAddressLearningInfo(long baseLocationId, long addressId, String wifiSsid, int type, int state){
        this.addressId = addressId;
        this.locationId = baseLocationId;
        this.learningType = type;
        this.learningState = state;
        this.wifiSsid = wifiSsid;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }
    
    public String getWifiSsid(){
        return wifiSsid;
    }
    
    public long getAddressId(){
        return addressId;
    }
    
    public int getLearningType(){
        return learningType;
    }
    
    public int getLearningState(){
        return learningState;
    }
    
    public void setLearningState(int state){
        this.learningState = state;
    }
    
    
}
