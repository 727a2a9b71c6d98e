/*
 * Drives one home-screen page that hosts Android app widgets: the constructor wires the drag
 * layer, drag controller, workspace and its first cell layout, then a background task loads the
 * page's stored or predefined widgets and, back on the UI thread, binds real widgets or shows
 * preview placeholders for providers that are not installed. Binding goes through
 * AppWidgetManager; when direct binding is refused, the page either asks for permission (only if
 * it is the pager's current page, compared through getPageType) or parks the widget in the model's
 * per-page widget map, keyed by provider string plus screen, for setupPendingWidgets to retry one
 * entry at a time. Shared preferences carry state across activity round-trips, with
 * "current_widget_id" marking a widget to resume and -1 meaning none. Subclasses supply the page
 * id, predefined widgets, log tag, request id and background key; the defaults here return 0, null
 * or an empty string.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.widgets.CellLayout;
import com.zenvolio.mobilemd.widgets.DragLayer;
import com.zenvolio.mobilemd.widgets.SearchDropTargetBar;
import com.zenvolio.mobilemd.widgets.Workspace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WidgetPageController extends LaunchPageHelper implements View.OnLongClickListener, WidgetLoader.WidgetListener, LauncherModel.EmptyPageListener {
    
    /**
     * Holds the same Activity that is passed to the superclass, kept as a Context for model,
     * preference and resource lookups.
     */
    protected Context context;
    
    /**
     * The drag layer, drag controller, workspace and cell layout are all obtained or created in
     * the constructor and are never reassigned, so every later method assumes the constructor
     * finished.
     */
    private DragLayer dragLayer;
    private DragController dragController;
    private Workspace workspace;
    private CellLayout cellLayout;
    private SharedPreferences prefs;
    /**
     * Comes from the host activity rather than being created here, so widget ids allocated by this
     * page belong to the activity's shared host.
     */
    private CustomAppWidgetHost widgetHost;
    private AppWidgetManager appWidgetManager;
    
    /**
     * Placeholder view that is shown when the page has no widgets (onEmpty, or an empty load
     * result) and hidden as soon as a real widget is placed.
     */
    private LinearLayout emptyWidgetView;
    /**
     * Maps each not-yet-installed predefined widget to the dummy preview view standing in for it;
     * addDummyWidget fills it and onProviderChanged swaps the dummy out once the provider appears.
     */
    private Map<WidgetInfo, View> pendingWidgets = new HashMap<WidgetInfo, View>();
    /**
     * Non-null only while the first-time add-widget tip is on screen, so that onPageHidden2 can
     * dismiss it.
     */
    private CustomPopupDialog tipDialog;
    
    /** Reused by updateWidgetSize to avoid allocating a new Rect on each call. */
    private static Rect tempRect = new Rect();
    
    /**
     * Set before anything else in the constructor; getPageType derives the pager position from it
     * as pageId + 2.
     */
    public int pageId;
    public int pageIndex = -1;
    

    /**
     * The listener registrations use getPageId(), which a subclass overrides; the template page
     * returns the pageId field, so it is stored first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    WidgetPageController(Activity activity, View parentView, int pageId) {
        // The superclass must be set up first because later steps use the inherited activity
        // field.
        super(activity, parentView);
        this.pageId = pageId;
        this.context = activity;
        // Listener registration happens here and is undone in onPageDestroyed; both use
        // getPageId(), so a subclass must return the same id in both places.
        ComponentFactory.getComponent(WidgetLoader.class).addListener(this);
        LauncherModel.getInstance(activity).registerListener(getPageId(), this);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.appWidgetManager = AppWidgetManager.getInstance(activity);
        // The activity method's result is the widget host this page allocates ids from and creates
        // host views with.
        this.widgetHost = ((LauncherMainActivity)activity).redirectToStartScreen();
        this.emptyWidgetView = (LinearLayout)parentView.findViewById(R.id.empty_widget_id);
        
        // gets full size of screen
        Point minSize = new Point();
        // getCurrentSizeRange fills the smallest and largest app-area sizes across orientations,
        // and the smaller side of each is handed to the screen config; getRealSize gives the full
        // display including system decorations.
        Point maxSize = new Point();
        Point fullSize = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getCurrentSizeRange(minSize, maxSize);
        display.getRealSize(fullSize);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        ScreenConfig screenConfig = ComponentFactory.getComponent(ScreenConfigFactory.class).create(Math.min(minSize.x, minSize.y), 
                Math.min(maxSize.x, maxSize.y),
                fullSize.x,
                fullSize.y,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        // Wiring order matters: the drag layer is initialised with the controller before the
        // workspace is given both, and the workspace is registered as scroller, drop target and
        // drag listener so drags over it can scroll and drop.
        this.dragLayer = (DragLayer)parentView.findViewById(R.id.drag_layer);
        this.dragController = new DragController(activity, dragLayer);
        dragLayer.init(context, dragController);
        this.workspace = (Workspace)dragLayer.findViewById(R.id.workspace);
        workspace.setOnLongClickListener(this);
        workspace.setCurrentPage(0);
        workspace.setDragLayer(dragLayer);
        workspace.setDragController(dragController);
        workspace.setup();
        dragController.setDragScroller(workspace);
        dragController.addDropTarget(workspace);
        dragController.addDragListener(workspace);
        
        // Only the workspace's first child is used; this single cell layout is where widget views
        // are added and what releasePage and onSizeChanged clear.
        this.cellLayout = (CellLayout)workspace.getChildAt(0);
        cellLayout.setup();
        cellLayout.setOnLongClickListener(this);
        workspace.setCellLayout(cellLayout);
        
        SearchDropTargetBar searchDropTargetBar = (SearchDropTargetBar)dragLayer.findViewById(R.id.qsb_bar);
        // The search/drop bar is optional in the layout, so setup is skipped when the view is
        // absent.
        if (searchDropTargetBar != null) {
            searchDropTargetBar.setup(this.activity, dragLayer, dragController);
        }
        screenConfig.init(context, dragLayer);
        // Loading starts last because the task's result handler adds views to the workspace and
        // cell layout wired above.
        loadPredefinedWidgets();
    }
    
    /**
     * Template hooks: this base page returns null, null, null, 0 and an empty string, so with no
     * overrides it has no predefined widgets and loads only what the model already holds.
     */
    protected String getLogTag() {
        return null;
    }
    
    protected List<WidgetInfo> getPredefinedWidgets() {
        return null;
    }
    
    protected SparseArray<WidgetInfo> getPredefinedWidgetMap() {
        return null;
    }
    
    protected int getPageId() {
        return 0;
    }
    
    protected String getBackgroundKey() {
        return "";
    }
    
    /**
     * Each time the page is hidden, a broadcast with this fixed action is sent after the
     * superclass has run.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();
        
        Intent intent = new Intent("com.zenvolio.mobilemd.UPDATE_TIPS_WIDGET");
        context.sendBroadcast(intent);
    }
    
    /**
     * From Honeycomb on, AsyncTask.execute runs tasks one after another on a single serial
     * executor, so the thread pool is used there to let this load run alongside other tasks; older
     * platforms run execute() in parallel already.
     */
    private void loadPredefinedWidgets() {
        AsyncTask<Void, Void, SparseArray<WidgetInfo>> setupTask = new WidgetLoadTask(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setupTask.execute();
        } else {
            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Undoes the two registrations made in the constructor, using the same page id.
     */
    @Override
    protected void onPageDestroyed() {
        super.onPageDestroyed();
        ComponentFactory.getComponent(WidgetLoader.class).removeListener(this);
        LauncherModel.getInstance(activity).unregisterListener(getPageId());
    }
    
    /**
     * Drops every widget and dummy view from the cell layout and clears the shared preview bitmap
     * cache.
     */
    @Override
    protected void releasePage() {
        super.releasePage();
        cellLayout.removeAllViews();
        WidgetCache.clear();
    }
    
    /**
     * Maps page id to pager position: page 0 is position 2 and page 1 is position 3, matching the
     * "pagePos" extra sent from onLongClick.
     */
    @Override
    protected int getPageType() {
        return pageId + 2;
    }
    
    @Override
    protected String getEventName() {
        return null;
    }
    
    /**
     * Pending widgets are set up only when the model's widget map for this page is non-empty; the
     * task is posted to the UI thread because it touches views and may show a dialog.
     */
    @Override
    protected void onPageShown2() {
        int widgetMapSize = LauncherModel.getInstance(context).getWidgetMap(getPageId()).size();
        if (widgetMapSize > 0) {
            Runnable showTask = new Runnable() {

                @Override
                public void run() {
                    setupPendingWidgets();
                }
            };
            activity.runOnUiThread(showTask);
        }
        // Also resumes a widget whose id was saved in preferences, then clears the preview cache.
        loadCurrentAddedWidget();
        WidgetCache.clear();
    }
    
    /**
     * A stored background of "" or "-1" falls back to the bundled asset image.
     */
    @Override
    public void onPageLoad() {
        String imageUri = LauncherUtils.getWidgetPageBg(getBackgroundKey());
        if (imageUri.equals("") || imageUri.equals("-1")) {
            imageUri = "file:///android_asset/bg/bg_1_widget.jpg";
        }
        LauncherUtils.setBackgroundUri(activity, imageUri);
    }
    
    /**
     * Re-enables pager swiping, then resumes the widget recorded under "current_widget_id" if the
     * model knows it for this page; -1 means there is nothing to resume.
     */
    @Override
    protected void onPageVisible() {
        super.onPageVisible();
        activity.setPagerSwipeEnabled(true);
        int widgetId = prefs.getInt("current_widget_id", -1);
        if (widgetId == -1) {
            Logger.d(getLogTag(), "onResume:current widgetId is -1, don't handle.");
            return;
        }
        WidgetInfo appWidgetInfo = LauncherModel.getInstance(context).getWidget(getPageId(), widgetId);
        if (appWidgetInfo != null) {
            restoreWidget(appWidgetInfo);
        }
    }
    
    /**
     * Same lookup as onPageVisible, except that a null model result is passed on and restoreWidget
     * logs and returns.
     */
    private void loadCurrentAddedWidget() {
        int widgetId = prefs.getInt("current_widget_id", -1);
        if (widgetId == -1) {
            Logger.d(getLogTag(), "loadCurrentAddedWidget:current widgetId is -1, don't handle.");
            return;
        }
        WidgetInfo appWidgetInfo = LauncherModel.getInstance(context).getWidget(getPageId(), widgetId);
        restoreWidget(appWidgetInfo);
    }
    
    /**
     * Resumes placing a widget whose id was saved earlier. Nothing happens for a null item, an id
     * of -1, or a widget that belongs to another page (widget.screen + 2 must equal getPageType()).
     */
    private void restoreWidget(WidgetInfo appWidgetInfo) {
        if (appWidgetInfo == null) {
            Logger.w(getLogTag(), "not appWidgetInfo, don't handle.");
            return; 
        }

        final int widgetId = appWidgetInfo.widgetId;
        final WidgetInfo widget = appWidgetInfo;
        if (widgetId == -1) {
            Logger.w(getLogTag(), "current widgetId is -1, don't handle.");
            return;
        }
        
        // Example: a widget with screen 1 matches only when getPageType() is 3, i.e. when this
        // controller's pageId is 1.
        if (widget.screen + 2 != getPageType()) {
            return;
        }
        
        Logger.d(getLogTag(), "is loading widget for appWidgetInfo:" + appWidgetInfo.toString());
        // The Handler binds to the calling thread's looper, so the work runs after the current
        // message finishes; that thread must therefore have a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run () {
                // The saved id is cleared first so that later visibility events do not resume the
                // same widget again, and it is copied to "current_page_widget_id".
                prefs.edit().putInt("current_widget_id", -1).apply();
                prefs.edit().putInt("current_page_widget_id", widgetId).apply();
                AppWidgetProviderInfo providerInfo = widget.providerInfo;
                AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
                // A non-null AppWidgetManager result means the id is already bound, so placement
                // continues with type 1, which makes onWidgetPlaced hand over to
                // handleBoundWidget.
                if (info != null) {
                    Logger.d(getLogTag(), "can get widgetInfo for " + widget.toString());
                    onWidgetPlaced(getPageId(), widgetId, 1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The empty branch is deliberate in effect: isWidgetAlreadyBound already calls
                    // handleBoundWidget when it finds the id, so only the unbound cases act here.
                    if (isWidgetAlreadyBound(providerInfo, widgetId)) {
                    } else if (appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, providerInfo.provider)) {
                        Logger.d(getLogTag(), "need to configure widget for " + widget.toString());
                        handleBoundWidget(widgetId, providerInfo);
                    } else {
                        Logger.w(getLogTag(), "need to request permission for " + widget.toString());
                        requestBindPermission(widgetId, providerInfo);
                    }
                } else {
                    // Below Jelly Bean direct binding is not available, so the user is sent to the
                    // system widget picker with the id; failures to start it are only logged.
                    Logger.w(getLogTag(), "does not support for " + widget.toString());
                    Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
                    pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    try {
                        activity.startActivityForResult(pickIntent, 8);
                    } catch (Exception e) {
                        Logger.e(getLogTag(), "got exception when pick with " + e.getLocalizedMessage());
                    }
                }
              
            }
        });
    }
    
    /**
     * Dismisses the tip dialog if it is showing and drops the reference before clearing the
     * preview cache.
     */
    @Override
    protected void onPageHidden2() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        WidgetCache.clear();
        super.onPageHidden2();
    }
    
    /**
     * The tip is shown at most once: the preference is set before the dialog opens, so later calls
     * go straight to the permission request. Both OK and cancel continue to the same request, so
     * the user cannot skip it from the tip.
     */
    private void showAddWidgetTip(final int widgetId, final AppWidgetProviderInfo info) {
        if (!prefs.getBoolean("pref_widget_add_tip_is_shown", false)) {
            prefs.edit().putBoolean("pref_widget_add_tip_is_shown", true).apply();
            tipDialog = new CustomPopupDialog(activity);
            tipDialog.getText1View().setText(R.string.widget_add_tip);
            tipDialog.getText2View().setVisibility(View.GONE);
            tipDialog.getMiddleButtonLayout().setVisibility(View.GONE);
            tipDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestBindPermission(widgetId, info);
                    Analytics.ActivityType homeScreenType = LauncherUtils.getHomeScreenType(activity.getCurrentPageIndex());
                    EventLogger.logEvent(homeScreenType, Analytics.ActionType.OK_PRESSED);
                }
            });
            
            tipDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestBindPermission(widgetId, info);
                    Analytics.ActivityType homeScreenType = LauncherUtils.getHomeScreenType(activity.getCurrentPageIndex());
                    EventLogger.logEvent(homeScreenType, Analytics.ActionType.CANCEL_PRESSED);
                }
            });
            tipDialog.show();
        } else {
            requestBindPermission(widgetId, info);
        }
    }
    
    /**
     * Scans the provider's bound ids for widgetId and, on a match, already carries on placement
     * through handleBoundWidget; any exception from the lookup is logged and treated as not bound.
     */
    private boolean isWidgetAlreadyBound(AppWidgetProviderInfo providerInfo, int widgetId) {
        boolean alreadyBound = false;
        try {
            int[] ids = appWidgetManager.getAppWidgetIds(providerInfo.provider);
            if (ids != null) {
                for (int id : ids) {
                    if (id == widgetId) {
                        Logger.d(getLogTag(), widgetId + " already bound.");
                        handleBoundWidget(widgetId, providerInfo);
                        alreadyBound = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(getLogTag(), "cannot find binded widget for widget Id: " + widgetId);
        }
        return alreadyBound;
    }
    
    /**
     * The page id is written to preferences before the system bind screen opens, so it is on
     * record when the activity result for request code 110 arrives.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    private void requestBindPermission(int widgetId, AppWidgetProviderInfo providerInfo) {
        prefs.edit().putInt("widget_page_id", getPageId()).apply();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, providerInfo.provider);
        activity.startActivityForResult(intent, 110);
    }
    
    /**
     * A provider with a configure activity must be configured first; one without is placed at once
     * with type 2, which makes deferOrShowWidget return false so the view is actually added.
     */
    void handleBoundWidget(int widgetId, AppWidgetProviderInfo providerInfo) {
        if (providerInfo.configure != null) {
            Logger.d(getLogTag(), "Configure Widget for " + providerInfo.toString());
            launchConfigureActivity(widgetId, providerInfo);
        } else {
            Logger.d(getLogTag(), "No need to configure widget for " + providerInfo.toString());
            onWidgetPlaced(getPageId(), widgetId, 2);
        }
    }
    
    /**
     * Like requestBindPermission, the page id is written to preferences before the configure
     * activity starts, here with request code 111.
     */
    private void launchConfigureActivity(int widgetId, AppWidgetProviderInfo providerInfo) {
        prefs.edit().putInt("widget_page_id", getPageId()).apply();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setComponent(providerInfo.configure);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        activity.startActivityForResult(intent, 111);
    }
    
    /**
     * Only reacts to its own page; the toast defaults to "no room in this page" and widens to
     * existing or all pages according to the model's space check at the given cell.
     */
    @Override
    public void onWidgetsReordered(int pageId, int[] cellCoord) {
        if (pageId != getPageId()) {
            return;
        }
        LauncherModel model = LauncherModel.getInstance(context);
        int errorMessage = R.string.no_room_for_widget_in_this_page;
        LauncherModel.SpaceResult result = model.checkSpaceAt(pageId, cellCoord);
        if (result.equals(LauncherModel.SpaceResult.OUT_OF_SPACE_FOR_ALL_PAGES)) {
            errorMessage = R.string.no_room_for_widget_in_all_page;
        } else if (result.equals(LauncherModel.SpaceResult.OUT_OF_SPACE_FOR_EXISTING_PAGE)) {
            errorMessage = R.string.no_room_for_widget_in_existing_pages;
        }
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Places a widget the model already holds. A negative cellX means the model found no free
     * cell, so the user is told why, choosing the message like onWidgetsReordered does, and the
     * item is removed from the model.
     */
    @Override
    public void onWidgetPlaced(int pageId, int widgetId, int type) {
        Logger.d(getLogTag(), "going to update view for page: " + pageId + ", widgetId: " + widgetId);
        if (pageId != getPageId()) {
            return;
        }
        LauncherModel model = LauncherModel.getInstance(context);
        WidgetInfo item = model.getWidget(getPageId(), widgetId);
        if (item == null) {
            Logger.w(getLogTag(), "item is null for page: " + pageId + " widgetId: " + widgetId); 
        } else if (item.cellX < 0) {
            Logger.w(getLogTag(), "No more room on this screen " + pageId + " widgetId: " + widgetId + " since item.cellX is " + item.cellX + " and item.cellY is " + item.cellY);
            int errorMessage = R.string.no_room_for_widget_in_this_page;
            LauncherModel.SpaceResult result = model.checkSpaceFor(pageId, item);
            if (result.equals(LauncherModel.SpaceResult.OUT_OF_SPACE_FOR_ALL_PAGES)) {
                errorMessage = R.string.no_room_for_widget_in_all_page;
            } else if (result.equals(LauncherModel.SpaceResult.OUT_OF_SPACE_FOR_EXISTING_PAGE)) {
                errorMessage = R.string.no_room_for_widget_in_existing_pages;
            }
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            LauncherModel.getInstance(activity).removeItem(item);
        } else {
            // The provider info is refreshed from AppWidgetManager so the host view matches what
            // is bound for this id now.
            item.providerInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            View hostView = createWidgetHostView(item);
            // The host view is created before this check, but it is only used when the check
            // returns false.
            if (deferOrShowWidget(widgetId, item, type)) {
                return;
            }
            hostView.setTag(item);
            // Each host view needs the tag, long-click listener and drag layer so onLongClick can
            // find it and start a drag.
            hostView.setOnLongClickListener(this);
            ((WidgetHostView)hostView).setDragLayer(dragLayer);
            updateWidgetSize((WidgetHostView)hostView, item.spanX, item.spanY);
            workspace.addWidgetView(hostView, item.cellX, item.cellY, item.spanX, item.spanY, false);
            workspace.requestLayout();
            // After the view is added, the pending entry for the same provider and screen is
            // removed, which also starts the next pending widget.
            emptyWidgetView.setVisibility(View.GONE);

            removePendingWidget(item);
            Analytics.ActivityType homeScreenType = LauncherUtils.getHomeScreenType(activity.getCurrentPageIndex());
            EventLogger.logEvent(homeScreenType, Analytics.ActionType.WIDGET_ADDED, item.provider.flattenToString());
        }
    }
    
    /**
     * Returns true when the caller must not add a view. On a page that is not current, the item is
     * parked in the model's widget map under provider string plus screen. With type 1 on the
     * current page, handleBoundWidget takes over. Only type 2 on the current page returns false.
     * Trace: restoreWidget calls with type 1, handleBoundWidget for a provider with no configure
     * activity calls back with type 2, and that second call adds the view.
     */
    private boolean deferOrShowWidget(int widgetId, WidgetInfo item, int type) {
        boolean bound = true;
        if (activity.getCurrentPageIndex() != getPageType()) {
            LauncherModel.getInstance(context).getWidgetMap(getPageId()).put(item.provider.flattenToString() + item.screen, item);
        } else if (type == 1) {
            handleBoundWidget(widgetId, item.providerInfo);
        } else {
            bound = false;
        }
        return bound;
    }
    
    /**
     * Wraps the shared host's createView with the item's widget id and provider info.
     */
    private AppWidgetHostView createWidgetHostView(WidgetInfo itemInfo) {
        return widgetHost.createView(context, itemInfo.widgetId, itemInfo.providerInfo);
    }
    
    /**
     * Walks from the pressed view up to the cell layout: a dummy preview ImageView sits three
     * parents below it, other widget views two. A cell-layout tag without a view means empty space
     * was pressed and opens the personalize screen; otherwise a drag starts and pager swiping is
     * turned off until released. Always returns true so the press is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        View view = null;
        Logger.d(getLogTag(), "long click it.");
        if (v instanceof ImageView) {
            Logger.d(getLogTag(), "this is longClick on dummy widget!");
            view = (View)(v.getParent().getParent()).getParent();
        } else if (!(v instanceof CellLayout)) {
            view = (View)(v.getParent().getParent());
        } else {
            view = v;
        }
        
        if (view != null && view instanceof CellLayout) {
            CellLayout.ItemTag tag = (CellLayout.ItemTag)view.getTag();
            if (tag == null || tag.view == null) {
                Analytics.ActivityType homeScreenType = LauncherUtils.getHomeScreenType(activity.getCurrentPageIndex());
                EventLogger.logEvent(homeScreenType, Analytics.ActionType.PERSONALIZE_HOME_SCREEN_PRESSED);
                Intent intent = new Intent(activity, PersonalizeHomeScreenActivity.class);
                intent.putExtra("requestId", getRequestId());
                intent.putExtra("pagePos", getPageId() + 2); //pagePos 2 for page 0, 3 for page 1
                intent.putExtra("groupName", "widget-page" + getPageId());
                activity.startActivityForResult(intent, 18);
                activity.setPagerSwipeEnabled(true);
            } else {
                // The drag hint toast appears only on the first long press over a widget; the
                // preference defaults to true and is set to false once shown.
                if (prefs.getBoolean("pref_widget_shown", true)) {
                    Toast.makeText(activity, R.string.drag_to_move_hints, Toast.LENGTH_SHORT).show();
                    prefs.edit().putBoolean("pref_widget_shown", false).apply();
                }
                View itemUnderLongClick = tag.view;
                // No new drag starts while one is already running.
                if (!dragController.isDragging() && itemUnderLongClick != null) {
                    Logger.w(getLogTag(), "starting drag ...!");
                    workspace.startDrag(tag);
                }
                activity.setPagerSwipeEnabled(false);
            }
        } else {
            Logger.w(getLogTag(), "view is null or this is not instance of CellLayout!");
            activity.setPagerSwipeEnabled(true);
        }
        
        return true;
    }
    
    /**
     * Template default; subclasses supply the id sent as the "requestId" extra.
     */
    protected int getRequestId() {
        return 0;
    }
    
    /**
     * Runs on the task's background thread. Every predefined entry gets a freshly allocated id.
     * Installed providers get a new WidgetInfo with the entry's zone and cell and a span computed
     * from the provider, while missing providers keep the original entry with only screen and id
     * set, which later makes it a dummy preview. All results are keyed by widget id and added to
     * the model.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    private SparseArray<WidgetInfo> loadPredefinedWidgetList() {
        SparseArray<WidgetInfo> widgets = null;
        List<WidgetInfo> widgetList = getPredefinedWidgets();
        if (widgetList == null || widgetList.size() == 0) {
            Logger.d(getLogTag(), "No Pre-defined Widgets ... ");
            return widgets;
        }
        widgets = new SparseArray<WidgetInfo>();
        for (WidgetInfo widget : widgetList) {
            Logger.d(getLogTag(), "loading predefined widgets for " + widget.toString());
            AppWidgetProviderInfo providerInfo = WidgetUtils.findProviderInfo(context, widget.provider);
            int id = widgetHost.allocateAppWidgetId();
            if (providerInfo.provider != null) {
                WidgetInfo widgetInfo = new WidgetInfo(id, providerInfo.provider);
                widgetInfo.providerInfo = providerInfo;
                int[] span = WidgetUtils.getWidgetSpan(context, providerInfo);
                widgetInfo.screen = getPageId();
                widgetInfo.packageName = providerInfo.provider.getPackageName();
                widgetInfo.zone = widget.zone;
                widgetInfo.cellX = widget.cellX;
                widgetInfo.cellY = widget.cellY;
                widgetInfo.spanX = span[0];
                widgetInfo.spanY = span[1];
                widget = widgetInfo;
            } else {
                widget.screen = getPageId();
                widget.widgetId = id;
            }
            widgets.put(widget.widgetId, widget);
            LauncherModel.getInstance(context).addItem(widget);
        }
        return widgets;
    }
    
    /**
     * Handles only the first entry of the model's widget map for this page. The next entry is
     * reached when addPredefinedWidget finishes and calls removePendingWidget, which calls back
     * here, so entries are processed one per round.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    private void setupPendingWidgets() {
        Logger.d(getLogTag(), "setup pending widgets ... ");
        Iterator<Map.Entry<String, WidgetInfo>> ite = LauncherModel.getInstance(context).getWidgetMap(getPageId()).entrySet().iterator();
        if (ite.hasNext()) {
            WidgetInfo item = ite.next().getValue();
            AppWidgetProviderInfo providerInfo = WidgetUtils.findProviderInfo(context, item.provider);
            item.providerInfo = providerInfo;
            addPredefinedWidget(item);
            workspace.requestLayout();
        }
    }
    
    /**
     * Places one predefined widget under a newly allocated id. A null provider info gives a plain
     * image placeholder, and a provider info without a provider component does nothing. If binding
     * is refused, the page either asks now (current page) or parks the item, and in both cases
     * records it in the model. If binding succeeds, a provider without a configure step gets its
     * host view at once, while one with a configure step is saved as "current_widget_id" to be
     * resumed later by onPageVisible or onPageShown2.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    protected void addPredefinedWidget(WidgetInfo widget) {
        AppWidgetProviderInfo providerInfo = widget.providerInfo;
        if (providerInfo != null) {
            if (providerInfo.provider == null) {
                return;
            }
            int id = widgetHost.allocateAppWidgetId();
            WidgetInfo widgetInfo = new WidgetInfo(id, providerInfo.provider);
            widgetInfo.providerInfo = providerInfo;
            int[] span = WidgetUtils.getWidgetSpan(context, providerInfo);
            widgetInfo.screen = getPageId();
            widgetInfo.packageName = providerInfo.provider.getPackageName();
            widgetInfo.zone = widget.zone;
            widgetInfo.cellX = widget.cellX;
            widgetInfo.cellY = widget.cellY;
            widgetInfo.spanX = span[0];
            widgetInfo.spanY = span[1];
            
            Logger.d(getLogTag(), "adding predefined widgets for " + widgetInfo.toString());
            if (!appWidgetManager.bindAppWidgetIdIfAllowed(id, providerInfo.provider)) {
                if (activity.getCurrentPageIndex() == getPageType()) {
                    // The new id is recorded before the tip or permission request so it is
                    // available when the bind result comes back.
                    prefs.edit().putInt("current_page_widget_id", id).apply();
                    showAddWidgetTip(id, providerInfo);
                } else {
                    LauncherModel.getInstance(context).getWidgetMap(getPageId()).put(widgetInfo.provider.flattenToString() + widgetInfo.screen, widgetInfo);
                }
                LauncherModel.getInstance(context).addItem(widgetInfo);
                return;
            }
            
            if (providerInfo.configure == null) {
                View hostView = widgetHost.createView(context, widgetInfo.widgetId, widgetInfo.providerInfo);
                hostView.setTag(widgetInfo);
                hostView.setOnLongClickListener(this);
                ((WidgetHostView)hostView).setDragLayer(dragLayer);
                updateWidgetSize((WidgetHostView)hostView, widgetInfo.spanX, widgetInfo.spanY);
                workspace.addWidgetView(hostView, widgetInfo.cellX, widgetInfo.cellY, widgetInfo.spanX, widgetInfo.spanY, false);
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_widget_id", id).apply();
            }
            LauncherModel.getInstance(context).addItem(widgetInfo);
            // The pending-map key uses the incoming widget's provider and screen, not the new id,
            // so the entry that triggered this call is the one removed.
            removePendingWidget(widget);

        } else {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(widget.imageResId);
            workspace.addWidgetView(imageView, widget.cellX, widget.cellY, widget.spanX, widget.spanY, false);
        }
    }
    
    /**
     * The key is the flattened provider component followed by the screen number, e.g.
     * "pkg/.ClockProvider" on screen 0 gives "pkg/.ClockProvider0". A found entry is removed from
     * both the model and the map, and the next pending widget is set up either way.
     */
    private void removePendingWidget(WidgetInfo widget) {
        String key = widget.provider.flattenToString() + widget.screen;
        WidgetInfo item = LauncherModel.getInstance(context).getWidgetMap(getPageId()).get(key);
        if (item != null) {
            Logger.i(getLogTag(), "remove pending widget set for " + item.screen + " widgetId: " + item.widgetId + " provider:" + item.provider);
            LauncherModel.getInstance(activity).removeItem(item);
            LauncherModel.getInstance(context).getWidgetMap(getPageId()).remove(key);
        }
        setupPendingWidgets();
    }

    /**
     * For this page only, wipes every view in the cell layout and reruns the background load,
     * which rebuilds the page from the model.
     */
    @Override
    public void onSizeChanged(int widgetId, int pageId) {
        Logger.d(getLogTag(), "onDelete for widgetId:" + widgetId + " pageId:" + pageId);
        if (getPageId() == pageId) {
            cellLayout.removeAllViews();
            loadPredefinedWidgets();
        }
    }

    /**
     * Called when a provider becomes available: finds the dummy placeholder for that provider,
     * removes it from the workspace, and places the matching predefined widget with the new
     * provider info. Only the first match is handled, and processing stops early if no dummy view
     * or no predefined map exists.
     */
    @Override
    public void onProviderChanged(AppWidgetProviderInfo providerInfo) {
        if (providerInfo == null) {
            Logger.w(getLogTag(), "onAdd widgetProviderInfo is null!");
            return;
        }
        
        ComponentName prodiver = providerInfo.provider;
        if (prodiver == null) {
            Logger.w(getLogTag(), "onAdd provider is null!");
            return;
        }
        
        Logger.d(getLogTag(), "onAdd for widgetProviderInfo:" + providerInfo.toString());
        
        for (WidgetInfo item : pendingWidgets.keySet()) {
            if (item.provider.equals(prodiver)) {
                View v = pendingWidgets.get(item);
                if (v == null) {
                    Logger.w(getLogTag(), "no pending add hostView for " + prodiver.flattenToString());
                    return;
                }
                
                SparseArray<WidgetInfo> widgetMap = getPredefinedWidgetMap();
                if (widgetMap == null || widgetMap.size() == 0) {
                    Logger.w(getLogTag(), "no predefined widgets!");
                    return;
                }
                
                if (widgetMap != null && widgetMap.size() > 0) {
                    for (int i = 0; i < widgetMap.size(); i++) {
                        WidgetInfo newItem = widgetMap.get(widgetMap.keyAt(i));
                        if (prodiver.equals(newItem.provider)) {
                            Logger.i(getLogTag(), "will add pre-defined widget for " + providerInfo.provider.flattenToString());
                            workspace.removeWidgetView(v);
                            newItem.providerInfo = providerInfo;
                            addPredefinedWidget(newItem);
                            // The stale pending item is removed from the model and from
                            // pendingWidgets after the replacement is placed.
                            LauncherModel.getInstance(activity).removeItem(item);
                            pendingWidgets.remove(item);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Shows the empty placeholder again when the model reports that the page's last widget is
     * gone.
     */
    @Override
    public void onEmpty() {
        Logger.d(getLogTag(), "this page is empty again!");
        emptyWidgetView.setVisibility(View.VISIBLE);
    }
    
    /**
     * When no preview bitmap can be produced, the item is deleted from the database instead of
     * leaving an empty slot. Otherwise the dummy is placed at the item's cells and recorded in
     * pendingWidgets for onProviderChanged.
     */
    private void addDummyWidget(WidgetInfo item) {
        final WidgetInfo widget = item;
        View dummyWidget = createDummyWidgetView(widget);
        if (dummyWidget == null) {
            LauncherModel.getInstance(context).deleteItemFromDb(widget);
            return;
        }
        dummyWidget.setOnLongClickListener(this);
        dummyWidget.setTag(widget);
        workspace.addWidgetView(dummyWidget, widget.cellX, widget.cellY, widget.spanX, widget.spanY, false);
        pendingWidgets.put(widget, dummyWidget);
    }
    
    /**
     * The preview resource comes from the item, then from a predefined entry with the same
     * provider, then from a stored backup bitmap; -1 means "no resource" at each step, and null is
     * returned if nothing is found.
     */
    private View createDummyWidgetView(final WidgetInfo widget) {
        FrameLayout widgetView = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.widget_predefined_layout, null);
        ImageView moreInfo = (ImageView)widgetView.findViewById(R.id.widgetView_id);
        int previewResId = widget.getPreviewResId();
        if (previewResId == -1) {
            List<WidgetInfo> predefinedWidgets = getPredefinedWidgets();
            if (predefinedWidgets != null && predefinedWidgets.size() > 0) {
                for (WidgetInfo w : predefinedWidgets) {
                    if (widget.provider.equals(w.provider)) {
                        previewResId = w.getPreviewResId();
                        break;
                    }
                }
            }
        }
        Bitmap bm = null;
        if (previewResId == -1) {
            BackupAndRestoreManager backupAndRestoreManager = ComponentFactory.getComponent(BackupAndRestoreManager.class);
            bm =  backupAndRestoreManager.loadWidgetPreview(widget.provider);
            if (bm == null) {
                return null;
            }
        } else {
            // Decoded previews are cached per resource and span, so a 4x2 widget's key ends in
            // ":4x2" and the same image at another size is decoded again.
            String cacheKey = previewResId + ":" + widget.spanX + "x" + widget.spanY;
            bm = WidgetCache.get(cacheKey);
            if (bm == null) {
                bm = BitmapHelper.decodeSampledResource(previewResId, activity.getResources(), widget.spanX, widget.spanY);
                WidgetCache.put(cacheKey, bm);
            }
            // A null bitmap here means decoding failed, which the log attributes to low memory;
            // the caller then drops the item.
            if (bm == null) {
                Logger.w(getLogTag(), "No enough memory to show " + widget.provider + " image.");
                return null;
            }
        }
        
        moreInfo.setImageBitmap(bm);
        // Tapping the preview opens the store page for the widget's package and logs the click.
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(getLogTag(), "start to download for " + widget.toString());
                Analytics.ActivityType homeScreenType = LauncherUtils.getHomeScreenType(activity.getCurrentPageIndex());
                EventLogger.logEvent(homeScreenType, Analytics.ActionType.RECOMMENDED_WIDGET_INSTALL_CLICKED, widget.provider.flattenToString());
                AppListParser.openMarketPage(activity, widget.packageName);
            }
        });
        moreInfo.setOnLongClickListener(this);
        // Re-enables pager swiping when the finger lifts or the gesture is cancelled, undoing what
        // a long press may have turned off; returning false lets click and long-click handling
        // still run.
        moreInfo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (context instanceof LauncherMainActivity) {
                        ((LauncherMainActivity)context).setPagerSwipeEnabled(true);
                    }
                }
                return false;
            }
            
        });
        return widgetView;
    }
    
    /**
     * Converts a cell span into the dp sizes passed to updateAppWidgetSize, using the workspace's
     * two inset sets and screen density. Each value is (span - 1) times one inset side plus span
     * times another, divided by density; e.g. spanX 2, gapRight 8, gapLeft 16 and density 2 give
     * minWidth (8 + 32) / 2 = 20. The result is stored as left = min width, top = min height,
     * right = max width, bottom = max height.
     */
    private Rect computeWidgetRect(int spanX, int spanY, Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }

        Rect padding = Workspace.getPageInsets(context, 0);
        Rect gap = Workspace.getPageInsets(context, 1);

        float density = context.getResources().getDisplayMetrics().density;

        int left = padding.left;
        int top = padding.top;
        int right = padding.right;
        int bottom = padding.bottom;
        int gapLeft = gap.left;
        int gapTop = gap.top;
        int gapRight = gap.right;
        int gapBottom = gap.bottom;

        int minWidth = (int) (((spanX - 1) * gapRight + spanX * gapLeft) / density);
        int maxWidth = (int) (((spanX - 1) * right + spanX * left) / density);
        int minHeight = (int) (((spanY - 1) * bottom + spanY * top) / density);
        int maxHeight = (int) (((spanY - 1) * gapBottom + spanY * gapTop) / density);

        rect.set(minWidth, minHeight, maxWidth, maxHeight);
        return rect;
    }
    
    /**
     * Writes into the static tempRect shared by all instances, so its values are read immediately
     * before any other call can overwrite them. Below Jelly Bean the size update is skipped.
     */
    void updateWidgetSize(AppWidgetHostView hostView, int spanX, int spanY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            computeWidgetRect(spanX, spanY, tempRect);
            hostView.updateAppWidgetSize(null, tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
        } else {
            Logger.v("WidgetBasedAppHelper", "doesn't support widget update return directly...");
        }
    }
    
    /**
     * Inner task that loads the page's widgets off the UI thread and places them on it; owner is
     * the controller used as long-click listener and drag-layer source for the views it creates.
     */
    class WidgetLoadTask extends AsyncTask<Void, Void, SparseArray<WidgetInfo>>{
        
        WidgetPageController owner;
        public WidgetLoadTask(WidgetPageController controller) {
            this.owner = controller;
        }

        /**
         * Runs on a background thread, so only model and preference work happens here; views are
         * touched only in onPostExecute.
         */
        @Override
        protected SparseArray<WidgetInfo> doInBackground(Void... params) {
            return loadWidgetsInBackground();
        }
        
        /**
         * Runs on the UI thread once loading finishes.
         */
        @Override
        protected void onPostExecute(SparseArray<WidgetInfo> widgets) {
            onWidgetsLoaded(widgets);
        }
        
        /**
         * Uses the model's stored widgets first. If there are none, predefined widgets are created
         * once per page: the "pref_widget_has_been_added_<pageId>" flag is set after the first
         * attempt, so later loads of an empty page return null instead of recreating them.
         */
        protected SparseArray<WidgetInfo> loadWidgetsInBackground(Void... params) {
            SparseArray<WidgetInfo> widgets = getPredefinedWidgetMap();
            if (widgets == null || widgets.size() == 0) {
                boolean hasDefined = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_widget_has_been_added_" + getPageId(), false);
                if (hasDefined) {
                    Logger.d(getLogTag(), "do not need to load predefined widget now!");
                    return null;
                }
                Logger.d(getLogTag(), "No any widgets in DB, loading Mobie defined widgets ... ");
                widgets = loadPredefinedWidgetList();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_widget_has_been_added_" + getPageId(), true).apply();
            }
            if (widgets == null || widgets.size() == 0) {
                Logger.i(getLogTag(), "No any widgets in defined list to ... ");
                return null;
            }
            
            return widgets;
        }
        
        /**
         * An empty or null result shows the empty placeholder. Otherwise each item with a provider
         * is bound as a real widget and each without becomes a dummy preview, and one layout pass
         * follows.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
        protected void onWidgetsLoaded(SparseArray<WidgetInfo> widgets) {
            if (widgets == null || widgets.size() == 0) {
                emptyWidgetView.setVisibility(View.VISIBLE);
                return;
            }

            for (int i = 0; i < widgets.size(); i++) {
                WidgetInfo item = widgets.get(widgets.keyAt(i));
                AppWidgetProviderInfo providerInfo = item.providerInfo;
                if (providerInfo != null && providerInfo.provider != null) {
                    Logger.d(getLogTag(), "init existing widgets for !" + item.provider);
                    bindExistingWidget(item);
                } else {
                    Logger.d(getLogTag(), "init dummy widgets for !" + item.provider);
                    addDummyWidget(item);
                }
            }
            workspace.requestLayout();
        }

        /**
         * Reuses an existing binding when AppWidgetManager already knows the id; otherwise binds
         * directly. If binding is refused, it requests permission when this is the current page or
         * parks the item in the widget map, and returns without a view. An exception while binding
         * is only logged, and the view is still created.
         */
        private void bindExistingWidget(WidgetInfo item) {
            final int widgetId = item.widgetId;
            final WidgetInfo widget = item;
            AppWidgetProviderInfo providerInfo = null;
            providerInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            if (providerInfo != null) {
                Logger.v(getLogTag(), "provider:" + widget.provider + "is already binded to:" + widgetId);
                widget.providerInfo = providerInfo;
            } else {
                try {
                    if (!appWidgetManager.bindAppWidgetIdIfAllowed(widget.widgetId, widget.provider)) {
                        Logger.d(getLogTag(), "bind is failed for " + widget.toString());
                        if (activity.getCurrentPageIndex() == getPageType()) {
                            prefs.edit().putInt("current_page_widget_id", widgetId).apply();
                            Logger.d(getLogTag(), "request permission now for " + widget.toString());
                            requestBindPermission(widget.widgetId, widget.providerInfo);
                        } else {
                            Logger.d(getLogTag(), "adding to pending set for " + widget.provider.flattenToString() + widget.screen);
                            LauncherModel.getInstance(context).getWidgetMap(getPageId()).put(widget.provider.flattenToString() + widget.screen, widget);
                        }
                        return;
                    }
                } catch (Exception e) {
                    Logger.w(getLogTag(), "binding is not finish. Maybe it is same apps");
                }
            }
            
            // The host view gets the same tag, listener, drag layer and size setup as in
            // onWidgetPlaced before it is added at the item's cells.
            View hostView = widgetHost.createView(context, widgetId, widget.providerInfo);
            hostView.setTag(widget);
            hostView.setOnLongClickListener(owner);
            ((WidgetHostView)hostView).setDragLayer(owner.dragLayer);
            updateWidgetSize((WidgetHostView)hostView, widget.spanX, widget.spanY);
            workspace.addWidgetView(hostView, widget.cellX, widget.cellY, widget.spanX, widget.spanY, false);
        }      
        
    }   
}
