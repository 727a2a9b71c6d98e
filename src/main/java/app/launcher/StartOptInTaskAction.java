/*
 * Starts the recurring background work: schedules the CIC task, the usage-log upload and several
 * download tasks, with intervals read from the "mobileMD" policy and built-in defaults when the
 * policy has none. Some tasks are also run once immediately, before their first scheduled run. It
 * finishes by sending the very-first-start event.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.video.VideoIntroDownloadTask;
import com.zenvolio.mobilemd.vpl.MobieGramsProcessorTask;
import com.zenvolio.mobilemd.vpl.RecommendExprDownloadTask;
import com.zenvolio.mobilemd.vpl.SocialShareMessageProcessorTask;
import com.zenvolio.schedule.task.UsageLogUploadTask;

import java.util.Map;

import app.launcher.Settings2.SettingKey;

/**
 * Class to start Task for updating customer info and usage log
 */
public class StartOptInTaskAction implements EventAction {

    /**
     * start Customer Info and UsageLog upload task with the schedule time in policy
     */
    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {

        Logger.i("StartOptInTaskAction", "ECA - starting task...");
        Context context = ctx.getContext();

        // mobilemd task
        CicManager cicManager = new CicManager();
        cicManager.scheduleCicTask(context);

        TaskScheduler taskScheduler = TaskScheduler.getInstance();

        // Upload AppUsage
        PreferenceStore policyStore = PolicyManager2.getInstance().getPolicyStore();

        // The policy value is multiplied by 60; with the default of 360 this gives 21600, the same
        // figure marked as six hours for the recommendation task below.
        int appUsageInterval = (policyStore.getInt("mobileMD",
        		SettingKey.usageLogUploadInterval, 360) * 60);

        // get random time on daily base
        long initDelay = 86400L + (long) (3600 * Math.random());
        taskScheduler.scheduleTask(context, UsageLogUploadTask.class, initDelay, appUsageInterval);

        // Task to get ServiceNotice and SocialShare
        TaskScheduler.getInstance().runTaskNow(context, new MobieGramsProcessorTask());
        TaskScheduler.getInstance().runTaskNow(context, new SocialShareMessageProcessorTask());

        // Initial delay 0 follows the immediate runs above, so these two tasks execute right away
        // and then recur on their policy interval.
        taskScheduler.scheduleTask(context, MobieGramsProcessorTask.class, 0,
                PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                		SettingKey.serviceNoticeDownloadInterval, 3600));

        taskScheduler.scheduleTask(context, SocialShareMessageProcessorTask.class, 0,
                PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                		SettingKey.socialShareMessageDownloadInterval, 86400));

        TaskScheduler.getInstance().runTaskNow(context, new RecommendExprDownloadTask());
        taskScheduler.scheduleTask(context, RecommendExprDownloadTask.class, 21600, // 6hrs
                PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
                		SettingKey.recommExprDownloadInterval, 21600));

        // update video cache
        taskScheduler.scheduleTask(context, VideoIntroDownloadTask.class, 10,
				PolicyManager2.getInstance().getPolicyStore().getInt("mobileMD",
						SettingKey.videoIntroDownloadInterval, 86400));

        // The immediate video download is skipped on the first launch; the scheduled one still
        // starts after a delay of 10.
        if (!ComponentFactory.getComponent(OnBoardProgress.class).isFirstLaunch()) {
        	TaskScheduler.getInstance().runTaskNow(context, new VideoIntroDownloadTask());
        }

        // send very first start event
        EventUtil.sendAction(context, "eca.VERY_FIRST_TIME_START");
    }
}
