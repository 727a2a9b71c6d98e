/*
 * Maps each onboarding or notification action constant to the string key it stands for, returned
 * by getKey. The enum gives no lookup from a key back to a constant.
 */
package app.launcher;

/**
 * All the action values
 */
public enum OnboardingAction {
    /**
     * The C1 and C3 groups follow a shared key pattern of group, day and time; C3 has no DAY6
     * constant, and DAY6 below is the only C2 key.
     */
    C1_DAY1_15MINS("eca.ONBOARD_CHECK.C1.DAY1.15MINS"),
    C1_DAY2_6PM("eca.ONBOARD_CHECK.C1.DAY2.6PM"),
    C1_DAY3_12PM("eca.ONBOARD_CHECK.C1.DAY3.12PM"),
    C1_DAY4_10AM("eca.ONBOARD_CHECK.C1.DAY4.10AM"),
    C1_DAY5_5PM("eca.ONBOARD_CHECK.C1.DAY5.5PM"),
    C1_DAY6_9AM("eca.ONBOARD_CHECK.C1.DAY6.9AM"),
    C1_DAY7_12PM("eca.ONBOARD_CHECK.C1.DAY7.12PM"),
    C3_DAY1_15MINS("eca.ONBOARD_CHECK.C3.DAY1.15MINS"),
    C3_DAY2_6PM("eca.ONBOARD_CHECK.C3.DAY2.6PM"),
    C3_DAY3_12PM("eca.ONBOARD_CHECK.C3.DAY3.12PM"),
    C3_DAY4_10AM("eca.ONBOARD_CHECK.C3.DAY4.10AM"),
    C3_DAY5_5PM("eca.ONBOARD_CHECK.C3.DAY5.5PM"),
    C3_DAY7_12PM("eca.ONBOARD_CHECK.C3.DAY7.12PM"),
    DAY6("eca.ONBOARD_CHECK.C2.DAY6"),
    /**
     * Several keys differ from the constant's name in case, for example OK gives "ok" and IGNORE
     * gives "Ignore", so code that matches keys must use getKey rather than name().
     */
    CANCEL("cancel"),
    OK("ok"),
    IGNORE("Ignore"),
    SET_HOMESCREEN("eca.ONBOARD_SET_HOMESCREEN"),
    SET_BEDTIME("eca.ONBOARD_SET_BEDTIME"),
    AUTOMATE_SETTINGS("eca.ONBOARD_AUTOMATE_SETTINGS"),
    APP_INSTALL("eca.ONBOARD_APP_INSTALL"),
    HOMESCREEN_KEPT("eca.ONBOARD_HOMESCREEN_KEPT"),
    HOMESCREEN_NOT_KEPT("eca.ONBOARD_HOMESCREEN_NOT_KEPT"),
    NOT_SET_HOMESCREEN("eca.ONBOARD_NOT_SET_HOMESCREEN"),
    /**
     * These five keys start with a dot and a digit instead of the "eca." prefix that most keys
     * use.
     */
    CUSTOMIZE_EXPRESSION(".1.CUSTOMIZE_EXPRESSION"),
    AUTOMATE_LOCATION_SETTING(".2.AUTOMATE_LOCATION_SETTING"),
    LAUNCH_MORE_APPS(".3.LAUNCH_MORE_APPS"),
    MAP_LOCATION_TO_SSID(".4.MAP_LOCATION_TO_SSID"),
    LAUNCH_MOBIE_EVERYDAY(".5.LAUNCH_MOBIE_EVERYDAY"),
    COOL_APP_FOLLOWUP("eca.COOL_APP_FOLLOWUP"),
    GO_TO_LOCATION("eca.GO_TO_LOCATION"),
    GO_TO_PREFERENCE("eca.GO_TO_PREFERENCE"),
    SEND_FEEDBACK("eca.ONBOARD_SENT_FEEDBACK"),
    GO_TO_NOTIFICATION("eca.GO_TO_NOTIFICATION"),
    REMOVE_NOTIFICATION("eca.REMOVE_NOTIFICATION"),
    RATE_MOBIE("eca.RATING_MOBIE"),
    CLEAR_CACHE("eca.CLEAR_CACHE"),
    GO_TO_DASHBOARD("eca.GO_TO_DASHBOARD"),
    GO_TO_ADDZONE("eca.GO_TO_ADDZONE"),
    GO_TO_LOCATION_ZONE("eca.GO_TO_LOCATION_ZONE"),
    ONBOARD_MY_RATING("eca.ONBOARD_MY_RATING"),
    OPEN_VIDEO("eca.OPEN_VIDEO"),
    GO_TO_SOCIAL_SHARE("eca.ONBOARD_SOCIAL_SHARE"),
    VIEW_LATER("view_later");

    /**
     * Every constant has its own distinct key; a new constant needs a key unused by the others.
     */
    private final String key;

    OnboardingAction(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
