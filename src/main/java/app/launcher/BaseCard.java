/*
 * Base class for cards. createView inflates the card layout through inflateCard, which sets up the
 * title, subtitle, icon, optional close button and help body, then calls the subclass's
 * populateBody to fill the body. onResume runs onStart then onCardShown, and onPause runs
 * onCardHidden then onStop. The activity must be set through setActivity or onAttach before the
 * card is built, because the close and help animations and the string and drawable helpers read
 * from it. Actions and checkboxes added afterwards go into action holders with dividers between
 * them.
 */
package app.launcher;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SwipeInterceptingLinearLayout;

import java.util.List;

public abstract class BaseCard implements Card {
    /**
     * Null until setActivity is called; every resource helper and animation load reads it.
     */
    public Activity activity;
    protected View closeButton;
    protected View aboutButton;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView extraTitleView;
    protected LinearLayout helpBody;
    /**
     * Set by inflateCard. refresh, clearActions and the add methods all look up views inside it,
     * so they must run after createView.
     */
    protected SwipeInterceptingLinearLayout rootLayout;
    protected LayoutInflater inflater;
    protected ViewGroup parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
	// Start comes before shown, and onPause runs the same pair in reverse order.
	onStart();
	onCardShown();
    }

    @Override
    public void onPause() {
	onCardHidden();
	onStop();
    }

    /**
     * Hooks of a card coming on screen and leaving it; onResume and onPause run them.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onCardShown() {
    }

    public void onCardHidden() {
    }

    /**
     * A host that shows a single card hands it the activity through this before building it.
     */
    public void onAttach(Activity activity) {
	setActivity(activity);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
	return inflateCard(inflater, parent, R.layout.card_view);
    }

    public View inflateCard(LayoutInflater inflater, ViewGroup parent,
	    int layoutId) {
	rootLayout = (SwipeInterceptingLinearLayout) inflater.inflate(layoutId, null);
	this.parent = parent;
	this.inflater = inflater;
	this.titleView = (TextView) rootLayout.findViewById(R.id.card_title_id);
	String title = getTitle();
	// A null, empty or whitespace-only title hides the title row and, if the layout has one, its
	// separator.
	if ((title == null) || (title.trim().equals(""))) {
	    rootLayout.findViewById(R.id.card_title_view).setVisibility(View.GONE);
	    View seperatorVu = rootLayout.findViewById(R.id.card_title_seperator);
	    if (seperatorVu != null) {
		seperatorVu.setVisibility(View.GONE);
	    }
	}
	// The title is parsed as HTML, so markup returned by getTitle is shown styled; null becomes an
	// empty string.
	titleView.setText(title == null ? "" : Html.fromHtml(title));
	extraTitleView = (TextView) rootLayout.findViewById(R.id.card_title_extra);
	extraTitleView.setText(getSubtitle());
	int iconResId = getIconResId();
	iconView = (ImageView) rootLayout.findViewById(R.id.card_icon_id);
	// A positive id shows that image, 0 (the default) hides the icon, and a negative id leaves the
	// layout's own image as it is.
	if (iconResId > 0) {
	    iconView.setImageResource(iconResId);
	} else if (iconResId == 0) {
	    iconView.setVisibility(View.GONE);
	}

	closeButton = rootLayout.findViewById(R.id.close_card_id);
	if (isCloseable()) {
	    setupCloseButton();
	} else if (closeButton != null) {
	    closeButton.setVisibility(View.GONE);
	}

	aboutButton = rootLayout.findViewById(R.id.card_about_id);
	if (hasHelpBody()) {
	    // Must set helpBody first so onBodyInflated can use it
	    helpBody = (LinearLayout) rootLayout.findViewById(R.id.help_card_body_id);
	    onBodyInflated(inflater, helpBody);
	    setupHelpButton();
	} else if (aboutButton != null) {
	    aboutButton.setVisibility(View.GONE);
	}

	// Look for alert indicator, if exists make sure it's up front so it
	// shows it's image
	LinearLayout alertIndicatorLayout = (LinearLayout) rootLayout.findViewById(R.id.alert_indicator);
	RelativeLayout cardRootLayout = (RelativeLayout) rootLayout.findViewById(R.id.card_main);
	// Both views are optional in a card layout, so the reordering happens only when both exist.
	if ((cardRootLayout != null) && (alertIndicatorLayout != null)) {
	    cardRootLayout.bringChildToFront(alertIndicatorLayout);
	    cardRootLayout.invalidate();
	}

	populateBody(inflater, (LinearLayout) rootLayout.findViewById(R.id.card_body_id));

	return rootLayout;
    }

    /**
     * Rebuilds the body from the card's current data; does nothing before the card is built.
     */
    public void refresh() {
	if (rootLayout == null) {
	    return;
	}
	// The body is emptied before populateBody, so repeated refreshes replace its content instead
	// of adding to it.
	LinearLayout body = (LinearLayout) rootLayout.findViewById(R.id.card_body_id);
	body.removeAllViews();
	populateBody(inflater, body);
    }

    protected void onBodyInflated(LayoutInflater inflater, LinearLayout body) {
    }

    /**
     * Override if you want to show a help body. View must have an R.id.card_about_id element
     */
    protected boolean hasHelpBody() {
	return false;
    }

    protected void setupCloseButton() {
	if (closeButton != null) {
	    closeButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    rootLayout.setVisibility(View.GONE);
		    Animation zoomRightTopAnim = AnimationUtils.loadAnimation(
			    activity,
			    R.anim.zoom_into_right_top);
		    rootLayout.startAnimation(zoomRightTopAnim);

		}
	    });
	}
    }

    protected void setupHelpButton() {
	if (aboutButton != null) {
	    // With a help key, the body starts visible until it has been dismissed once, and the
	    // dismissal is remembered. Without one (the default is null), the body keeps the
	    // visibility the layout gives it, and nothing is stored.
	    final Settings2.CardType cardType = getHelpKey();
	    final Animation zoomFromRightTopAnim = AnimationUtils.loadAnimation(activity, R.anim.zoom_from_right_top);
	    final Animation zoomRightTopAnim = AnimationUtils.loadAnimation(activity, R.anim.zoom_into_right_top);

	    if (cardType != null) {
		// Hide the help body if the user has already dismissed it.
		if (PrefsUtil.getBoolean(activity, cardType.name(), false)) {
		    helpBody.setVisibility(View.GONE);
		} else {
		    // Show the help body and resize it after a delay.
		    helpBody.setVisibility(View.VISIBLE);
		    scheduleBodyResize();
		    bindHelpClick(zoomRightTopAnim, cardType);
		}
	    }

	    // Each tap on the about button shows and sizes the body right away, then binds the dismiss
	    // click again.
	    aboutButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    helpBody.setVisibility(View.VISIBLE);
		    resizeHelpBody();
		    helpBody.startAnimation(zoomFromRightTopAnim);

		    bindHelpClick(zoomRightTopAnim, cardType);
		}
	    });
	}

    }

    /**
     * The 1000 ms delay lets the card be laid out first, since resizeHelpBody reads rootLayout's
     * measured height.
     */
    protected void scheduleBodyResize() {
	if (helpBody.getVisibility() == View.VISIBLE) {
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    resizeHelpBody();
		}
	    }, 1000);
	}
    }

    private void bindHelpClick(final Animation zoomRightTopAnim,
	    final Settings2.CardType cardType) {
	// setOnClickListener keeps only one listener, so each call replaces the dismiss handler bound
	// before.
	helpBody.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		helpBody.setVisibility(View.GONE);
		helpBody.startAnimation(zoomRightTopAnim);
		// Remember that the user dismissed the help body.
		if (cardType != null) {
		    PrefsUtil.setBoolean(activity, cardType.name(), true);
		}
	    }
	});
    }

    /**
     * Key under which the help body's dismissal is stored; null by default.
     */
    protected Settings2.CardType getHelpKey() {
	return null;
    }

    /**
     * The help body's height is the card's measured height minus card_view_margin; for example,
     * 600 px measured and a 16 px margin give 584 px.
     */
    private void resizeHelpBody() {
	int cardFrameMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin);
	int cardFrameHeight = rootLayout.getMeasuredHeight() - cardFrameMargin;
	ViewGroup.LayoutParams helpLayoutParams = helpBody.getLayoutParams();
	helpLayoutParams.height = cardFrameHeight;
	helpBody.setLayoutParams(helpLayoutParams);
    }

    /**
     * Defaults to false, which hides the close button if the layout has one.
     */
    protected boolean isCloseable() {
	return false;
    }

    public abstract String getTitle();

    protected abstract void populateBody(LayoutInflater inflater,
	    LinearLayout content);

    protected Activity getActivity() {
	return activity;
    }

    public void setActivity(Activity activity) {
	this.activity = activity;
    }

    public View getView() {
	return rootLayout;
    }

    public int getIconResId() {
	return 0;
    }

    public CardAction addAction(int iconResId, String text, View.OnClickListener listener) {
	CardAction action = new CardAction(inflater, iconResId, text, listener);
	// Zero width with weight 1 by default; addAction with a weight or addWeightedAction change
	// these.
	appendView(action.getLayout(), 1);
	return action;
    }

    public void clearActions() {
	LinearLayout actionHolder = (LinearLayout) rootLayout.findViewById(R.id.card_action_holder_id);
	if (actionHolder != null) {
	    actionHolder.removeAllViews();
	}
    }

    public CardAction addAction(int iconResId, String text, View.OnClickListener listener, int weight) {
	CardAction action = new CardAction(inflater, iconResId, text, listener);
	appendView(action.getLayout(), weight);
	return action;
    }

    public CardAction addWeightedAction(int iconResId, String text, View.OnClickListener listener, int weight, int width) {
	CardAction action = new CardAction(inflater, iconResId, text, listener);
	appendWeightedView(action.getLayout(), weight, width);
	return action;
    }

    private void appendView(View view, int weight) {
	LinearLayout actionHolder = (LinearLayout) rootLayout.findViewById(R.id.card_action_holder_id);
	appendViewTo(view, 0, weight, actionHolder);
    }

    private void appendWeightedView(View view, int weight, int width) {
	LinearLayout actionHolder = (LinearLayout) rootLayout.findViewById(R.id.card_action_holder_id);
	appendViewTo(view, width, weight, actionHolder);
    }

    private void appendViewTo(View view, int width, int weight, LinearLayout actionHolder) {
	// With width 0, the weight sets each view's share of a horizontal holder: two actions of
	// weight 1 each get half, and a checkbox of weight 2 gets twice an action's share.
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
	view.setLayoutParams(params);
	// A divider is attached before every view except the first, so n views get n-1 dividers.
	if (actionHolder.getChildCount() > 0) {
	    inflater.inflate(R.layout.card_action_divider, actionHolder);
	}
	actionHolder.addView(view);
	// Made visible when the first view is added; clearActions only removes the holder's children
	// and leaves this view as it is.
	rootLayout.findViewById(R.id.card_action_bottom_view).setVisibility(View.VISIBLE);
    }

    protected void addActions(List<CardAction> actions) {
	// Vertical actions fill the holder's width instead of sharing it by weight.
	LinearLayout actionHolder = (LinearLayout) rootLayout.findViewById(R.id.vertical_card_action_holder_id);
	for (CardAction action : actions) {
	    this.appendViewTo(action.getLayout(), ViewGroup.LayoutParams.MATCH_PARENT, 1, actionHolder);
	}
    }

    protected CompoundButton addCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
	ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.card_action_checkable, null);
	CheckBox checkBox = (CheckBox) layout.findViewById(R.id.card_action_checkbox);
	checkBox.setText(text);
	checkBox.setOnCheckedChangeListener(listener);
	appendView(layout, 2);
	return checkBox;
    }

    protected CharSequence getSubtitle() {
	return null;
    }

    /**
     * Like the other helpers, this needs the activity to be set already.
     */
    public String getString(int id) {
	return activity.getResources().getString(id);
    }

    protected Drawable getDrawable(int id) {
	return activity.getResources().getDrawable(id);
    }

    protected String getFormattedString(int id, Object... formates) {
	String str = activity.getResources().getString(id, formates);
	return str;
    }
}
