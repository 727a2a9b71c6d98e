/*
 * Saves app usage data by asking the UsageStore obtained from the UsageStoreProvider component to
 * persist it; event attributes are ignored.
 */
package app.launcher;

import java.util.Map;

public class SaveAppUsageDataAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.v("SaveAppUsageDataAction", "Saving App usage data to db..");
        UsageStoreProvider usageStoreProvider = ComponentFactory.getComponent(UsageStoreProvider.class);
        UsageStore usageStore = usageStoreProvider.getUsageStore();
        usageStore.saveUsage();
    }

}
