/*
 * Renders a notification card that invites the user to try the app as the home launcher. The
 * expanded view shows a string resource with its web addresses made tappable. Not now dismisses
 * the card. Try it opens a popup whose positive button relaunches home. Each tap path logs its own
 * onboarding event, which separates a refusal, an interest and a confirmed launcher switch.
 */
package app.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class LauncherNotUsedRenderer extends AbstractNotificationRenderer {

    @Override
    public int getIconResId() {
        return R.drawable.ic_location;
    }

    @Override
    protected View createExpandedView() {
        // The layout is inflated with a null root, so it is not attached to any parent here; the
        // returned view is the whole expanded content.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.vpl_notification, null);
        CustomTextView locationNotificationTxt = (CustomTextView) layout
                .findViewById(R.id.vpl_notification_txt);

        // A SpannableString is needed because Linkify.addLinks adds URL spans in place; with
        // WEB_URLS only web addresses in the text become links.
        SpannableString s = new SpannableString(activity.getString(R.string.launcher_not_used_content));
        Linkify.addLinks(s, Linkify.WEB_URLS);
        locationNotificationTxt.setText(s);
        // Without LinkMovementMethod the link spans would be drawn, but taps on them would not be
        // handled.
        locationNotificationTxt.setMovementMethod(LinkMovementMethod.getInstance());

        return layout;
    }

    @Override
    protected String getAnalyticsKey() {
        return activity.getString(R.string.launcher_not_used_title);
    }

    @Override
    protected List<CardAction> getSubItems() {
        List<CardAction> cards = new ArrayList<CardAction>();

        cards.add(new CardAction(activity.getLayoutInflater(), -1, activity.getString(R.string.not_now),
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        dismiss();
                        Analytics.getInstance().logUsage(System.currentTimeMillis(), Analytics.ActivityType.OnboardDialog,
                                Analytics.ActionType.ONBOARD_NOTIFICATION_NOT_NOW);
                    }
                }));
        cards.add(new CardAction(activity.getLayoutInflater(), -1, activity.getString(R.string.try_it),
                new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Only the first text line is used; the second text and the middle button
                        // are hidden, so the popup shows a single message.
                        CustomPopupDialog dialog = new CustomPopupDialog(getActivity());
                        dialog.getText1View().setText(R.string.set_default_home);
                        dialog.getText2View().setVisibility(View.GONE);
                        dialog.getMiddleButtonLayout().setVisibility(View.GONE);
                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Relaunching home and the SET_LAUNCHER event happen only on the
                                // positive button; closing the popup any other way logs nothing
                                // further.
                                LauncherUtils.relaunchHome(activity);
                                Analytics.getInstance().logUsage(System.currentTimeMillis(),
                                        Analytics.ActivityType.OnboardDialog, Analytics.ActionType.ONBOARD_NOTIFICATION_SET_LAUNCHER);
                            }
                        });
                        dialog.show();
                        // The TRY_IT event is logged on the tap itself, before the user answers
                        // the popup, and the card is dismissed once the popup is shown.
                        dismiss();
                        Analytics.getInstance().logUsage(System.currentTimeMillis(), Analytics.ActivityType.OnboardDialog,
                                Analytics.ActionType.ONBOARD_NOTIFICATION_TRY_IT);
                    }
                }));
        return cards;
    }
}
