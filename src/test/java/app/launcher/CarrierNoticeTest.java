package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgItem;
import com.zenvolio.mobilemd.community.content.domain.CommunicationMsgList;
import com.zenvolio.stub.LocalServerRule;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierNoticeTest {

    @Rule
    public LocalServerRule server = new LocalServerRule();

    /**
     * Writes the body to the file the local server returns for this path, creating parent folders
     * as needed.
     */
    private void serve(String path, byte[] body) throws Exception {
        server.data(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(server.data(path));
        out.write(body);
        out.close();
    }

    @Test
    public void carriersNoticeFromTheServerIsKeptForItsHomeScreenRule() throws Exception {
        Context ctx = EcaAlertFlowTest.startedApp();
        TelephonyManager tm = (TelephonyManager) ApplicationMobileMD.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("310260");
        // Points the loader at the rule's local server.
        CollectionsTestSupport.setPolicy("communityInfoURL", "http://localhost:" + server.port() + "/community");
        // The index maps the SIM operator to the message file, relative to community/message.
        serve("community/notice/operator_notice_info.txt", "{\"310260\": \"tmo/notice.dat\"}".getBytes("UTF-8"));
        // Expires a day ahead (86,400,000 ms), so the notice is still current when loaded.
        CommunicationMsgItem notice = new CommunicationMsgItem.Builder().messageSkey(77L)
                .expiredTime(System.currentTimeMillis() + 86400000L).messageType("C")
                .messageTitle("Network work tonight").messageContent("Service may pause at 2 AM.")
                .displayMethod("H").triggerEvent("Open_Home").build();
        serve("community/message/tmo/notice.dat",
                new CommunicationMsgList.Builder().communicationMsgItem(Collections.singletonList(notice)).build().toByteArray());

        // No rules may exist yet for this event, so null counts as zero.
        java.util.List<EventRule> before = RuleMapper.getInstance().getRules("eca.MOBIE_LAUNCHED");
        int rules = before == null ? 0 : before.size();
        new CarrierNotificationLoader(ctx).load();

        RemoteStringManager strings = ComponentFactory.getComponent(RemoteStringManager.class);
        // Texts are keyed by the message skey: 77 gives "77-t" for the title and "77-c" for the
        // content.
        assertEquals("Network work tonight", strings.getString("77-t"));
        assertEquals("Service may pause at 2 AM.", strings.getString("77-c"));
        // the notice shows when the home screen next opens
        assertEquals(rules + 1, RuleMapper.getInstance().getRules("eca.MOBIE_LAUNCHED").size());
    }
}
