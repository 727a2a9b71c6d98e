/*
 * Restyles the platform preference category header: each constructor only delegates, and after the
 * framework builds the header view its title is redrawn in light blue at 18sp in normal case and
 * weight.
 */
package com.zenvolio.mobilemd.launcherui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

/**
 * Customized UI which wraps Android PreferenceCategory preference to override
 * the theme styles.
 */
public class PreferenceCategory extends android.preference.PreferenceCategory {

	public PreferenceCategory(Context context) {
		super(context);
	}

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		View view = super.onCreateView(parent);

		// The cast expects the framework header layout to hold a TextView under
		// android.R.id.title.
		TextView titleTextView = (TextView) view
				.findViewById(android.R.id.title);

		titleTextView.setAllCaps(false);
		titleTextView.setTextColor(getContext().getResources().getColor(
				R.color.light_blue));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// A null typeface with Typeface.NORMAL gives the default family at normal weight, dropping
		// any bold from the theme.
		titleTextView.setTypeface(null, Typeface.NORMAL);

		return view;
	}

}
