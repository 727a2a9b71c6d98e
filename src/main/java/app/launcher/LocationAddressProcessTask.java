package app.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.LocationAddress;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Geocodes a typed address, or reverse-geocodes the device location when no address was typed,
 * with the platform Geocoder first and the Maps web service as fallback. An address within 150 m
 * of another address entry is refused; otherwise the entry gets the found address and "lat,lng".
 */
public class LocationAddressProcessTask extends AsyncTask<Void, Void, LocationAddress> {

	private final com.zenvolio.mobilemd.location.domain.Location location;
	private final String address;
	private final LocationEntry entry;
	private final Activity activity;
	private final Location currentLocation;
	private final AddressResultListener listener;
	private final LocationAddressAdapter.EditMode mode;
	private ProgressDialog progressDialog;

	public LocationAddressProcessTask(com.zenvolio.mobilemd.location.domain.Location location, String address,
			LocationEntry entry, Activity activity, Location currentLocation, AddressResultListener listener,
			LocationAddressAdapter.EditMode mode) {
		this.location = location;
		this.address = address;
		this.entry = entry;
		this.activity = activity;
		this.currentLocation = currentLocation;
		this.listener = listener;
		this.mode = mode;
	}

	/**
	 * A null or empty typed address means the device location is used, so currentLocation must
	 * then be non-null.
	 */
	private boolean isCurrentAddress() {
		return StringUtils.isEmpty(address);
	}

	@Override
	protected void onPreExecute() {
		String msg = isCurrentAddress() ? activity.getString(R.string.get_current_address_text) : "";
		// An indeterminate dialog that cannot be cancelled. A typed address shows it with an empty
		// message.
		progressDialog = ProgressDialog.show(activity, "", msg, true, false);
	}

	@Override
	protected LocationAddress doInBackground(Void... params) {
		try {
			// The web service is a fallback only when no Geocoder is present or it throws
			// IOException. A Geocoder that finds nothing returns null at once, with no fallback.
			if (Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(activity);
				List<Address> found = isCurrentAddress()
						? geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1)
						: geocoder.getFromLocationName(address.trim(), 1);
				// Only the first result is used, and only if it has both latitude and longitude.
				if (found != null && found.size() > 0 && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
					Address a = found.get(0);
					return new LocationAddress(LocationSetupUtil.formatAddress(a), a.getLatitude(), a.getLongitude());
				}
				return null;
			}
		} catch (IOException e) {
			Logger.w("LocationAddressProcessTask", "Geocoder failed, using the map service: " + e.getMessage());
		}
		// Reached when Geocoder is absent or failed; the same typed-versus-current choice is made
		// here.
		return isCurrentAddress()
				? LocationSetupUtil.reverseGeocode(currentLocation.getLatitude(), currentLocation.getLongitude())
				: LocationSetupUtil.geocodeAddress(address.trim());
	}

	@Override
	protected void onPostExecute(LocationAddress result) {
		// The dialog closes on every outcome, before the listener runs.
		dismissDialog();
		LocationAddressAdapter.AddressResult outcome;
		// With no result, the current-location case reports No_Address and the typed case
		// Invalid_Address.
		if (result == null || StringUtils.isEmpty(result.getAddress())) {
			outcome = isCurrentAddress() ? LocationAddressAdapter.AddressResult.No_Address
					: LocationAddressAdapter.AddressResult.Invalid_Address;
		} else if (isInUse(result)) {
			outcome = LocationAddressAdapter.AddressResult.Address_In_Use;
		} else {
			// The entry and isAddressChanged change only on Success; every other outcome leaves
			// them as they were.
			entry.setInfo(result.getAddress());
			// For example, 48.85 and 2.35 are stored as "48.85,2.35".
			entry.setLatLng(result.getLatitude() + "," + result.getLongitude());
			location.isAddressChanged = true;
			outcome = LocationAddressAdapter.AddressResult.Success;
		}
		listener.onAddressResult(outcome);
	}

	/**
	 * Compares with the stored address entries of the other locations and with this location's
	 * own entries, leaving out the entry being edited.
	 */
	private boolean isInUse(LocationAddress result) {
		Location point = new Location("geocoder");
		point.setLatitude(result.getLatitude());
		point.setLongitude(result.getLongitude());

		List<LocationEntry> others = new ArrayList<LocationEntry>();
		for (LocationEntry stored : new LocationProfileDataAccess.LocationEntryDataAccess().getAllAddressEntries()) {
			// This location's stored entries are left out, because its in-memory entries below may
			// hold unsaved edits.
			if (stored.getLocationId() != location.getLocationId()) {
				others.add(stored);
			}
		}
		for (LocationEntry own : location.getEntries()) {
			// Only own entries of type 1 are compared. In Edit mode the edited entry is skipped by
			// reference, so it cannot clash with its own old position.
			if (own.getType() == 1 && !(mode == LocationAddressAdapter.EditMode.Edit && own == entry)) {
				others.add(own);
			}
		}
		for (LocationEntry other : others) {
			// isWithinRange decides the 150 m rule; the first hit ends the search.
			if (LocationSetupUtil.isWithinRange(point, other)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Public so a caller can close the dialog early; repeated calls do nothing.
	 */
	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
