/*
 * Passes the user's opt-in or opt-out choice on to ConsentChecker.applyConsent.
 */
package app.launcher;

import android.content.Context;

public class OptOutSetter {

    public void setUserConsent(final Context context, final boolean enabled) {
        final OnboardEvents.EventType eventType = enabled ? OnboardEvents.EventType.USER_OPTIN : OnboardEvents.EventType.USER_OPTOUT;

        ConsentChecker.applyConsent(context, enabled);
    }
}
