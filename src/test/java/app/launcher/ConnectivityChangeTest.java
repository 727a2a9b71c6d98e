package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.uploader.monitor.NetworkReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeTest {

    /**
     * Searches the view tree depth first. contentEquals compares characters only, so styled text
     * still matches plain text.
     */
    private boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 20 rounds of idling plus a 50 ms sleep give about one second of real time. Work that loads
     * off the main thread needs that time to post its result back.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void connectivityBroadcastReloadsTheDeviceStatusCard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout holder = new LinearLayout(activity);
        activity.setContentView(holder);
        CardCallback cards = new CardCallback(activity, holder);
        cards.addCard(new DeviceHealthCard());
        cards.resumeAll();
        settle();
        // This is the baseline before any network is set up. It also proves the card has loaded,
        // so the later change is what makes the difference.
        assertEquals(true, shows(holder, activity.getString(R.string.status_mobile_connected)));

        // Wi-Fi comes up; the receiver ActiveCapture enables hands the change to the card
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the type, subtype 0, available, and the state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset, so it is filled in to make getTypeName() report
        // WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Both the per-type lookup and the active network must report Wi-Fi, since either may be
        // what gets read.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The receiver is enabled here in place of ActiveCapture, so the broadcast is delivered to
        // NetworkReceiver.
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, NetworkReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        settle();

        // The expected text is built from whatever SSID the environment reports, so the test does
        // not depend on a fixed name.
        String wifiText = activity.getString(R.string.status_wifi_connected, NetworkUtils2.getCurrentSsid(activity));
        assertEquals(true, shows(holder, wifiText));
    }
}
