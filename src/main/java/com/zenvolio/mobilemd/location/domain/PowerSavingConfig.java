/*
 * Holds an enabled flag and a list of control items, each pairing a type with an int value. Items
 * can be appended as they come or upserted by type. clone copies every item, so the copy and the
 * original never share items. A static helper turns configured brightness levels into brightness
 * values.
 */
package com.zenvolio.mobilemd.location.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PowerSavingConfig implements Serializable, Cloneable {
    
    public static class ControlItem implements Serializable {
        private int type;
        /**
         * The value is -1 when an item is made with the no-argument constructor and never set.
         */
        private int value = -1;
        
        public ControlItem() {
        }
        
        public ControlItem(int type, int value) {
            this.type = type;
            this.value = value;
        }
        
        public int getType() {
            return type;
        }
        
        public int getValue() {
            return value;
        }
        
        public void setType(int type) {
            this.type = type;
        }
        
        public void setValue(int value) {
            this.value = value;
        }
        protected ControlItem clone() {
            return new ControlItem(getType(), getValue());
        }
    }
    
    private boolean isEnabled = false;
    private List<ControlItem> controlItemList = new ArrayList<ControlItem>();
    
    public boolean isEnabled() {
        return isEnabled;
    }
    
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
    
    public List<ControlItem> getControlItemList() {
        return controlItemList;
    }
    
    /**
     * Appends without checking for an existing item of the same type, so duplicates of a type are
     * possible.
     */
    public void addControlItem(ControlItem controlItem) {
        controlItemList.add(controlItem);
    }
    /**
     * Updates the first item with a matching type; otherwise it appends a new item. For example,
     * items [(5,1)] plus addControlItem(5,3) give [(5,3)], and addControlItem(7,0) then gives
     * [(5,3),(7,0)].
     */
    public void addControlItem(int configId, int value){
        boolean isAdded = false;
        for(ControlItem item : controlItemList){
            if(configId == item.getType()){
                item.setValue(value);
                isAdded = true;
                break;
            }
        }
        if(!isAdded){
            controlItemList.add(new ControlItem(configId, value));
        }
    }
    /**
     * Appends every given item with no duplicate check, and the same item objects end up shared
     * with the caller's list.
     */
    public void addControlItem(List<ControlItem> itemList) {
        controlItemList.addAll(itemList);
    }
    /**
     * Each item is copied through ControlItem.clone, so changing a value on the copy leaves the
     * original unchanged.
     */
    protected PowerSavingConfig clone() {
        PowerSavingConfig clonePwConfig = new PowerSavingConfig();
        clonePwConfig.setEnabled(isEnabled());
        for (ControlItem item : getControlItemList()) {
            clonePwConfig.addControlItem(item.clone());
        }
        return clonePwConfig;
    }

    // Maps configured levels 1..3 to brightness values; other values pass through unchanged.
    public static int getBrightnessValueByConfigure(int configBrightness){
        int brightness = configBrightness;
        switch(configBrightness){
            case 1:
                brightness = 51;
                break;
            case 2:
                brightness = 128;
                break;
            case 3:
                brightness = 255;
                break;
            default:
                break;
        }
        return brightness;
    }
}
