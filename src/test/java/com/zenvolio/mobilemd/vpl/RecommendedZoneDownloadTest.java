package com.zenvolio.mobilemd.vpl;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvolio.mobilemd.community.apps.domain.AppList;
import com.zenvolio.mobilemd.community.apps.domain.AppMessage;
import com.zenvolio.mobilemd.community.apps.domain.RecommExpressionItem;
import com.zenvolio.mobilemd.community.apps.domain.RecommExpressionList;
import com.zenvolio.scheduler.ScheduledTaskTest;
import com.zenvolio.scheduler.SchedulerEventService;
import com.zenvolio.stub.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.launcher.AppCommunityData;
import app.launcher.CollectionConfig;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.ComponentRegistry;
import app.launcher.EcaAlertFlowTest;
import app.launcher.TaskScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310")
public class RecommendedZoneDownloadTest {

    @Rule
    public LocalServerRule server = new LocalServerRule();

    /** Job: the scheduled task fetches the country's zone list and registers each zone with its apps. */
    @Test
    public void scheduledTaskRegistersDownloadedZone() throws Exception {
        Context app = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.port() + "/community");
        AppMessage.Builder game = new AppMessage.Builder();
        game.packageName = "com.example.game";
        game.appName = "Game";
        AppList.Builder apps = new AppList.Builder();
        apps.appMessage = Arrays.asList(game.build());
        RecommExpressionItem.Builder zone = new RecommExpressionItem.Builder();
        zone.expressionName = "Summer";
        zone.iconFileName = "summer.png";
        zone.wallPaperFileName = "summer_bg.png";
        zone.thumbnailFileName = "summer_th.png";
        zone.publishDate = 0L;
        zone.expiryDate = Long.MAX_VALUE;
        zone.versionCode = 1L;
        zone.zoneSequence = 1;
        zone.appList = apps.build();
        RecommExpressionList.Builder list = new RecommExpressionList.Builder();
        list.recommExpressionItem = Arrays.asList(zone.build());
        File dat = server.data("community/recommzone/us/recomm.expressions.dat");
        dat.getParentFile().mkdirs();
        Files.write(dat.toPath(), list.build().toByteArray());
        ZipOutputStream icons = new ZipOutputStream(new FileOutputStream(new File(dat.getParentFile(), "app.icon.recomm.expressions.dat")));
        icons.putNextEntry(new ZipEntry("com.example.game.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icons);
        icons.close();

        TaskScheduler.getInstance().runTaskNow(app, new RecommendExprDownloadTask());
        ScheduledTaskTest.runService(EcaAlertFlowTest.started(app, SchedulerEventService.class,
                RecommendExprDownloadTask.class.getName()));

        CollectionConfig registered = ComponentFactory.getComponent(ComponentRegistry.class).get("Summer");
        assertEquals("Summer", registered.getGroupName());
        assertEquals("Game", registered.getExprApps().get(0).getLabel());
    }
}
