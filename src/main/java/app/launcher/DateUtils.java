/*
 * Treats a stored install date as still valid only when it exists and DateUtil.daysBetween from
 * now to it is at least 1; a missing date counts as expired.
 */
package app.launcher;

import java.util.Date;

public final class DateUtils {

	public static boolean isExpiredEither(String datePropertyThree,String datePropertyFour) {
		return isExpiredDate(datePropertyThree) || isExpiredDate(datePropertyFour);
	}
	public static boolean isExpiredDate(String propertyName) {
		Date defineDate = AppInstallInfo.getInstallDate(propertyName);
		if (defineDate != null) {
			long dateTime = defineDate.getTime();
			if (DateUtil.daysBetween(System.currentTimeMillis(), dateTime) >= 1) {
				return false;
			}
		}
		return true;
	}
	
}
