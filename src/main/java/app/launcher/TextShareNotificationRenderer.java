/*
 * Builds a notification view from the vpl_notification layout. It hides the plain text and
 * feedback views and shows a common text view plus a share chooser. Before formatting,
 * MessageVariableManager replaces the variables in the text from params. When params.text is null,
 * the common text view is still shown but no text is set. The inherited view fields are assigned
 * here before createSwipeListener runs.
 */
package app.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.InnoChooser;

public class TextShareNotificationRenderer extends MobieGramsDialogRender {

    @Override
    protected View createExpandedView() {

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.vpl_notification, null);

        notificationText = layout.findViewById(R.id.vpl_notification_txt);
        notificationText.setVisibility(View.GONE);
        feedbackView = layout.findViewById(R.id.feedback_id);
        feedbackView.setVisibility(View.GONE);

        commonTextView = layout.findViewById(R.id.common_text_view_id);
        commonTextView.setVisibility(View.VISIBLE);

        String commonTextValue = params.text;
        if (commonTextValue != null){
            commonTextValue = ComponentFactory.getComponent(MessageVariableManager.class).replaceVariables(commonTextValue);
            setFormattedText((TextView) commonTextView, commonTextValue);
        }

        socialShareView = layout.findViewById(R.id.social_share_id);
        socialShareView.setVisibility(View.VISIBLE);
        setupShareChooser((InnoChooser) socialShareView);

        createSwipeListener();

        return layout;
    }
}
