/*
 * Resolves an address for a location entry and hands the work to LocationAddressProcessTask. When
 * there is neither an input address nor a device location, start() runs a ten-second countdown
 * that checks each second whether setCurrentLocation has supplied a fix, with a cancellable
 * progress dialog on screen. The first fix found, or the end of the countdown, leads to
 * resolveAddress. If no fix ever arrives, the listener gets a failure result instead. The
 * currentLocation field is written from outside and read by the timer, and resolveAddress clears
 * the timer field so later ticks can't start a second lookup.
 */
package app.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.CountDownTimer;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

public class LocationAddressProcessor {

	private LocationAddressProcessTask addressTask;
	private com.zenvolio.mobilemd.location.domain.Location location;
	private final LocationEntry entry;
	private Activity activity;
	private AddressResultListener listener;
	private ProgressDialog progressDialog;
	private Location currentLocation;
	private CurrentLocationTimer timer;
	private String address;
	private LocationAddressAdapter.EditMode resultCallback;

	/**
	 * location is the domain location being edited and location2 is the device's own fix; either
	 * this fix or address may be missing, and start() decides from the two which path to take.
	 */
	LocationAddressProcessor(Activity activity, String address, com.zenvolio.mobilemd.location.domain.Location location, LocationEntry entry, Location location2, AddressResultListener callbacks, LocationAddressAdapter.EditMode procResult) {
		this.activity = activity;
		this.address = address;
		this.location = location;
		this.entry = entry;
		currentLocation = location2;
		listener = callbacks;
		resultCallback = procResult;
	}

	public boolean start() {

		// A lookup can go ahead at once when either an address string or a device fix exists; only
		// when both are missing must the code wait for a fix.
		if (StringUtils.isEmpty(address) && currentLocation == null) {

			Logger.v("LocationAddressProcessor", "input address is null, start a timer to retrieve current location");

			// 10000 ms in total with a tick every 1000 ms gives about ten chances to see a fix
			// before onFinish runs.
			timer = new CurrentLocationTimer(10000, 1000);
			timer.start();

			String msg = activity.getString(R.string.get_current_address_text);

			// Cancelling the dialog cancels the CountDownTimer, so neither onTick nor onFinish
			// runs afterwards and the listener receives no result for this attempt.
			progressDialog = ProgressDialog.show(activity, "", msg, true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Logger.v("LocationAddressProcessor", "we need to cancel the address observer...");
					if (null != timer) {
						timer.cancel();
					}
				}
			});
			return false;

		} else {
			return resolveAddress(false);
		}

	}

	/**
	 * The timer is cancelled and cleared first so that no later tick or onFinish can call back in.
	 * A timer-driven call that still has no fix reports No_Address. Otherwise a new task is built
	 * from the current address and fix, even if one of them is missing. Both this method and
	 * start() return false in every branch.
	 */
	private boolean resolveAddress(boolean fromTimer) {

		if (null != timer) {
			Logger.v("LocationAddressProcessor", "needs to cancel current location timer");
			timer.cancel();
			timer = null;
		}

		if (fromTimer && currentLocation == null) {
			
			Logger.w("LocationAddressProcessor", "Couldn't get current location!");
			listener.onAddressResult(LocationAddressAdapter.AddressResult.No_Address);
			
		} else {
			
			addressTask = new LocationAddressProcessTask(location, address, entry, activity, currentLocation, listener,
					resultCallback);
			addressTask.execute();
		}
		return false;

	}

	class CurrentLocationTimer extends CountDownTimer {

		/**
		 * Set on the first tick that sees a fix, so the remaining ticks only log.
		 */
		boolean locationFound = false;

		public CurrentLocationTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Logger.v("LocationAddressProcessor", "millisUntilFinished:" + currentLocation);
			if (locationFound) {
				Logger.v("LocationAddressProcessor", "current location is already ");
			} else {
				if (currentLocation != null) {
					locationFound = true;
					// The dialog is closed before the lookup starts because resolveAddress does
					// not touch progressDialog.
					progressDialog.dismiss();
					resolveAddress(true);
				} else {
					Logger.v("LocationAddressProcessor", "still waiting for current location...");
				}
			}
		}

		@Override
		public void onFinish() {
			// Here the dialog is closed unconditionally. A fix that arrived after the last tick
			// still triggers a lookup. If there is no fix, the code reports
			// Current_Address_Not_available, which is a different value from the No_Address
			// reported by resolveAddress.
			progressDialog.dismiss();
			if (!locationFound && currentLocation != null) {
				resolveAddress(true);
				Logger.v("LocationAddressProcessor", "CountDownTimer has already finished!");
			}
			if (currentLocation == null) {
				Logger.w("LocationAddressProcessor", "Couldn't get current location!");
				listener.onAddressResult(LocationAddressAdapter.AddressResult.Current_Address_Not_available);
			}
			timer = null;
		}
	}

	/**
	 * Called from outside while the timer runs; the next tick picks up the new value.
	 */
	public void setCurrentLocation(Location currentLocation2) {
		currentLocation = currentLocation2;
	}

	/**
	 * Closes whichever dialog is open: the task's dialog if a lookup has started, and the waiting
	 * dialog if it is still showing.
	 */
	public void cancel() {
		if (null != addressTask) {
			addressTask.dismissDialog();
		}
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

}
