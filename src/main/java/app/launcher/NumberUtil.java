package app.launcher;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Rounds the value to a whole number with the given mode.
     */
    public static long roundDown(double value, RoundingMode mode) {
        // NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(value).setScale(0, mode).longValue();
    }
}
