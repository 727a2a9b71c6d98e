package com.zenvolio.mobilemd.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupDescriptor.GroupType;
import app.launcher.AppGroupUtil;
import app.launcher.CollectionRepository;
import app.launcher.LocationProfileDataAccess;
import app.launcher.ComponentFactory;
import app.launcher.ConsentChecker;
import app.launcher.OnBoardProgress;

/** First run: the slideshow hands on to the tutorial, whose pages take the opt-in and the chosen zones. */
@RunWith(RobolectricTestRunner.class)
public class TutorialFlowTest {

    private static void join(String threadName) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(t.getName())) {
                t.join(60000);
            }
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first text view showing the text, or null. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean started(Context ctx, String action) {
        Intent sent;
        while ((sent = shadowOf((Application) ctx).getNextStartedService()) != null) {
            if (ECAService.class.getName().equals(sent.getComponent().getClassName()) && action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void preTutorialOkOpensTheTutorial() {
        PreTutorialActivity pre = Robolectric.buildActivity(PreTutorialActivity.class).setup().get();
        assertEquals(pre.getString(R.string.pre_tut_title_0), ((TextView) pre.findViewById(R.id.title)).getText().toString());

        pre.findViewById(R.id.ok).performClick();

        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pre.isFinishing());
    }

    @Test
    public void activationThenReadySavesConsentAndTheChosenZones() throws InterruptedException {
        RuntimeEnvironment.getApplication();
        join("extra-init");
        join("recommended Zone local");
        Context ctx = ApplicationMobileMD.getAppContext();
        LocationProfileDataAccess places = ComponentFactory.getComponent(LocationProfileDataAccess.class);
        for (int id = 0; id < 2; id++) {
            if (places.getLocation(id) == null) {
                Location place = new Location();
                place.setLocationId(id);
                place.setName(id == 0 ? "Home" : "Work");
                places.saveLocation(place);
            }
        }
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().visible().get();
        View next = activity.findViewById(R.id.tut_continue_id);

        // page 0 -> activation dialog -> Activate
        next.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.activate).performClick();
        settle();
        assertTrue(ConsentChecker.isConsentGiven(ctx));
        assertTrue(started(ctx, "eca.START_OPTIN_TASK"));

        // page 1: the favorites tile starts selected; the user leaves it out
        View favorites = withText(activity.getWindow().getDecorView(), "My Favorites");
        assertNotNull(favorites);
        ((View) favorites.getParent()).findViewById(R.id.thumbnail_container).performClick();
        // the grid binds that tile again, as a scroll or relayout does; the choice stays
        GridView grid = (GridView) activity.findViewById(R.id.recomm_thumbnail_grid);
        grid.getAdapter().getView(0, null, grid);

        next.performClick();
        settle();
        // page 2: no home or work place mapped, so leaving asks first
        next.performClick();
        settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        // page 3: ready
        next.performClick();
        join("add-recommend-zone");
        settle();

        assertTrue(activity.isFinishing());
        assertTrue(ComponentFactory.getComponent(OnBoardProgress.class).isR31TutorialViewed());
        assertTrue(AppGroupUtil.isGroupRemoved(ctx, GroupType.TopApps));
        boolean checkIn = false;
        for (AppGroupDescriptor d : ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys()) {
            checkIn |= "Check In".equals(d.getGroupName());
        }
        assertTrue("the preselected zone becomes a collection", checkIn);
        assertFalse(AppGroupUtil.isGroupRemoved(ctx, GroupType.UserDefined));
    }
}
