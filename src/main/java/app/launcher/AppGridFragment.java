/*
 * Shows a grid of apps and handles taps in one of two modes, chosen by the hosting activity's
 * intent. When a "groupName" extra is present, a tap adds a copy of the app to a collection:
 * through CollectionListener for Auto groups, otherwise through CollectionRepository. It then logs
 * an analytics event, may set a result, and finishes the activity. Otherwise a tap launches the
 * app, or goes back if the app is this application itself. Items arrive through setItems into the
 * inner adapter, which keeps a parallel checked array. A long press opens an app menu, and cell
 * sizes come from the screen metrics in onCreateView.
 */
package app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AllCollectionsActivity;

import java.util.List;

public class AppGridFragment extends Fragment {
 
    /**
     * Set in onCreateView from the "position" intent extra (default -1) and used as the sort order
     * of apps added in add mode.
     */
    private int position;
    /**
     * Created together with the fragment, so setItems can be called before onCreateView attaches
     * the adapter to the grid.
     */
    private final AppGridAdapter adapter = new AppGridAdapter();
    private GridView gridView;
    private int columnWidth, rowHeight ,index;
    private String groupName,source;
    /**
     * Read and set only inside a block synchronized on the fragment. Once a tap in add mode sets
     * it, later taps return early; this class never clears it.
     */
    private boolean busy = false;
    private AppGroupDescriptor.GroupType groupType;
    
    public static AppGridFragment newInstance(int position) {
        AppGridFragment fragment = new AppGridFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
 
    public void setItems(List<AppInfo> items) {
        adapter.setItems(items);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_icon_grid_layout, container, false);

        // size the grid cells from the screen metrics
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Six columns across the width, and five rows sharing the height minus 320 dp. Example: at
        // 1080x1920 px and density 3, columnWidth is 180, dpToPx(320) is 960, and rowHeight is
        // (1920-960)/5 = 192.
        columnWidth = displayMetrics.widthPixels / 6;
        rowHeight = (displayMetrics.heightPixels - dpToPx(320)) / 5;

        source = getActivity().getIntent().getStringExtra("source");
        groupName = getActivity().getIntent().getStringExtra("groupName");
        position = getActivity().getIntent().getIntExtra("position", -1);
        index = getActivity().getIntent().getIntExtra("index", -1);
        // When the extra is missing, the default is PreDefined's code, so fromCode yields
        // PreDefined.
        groupType = AppGroupDescriptor.GroupType.fromCode(getActivity().getIntent().getIntExtra("groupType", AppGroupDescriptor.GroupType.PreDefined.getCode()));

        gridView = (GridView) view.findViewById(R.id.image_grid);
        gridView.setAdapter(adapter);

        return view;
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 × 320 = 480
        // becomes 480.5 and then 480; density 2.625 × 10 = 26.25 becomes 26.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5);
    }
 
    class AppGridAdapter extends BaseAdapter {
        private List<AppInfo> items;
        private boolean[] checked;
        private final CollectionRepository collectionStore = ComponentFactory.getComponent(CollectionRepository.class);

        private AppGridAdapter() {
        }

        public void setItems(List<AppInfo> items) {
            this.items = items;
            // A new checked array sized to the list clears every selection mark whenever the items
            // are replaced; items must not be null here.
            this.checked = new boolean[items.size()];
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            // Reports zero cells until setItems has been called.
            int count = items == null ? 0 : items.size();
            return count;
        }
 
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled row already has its sized FrameLayout, so sizing runs only when a row is
            // freshly inflated.
            LinearLayout view = (LinearLayout) convertView;
            if (view == null) {
                view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_cell_layout, null);

                FrameLayout layout = (FrameLayout) view.findViewById(R.id.appView);
                // Cell height is the larger of rowHeight and columnWidth, so a cell is never
                // shorter than it is wide; with the 180 and 192 from the example, cells are
                // 180x192.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(columnWidth, rowHeight > columnWidth?rowHeight:columnWidth);
                layout.setLayoutParams(param);
            }
            // Set on every bind, because a recycled view keeps the color from the position it
            // showed before.
            view.setBackgroundColor(colorFor(checked[position]));
            ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(items.get(position).getIcon());
            ((TextView) view.findViewById(R.id.textView)).setText(items.get(position).getLabel());

