/*
 * Receives location changes announced through LocationDetectionManager.notifyListeners.
 */
package app.launcher;

public interface LocationListener2
{
    void onLocationChanged(Object sender, LocationInfo info);
}
