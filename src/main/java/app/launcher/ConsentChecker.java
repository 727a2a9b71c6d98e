package app.launcher;

import android.content.Context;

/**
 * The subscriber's consent to data upload and other HTTP tasks; none until given.
 */
public final class ConsentChecker {

    private static final String CONSENT_KEY = "prefs_user_consent";

    private ConsentChecker() {
    }

    public static boolean isConsentGiven(Context context) {
        return PrefsUtil.getBoolean(context, CONSENT_KEY, false);
    }

    public static boolean isOptedIn(Context context) {
        return isConsentGiven(context);
    }

    public static void applyConsent(Context context, boolean enabled) {
        Logger.i("ConsentChecker", "user consent: " + enabled);
        PrefsUtil.setBoolean(context, CONSENT_KEY, enabled);
    }
}
