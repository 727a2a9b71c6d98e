/*
 * Preference that, when clicked, passes its configured intent to EventUtil.sendEvent together with
 * the preference's context. Each constructor registers the preference as its own click listener.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import app.launcher.EventUtil;

/**
 * Preference that sends broadcast intent
 */
public class BroadcastPreference extends Preference implements Preference.OnPreferenceClickListener {
    public BroadcastPreference(Context context) {
        super(context);
        setOnPreferenceClickListener(this);
    }

    public BroadcastPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(this);
    }

    public BroadcastPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        EventUtil.sendEvent(getContext(), getIntent());
        // Returning true marks the click as handled.
        return true;
    }
}
