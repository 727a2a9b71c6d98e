package com.zenvolio.mobilemd.vpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgItem;
import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgList;
import com.zenvolio.stub.LocalServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.launcher.Alert;
import app.launcher.AlertStore;
import app.launcher.CollectionsTestSupport;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;
import app.launcher.RemoteStringManager;

/** Notices downloaded from the server become rules; the rule's event then raises the notice's alert once. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    @Rule
    public LocalServerRule server = new LocalServerRule();

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = EcaAlertFlowTest.startedApp();
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.port() + "/community");
    }

    private void serve(String path, long id, String type, String title) throws Exception {
        CommunicationMsgItem.Builder item = new CommunicationMsgItem.Builder();
        item.messageSkey = id;
        item.messageType = type;
        item.messageTitle = title;
        item.messageContent = title + " body";
        item.displayMethod = "N";
        item.triggerEvent = "Open_Home";
        item.expiredTime = System.currentTimeMillis() + 86400000L;
        CommunicationMsgList.Builder list = new CommunicationMsgList.Builder();
        list.communicationMsgItem = Arrays.asList(item.build());
        File file = server.data("community/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), list.build().toByteArray());
    }

    private Alert stored(Alert.AlertSubCategory sub) {
        for (Alert alert : AlertStore.getInstance(app).getActiveAlerts()) {
            if (alert.getCategory() == Alert.AlertCategory.MOBIE_GRAMS_DIALOG && alert.getSubCategory() == sub) {
                return alert;
            }
        }
        return null;
    }

    /** Job: the notices task downloads the MobieGram file; opening home then raises its alert, only once. */
    @Test
    public void downloadedMobieGramRaisesItsAlertOnce() throws Exception {
        serve("message/mobiegram.dat", 7, "M", "Tip of the week");

        new MobieGramsProcessorTask().run(app);
        assertNull(stored(null));
        EcaAlertFlowTest.dispatch(new Intent("eca.MOBIE_LAUNCHED"));

        Alert alert = stored(null);
        assertNotNull(alert);
        assertEquals("eca.MOBIE_LAUNCHED", alert.getTriggerEvent());
        // the alert's title is the notice's title
        assertEquals("M|Y|7-n|7-t|7-c||7", alert.getState());
        assertEquals("Tip of the week", ComponentFactory.getComponent(RemoteStringManager.class).getString("7-n"));

        // dismissed, it does not come back at the next start
        AlertStore.getInstance(app).archiveAlert(alert);
        EcaAlertFlowTest.dispatch(new Intent("eca.MOBIE_LAUNCHED"));
        assertNull(stored(null));
    }

    /** Job: the social share task does the same with the social share file; its alert is a SOCIAL_SHARE one. */
    @Test
    public void downloadedSocialShareNoticeRaisesSocialShareAlert() throws Exception {
        serve("message/social_share.dat", 8, "S", "Share Mobie");

        new SocialShareMessageProcessorTask().run(app);
        EcaAlertFlowTest.dispatch(new Intent("eca.MOBIE_LAUNCHED"));

        assertNotNull(stored(Alert.AlertSubCategory.SOCIAL_SHARE));
    }

    /** Job: a notice that names no display method is taken, and the notices after it still are. */
    @Test
    public void noticeWithoutDisplayMethodDoesNotStopTheNextOne() throws Exception {
        CommunicationMsgItem.Builder[] items = {new CommunicationMsgItem.Builder(), new CommunicationMsgItem.Builder()};
        for (int i = 0; i < 2; i++) {
            items[i].messageSkey = 6L + i;
            items[i].messageType = "M";
            items[i].messageTitle = "Tip " + i;
            items[i].messageContent = "Tip " + i + " body";
            items[i].triggerEvent = "Open_Home";
            items[i].expiredTime = System.currentTimeMillis() + 86400000L;
        }
        items[1].displayMethod = "N";
        CommunicationMsgList.Builder list = new CommunicationMsgList.Builder();
        list.communicationMsgItem = Arrays.asList(items[0].build(), items[1].build());
        File file = server.data("community/message/mobiegram.dat");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), list.build().toByteArray());

        new MobieGramsProcessorTask().run(app);

        assertEquals("Tip 0", ComponentFactory.getComponent(RemoteStringManager.class).getString("6-n"));
        assertEquals("Tip 1", ComponentFactory.getComponent(RemoteStringManager.class).getString("7-n"));
    }
}
