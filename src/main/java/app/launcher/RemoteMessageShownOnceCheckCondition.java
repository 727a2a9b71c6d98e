/*
 * Decides whether the persisted remote message with the given id is still unshown, by reading its
 * "alreadyShown" Boolean entry from LocationInfoDataAccess.
 */
package app.launcher;

import java.util.List;
import java.util.Map;

public class RemoteMessageShownOnceCheckCondition implements EventCondition {

    @Override
    public boolean evaluate(final EventContext conditionContext, final Map<String, String> params) {
        final String tag = "RemoteMessageShownOnceCheckCondition";
        final String key = ConditionKeys.ParamKey.key.name();
        final String exp = ConditionKeys.ParamKey.value.name();
        final String msgIdStr = ConditionKeys.ParamKey.messageId.name();

        final String keyName = params.get(key);
        final String expValue = params.get(exp);
        final String messageId = params.get(msgIdStr);

        // key, value and messageId must all be present; messageId must also be numeric, or
        // Integer.valueOf throws.
        if (keyName == null || expValue == null || messageId == null) {
            Logger.w(tag, "parameters is not valid!");
            return false;
        }

        final LocationInfoDataAccess locationInfoDAccess = LocationInfoDataAccess.getInstance();

        Integer mId = Integer.valueOf(messageId);

        List<LocationInfoDataAccess.RemoteMessage> messages = locationInfoDAccess.getMessages(mId);

        // If no entries are stored for the id, the check fails.
        if(messages == null || messages.size() == 0) {
            Logger.w(tag, "no persisted message for " + messageId);
            return false;
        }

        for (LocationInfoDataAccess.RemoteMessage msg : messages) {
            String k = msg.key;
            String v = msg.value;
            String t = msg.dataType;

            // Only the first entry with key alreadyShown and type Boolean (both ignoring case)
            // decides: a stored "true" returns false, and any other text returns true.
            if ("alreadyShown".equalsIgnoreCase(k)  && "Boolean".equalsIgnoreCase(t)) {
                Logger.i(tag, "messageValue for " + messageId + " :" + v);
                return !Boolean.valueOf(v);
            }
        }

        // Entries without such a flag fail the check.
        return false;
    }
}
