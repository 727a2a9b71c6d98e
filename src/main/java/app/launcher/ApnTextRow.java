/*
 * Builds a vertical list of clickable rows inside a LinearLayout supplied by the caller. Each
 * addLine overload inflates a CardLine, fills its icon, title, summary and right-hand image or
 * text, and appends it, with a dotted separator before every row but the first. A row can carry a
 * preference key. Clicking such a row runs the caller's listener, stops the right image's
 * animation and stores false under that key, which isPreferenceEnabled later reads back with a
 * default of true.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

public class ApnTextRow {

    private LayoutInflater inflater;
    private LinearLayout container;
    private Resources resources;
    /**
     * The first addLine sets this so that only later rows get a separator before them; nothing in
     * this class resets it.
     */
    private boolean hasLines;

    public ApnTextRow(Context ctx, LayoutInflater inflater, LinearLayout container) {
	this.inflater = inflater;
	this.container = container;
	this.resources = ctx.getResources();
    }

    /**
     * Passes -1 as the right image id, so the right image stays hidden, because CardLine shows it
     * only for ids above zero.
     */
    public CardLine addLine(Drawable imageResId, String title, String summary,
	    String rightText) {
	return addLine(imageResId, title, summary, rightText, null);
    }

    public CardLine addLine(Drawable imageResId, String title, String summary,
	    String rightText, View.OnClickListener listener) {
	addSeparatorIfNeeded();
	ApnTextRow.CardLine line = new CardLine(inflater, imageResId, title, summary, -1, rightText, listener);
	container.addView(line.rootLayout);
	return line;
    }

    /**
     * The key set here is the one a click writes false under and isPreferenceEnabled reads.
     */
    public CardLine addLine(String key, Drawable imageResId, String title, String summary,
	    int rightImageId, String rightText, View.OnClickListener listener) {
	addSeparatorIfNeeded();
	ApnTextRow.CardLine line = new CardLine(inflater, imageResId, title, summary, rightImageId, rightText, listener);
	line.setPreferenceKey(key);
	container.addView(line.rootLayout);
	return line;
    }


    public CardLine addLine(Drawable imageResId, String title, String summary,
	    int rightImageId, String rightText, View.OnClickListener listener) {
	addSeparatorIfNeeded();
	ApnTextRow.CardLine line = new CardLine(inflater, imageResId, title, summary, rightImageId, rightText, listener);
	container.addView(line.rootLayout);
	return line;
    }


    /**
     * Looks up the icon and title from resource ids through the Resources captured in the
     * constructor. No listener is attached here, so callers that need clicks call setOnClick on
     * the returned line.
     */
    public CardLine addLine(int imageResId, int titleResId, String summary,
            String rightText, int rightImageId) {
	addSeparatorIfNeeded();
       ApnTextRow.CardLine line = new CardLine(inflater, resources.getDrawable(imageResId), resources.getString(titleResId), summary, rightImageId, rightText, null);
       container.addView(line.rootLayout);
       return line;
   }

	public CardLine addLine(String key, int imageResId, int titleResId, String summary,
	            String rightText, int rightImageId) {
	    addSeparatorIfNeeded();
	    ApnTextRow.CardLine line = new CardLine(inflater, resources.getDrawable(imageResId), resources.getString(titleResId), summary, rightImageId, rightText, null);
	    line.setPreferenceKey(key);
	    container.addView(line.rootLayout);
	    return line;
	}

    /**
     * The first call only flips hasLines and every later call adds a separator first, so three
     * rows give: row, separator, row, separator, row.
     */
    private void addSeparatorIfNeeded() {
	if (hasLines) {
	    addSeparator();
	} else {
	    hasLines = true;
	}
    }

    @SuppressLint("NewApi")
	public void addSeparator() {
	View line = inflater.inflate(R.layout.horizontal_line_dotted, null);
	// setLayerType exists only from API 11, so this check keeps older devices from calling it; the
	// NewApi suppression depends on this guard.
	if (Build.VERSION.SDK_INT >= 11) {
		line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	container.addView(line);
    }

    /**
     * One inflated row. Its child views are public fields so that callers can change text, images
     * or visibility after the row is built.
     */
    public static class CardLine {

	public TextView titleView;
	public TextView summaryView;
	public TextView rightTextView;
	public ImageView iconView;
	public ImageView rightImageView;
	public LinearLayout rootLayout;
	private String preferenceKey;

	/**
	 * Also makes the summary visible again, undoing the GONE set when the row was built with a
	 * null summary.
	 */
	public void setSummary(CharSequence summary) {
	    summaryView.setVisibility(View.VISIBLE);
	    summaryView.setText(summary);
	}

	public CardLine(LayoutInflater inflater, Drawable imageResId,
		String title, String summary, int rightImageId,
		String rightText, View.OnClickListener listener) {
	    super();
	    rootLayout = (LinearLayout) inflater.inflate(R.layout.card_line_item, null);

	    rootLayout.setBackgroundResource(R.drawable.customized_button);
	    this.iconView = (ImageView) rootLayout.findViewById(R.id.main_card_line_image_id);
	    this.titleView = (TextView) rootLayout.findViewById(R.id.main_card_line_title_id);
	    this.summaryView = (TextView) rootLayout.findViewById(R.id.main_card_line_summary_id);
	    this.rightImageView = (ImageView) rootLayout.findViewById(R.id.main_card_line_right_image_id);
	    this.rightTextView = (TextView) rootLayout.findViewById(R.id.main_card_line_right_text_id);

	    // A null drawable sets the icon to GONE, which removes it from the layout instead of
	    // leaving an empty slot.
	    if (imageResId != null) {
	        iconView.setImageDrawable(imageResId);
	    } else {
	        iconView.setVisibility(View.GONE);
	    }

	    titleView.setText(title);
	    if (summary != null) {
	        summaryView.setText(summary);
	    } else {
	        summaryView.setVisibility(View.GONE);
	    }
	    // The right image shows only when the layout has that view and the id is positive; the -1
	    // passed by the shorter overloads hides it.
	    if (rightImageView != null && rightImageId > 0) {
	        rightImageView.setImageResource(rightImageId);
	    } else {
	        rightImageView.setVisibility(View.GONE);
	    }
	    if (rightText != null) {
	        rightTextView.setText(rightText);
	        rightTextView.setVisibility(View.VISIBLE);
	    } else {
	        rightTextView.setVisibility(View.GONE);
	    }
	    // With no listener the row gets no click handler, so a click neither clears the animation
	    // nor writes the preference.
	    if (listener != null) {
		setOnClick(listener);
	    }
	}

	/**
	 * Wraps the listener so that every click also clears the right image's animation and records
	 * the click under the preference key.
	 */
	public void setOnClick(View.OnClickListener l) {
	    rootLayout.setOnClickListener(new LineClickListener(l));
	    rootLayout.setClickable(l != null);
	}

	public void setPreferenceKey(String key) {
	    preferenceKey = key;
	}

	/**
	 * Returns an empty string instead of null, so callers can compare keys without a null check.
	 */
	public String getPreferenceKey() {
	    return preferenceKey == null ? "" : preferenceKey;
	}

	/**
	 * Reads the flag that LineClickListener writes: true until the row has been clicked once,
	 * false afterwards. It lives in the default shared preferences, so it persists across
	 * launches.
	 */
	public boolean isPreferenceEnabled() {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationMobileMD.getAppContext());
	    return prefs.getBoolean(preferenceKey, true);
	}

	class LineClickListener implements View.OnClickListener {
	    View.OnClickListener delegate;

	    LineClickListener(View.OnClickListener delegate) {
		this.delegate = delegate;
	    }

	    @Override
	    public void onClick(View v) {
		// The caller's listener runs first; then the animation is cleared and the flag is written
		// synchronously with commit().
		delegate.onClick(v);
		rightImageView.clearAnimation();
		PreferenceManager.getDefaultSharedPreferences(ApplicationMobileMD.getAppContext()).edit().putBoolean(preferenceKey, false).commit();

	    }
	}
    }
}
