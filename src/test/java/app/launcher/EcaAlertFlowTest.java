package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvolio.cm.eca.ECAService;
import com.zenvolio.cm.eca.event.EventProducer;
import com.zenvolio.mobilemd.ApplicationMobileMD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The rule engine at work: events in, alerts stored, tray notifications out, timed events fired. */
@RunWith(RobolectricTestRunner.class)
public class EcaAlertFlowTest {

    private Context ctx;

    /** The app's start thread loads the rules and registers the tray listener. */
    public static Context startedApp() throws InterruptedException {
        // Called for its side effect: creating the application starts the "extra-init" thread.
        RuntimeEnvironment.getApplication();
        // Waits up to 60 s for that thread. If it has already ended it is not found, and nothing
        // is awaited.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("extra-init".equals(t.getName())) {
                t.join(60000);
            }
        }
        return ApplicationMobileMD.getAppContext();
    }

    /** Hands the event to ECAService as EventUtil does and waits for its worker thread. */
    public static void dispatch(Intent event) throws InterruptedException {
        // Starts the service with flags 0 and start id 1, as a single start of the event would.
        ServiceController<ECAService> service = Robolectric.buildService(ECAService.class, event).create().startCommand(0, 1);
        // Polls for up to 5 s (100 × 50 ms) until the service stops itself after its worker
        // finishes. The main looper is idled each time so posted work runs. The service is
        // destroyed even on timeout.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
    }

    /**
     * Returns the first active alert of the category, or null when there is none.
     */
    public static Alert stored(Context ctx, Alert.AlertCategory category) {
        for (Alert alert : AlertStore.getInstance(ctx).getActiveAlerts()) {
            if (alert.getCategory() == category) {
                return alert;
            }
        }
        return null;
    }

    /** The next service start of the class with the action (any action when null), skipping others. */
    public static Intent started(Context ctx, Class<?> service, String action) {
        Intent sent;
        // Each read removes the start from the queue, so skipped starts are lost to later calls.
        // The order of calls therefore matters.
        while ((sent = shadowOf((Application) ctx).getNextStartedService()) != null) {
            if (service.getName().equals(sent.getComponent().getClassName())
                    && (action == null || action.equals(sent.getAction()))) {
                return sent;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws InterruptedException {
        ctx = startedApp();
    }

    /** Job: an event runs its rule, whose NotificationAction writes the alert row. */
    @Test
    public void eventRunsRuleThatStoresAlert() throws InterruptedException {
        dispatch(new Intent("eca.FORGET_TO_CHARGE"));

        Alert alert = stored(ctx, Alert.AlertCategory.FORGET_TO_CHARGE);
        assertNotNull(alert);
        assertEquals(Alert.AlertSubCategory.THREE_HOURS, alert.getSubCategory());
        assertEquals("eca.FORGET_TO_CHARGE", alert.getTriggerEvent());
        assertEquals(Alert.ArchiveState.NEW, alert.getArchiveState());
    }

    /** Job: a new alert reaches the tray through NotificationAlertListener. */
    @Test
    public void addedAlertIsPostedToTray() {
        Alert alert = new Alert();
        alert.setCategory(Alert.AlertCategory.HIGH_TEMPERATURE);
        alert.setPriority(1);
        ComponentFactory.getComponent(AlertManager.class).addAlert(Alert.AlertChannel.BACKEND, alert);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener posts the notification under the alert's display window as its id.
        Notification posted = shadowOf(nm).getNotification(alert.getDisplayWindow());
        assertNotNull(posted);
        // This compares the default-locale text word for word.
        assertEquals("Your battery is getting hot.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /** Job: the alarm set for a timed event makes EventProducer hand that event to the engine. */
    @Test
    public void timedAlarmSendsItsEvent() throws Exception {
        // If several alarms carry the hourly action, the last one wins.
        new EventProducer().scheduleAll(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if ("eca.PERIODIC_CHECK.HOUR".equals(saved.getAction())) {
                fired = saved;
            }
        }
        assertNotNull(fired);

        // Calling onReceive directly stands in for the alarm going off.
        new EventProducer().onReceive(ctx, fired);

        assertNotNull(started(ctx, ECAService.class, "eca.PERIODIC_CHECK.HOUR"));
    }

    /** Job: a system broadcast that rules bind (power connected) reaches the engine through ECAReceiver. */
    @Test
    public void systemBroadcastReachesEngine() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idling delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(started(app, ECAService.class, Intent.ACTION_POWER_CONNECTED));
    }
}
