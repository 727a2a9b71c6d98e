/*
 * Hands the eventName parameter to OnBoardManager as the next onboarding event. Without that
 * parameter it logs a warning and changes nothing.
 */
package app.launcher;

import java.util.Map;

public class OnBoardEventScheduleAction implements EventAction{

	@Override
	public void execute(EventContext context, Map<String, String> parameters) {
		String next = parameters.get(ConditionKeys.ParamKey.eventName.name());
		if(next == null){
			Logger.w("OnBoardEventScheduleAction","parameters is not valid!");
			return;
		}
		OnBoardManager onBoardManager = ComponentFactory.getComponent(OnBoardManager.class);
		onBoardManager.setNextEvent(next);
		Logger.i("OnBoardEventScheduleAction","next event:"+next+" is set!");
	}
}
