/*
 * Turns on the network-change broadcast receiver component at package level so it starts receiving
 * broadcasts; DONT_KILL_APP keeps the app's process running while the component state changes.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.zenvolio.mobilemd.receiver.NetworkChangeReceiver;

import java.util.Map;

public class EnableNetworkChangeReceiverAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        PackageManager pm = ctx.getContext().getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(ctx.getContext(), NetworkChangeReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

}
