/*
 * Records when an address id and SSID were logged; getters expose only the address id and log
 * time, while the SSID is stored without one.
 */
package com.zenvolio.mobilemd.location.domain;

public class LocationAddressLog {
    
    private long addressId;
    private String wifiSsid;
    private long logTime;
    
    public LocationAddressLog(){}
    
    public LocationAddressLog(long addressId, String wifiSsid, long logTime){
        this.addressId = addressId;
        this.wifiSsid = wifiSsid;
        this.logTime = logTime;
    }
    
    public long getAddressId(){
        return addressId;
    }
    
    public long getLogTime(){
        return logTime;
    }
}
