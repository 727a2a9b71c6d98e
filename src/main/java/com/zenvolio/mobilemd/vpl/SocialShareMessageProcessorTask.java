/*
 * Scheduled task that loads social-share notifications, then dismisses shared alerts of onboard
 * type S. It returns true on completion and catches no exception from either step.
 */
package com.zenvolio.mobilemd.vpl;

import android.content.Context;

import app.launcher.AlertManager;
import app.launcher.ComponentFactory;
import app.launcher.OnBoardType;
import app.launcher.ScheduledTask;
import app.launcher.SocialShareNotificationLoader;

public class SocialShareMessageProcessorTask implements ScheduledTask {
    @Override
    public boolean run(Context context) {

        SocialShareNotificationLoader loader = new SocialShareNotificationLoader(context);
        loader.load();
        ComponentFactory.getComponent(AlertManager.class).dismissSharedAlerts(OnBoardType.S);

        return true;
    }
}
