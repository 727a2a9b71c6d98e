package app.launcher;

import android.content.Context;
import android.os.Build;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Runs once per event on devices below Android 6.0; on newer versions it only logs. The context is
 * captured per call, not at construction.
 */
public class InitAvatarTasksAction implements EventAction {
    private Context context = null;
    private AvatarService avatarDb;

    /**
     * Constructor. Just assign the service now.
     *
     * */
    public InitAvatarTasksAction() {
        avatarDb = ComponentFactory.getComponent(AvatarService.class);
    }

    @Override
    public void execute(EventContext eventContext, Map<String, String> attributes) {
        // Init Avatar tasks only at SDK version <23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("RunAvatarTask", "does not need to init Avatar tasks for Android " + Build.VERSION.SDK_INT);
        } else {
            // The context must be set before the tasks below are built, since both take it in
            // their constructors.
            context = eventContext.getContext();
            // clean old avatar during init stage
            cleanOldAvatarRecords();

            // init the battery & data usage avatar
            BatteryAvatarTask batteryAvatarTask = new BatteryAvatarTask(context);
            batteryAvatarTask.run();

            DataUsageTask dataUsageTask = new DataUsageTask(context);
            dataUsageTask.run();
        }
    }

    /**
     * Clean expired user subType records in the database.
     */
    private void cleanOldAvatarRecords() {
        long timeNow = DateUtil.now().getTime();
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int, so the product
        // does not overflow before the subtraction.
        long aWeekBefore = timeNow - 7 * 24 * 60 * 60 * 1000; // about same a week ago
        Date timeOneWeekAgo = new Date(aWeekBefore);

        List<AvatarData> outdatedAvatars = avatarDb.getAvatarsCreatedBefore(timeOneWeekAgo);
        for (AvatarData singleRecord : outdatedAvatars) {
            // ThresholdRule records are left alone; every other record older than a week is passed
            // back with its current subtypes and the flag true.
            if (!(singleRecord instanceof ThresholdRule)) {
                avatarDb.saveSubTypeChoices(singleRecord.getPackageName(), singleRecord.getType(),
                        		singleRecord.getSubTypes(), true);
            }
        }
    }
}
