/*
 * Binds one app entry to an icon view. If there is no app, the view is hidden. Otherwise the icon
 * drawable is set, a download badge is shown for apps that are not installed, and tap and
 * long-press handlers are attached to the icon and its badge layout. A tap logs an analytics event
 * and then either opens the install dialog or launches the app; a long press either opens the
 * install dialog or shows the app menu. The dialog can open the store page or remove the app from
 * its collection through the repository. The fields set in bind are shared by every listener and
 * by later calls such as setBadgeCount and onPageShown.
 */
package app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SimpleImageButton;
import com.zenvolio.mobilemd.ui2.menu.badge.BadgeView;

import java.util.List;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;
import app.launcher.AppGroupDescriptor.GroupType;

import static app.launcher.EventLogger.logEvent;

/**
 * Each instance holds one binding; its fields are assigned in bind and read later by the listeners
 * created there.
 */
public class IconSetter {
    private ImageView iconView;
    private Activity activity;
    private View view;
    private AppInfo appInfo;
    /**
     * Only the package-private constructor sets this; when it is null, showInstallDialog shows a
     * toast instead of the dialog.
     */
    private CollectionHomeHelper launchPage;
    private AppGroupDescriptor group;

    /**
     * launchPage is assigned before bind so it is already in place when any listener created in
     * bind runs.
     */
    IconSetter(Activity activity, final AppInfo appInfo, View view, AppGroupDescriptor group,
               CollectionHomeHelper launchPage) {
        this.launchPage = launchPage;
        bind(activity, appInfo, view, group);
    }

    /**
     * launchPage stays null here, so tapping an app that is not installed shows only a toast.
     */
    public IconSetter(Activity activity, final AppInfo appInfo,
                      View view, AppGroupDescriptor group) {
        bind(activity, appInfo, view, group);
    }

