/*
 * Lists the installed app widget providers in pages of six in a ViewPager with a circle page
 * indicator. Providers are sorted by label, and those with either span value over 4 are removed.
 * onCreate builds the pager, adapter and indicator, and then drawUI loads the providers, sizes the
 * indicator dots and hands the list to WidgetPagerAdapter. The adapter makes one
 * WidgetFixedGridFragment per page. The static lastPosition carries the current page from onPause
 * to the next drawUI. A RESULT_OK for request code 10 finishes the activity with OK.
 */
package com.zenvolio.mobilemd.ui2.cards.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;
import com.viewpagerindicator.CirclePageIndicator;

import app.launcher.Logger;
import app.launcher.WidgetFixedGridFragment;
import app.launcher.WidgetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Widget slide activity. Shows the installed widgets in pages with a page indicator.
 * */
public class AllWidgetsActivity extends SuperActivity {

    /**
     * Holds the sorted, filtered list. The adapter keeps this same list, and each page gets a
     * subList view of it.
     */
    private List<AppWidgetProviderInfo> widgetProviders;
    private WidgetPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Static, so the page shown last survives this activity being destroyed and is restored by
     * drawUI on the next launch.
     */
    private static int lastPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_slide_paper_layout);
        initViews();
    }

    private void redirectToStartScreen() {
        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
        titleBar.setUpIndicatorVisible(true);
        titleBar.setTitleResource(R.string.widget_title_content);
        titleBar.upIndicator.setVisibility(View.VISIBLE);
        titleBar.upIndicator.setEnabled(true);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        redirectToStartScreen();
        viewPager = (ViewPager) findViewById(R.id.widget_pager_id);
        // Keeps one page on each side of the current page alive, so only about three page
        // fragments exist at once.
        viewPager.setOffscreenPageLimit(1);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.widget_indicator_id);
        pagerAdapter = new WidgetPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        pageIndicator.setStrokeColor(0x2FE8E8E8);

        // Runs after the adapter and indicator exist, because drawUI sets the indicator radius
        // and fills the adapter.
        drawUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is read back in drawUI, which restores the page when the activity is next created.
        lastPosition = viewPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Logger.i("AllWidgetsActivity","new config: " + config.locale.toString());
    }

    public class WidgetPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Only setWidgets sets this. It stays 0 before that call, so the pager shows no pages
         * until drawUI has run.
         */
        private int pageCount;
        private List<AppWidgetProviderInfo> widgets;
        public WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The fragment list is only logged here and plays no part in building the page.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                Logger.v("WidgetSlidePagerAdapter", "Get fragments size =  " + fragments.size());
            } else {
                Logger.v("WidgetSlidePagerAdapter", "fragments is null");
            }

            Logger.d("WidgetSlidePagerAdapter", "Get page " + position);
            // Only this path creates new pages. setWidgets later finds each page again from the
            // fragment's "position" argument.
            WidgetFixedGridFragment fragment = WidgetFixedGridFragment.newInstance(position);
            fragment.setWidgets(getPageWidgets(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        public void setWidgets(List<AppWidgetProviderInfo> widgets) {
            this.widgets = widgets;
            // Example for the page count below: 13 widgets give (13 + 5) / 6 = 3 pages, and 12
            // give 17 / 6 = 2.
            Logger.d("WidgetSlidePagerAdapter","widget size when set adapter:" + widgets.size());

            // six widgets per page, rounded up
            pageCount = (widgets.size() + 6 - 1)
                / 6;
            
            // The pager does not call getItem for pages it already holds, so fragments the manager
            // still keeps get their slice recomputed here. Otherwise they would show stale
            // widgets.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i ++) {
                    // Every fragment in the support fragment manager is cast to
                    // WidgetFixedGridFragment, so this activity must add no other fragment type.
                    WidgetFixedGridFragment f = (WidgetFixedGridFragment) fragments.get(i);
                    if (f != null) {
                        f.setWidgets(getPageWidgets(f.getArguments().getInt("position")));
                    } else {
                        Logger.w("WidgetSlidePagerAdapter", "can not get fragment based on position");
                    }
                }
            } else {
                Logger.w("WidgetSlidePagerAdapter", "can not get fragments");
            }
            // This makes the pager read the new pageCount through getCount.
            notifyDataSetChanged();
        }


        private List<AppWidgetProviderInfo> getPageWidgets(int position) {
            List<AppWidgetProviderInfo> pageWidgets = new ArrayList<AppWidgetProviderInfo>();
            // Example with 13 widgets: page 2 covers 12 to min(13, 18) = 13, a single widget. Page
            // 3 gives 18 > 13, so the check below fails, a warning is logged and an empty list is
            // returned.
            int fromIndex = position * 6;
            int toIndex = Math.min(widgets.size(), (position + 1) * 6);
            Logger.d("WidgetSlidePagerAdapter", "page[" + position + "], "
                + "fromIndex=[" + fromIndex + "], toIndex=[" + toIndex + "], size=[" + widgets.size() + "]");
            if (fromIndex >= 0 && toIndex <= widgets.size() && fromIndex <= toIndex) {
                // subList returns a view backed by widgets, not a copy, so later changes to that
                // list show through on the pages.
                pageWidgets = widgets.subList(fromIndex, toIndex);
            } else {
                Logger.w("WidgetSlidePagerAdapter", "Failed to get widget subList, "
                    + "fromIndex=[" + fromIndex + "], toIndex=[" + toIndex + "], size=[" + widgets.size() + "]");
            }
            return pageWidgets;
        }

    }

    private void drawUI() {
        Logger.d("AllWidgetsActivity", "drawUI().");

        widgetProviders = AppWidgetManager.getInstance(this).getInstalledProviders();

        // Labels are compared with String.compareTo, which orders by character value, so uppercase
        // letters sort before lowercase.
        Collections.sort(widgetProviders, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLabels((AppWidgetProviderInfo)lhs, (AppWidgetProviderInfo) rhs);
            }


            public int compareLabels(AppWidgetProviderInfo a, AppWidgetProviderInfo b) {
                return a.label.compareTo(b.label);
            }
        });

        // Filtering runs after the sort and removes entries in place, so the order is kept.
        removeOversizedWidgets(widgetProviders);

        float rDensity = this.getResources().getDisplayMetrics().density;
        // The dots shrink when there are more than 30 pages. For example, 186 providers are 31
        // pages and get a 1 dp radius, while 180 providers are exactly 30 pages and get 3.5 dp.
        // Density turns dp into pixels.
        if ((widgetProviders.size() * 1f / 6) > 30) {
            pageIndicator.setRadius(1f * rDensity);
        } else {
            pageIndicator.setRadius(3.5f * rDensity);
        }

        // The adapter gets its list before setCurrentItem, so the page count already covers
        // lastPosition. ViewPager clamps a position past the last page to the last page.
        pagerAdapter.setWidgets(widgetProviders);
        viewPager.setCurrentItem(lastPosition);
    }


    private void removeOversizedWidgets(List<AppWidgetProviderInfo> widgets) {
        Iterator<AppWidgetProviderInfo> iter = widgets.iterator();

        while (iter.hasNext()) {
            // Removal goes through the iterator because removing during a for-each loop would
            // throw ConcurrentModificationException.
            int[] span = WidgetUtils.getWidgetSpan(this, iter.next());
            if (span[0] > 4 || span[1] > 4) { // larger than 4*4 does not fit
                iter.remove();
            }
        }
    }


    /**
     * When request 10 returns OK, reports OK and finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request code are ignored.
        if (requestCode != 10) return;

        if (resultCode == Activity.RESULT_OK) {
            // The result intent names PersonalizeHomeScreenActivity as its component.
            setResult(Activity.RESULT_OK, new Intent(this, PersonalizeHomeScreenActivity.class));
            finish();
        }
    }
}
