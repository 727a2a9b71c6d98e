package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.avatar.AvatarEntryActivity;
import com.zenvolio.mobilemd.ui.WebviewActivity;
import com.zenvolio.mobilemd.ui.tutorial.TutorialFlowTest;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery avatar: computed from the week's drain, shown by the avatar screen, its learn-more page. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAvatarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void drain(long appId, String pkg, int daysAgo, double total, int usedMinutes) {
        DatabaseWrapper db = ComponentFactory.getComponent(WidgetService.class).getStore();
        ContentValues a = new ContentValues();
        a.put("app_id", appId);
        a.put("package_name", pkg);
        a.put("app_name", pkg);
        db.replace("App", null, a);
        ContentValues day = new ContentValues();
        day.put("day", DateUtil.getDay(DateUtil.daysAgo(daysAgo)));
        day.put("app_id", appId);
        day.put("total_drain_power", total);
        day.put("used_time", usedMinutes);
        db.insert("agg_daily_app_info", null, day);
    }

    @Test
    public void hungryAppGetsABatteryAvatarShownWithItsWeeklyShareAndLearnMorePage() {
        CollectionsTestSupport.installLauncherApp("com.example.busy", "Busy");
        CollectionsTestSupport.installLauncherApp("com.example.quiet", "Quiet");
        LaunchListCache.getInstance(app).addPackages(new String[] {"com.example.busy", "com.example.quiet"});
        drain(9101, "com.example.busy", 1, 60, 120);
        drain(9102, "com.example.quiet", 1, 40, 30);

        new BatteryAvatarTask(app).run();
        Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore()
                .rawQuery("select package_name, info from avatar where avatar_type = 1", null);
        try {
            // only the app with at least half of the drain
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.busy", c.getString(0));
            assertTrue(c.getString(1), c.getString(1).startsWith("60"));
        } finally {
            c.close();
        }

        AvatarEntryActivity screen = Robolectric.buildActivity(AvatarEntryActivity.class, new Intent()
                .putExtra("avatarType", 1).putExtra("pkg", "com.example.busy").putExtra("displayName", "Busy"))
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String share = screen.getString(R.string.your_app_power) + " - 60%";
        assertNotNull(TutorialFlowTest.withText(screen.getWindow().getDecorView(), share));

        TextView learnMore = (TextView) screen.findViewById(R.id.battery_consumption_learn_more);
        ClickableSpan link = ((Spanned) learnMore.getText()).getSpans(0, learnMore.length(), ClickableSpan.class)[0];
        link.onClick(learnMore);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.parse("AVATAR_BATTERY"), page.getData());

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals("http://localhost/avatar/battery", shadowOf(findWebView(web)).getLastLoadedUrl());
        // a page type it does not know closes the screen
        assertTrue(Robolectric.buildActivity(WebviewActivity.class, new Intent().setData(Uri.parse("NO_SUCH_PAGE")))
                .setup().get().isFinishing());
    }

    @Test
    public void aStaleBatteryAvatarGoesAloneAndTheAppsOtherAvatarsStay() {
        AvatarService avatars = ComponentFactory.getComponent(AvatarService.class);
        avatars.saveAvatarInfo("com.example.old", 1, "60,0,0,0,HIGH_USER");
        avatars.saveAvatarInfo("com.example.old", 2, "0");
        ComponentFactory.getComponent(WidgetService.class).getStore()
                .execSql("update avatar set update_time = 0 where avatar_type = 1");
        CollectionsTestSupport.installLauncherApp("com.example.other", "Other");
        LaunchListCache.getInstance(app).addPackages(new String[] {"com.example.other"});
        drain(9103, "com.example.other", 1, 10, 10);

        new BatteryAvatarTask(app).run();

        List<AvatarData> left = avatars.getAvatarsByPackage("com.example.old");
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getType());
    }

    private static WebView findWebView(WebviewActivity web) {
        android.view.ViewGroup content = (android.view.ViewGroup) web.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
