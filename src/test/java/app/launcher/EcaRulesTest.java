package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rule text, its parser and the engine's branches that every ECA job rests on. */
@RunWith(RobolectricTestRunner.class)
public class EcaRulesTest {

    @Test
    public void parsesNamesAndParamsAndRejectsMalformedRules() {
        // The escaped comma stays inside the value as "a,b", and values are trimmed. The pair
        // "url=x=y" has a second '=' and is dropped. The trailing comma adds no empty parameter,
        // so exactly two remain.
        EventRuleDetail detail = EventRuleDetail.parse("NotificationAction(category=MALWARE, text=a\\,b, url=x=y,)");
        assertEquals("NotificationAction", detail.getName());
        assertEquals("MALWARE", detail.getParams().get("category"));
        assertEquals("a,b", detail.getParams().get("text"));
        assertFalse(detail.getParams().containsKey("url"));
        assertEquals(2, detail.getParams().size());

        // A bare name with no parentheses, a missing name, and parentheses in the wrong order must
        // each throw RuleException rather than give a partial rule.
        for (String bad : new String[] {"(category=MALWARE)", "NotificationAction", "Action)x("}) {
            try {
                EventRuleDetail.parse(bad);
                fail(bad);
            } catch (RuleException expected) {
                // logged and the rule skipped by RuleMapper
            }
        }
    }

    @Test
    public void mapperSkipsBadRulesAndReplacesRuleWithSameConditions() {
        RuleMapper mapper = new RuleMapper();
        // Only the third rule is kept. The first lists no events, so no event can reach it. The
        // second has the malformed condition "Bad" and is skipped without failing the load. The
        // kept rule is registered under both of its events.
        mapper.loadPolicy("[{\"conditions\":[\"PowerStatusCondition()\"],\"actions_true\":[\"X()\"]},"
                + "{\"events\":[\"e.A\",\"e.B\"],\"conditions\":[\"Bad\"]},"
                + "{\"events\":[\"e.A\",\"e.B\"],\"conditions\":[\"PowerStatusCondition(powerUnplugged=true)\"],"
                + "\"actions_true\":[\"RemoveAlertAction(category=MALWARE)\"]}]");
        assertEquals(1, mapper.getRules("e.A").size());
        assertEquals(1, mapper.getRules("e.B").size());
        // An event with no rules yields null, not an empty list.
        assertNull(mapper.getRules("e.C"));

        RuleMapper other = new RuleMapper();
        // The first rule differs only in the case of its condition text. The second differs in
        // value (false).
        other.loadPolicy("[{\"events\":[\"e.A\"],\"conditions\":[\"PowerStatusCondition(POWERUNPLUGGED=TRUE)\"],"
                + "\"actions_true\":[\"NotificationAction(category=MALWARE)\"]},"
                + "{\"events\":[\"e.A\"],\"conditions\":[\"PowerStatusCondition(powerUnplugged=false)\"]}]");
        List<EventRule> incoming = other.getRules("e.A");
        // This rule counts as having the same conditions as the loaded one, so it replaces that
        // rule, actions included, instead of being appended.
        mapper.addRule("e.A", incoming.get(0));
        List<EventRule> rules = mapper.getRules("e.A");
        assertEquals(1, rules.size());
        assertEquals("NotificationAction", rules.get(0).getActions("actions_true").get(0).getName());
        // Different conditions, so this rule is added next to the existing one.
        mapper.addRule("e.A", incoming.get(1));
        assertEquals(2, mapper.getRules("e.A").size());
    }

    @Test
    public void engineRunsFalseAndExceptionBranchesPastUnknownActions() throws InterruptedException {
        Context ctx = EcaAlertFlowTest.startedApp();
        // In a fresh app, the first rule's condition comes out false, so actions_false runs. The
        // unknown NoSuchAction must not stop the list before the BT_STORM notification. The second
        // rule checks a package that is not installed, so its condition fails and only
        // actions_exception runs.
        RuleMapper.getInstance().loadPolicy("[{\"events\":[\"test.eca.BRANCH\"],"
                + "\"conditions\":[\"UserDRMEnabledCondition(category=WIFI_STORM,expected=true)\"],"
                + "\"actions_true\":[\"NotificationAction(category=POWER_STORM,subCategory=STORM_START)\"],"
                + "\"actions_false\":[\"NoSuchAction()\",\"NotificationAction(category=BT_STORM,subCategory=STORM_STOP)\"]},"
                + "{\"events\":[\"test.eca.ERROR\"],\"conditions\":[\"MalwareCheck(expected=true)\"],"
                + "\"actions_true\":[\"NotificationAction(category=POWER_STORM,subCategory=STORM_START)\"],"
                + "\"actions_exception\":[\"NotificationAction(category=WIFI_STORM,subCategory=STORM_STOP)\"]}]");
        Context service = RuntimeEnvironment.getApplication();

        EcaEngine.getInstance().handleEvent(new EventContext(service, new Intent("test.eca.BRANCH"), null, null));
        Alert alert = EcaAlertFlowTest.stored(ctx, Alert.AlertCategory.BT_STORM);
        assertNotNull(alert);
        assertEquals("test.eca.BRANCH", alert.getTriggerEvent());

        Intent unknownApp = new Intent("test.eca.ERROR").putExtra("needContext", "true")
                .putExtra("packageName", "com.example.never.installed");
        EcaEngine.getInstance().handleEvent(new EventContext(service, unknownApp, null, null));
        alert = EcaAlertFlowTest.stored(ctx, Alert.AlertCategory.WIFI_STORM);
        assertNotNull(alert);
        assertEquals("test.eca.ERROR", alert.getTriggerEvent());
        // No POWER_STORM alert proves that neither true branch ran.
        assertNull(EcaAlertFlowTest.stored(ctx, Alert.AlertCategory.POWER_STORM));
    }
}
