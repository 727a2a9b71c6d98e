package app.launcher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

/**
 * Stores entries of the form package:versionCode. From Honeycomb on they are kept as a string set;
 * before that, as one comma-separated string under the same key.
 */
public final class MaliciousAppSessionStore {

    private static final String MALICIOUS_APPS_SESSION_PREF_KEY = "prefs_malicious_apps_session_list";

    /**
     * add a session entry to the app store
     *
     * @param packageName the packageName of the application
     * @param versionCode the version code of the application
     * @param context     the app context
     */
    @SuppressLint("NewApi")
    public static void addSessionEntry(String packageName, String versionCode, Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // For example package a.b with version 12 gives the entry a.b:12.
        String sessionEntry = packageName + ":" + versionCode;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Set<String> sessionEntries = getSessionSet(sharedPref);
            // Writes only when the entry is new, so a duplicate causes no write.
            if (sessionEntries.add(sessionEntry)) {
                sharedPref.edit().putStringSet(MALICIOUS_APPS_SESSION_PREF_KEY, sessionEntries).apply();
            }
        } else {
            addSessionEntryLegacy(sharedPref, sessionEntry);
        }
    }

    /**
     * get the set of session sessionEntries from store
     *
     * @param sharedPref the shared preference
     * @return a modifiable copy of the stored session entries
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Set<String> getSessionSet(SharedPreferences sharedPref) {
        Set<String> sessionEntries;
        try {
            // Copy the stored set, the instance returned by the preferences must not be modified.
            sessionEntries = new HashSet<>(sharedPref.getStringSet(MALICIOUS_APPS_SESSION_PREF_KEY, new HashSet<String>()));
        } catch (Exception e) {
            // Handle possible ClassCastException here.
            sharedPref.edit().putStringSet(MALICIOUS_APPS_SESSION_PREF_KEY, new HashSet<String>()).apply();
            sessionEntries = new HashSet<>();
        }
        return sessionEntries;
    }

    /**
     * add a session entry to the app store
     *
     * @param sharedPref   the shared preference
     * @param sessionEntry the created session entry
     */
    private static void addSessionEntryLegacy(SharedPreferences sharedPref, String sessionEntry) {

        String sessionString = sharedPref.getString(MALICIOUS_APPS_SESSION_PREF_KEY, null);
        if (StringUtils.isEmpty(sessionString)) {
            // empty list
            sharedPref.edit().putString(MALICIOUS_APPS_SESSION_PREF_KEY, sessionEntry).apply();
        } else {
            // Parsed with trimming and with empty parts dropped, while getSessionEntries uses a
            // plain split, so the two readers can differ on stray spaces or empty parts.
            List<String> split = Splitter.on(',').trimResults().omitEmptyStrings().splitToList(sessionString);

            Set<String> sessionEntries = new HashSet<>(split);
            if (sessionEntries.add(sessionEntry)) {
                // Order is not kept because entries pass through a HashSet.
                String newSessionString = Joiner.on(",").join(sessionEntries.toArray());
                sharedPref.edit().putString(MALICIOUS_APPS_SESSION_PREF_KEY, newSessionString).apply();
            }
        }
    }

    /**
     * get list of session entries from store
     *
     * @param context the app context
     */
    @SuppressLint("NewApi")
    public static Set<String> getSessionEntries(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> sessionEntries;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Returns a modifiable copy of the stored set.
                sessionEntries = new HashSet<>(sharedPref.getStringSet(MALICIOUS_APPS_SESSION_PREF_KEY, new HashSet<String>()));
            } catch (ClassCastException e) {
                // The key still holds the legacy comma-separated string; it is read, not rewritten.
                sessionEntries = new HashSet<>(Arrays.asList(sharedPref.getString(MALICIOUS_APPS_SESSION_PREF_KEY, "").split(",")));
            }
        } else {
            String sessionString = sharedPref.getString(MALICIOUS_APPS_SESSION_PREF_KEY, null);
            if (StringUtils.isEmpty(sessionString)) {
                sessionEntries = new HashSet<>();
            } else {
                String[] sessionEntriesArray = sessionString.split(",");
                sessionEntries = new HashSet<>(Arrays.asList(sessionEntriesArray));
            }
        }

        return sessionEntries;
    }
}
