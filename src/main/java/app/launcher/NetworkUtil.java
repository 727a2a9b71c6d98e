package app.launcher;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class NetworkUtil {

	/**
	 * gets the TelephonyManager from the services
	 *
	 * @param context
	 *            the application context
	 * @return TelephonyManager instance
	 */
	private static TelephonyManager getTelephonyManager(final Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * utility for getting the cell id
	 *
	 * @param context
	 *            - application context
	 * @return the cellid or -1 if it is invalid or not available
	 */
	public static int getCellId(final Context context) {

		// -1 stays the result for a missing SIM, a phone type other than GSM or CDMA, a null
		// location, or any exception.
		int cellId = -1;
		try {
			if (getTelephonyManager(context).getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				if (getTelephonyManager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

					// The cast matches the phone type just checked; a different location class
					// would throw and be logged, leaving -1.
					final GsmCellLocation loc = (GsmCellLocation) getTelephonyManager(context).getCellLocation();
					cellId = (loc != null) ? loc.getCid() : -1;

				} else if (getTelephonyManager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

					final CdmaCellLocation loc = (CdmaCellLocation) getTelephonyManager(context).getCellLocation();
					// On CDMA the base station id takes the place of the cell id.
					cellId = (loc != null) ? loc.getBaseStationId() : -1;
				}
			}

		} catch (Exception e) {
			// Any failure, including a missing permission, is logged and -1 is returned.
			Logger.e("NetworkUtil", "error in ", e);
		}
		return cellId;

	}

	/**
	 * utility for getting the location area
	 *
	 * @param context
	 *            - application context
	 * @return the locationarea or -1 if it is invalid or not available
	 */
	public static int getLocationAreaCode(final Context context) {

		// Same fallback rules as getCellId: -1 unless a GSM or CDMA location is available.
		int locationAreaCode = -1;
		try {
			if (getTelephonyManager(context).getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				if (getTelephonyManager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

					final GsmCellLocation loc = (GsmCellLocation) getTelephonyManager(context).getCellLocation();
					locationAreaCode = (loc != null) ? loc.getLac() : -1;

				} else if (getTelephonyManager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

					final CdmaCellLocation loc = (CdmaCellLocation) getTelephonyManager(context).getCellLocation();
					// On CDMA the network id takes the place of the location area code.
					locationAreaCode = (loc != null) ? loc.getNetworkId() : -1;
				}
			}

		} catch (Exception e) {
			Logger.e("NetworkUtil", "error in ", e);
		}
		return locationAreaCode;
	}

}
