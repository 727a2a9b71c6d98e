/*
 * Shows one app collection as a launcher card with two grids: the collection's own apps (at most
 * eight) and a list of recommended apps. loadData reads the stored apps from CollectionRepository.
 * If the repository has no record of the collection, it seeds the list from AppGroupManager. Apps
 * from the collection config are then merged in, either as members or as recommendations, and
 * onLoadFinished rebuilds both adapters. The shared `apps` list always ends in "FAKE" placeholders
 * and the add button, as normalizeApps arranges; the adapter, isFull, the click handlers and
 * removeApp all index into it. loadApps and mergeApps use appStore and configStore, which
 * populateBody assigns, so they depend on populateBody having run first.
 */
package app.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.SimpleImageButton;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllAppsActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AutoExtendGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppCollectionCard extends AsyncCard {
    /**
     * Displayed collection list: real apps first, then blank "FAKE" placeholders, then the
     * add-icon entry, unless there are eight real apps. It is reassigned in loadApps and
     * normalizeApps, and an adapter keeps the reference it was built with, so every reassignment
     * must be followed by a new AppGridAdapter.
     */
    protected List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Null until a load sets it; a null or empty list hides the whole recommended section in
     * updateVisibility.
     */
    protected List<AppInfo> recommendedApps;
    protected AutoExtendGridView recommendedGrid;
    protected AutoExtendGridView collectionGrid;
    /**
     * Overwritten by every getView call, so it only points at the most recently bound cell's
     * image.
     */
    protected ImageView appImageView;
    protected AppGridAdapter collectionAdapter;
    protected AppGridAdapter recommendedAdapter;
    protected AppGroupDescriptor collection;
    protected TextView categoryText;
    protected View divider;
    protected View contentView;
    protected TextView titleView;
    protected ImageView iconView;
    /**
     * The icon picked in the edit dialog; null means no pick, and saveIcon then does nothing.
     */
    protected IconPicker.AppIconItem selectedIcon;
    protected AlertDialog editDialog;
    /**
     * Index 0 holds the collection's current icon and the IconStore entries follow, so indexes
     * match the icon grid positions in the edit dialog.
     */
    protected List<IconPicker.AppIconItem> iconChoices;
    protected ImageView selectedIconView;
    protected IconPicker.ImageAdapter iconAdapter;
    protected IconStore iconStore = ComponentFactory.getComponent(IconStore.class);


    /**
     * One shared instance: the adapter recognises the add cell by comparing the last entry's icon
     * against this exact drawable with equals.
     */
    public static final Drawable addIcon = ApplicationMobileMD.getAppContext().getResources().getDrawable(R.drawable.icon_add);
    protected CollectionRepository appStore;
    protected ComponentRegistry configStore;
    /**
     * Guards only renameCollection.
     */
    protected Object lock = new Object();
    /**
     * Grid adapter over a list of AppInfo. It shows placeholders labelled "FAKE" as blank cells
     * and the final add-icon placeholder as the add button.
     */
    public class AppGridAdapter extends BaseAdapter {
        /**
         * The list reference passed at construction; getCount tolerates null but getItem and
         * getView do not.
         */
        List<AppInfo> apps;
        public AppGridAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }
        public int getCount() {
            return apps == null ? 0 : apps.size();
        }

        public Object getItem(int position) {
            return apps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the grid hands one in. Real apps show their label, plus a
         * download badge when the package is not installed. Placeholders show only their icon:
         * null for a blank cell, addIcon for the add cell.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout)convertView;
            if (row == null) {
                row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_cell_layout, null);
            }
            appImageView = (ImageView) row.findViewById(R.id.imageView);
            appImageView.setBackgroundResource(R.drawable.customized_button);
            Logger.v("AppCollectionCard", "current position is : " + position);
            final AppInfo app = apps.get(position);
            appImageView.setImageDrawable(app.getIcon());
            TextView textView = (TextView) row.findViewById(R.id.textView);
            // Label and badge are reset first because a recycled row may still carry the previous
            // app's text or badge.
            textView.setText(null);
            ImageView appBadge = (ImageView) row.findViewById(R.id.app_badge);
            appBadge.setVisibility(View.GONE);
            if (!"FAKE".equals(app.getLabel())) {
                textView.setText(app.getLabel());
                if (!SystemAppHelper.isPackageInstalled(activity, app.getPackageName())) {
                    appBadge.setImageResource(R.drawable.ic_download);
                    appBadge.setVisibility(View.VISIBLE);
                }
            }
            // Only the last cell can become the add button, and only when its icon is addIcon.
            // With eight real apps the last entry is a real app, so no add listener is attached.
            // The listener goes on the image view, so the grid's own item click for that cell
            // ignores it as a placeholder.
            if (position == (apps.size() - 1)) {
                if (addIcon.equals(app.getIcon())) {
                    appImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String kv[] = new String[1];
                            kv[0] = collection.getGroupName();
                            // Fullness is checked at click time rather than bind time. When full,
                            // a warning is shown and the click is logged with a
                            // "reachesToLimitation" pair instead of opening the picker.
                            if (!isFull()) {
                                EventLogger.logEvent(getCardType(), Analytics.ActionType.COLLECTION_ADD_APP_CLICKED);
                                Intent intent = new Intent(activity, AllAppsActivity.class);
                                intent.putExtra("groupName", collection.getGroupName());
                                intent.putExtra("groupType", collection.getGroupType().getCode());
                                intent.putExtra("source", "collectionCardPage");
                                // Opens the app picker for a result with request code 6, passing
                                // the group name, the group type code and the source page.
                                activity.startActivityForResult(intent, 6);
                            } else {
                                UiUtil.showDialogWithTitle(activity, R.string.title_warning, R.string.app_add_limitation_error);
                                kv = new String[] {"reachesToLimitation", collection.getGroupName()};
                                EventLogger.logEvent(getCardType(), Analytics.ActionType.COLLECTION_ADD_APP_CLICKED, kv);
                            }
                        }
                    });
                }
            }
            return row;
        }
    }

    /**
     * Only stores the descriptor; the views and stores are assigned later in populateBody.
     */
    public AppCollectionCard(AppGroupDescriptor collection) {
        super();
        this.collection = collection;
    }

    /**
     * Uses a plain Dialog with a custom layout; tapping the row dismisses it and removes the entry
     * at the same grid position.
     */
    protected void showRemoveDialog(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.remove_app_from_category);

        // Hides the platform dialog title and its divider, looked up by framework id. The title is
        // assumed to exist in the current theme; the divider is hidden only when the theme has
        // one.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/title", null, null)).setVisibility(View.GONE);
        View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setVisibility(View.GONE);
        }

        TextView removeAppFromCategory = (TextView)dialog.findViewById(R.id.remove_app_from_category);
        CharSequence removeFromCategory = activity.getResources().getText(R.string.remove_from_category);
        // Auto groups get the "remove from auto mode" wording, all other group types the category
        // wording.
        removeAppFromCategory.setText(AppGroupDescriptor.GroupType.Auto.equals(collection.getGroupType()) ? activity.getResources().getText(R.string.remove_from_auto_mode) : removeFromCategory);
        LinearLayout removeView = (LinearLayout)dialog.findViewById(R.id.remove_app_id);
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeApp(position);
            }
        });

        dialog.show();
    }

    /**
     * Deletes only the drawable file that BitmapHelper saved under the package name. runOnUiThread
     * runs it at once on the UI thread and queues it from any other thread.
     */
    protected void uninstallApp(final AppInfo app) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("AppCollectionCard", "delete " + app.getPackageName());
                BitmapHelper.getInstance().deleteDrawableFile(activity, app.getPackageName());
            }
        });
    }
    /**
     * The position indexes the displayed list. It must be a real entry: placeholders come after
     * the real apps, so for real apps the same index also applies to CollectionListener. The
     * stored entry is found by package name.
     */
    public void removeApp(int position) {
        // The entry is read before it is removed, so its package name is still available for the
        // store lookup and for logging.
        AppInfo app = apps.get(position);
        uninstallApp(app);
        apps.remove(position);
        // Auto collections hand the removal to CollectionListener by the same index. Other groups
        // reload the stored list, drop the first entry with a matching package name, and write the
        // list back whatever the search found.
        if (AppGroupDescriptor.GroupType.Auto == collection.getGroupType()) {
            ComponentFactory.getComponent(CollectionListener.class).removeApp(position);
        } else {
            List<AppInfo> res = appStore.getCollectionApps(collection);
            if (res != null && res.size() > 0) {
                for (int i = 0; i < res.size(); i++) {
                    if (TextUtils.equals(res.get(i).getPackageName(), app.getPackageName())) {
                        res.remove(i);
                        break;
                    }
                }
            }
            appStore.updateCollection(collection, res);
        }
        // Rebuilds the padding. Example: 5 real apps, 2 blanks and the add cell; removing one
        // leaves 4 real apps, and normalizeApps pads 3 blanks plus add, giving 8 cells again.
        normalizeApps();
        // A new adapter is built because normalizeApps can replace the apps reference.
        collectionAdapter = new AppGridAdapter(apps);
        collectionGrid.setAdapter(collectionAdapter);
        collectionAdapter.notifyDataSetChanged();
        String kv[] = new String[2];
        kv[0] = collection.getGroupName();
        kv[1]= app.getPackageName();
        EventLogger.logEvent(getCardType(), Analytics.ActionType.COLLECTION_REMOVE_APP_REMOVED, kv);
        // The removed app is marked as shown for this collection after the removal is logged.
        LauncherUtils.markItemShown(activity, collection, app);
    }


    /**
     * Keeps the grid layout fixed: at most eight real apps, and when fewer, blanks plus the add
     * cell fill the row out to four or eight cells. Calling it again is harmless because it strips
     * all placeholders before it pads.
     */
    public void normalizeApps() {
        if (apps != null) {
            Iterator<AppInfo> iter = apps.iterator();
            while (iter.hasNext()) {
                AppInfo entry = iter.next();
                // A real app stays if it is enabled or not installed at all, so uninstalled
                // entries remain and show the download badge. Installed but disabled apps are
                // dropped, as are all placeholders.
                if (!"FAKE".equals(entry.getLabel())
                        && (AppListParser.isAppEnabled(activity, entry.getPackageName())
                        || !AppListParser.isAppInstalled(activity, entry.getPackageName()))
                        ) {
                    continue;
                }
                // Placeholders and disabled installed apps are dropped; placeholders are re-added below
                iter.remove();
            }
            // Caps the list at eight; apps becomes a view of the first eight entries of the
            // earlier list, and no add cell follows.
            if (apps.size() > 8) {
                apps = apps.subList(0, 8);
            }
            AppInfo fakeApp = new AppInfo("FAKE", null);
            AppInfo fakeAppForAdd = new AppInfo("FAKE", addIcon);

            // Pad the grid so the add button ends a row of four
            if (apps.size() < 8) {
                while ((apps.size() + 1) % 4 != 0) {
                    apps.add(fakeApp);
                }
                apps.add(fakeAppForAdd);
            }
        }
    }

    /**
     * Counts real apps up to the first placeholder, relying on normalizeApps keeping placeholders
     * after the real ones. 8 real apps gives true; 7 real apps followed by the add cell gives 7,
     * so false.
     */
    protected boolean isFull() {
        int realNum = 0;
        Iterator<AppInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            if (!"FAKE".equals(iter.next().getLabel())) {
                realNum += 1;
            } else {
                break;
            }
        }
        return realNum >= 8;
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout container) {
        Logger.d("AppCollectionCard", "createView");
        // Stores are fetched here, before any load uses them.
        appStore = ComponentFactory.getComponent(CollectionRepository.class);
        configStore = ComponentFactory.getComponent(ComponentRegistry.class);
        // titleView must be assigned before setTitle below, which writes into it.
        titleView = (TextView)rootLayout.findViewById(R.id.card_title_id);
        setupEditButton();

        setupIcon();

        // getTitle returns the group name too, so the group name is shown either way; subclasses
        // overriding getTitle take precedence when they return a non-empty value.
        setTitle(collection.getGroupName());

	    inflateView(inflater, container);
    }

    public void inflateView(LayoutInflater inflater, LinearLayout contentGrids) {
        // Inflating with a non-null root attaches the layout and returns the root itself, so later
        // lookups search the whole container.
        contentView = inflater.inflate(R.layout.image_grid_layout, contentGrids);
        // Both grid initialisers must run before updateVisibility, which uses divider,
        // categoryText and recommendedGrid assigned in initRecommendedGrid.
        initCollectionGrid();
        initRecommendedGrid();
        updateVisibility();
    }

    protected void initRecommendedGrid() {
        divider = contentView.findViewById(R.id.horizontal_line_id);
        categoryText = (TextView)contentView.findViewById(R.id.category_text_id);
        recommendedGrid = (AutoExtendGridView)contentView.findViewById(R.id.image_grid_web);
        // The tap is logged as an install click even when the collection is full. Only a non-full
        // collection opens the add dialog, and the position passed is an index into
        // recommendedApps.
        recommendedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // recommendedAdapter holds AppInfo items; the cast assumes recommended entries
                // are AppCommunityData.
                AppCommunityData app = (AppCommunityData) recommendedAdapter.getItem(position);
                String kv[] = new String[2];
                kv[0] = app.getPackageName();
                kv[1] = app.getCollectionType();
                EventLogger.logEvent(getCardType(), Analytics.ActionType.RECOMMENDED_APP_INSTALL_CLICKED, kv);

                if (isFull()) {
                    UiUtil.showDialogWithTitle(activity, R.string.max_collection_warning_title, R.string.max_collection_warning_content);
                } else {
                    if (v != null) {
                        showRecommendedDialog(app, position);
                    }
                }
            }
        });
    }
    protected void initCollectionGrid() {
        collectionGrid = (AutoExtendGridView)contentView.findViewById(R.id.image_grid);
        // Placeholders are ignored here; the add cell is handled by the listener set on its image
        // view in getView. An uninstalled app offers installation and an installed one is
        // launched.
        collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AppInfo app = (AppInfo) collectionAdapter.getItem(position);
                if (v != null) {
                    if (!"FAKE".equals(app.getLabel())) {
                        EventLogger.logEvent(getCardType(), Analytics.ActionType.LAUNCH_APP, collection.getGroupType().name(), collection.getGroupName(), app.getPackageName());
                        if( LauncherUtils.isUninstalledApp(app.getPackageName(), activity)) {
                            showInstallDialog(app, position);
                        } else {
                            LauncherUtils.launchApp(activity, app);
                        }
                    }
                }
            }
        });

        // Returns true for every cell, placeholders included, so a long press never also fires the
        // normal click.
        collectionGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final AppInfo app = (AppInfo) collectionAdapter.getItem(position);
                if (v != null) {
                    if (!"FAKE".equals(app.getLabel())) {
                        showRemoveDialog(position);
                        String kv[] = new String[1];
                        kv[0] = collection.getGroupName();
                        EventLogger.logEvent(getCardType(), Analytics.ActionType.COLLECTION_REMOVE_APP_CLICKED, kv);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reuses the card's close button view as the edit button; groups that are not editable hide
     * it.
     */
    protected void setupEditButton() {
        ImageView editButton =(ImageView)rootLayout.findViewById(R.id.close_card_id);
        if (isEditable()) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setImageResource(R.drawable.ic_edit_zone);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.EDIT_ZONE_PRESSED);
                    showEditDialog();
                }
            });
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Protected groups and Auto groups cannot be renamed or given a new icon.
     */
    protected boolean isEditable() {
        AppGroupDescriptor.GroupType type = collection.getGroupType();
        return !AppGroupUtil.protectedGroups.contains(type) && type != AppGroupDescriptor.GroupType.Auto;
    }

    protected void setupIcon() {
        iconView = (ImageView)rootLayout.findViewById(R.id.card_icon_id);
        // Falls back to a bundled icon when the descriptor has none.
        if (collection.getIcon() == null) {
            iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_coll_stuff));
        } else {
            iconView.setImageDrawable(collection.getIcon());
        }
    }

    /**
     * A non-empty getTitle wins over the passed default.
     */
    protected void setTitle(String defaultTitle) {
        String title = getTitle();
        if (!StringUtils.isEmpty(title)) {
            defaultTitle = title;
        }
        titleView.setText(defaultTitle);
    }

    /**
     * Writes the recommendation state on a new background thread without waiting for it; 1 is used
     * when the app is added and 2 when it is ignored.
     */
    protected void reportAppAction(final AppInfo app, final int action) {
        new Thread() {
            public void run() {
                RecommendedAppDbAccess dbAccess = new RecommendedAppDbAccess();
                dbAccess.setRecommendedAppState(app.getPackageName(), collection.getGroupName(), action);
            }
        }.start();
    }

    @Override
    public void onCardShown() {
        super.onCardShown();
        // Loads again each time the card becomes visible, so store changes made elsewhere show up.
        startLoad();
    }

    @Override
    public void onCardHidden() {
        super.onCardHidden();
        // cancel runs the cancel listener set in showEditDialog, which clears the icon tint.
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.cancel();
        }
    }

    protected void updateRecommendedAdapter() {
        // recommendedApps may still be null here; getCount then reports zero cells.
        recommendedAdapter = new AppGridAdapter(recommendedApps);
        recommendedGrid.setAdapter(recommendedAdapter);
    }

    protected void updateCollectionAdapter() {
        // Visibility is refreshed first so the recommended section hides as soon as its list
        // empties.
        updateVisibility();
        collectionAdapter = new AppGridAdapter(apps);
        collectionGrid.setAdapter(collectionAdapter);
    }

    protected void deleteCollectionPrefs(String collName) {
        // Removes the per-app "already handled" flags that mergeApps and addApp read. The key is
        // the config's group name followed by the package name, and nothing happens when no config
        // is stored under collName.
        CollectionConfig collConfig = configStore.get(collName);
        if (collConfig != null) {
            List<AppCommunityData> appList = collConfig.getExprApps();
            if (appList != null) {
                for (AppCommunityData app : appList) {
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit()
                            .remove(collConfig.getGroupName() + app.getPackageName())
                            .apply();
                }
            }
        }
    }

    protected void showRecommendedDialog(final AppCommunityData app, final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog_custom_title, null);

        ImageView icon = (ImageView) view.findViewById(R.id.alert_dialog_icon_id);
        TextView title = (TextView)view.findViewById(R.id.alert_dialog_title_id);
        dialog.setCustomTitle(view);

        icon.setImageDrawable(app.getIcon());
        title.setText(app.getLabel());

        String message = activity.getResources().getString(R.string.message_app_is_really_hot);
        dialog.setMessage(message);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.str_app_add_it_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded as added (1) before any list changes.
                        reportAppAction(app, 1);
                        String iconPath = BitmapHelper.getInstance().saveDrawableAsPng(activity, app.getPackageName(), app.getIcon());
                        AppInfo entry = new AppInfo(app.getLabel(), app.getPackageName(), app.getIcon(), iconPath);
                        // The new entry is appended after the placeholders; normalizeApps then
                        // strips them and re-pads. Example: 5 real + 2 blanks + add, plus the new
                        // entry, ends as 6 real + 1 blank + add.
                        apps.add(entry);
                        List<AppInfo> appList = appStore.getCollectionApps(collection);
                        appList.add(entry);
                        appStore.updateCollection(collection, appList);
                        normalizeApps();
                        // Removal by index assumes recommendedApps has not changed since the
                        // dialog opened.
                        recommendedApps.remove(position);
                        updateCollectionAdapter();
                        // The recommended adapter wraps the same list object, so notifying it is
                        // enough without building a new adapter.
                        recommendedAdapter.notifyDataSetChanged();

                        // Adding an app that is not installed also opens its store page.
                        if (!SystemAppHelper.isPackageInstalled(activity, app.getPackageName())) {
                            AppListParser.openMarketPage(activity, app.getPackageName());
                        }
                        String kv[] = new String[2];
                        kv[0] = app.getPackageName();
                        kv[1] = app.getCollectionType();
                        EventLogger.logEvent(getCardType(), Analytics.ActionType.RECOMMENDED_APP_ADDED_TO_COLLECTION, kv);
                        dialog.dismiss();
                    }
                }
        );

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.str_ignore_app),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded as ignored (2); the app leaves the recommendations but is not
                        // added to the collection.
                        reportAppAction(app, 2);
                        recommendedApps.remove(position);
                        // Called so updateVisibility hides the recommended section when the last
                        // recommendation has been removed.
                        updateCollectionAdapter();
                        recommendedAdapter.notifyDataSetChanged();
                        String kv[] = new String[2];
                        kv[0] = app.getPackageName();
                        kv[1] = app.getCollectionType();
                        EventLogger.logEvent(getCardType(), Analytics.ActionType.RECOMMENDED_APP_IGNORED, kv);
                        dialog.dismiss();
                        // Marking it shown happens after the dialog is dismissed and the event is
                        // logged.
                        LauncherUtils.markItemShown(activity, collection, app);
                    }
                }
        );
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
    @Override
    public String getTitle() {
        return collection.getGroupName();
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_mode_home;
    }

    @Override
    protected void loadData() {
        // Delegates to loadApps; the result is shown through onLoadFinished.
        loadApps();
    }

    public void loadApps() {
        AppGroupManager appGroupManager = ComponentFactory.getComponent(AppGroupManager.class);
        List<AppInfo> appList = appStore.getCollectionApps(collection);
        // Seeding happens only when the stored list is empty and the repository has no record of
        // the collection, so a collection that exists but is empty is not refilled.
        if ((appList == null || appList.size() == 0) && !appStore.hasCollection(collection)) {
            AppGroup group = appGroupManager.getGroupForDescriptor(collection);
            if (group != null) {
                appList = group.getApps();
                appStore.initCollection(collection, appList);
            }
        }
        if (appList != null && appList.size() > 0) {
            // A copy is taken so later edits to apps do not change the repository's list. When
            // nothing is stored, the previous contents stay and normalizeApps cleans them.
            apps = new ArrayList<AppInfo>(appList);
        }
        normalizeApps();

        AppGroup recoGroup = appGroupManager.getCustomGroupForDescriptor(collection);
        if (recoGroup != null) {
            // Without a custom group, recommendedApps keeps its previous value; mergeApps runs in
            // both branches.
            recommendedApps = recoGroup.getApps();
            mergeApps();
        } else {
            mergeApps();
        }
    }

    protected void mergeApps() {
        CollectionConfig recoGroup = configStore.get(collection.getGroupName());
        // With no config, or a config without apps, the collection and recommendations stay as
        // loaded.
        if (recoGroup == null || recoGroup.getExprApps() == null) {
            return;
        } else {
            if (apps == null || apps.size() == 0) {
                addConfigApps(recoGroup);
                return;
            }
        }
        // Keyed by package name over real apps only; if a package appears twice, the later entry
        // wins.
        Map<String, AppInfo> colMap = new HashMap<String, AppInfo>();
        for (AppInfo app : apps) {
            if (!"FAKE".equals(app.getLabel())) {
                colMap.put(app.getPackageName(), app);
            }
        }
        // No real apps means the config apps become collection members rather than
        // recommendations.
        if (colMap.size() == 0) {
            addConfigApps(recoGroup);
            return;
        }
        List<AppCommunityData> sugApps = new ArrayList<AppCommunityData>();
        for (AppCommunityData app : recoGroup.getExprApps()) {
            // A stored true flag under group name plus package means the app was already handled,
            // so it is neither relabelled nor suggested.
            if (!PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean(collection.getGroupName() + app.getPackageName(), false)) {
                if (colMap.get(app.getPackageName()) != null) {
                    AppInfo entry = colMap.get(app.getPackageName());
                    // A config app already in the collection only gives the collection entry its
                    // label.
                    entry.setLabel(app.getLabel());
                } else {
                    sugApps.add(app);
                }
            }

        }

        // Config apps missing from the collection are offered as recommendations.
        addRecommended(sugApps);
    }
    protected void addConfigApps(CollectionConfig groupDescriptor) {
        // Config apps already recommended are left out of the collection, and normalizeApps then
        // moves the added apps before the padding and caps them at eight.
        if (recommendedApps == null || recommendedApps.size() == 0) {
            for (AppCommunityData app :groupDescriptor.getExprApps()) {
                    addApp(app);
            }
        } else {
            Set<String> recSet = new HashSet<String>();
            for (AppInfo app : recommendedApps) {
                recSet.add(app.getPackageName());
            }
            for (AppCommunityData app : groupDescriptor.getExprApps()) {
                if (!recSet.contains(app.getPackageName())) {
                    addApp(app);
                }
            }
        }
        normalizeApps();
    }
    /**
     * Skips apps flagged under the group-plus-package key. The AppCommunityData itself is what
     * gets added; the AppInfo built here goes unused.
     */
    protected void addApp(AppCommunityData app) {
        if (!PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(collection.getGroupName() + app.getPackageName(), false)) {
            AppInfo entry = new AppInfo();
            entry.setPackageName(app.getPackageName());
            entry.setLabel(app.getLabel());
            entry.setIcon(app.getIcon());
            // apps accepting it means AppCommunityData is an AppInfo subtype; it is appended after
            // any placeholders and left for normalizeApps to reposition.
            apps.add(app);
        }
    }
    protected void addRecommended(List<AppCommunityData> sugApps) {
        // An empty suggestion list changes nothing, so recommendedApps may stay null.
        if (sugApps.size() == 0) {
            return;
        }
        if (recommendedApps == null || recommendedApps.size() == 0) {
            // A fresh list takes every suggestion without checking for duplicates among them; an
            // existing list only gains packages it lacks.
            recommendedApps = new ArrayList<AppInfo>();
            for (AppCommunityData data : sugApps) {
                recommendedApps.add(data);
            }
        } else {
            Set<String> recSet = new HashSet<String>();
            for (AppInfo app : recommendedApps) {
                recSet.add(app.getPackageName());
            }
            for (AppInfo app : sugApps) {
                if (!recSet.contains(app.getPackageName())) {
                    recommendedApps.add(app);
                }
            }
        }
    }
    @Override
    public void onLoadFinished() {
        // The collection adapter is rebuilt first; its updateVisibility call already sees the
        // final recommendedApps.
        updateCollectionAdapter();
        updateRecommendedAdapter();
    }

    protected boolean supportsReorder() {
        return true;
    }

    public AppGroupDescriptor getCollection() {
        return collection;
    }

    protected void updateVisibility() {
        if (recommendedApps == null || recommendedApps.size() == 0) {
            divider.setVisibility(View.GONE);
            categoryText.setVisibility(View.GONE);
            recommendedGrid.setVisibility(View.GONE);

        } else {
            categoryText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            recommendedGrid.setVisibility(View.VISIBLE);
        }
    }

    protected boolean usesIndividualCard() {
        return false;
    }

    protected Analytics.ActivityType getCardType() {
        // Subclasses that return true from usesIndividualCard log under the individual card type.
        return usesIndividualCard() ? Analytics.ActivityType.IndividualAppCollectionCard : Analytics.ActivityType.AppCollectionCard;
    }

    protected boolean isNameTaken(String name) {
        // Keeping the current name counts as free, so saving an unchanged name reaches
        // renameCollection, which then does nothing.
        if (name.equals(collection.getGroupName())) {
            return false;
        }
        AppGroupManager appGroupManager = ComponentFactory.getComponent(AppGroupManager.class);
        List<AppGroupDescriptor> groups = appGroupManager.getCustomDescriptors();
        // Exact, case-sensitive comparison against custom group names only.
        for (AppGroupDescriptor group : groups) {
            if (name.equals(group.getGroupName())) {
                return true;
            }
        }
        return false;
    }

    protected void saveName(EditText textView) {
        if (textView != null) {
            String value = textView.getText().toString();
            if (value != null) {
                // Line separators are stripped before validation, so a name made only of line
                // breaks is rejected as empty.
                value = UiUtil.removeLineSeparators(value);
                if (TextUtils.isEmpty(value)) {
                    showErrorDialog(value, R.string.edit_zone_name_empty);
                } else if (isNameTaken(value)) {
                    showErrorDialog(value, R.string.edit_zone_name_duplicate);
                } else {
                    // Rename runs before saveIcon, so saveIcon works on the descriptor that
                    // applyName may have replaced.
                    renameCollection(value);
                    saveIcon();
                }
            }
        }
    }

    protected void saveIcon() {
        // Nothing happens when the selected key equals the collection's icon URI. The selected
        // icon leaves the icon store and the previous icon is added back, so it stays available to
        // pick later. deleteCollection then stores the updated descriptor through updateMeta.
        if (iconView != null && selectedIcon != null && iconStore != null && collection != null && !selectedIcon.getKey().equals(collection.getIconUri())) {
            EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard,
                    Analytics.ActionType.COLLECTION_ICON_CHANGED, selectedIcon.getKey(), collection.getIconUri());
            iconView.setImageDrawable(selectedIcon.getIcon());
            iconStore.removeEntry(selectedIcon);
            iconStore.addEntry(new IconPicker.AppIconItem("", collection.getIcon(), collection.getIconUri()));
            collection.setIcon(selectedIcon.getIcon());
            collection.setIconUri(selectedIcon.getKey());
            deleteCollection(collection);
        }
    }

    protected void renameCollection(String name) {
        synchronized (lock) {
            // Holding lock keeps the name check and the descriptor swap in applyName together; an
            // unchanged name does nothing.
            if (collection == null || !(collection.getGroupName().equals(name))) {
                titleView.setText(name);
                applyName(name);
            }
        }
    }

    protected void applyName(String name) {
        // When a config exists under the new name, the collection takes that config's name, icon,
        // background and icon URI, keeps its own type, and reloads.
        CollectionConfig defConf = configStore.get(name);
        if (defConf != null) {
            AppGroupDescriptor def = new AppGroupDescriptor(defConf.getGroupName(), defConf.getIcon(), collection.getGroupType(),
                    defConf.getBgUri(), defConf.getIconUri());
            CollectionRepository appStore = ComponentFactory.getComponent(CollectionRepository.class);
            List<AppInfo> apps = appStore.getCollectionApps(collection);
            // An empty collection is filled with the config's apps before the catalog is updated.
            if (apps == null || apps.size() == 0) {
                apps = new ArrayList<AppInfo>();
                for (AppCommunityData app : defConf.getExprApps()) {
                    AppInfo entry = new AppInfo();
                    entry.setPackageName(app.getPackageName());
                    entry.setLabel(app.getLabel());
                    entry.setIcon(app.getIcon());
                    apps.add(app);
                }
            }
            appStore.updateCatalog(def, collection, apps);
            EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.COLLECTION_NAME_CHANGED, collection.getGroupName(), name);
            collection = def;
            // Only this branch changes the icon, because the config brings its own.
            iconView.setImageDrawable(collection.getIcon());

            // Reloads so config apps and recommendations for the new name are merged.
            startLoad();
        } else {
            // Without a config, only the name changes; the descriptor is re-keyed in the
            // repository under the new name.
            AppGroupDescriptor def = new AppGroupDescriptor(name, collection.getIcon(), collection.getGroupType(),
                    collection.getBgUri(), collection.getIconUri());
            ComponentFactory.getComponent(CollectionRepository.class).replaceCollectionKey(def, collection);
            String defaultZone = LauncherUtils.getDefaultZone();
            // The default zone follows the rename when it matched the old name, compared without
            // case.
            if (defaultZone != null && defaultZone.equalsIgnoreCase(collection.getGroupName())) {
                LauncherUtils.setDefaultZone(activity, name);
            }
            EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.COLLECTION_NAME_CHANGED, name, collection.getGroupName());
            // Runs before the swap, so it clears flags under the old name, and only when a config
            // exists for that name.
            deleteCollectionPrefs(collection.getGroupName());
            collection = def;
        }
    }

    protected void showErrorDialog(String name, int message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Shows only the message resource; the OK button just closes the dialog.
        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    protected void showEditDialog() {
        // Builds the edit dialog: a name field prefilled with the current title, and an icon grid
        // with the current icon first followed by the stored icons.
        View dialogView = inflater.inflate(R.layout.edit_zone_dialog, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.zone_name_id);
        AutoExtendGridView imageGrid = (AutoExtendGridView)dialogView.findViewById(R.id.collection_image_grid_view_id);
        AlertDialog.Builder editZoneDialog = new AlertDialog.Builder(getActivity());
        editZoneDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.EDIT_ZONE_CANCEL_PRESSED);

                resetIconSelection();
                dialog.dismiss();
            }
        });
        editZoneDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.EDIT_ZONE_OK_PRESSED);
                // resetIconSelection only clears tints and leaves selectedIcon set, so saveName
                // still sees the picked icon.
                resetIconSelection();
                saveName(input);
                dialog.dismiss();
            }
        });
        // Kept in a field so onCardHidden can cancel it.
        editDialog = editZoneDialog.create();
        editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetIconSelection();
                dialog.dismiss();
            }
        });

        editZoneDialog.setIcon(R.drawable.ic_coll_chilling);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Make a default name for current collection
        input.setText(titleView.getText());
        // Places the cursor after the prefilled name.
        input.setSelection(input.getText().length());

        iconChoices = new ArrayList<IconPicker.AppIconItem>();
        iconChoices.add(0, new IconPicker.AppIconItem("", collection.getIcon(), collection.getIconUri()));
        for (IconPicker.AppIconItem icon : iconStore.getEntries()) {
            iconChoices.add(icon);
        }
        // Clears any pick left from an earlier dialog, so reopening starts with no pending icon
        // change.
        selectedIconView = null;
        selectedIcon = null;
        iconAdapter = new IconPicker.ImageAdapter(iconChoices, activity, true);
        imageGrid.setAdapter(iconAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous tint is cleared first, so only one cell is highlighted at a time.
                resetIconSelection();
                selectedIconView = (ImageView)view;
                selectedIcon = iconChoices.get(position);
                int color = activity.getResources().getColor(R.color.green);
                selectedIconView.setColorFilter(color);
            }
        });
        editDialog.setView(dialogView);
        // Touching outside does not close it; the buttons or back are needed.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
    }

    protected void resetIconSelection() {
        // With nothing selected yet, the adapter's first icon view is cleared, which covers any
        // tint it may have.
        if (selectedIconView == null && iconAdapter != null) {
            selectedIconView = iconAdapter.getFirstIconView();
        }
        if (selectedIconView != null) {
            selectedIconView.clearColorFilter();
        }
        if (iconView != null) {
            // Also sets a transparent filter on the card's own icon view.
            iconView.setColorFilter(activity.getResources().getColor(R.color.md__transparent));
        }
    }

    protected void deleteCollection(AppGroupDescriptor descriptor) {
        // Stores the descriptor's current metadata, including a new icon and URI, through
        // updateMeta.
        ComponentFactory.getComponent(CollectionRepository.class).updateMeta(descriptor);
    }

    protected void showInstallDialog(final AppInfo app, final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = activity.getLayoutInflater().inflate(R.layout.text_alert_dialog, null);
        final TextView title = (TextView) view.findViewById(R.id.alert_dialog_title_id);
        // A new drawable from the constant state is used so setBounds does not resize the icon
        // shared with the grid.
        Drawable icon = app.getIcon().getConstantState().newDrawable();
        int buttonSize = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_icon_size);
        icon.setBounds(0, 0, buttonSize, buttonSize);
        title.setCompoundDrawables(icon, null, null, null);
        title.setCompoundDrawablePadding(20);
        title.setText(activity.getString(R.string.install_app_text, app.getLabel()));
        dialog.setView(view);
        SimpleImageButton negativeButton = (SimpleImageButton) view.findViewById(R.id.negative_button);
        SimpleImageButton positiveButton = (SimpleImageButton) view.findViewById(R.id.positive_button);
        negativeButton.setIconSize(buttonSize, buttonSize, 20);
        positiveButton.setIconSize(buttonSize, buttonSize, 20);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.RECOMMENDED_APP_INSTALL_CLICKED, app.getPackageName());
                AppListParser.openMarketPage(activity, app.getPackageName());
                dialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.RECOMMENDED_APP_IGNORED, app.getPackageName());
                // Declining the install removes the app from the collection at the grid position
                // it was tapped from.
                removeApp(position);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
}
