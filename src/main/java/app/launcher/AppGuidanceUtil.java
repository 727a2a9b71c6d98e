package app.launcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

/**
 * First-run hints of the collection page. The steps are done in order; doing the current step
 * moves on to the next, and the hint of the current step is shown once per launcher start.
 */
public final class AppGuidanceUtil {

    private static final String KEY_STEP = "pref_app_guidance_step";

    /**
     * Lives only as long as the process, so after the launcher process restarts the current hint
     * is shown again.
     */
    private static int lastShownIndex = -1;

    private AppGuidanceUtil() {
    }

    /**
     * Called when the user did what the step asks for.
     */
    public static void showGuidance(Activity activity, GuidanceStep step, View rootView) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int current = prefs.getInt(KEY_STEP, 0);
        // Only the current step advances the stored step. An earlier or later step does nothing,
        // so steps cannot be skipped.
        if (step.getIndex() == current) {
            prefs.edit().putInt(KEY_STEP, current + 1).apply();
            Logger.d("AppGuidanceUtil", "guidance step " + step.getStepNumber() + " done");
        }
    }

    public static void showCurrentGuidance(Activity activity, View rootView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int current = PreferenceManager.getDefaultSharedPreferences(activity).getInt(KEY_STEP, 0);
        GuidanceStep[] steps = GuidanceStep.values();
        // Past the last step there is nothing left to show.
        if (current >= steps.length || current == lastShownIndex) {
            return;
        }
        GuidanceStep step = steps[current];
        if (step.getTargetViewId() != 0 && rootView != null) {
            View target = rootView.findViewById(step.getTargetViewId());
            if (target != null) {
                target.setVisibility(step.getVisibility());
            }
        }
        Toast.makeText(activity, step.getTextResId(), Toast.LENGTH_LONG).show();
        lastShownIndex = current;
    }
}
