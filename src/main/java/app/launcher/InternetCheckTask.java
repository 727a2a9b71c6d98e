/*
 * Runs a forced mobile-network connection check once on the task's thread and keeps the boolean
 * outcome for later reads through isConnected.
 */
package app.launcher;

import com.zenvolio.mobilemd.ApplicationMobileMD;

public class InternetCheckTask implements Runnable {

    private boolean connected = false;

    @Override
    public void run() {
        synchronized (this) {

            try {
                // Holding the monitor during the check makes a concurrent isConnected call wait
                // until it finishes; any exception counts as not connected.
                connected = CellularNetworkUtil.forceMobileConnection(ApplicationMobileMD.getAppContext(), "http://www.google.com");
            } catch(Exception e){
                connected = false;
            }
        }

    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
