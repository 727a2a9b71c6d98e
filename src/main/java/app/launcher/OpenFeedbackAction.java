/*
 * Starts FeedbackActivity in a new task from the event's context, and does nothing when the
 * context is null.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.ui.FeedbackActivity;

import java.util.Map;

public class OpenFeedbackAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();
		if (context != null) {
			Intent intent = new Intent(context, FeedbackActivity.class);
			// NEW_TASK lets a non-Activity context start the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
