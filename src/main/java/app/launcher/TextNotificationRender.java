/*
 * Shows an alert whose content is packed into its state string. RenderParams.parse splits that
 * string into id, icon name, title, body, category and action tags, and the renderer draws the
 * body as HTML with message variables replaced. createExpandedView inflates a layout holding the
 * main text plus three optional views that start hidden, then calls the createSwipeListener hook
 * so subclasses can add buttons and use those views. The recommend and welcome categories render
 * image tags as an app icon.
 */
package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomTextView;

public class TextNotificationRender extends AbstractNotificationRenderer {
    /**
     * Filled in onCreate; other members read it, so onCreate must run before them.
     */
    protected TextNotificationRender.RenderParams params;
    protected View notificationText;
    protected View commonTextView;
    protected View socialShareView;
    protected View feedbackView;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        params = TextNotificationRender.RenderParams.parse(item);
    }

    @Override
    protected String getAnalyticsKey() {
        String title = params.title;
        // Empty or null titles give an empty key.
        return StringUtils.isEmpty(title) ? "" : title;
    }

    @Override
    public int getIconResId() {
        int icon = 0;
        // A custom icon name is used only for onboarding alerts; a name that resolves to no
        // drawable (id 0) falls back to the reminder icon.
        if (Alert.AlertSubCategory.ONBOARDING.equals(item.getSubCategory())) {
            String id = params.iconName;
            if (!StringUtils.isEmpty(id)) {
                icon = ResourceUtil.getResourceId(activity, id, "drawable");
            }
        }
        return icon == 0 ? R.drawable.ic_reminder: icon;
    }

    @Override
    protected View createExpandedView() {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout notificationView = (LinearLayout) inflater.inflate(
                R.layout.vpl_notification, null);
        notificationText = notificationView.findViewById(R.id.vpl_notification_txt);
        commonTextView =  notificationView.findViewById(R.id.common_text_view_id);
        // The common text, share and feedback views start hidden; subclasses reveal them when they
        // switch pages.
        commonTextView.setVisibility(View.GONE);
        socialShareView =  notificationView.findViewById(R.id.social_share_id);
        socialShareView.setVisibility(View.GONE);
        feedbackView =  notificationView.findViewById(R.id.feedback_id);
        feedbackView.setVisibility(View.GONE);
        CustomTextView notification = (CustomTextView) notificationView.findViewById(R.id.vpl_notification_txt);
        String content = params.text;


        // Runs after the view fields are assigned, so a subclass hook can use them, and before the
        // body is set.
        createSwipeListener();



        // A null body leaves the text view as inflated; otherwise message variables are
        // substituted before formatting.
        if (content != null) {
            MessageVariableManager msgMgr = ComponentFactory.getComponent(MessageVariableManager.class);
            content = msgMgr.replaceVariables(content);
            setFormattedText(notification, content);
        }

        return notificationView;
    }

    protected void createSwipeListener() {
    }

    /**
     * Chooses how HTML is rendered by category, which is parsed afresh from the alert on each
     * call. Recommend embeds the cool app's icon when such an app exists, welcome always embeds
     * the swipe icon, and all other categories get plain HTML.
     */
    protected void setFormattedText(TextView statusmsg, String statusMsg) {
        if ("recommend".equalsIgnoreCase(RenderParams.parse(item).category)) {
            AppInfo info = showDontRemindCheckbox();
            if (info != null) {
                setTextWithImages(statusmsg, statusMsg, info);
            } else {
                statusmsg.setText(Html.fromHtml(statusMsg));
            }
        } else if ("welcome".equalsIgnoreCase(RenderParams.parse(item).category)) {
            AppInfo info = new AppInfo("welcome", activity.getResources().getDrawable(R.drawable.ic_swipe_notification));
            if (info != null) {
                setTextWithImages(statusmsg, statusMsg, info);
            } else {
                statusmsg.setText(Html.fromHtml(statusMsg));
            }
        } else {
            statusmsg.setText(Html.fromHtml(statusMsg));
        }
    }

    /**
     * Every image tag in the HTML, whatever its source, gets the same icon, bounded to a square of
     * the tutorial icon size.
     */
    private void setTextWithImages(TextView statusmsg, String statusMsg, final AppInfo coolApp) {
        statusmsg.setText(Html.fromHtml(statusMsg,
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable d = coolApp.getIcon();
                        int size = activity.getResources().getDimensionPixelOffset(R.dimen.tutorial_icon_size);
                        d.setBounds(0, 0, size, size);
                        return d;
                    }
                }, null));
    }

    /**
     * Onboarding alerts ask the manager to find a cool app, while others read its current one;
     * callers check the result for null.
     */
    protected AppInfo showDontRemindCheckbox() {
        AppInfo info;
        if(Alert.AlertSubCategory.ONBOARDING.equals(item.getSubCategory())) {
            info = ComponentFactory.getComponent(OnBoardManager.class).findCoolApp();
        } else {
            info = ComponentFactory.getComponent(OnBoardManager.class).getCoolApp();
        }

        return info;
    }



    public static class RenderParams {
        public String id;
        public String iconName;
        public String title;
        public String text;
        public String category;
        public String[] tags;
        public String[] args;

        public static RenderParams parse(Alert alert){
            RenderParams params = new RenderParams();
            // id, text, title and category default to empty strings; iconName, tags and args stay
            // null when not supplied.
            params.id = params.text = params.title = params.category = "";
            // "&@" sequences become commas before the split on "|", so a field can contain commas
            // but not pipes.
            String s = alert.getState().replaceAll("&@", ",");
            String[] fields = s.split("\\|");
            // MOBIE_GRAMS states need more than three fields: field 0 is the id, and fields 2 and
            // 3 are remote string keys for the title and body.
            if (alert.getCategory().equals(Alert.AlertCategory.MOBIE_GRAMS)) {
                if ( fields != null && fields.length > 3) {
                    params.id = fields[0];
                    RemoteStringManager mgr = ComponentFactory.getComponent(RemoteStringManager.class);
                    params.title = mgr.getString(fields[2]);
                    params.text = mgr.getString(fields[3]);
                }
            } else {
                // Other categories need at least five fields: 0 id, 1 icon name, 3 title key, 4
                // body key, optional 5 category, 7 action tags and 8 body arguments, each list
                // split on "@@". E.g. "7|ic_a|x|t|b|recommend|y|ok<OK>@@install_now(Install)"
                // gives category recommend and two tags. Java's split drops trailing empty fields,
                // so an empty tail does not count toward the length.
                if ( fields != null && fields.length >= 5) {
                    RemoteStringManager mgr = ComponentFactory.getComponent(RemoteStringManager.class);
                    params.id = fields[0];
                    params.iconName = fields[1];
                    params.title = mgr.getString(fields[3]);
                    if (fields.length> 5) {
                        params.category = fields[5];
                    }
                    if (fields.length > 7) {
                        String actionString = fields[7];
                        if (!StringUtils.isEmpty(actionString)) {
                            params.tags = actionString.split("@@");
                        }
                    }
                    if (fields.length > 8) {
                        String argString = fields[8];
                        if (!StringUtils.isEmpty(argString)) {
                            params.args = argString.split("@@");
                        }
                    }
                    // The body is resolved last so the parsed arguments can be passed to it.
                    params.text = mgr.getString(fields[4], params.args);
                }
            }
            return params;
        }
    }
}
