/*
 * Holds the launcher's widget layout in memory and keeps it in step with the favorites database
 * through one shared instance. Widgets live in three SparseArrays, one for each screen 0 to 2,
 * keyed by widget id. addItem, deleteWidget and loadWidgets change the database and these arrays
 * together inside the static lock. loadWidgets rebuilds the arrays from the database, checking
 * each stored provider against the installed ones. removePage deletes a page's rows and can shift
 * the following page down. A listener registered for a page is called when a deletion leaves that
 * page with no widgets.
 */
package app.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LauncherModel {
    /**
     * Created by getInstance with the first Context passed; contexts passed on later calls are not
     * used.
     */
    private static LauncherModel instance;
    /**
     * Guards the database writes and the three page arrays. It is a different monitor from the
     * instance monitor that registerListener and unregisterListener synchronize on.
     */
    private static final Object lock = new Object();
    private Context context;
    private FavoritesDb db;

    /**
     * Widgets on screen 0, keyed by widgetId; getPageMap maps screen 1 to pageTwoWidgets and
     * screen 2 to pageThreeWidgets in the same way.
     */
    private final SparseArray<WidgetInfo> pageOneWidgets = new SparseArray<WidgetInfo>();
    private final SparseArray<WidgetInfo> pageTwoWidgets = new SparseArray<WidgetInfo>();
    private final SparseArray<WidgetInfo> pageThreeWidgets = new SparseArray<WidgetInfo>();
    /**
     * String-keyed maps per screen, created on demand by getWidgetMap and kept apart from the
     * three id-keyed arrays above.
     */
    private SparseArray<HashMap<String, WidgetInfo>> widgetsByPage = new SparseArray<HashMap<String, WidgetInfo>>();
    /**
     * Holds at most one listener per page; registering again for a page replaces the earlier
     * listener.
     */
    private SparseArray<EmptyPageListener> listeners = new SparseArray<EmptyPageListener>();
    
    public interface EmptyPageListener {
        public void onEmpty();
    }
    
    /**
     * Never returns null: an unseen screen gets a new empty map that is stored, so later calls for
     * that screen return the same map.
     */
    public Map<String, WidgetInfo> getWidgetMap(int screen) {
        HashMap<String, WidgetInfo> widgetMap = widgetsByPage.get(screen);
        if (widgetMap == null) {
            widgetMap = new HashMap<String, WidgetInfo>();
            widgetsByPage.put(screen, widgetMap);
        }
        return widgetMap;
    }
    
    /**
     * Each widget in each stored map goes through removeWidget, which deletes its row and drops it
     * from its page array. Only widgets on screens 0 to 2 that are also in their page array are
     * deleted that way, but every map is emptied afterwards.
     */
    public void deleteAllWidgets() {
        for (int i = 0; i < widgetsByPage.size(); i++) {
            int key = widgetsByPage.keyAt(i);
            HashMap<String, WidgetInfo> widgetMap = widgetsByPage.get(key);
            if (widgetMap != null) {
                for(Map.Entry<String, WidgetInfo> entry : widgetMap.entrySet()) {
                    WidgetInfo widget = entry.getValue();
                    removeWidget(widget.screen, widget.widgetId);
                }
                widgetMap.clear();
            }
        }
    }
    
    public synchronized void registerListener(int page, final EmptyPageListener listener) {
        Logger.d("LauncherModel", "register for " + page);
        listeners.put(page, listener);
    }
    
    public synchronized void unregisterListener(int page) {
        Logger.d("LauncherModel", "unregister for " + page);
        listeners.remove(page);
    }

    /**
     * The database helper is fetched once here, and every method shares it.
     */
    private LauncherModel(Context context) {
        this.context = context;
        db = FavoritesDb.getInstance(context);
    }

    /**
     * Synchronized on the class, so two threads cannot each create an instance.
     */
    public synchronized static LauncherModel getInstance(Context context) {
        if (instance == null)
            instance = new LauncherModel(context);
        return instance;
    }

    public void addItem(final ItemInfo item) {
        if (item == null) {
            Logger.w("LauncherModel", "item is null when add to DB!");
            return;
        }
        Logger.d("LauncherModel", "add item to DB with screen: " + item.toString());
        synchronized (lock) {
            // The id returned by the insert is written back into the item, so later updates and
            // deletes can find its row.
            item.id = db.insertItem(item);
            // Items of type 4 are cast to WidgetInfo and also indexed in their screen's array.
            // Their screen must be 0 to 2, because getPageMap returns null for any other value.
            if(item.itemType == 4) {
                final WidgetInfo widget = (WidgetInfo) item;
                getPageMap(item.screen).put(widget.widgetId, widget);
            }
        }
    }
    

    /**
     * Only cellX and cellY are written; other fields of the item are not saved. A null item is
     * ignored.
     */
    public void updateItem(ItemInfo item) {
        if (item != null) {
            synchronized (lock) {
                db.updateCellPosition(item.id, item.cellX, item.cellY);
            }
        }
    }

    /**
     * Writes each item's cellX and cellY in list order. A null list is logged and ignored.
     */
    public void updateItems(ArrayList<ItemInfo> items) {
        if (items == null) {
            Logger.w("LauncherModel", "items is null when call moveItemsInDatabase");
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.get(i);
            Logger.d("LauncherModel", "update widget for " + item.toString());
            db.updateCellPosition(item.id, item.cellX, item.cellY);
        }
    }

    /**
     * The deleted widget page is newPageCount - 2, so newPageCount 3 deletes page 1 and values
     * below 2 are rejected. That page's array is cleared and its saved background is blanked.
     */
    public void removePage(int newPageCount) {
        int pageDeleted = newPageCount - 2;
        if (pageDeleted < 0) {
            Logger.w("LauncherModel", "invalid page position for " + newPageCount);
            return;
        }
        switch (pageDeleted) {
        case 0:
            pageOneWidgets.clear();
            LauncherUtils.saveWidgetPageBg("", "WidgetPageOneBgUri");
            break;
        case 1:
            pageTwoWidgets.clear();
            LauncherUtils.saveWidgetPageBg("", "WidgetPageTwoBgUri");
            break;
        case 2:
            pageThreeWidgets.clear();
            LauncherUtils.saveWidgetPageBg("", "WidgetPageThreeBgUri");
            break;
        default:
            break;
        }
        // Runs for any pageDeleted of 0 or more, including values above 2 for which no array was
        // cleared.
        db.deleteByScreen(pageDeleted);
        // The shift below runs only when the adapter holds exactly two more layouts than
        // newPageCount. For example, with newPageCount 3, oldPageDeleted is 4; with 5 layouts,
        // moveScreen(2, 1) moves the following page's rows into the deleted page's place.
        int oldPageCount = LaunchBodyAdapter.pageLayouts.size();
        int oldPageDeleted = newPageCount + 1;
        if (oldPageCount == newPageCount + 2) {
            db.moveScreen(oldPageDeleted - 2, pageDeleted);
            // Each widget keeps its id as key but gets screen 1. The page-three array and
            // background are then cleared, so each widget stays on one page only.
            if (pageDeleted == 1) {
                // Widgets and background of page three move to page two.
                for (int i = 0; i < pageThreeWidgets.size(); i++) {
                    int key = pageThreeWidgets.keyAt(i);
                    WidgetInfo w = pageThreeWidgets.get(key);
                    w.screen = pageDeleted;
                    pageTwoWidgets.put(key, w);
                }
                String threeBg = LauncherUtils.getWidgetPageBg("WidgetPageThreeBgUri");
                LauncherUtils.saveWidgetPageBg(threeBg, "WidgetPageTwoBgUri");
                LauncherUtils.saveWidgetPageBg("", "WidgetPageThreeBgUri");
                // A stored default home page of 4 is lowered to 3 when this shift happens.
                if(LauncherUtils.getDefaultHomePage() == 4) {
                    Logger.d("LauncherModel", "since page5 will be removed, so new default page should be 3");
                    LauncherUtils.setDefaultHomePage(context, 3);
                }
                pageThreeWidgets.clear();
            } else if (pageDeleted == 0) {
                // Widgets and background of page two move to page one.
                for (int i = 0; i < pageTwoWidgets.size(); i++) {
                    int key = pageTwoWidgets.keyAt(i);
                    WidgetInfo w = pageTwoWidgets.get(key);
                    w.screen = pageDeleted;
                    pageOneWidgets.put(key, w);
                }
                String twoBg = LauncherUtils.getWidgetPageBg("WidgetPageTwoBgUri");
                LauncherUtils.saveWidgetPageBg(twoBg, "WidgetPageOneBgUri");
                LauncherUtils.saveWidgetPageBg("", "WidgetPageTwoBgUri");
                pageTwoWidgets.clear();
            }
        }
    }

    /**
     * Deletes only the database row for the item's id. The page arrays and listeners are not
     * touched, which is where this differs from removeItem.
     */
    public void deleteItemFromDb(final ItemInfo dbItem) {
        Logger.d("LauncherModel", "delete widget for " + dbItem.toString());
        synchronized (lock) {
            db.deleteByWidgetId(dbItem.id);
        }
    }

    /**
     * Goes through deleteWidget, so a widget item also leaves its page array and can trigger that
     * page's empty listener.
     */
    public void removeItem(final ItemInfo item) {
        deleteWidget(item);
    }
    
    /**
     * Pages outside 0 to 2 and ids missing from the page array are ignored without touching the
     * database.
     */
    public void removeWidget(int page, int widgetId) {
        if (page > 2 || page < 0) {
            return;
        }
        ItemInfo widget = getPageMap(page).get(widgetId);
        if (widget != null) {
            deleteWidget(widget);
        }
    }
    
    /**
     * The row is deleted first. A type 4 item is then dropped from its screen's array; if that
     * leaves the array empty, the page's listener is called while the lock is still held.
     */
    private void deleteWidget(final ItemInfo item) {
        Logger.d("LauncherModel", "delete widget for " + item.toString());
        synchronized (lock) {
            db.deleteByWidgetId(item.id);
            if (item.itemType == 4) {
                int page = item.screen;
                EmptyPageListener listener = listeners.get(page);
                SparseArray<WidgetInfo> pages = getPageMap(page);
                WidgetInfo widget = (WidgetInfo) item;
                pages.remove(widget.widgetId);
                if (pages.size() == 0 && listener != null) {
                    listener.onEmpty();
                }
            }
        }
    }

    /**
     * Called from loadWidgets, which already holds lock; the nested synchronized block re-enters
     * the same monitor.
     */
    private void clearWidgets() {
        synchronized (lock) {
            pageOneWidgets.clear();
            pageTwoWidgets.clear();
            pageThreeWidgets.clear();
        }
    }

    /**
     * Rebuilds the three page arrays from every stored favorite of type 4. Each provider is looked
     * up among the installed ones; when found, its component replaces the stored one and the row
     * is rewritten if the flattened names differ. A widget whose provider is not installed is
     * still placed on its page, with providerInfo left unset.
     */
    public void loadWidgets() {
        Logger.d("LauncherModel", "loading model from DB ");

        synchronized (lock) {
            clearWidgets();
            
            try {
                List<? extends ItemInfo> widgets = db.loadAllFavorites();
                for (ItemInfo widgetInfo : widgets) {
                    if (widgetInfo.itemType == 4) {
                        Logger.d("LauncherModel", "DB widget:" + widgetInfo.toString());
                        WidgetInfo userWidget = (WidgetInfo) widgetInfo;
                        // we check if the component is availabe
                        String dbComponent = userWidget.provider.flattenToString();
                        AppWidgetProviderInfo info = WidgetUtils.findProviderInfo(context,
                                userWidget.provider);
                        // findProviderInfo returns an empty AppWidgetProviderInfo with a null
                        // provider when nothing matches, and that selects the dummy branch below.
                        ComponentName component = info.provider;
                        boolean needSave = true;
                        if (component != null) {
                            // if it can be replaced, we need updata db
                            String realWidget = component.flattenToString();
                            userWidget.provider = component;
                            if(realWidget.equals(dbComponent)) {
                                needSave = false;
                            }
                            if (needSave) {
                                Logger.d("LauncherModel", "DB widget need to be updated for " +
                                        widgetInfo.toString());
                                db.updateItem(userWidget);
                            }
                            userWidget.providerInfo = info;
                        } else {
                            Logger.d("LauncherModel", "DB widget is dummy for " + widgetInfo.toString());
                        }
                        getPageMap(userWidget.screen).put(userWidget.widgetId, userWidget);
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the loop: widgets after the failing one are not added, and
                // those already added stay.
                Logger.w("LauncherModel", "When load DB widgets, get exception for " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the live array, not a copy; the lock covers only reading the field, not the caller's
     * later use.
     */
    public SparseArray<WidgetInfo> getPageOne() {
        synchronized (lock) {
            return pageOneWidgets;
        }
    }

    public SparseArray<WidgetInfo> getPageTwo() {
        synchronized (lock) {
            return pageTwoWidgets;
        }
    }

    /**
     * Returns null for a screen other than 0, 1 or 2.
     */
    public SparseArray<WidgetInfo> getPage(int screen) {
        synchronized (lock) {
            SparseArray<WidgetInfo> result = null;
            switch(screen) {
            case 0:
                result = pageOneWidgets;
                break;
            case 1:
                result = pageTwoWidgets;
                break;
            case 2:
                result = pageThreeWidgets;
                break;
            }
            return result;
        }
    }

    public SparseArray<WidgetInfo> getPageThree() {
        synchronized (lock) {
            return pageThreeWidgets;
        }
    }
    
    public List<WidgetInfo> getWidgetsByPackage(String pkg) {
        return db.loadWidgetsForPackage(pkg);
    }
    
    /**
     * The provider is placed inside a quoted SQL literal with each ' doubled, so a'b becomes
     * 'a''b'. A null argument becomes the text null.
     */
    public List<WidgetInfo> getWidgetsByProvider(String provider) {
        return db.loadFavorites(" appWidget_provider = '" + String.valueOf(provider).replace("'", "''") + "'");
    }

    /**
     * screen must be 0 to 2, since getPageMap gives null for other values.
     */
    public WidgetInfo getWidget(int screen, int widgetId) {
        synchronized (lock) {
            SparseArray<WidgetInfo> widgets = getPageMap(screen);
            return widgets.get(widgetId);
        }
    }
    
    public int[] findFreeCell(int screen, int widthCount, int heightCount) {
        synchronized (lock) {
            return db.findFreeSpace(screen, widthCount, heightCount);
        }
    }
    
    /**
     * Returns null for pages outside 0 to 2.
     */
    private SparseArray<WidgetInfo> getPageMap(int page) {
        SparseArray<WidgetInfo> pageWidgets = null;
        switch (page) {
        case 0:
            pageWidgets = pageOneWidgets;
            break;
        case 1:
            pageWidgets = pageTwoWidgets;
            break;
        case 2:
            pageWidgets = pageThreeWidgets;
            break;
        default:
            break;
        }
        return pageWidgets;
    }
    
    public enum SpaceResult {
        OUT_OF_SPACE_FOR_CURRENT_PAGE,
        OUT_OF_SPACE_FOR_EXISTING_PAGE,
        OUT_OF_SPACE_FOR_ALL_PAGES,
        HAS_SPACE
    }
    
    /**
     * Tries the target page first, then each other page index below pageNum, which is the
     * adapter's layout count minus 2. A first coordinate of 0 or more from findFreeSpace means a
     * free spot was found. With 5 layouts pageNum is 3, so if no page has room the result is
     * OUT_OF_SPACE_FOR_ALL_PAGES; with 4 layouts it is OUT_OF_SPACE_FOR_EXISTING_PAGE.
     */
    public SpaceResult checkSpaceAt(int targetPage, int[] itemSpan) {
        synchronized (lock) {
            int[] position = db.findFreeSpace(targetPage, itemSpan[0], itemSpan[1]);
            if (position[0] >= 0) {
                return SpaceResult.HAS_SPACE;
            } 
            int pageNum = LaunchBodyAdapter.pageLayouts.size() - 2;
            for(int i = 0; i < pageNum; i++) {
                if (targetPage == i) {
                    continue;
                }
                position = db.findFreeSpace(i, itemSpan[0], itemSpan[1]);
                if (position[0] >= 0) {
                    return SpaceResult.OUT_OF_SPACE_FOR_CURRENT_PAGE;
                }
            }
            if (pageNum == 3) {
                return SpaceResult.OUT_OF_SPACE_FOR_ALL_PAGES;
            }
            
            return SpaceResult.OUT_OF_SPACE_FOR_EXISTING_PAGE;
        }
    }
    
    /**
     * The span comes from getWidgetSpan, so item.providerInfo must be set. loadWidgets leaves it
     * unset for widgets whose provider was not found.
     */
    public SpaceResult checkSpaceFor(int targetPage, WidgetInfo item) {
        int[] span = WidgetUtils.getWidgetSpan(context, item.providerInfo);
        return checkSpaceAt(targetPage, span);
    }
}
