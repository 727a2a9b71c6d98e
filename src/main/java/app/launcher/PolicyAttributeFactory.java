package app.launcher;

/**
 * Turns the attribute codes of the capture policy into attributes.
 */
public final class PolicyAttributeFactory {

    private PolicyAttributeFactory() {
    }

    /**
     * Null for a code no attribute has.
     */
    public static Attribute fromCode(int code) {
        // Linear scan over all attributes. If two share a code, the first declared wins.
        for (Attribute attribute : Attribute.values()) {
            if (attribute.getCode() == code) {
                return attribute;
            }
        }
        Logger.w("PolicyAttributeFactory", "unknown attribute code " + code);
        return null;
    }
}
