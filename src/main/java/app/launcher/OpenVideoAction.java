/*
 * Builds a video intent through IntentFactory for the videoId parameter and starts it in a new
 * task. A missing videoId is passed on as null.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class OpenVideoAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();
		if (context != null) {
			String videoId = parameters.get("videoId");
			Intent intent = IntentFactory.createVideoIntent(context, videoId, true, false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
