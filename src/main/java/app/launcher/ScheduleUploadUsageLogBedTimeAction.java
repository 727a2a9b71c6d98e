package app.launcher;

import com.zenvolio.cm.eca.event.EventProducer;

import java.util.Map;

/**
 * Re-registers and schedules the bed time usage log upload event.
 */
public class ScheduleUploadUsageLogBedTimeAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("ScheduleUploadUsageLogAction", "ECA - Schedule upload usageLog around bed time ...");
        EventRegistry eca = EventRegistry.getInstance();
        // Unregistering first makes sure only one registration exists, even if the bedtime minute
        // changed since the last time.
        eca.unregister("eca.UPLOAD_USAGE_LOG_BEDTIME");
        // The event is re-registered daily at the current bedtime minute. The true flag is passed
        // through to forDay.
        eca.register("eca.UPLOAD_USAGE_LOG_BEDTIME", EventAttribute.forDay(ECAEventRegister.getBedtimeMinute(), true));

        // schedule the next run of the event
        new EventProducer().scheduleOne(ctx.getContext(), "eca.UPLOAD_USAGE_LOG_BEDTIME");
    }

}
