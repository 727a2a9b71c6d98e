package app.launcher;

import java.util.Map;

/**
 * Sends the event named by eventName, right away or after "delay" minutes.
 */
public class EventBroadcastAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        String eventName = params.get(ConditionKeys.ParamKey.eventName.name());
        if (StringUtils.isEmpty(eventName)) {
            Logger.w("EventBroadcastAction", "eventName is empty!");
            return;
        }
        String delay = params.get(ConditionKeys.StateKey.delay.name());
        if (StringUtils.isEmpty(delay) || Integer.parseInt(delay) <= 0) {
            EventUtil.sendAction(ctx.getContext(), eventName);
        } else {
            EventUtil.scheduleAction(ctx.getContext(), eventName, Integer.parseInt(delay) * 60 * 1000L);
        }
    }
}
