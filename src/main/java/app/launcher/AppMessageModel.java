package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

import java.util.List;

import app.launcher.AppGroupDescriptor.GroupType;

/**
 * Unread counts shown as badges on app icons, and the long-press menu of an app icon. Counts are
 * known for the default SMS app (unread messages) and the default dialer (new missed calls).
 */
public class AppMessageModel {

    private static final String TAG = "AppMessageModel";

    private final Context context;

    public AppMessageModel() {
        this.context = ApplicationMobileMD.getAppContext();
    }

    public boolean isPackageSupported(String packageName) {
        return packageName != null && (packageName.equals(getSmsPackage()) || packageName.equals(getDialerPackage()));
    }

    /**
     * 0 when the count cannot be read, e.g. without the permission.
     */
    public int getUnreadCount(String packageName) {
        if (packageName == null) {
            return 0;
        }
        // the unread count settings screen can turn an app's count off
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                UnreadCountPreferenceLoader.KEY_PREFIX + packageName, true)) {
            return 0;
        }
        if (packageName.equals(getSmsPackage())) {
            return count(Uri.parse("content://sms/inbox"), "read = ?", new String[] { "0" });
        }
        if (packageName.equals(getDialerPackage())) {
            return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                    new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
        }
        return 0;
    }

    /**
     * The menu offers the given title, which takes the app out of the group (a location group
     * hides it instead), then app info and uninstall. Without a title or group only the last two
     * are offered.
     */
    public void showAppMenu(final Activity activity, View anchor, final AppInfo app, String title,
            final AppGroupDescriptor group) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        if (title != null && group != null) {
            menu.getMenu().add(0, 1, 0, title);
        }
        menu.getMenu().add(0, 2, 1, R.string.app_menu_info);
        menu.getMenu().add(0, 3, 2, R.string.app_menu_uninstall);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case 1:
                    removeFromGroup(activity, app, group);
                    return true;
                case 2:
                    LauncherUtils.openAppSettings(activity, app.getPackageName());
                    return true;
                case 3:
                    LauncherUtils.uninstallPackage(activity, app.getPackageName());
                    return true;
                default:
                    return false;
                }
            }
        });
        menu.show();
    }

    private void removeFromGroup(Activity activity, AppInfo app, AppGroupDescriptor group) {
        if (GroupType.LocationBased == group.getGroupType()) {
            ComponentFactory.getComponent(LocationZoneAppDataAccess.class).hideApp(app.getPackageName(), app.getSummary());
            AppGroupManager manager = ComponentFactory.getComponent(AppGroupManager.class);
            manager.reload();
            manager.notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, group);
        } else {
            CollectionRepository repository = ComponentFactory.getComponent(CollectionRepository.class);
            List<AppInfo> apps = repository.getCollectionApps(group);
            if (apps != null && apps.remove(app)) {
                repository.updateCollection(group, apps);
                LauncherUtils.markItemShown(activity, group, app);
            }
        }
        Logger.d(TAG, "removed " + app + " from " + group);
    }

    private String getSmsPackage() {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    private String getDialerPackage() {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecom == null ? null : telecom.getDefaultDialerPackage();
    }

    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "_id" }, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Logger.w(TAG, "cannot read unread count from " + uri + ": " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
