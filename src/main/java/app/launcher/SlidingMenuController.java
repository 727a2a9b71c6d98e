/*
 * Attaches a left-side drawer menu to an activity, places the activity's content layout inside it,
 * and routes taps on the menu rows to other screens, the market page or a web page. The controller
 * is itself the click listener for most rows. Each tap marks the row active, closes the drawer and
 * records its id, which saveState writes and the constructor reads back. A pending-setup badge is
 * refreshed on creation and whenever the drawer starts opening. saveState and restoreState work on
 * the activity's state bundle, and closeMenuIfOpen reports whether a back press closed the drawer.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.prefs.PreferencesLocationCenter;
import com.zenvolio.mobilemd.ui.AboutActivity;
import com.zenvolio.mobilemd.ui.AttentionNeededActivity;
import com.zenvolio.mobilemd.ui.FeedbackActivity;
import com.zenvolio.mobilemd.ui.MdSettingsActivity;
import com.zenvolio.mobilemd.ui.QaSettingsActivity;
import com.zenvolio.mobilemd.ui.WebviewActivity;
import com.zenvolio.mobilemd.ui2.menu.badge.BadgeView;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public class SlidingMenuController implements OnClickListener {

    public MenuDrawer menuDrawer;
    /**
     * Id of the last tapped menu row. It is zero until a tap or a restored bundle sets it, and it
     * is carried across recreation through saveState.
     */
    private int activeViewId;
    private Activity activity;
    /**
     * Badge inside the notifications row. It is null when that row has no view with the badge id,
     * which updateBadge checks before use.
     */
    private BadgeView badge;
    private View notificationsView;

    public SlidingMenuController(Activity activity, Bundle savedInstanceState, int layoutResID) {
        this.activity = activity;
        // Only the active row id is read here; the drawer's own open or closed state is restored
        // separately by restoreState.
        if (savedInstanceState != null) {
            activeViewId = savedInstanceState
                    .getInt("net.simonvt.menudrawer.samples.WindowSample.activeViewId");
        }

        // The drawer sits behind the content on the left edge. The content and menu layouts are
        // then set on the drawer, not on the activity.
        menuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        // Set the content view
        menuDrawer.setContentView(layoutResID);
        // Set the menu view
        menuDrawer.setMenuView(R.layout.menu_scrollview);

        View menuView = menuDrawer.getMenuView();
        // Each of these rows routes to onClick below. If one of these ids were absent from the
        // menu layout, setting its listener would throw a NullPointerException.
        View menu_settings = menuView.findViewById(R.id.menu_go_to_settings_id);
        menu_settings.setOnClickListener(this);

        View configurationMenu = menuView.findViewById(R.id.locations_configuration_id);
        configurationMenu.setOnClickListener(this);

        View menu_rate_this_app = menuView.findViewById(R.id.menu_rate_this_app);
        menu_rate_this_app.setOnClickListener(this);

        View menu_feedback = menuView.findViewById(R.id.menu_feedback_id);
        menu_feedback.setOnClickListener(this);

        View menu_faq = menuView.findViewById(R.id.menu_go_to_faq_id);
        menu_faq.setOnClickListener(this);

        View menu_about = menuView.findViewById(R.id.menu_go_to_about_id);
        menu_about.setOnClickListener(this);

        // The notifications row gets its click listener only in updateBadge, and only once the
        // count is positive.
        notificationsView = menuView.findViewById(R.id.menu_notifications_id);
        badge = (BadgeView) notificationsView.findViewById(R.id.badge);
        updateBadge();
        menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // These are the states closeMenuIfOpen treats as open, so the badge count
                // refreshes when the drawer reaches them.
                if (newState == MenuDrawer.STATE_OPENING || newState == MenuDrawer.STATE_OPEN) {
                    updateBadge();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
                // Do nothing
            }
        });

        // Runs after the menu view is set, because it looks up the QA row inside that view.
        setupQaSettings(activity);
        // Only when the application is opened for the first time.
        if (checkFirstTime()) {
            menuDrawer.openMenu();
        }
    }

    /**
     * When badges are turned off, only the badge is hidden; the notifications row keeps whatever
     * visibility it had before.
     */
    private void updateBadge() {
        if (badge == null) {
            return;
        }
        if (!PendingSetupManager.getInstance().shouldShowBadges()) {
            badge.setVisibility(View.GONE);
            return;
        }

        int qty = PendingSetupManager.getInstance().getTotalBadges();
        badge.setCount(qty);
        // Example: a total of 3 shows the row with the badge at 3 and makes it tappable. The
        // listener is set again on each refresh, which replaces the previous one.
        if (qty > 0) {
            notificationsView.setVisibility(View.VISIBLE);
            notificationsView.setOnClickListener(this);
        } else {
            // With a zero count the whole notifications row is hidden until the count is
            // positive again.
            notificationsView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true once, until the app's preferences are cleared. The flag defaults to true when
     * absent and is immediately written back as false.
     */
    private boolean checkFirstTime() {
        boolean isFirstTime = false;
        SharedPreferences settings = activity.getSharedPreferences(
                "MyPrefsFile", 0);
        if (settings.getBoolean("my_first_time", true)) {
            Logger.d("Comments", "First time");
            // commit writes synchronously, so the flag is stored before the constructor opens the
            // menu.
            settings.edit().putBoolean("my_first_time", false)
                    .commit();
            isFirstTime = true;
            Logger.d("SlidingMenuConfigurator", "Is first time");
        } else {
            Logger.d("SlidingMenuConfigurator", "Is NOT first time");
        }

        return isFirstTime;

    }

    /**
     * The QA row is shown only when the default shared preferences hold qa_setting_enabled as
     * true. Otherwise it is hidden and gets no listener.
     */
    private void setupQaSettings(final Context context) {
        boolean qa_shown = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("qa_setting_enabled", false);
        View qa_settings = menuDrawer.getMenuView().findViewById(R.id.menu_go_to_qa_settings);

        if (qa_shown) {
            qa_settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the drawer before launching, the same order onClick uses for the
                    // other rows.
                    menuDrawer.closeMenu();
                    Intent intent = new Intent(activity, QaSettingsActivity.class);
                    activity.startActivity(intent);
                    Logger.d("SlidingMenuConfigurator", "Menu QA settings pressed");
                }
            });
        } else {
            qa_settings.setVisibility(View.GONE);
        }
    }

    /**
     * The bundle must not be null, since getParcelable is called on it directly. This restores
     * only the drawer state, not activeViewId.
     */
    public void restoreState(Bundle savedInstanceState) {
        final Parcelable menuState = savedInstanceState
                .getParcelable("net.simonvt.menudrawer.samples.WindowSample.menuDrawer");
        menuDrawer.restoreState(menuState);
    }

    /**
     * Stores both the drawer state and the last active row id, under the keys that restoreState
     * and the constructor read back.
     */
    public void saveState(Bundle outState) {
        outState.putParcelable("net.simonvt.menudrawer.samples.WindowSample.menuDrawer",
                menuDrawer.saveState());
        outState.putInt("net.simonvt.menudrawer.samples.WindowSample.activeViewId", activeViewId);
    }

    /**
     * Returns true only if the drawer was open or opening and a close was requested, letting the
     * caller consume a back press.
     */
    public boolean closeMenuIfOpen() {
        boolean canDevicePopUp = false;
        int drawerState = menuDrawer.getDrawerState();
        // A drawer that is closing or already closed leaves the back press to the caller.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            menuDrawer.closeMenu();
            canDevicePopUp = true;
        }

        return canDevicePopUp;
    }

    @Override
    public void onClick(View v) {

        // These three steps run for every tapped view, including ids the switch below ignores.
        menuDrawer.setActiveView(v);
        menuDrawer.closeMenu();
        activeViewId = v.getId();
        Intent intent;
        switch (v.getId()) {

            case R.id.menu_go_to_settings_id:
                EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
                        ActionType.MENU_SETTINGS_PRESSED);
                Logger.d("SlidingMenuConfigurator", "Menu settings pressed");
                Intent settingsIntent = new Intent(activity, MdSettingsActivity.class);
                activity.startActivity(settingsIntent);
                break;

            case R.id.menu_feedback_id:
                EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
                        ActionType.MENU_FEEDBACK_PRESSED);
                Logger.d("SlidingMenuConfigurator", "Menu feedback pressed");
                intent = new Intent(activity, FeedbackActivity.class);
                activity.startActivity(intent);

                break;

            case R.id.menu_go_to_about_id:
                EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
                        ActionType.MENU_ABOUT_PRESSED);
                Logger.d("SlidingMenuConfigurator", "Menu about pressed");
                intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                break;

            // The notifications row opens the list of items needing attention. It is clickable
            // only while the badge count is positive.
            case R.id.menu_notifications_id:
                EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
                        ActionType.MENU_ABOUT_PRESSED);
                Logger.d("SlidingMenuConfigurator", "Needs attention clicked");
                intent = new Intent(activity, AttentionNeededActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.menu_rate_this_app:
                EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
                        ActionType.MENU_RATE_THIS_APP_PRESSED);
                Logger.v("SlidingMenuConfigurator", "menu_rate_this_app pressed ");
                UiUtil.openMarketPage(activity);
                break;
            case R.id.menu_go_to_faq_id:
                Logger.v("SlidingMenuConfigurator", "FAQ menu");
                Intent webintent = new Intent(activity, WebviewActivity.class);
                // The page is chosen by passing the enum constant's name as the intent's data Uri.
                webintent.setData(Uri.parse(WebviewActivity.PageType.FAQ_URL.name()));
                activity.startActivity(webintent);

                EventLogger.logEvent(ActivityType.SlidingMenuConfigurator,
                        ActionType.MENU_FAQ_PRESSED);
                break;
            // Unlike the other rows, this one writes only a log line and sends no analytics event.
            case R.id.locations_configuration_id:
                Logger.v("SlidingMenuConfigurator", "Locations Configuration menu ");
                Intent i = new Intent(activity, PreferencesLocationCenter.class);
                activity.startActivity(i);
                break;

            // Unknown ids have still closed the drawer and been recorded as active above.
            default:
                break;
        }
    }
}
