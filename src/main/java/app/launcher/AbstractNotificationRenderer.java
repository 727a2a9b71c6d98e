/*
 * Base card for alert notifications. After bind() supplies an Alert, populateBody() inflates the
 * notification frame, tints the header icon by the alert's priority level, shows the log time,
 * wires swipe-to-dismiss and expands the card at once. Expansion builds the body one time through
 * the overridable createExpandedView(), getExpandedText() and getSubItems() hooks. It also adds a
 * settings checkbox when the alert registry flags the alert. Dismissal, by swipe or from a
 * subclass, logs the event, removes the card view and drops the alert from the alert manager's UI
 * channel.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomTextView;
import com.zenvolio.mobilemd.common.widget.SwipeInterceptingLinearLayout;

import java.util.List;

import app.launcher.Alert.AlertCategory;
import app.launcher.Alert.AlertChannel;
import app.launcher.Alert.AlertSubCategory;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

/**
 * Notification card
 */
public abstract class AbstractNotificationRenderer extends AsyncCard implements Card {
    /**
     * Set by bind(), which must run before populateBody(); every later method reads it, and
     * dismiss() does nothing while it is null.
     */
    protected Alert item;
    /**
     * Kept from populateBody() so that subclass createExpandedView() overrides can inflate
     * layouts; it is stored before setExpanded(true) builds the body.
     */
    protected LayoutInflater inflater;
    /**
     * Built on the first expand and reused afterwards, including when it is moved into a new body.
     */
    private View expandedView;
    private boolean dontRemind;
    /**
     * True only after a successful expand; scrollToItem() does nothing while it is false.
     */
    private boolean expanded;
    private int animationDuration;
    /**
     * Created by the default createExpandedView(); setExpandedText() needs it, so a subclass that
     * replaces that view without calling super cannot use setExpandedText().
     */
    private CustomTextView messageView;
    /**
     * Found inside rootLayout after the frame is inflated; the expanded content is inserted here
     * at index 0.
     */
    private LinearLayout body;
    /**
     * Fetched once when the card object is constructed; it decides whether the settings checkbox
     * appears.
     */
    private AlertRegistry rules = ComponentFactory.getComponent(AlertRegistry.class);

    /**
     * Maps an alert priority to the tint of the card icon; INFORMATIONAL and LEARNING share the
     * same color.
     */
    enum Level {

        CONCERN(1, R.color.light_red),
        REAL_TIME_AWARE(2, R.color.light_orange),
        INFORMATIONAL(3, R.color.light_green),
        LEARNING(4, R.color.light_green);
        private int value;
        private int colorRes = 0;

        Level(int value, int colorRes) {
            this.value = value;
            this.colorRes = colorRes;
        }


        /**
         * Linear search over the constants by numeric value; for example, priority 2 gives
         * REAL_TIME_AWARE and its light orange tint, and a value outside 1 to 4 returns null.
         */
        public static Level fromValue(int value) {
            for (Level level : Level.values()) {
                if (value == level.value) {
                    return level;
                }
            }
            return null;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public void onEvent(SocialShareManager manager) {
    }

    /**
     * Category of the bound alert, or null before bind().
     */
    public AlertCategory getState() {
        return item != null ? item.getCategory() : null;
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout container) {
        Logger.v("AbstractNotificationRenderer", "OnCreateView for " + String.valueOf(getClass()));
        this.inflater = inflater;
        animationDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The body lookup below goes through rootLayout, so the frame is attached to the container
        // first.
        LinearLayout notificationView = (LinearLayout) inflater.inflate(R.layout.notification_item_view, null);
        container.addView(notificationView);

        body = (LinearLayout) rootLayout.findViewById(R.id.notification_item_body_id);

        Level level = Level.fromValue(item.getPriority());

        ImageView headerTitle = (ImageView) rootLayout.findViewById(R.id.card_icon_id);
        headerTitle.setImageResource(getIconResId());
        // MULTIPLY blends the level color into the icon's pixels rather than replacing them.
        headerTitle.setColorFilter(activity.getResources().getColor(level.colorRes), PorterDuff.Mode.MULTIPLY);

        TextView extra = (TextView) rootLayout.findViewById(R.id.card_title_extra);
        extra.setText(DateUtil.formatTime(item.getLogTime().getTime(), activity));

        // Swipe handling lives on the card root; the callback checks isDismissable() again on
        // every gesture.
        rootLayout.setSwipeCallback(createSwipeListener());
        // Cards open already expanded, so the expanded content and its actions are built during
        // populateBody().
        setExpanded(true);

        // Non-dismissable cards also hide the swipe area, when the body has one.
        if (!isDismissable()) {
            LinearLayout swipeLayout = (LinearLayout) body.findViewById(R.id.swipe_layout_id);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.GONE);
            }
        }

        AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);
        if (alertManager.isNew(item)) {
            showAlertIndicator();
        }

    }

    /**
     * A swipe logs USER_SWIPED and then takes the same dismiss() path as other removals, which
     * logs DISMISS as well.
     */
    private SwipeInterceptingLinearLayout.SwipeCallback createSwipeListener() {
        SwipeInterceptingLinearLayout.SwipeCallback callback = new SwipeInterceptingLinearLayout.SwipeCallback() {
            @Override
            public void onSwipe(View view) {
                logEvent(ActionType.USER_SWIPED);
                dismiss();
            }

            @Override
            public boolean isSwipeEnabled() {
                return isDismissable();
            }
        };
        return callback;
    }

    /**
     * Uses an empty sub-category name when the alert has none; the category must be non-null
     * because its name() is read directly.
     */
    private void logEvent(ActionType actionType) {
        String subCategoryName = "";
        AlertSubCategory subCategory = item.getSubCategory();
        if (null != subCategory) {
            subCategoryName = subCategory.name();
        }
        EventLogger.logEvent(ActivityType.AbstractNotificationRenderer, actionType,
        		item.getTriggerEvent(),
                item.getCategory().name(), subCategoryName, item.getAdditionalColumn1());
    }

    /**
     * Acts only on an expanded card inside the activity's card scroller; the scroll is posted so
     * it runs after pending layout, when rootLayout.getTop() holds the card's offset within its
     * parent.
     */
    public void scrollToItem() {
        if (expanded) {

            final ScrollView scrollView = (ScrollView) activity.findViewById(R.id.card_scroller_view_id);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        int y = rootLayout.getTop();
                        scrollView.scrollTo(0, y);
                    }
                });
            }
        }
    }

    public void setExpanded(boolean expand) {
        if (expand) {
            // The body is built only on first expand; later calls toggle visibility.
            if (expandedView == null) {
                expandedView = createExpandedView();
                // A null view leaves expanded false and the body's visibility unchanged, so a
                // later call tries to build the content again.
                if (expandedView == null) {
                    Logger.e("AbstractNotificationRenderer", "expandItem returned NULL ");
                    return;
                }
                // Index 0 puts the expanded content above whatever the body already holds, such as
                // the swipe area.
                body.addView(expandedView, 0);
                // The checkbox is added only when the alert registry reports the alert as
                // suppressed.
                if (isEligible(item)) {
                    showDontRemindCheckbox();
                }
                List<CardAction> subItems = getSubItems();
                if (subItems != null && subItems.size() > 0) {
                    addActions(subItems);
                }
            } else if (expandedView.getParent() != body) {
                // refresh() gives the card a new body; the content built once moves into it.
                ((ViewGroup) expandedView.getParent()).removeView(expandedView);
                body.addView(expandedView, 0);
            }
            expanded = true;
            body.setVisibility(View.VISIBLE);
        } else {
            // Collapsing hides the body but keeps expandedView, so the next expand reuses it
            // without rebuilding.
            body.setVisibility(View.GONE);
            expanded = false;
        }
    }

    private boolean isEligible(Alert item) {
        return rules.isSuppressed(item);
    }

    private void showAlertIndicator() {
        LinearLayout indicator = (LinearLayout) rootLayout.findViewById(R.id.alert_indicator);
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The box starts from the store's current flag; each toggle logs the new value against the
     * analytics key and writes it back through setDontRemind() with the application context.
     */
    private void showDontRemindCheckbox() {
        boolean isDontRemind = isDontRemindSet();
        CompoundButton checkBox = addCheckBox(activity.getString(R.string.dont_remind_me_checkbox_text), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventLogger.logEvent(ActivityType.AbstractNotificationRenderer, ActionType.DONT_REMIND_ME_CHECKED,
                		getAnalyticsKey(), String.valueOf(buttonView.isChecked()));
                setDontRemind(ApplicationMobileMD.getAppContext(), item, buttonView.isChecked());

            }
        });
        checkBox.setChecked(isDontRemind);
    }

    private boolean isDontRemindSet() {
        AlertSettingsStore alertSettingsStore = AlertSettingsStore.create(activity);
        AlertSubCategory subCategory;
        // Alerts whose state contains "pair" are keyed by category alone with a null sub-category;
        // setDontRemind() uses the same rule, so reads and writes hit the same setting.
        if (item.getState() != null && item.getState().contains("pair")) {
            subCategory = null;
        } else {
            subCategory = item.getSubCategory();
        }
        return alertSettingsStore.isAlertEnabled(item.getCategory(), subCategory);
    }

    /**
     * Default body: a plain text view at 15sp; when getExpandedText() returns null the text is
     * left unset.
     */
    protected View createExpandedView() {
        messageView = new CustomTextView(activity);
	    String string = getExpandedText();
	    if (string != null) {
		    messageView.setText(string);
	    }
        messageView.setTextSize(15f);
        return messageView;
    }

    protected void setExpandedText(String text) {
        messageView.setText(text);
    }

    protected String getExpandedText() {
        return null;
    }

    /**
     * The card title is the alert's summary text, or what a subclass gives as its key.
     */
    @Override
    public String getTitle() {
        return getAnalyticsKey();
    }

    /**
     * Text resolved from the category and sub-category; it serves both as the card title and as
     * the analytics label.
     */
    protected String getAnalyticsKey() {
        return NotificationTextResolver.INSTANCE.getNotificationText(activity, item.getCategory(), item.getSubCategory());
    }

    /**
     * Must be called before the card is populated; dontRemind is only stored here.
     */
    public void bind(Alert item, boolean dontRemind) {
        this.item = item;
        this.dontRemind = dontRemind;
    }

    @Override
    public abstract int getIconResId();

    @Override
    protected void loadData() {

    }

    /**
     * Removes the card view from its parent, then removes the alert from the manager's UI channel;
     * with no bound alert nothing happens.
     */
    protected void dismiss() {
        Logger.v("AbstractNotificationRenderer", "onDismiss, suiciding");
        if (item != null) {
            logEvent(ActionType.DISMISS);
            parent.removeView(rootLayout);
            if (item != null) {
            	ComponentFactory.getComponent(AlertManager.class).removeAlert(AlertChannel.UI, item);
            }
        }
    }

    /**
     * Subclasses return false to block swipes and hide the swipe area.
     */
    protected boolean isDismissable() {
        return true;
    }

    protected List<CardAction> getSubItems() {
        return null;
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    /**
     * Stores the value as the enabled flag under the same category and sub-category key that
     * isDontRemindSet() reads.
     */
    public void setDontRemind(Context context, Alert alert, final boolean dontRemind) {
        AlertSettingsStore alertSettingsStore = AlertSettingsStore.create(context);
        AlertSubCategory subCategory;
        if (alert.getState() != null && alert.getState().contains("pair")) {
            subCategory = null;
        } else {
            subCategory = alert.getSubCategory();
        }
        alertSettingsStore.setAlertEnabled(alert.getCategory(), subCategory, dontRemind);
    }

    /**
     * Non-cancelable, so the dialog closes only through its OK button, whose empty listener relies
     * on the dialog dismissing itself after a button click.
     */
    public void showErrorDialog(final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
