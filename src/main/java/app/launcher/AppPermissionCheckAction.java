/*
 * Reacts to a package-replaced intent by comparing the app's current dangerous permissions with
 * the set saved for it earlier. The saved set is parsed from the app record's comma-separated
 * extra text. The two sets are diffed, and for a package in the recently used set the new
 * permissions are stored as avatar info with an action code, and then the current set is saved. If
 * the package now has no dangerous permissions, its avatars and user choices are deleted instead.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppPermissionCheckAction implements EventAction {

    /**
     * Set by execute before any helper runs; loadUsedPermissions reads it, so the helpers rely on
     * execute having stored a context first.
     */
    private Context context;

	@Override
	public void execute(final EventContext eventContext, final Map<String, String> params) {
		if (eventContext == null || eventContext.getIntent() == null) {
            return;
        }

        context = eventContext.getContext();
        Intent intent = eventContext.getIntent();
        // The package name is the data URI's scheme-specific part, e.g. "package:com.example.app"
        // gives "com.example.app".
        String pkg = intent.getData().getSchemeSpecificPart();
        String act = intent.getAction();
        Logger.d("AppPermissionCheckAction", "Check " + pkg + "/" + act);
        // Case-insensitive match; every other action ends the call with no change.
        if (act.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
            Set<AndroidPermission> L1s = PermissionHelper.getDangerousPermissions(context, pkg);
            Set<AndroidPermission> L2s = loadUsedPermissions(pkg);
            // L1s is what the app holds now, L2s what was saved before, L3s what is newly held.
            Set<AndroidPermission> L3s = diffPermissionSets(L2s, L1s);
            Logger.d("AppPermissionCheckAction", "L3s=" + L3s);
            int action = 0;

            UsageStore usageStore = ComponentFactory.getComponent(UsageStoreProvider.class).getBackupUsageStore();
            Set<String> recentPackages = usageStore.getRecentlyUsedPackages(7);

            // First case: nothing was saved before but permissions exist now, so all current ones
            // count as new. Second case: both sets are non-empty and the difference is non-empty.
            if (L2s.isEmpty() && !L1s.isEmpty() && recentPackages.contains(pkg)) {
                action = PermissionActionRule.PermissionAction.UPGRDENEW_AND_LESSUSED.getCode();
            } else if (!L2s.isEmpty() && !L1s.isEmpty() && !L3s.isEmpty()  && recentPackages.contains(pkg)) {
                action = PermissionActionRule.PermissionAction.UPGRDETO_AND_LESSUSED.getCode();
            } else {
                // If neither case matched, an app that still holds dangerous permissions keeps its
                // saved set unchanged. An app with none loses its avatar records and user choices.
                if (L1s != null && L1s.size() > 0 ) {
                    return;
                } else {
                    //remove the record if app has no permission any more.
                    removeAppRecords(pkg);
                    return;
                }
            }
            // Only the two matched cases reach this point, so the saved set is refreshed only
            // after a change is recorded.
            recordPermissionChange(pkg, L3s, action);
            //persist the new permission list
            PermissionHelper.savePermissions(context, L1s, pkg);
        }
	}
    private void removeAppRecords(String pkg) {
        ComponentFactory.getComponent(AvatarService.class).removeAvatars(pkg);
        AvatarUserChoice.deleteUserChoices(pkg);
    }

    private void recordPermissionChange(String pkg, Set<AndroidPermission> L3s, int action) {
        if (L3s == null || L3s.isEmpty()) {
            return;
        }

        AvatarService avatarService = ComponentFactory.getComponent(AvatarService.class);
        Set<Integer> groupIds = PermissionHelper.getGroupIds(L3s);
        // The value is the action code followed by the group ids, comma-joined in the set's
        // iteration order. For example, code c with groups 1 and 4 gives "c,1,4".
        avatarService.saveAvatarInfo(pkg, 3, "" +  action + "," +  Joiner.on(",").join(groupIds));
    }


    private Set<AndroidPermission> loadUsedPermissions(String pkg) {
        AppUsageRecord appData = AppService.getInstance(context).getAppByPackage(pkg);

        Set<AndroidPermission> permissions;
        // A missing record or missing text yields an empty set, which counts as "nothing saved
        // before".
        if (appData == null || appData.getExtraText() == null) {
            permissions = new HashSet<AndroidPermission>();
        } else {
            permissions = new HashSet<AndroidPermission>();
            for (String code : appData.getExtraText().split(",")) {
                // Empty pieces, as from ",," or a trailing comma, are skipped; a non-numeric piece
                // makes parseInt throw.
                if (!StringUtils.isEmpty(code)) {
                    permissions.add(AndroidPermission.fromCode(Integer.parseInt(code)));
                }
            }
        }
        return permissions;
    }

    /**
     * Results by case: if the saved set is empty, the current set is returned as is. If both are
     * non-empty, the result is current minus saved; for example, current {A,B,C} and saved {A}
     * give {B,C}, as a live unmodifiable view from Sets.difference. If the saved set is non-empty
     * and the current set is empty, the result is null.
     */
    private Set<AndroidPermission> diffPermissionSets(Set<AndroidPermission> L2s, Set<AndroidPermission> L1s)  {
        // With no previously used permissions, all current ones count as new.
        Set<AndroidPermission> L3s = L1s;
        if (!L2s.isEmpty()) {
            if (!L1s.isEmpty()) {
                L3s = Sets.difference(L1s, L2s);
            } else {
                L3s = null;
            }
        }
        return L3s;
    }

}
