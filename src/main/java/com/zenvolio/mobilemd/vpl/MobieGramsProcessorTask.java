/*
 * Scheduled task that runs the carrier, individual and grams notification loaders in turn, then
 * dismisses shared alerts of onboard type M. It returns true on completion, because nothing here
 * catches a loader's exception.
 */
package com.zenvolio.mobilemd.vpl;

import android.content.Context;

import app.launcher.AlertManager;
import app.launcher.CarrierNotificationLoader;
import app.launcher.ComponentFactory;
import app.launcher.GramsNotificationLoader;
import app.launcher.IndividualNotificationLoader;
import app.launcher.OnBoardType;
import app.launcher.ScheduledTask;

public class MobieGramsProcessorTask implements ScheduledTask{
    @Override
    public boolean run(Context context) {
        new CarrierNotificationLoader(context).load();
        new IndividualNotificationLoader(context).load();
        new GramsNotificationLoader(context).load();
        ComponentFactory.getComponent(AlertManager.class).dismissSharedAlerts(OnBoardType.M);
        return true;
    }
}
