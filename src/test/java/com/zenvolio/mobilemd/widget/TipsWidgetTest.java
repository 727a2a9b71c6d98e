package com.zenvolio.mobilemd.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.community.content.domain.ContentItem;
import com.zenvolio.mobilemd.community.content.domain.ContentItemList;
import com.zenvolio.stub.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.launcher.CollectionsTestSupport;
import app.launcher.ConsentChecker;
import app.launcher.EcaAlertFlowTest;

/**
 * The provider updates its views by ComponentName; the shadow forwards that to every widget id of
 * the provider, so getViewFor sees the update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TipsWidgetTest.ProviderUpdatingShadow.class)
public class TipsWidgetTest {

    /** The host's widget manager updates all widgets of a provider, as the device's does. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdatingShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Repeats the update for each of the provider's widget ids.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Rule
    public LocalServerRule server = new LocalServerRule();

    private void serveTips(String... titles) throws Exception {
        List<ContentItem> items = new ArrayList<ContentItem>();
        for (String title : titles) {
            ContentItem.Builder item = new ContentItem.Builder();
            item.contentType = ContentItem.ContentType.TIPS;
            item.contentSubType = ContentItem.ContentSubType.Battery;
            item.title = title;
            item.url = "http://localhost/" + items.size();
            item.bgUri = "bg.png";
            items.add(item.build());
        }
        // The folder is the default locale in lower case, e.g. "en_us" for en_US.
        File tips = server.data("community/tips/" + Locale.getDefault().toString().toLowerCase() + "/default.dat");
        tips.getParentFile().mkdirs();
        Files.write(tips.toPath(), new ContentItemList.Builder().contentItem(items).build().toByteArray());
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tips.getParentFile(), "tips_bg.dat")));
        zip.putNextEntry(new ZipEntry("bg.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        zip.close();
    }

    private String title(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.tips_content_id_text_title)).getText().toString();
    }

    /**
     * Polls up to 200 times at 50 ms (10 s) while the title is empty, idling the main looper so
     * posted updates run. On timeout it returns quietly and the following assert fails.
     */
    private void waitForLoad(ShadowAppWidgetManager widgets, int id) throws InterruptedException {
        for (int i = 0; i < 200 && title(widgets, id).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void widgetShowsDownloadedTipsAndNextCyclesThem() throws Exception {
        Context app = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.port() + "/community");
        ConsentChecker.applyConsent(app, true);
        serveTips("Dim the screen", "Close idle apps");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget starts the tips load, which completes asynchronously.
        int id = widgets.createWidget(TTNWidgetProvider.class, R.layout.widget_ttn);
        waitForLoad(widgets, id);
        assertEquals("Dim the screen", title(widgets, id));

        // Data "custom:2" with CATEGORY_ALTERNATIVE moves to the next tip.
        Intent next = new Intent().addCategory(Intent.CATEGORY_ALTERNATIVE).setData(Uri.parse("custom:2"));
        new TTNWidgetProvider().onReceive(app, next);
        assertEquals("Close idle apps", title(widgets, id));

        // With "custom:1" the shown tip's URL opens; the second tip is shown, so the URL ends in
        // "/1".
        new TTNWidgetProvider().onReceive(app, new Intent(next).setData(Uri.parse("custom:1")));
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/1", opened.getDataString());
    }
}
