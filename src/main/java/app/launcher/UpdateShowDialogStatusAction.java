/*
 * Records that a dialog group was shown by setting to true a default shared preference named after
 * the dialogGroup entry of the event params. An empty or missing group is skipped, and commit()
 * writes synchronously.
 */
package app.launcher;

import android.preference.PreferenceManager;

import java.util.Map;

public class UpdateShowDialogStatusAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		String showedDialogGroup = eventContext.getParams().get("dialogGroup");
		Logger.i("UpdateShowDialogStatusAction", "update dialog_group:" + showedDialogGroup);
		if (!StringUtils.isEmpty(showedDialogGroup)) {
			PreferenceManager.getDefaultSharedPreferences(eventContext.getContext()).edit().putBoolean(showedDialogGroup, true).commit();
		}
	}

}
