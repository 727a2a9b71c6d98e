/*
 * Static helpers for the location setup screens: they show dialogs, label and persist locations,
 * check the device's location and Wi-Fi settings, and turn addresses into coordinates and back
 * through Google's geocoding web service. Saving goes through LocationProfileDataAccess, and only
 * a save that changes the SSID mapping or the address goes on to LocationSync and the
 * re-evaluation broadcast. Both geocoding methods build a URL and hand it to fetchGeocodeResult,
 * which makes a blocking HTTP request and returns null on I/O or JSON errors. Locations and their
 * entries are told apart by integer type codes 0 and 1, tested in several methods.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.location.LocationMappingSetupActivity;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.location.domain.PowerSavingConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSetupUtil {
    /**
     * Joins the info of type 0 entries only; a null list gives "". With infos "A" and "B" the
     * builder holds "A, B, " and the trailing separator is stripped to give "A, B".
     */
    public static String formatLocationInfo(List<LocationEntry> entries) {
        StringBuilder builder = new StringBuilder();
        if (entries != null) {
            for (LocationEntry entry : entries) {
                if (0 == entry.getType()) {
                    builder.append(entry.getInfo());
                    builder.append(", ");
                }
            }
        }
        return builder.toString().replaceAll(", $", "");
    }

    /**
     * Title and message are set only for resource ids above zero, so passing 0 skips either one.
     * The OK listener does nothing, so the button just closes the dialog.
     */
    public static void showAlert(Context context, int titleResId,
                                 int messageResId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (titleResId > 0) {
            dialogBuilder.setTitle(titleResId);
        }
        if (messageResId > 0) {
            dialogBuilder.setMessage("\r\n" + context.getString(messageResId)
                    + "\r\n");
        }
        dialogBuilder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Shows an OK dialog. On OK the given dialog is marked as showing through {@link #setDialogShowing} (and
     * dismissed when {@code flagBoolean} is set), then the intent, if any, is started.
     */
    public static void showDialogAndStart(final Activity activity, final int titleResId, final int messageResId,
                                          final AlertDialog dialog, final boolean flagBoolean, final Intent intent) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            if (titleResId > 0) {
                dialogBuilder.setTitle(titleResId);
            }

            if (messageResId > 0) {
                dialogBuilder.setMessage("\r\n" + activity.getString(messageResId) + "\r\n");
            }

            // The click handler captures the dialog, flag and intent, so they are read when OK is
            // pressed, not when the dialog is built.
            dialogBuilder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    setDialogShowing(dialog, true, flagBoolean);

                    if (null != intent) {
                        activity.startActivity(intent);
                    }
                }

            });
            // The dialog is not shown for an activity that is already finishing; any exception
            // while building or showing is logged and swallowed.
            if (activity == null || activity.isFinishing()) {
                Logger.w("LocationSetupUtil", "activity is finished or is finishing...return directly");
                return;
            }
            dialogBuilder.show();
        } catch (Exception e) {
            Logger.w("LocationSetupUtil", "exception happens during dialog showing..." + e.getMessage());
        }
    }

    /*
     * Binds the location's description, or a label built from its name, to the TextView.
     */
    public static void bindLocationText(Location location, TextView textView, Activity activity) {
        if (textView != null) {
            // The description wins whenever it is non-empty; otherwise a label is built from the
            // name. The location must not be null, while a null TextView makes this a no-op.
            String description = location.getLocationDescriptions();
            String desc = StringUtils.isEmpty(description) ? getLocationLabel(activity, location.getName()) : description;

            textView.setText(desc);
        }
    }

    /**
     * An empty name gives the generic setup prompt; otherwise the name is put into the formatted
     * setup string.
     */
    private static String getLocationLabel(Activity activity, String locName) {
        if (StringUtils.isEmpty(locName)) {
            return activity.getString(R.string.tut_setup_your_location);
        } else {
            return activity.getString(R.string.tut_setup_location_setup, locName);
        }
    }

    /**
     * Persists the location data.
     */
    public static void persistLocation(Context context, Location location) {
        // An id of Integer.MIN_VALUE is treated the same as a null location and nothing is saved.
        if (location == null || location.getLocationId() == Integer.MIN_VALUE) {
            Logger.w("LocationSetupUtil", "location is null!");
            return;
        }
        Logger.e("LocationSetupUtil", "persistLocation() !");
        long result = ComponentFactory.getComponent(LocationProfileDataAccess.class).saveLocationMapping(location);
        // A negative result from saveLocationMapping counts as a failed save, and nothing is
        // synced or broadcast.
        if (result >= 0) {
            Logger.v("LocationSetupUtil", "location save " + location.toString());
            if (location.isSsidMappingChanged || location.isAddressChanged) {
                Logger.v("LocationSetupUtil", "synchronizing cache, location is updated: " + location.getLocationId());
                notifyLocationChanged(context);
            }
        }
    }

    public static void notifyLocationChanged(Context context) {
        // The learned patterns take the new SSID mapping (and the cache is reloaded) before the
        // broadcast, so receivers re-evaluating the location see the new data.
        LocationSync.sync();
        Logger.d("LocationSetupUtil", "Generate ECA ECA_REVALUATE_LOCATION !");
        EventUtil.sendAction(context, "eca.REVALUATE_LOCATION");
    }

    /**
     * Request code 25 comes back in the calling activity's onActivityResult; the location travels
     * as a Serializable extra under "location", with "isForTutorial" beside it.
     */
    public static void openLocationSetup(Activity activity, boolean isFromTutorial, Location location) {
        Intent tutFinalIntent = new Intent(activity, LocationMappingSetupActivity.class);
        tutFinalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle intentExtras = new Bundle();
        intentExtras.putSerializable("location", location);
        intentExtras.putBoolean("isForTutorial", isFromTutorial);
        tutFinalIntent.putExtras(intentExtras);
        activity.startActivityForResult(tutFinalIntent, 25);
    }

    public static boolean isLocationEnabled() {
        // True when either the network or the GPS provider is on; a missing LocationManager gives
        // false.
        LocationManager locManager = (LocationManager) ApplicationMobileMD.getAppContext().getSystemService(
                Context.LOCATION_SERVICE);
        return (locManager != null && (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)));
    }

    public static boolean isLocationModeOn(Context context) {
        // Before KitKat there is no LOCATION_MODE setting, so location mode is reported as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the setting is missing, the value stays 0 (LOCATION_MODE_OFF) and the method
            // returns false.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Battery saving and high accuracy pass; sensors-only mode (1) is below BATTERY_SAVING
            // (2) and returns false.
            return locationMode >= Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
        }

        return true;
    }

    /**
     * Returns true at the first entry of type 1 in any stored location; no locations or no such
     * entries give false.
     */
    public static boolean hasWifiEntries() {
        Collection<Location> locations = ComponentFactory.getComponent(LocationProfileDataAccess.class).getAllLocations();
        for (Location location : locations) {
            List<LocationEntry> entries = location.getEntries();
            if (entries != null && entries.size() > 0) {
                for (LocationEntry entry : entries) {
                    if (entry.getType() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Only ever sets the flag to true, never clears it. Location 1 is checked only when location 0
     * exists but has no entries; if location 0 is missing, location 1 is not looked at.
     */
    public static void updateLocationFlag() {
        if (!PendingSetupManager.getInstance().isLocationSet()) {
            LocationProfileDataAccess dataAccess = ComponentFactory.getComponent(LocationProfileDataAccess.class);
            if (dataAccess != null) {
                Location homeLocation = dataAccess.getLocation(0);
                if (homeLocation != null) {
                    List<LocationEntry> entries = homeLocation.getEntries();
                    if (entries != null && entries.size() > 0) {
                        PendingSetupManager.getInstance().setLocationSet(true);
                    } else {
                        Location workLocation = dataAccess.getLocation(1);
                        if (workLocation != null) {
                            List<LocationEntry> workEntries = workLocation.getEntries();
                            if (workEntries != null && workEntries.size() > 0) {
                                PendingSetupManager.getInstance().setLocationSet(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the dialog's private mShowing field through reflection and dismisses the dialog when both flags are set.
     */
    public static void setDialogShowing(Dialog dialog, boolean mShowing, boolean flagBoolean) {
        try {
            // The field is looked up on the dialog class's direct superclass only; if it is not
            // there, the exception is caught and printed and the dialog is not dismissed.
            Field m = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            m.setAccessible(true);
            m.set(dialog, mShowing);
            // Dismissal happens only when both flags are true, so passing false for either one
            // only writes the field.
            if (mShowing && flagBoolean) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * return whether this location's mapped range and address. true means within range, false means not within range.
     */
    public static boolean isWithinRange(android.location.Location location, LocationEntry entry)
    {
        // The entry's latLng is expected as "latitude,longitude"; an empty value gives false
        // without any distance check.
        String latLng = entry.getLatLng();
        if (!StringUtils.isEmpty(latLng)) {
            String latitude = latLng.split(",")[0];
            String longitude = latLng.split(",")[1];
            double dstLatitude = Double.parseDouble(latitude);
            double dstLongitude = Double.parseDouble(longitude);

            android.location.Location loc2 = new android.location.Location("point B");
            loc2.setLatitude(dstLatitude);
            loc2.setLongitude(dstLongitude);

            // distanceTo gives meters, and the limit is inclusive: 150.0 m is within range, 150.1
            // m is not.
            float distance = location.distanceTo(loc2);
            if (distance <= 150) {
                Logger.d("LocationSetupUtil", "location is within 150 meters with another location ");
                return true;
            }
        }
        return false;
    }

    /**
     * this method is for format out a string as { streetName, cityName, State, Country }, while the streetName may
     * be empty.
     */
    public static String formatAddress(Address address) {
        // getMaxAddressLineIndex is -1 when the address has no lines, which leaves the street
        // empty and gives ", city, state, country".
        String streetName = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        String cityName = address.getLocality();
        String state = address.getAdminArea();
        String country = address.getCountryName();
        // String.format writes a null locality, admin area or country name as the text "null".
        String formatted = String.format("%s, %s, %s, %s", streetName, cityName, state, country);
        Logger.v("LocationSetupUtil", "formatted location is :" + formatted);
        return formatted;
    }

    public static boolean hasHomeLocation() {
        Collection<Location> locations = ComponentFactory.getComponent(LocationProfileDataAccess.class).getAllLocations();
        for (Location location : locations) {
            if (location.getLocationType() == 0) {
                return true;
            }
        }
        return false;
    }

    public static LocationAddress geocodeAddress(String address) {
        Logger.d("LocationSetupUtil", "Get Latitude/Longitude from google map.");
        String url = null;
        try {
            // The address is URL-encoded as UTF-8; the encoding exception is a kind of
            // IOException, so it is caught here and gives null.
            url = "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&ka&sensor=false";
        } catch (IOException e) {
            Logger.w("LocationSetupUtil", "Get IOException." + e.getMessage());
            return null;
        }
        return fetchGeocodeResult(url);
    }

    public static LocationAddress reverseGeocode(double latitude, double longitude) {
        Logger.d("LocationSetupUtil", "Get Address from google map.");
        // Locale.ENGLISH keeps a dot as the decimal separator in the coordinates, and %f writes
        // six decimals (12.5 becomes 12.500000). The language parameter takes the default locale's
        // country code.
        String url = String
                .format(
                        Locale.ENGLISH,
                        "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
                                + Locale.getDefault().getCountry(), latitude, longitude);

        return fetchGeocodeResult(url);
    }

    public static LocationAddress fetchGeocodeResult(String url) {
        try {
            HttpGet httpget = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            // Waits up to 30000 ms (30 s) for data on the socket.
            HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
            StringBuilder stringBuilder = new StringBuilder();
            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int b;
            // The reply is decoded as UTF-8 and read one character at a time.
            while ((b = reader.read()) != -1) {
                stringBuilder.append((char) b);
            }
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());

            String status = jsonObject.getString("status");
            // Any status other than OK, compared without regard to case, gives null before the
            // results are read.
            if (!"OK".equalsIgnoreCase(status)) {
                return null;
            }

            JSONArray results = jsonObject.getJSONArray("results");
            // Only the first result is used; an empty results array makes getJSONObject(0) throw a
            // JSONException, which gives null.
            double lng = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double lat = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

            JSONArray resultsAddressInfo = (JSONArray) jsonObject.get("results");
            String addressInfo = resultsAddressInfo.getJSONObject(0).getString("formatted_address");
            Logger.v("LocationSetupUtil", "Get info from Google map. address = " + addressInfo + " lat/lng = " + lat
                    + "/" + lng);
            LocationAddress locationAddress = new LocationAddress();
            locationAddress.setAddress(addressInfo);
            locationAddress.setLatitude(lat);
            locationAddress.setLongitude(lng);
            return locationAddress;
        } catch (IOException e) {
            Logger.w("LocationSetupUtil", "Get IOException, " + e.getMessage());
            return null;
        } catch (JSONException e) {
            Logger.d("LocationSetupUtil", "Get JSONException." + e.getMessage());
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isPowerSavingRecommended(Context context, Location location) {
        // isScanAlwaysAvailable() requires API 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else if (!location.getAutoOptimize().isEnabled()) {
            return false;
        } else if (location.getLocationType() != 1) {
            return false;
        } else if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isScanAlwaysAvailable()) {
            return false;
        } else {
            List<PowerSavingConfig.ControlItem> controlItemList = location.getAutoOptimize().getControlItemList();
            if (controlItemList == null || controlItemList.size() == 0) {
                return false;
            } else {
                for (PowerSavingConfig.ControlItem controlItem : controlItemList) {
                    // Recommends only when some control item has type 0 and value 0; an empty or
                    // null list gives false.
                    if (controlItem.getType() == 0 && controlItem.getValue() == 0)
                        return true;
                }
                return false;
            }
        }
    }

    public static void showWifiScanDialog(final Activity activity, final boolean isTutorial) {
        CustomPopupDialog dialog = new CustomPopupDialog(activity);
        // On Android 6.0 and later the message needs no scan label; earlier versions put the label
        // from LauncherUtils into the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.getText1View().setText(activity.getString(R.string.wifi_scan_always_avail_msg_version6));
        } else {
            dialog.getText1View().setText(activity.getString(R.string.wifi_scan_always_avail_msg, LauncherUtils.getWifiScanLabel(activity.getApplicationContext())));
        }
        dialog.getText2View().setVisibility(View.GONE);
        // Only the first text line and the positive button are left visible.
        dialog.getMiddleButtonLayout().setVisibility(View.GONE);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.v("LocationSetupUtil", "leads user to wifi advance settings");
                EventLogger.logEvent(Analytics.ActivityType.LocationSetupActivity, Analytics.ActionType.OK_PRESSED);

                // On Android 6.0 and later the user goes to location settings, otherwise to the
                // Wi-Fi advanced settings.
                String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS :
                        Settings.ACTION_WIFI_IP_SETTINGS;
                Intent advancedSettingsIntent = new Intent(action);
                activity.startActivity(advancedSettingsIntent);
                // In the tutorial flow the calling activity is finished once settings open, so
                // returning from settings does not land back on it.
                if (isTutorial) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }
}
