/*
 * A single launcher home page. newInstance stores the page index, layout id and default zone name
 * in the arguments. onCreateView inflates that layout once, builds the helper for that index and
 * registers it with the hosting LauncherMainActivity. Pause, resume and destroy are forwarded to
 * the helper. Index 0 is the device info page, 1 the collection page, and 2 to 4 are widget pages;
 * any other index gets no helper.
 */
package app.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

public class LaunchBodyFragment extends SherlockFragment {
    private LaunchPageHelper presenter;
    private View rootView;

    public static final LaunchBodyFragment newInstance(int pageIndex, int layoutId, String defaultZoneName) {
        LaunchBodyFragment f = new LaunchBodyFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("position", pageIndex);
        bdl.putInt("resId", layoutId);
        bdl.putString("defaultZoneName", defaultZoneName);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Runs when the framework destroys the fragment and also when LaunchBodyAdapter.removePage
     * calls it directly.
     */
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onPageDestroyed();
        }
    }

    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPagePaused();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers onPageVisible until the current main-thread work finishes, so the
        // activity's current page index is read after the resume completes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.onPageVisible();
                }
            }
        });
    }

    /* (non-Javadoc)
           * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
           */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments().getInt("position", -1);
        int layoutId = getArguments().getInt("resId", -1);
        String defaultZoneName = getArguments().getString("defaultZoneName", null);

        Logger.i("LaunchBodyFragment", "Createing view " + position);

        // The inflated view is cached; when the fragment's view is created again the same view is
        // reused, and its old parent is emptied first so it can be attached again. A layout id of
        // -1 from missing arguments yields a blank view.
        if (rootView == null) {
            if (layoutId == -1) {
                return new View(getActivity());
            }

            rootView = inflater.inflate(layoutId, null, false);
        }

        ViewGroup root = (ViewGroup) rootView.getParent();
        if (root != null) {
            root.removeAllViews();
        }

        // The helper is built and registered once per fragment instance; for indexes outside 0 to
        // 4 the value registered is null.
        if (presenter == null) {
            presenter = createPresenter(position, rootView, defaultZoneName);
            registerPresenter(position, presenter);

        }

        // The voice search button is hidden when no installed activity handles the web-search
        // intent.
        final Intent intenttmp = new Intent("android.speech.action.WEB_SEARCH");
        View voiceSearch = rootView.findViewById(R.id.voice_button);

        if (voiceSearch != null && intenttmp.resolveActivity(container.getContext().getPackageManager()) == null) {
            voiceSearch.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void registerPresenter(final int type, LaunchPageHelper helper) {
        LauncherMainActivity activity = (LauncherMainActivity) super.getActivity();
        activity.registerPageHelper(type, helper);
    }


    private LaunchPageHelper createPresenter(final int type, View view, String defaultZoneName) {
        LaunchPageHelper ret = null;
        FragmentActivity activity = super.getActivity();
        LauncherMainActivity mainActivity = (LauncherMainActivity) activity;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

        switch (type) {
            case 0:
                // Whether the info body starts visible depends on which page the activity shows
                // when this helper is created.
                boolean infoBodyVisible = mainActivity.getCurrentPageIndex() == 0;
                ret = new DeviceInfoCardsPage(activity, view, infoBodyVisible);
                break;
            case 1:
                CollectionHomeHelper collectionHomeHelper = new CollectionHomeHelper(super.getActivity(), view, defaultZoneName);
                mainActivity.registerCollectionHelper(collectionHomeHelper);
                ret = collectionHomeHelper;
                break;
            // Widget pages at indexes 2, 3 and 4 register with the activity under widget numbers
            // 0, 1 and 2.
            case 2:
                ret = new WidgetPageOne(activity, view);
                mainActivity.registerWidgetPage(0, ret);
                break;
            case 3:
                // While this page's preference key has never been written, the built-in page class
                // is used; once addPage or removePage has written it, the generic template page is
                // used instead.
                if (!settings.contains("widget_page_" + type)) {
                    ret = new WidgetPageTwo(activity, view);
                } else {
                    ret = new WidgetPageTemplate(activity, view, type);
                }
                mainActivity.registerWidgetPage(1, ret);
                break;
            case 4:
                if (!settings.contains("widget_page_" + type)) {
                    ret = new WidgetPageThree(activity, view);
                } else {
                    ret = new WidgetPageTemplate(activity, view, type);
                }
                mainActivity.registerWidgetPage(2, ret);
                break;
            default:
                break;
        }
        return ret;
    }

}
