package com.zenvolio.mobilemd.location.domain;

/**
 * One geocoded place, as stored in location_address, with the Wi-Fi SSID it was seen on.
 */
public class LocationAddress {

    private long addressId;
    private String address;
    private double latitude;
    private double longitude;
    private String wifiSsid;

    public LocationAddress(){}

    /**
     * Only the SSID is set, for matching entries by Wi-Fi network.
     */
    public LocationAddress(String wifiSsid){
        this.wifiSsid = wifiSsid;
    }

    public LocationAddress(String address, double latitude, double longitude){
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationAddress(long addressId, String address, double latitude, double longitude, String wifiSsid){
        this(address, latitude, longitude);
        this.addressId = addressId;
        this.wifiSsid = wifiSsid;
    }

    public long getAddressId(){
        return addressId;
    }

    public void setAddressId(long addressId){
        this.addressId = addressId;
    }

    public String getAddress(){
        return address;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public double getLatitude(){
        return latitude;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    public String getWifiSsid(){
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid){
        this.wifiSsid = wifiSsid;
    }
}
