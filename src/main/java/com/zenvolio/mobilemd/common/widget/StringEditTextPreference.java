/*
 * An EditTextPreference whose summary falls back to its stored string value when no summary is
 * set.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class StringEditTextPreference extends EditTextPreference {


    public StringEditTextPreference(Context context) {
        super(context);
    }

    public StringEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StringEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence summary = super.getSummary();
        // With a null or empty summary, the persisted string is shown, or an empty string when
        // nothing is stored.
        return summary == null || summary.length() == 0 ? getPersistedString("") : summary;
    }
}
