/*
 * Charge reminder card whose text and icon both come from one ChargeReminderContent. That object
 * is built lazily from the alert's state on first use and kept for the life of the card.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.R;

import java.util.HashMap;
import java.util.Map;

public class ChargeReminderRenderer extends AbstractNotificationRenderer {

    private ChargeReminderContent content;

    /**
     * getIconResId() and getExpandedText() share this instance, so the state is parsed only once.
     */
    private ChargeReminderContent getContent() {
        if (content == null) {
            content = ChargeReminderContent.create(activity, item);
        }

        return content;
    }

    @Override
    protected String getExpandedText() {
        return getContent().text;
    }

    @Override
    public int getIconResId() {
        return getContent().iconResId;
    }

    static class ChargeReminderContent {

        private String text;

        private int iconResId = R.drawable.ic_battery;

        public ChargeReminderContent(String text) {
            this.text = text;
        }

        /**
         * The alert state holds key=value pairs separated by ';'.
         */
        public static ChargeReminderContent create(Context context, Alert item) {
            String state = item.getState();
            Map<String, String> dataMap = new HashMap<String, String>();
            if (state != null) {
                // Parts without '=' are skipped, and "a=b=c" keeps a mapped to b. For example,
                // "batteryLevel=40;chargeType=ac" maps chargeType to "ac" and batteryLevel to
                // "40".
                String[] parts = state.split(";");
                for (int i = 0; i < parts.length; i++) {
                    String[] keypair = parts[i].split("=");
                    if (keypair != null && keypair.length >= 2) {
                        dataMap.put(keypair[0], keypair[1]);
                    }
                }
            }

            String chargeType = dataMap.get("chargeType");
            String batteryPercentage = dataMap.get("batteryLevel");
            String hoursSinceLastCharged = dataMap.get("remainingHours");

            // With no charge type, or the literal text "null", the text is chosen by sub-category:
            // THREE_HOURS and SIX_HOURS format remainingHours into different strings, and any
            // other sub-category throws IllegalArgumentException.
            if (StringUtils.isEmpty(chargeType) || "null".equalsIgnoreCase(chargeType)) {

                switch (item.getSubCategory()) {
                    case THREE_HOURS:
                        return new ChargeReminderContent(context.getResources()
                                .getString(R.string.user_forget_to_charge_text, hoursSinceLastCharged));
                    case SIX_HOURS:
                        return new ChargeReminderContent(context.getResources()
                                .getString(R.string.user_forget_to_charge_at_working_text, hoursSinceLastCharged));
                    default:
                        throw new IllegalArgumentException();
                }
            } else {
                // Any other charge type gives the night-charging text with batteryLevel and
                // switches the icon to the charge drawable.
                ChargeReminderContent chargeReminderContent = new ChargeReminderContent(context.getResources()
                                .getString(R.string.user_charge_in_night_text, batteryPercentage));
                chargeReminderContent.iconResId = R.drawable.ic_charge;
                return chargeReminderContent;
            }
        }
    }
}
