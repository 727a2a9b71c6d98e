package app.launcher;

import android.content.pm.ActivityInfo;

/**
 * Callback interface to notify when an activity is chosen.
 */
public interface ActivityChosenCallback {
	/**
	 * Receives the ActivityInfo of the activity that was chosen.
	 */
	public void onActivityChosen(ActivityInfo activityInfo);
}
