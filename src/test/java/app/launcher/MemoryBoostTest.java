package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.ui.tutorial.TutorialFlowTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The performance row boosts memory and cleans caches, then shows the result; rule texts get their variables. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CacheFreeingPackageManagerShadow.class)
public class MemoryBoostTest {

    @Test
    public void performanceRowRunsTheBoostAndShowsTheResult() throws InterruptedException {
        LauncherMainActivity home = Robolectric.buildActivity(LauncherMainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("pagePos", 0)).setup().visible().get();
        // Advances the main looper one second so the launcher page and its rows are built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = TutorialFlowTest.withText(home.getWindow().getDecorView(), home.getString(R.string.performance));
        assertNotNull(row);
        // The matched text view may not hold the listener, so this climbs to the nearest clickable
        // ancestor. If no ancestor has one, getParent ends up failing.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        View toast = home.findViewById(R.id.toast_layout_root);
        // At most 100 rounds, each of 50 ms real sleep for background work plus 500 ms of looper
        // time: about 5 s real and 50 s simulated.
        for (int i = 0; i < 100 && toast.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        assertEquals(View.VISIBLE, toast.getVisibility());
        String shown = ((TextView) toast.findViewById(R.id.text)).getText().toString();
        // Any of the three result texts passes, because the outcome depends on the memory and
        // storage state at run time.
        assertTrue(shown, shown.equals(home.getString(R.string.memory_storage_tune_bad))
                || shown.equals(home.getString(R.string.memory_storage_tune_good))
                || shown.startsWith("Done!"));
    }

    @Test
    public void ruleTextVariablesAreReplacedAndUnknownOnesKept() {
        // Called only so the application and its components exist before the lookup.
        RuntimeEnvironment.getApplication();
        MessageVariableManager variables = ComponentFactory.getComponent(MessageVariableManager.class);

        String text = variables.replaceVariables("Your {deviceModel} can free {cacheSize}; {noSuchThing} stays");

        assertFalse(text, text.contains("{deviceModel}") || text.contains("{cacheSize}"));
        // The model name may be written upper-cased.
        assertTrue(text, text.contains(Build.MODEL) || text.contains(Build.MODEL.toUpperCase()));
        // An unknown variable is left as written, braces included.
        assertTrue(text, text.endsWith("{noSuchThing} stays"));
    }
}
