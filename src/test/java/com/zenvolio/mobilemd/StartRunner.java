package com.zenvolio.mobilemd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here: creates the Application of the manifest and starts the HOME activity, or what the
 * system properties name (start.activity, start.service, start.broadcast with start.action, start.data and
 * start.extras "k=v,k=v"), clicks views (click: id names or texts separated by ';'), types into fields
 * (type: "id=text;id=text"), prints the texts on screen and writes target/screen.png. Like a device it runs the
 * services the app starts, hands a result back to the activity that asked for it and holds the app's task in front.
 * Run it through README's start command; it is left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class name, so a repeated start reaches the same instance, as on
     * a device.
     */
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Grows by one with every start command, so the ids are 1, 2, 3 and so on across all services.
     */
    private int startId;
    /** The activities followed, bottom of the app's task first, and the starts that opened them. */
    private final List<Activity> task = new ArrayList<Activity>();
    /**
     * Kept at the same index as task. The first activity's entry is null, since no start opened
     * it.
     */
    private final List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();

    @Test
    public void start() throws Exception {
        System.out.println("application: " + app.getClass().getName());
        // a device always holds the sticky battery state: on battery, 64 %, 30 degrees
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 64)
                .putExtra("scale", 100).putExtra("plugged", 0).putExtra("temperature", 300).putExtra("status", 3));
        Intent intent = intent();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        // get(0) throws when the manifest has no HOME activity for this package.
        String homeName = app.getPackageManager().queryIntentActivities(home, 0).get(0).activityInfo.name;
        // the app is the launcher: its task is in front until an activity of its own is started
        front(homeName, homeName, 1);
        // The order is service, then broadcast, then activity. The first property set decides, and
        // its path returns.
        String service = System.getProperty("start.service");
        String broadcast = System.getProperty("start.broadcast");
        if (service != null) {
            intent.setComponent(new ComponentName(app, service));
            ServiceController<? extends Service> sc = Robolectric.buildService(
                    Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, ++startId);
            services.put(service, sc);
            // Up to 100 settles, each of at least one round, until the service calls stopSelf.
            for (int i = 0; i < 100 && !shadowOf(sc.get()).isStoppedBySelf(); i++) {
                settle();
            }
            System.out.println("service " + service + " stopped by itself: " + shadowOf(sc.get()).isStoppedBySelf());
            settle();
            return;
        }
        if (broadcast != null) {
            // An empty start.broadcast sends the intent by action alone. Otherwise it goes to the
            // named receiver class.
            if (!broadcast.isEmpty()) {
                intent.setComponent(new ComponentName(app, broadcast));
            }
            app.sendBroadcast(intent);
            for (int i = 0; i < 20; i++) {
                settle();
            }
            System.out.println("broadcast sent: " + intent);
            return;
        }
        String name = System.getProperty("start.activity");
        if (name == null) {
            name = homeName;
            // The HOME action and category are set only when start.action gave no action.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            }
        }
        Activity activity = startActivity(Class.forName(name).asSubclass(Activity.class), intent, null);
        String typed = System.getProperty("type");
        if (typed != null) {
            for (String pair : typed.split(";")) {
                // Splits at the first '=' only, so typed text may contain '='. A pair without '='
                // throws, and so does an unknown id.
                String[] kv = pair.split("=", 2);
                ((EditText) find(activity, kv[0])).setText(kv[1]);
            }
        }
        String clicks = System.getProperty("click");
        if (clicks != null) {
            for (String click : clicks.split(";")) {
                View v = find(activity, click);
                System.out.println("click " + click + ": " + (v == null ? "not found" : click(v)));
                settle();
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                // Only starts that name a component are followed. Implicit ones are printed
                // nowhere and left.
                if (next != null && next.intent.getComponent() != null) {
                    System.out.println("started " + next.intent);
                    activity = startActivity(Class.forName(next.intent.getComponent().getClassName())
                            .asSubclass(Activity.class), next.intent, next);
                }
                // a finished activity hands its result to the one that asked for it, which is in front again
                while (activity.isFinishing() && task.size() > 1 && starts.get(task.size() - 1).requestCode >= 0) {
                    ShadowActivity.IntentForResult asked = starts.remove(task.size() - 1);
                    task.remove(task.size() - 1);
                    Activity caller = task.get(task.size() - 1);
                    // The caller is put back on top before the result arrives, so it sees itself
                    // in front.
                    front(task.get(0).getClass().getName(), caller.getClass().getName(), task.size());
                    int code = shadowOf(activity).getResultCode();
                    Intent data = shadowOf(activity).getResultIntent();
                    System.out.println("result " + code + " to " + caller.getClass().getName() + ": " + data);
                    shadowOf(caller).receiveResult(asked.intent, code, data);
                    activity = caller;
                    settle();
                }
            }
        }
        print(activity);
        shot(activity);
    }

    private Intent intent() {
        Intent intent = new Intent();
        if (System.getProperty("start.action") != null) {
            intent.setAction(System.getProperty("start.action"));
        }
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        String extras = System.getProperty("start.extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                String v = kv.length > 1 ? kv[1] : "";
                // At most 9 digits always fits an int (999 999 999 < 2^31 - 1). Longer numbers
                // stay strings. For example "n=12,on=true,x" gives int 12, boolean true and x="".
                if (v.matches("-?\\d{1,9}")) {
                    intent.putExtra(kv[0], Integer.parseInt(v));
                } else if (v.equals("true") || v.equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(v));
                } else {
                    intent.putExtra(kv[0], v);
                }
            }
        }
        return intent;
    }

    private Activity startActivity(Class<? extends Activity> cls, Intent intent, ShadowActivity.IntentForResult start)
            throws Exception {
        System.out.println("activity: " + cls.getName());
        // The first activity becomes the task's base, and later ones keep that base.
        front(task.isEmpty() ? cls.getName() : task.get(0).getClass().getName(), cls.getName(), task.size() + 1);
        // setup runs create, start and resume, and visible attaches the window so views get
        // measured and drawn.
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        task.add(a);
        starts.add(start);
        settle();
        return a;
    }

    /** The host's activity manager holds the app's task in front, these activities at its bottom and top. */
    private void front(String base, String top, int activities) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.baseActivity = new ComponentName(app, base);
        info.topActivity = new ComponentName(app, top);
        info.numActivities = activities;
        info.numRunning = activities;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(info));
    }

    /** Runs each service start of the app once, in order, creating a service on its first; true if one ran. */
    private boolean runStartedServices() throws Exception {
        boolean ran = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Resolved through the manifest. A start no service matches is dropped after a
            // message.
            ResolveInfo found = app.getPackageManager().resolveService(started, 0);
            if (found == null) {
                System.out.println("no service for " + started);
                continue;
            }
            String name = found.serviceInfo.name;
            System.out.println("service " + name + " runs " + started.getAction());
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) {
                sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                services.put(name, sc);
            }
            // withIntent makes onStartCommand get this start's intent rather than the one the
            // service was created with.
            sc.withIntent(started).startCommand(0, ++startId);
            ran = true;
        }
        return ran;
    }

    private void settle() throws Exception {
        // again while services run, so what they start runs too (at most ten rounds)
        int round = 0;
        // At most ten rounds, so services that keep starting each other cannot hold the run
        // forever.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Real time passes so that work on background threads can post back before the
                // looper is idled again.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // a second of the clock passes, so what the screen posts for later runs too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        } while (runStartedServices() && ++round < 10);
    }

    /**
     * The view with this id name (the app's, else android's such as button1), else with this text; "key#n" is the
     * n-th (from 0) of them, e.g. a grid's item. A showing dialog is in front, so it is looked in first.
     */
    private View find(Activity a, String key) {
        int n = 0;
        // A "#n" suffix counts only with digits after it and something before it.
        if (key.matches(".+#\\d+")) {
            n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            key = key.substring(0, key.lastIndexOf('#'));
        }
        List<View> roots = new ArrayList<View>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            roots.add(d.getWindow().getDecorView());
        }
        roots.add(a.getWindow().getDecorView());
        for (View root : roots) {
            List<View> found = new ArrayList<View>();
            for (String pkg : new String[] {a.getPackageName(), "android"}) {
                // getIdentifier returns 0 for an unknown name, which skips that package.
                int id = a.getResources().getIdentifier(key, "id", pkg);
                // The app's id wins. Android's id is tried only when the app's found nothing.
                if (id != 0 && found.isEmpty()) {
                    collect(root, id, null, found);
                }
            }
            // Text is matched only when no id match was found in this root.
            if (found.isEmpty()) {
                collect(root, 0, key, found);
            }
            // If there are fewer than n+1 matches, the search goes on in the next root. null when
            // no root has enough.
            if (n < found.size()) {
                return found.get(n);
            }
        }
        return null;
    }

    private void collect(View v, int id, String text, List<View> found) {
        // A text match must be exact and covers only TextViews, buttons included.
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, text, found);
            }
        }
    }

    /** A tap as a device takes it: none on a disabled view, and a tap inside a list's or grid's item clicks the item. */
    private boolean click(View v) {
        if (!v.isEnabled()) {
            return false;
        }
        // Walks up to the view whose parent is the AdapterView, so the position is that of the
        // item, not of the tapped child.
        for (View item = v; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                return list.performItemClick(item, position, list.getItemIdAtPosition(position));
            }
        }
        return v.performClick();
    }

    private void print(Activity a) {
        System.out.println("screen of " + a.getClass().getName() + ":");
        texts(a.getWindow().getDecorView(), "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("dialog:");
            texts(d.getWindow().getDecorView(), "  ");
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void texts(View v, String indent) {
        // Hidden or gone views are skipped, and so are their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Only positive ids are named. Views without an id print no name.
            String id = v.getId() > 0 ? idName(v) : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent);
            }
        }
    }

    private String idName(View v) {
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void shot(Activity a) throws Exception {
        View v = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so an unlaid-out window still gives a 1x1
        // image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, and target must already exist.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("wrote target/screen.png " + v.getWidth() + "x" + v.getHeight());
    }
}
