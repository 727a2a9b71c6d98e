package com.zenvolio.mobilemd.ui2.cards.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.community.content.domain.VideoCategoryItem;
import com.zenvolio.mobilemd.community.content.domain.VideoCategoryList;
import com.zenvolio.mobilemd.community.content.domain.VideoIntroItem;
import com.zenvolio.mobilemd.community.content.domain.VideoIntroList;
import com.zenvolio.mobilemd.video.VideoIntroDownloadTask;
import com.zenvolio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.launcher.CollectionsTestSupport;
import app.launcher.CommunityUtil;
import app.launcher.EcaAlertFlowTest;

@RunWith(RobolectricTestRunner.class)
public class HowToVideoDownloadTest {

    private Context app;
    private final List<String> sinceHeaders = new ArrayList<String>();
    private HttpServer server;
    private File served;
    private boolean cutBody;

    @Before
    public void startStandIn() throws Exception {
        app = EcaAlertFlowTest.startedApp();
        File data = Files.createTempDirectory("stub").toFile();
        served = new File(data, "community/videoIntroductions/video.introductions.dat");
        served.getParentFile().mkdirs();
        writeVideos("Getting started", "Add a collection", "Add a widget");
        final StubServer stub = new StubServer(data);
        server = CollectionsTestSupport.serve("/community/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().endsWith("/video.introductions.dat")) {
                    sinceHeaders.add(exchange.getRequestHeaders().getFirst("If-Modified-Since"));
                    if (cutBody) {
                        // a new date, then the connection drops partway through the body
                        exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2046 00:00:00 GMT");
                        exchange.sendResponseHeaders(200, 0);
                        exchange.getResponseBody().write(new byte[] {10, 2});
                        exchange.getResponseBody().flush();
                        throw new IOException("connection lost");
                    }
                }
                stub.handle(exchange);
            }
        });
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.getAddress().getPort() + "/community");
        // no copy from an earlier run
        cache().delete();
        new File(cache().getPath() + ".lastmodified").delete();
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    private void writeVideos(String category, String... titles) throws IOException {
        List<VideoIntroItem> items = new ArrayList<VideoIntroItem>();
        for (String title : titles) {
            VideoIntroItem.Builder item = new VideoIntroItem.Builder();
            item.videoId = "v" + items.size();
            item.videoTitle = title;
            item.videoURL = "http://localhost/" + item.videoId + ".mp4";
            item.duration = "1:00";
            item.effectiveDate = 0L;
            item.expiryDate = Long.MAX_VALUE;
            items.add(item.build());
        }
        VideoIntroList.Builder list = new VideoIntroList.Builder();
        list.videoIntroItem = items;
        VideoCategoryItem.Builder cat = new VideoCategoryItem.Builder();
        cat.categoryName = category;
        cat.videoIntroList = list.build();
        VideoCategoryList.Builder all = new VideoCategoryList.Builder();
        all.videoCategoryItem = Arrays.asList(cat.build());
        Files.write(served.toPath(), all.build().toByteArray());
    }

    private File cache() {
        return CommunityUtil.getCommunityFile(app, "videoIntroductions/video.introductions");
    }

    private String screen() {
        Activity activity = Robolectric.buildActivity(HowToVideoActivity.class).setup().get();
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.card_holder_id);
        StringBuilder texts = new StringBuilder();
        for (int c = 0; c < holder.getChildCount(); c++) {
            View card = holder.getChildAt(c);
            texts.append(((TextView) card.findViewById(R.id.card_title_id)).getText()).append(':');
            card.findViewById(R.id.close_card_id).performClick();
            ListView list = (ListView) card.findViewById(R.id.videoList);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                texts.append(((TextView) row.findViewById(R.id.title)).getText()).append(';');
            }
        }
        return texts.toString();
    }

    @Test
    public void downloadedVideosAreListedOnTheirCard() {
        assertTrue(new VideoIntroDownloadTask().run(app));
        assertEquals("Getting started:Add a collection;Add a widget;", screen());
        assertNull(sinceHeaders.get(0));

        // a recycled row plays the video that it now shows
        Activity activity = Robolectric.buildActivity(HowToVideoActivity.class).setup().get();
        View card = ((ViewGroup) activity.findViewById(R.id.card_holder_id)).getChildAt(0);
        card.findViewById(R.id.close_card_id).performClick();
        ListView list = (ListView) card.findViewById(R.id.videoList);
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        row.findViewById(R.id.play_btn).performClick();
        assertEquals("vnd.youtube:v1", shadowOf(activity).getNextStartedActivity().getDataString());

        // the message keeps the items it was built with
        List<VideoIntroItem> items = new ArrayList<VideoIntroItem>();
        VideoIntroList built = new VideoIntroList.Builder().videoIntroItem(items).build();
        items.add(null);
        assertEquals(0, built.videoIntroItem.size());
    }

    @Test
    public void aDownloadCutShortKeepsTheOldDateWithTheOldCache() throws Exception {
        new VideoIntroDownloadTask().run(app);
        File lastModified = new File(cache().getPath() + ".lastmodified");
        byte[] date = Files.readAllBytes(lastModified.toPath());

        cutBody = true;
        cache().setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
        new VideoIntroDownloadTask().run(app);

        assertEquals(2, sinceHeaders.size());
        assertEquals(new String(date, "UTF-8"), new String(Files.readAllBytes(lastModified.toPath()), "UTF-8"));
        assertEquals("Getting started:Add a collection;Add a widget;", screen());
    }

    @Test
    public void staleCacheAsksWithIfModifiedSinceAndTakesOnlyNewerFiles() throws Exception {
        new VideoIntroDownloadTask().run(app);
        File lastModified = new File(cache().getPath() + ".lastmodified");
        assertTrue(lastModified.isFile());

        // fresh cache: no request
        new VideoIntroDownloadTask().run(app);
        assertEquals(1, sinceHeaders.size());

        // stale cache, file unchanged on the server: 304, the cache is kept and made fresh
        cache().setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
        new VideoIntroDownloadTask().run(app);
        assertEquals(new String(Files.readAllBytes(lastModified.toPath()), "UTF-8"), sinceHeaders.get(1));
        assertTrue(System.currentTimeMillis() - cache().lastModified() < 60000);
        assertEquals("Getting started:Add a collection;Add a widget;", screen());

        // stale cache, newer file on the server: downloaded
        writeVideos("Tips", "Hide an app");
        served.setLastModified(System.currentTimeMillis() + 5000);
        cache().setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
        new VideoIntroDownloadTask().run(app);
        assertNotEquals(null, sinceHeaders.get(2));
        assertEquals("Tips:Hide an app;", screen());
    }
}
