/*
 * Wraps one inflated action button with text, an optional icon and a click listener; disable greys
 * out the layout and text, and tints the icon to match.
 */
package app.launcher;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class CardAction {
    public final ImageView icon;
    public final TextView text;
    public LinearLayout layout;

    public CardAction(LayoutInflater inflater, int iconResId, String text, View.OnClickListener listener) {
	this.layout = (LinearLayout) inflater.inflate(R.layout.card_action_button, null);
	this.text = (TextView) layout.findViewById(R.id.card_action_text);
	this.text.setText(text);
	this.icon = (ImageView) layout.findViewById(R.id.card_action_icon);
	// A zero or negative id hides the icon; a positive id shows it, tinted with the text color for
	// the enabled state.
	if (iconResId > 0) {
	    this.icon.setImageResource(iconResId);
	    applyTint(true);
	} else {
	    this.icon.setVisibility(View.GONE);
	}
	layout.setOnClickListener(listener);
    }

    public void setBackgroundRes(int resId) {
	layout.setBackgroundResource(resId);
    }

    public void disable() {
	layout.setEnabled(false);
	applyTint(false);
	text.setEnabled(false);
    }

    public void hide() {
	layout.setVisibility(View.GONE);
    }

    /**
     * A negative attribute asks for the color of the state when it is not set. The chosen text
     * color is multiplied into the icon so that the icon follows the text. If no state entry
     * matches, the default color is used.
     */
    private void applyTint(boolean enabled) {
	ColorStateList textColors = text.getTextColors();
	int defaultColor = textColors.getDefaultColor();
	int disabledColor = textColors.getColorForState(new int[] { enabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled }, defaultColor);
	icon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
    }

    public LinearLayout getLayout() {
	return layout;
    }
}
