package app.launcher;

/**
 * Compares a measured value with an expected one through a policy operator: gt, ge, lt, le, eq,
 * ne. A missing or empty operator means equality; an unknown one yields false.
 */
public final class ComparisonUtils {

    private ComparisonUtils() {
    }

    public static boolean compareInts(int actual, String operator, int expected) {
        // Widening to long loses nothing.
        return compareLongs(actual, operator, expected);
    }

    public static boolean compareLongs(long actual, String operator, long expected) {
        // Operators are case-sensitive: "GT" is unknown.
        if (operator == null || operator.equals("") || operator.equals("eq")) {
            return actual == expected;
        } else if (operator.equals("gt")) {
            return actual > expected;
        } else if (operator.equals("ge")) {
            return actual >= expected;
        } else if (operator.equals("lt")) {
            return actual < expected;
        } else if (operator.equals("le")) {
            return actual <= expected;
        } else if (operator.equals("ne")) {
            return actual != expected;
        }
        // An unknown operator never holds, so a rule with a bad operator never fires.
        Logger.w("ComparisonUtils", "unknown operator: " + operator);
        return false;
    }
}
