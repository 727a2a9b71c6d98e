/*
 * Owns the home ViewPager and its circle indicator. setupPager creates the pager and adapter and
 * must run before the other pager methods. Page helpers are kept in two maps: one keyed by page
 * index for show and home-key notices, the other keyed by widget page number for widget placement.
 * Each page selection logs a stop event for the previous page with its time on screen, then a
 * start event for the new page.
 */
package app.launcher;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.MobieViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public class LaunchBodyPager {
    private MobieViewPager pager;
    private SparseArray<PageListener> pageListeners = new SparseArray<>();
    private List<Callback> lifecycleListeners = new ArrayList<>();
    private SparseArray<PageListener> widgetListeners = new SparseArray<>();
    /**
     * Together with currentPage, records when and where the last selection happened, so
     * recordPageStop can log how long that page was shown.
     */
    private long lastPageChangeTime;
    private int currentPage;
    private LaunchBodyAdapter adapter;
    private Activity activity;
    /**
     * Only initialized to false in this class; while it is false, onPageScrollStateChanged returns
     * immediately.
     */
    private boolean circularSwipeEnabled = false;
    private PageChangeListener pageListener;

    public LaunchBodyPager(final Activity activity) {
        this.activity = activity;
    }

    public void addLifecycleListener(Callback callback) {
        lifecycleListeners.add(callback);
    }

    public void registerPageHelper(int pageIndex, LaunchPageHelper helper) {
        pageListeners.put(pageIndex, helper);
    }

    public LaunchPageHelper getPageHelper(int pageIndex) {
        return (LaunchPageHelper) pageListeners.get(pageIndex);
    }

    public void registerWidgetPage(int pageIndex, LaunchPageHelper helper) {
        this.widgetListeners.put(pageIndex, helper);
    }

    public int getCurrentPage() {
        return this.pager.getCurrentItem();
    }

    /**
     * Adds a widget page numbered by the current page count (four pages gives widget_page_4),
     * reattaches the adapter and smooth-scrolls to the new last page.
     */
    public void initPager() {
        int currentCount = 0 + LaunchBodyAdapter.pageLayouts.size();
        adapter.addPage(currentCount);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        pager.setCurrentItem(currentCount, true);
    }

    /**
     * Removes the page, reattaches the adapter and scrolls to the page before it.
     */
    public void removePage(int position) {
        adapter.removePage(position);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        pager.setCurrentItem(position - 1, true);
    }

    public void clearListeners() {
        pageListeners = null;
        lifecycleListeners = null;
        widgetListeners = null;
    }

    public void setupPager(final int initialPosition, final String defaultZoneName) {
        pager = (MobieViewPager) activity.findViewById(R.id.launch_pager_id);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm == null) {
            Logger.e("LaunchBodyPager", "Fatal error to create launch body pager");
        } else {
            adapter = new LaunchBodyAdapter(fm, activity, defaultZoneName);
            pager.setAdapter(adapter);
            CirclePageIndicator cpi = (CirclePageIndicator) activity.findViewById(R.id.launch_indicator_id);
            cpi.setViewPager(pager);

            pageListener = new PageChangeListener();
            cpi.setOnPageChangeListener(pageListener);
            // Keeps every page that exists at setup time alive offscreen.
            pager.setOffscreenPageLimit(LaunchBodyAdapter.pageLayouts.size());

            pager.setCurrentItem(initialPosition);

            Logger.d("LaunchBodyPager", "launchBodyPaper initial position as: " + initialPosition);
            final float density = activity.getResources().getDisplayMetrics().density;
            // A 3.5 dp dot radius converted to pixels.
            cpi.setRadius(3.5f * density);
        }
    }

    public void onHomePressed(int pageIndex) {
        PageListener listener = pageListeners.get(pageIndex);
        if (listener != null) {
            listener.onPageShown();
        }
    }

    public void goToPage(int pageIndex) {
        Logger.d("LaunchBodyPager", "goToPage from: " + pager.getCurrentItem() + " to : " + pageIndex);

        pager.setCurrentItem(pageIndex, true);
    }

    public void onWidgetCreated(int pageIndex, int rowIndex, int colIndex) {
        PageListener wl = widgetListeners.get(pageIndex);
        if (wl != null) {
            wl.onWidgetPlaced(pageIndex, rowIndex, colIndex);
        }
    }

    public void onWidgetAdded(int pageIndex, int[] widgetIds) {
        PageListener wl = widgetListeners.get(pageIndex);
        if (wl != null) {
            wl.onWidgetsReordered(pageIndex, widgetIds);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    public void dispatchDestroy() {
        if (lifecycleListeners != null) {
            for (Callback listener : lifecycleListeners) {
                listener.onDone();
            }
        }
    }

    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        int lastPage = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!circularSwipeEnabled) {
                Logger.v("LaunchBodyPager", "swipe in a circle is not enabled");
                return;
            }

            int curPage = pager.getCurrentItem();
            Logger.v("LaunchBodyPager", "current:" + curPage + ", previous:" + lastPage
                    + ", state:" + state);
            // State 0 is idle. With wrap-around on, resting on page 0 after coming from the last
            // page jumps to the last page, and the mirror case jumps to page 0, both without
            // animation; for example, with five pages, lastPage 4 and curPage 0 moves to page 4.
            if (state == 0) { // idle
                if ((lastPage == curPage || lastPage == LaunchBodyAdapter.pageLayouts.size() - 1)
                        && curPage == 0) {
                    pager.setCurrentItem(LaunchBodyAdapter.pageLayouts.size() - 1, false);
                }

                if ((lastPage == curPage || lastPage == 0)
                        && curPage == LaunchBodyAdapter.pageLayouts.size() - 1) {
                    pager.setCurrentItem(0, false);
                }
                lastPage = curPage;
            }
        }

        /**
         * Order matters: the stop event must read the old currentPage and lastPageChangeTime
         * before recordPageStart overwrites them.
         */
        @Override
        public void onPageSelected(final int position) {
            recordPageStop(position);
            notifyPageSelected(position);
            recordPageStart(position);
        }

        /**
         * Calls onPageHidden on the newly selected page's helper; in LaunchPageHelper that call
         * loads the page and logs its event.
         */
        private void notifyPageSelected(int position) {
            PageListener dest = pageListeners.get(position);
            if (dest != null) {
                dest.onPageHidden();
            } else {
                Logger.w("LaunchBodyPager", "no listener is registered for current page:" + position);
            }
        }

        private void recordPageStart(final int page) {
            currentPage = page;
            lastPageChangeTime = System.currentTimeMillis();
            ActivityType category = LauncherUtils.getHomeScreenType(page);
            EventLogger.logEvent(category, ActionType.ON_START, String.valueOf(category.getCode()));

        }

        private void recordPageStop(final int page) {
            Logger.v("LaunchBodyPager", "switch from page :" + currentPage + " to:" + page);
            // The logged value is the milliseconds since the previous selection.
            EventLogger.logEvent(LauncherUtils.getHomeScreenType(currentPage),
                    ActionType.ON_STOP, String.valueOf(System.currentTimeMillis() - lastPageChangeTime));
        }
    }

}
