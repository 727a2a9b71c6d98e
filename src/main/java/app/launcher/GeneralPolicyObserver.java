/*
 * Reacts to policy change notifications. It casts the notification data to ContextHolder, reloads
 * the billing plans, and then reschedules the community file download when the change calls for
 * it. The community download is cancelled and scheduled again, so only one schedule exists at a
 * time.
 */
package app.launcher;

import com.zenvolio.mobilemd.community.CommunityFileProcessorTask;

import java.util.Observable;

public class GeneralPolicyObserver implements PolicyObserver {

    @Override
    public void update(Observable target, Object data) {
        Logger.i("GeneralPolicyObserver", "got policy change notification");
        // Any other data type would throw ClassCastException, so notifiers must pass a
        // ContextHolder.
        ContextHolder contextHolder = (ContextHolder) data;
        handlePolicyChange(contextHolder);
        refreshPolicies();
        scheduleCommunityDownload(contextHolder);
    }

    private void scheduleCommunityDownload(ContextHolder contextHolder) {
        // The task is rescheduled when the change has no payload
        // or when the change is the community download interval itself.
        boolean hasInterval = true;
        if (contextHolder.hasPayload()) {
            String keyName = contextHolder.getName();
            hasInterval = Settings2.SettingKey.communityInfoDownloadInterval.name().equals(keyName);
        }

        if (hasInterval) {
            // Cancelling first means the old interval does not keep running next to the new one.
            TaskScheduler.getInstance().cancelTask(contextHolder.getContext(), new CommunityFileProcessorTask());
            // The interval is read from MobileMDPrefs, defaulting to 3600, and the new schedule
            // starts 10 after now.
            int interval = MobileMDPrefs.init(contextHolder.getContext()).getInt(Settings2.SettingKey.communityInfoDownloadInterval.name(), 3600);
            TaskScheduler.getInstance().scheduleTask(contextHolder.getContext(), CommunityFileProcessorTask.class, 10, interval);
        }

    }

    private void refreshPolicies() {
        BillingPlanMap.loadPlans();
    }

    private void handlePolicyChange(ContextHolder contextHolder) {
    }
}
