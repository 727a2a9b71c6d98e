/*
 * Card shown after the default home screen choice is cleared; it offers an action to set this
 * launcher as the home screen again.
 */
package app.launcher;

import android.view.View;

import com.zenvolio.mobilemd.R;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

/**
 * Card shown when the default launcher has been cleared.
 */
public class DefaultLauncherClearedRenderer extends AbstractNotificationRenderer {
    @Override
    protected View createExpandedView() {
        // A click sends the SET_HOMESCREEN onboarding action, logs it and dismisses the card,
        // which also removes the alert from the manager; super still builds the default text view.
        CardAction action = addAction(0, activity.getString(R.string.set_homescreen), null);
        action.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventUtil.sendAction(activity, OnboardingAction.SET_HOMESCREEN.getKey());
                EventLogger.logEvent(ActivityType.DefaultLauncherClearedRender, ActionType.SET_IS_HOMESCREEN);
                dismiss();
            }
        });

        return super.createExpandedView();
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_default_launchable_icon;
    }

    @Override
    protected String getExpandedText() {
        return activity.getResources().getString(R.string.mobie_launcher_cleared_content);
    }
}
