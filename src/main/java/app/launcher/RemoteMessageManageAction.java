/*
 * Updates one field of a stored message through LocationInfoDataAccess using the key, value and
 * messageId parameters. If any of them is missing, it logs a warning and stops.
 */
package app.launcher;

import java.util.Map;

public class RemoteMessageManageAction implements EventAction {

	@Override
	public void execute(EventContext context, Map<String, String> parameters) {
		String key = parameters.get(ConditionKeys.ParamKey.key.name());
		String value = parameters.get(ConditionKeys.ParamKey.value.name());
		String messageId = parameters.get(ConditionKeys.ParamKey.messageId.name());

		if (key == null || value == null || messageId == null) {
			Logger.w("RemoteMessageManageAction", "parameters is not valid!");
			return;
		}

		LocationInfoDataAccess db = LocationInfoDataAccess.getInstance();
		// Integer.valueOf throws NumberFormatException when messageId is not a whole number.
		db.updateMessage(Integer.valueOf(messageId), key, value);

		Logger.d("RemoteMessageManageAction", context.getIntent().getAction() + " expired message for " + messageId);
		
	}

}
