/*
 * Device-admin callbacks that only log, apart from onDisabled. onDisabled walks every saved
 * location from LocationProfileDataAccess and sets each power-saving control item of type 6 that
 * isn't already -1 to -1. It saves only the locations it changed.
 */
package com.zenvolio.mobilemd.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;

import app.launcher.ComponentFactory;
import app.launcher.LocationProfileDataAccess;
import app.launcher.Logger;

import java.util.Collection;
import java.util.List;

public class DeviceAdminRcvr extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger.d("DeviceAdminRcvr", "DeviceAdminRcvr::onEnabled");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        Logger.d("DeviceAdminRcvr", "DeviceAdminRcvr::onDisableRequested");
        // Returning null gives the user no warning message when disabling admin.
        return null;
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Logger.d("DeviceAdminRcvr", "DeviceAdminRcvr::onDisabled");

        Collection<Location> locationItems = ComponentFactory.getComponent(
                LocationProfileDataAccess.class).getAllLocations();
        // A null or empty collection leaves nothing to reset.
        if (locationItems != null && locationItems.size() > 0) {
            for (Location locationItem : locationItems) {
                // needSaved limits saveLocation to locations with at least one type-6 item not
                // already at -1. E.g. an item (6, 3) is written as (6, -1) and triggers a save,
                // while (6, -1) alone does not.
                boolean needSaved = false;
                List<PowerSavingConfig.ControlItem> controlItems = locationItem.getAutoOptimize()
                        .getControlItemList();
                if (controlItems != null && controlItems.size() > 0) {
                    for (PowerSavingConfig.ControlItem controlItem : controlItems) {
                        int type = controlItem.getType();
                        int value = controlItem.getValue();
                        if (type == 6 && value != -1) {
                            locationItem.getAutoOptimize().addControlItem(type, -1);
                            needSaved = true;
                        }
                    }
                }
                if (needSaved) {
                    ComponentFactory.getComponent(LocationProfileDataAccess.class).saveLocation(
                            locationItem);
                }
            }
        }

    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        Logger.d("DeviceAdminRcvr", "password is changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        Logger.d("DeviceAdminRcvr", "password is failed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        Logger.d("DeviceAdminRcvr", "password is succeeded");
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        Logger.d("DeviceAdminRcvr", "password is expired");
    }
}
