// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesRepairableException).
package com.google.android.gms.common;

/**
 * Lacks the library's status code and intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