            final FragmentActivity activity = getActivity();
            view.setOnClickListener(new View.OnClickListener() {
                    @Override
                     public void onClick(View v) {
                        // Works on a copy so that setting the sort order does not change the
                        // AppInfo object held by the adapter.
                        AppInfo app = new AppInfo();
                        copyAppInfo(app, items.get(position));
                        app.setSortOrder(AppGridFragment.this.position);

                        if (groupName != null) {
                            // in add app mode
                            checked[position] = !checked[position];
                             
                            // Synchronizing makes the check and the set one step, so two quick
                            // taps cannot both go on to add an app.
                            synchronized(AppGridFragment.this) {
                                if(busy) {
                                    return;
                                } 
                                else
                                    busy = true;
                            }
                             
                            v.setBackgroundColor(activity.getResources().getColor(R.color.light_blue));

                            // Auto groups are addressed by the "index" intent extra; all other
                            // groups by the descriptor that findGroup returns.
                            if (AppGroupDescriptor.GroupType.Auto == groupType) {
                                ComponentFactory.getComponent(CollectionListener.class).addApp(index, app);
                            } else {
                                ComponentFactory.getComponent(CollectionRepository.class).addApp(findGroup(), app);
                            }

                            // UI feedback
                            addStickyApp(app, activity);

                            String[] eventParams = new String[] {groupName, app.getPackageName(), app.getLabel()};
                            if (AppGroupDescriptor.GroupType.Sticky == groupType) {
                                EventLogger.logEvent(Analytics.ActivityType.LauncherMainActivity, Analytics.ActionType.STICKY_ADD_APP_ADDED, eventParams);
                            } else if (AppGroupDescriptor.GroupType.Auto == groupType) {
                                EventLogger.logEvent(Analytics.ActivityType.AutoModeSettingActivity, Analytics.ActionType.COLLECTION_ADD_APP_ADDED, eventParams);
                            } else {
                                EventLogger.logEvent(Analytics.ActivityType.AppCollectionCard, Analytics.ActionType.COLLECTION_ADD_APP_ADDED, eventParams);
                            }
                            //Add intent to switch between two different ui based on the source.
                            if ("collectionCardPage".equalsIgnoreCase(source)) {
                                Intent intent = new Intent(activity, AllCollectionsActivity.class);
                                intent.putExtra("groupName", groupName);
                                intent.putExtra("launchedFromZoneHome", false); 
                                activity.setResult(Activity.RESULT_OK, intent);
                            }

                            // The activity finishes after a single app is added.
                            activity.finish();
                        } else {
                            String packageName = app.getPackageName();
                            // Tapping this application's own entry goes back instead of launching
                            // the application again.
                            if (activity.getApplicationInfo().packageName.equals(packageName)) {
                                activity.onBackPressed();
                            } else {
                                // The analytics enum needs a constant named exactly like the
                                // hosting activity's class, or valueOf throws
                                // IllegalArgumentException.
                                EventLogger.logEvent(Analytics.ActivityType.valueOf(activity.getClass().getSimpleName()), 
                                        Analytics.ActionType.LAUNCH_APP, app.getPackageName());
                                LauncherUtils.launchApp(activity, app);
                            }
                        }

                    }

                    // Builds a probe descriptor from the name and type, then swaps in the stored
                    // key that is equal to it, so the repository gets its own instance. If nothing
                    // matches, the probe itself is returned.
                    private AppGroupDescriptor findGroup() {
                        AppGroupDescriptor ag = new AppGroupDescriptor(groupName, null, groupType);

                        for (AppGroupDescriptor group : ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys()) {
                            if (ag.equals(group)) {
                                ag = group;
                                break;
                            }
                        }

                        return ag;
                    }

                    // Copies eight properties; the sort order is not copied because the click
                    // handler sets it right afterwards.
                    private void copyAppInfo(AppInfo target, AppInfo src) {
                        target.setCategory(src.getCategory());
                        target.setLaunchIntent(src.getLaunchIntent());
                        target.setIcon(src.getIcon());
                        target.setLabel(src.getLabel());
                        target.setBadgeCount(src.getBadgeCount());
                        target.setSummary(src.getSummary());
                        target.setSelected(src.getSelected());
                        target.setPackageName(src.getPackageName());

                    }
                } );

            view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                     public boolean onLongClick(View v) {
                        // Uses the adapter's own item rather than a copy, and returns true so the
                        // long press is consumed.
                        AppInfo app = items.get(position);
                        EventLogger.logEvent(Analytics.ActivityType.LauncherMainActivity
                                , Analytics.ActionType.APP_LONG_CLICKED, 
                                app.getPackageName());
                        ComponentFactory.getComponent(AppMessageModel.class).showAppMenu(activity, v, app, null, null);

                        return true;
                    }
                }
                 );

            return view;
        }

        /**
         * Checked cells are dark gray and unchecked cells transparent.
         */
        private int colorFor(boolean checked) {
            return checked ? Color.DKGRAY : Color.TRANSPARENT;
        }
    }

    /**
     * Runs on the UI thread because it shows a Toast and notifies group listeners. It acts only
     * for Sticky groups. If the new app matches, by component, one of the first eight sticky apps,
     * it shows a warning, reloads the group manager and sends a location-change notification, once
     * at most because of the break.
     */
    private void addStickyApp(final AppInfo app, final FragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppGroupDescriptor.GroupType.Sticky == groupType) {
                    List<AppInfo> stickyApps = ComponentFactory.getComponent(CollectionRepository.class).getApps();
                    if (stickyApps != null && stickyApps.size()>0) {
                        // Bounded by both 8 and the list size; with 5 sticky apps, i runs from 0
                        // to 4.
                        for (int i=0; i< 8 && i<stickyApps.size(); i++) {
                            if (AppListParser.isSameComponent(app, stickyApps.get(i))) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.add_sticky_app_warning_message, app.getLabel()), 2000).show();
                                ComponentFactory.getComponent(AppGroupManager.class).reload();
                                AppGroupDescriptor group = LauncherUtils.createLocationGroup(activity.getApplicationContext());
                                ComponentFactory.getComponent(AppGroupManager.class).notifyDescriptorChanged(CollectionChangeType.CHANGE_LOCATION_APP, group);
                                break;
                            }
                        }

                    }
                }
            }
        });
    }

}
