package app.launcher;

import java.util.Map;

/**
 * Reads typed values from the parameters of a policy rule condition.
 */
public final class ConditionParams {

    private ConditionParams() {
    }

    /**
     * The value under key as an int; the default when it is missing or not a number.
     */
    public static int getIntParam(Map<String, String> params, String key, int defaultValue) {
        String value = params.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimmed, so " 5 " gives 5. "5.0" is not an int and gives the default. params must
            // not be null.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.w("ConditionParams", "not a number for " + key + ": " + value);
            return defaultValue;
        }
    }
}
