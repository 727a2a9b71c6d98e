package app.launcher;

/**
 * Kinds of address learning, stored in location_address_learning.learning_type. The codes are
 * those of the matching Alert.AlertSubCategory.
 */
public final class LearningTypes {

    public enum TriggerType {
        /**
         * The codes are stored in location_address_learning, so they must stay equal to the
         * Alert.AlertSubCategory codes.
         */
        ADDRESS_FOR_SHARED_SSID(26),
        ADDRESS_BY_SSID(27),
        ADDRESS_BY_USAGE(28);

        private int code;

        private TriggerType(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
