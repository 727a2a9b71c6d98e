package app.launcher;

import android.view.View;

import com.zenvolio.mobilemd.R;

/**
 *  REMINDER Alert Display
 *
 *  This alert is just for displaying a message
 */
public class ReminderNotificationRenderer extends AbstractNotificationRenderer {

    /**
     * Plain reminder that only shows a message. The icon and text come from here, and the base
     * class builds the view.
     */
    @Override
    public int getIconResId() {
        return R.drawable.ic_reminder;
    }

    @Override
    protected String getExpandedText() {
        return getString(R.string.sticky_notification_content_remind);
    }

    @Override
    protected View createExpandedView(){
        // Adds nothing to the base view. It stays only as a place to override later.
        return super.createExpandedView();
    }
}
