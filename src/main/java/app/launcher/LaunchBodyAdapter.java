/*
 * Supplies the launcher's home pages to a ViewPager, one page per entry in the static pageLayouts
 * list. The list always holds three fixed pages, followed by widget pages chosen by the
 * widget_page_3 and widget_page_4 preferences. addPage and removePage change those preferences and
 * the list under a lock, then notify the pager. Fragments created here are kept by position so
 * removePage can destroy the one it drops.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.zenvolio.mobilemd.R;

import java.util.LinkedList;
import java.util.List;

public class LaunchBodyAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    /**
     * Static and read by LaunchBodyPager for the page count; every constructor call clears and
     * refills it.
     */
    public static List<Integer> pageLayouts = new LinkedList<Integer>();
    private final String defaultZoneName;
    private SharedPreferences prefs;
    private final Object lock = new Object();

    public LaunchBodyAdapter(FragmentManager fm, Context context, String defaultZoneName) {
        super(fm);
        this.defaultZoneName = defaultZoneName;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadPageLayouts();
    }

    /**
     * When unset, widget_page_3 defaults to shown and widget_page_4 to hidden, so a fresh install
     * has four pages.
     */
    private void loadPageLayouts() {
        pageLayouts.clear();
        pageLayouts.add(R.layout.activity_body_mobie_item);
        pageLayouts.add(R.layout.activity_body_collection_item);
        pageLayouts.add(R.layout.activity_body_widget_page1_item);
        if (prefs.getBoolean("widget_page_3", true)) {
            pageLayouts.add(R.layout.activity_body_widget_page2_item);
        }

        if (prefs.getBoolean("widget_page_4", false)) {
            pageLayouts.add(R.layout.activity_body_widget_page3_item);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = LaunchBodyFragment.newInstance(position, pageLayouts.get(position), defaultZoneName);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Turns on the preference for page number finalCount. For example, with four pages, addPage(4)
     * sets widget_page_4 and the reload yields five layouts.
     */
    public void addPage(int finalCount) {
        Logger.i( "LaunchBodyAdapter", "add page for " + finalCount);

        synchronized (lock) {
            prefs.edit().putBoolean("widget_page_" + finalCount, true).commit();
            loadPageLayouts();
        }

        notifyDataSetChanged();
    }

    public void removePage(int position) {
        Logger.i("LaunchBodyAdapter", "remove page for " + position);
        synchronized (lock) {
            pageLayouts.remove(position);

            // Checks whether a page after the removed one slid into its slot. For example, with
            // five pages, removing 3 leaves size 4 == 4, so widget_page_3 stays on and
            // widget_page_4 goes off; removing 4 leaves size 4 != 5, so only widget_page_4 goes
            // off.
            if (0 + pageLayouts.size() == position + 1) {
                prefs.edit().putBoolean("widget_page_" + position, true).commit();
                prefs.edit().putBoolean("widget_page_" + (position + 1), false).commit();
            } else {
                prefs.edit().putBoolean("widget_page_" + position, false).commit();
            }

            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                fragment.onDestroy();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every fragment makes notifyDataSetChanged rebuild all pages,
        // so shifted layouts appear at their new positions.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Below API 16 only the first two pages are offered, whatever the list holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 2;
        }

        int pageCount = 0;
        synchronized (lock) {
            pageCount += pageLayouts.size();
        }

        return pageCount;
    }


}
