/*
 * Reads the advertising ID from Google Play services and stores it under "androidAdvertisingID" in
 * the "Install" preferences. The lookup blocks, so execute must run off the main thread; on the
 * main thread the IllegalStateException is caught and nothing is stored. Every handled failure
 * logs and returns without writing.
 */
package app.launcher;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Map;

/**
 * Stores the Play services advertising ID in the install preferences.
 */
public class SaveAndroidAdvertisingIdAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("SaveAndroidAdvertisingIdAction", "ECA - Store AndroidAdvertisingId to DB ...");

        storeAdvertisingId(ctx.getContext());
    }

    /**
     * Retrieve Android advertising ID. This must not be called from the main
     * thread.
     *
     * @param context
     *            , Context obj
     */
    private void storeAdvertisingId(Context context) {
        // Starts null so the finally block can tell whether the lookup returned a result.
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (adInfo == null) {
                return;
            }

        } catch (IOException e) {
            Logger.e("SaveAndroidAdvertisingIdAction", "IOException in connecting to Google Play services", e);
            return;
        } catch (GooglePlayServicesRepairableException e) {
            Logger.w("SaveAndroidAdvertisingIdAction", "getAdvertisingID had recoverable error connecting to Google Play Services");
            return;
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.w("SaveAndroidAdvertisingIdAction", "getAdvertisingID error - Google Play services is not available entirely");
            return;
        } catch (IllegalStateException e) {
            Logger.e("SaveAndroidAdvertisingIdAction", "getAdvertisingID cannot be called on the main thread");
            return;
        } finally {
            // The write sits in finally but only runs when adInfo was assigned; in each caught
            // case the exception comes from getAdvertisingIdInfo itself, so adInfo stays null and
            // nothing is written.
            if (adInfo != null) {
                String adId = adInfo.getId();
                // A null ID leaves any earlier stored value unchanged.
                if (adId != null) {
                    ComponentFactory.getComponent(PreferencesManager.class).getPreferences("Install").edit()
                            .putString("androidAdvertisingID", adId).apply();
                }
            }
        }
    }
}