    private void bind(final Activity act, final AppInfo info,
                      final View target, final AppGroupDescriptor grp) {
        // With no target view, no field is stored and no listener is attached.
        if (target == null) {
            Logger.w("IconSetter", "view has not been initialized yet, so ignore!");
            return;
        }
        this.activity = act;
        this.appInfo = info;
        this.view = target;
        this.group = grp;
        // A missing app hides the whole slot, and iconView is left unset.
        if (info == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            // if a view is simple ImageView, then it only contains one image
            if (target instanceof ImageView) {
                iconView = (ImageView) target;
            } else {
                // a complex view is a group of multiple components including one ImageView and one or
                // more textview
                iconView = (ImageView) target.findViewById(R.id.app_icon_id);
            }

            // The badge starts hidden; only the uninstalled check below or setBadgeCount makes it
            // visible again.
            BadgeView badge = (BadgeView) target.findViewById(R.id.badge_id);
            badge.setVisibility(View.GONE);

            final String packageName = info.getPackageName();
            // An app that is not installed gets a download badge, and tapping it opens the install
            // dialog instead of launching.
            if (LauncherUtils.isUninstalledApp(packageName, act)) {
                badge.setBackgroundResource(R.drawable.ic_download);
                badge.setVisibility(View.VISIBLE);
                badge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInstallDialog(info);
                    }
                });
            }

            iconView.invalidate();
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(info.getIcon());

            // Click handlers go on both the icon and the layout that wraps icon and badge; when
            // that layout is absent the icon is used, so both registrations land on the same view.
            View badgeLayout = target.findViewById(R.id.image_badge_layout_id);
            if (badgeLayout == null) {
                badgeLayout = iconView;
            }


            badgeLayout.invalidate();
            // The listener logs first and then checks installation again at click time rather than
            // using the result from bind time.
            View.OnClickListener launchListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchApp(group, appInfo);

                    if (LauncherUtils.isUninstalledApp(packageName, act)) {
                        showInstallDialog(info);
                    } else {
                        LauncherUtils.launchApp(activity, IconSetter.this.appInfo);
                    }
                }
            };

            // Returns false for apps that are not installed, so the long press is not reported as
            // consumed. Installed apps get a menu whose remove entry is titled for a location zone
            // or for a category, depending on the group type.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean ret = true;
                    if (!AppListParser.isAppInstalled(act, packageName)) {
                        showInstallDialog(info);
                        ret = false;
                    } else {
                        String menuTitle = activity.getResources()
                                .getString(R.string.remove_from_category);
                        if (GroupType.LocationBased == group.getGroupType()) {
                            menuTitle = activity.getResources()
                                    .getString(R.string.hide_from_location_zone);
                        }
                        final AppMessageModel messageModel
                                = ComponentFactory.getComponent(AppMessageModel.class);
                        messageModel.showAppMenu(act, v, info, menuTitle, grp);

                        ret = true;
                    }
                    return ret;
                }
            };

            iconView.setOnClickListener(launchListener);
            badgeLayout.setOnClickListener(launchListener);

            // Entries with no package, or with the "app.all" package, get no long press; passing
            // null also clears a long-click listener left on these views by an earlier bind.
            if (packageName == null || packageName.equals("app.all")) {
                longClickListener = null;
            }
            iconView.setOnLongClickListener(longClickListener);
            badgeLayout.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Stops animations on the root view and on the icon, and hides the badge with the icon-badge
     * id, which is a different view from the count badge; returns this for chaining.
     */
    private IconSetter clearAnimations() {
        view.clearAnimation();

        BadgeView badge = (BadgeView) view.findViewById(R.id.mobie_icon_badge_id);
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }

        iconView.clearAnimation();
        return this;
    }

    /**
     * Page types 0 and 1 return at once. For higher types, animations are cleared only for one
     * fixed package whose summary contains ConversationListActivity at an index above 0, so a
     * summary that starts with that text does not match.
     */
    IconSetter onPageShown(int pageType) {
        if (pageType <= 1) {
            return this;
        }

        if (this.appInfo != null
                && "com.google.android.apps.plus".equals(this.appInfo.getPackageName())) {
            String summary = appInfo.getSummary();
            if (!StringUtils.isEmpty(summary)
                    && summary.indexOf("ConversationListActivity") > 0) {
                clearAnimations();
            }
        }

        return this;
    }

    /**
     * Only installed apps get a count; negative counts leave the badge as it was, while 0 still
     * makes it visible. The badge's click listener replaces the download listener from bind and
     * logs, then launches the app.
     */
    public IconSetter setBadgeCount(int count) {
        if (this.appInfo == null
                || !AppListParser.isAppInstalled(activity, appInfo.getPackageName())) {
            return this;
        }
        if (count >= 0) {
            BadgeView badge = (BadgeView) view.findViewById(R.id.badge_id);
            if (badge != null) {
                badge.setVisibility(View.VISIBLE);
                badge.setCount(count);
                badge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        launchApp(group, appInfo);
                        LauncherUtils.launchApp(activity, appInfo);
                    }
                });
            }
        }
        return this;
    }

    /**
     * Only logs analytics; the callers do the actual launch. A Sticky group entry with no package
     * is the add-app slot and gets its own event. Every other entry logs the group type, group
     * name, package and saved location id. Nothing is logged when group is null.
     */
    private void launchApp(AppGroupDescriptor group, AppInfo appInfo) {
        if (group != null) {
            if (GroupType.Sticky == group.getGroupType() && appInfo.getPackageName() == null) {
                logEvent(analyticsScreen(group), ActionType.STICKY_ADD_APP_PRESSED);
            } else {
                final LocationDetectionManager locationDetection
                        = ComponentFactory.getComponent(LocationDetectionManager.class);
                logEvent(analyticsScreen(group), ActionType.LAUNCH_APP, group.getGroupType().name(),
                        group.getGroupName(), appInfo.getPackageName(),
                        "" + locationDetection.getSavedLocationId());
            }
        }
    }

    /**
     * Maps a group to a screen category. For example, LocationBased gives the location home
     * screen, PreDefined or UserDefined give the collection home screen, and Sticky or a null
     * group give LauncherMainActivity.
     */
    private ActivityType analyticsScreen(AppGroupDescriptor group) {
        ActivityType eventCategory = ActivityType.LauncherMainActivity;
        if (group != null) {
            if (GroupType.LocationBased == group.getGroupType()) {
                eventCategory = ActivityType.LocationHomeScreen;
            } else if (GroupType.PreDefined == group.getGroupType()
                    || GroupType.UserDefined == group.getGroupType()) {
                eventCategory = ActivityType.CollectionHomeScreen;
            }
        }
        return eventCategory;
    }

    /**
     * With no collection page, or for location-based and sticky groups, only a toast naming the
     * package is shown; otherwise a custom install dialog is built.
     */
    private void showInstallDialog(final AppInfo appInfo) {
        if (this.launchPage == null
                || this.group.getGroupType() == GroupType.LocationBased
                || this.group.getGroupType() == GroupType.Sticky) {
            Logger.w("IconSetter", "group:" + this.group + "/ app:" + appInfo.getPackageName()
                    + ": is not a valid downloadable app");
            Toast.makeText(this.activity, this.activity.getString(
                    R.string.invalid_app, appInfo.getPackageName()), Toast.LENGTH_LONG)
                    .show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();

            LayoutInflater inflater = activity.getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.text_alert_dialog, null);

            TextView title = (TextView) dialogView.findViewById(R.id.alert_dialog_title_id);
            // A new drawable from the constant state means setBounds below resizes only the
            // dialog's copy, not the icon shared with the grid.
            Drawable icon = appInfo.getIcon().getConstantState().newDrawable();

            // One pixel size taken from the dimension resource is used for the title icon and both
            // button icons; 20 is the padding in pixels.
            int size = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_icon_size);
            icon.setBounds(0, 0, size, size);
            title.setCompoundDrawables(icon, null, null, null);
            title.setCompoundDrawablePadding(20);
            title.setText(activity.getString(R.string.install_app_text, appInfo.getLabel()));

            dialog.setView(dialogView);

            SimpleImageButton negativeButton = (SimpleImageButton) dialogView
                    .findViewById(R.id.negative_button);
            SimpleImageButton positiveButton = (SimpleImageButton) dialogView
                    .findViewById(R.id.positive_button);
            negativeButton.setIconSize(size, size, 20);
            positiveButton.setIconSize(size, size, 20);

            // Install path: log the click, open the store page for the package, then close the
            // dialog.
            positiveButton.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            logEvent(analyticsScreen(group),
                                    ActionType.RECOMMENDED_APP_INSTALL_CLICKED,
                                    group.getGroupType().name(), group.getGroupName(),
                                    appInfo.getPackageName(),
                                    "" + ComponentFactory.getComponent(LocationDetectionManager.class)
                                            .getSavedLocationId());

                            AppListParser.openMarketPage(activity, appInfo.getPackageName());

                            dialog.dismiss();
                        }
                    });

            // Ignore path: log, remove the app from this collection, then close.
            negativeButton.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            logEvent(analyticsScreen(group),
                                    ActionType.RECOMMENDED_APP_IGNORED, group.getGroupType().name(),
                                    group.getGroupName(), appInfo.getPackageName(),
                                    "" + ComponentFactory.getComponent(LocationDetectionManager.class)
                                            .getSavedLocationId());

                            removeApp(appInfo);
                            dialog.dismiss();
                        }
                    });

            dialog.setCanceledOnTouchOutside(true);
            // launchPage is non-null here because the first branch handled the null case.
            launchPage.setDialog(dialog);

            dialog.show();
        }
    }

    /**
     * Reads the collection's current list, drops the entry using List.remove and AppInfo equality,
     * writes the list back, then marks the item as shown for this group.
     */
    private void removeApp(AppInfo appInfo) {
        String[] params = new String[]{group.getGroupName(), appInfo.getPackageName()};
        logEvent(ActivityType.CollectionActivity, ActionType.COLLECTION_REMOVE_APP_REMOVED, params);

        CollectionRepository collectionRepo = ComponentFactory.getComponent(
                CollectionRepository.class);
        List<AppInfo> infoList = collectionRepo.getCollectionApps(group);
        infoList.remove(appInfo);

        collectionRepo.updateCollection(group, infoList);
        LauncherUtils.markItemShown(activity, group, appInfo);
    }
}
