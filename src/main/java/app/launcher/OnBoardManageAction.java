/*
 * Marks an onboarding event in OnBoardManager from the key and value parameters, both of which
 * must be present.
 */
package app.launcher;

import java.util.Map;

public class OnBoardManageAction implements EventAction {

	@Override
	public void execute(EventContext context, Map<String, String> parameters) {
		String key = parameters.get(ConditionKeys.ParamKey.key.name());
		String value = parameters.get(ConditionKeys.ParamKey.value.name());
		if (key == null || value == null) {
			Logger.w("OnBoardManageAction", "parameters is not valid!");
			return;
		}

		OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);
		// Boolean.valueOf gives true only for "true" in any letter case; any other value marks the
		// key false.
		onBoardManager.markEvent(key, Boolean.valueOf(value));
	}

}
