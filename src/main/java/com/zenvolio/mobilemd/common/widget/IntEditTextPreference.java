/*
 * An EditTextPreference that stores its value as an int and reads it back as decimal text, so the
 * edit dialog still works with strings.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context) {
        super(context);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence summary = super.getSummary();
        // When no summary is set, the stored number is shown instead, for example "42", or "-1"
        // when nothing has been stored.
        return summary == null || summary.length() == 0 ? getPersistedString("") : summary;
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The default passed in is ignored, so an unset value always reads back as "-1".
        return String.valueOf(getPersistedInt(-1));
    }

    @Override
    protected boolean persistString(String value) {
        // Text that is not a whole number is not stored.
        try {
            return persistInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
