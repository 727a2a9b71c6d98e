/*
 * Turns Bluetooth off after a delay, but only when the saved location still equals the value
 * stored by setInitialLocation and Bluetooth capture is not enabled. The location is a static
 * shared by every instance, so it has to be set before the scheduler runs the task.
 */
package com.zenvolio.schedule.task;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.launcher.ComponentFactory;
import app.launcher.LocationDetectionManager;
import app.launcher.Logger;
import app.launcher.BatteryLevelProvider;
import app.launcher.ScheduledTask;

public class BTOffTask implements ScheduledTask {
    /**
     * Stays Integer.MIN_VALUE until set, so without a prior setInitialLocation call any other
     * saved location cancels the action.
     */
    private static int initialLocation = Integer.MIN_VALUE;

    public final static void setInitialLocation(int locId) {
        initialLocation = locId;
    }

    @Override
    public boolean run(Context ctx) {
        Logger.d("LC.BTOffTask", "exceute the delayed BT off action");

        LocationDetectionManager ldm = ComponentFactory
                .getComponent(LocationDetectionManager.class);

        int loc = ldm.getSavedLocationId();
        if (loc != initialLocation) {
            Logger.d("LC.BTOffTask", "location has changed from " + initialLocation + " to " + loc
                    + ", so cancel BT off");
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            if (BatteryLevelProvider.isBluetoothCaptureEnabled(ctx)) {
                Logger.d("LC.BTOffTask", "Blueooth is connected to a device, request denied!!");
            } else {
                Logger.d("LC.BTOffTask", "is bluetooth disabled? " + adapter.disable());
            }
        }

        // Returns true on every path, including a cancelled or denied action, so
        // SchedulerEventService clears the task.
        return true;
    }

}
