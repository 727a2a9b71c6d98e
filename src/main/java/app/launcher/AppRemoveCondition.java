/*
 * Handles a package-removal intent: it records the removal with AppService, drops the package's
 * avatars and stored avatar choices, and then decides what follow-up to queue. When no risk apps
 * remain, it clears every MALWARE alert and returns true if the malicious-app session store is
 * also empty. Otherwise it walks the current alerts. For a MALWARE alert whose context carries the
 * MALWARE_FIX key, it puts one message parameter into the event context and queues one pending
 * action there. That path returns false, so its effect is carried only by the event context.
 */
package app.launcher;

import android.content.Intent;

import app.launcher.Alert.AlertCategory;
import app.launcher.OnboardEvents.EventType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppRemoveCondition  implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        // A null context or a missing intent ends evaluation with false before any state is
        // changed.
        if (context == null || context.getIntent() == null) {
            return false;
        }
        Intent intent = context.getIntent();
        // The removed package name is the scheme-specific part of the intent's data URI, so
        // "package:com.example.app" yields "com.example.app". The uid extra falls back to -1 when
        // it is absent.
        String pkgName = intent.getData().getSchemeSpecificPart();
        int  uid = intent.getIntExtra(Intent.EXTRA_UID, -1);;
        Logger.d("AppRemoveCondition"," Checking condition for remove of pkgName " +pkgName +" uid: " +uid);
        // The app is marked removed before countActiveRiskApps is called below, so that count is
        // taken after this package has been marked.
        AppService.getInstance(context.getContext()).markAppRemoved(pkgName, uid);
        //remove avatar shown
        AvatarService avatarService = ComponentFactory.getComponent(AvatarService.class);
        avatarService.removeAvatars(pkgName);
        AvatarUserChoice.deleteUserChoices(pkgName);
        //count remaining app risks
        int numRisks = AppService.getInstance(context.getContext()).countActiveRiskApps();
        Logger.d("AppRemoveCondition"," Number of App risks = " + numRisks);
        // Zero remaining risks clears all MALWARE alerts, with null passed as the first argument.
        // True is returned only if the malicious-app session store also has no entries; otherwise
        // evaluation continues into the alert loop.
        if (numRisks == 0) {
            AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);
            alertManager.removeAlertByCategory(null, AlertCategory.MALWARE);
            Set<String> sessionTypes = MaliciousAppSessionStore.getSessionEntries(context.getContext());
            if (sessionTypes == null ||sessionTypes.size() == 0 ) {
                return true;
            }
        }
        //now take next action for this alert
        // get the Alerts
        AlertManager alertManager = ComponentFactory.getComponent(AlertManager.class);
        List<Alert> alerts = alertManager.getAlerts();
        String action;
        // Alerts with a null context map are skipped. Only MALWARE alerts can queue an action;
        // other categories are just logged.
        for (Alert alert : alerts) {
            AlertCategory category = alert.getCategory();
            Map<String, String> contextParams = alert.getContext();
            if (contextParams == null) {
                continue;
            }
            switch (category) {
                case MALWARE: //check to see if MALWARE_FIXED views has been shown
                    // The MALWARE_FIX key is removed from the map returned by getContext before
                    // the follow-up is chosen.
                    if (contextParams.containsKey(EventType.MALWARE_FIX.name())) {
                        contextParams.remove(EventType.MALWARE_FIX.name());
                        // get malware App names
                        MalwareScanManager malwareScanManager = new MalwareScanManager();
                        List<AppInfo> appInfos = malwareScanManager.getMalwareApps(context.getContext());
                        if (appInfos != null && appInfos.size() > 0) {
                            // The last entry of the malware list supplies the app name and type
                            // used in the message.
                            AppInfo appInfo = appInfos.get(appInfos.size()-1);
                            String  newInstalledAppName = appInfo.getAppName();
                            int appType = appInfo.getAppType();
                            // get number of active malware
                            int numActiveRisks = AppService.getInstance(context.getContext()).countActiveRiskApps();
                            // Example: three active risks queue "malicious_app_count" with
                            // malicousAppCount set to "3". With one or none, bit 1 of the app type
                            // decides: type 3 queues "malware_deleted" and type 2 queues
                            // "other_risk_app_deleted".
                            if (numActiveRisks > 1) {
                                context.getParams().put("malicousAppCount", String.valueOf(numActiveRisks));
                                action = "malicious_app_count";
                                context.addPendingAction(action);
                            }else {
                                if ((appType & 1) != 0) {
                                    context.getParams().put("newInstalledAppName", newInstalledAppName);
                                    action = "malware_deleted";
                                    context.addPendingAction(action);
                                }else{
                                    context.getParams().put("otherRiskApps", newInstalledAppName);
                                    action = "other_risk_app_deleted";
                                    context.addPendingAction(action);
                                }
                            }
                        }
                    }
                    break;
                default:
                    Logger.d("AppRemoveCondition",
                            "AppRemoveCondition" + "from alert: " + category.name());
                    break;
            }
        }

        return false;

    }

}
