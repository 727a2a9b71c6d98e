package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.zenvolio.mobilemd.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CapturePolicyTest {

    @Test
    public void mdPolicyFillsTheGlobalPolicyTheSettingsAreReadFrom() {
        // Both URLs come from the policy that fills the global store, which points at a local
        // server on port 8089.
        assertEquals("http://localhost:8089/uploadprocessor/upload", AppConfig.getUploadProcessorUrl());
        assertEquals("http://localhost:8089/mobie/restore", PolicyManager2.getInstance().getPolicyStore()
                .getString("mobileMD", Settings2.SettingKey.mobieRestoreRequestUrl, ""));
    }

    @Test
    public void everyCaptureRuleParsesAndItsAttributesAreDcEventColumns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PolicyManager.getInstance().loadPolicy(app);
        // These four names are accepted on top of the table's own columns.
        Set<String> columns = new HashSet<String>(Arrays.asList("cellid", "lac", "wifissid", "wifibssid"));
        Cursor c = ComponentFactory.getComponent(WidgetService.class).getStore().rawQuery("PRAGMA table_info(DCEvent2)", null);
        while (c.moveToNext()) {
            columns.add(c.getString(1));
        }
        c.close();
        JSONObject raw = new JSONObject(StreamUtil.readString(app.getResources().openRawResource(R.raw.policy)));
        Iterator<String> events = raw.keys();
        while (events.hasNext()) {
            String event = events.next();
            PolicyRule rule = PolicyManager.getInstance().getRule(event);
            assertNotNull(event, rule);
            // The parsed rule must keep every attribute listed in the raw policy, so none is
            // dropped in parsing.
            assertEquals(event, raw.getJSONObject(event).getJSONArray("attribute").length(), rule.getAttributes().size());
            for (Attribute attribute : rule.getAttributes()) {
                assertTrue(event + " " + attribute.getName(), columns.contains(attribute.getName()));
            }
        }
        assertEquals(300, PolicyManager.getInstance().getRule("EVENT_PERIODIC_CHECK").getDelta());
    }

    @Test
    public void aPolicyOfTheSameVersionIsNotAppliedUnlessForced() throws Exception {
        // Version 1 is the version already in place. true means the policy is held back.
        JSONObject same = new JSONObject().put("clientManager_policyVersion", 1);
        assertTrue(PolicyManager2.getInstance().isOlderPolicy(same, false));
        // Forcing applies a policy of the same version.
        assertFalse(PolicyManager2.getInstance().isOlderPolicy(same, true));
        // put returns the same object, so this checks version 2, which is applied without forcing.
        assertFalse(PolicyManager2.getInstance().isOlderPolicy(same.put("clientManager_policyVersion", 2), false));
    }
}
