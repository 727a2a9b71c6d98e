package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GeofenceRuleTest {

    /**
     * Builds the transition intent with its place id and evaluates the condition with no rule
     * parameters.
     */
    private boolean transition(String action, String locationId) {
        Intent intent = new Intent(action).putExtra("locationId", locationId);
        return new GeofenceLocationChangeCheckCondition().evaluate(
                new EventContext(RuntimeEnvironment.getApplication(), intent, null, null), new HashMap<String, String>());
    }

    /** Rules: entering the current place or leaving while already out changes nothing; leaving a place means out (3). */
    @Test
    public void enterAndExitRules() throws Exception {
        LocationTestEnv.awaitStart();
        LocationDetectionManager detection = ComponentFactory.getComponent(LocationDetectionManager.class);

        // Detection starts out of any place (3). Leaving while already out returns false and keeps
        // 3.
        assertFalse("exit while out", transition("eca.GEOFENCE_EXIT", "1"));
        assertEquals(3, detection.getSavedLocationId());

        assertTrue("enter Work", transition("eca.GEOFENCE_ENTER", "1"));
        assertEquals(1, detection.getSavedLocationId());
        // Entering the place already saved is not a change, so the result is false.
        assertFalse("enter Work again", transition("eca.GEOFENCE_ENTER", "1"));
        assertEquals(1, detection.getLocationDetectionSolution());

        assertTrue("exit Work", transition("eca.GEOFENCE_EXIT", "1"));
        assertEquals(3, detection.getSavedLocationId());
        // Any other action is false, even when it carries a place id.
        assertFalse("other event", transition("eca.LOCATION_CHANGED", "1"));
    }
}
