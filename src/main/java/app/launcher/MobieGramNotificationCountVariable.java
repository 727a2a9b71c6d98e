/*
 * Reports how many MOBIE_GRAMS_DIALOG alerts the AlertManager component returns, as a decimal
 * string for message placeholders.
 */
package app.launcher;

import android.content.Context;

import java.util.List;

public class MobieGramNotificationCountVariable implements ValueProvider {

    private final Context context;

    public MobieGramNotificationCountVariable(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        List<Alert> mobiegrams = ComponentFactory.getComponent(AlertManager.class)
                .getAlertsByCategory(Alert.AlertCategory.MOBIE_GRAMS_DIALOG);
        if (mobiegrams != null) {
            return String.valueOf(mobiegrams.size());
        }
        // When no list is returned, the count falls back to "1" rather than "0".
        return "1";
    }
}
