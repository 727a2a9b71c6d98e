// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesNotAvailableException).
package com.google.android.gms.common;

/**
 * Lacks the library's errorCode field.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
