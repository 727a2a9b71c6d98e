/*
 * Base class for each home page's logic. It keeps the activity only when it is a
 * LauncherMainActivity, plus the page's root view. It turns fragment lifecycle calls into hooks
 * that subclasses may override, and it answers pager notices; onPageHidden loads the page, calls
 * onPageShown2 and logs the page's event name to Flurry.
 */
package app.launcher;

import android.app.Activity;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

public abstract class LaunchPageHelper implements PageListener {
    protected LauncherMainActivity activity;
    protected View rootView;

    public LaunchPageHelper(Activity activity, View rootView) {
        if (activity instanceof LauncherMainActivity) {
            this.activity = (LauncherMainActivity) activity;
        }
        this.rootView = rootView;
    }

    /**
     * onPageLoad runs only when this page is the one showing. For example, a helper of page type 2
     * loads on resume only if page 2 is current. onPageChanged runs in either case.
     */
    protected void onPageVisible() {
        int current = activity.getCurrentPageIndex();
        int pageType = getPageType();
        if (current == pageType) {
            onPageLoad();
        }
        onPageChanged(current);
    }

    protected void onPagePaused() {
        onPageHidden2();
    }

    protected void onPageCreated() {
        //do nothing
    }

    protected void onPageChanged(int index) {
        // do nothing
    }

    protected void onPageHidden2() {
        // do nothing
    }

    /**
     * Destruction goes through releasePage, the hook that subclasses override to drop page state.
     */
    protected void onPageDestroyed() {
        releasePage();
    }

    protected void releasePage() {
        // do nothing
    }

    protected void onPageLoad() {
        // do nothing
    }

    protected abstract int getPageType();

    protected abstract String getEventName();

    protected abstract void onPageShown2();

    /**
     * The pager calls this when the page becomes selected, so each selection reloads the page and
     * logs one event.
     */
    @Override
    public void onPageHidden() {
        this.onPageLoad();
        this.onPageShown2();

        FlurryAgent.logEvent(getEventName());
    }

    @Override
    public void onPageShown() {
        Logger.v("LaunchPageHelper", "triggered by home key pressed, if you have logic please "
                + "add in child class:" + getClass());
    }

    @Override
    public void onWidgetPlaced(int pageIndex, int rowIndex, int colIndex) {
        Logger.v("LaunchPageHelper", "triggered by create widget, if you have logic please "
                + "add in child class:" + getClass());
    }

    @Override
    public void onWidgetsReordered(int pageIndex, int[] widgetIds) {
        Logger.v("LaunchPageHelper", "triggered by add widget, if you have logic please "
                + "add in child class:" + getClass());
    }
}
