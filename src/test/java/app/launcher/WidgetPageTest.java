package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetPageTest {

    /**
     * Depth-first. Adds v and every descendant that is an instance of type to out; View.class
     * collects every view.
     */
    private static void all(View v, Class<?> type, java.util.List<View> out) {
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    @Test
    public void pickedWidgetIsBoundConfiguredAndShownDraggedNotInstalledOnesArePlaceholders() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.installLauncherApp("com.example.clock", "Clock app");
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.configure = new ComponentName("com.example.clock", "com.example.clock.Setup");
        clock.label = "Clock";
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = "com.example.clock";
        clock.providerInfo.name = "com.example.clock.ClockWidget";
        // getApplicationInfo throws NameNotFoundException unless the package was installed above.
        clock.providerInfo.applicationInfo = ctx.getPackageManager().getApplicationInfo("com.example.clock", 0);
        clock.minWidth = 110;
        clock.minHeight = 40;
        AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
        // The provider must be installed so that binding and configuring can find it.
        shadowOf(awm).addInstalledProvider(clock);
        // the widget picker's choice for the first widget page
        int id = 77;
        // Id 77 must match the stored preference and the widget-id extras that started() looks
        // for.
        WidgetInfo picked = new WidgetInfo(id, clock.provider);
        picked.providerInfo = clock;
        picked.screen = 0;
        picked.cellX = 0;
        picked.cellY = 2;
        picked.spanX = 2;
        picked.spanY = 1;
        LauncherModel.getInstance(ctx).addItem(picked);
        // commit writes synchronously, so the value is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("current_widget_id", id).commit();

        LauncherMainActivity activity = Robolectric.buildActivity(LauncherMainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("pagePos", 2)).setup().visible().get();
        // Runs posts delayed up to 2 s, which includes starting the bind request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The bind request uses code 110 and the configure request 111. A result carrying the same
        // id moves the flow on to the next step.
        Intent bind = started(activity, AppWidgetManager.ACTION_APPWIDGET_BIND, 110, id);
        Intent result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        shadowOf(activity).receiveResult(bind, Activity.RESULT_OK, result);
        Intent configure = started(activity, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, 111, id);
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK, result);

        java.util.List<View> views = new java.util.ArrayList<View>();
        all(activity.getWindow().getDecorView(), AppWidgetHostView.class, views);
        // Exactly one host view, bound to the picked id.
        assertEquals(1, views.size());
        assertEquals(id, ((AppWidgetHostView) views.get(0)).getAppWidgetId());
        // a long press on it starts the drag
        shadowOf(Looper.getMainLooper()).idle();
        View host = views.get(0);
        // The host's parent's parent is the cell layout that takes the touch.
        View cells = (View) host.getParent().getParent();
        // ACTION_DOWN one pixel inside the host, in cell-layout coordinates: the parent's offset
        // plus the host's. It gives the drag its start point before the long click.
        cells.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                ((View) host.getParent()).getLeft() + host.getLeft() + 1, ((View) host.getParent()).getTop() + host.getTop() + 1, 0));
        views.get(0).performLongClick();
        assertEquals(activity.getString(R.string.drag_to_move_hints), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // predefined widgets whose apps are not installed are pictures that open the store
        views.clear();
        all(activity.getWindow().getDecorView(), View.class, views);
        // Keeps the first clickable view with widgetView_id. If there is none, it stays null and
        // the click below throws NullPointerException.
        View placeholder = null;
        for (View v : views) {
            if (placeholder == null && v.getId() == R.id.widgetView_id && v.hasOnClickListeners()) {
                placeholder = v;
            }
        }
        placeholder.performClick();
        // Placeholders open the store through a market: link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    /** Drains the started activities and returns the one with the action, request code and widget id. */
    private static Intent started(Activity activity, String action, int request, int id) {
        // Keeps the last match. Every started activity is drained, so a later call sees only newer
        // ones.
        Intent found = null;
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction()) && next.requestCode == request
                    && next.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == id) {
                found = next.intent;
            }
        }
        // The action is the failure message.
        assertNotNull(action, found);
        return found;
    }
}
