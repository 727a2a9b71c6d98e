/*
 * Runs the Wi-Fi mapping step for one location. It reads the location and a tutorial flag from the
 * launching intent, adds a LocationSetupFragment that does the mapping, and passes that fragment
 * one position fix from the Play services location client. A Wi-Fi state receiver is registered in
 * onCreate and removed in onDestroy; it asks the fragment to refresh its SSID list whenever Wi-Fi
 * turns on. The fragment's settings leave the screen in one of two ways: a stored location is
 * persisted in onStop, and an unsaved one is handed back as the activity result when the user
 * presses back.
 */
package com.zenvolio.mobilemd.launcherui.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.ui2.SuperActivity;

import app.launcher.GeofenceConfig;
import app.launcher.LocationSetupFragment;
import app.launcher.LocationSetupUtil;
import app.launcher.Logger;
import app.launcher.StringUtils;

/**
 * Hosts the Wi-Fi mapping setup of a location and passes the device's current position
 * to the mapping fragment.
 */
public class LocationMappingSetupActivity extends SuperActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Created only when Play services report success and stays null otherwise, which the
	 * disconnect check in onLocationChanged allows for.
	 */
	private LocationClient locationClient;

	/**
	 * Created once in onCreate and then used by the receiver, the lifecycle methods and the
	 * location callback.
	 */
	private LocationSetupFragment mappingFragment;
	
	/**
	 * Null when the intent carries no extras; the title, onStop and onBackPressed all test for
	 * that before reading it.
	 */
	private Location location;

	private boolean forTutorial = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_fragment_activity);
		Bundle extraBundle = getIntent().getExtras();
		if (extraBundle != null) {
			// True keeps onBackPressed from handing the location back as a result.
			forTutorial = extraBundle.getBoolean("isForTutorial", false);
			location = (Location) extraBundle.get("location");
		}
		String titleText = getString(R.string.text_wifi_mapping);
		// Falls back to the plain title when there is no location or its name is empty.
		if (location != null && !StringUtils.isEmpty(location.getName()))
			titleText = getString(R.string.text_wifi_mapping_for_location, location.getName());
		showTitleWithBack(titleText);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		mappingFragment = new LocationSetupFragment(location, forTutorial);
		transaction.add(R.id.fragment_container, mappingFragment);
		transaction.commit();

		// Tracking starts only after mappingFragment has been assigned, so a fix arriving later
		// has a fragment to go to.
		startLocationTracking();

		redirectToStartScreen();
	}

	private void redirectToStartScreen() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// The receiver stays registered for the activity's whole life and is unregistered in
		// onDestroy.
		registerReceiver(wifiStateReceiver, filter);
	}

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// A missing extra reads as -1 and matches no case, so only a change to the enabled
				// state reloads the SSID list and every other state is ignored.
				switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
				case WifiManager.WIFI_STATE_ENABLED:
					if (mappingFragment != null)
						mappingFragment.refreshSsidList();
					break;
				}
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();

		// Integer.MIN_VALUE marks a location that has not been saved yet
		if (location != null && Integer.MIN_VALUE != location.getLocationId()) {
			// The fragment's settings are saved first and the location is persisted after them;
			// onBackPressed handles the unsaved case instead.
			mappingFragment.saveSettings();
			LocationSetupUtil.persistLocation(this, location);
		}
	}

	@Override
	public void onPause() {
		// The panel is refreshed before the superclass pause runs.
		if (mappingFragment != null)
			mappingFragment.refreshMappingPanel();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public void onBackPressed() {
		// Only an unsaved location outside the tutorial is returned: its settings are saved and it
		// goes back under the location_extras key with RESULT_OK, and setResult has to run before
		// super.onBackPressed finishes the activity.
		if (!forTutorial && location != null && Integer.MIN_VALUE == location.getLocationId()) {
			mappingFragment.saveSettings();
			Intent returnIntent = new Intent(LocationMappingSetupActivity.this, LocationSetupActivity.class);
			returnIntent.putExtra("location_extras", location);
			setResult(RESULT_OK, returnIntent);
		}
		super.onBackPressed();
	}

	private void startLocationTracking() {
		Logger.d("LocationMappingSetupActivity", "startTracking");
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any other result code leaves locationClient null, so no fix ever reaches the fragment.
		if (resultCode == ConnectionResult.SUCCESS) {
			locationClient = new LocationClient(this, this, this);
			if (!locationClient.isConnected() || !locationClient.isConnecting()) {
				locationClient.connect();
			}
		} else // google play services are not available
		{
			Logger.e("LocationMappingSetupActivity", "unable to connect to google play services.");
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.v("LocationMappingSetupActivity", "location client is connected");
		// Asks for balanced-power updates every second, but onLocationChanged disconnects after
		// the first delivery, so in practice one fix is taken.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setInterval(1000); // milliseconds
		locationRequest.setFastestInterval(1000); // milliseconds
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		locationClient.requestLocationUpdates(locationRequest, this);
	}

	@Override
	public void onDisconnected() {
		Logger.v("LocationMappingSetupActivity", "location client is disconnected");
	}

	@Override
	public void onLocationChanged(android.location.Location currentLocation) {
		Logger.v("LocationMappingSetupActivity", "current location is got.");
		if (currentLocation != null) {
			Logger.v("LocationMappingSetupActivity", "Current position - Latitude:" + currentLocation.getLatitude()
					+ ", Longitude: " + currentLocation.getLongitude() + " accuracy: " + currentLocation.getAccuracy()
					+ ", Setting accuracy: " + GeofenceConfig.radius);
			// A fix is used only if its accuracy is no larger than GeofenceConfig.radius; for
			// example, if that radius were 50, a fix accurate to 30 would be passed on and one
			// accurate to 80 would only be logged.
			if (currentLocation.getAccuracy() <= GeofenceConfig.radius) {
				mappingFragment.setDeviceLocation(currentLocation);
			} else {
				Logger.d("LocationMappingSetupActivity", "The current location is not accuracy. It is "
						+ currentLocation.getAccuracy());
			}

		}
		// Updates stop after the first callback whether or not the fix was accurate enough, so a
		// rejected fix is not retried.
		if (locationClient != null && locationClient.isConnected()) {
			locationClient.removeLocationUpdates(this);
			locationClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.v("LocationMappingSetupActivity", "location client connection fails");

	}
}
