/*
 * Starts LocationSetupActivity in a new task with a LOCATION_ID extra of 0, and does nothing when
 * the event has no context.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;

import java.util.Map;

public class OpenLocationSetupAction implements EventAction {

	@Override
	public void execute(EventContext eventContext, Map<String, String> parameters) {
		Context context = eventContext.getContext();
		if (context != null) {
			Intent intent = new Intent(context, LocationSetupActivity.class);
			intent.putExtra("LOCATION_ID", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
