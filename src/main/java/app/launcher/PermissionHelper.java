/*
 * Bridges installed packages and the AndroidPermission catalog: getDangerousPermissions reads a
 * package's requested permissions and keeps level-3 entries, getGroupIds reduces such a set to
 * group ids, and savePermissions stores their codes through AppService.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;
import com.google.common.base.Joiner;

public final class PermissionHelper {
    public static Set<AndroidPermission> getDangerousPermissions(Context context, String packageName) {
        Set<AndroidPermission> permissions = new HashSet<AndroidPermission>();
        PackageManager pm = context.getPackageManager();
        try {
            // An unknown package throws NameNotFoundException, which is logged and leaves the
            // returned set empty.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permissionName : info.requestedPermissions) {
                    // Names that fromName can't map come back null and are skipped.
                    AndroidPermission permission = AndroidPermission.fromName(permissionName);
                    if (permission != null && permission.getProtectionLevel() == 3) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Permission", "Unable to find package " + packageName);
        }
        return permissions;
    }

    public static Set<Integer> getGroupIds(Set<AndroidPermission> permissions) {
        Set<Integer> groupIds = new HashSet<>();
        for (AndroidPermission permission : permissions) {
            // Duplicates collapse: READ_SMS and SEND_SMS both yield Messaging's id 6. Each
            // permission needs a non-null group, and every level-3 entry has one.
            groupIds.add(permission.getGroup().getId());
        }
        return groupIds;
    }

    public static void savePermissions(Context context, Set<AndroidPermission> permissions, String packageName) {
        Set<Integer> codes = new HashSet<>();
        for (AndroidPermission permission : permissions) {
            codes.add(permission.getCode());
        }
        // Order follows HashSet iteration, so {CAMERA, READ_SMS} may become "8,22" or "22,8"; an
        // empty set is never written.
        String permCodes = Joiner.on(',').join(codes);
        if (!codes.isEmpty()) {
            AppService.getInstance(context).setPermission(packageName, permCodes);
        }
    }
}
