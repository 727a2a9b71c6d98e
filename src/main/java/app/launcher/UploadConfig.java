package app.launcher;

import android.content.Context;

/**
 * This singleton class represents UploadConfig that contains all configurable parameters that decide
 * if the service can upload the data to the server.
 *
 */
public final class UploadConfig {

    /*
     * the singleton instance
     */
    private static UploadConfig instance = null;

    /*
     * the context
     */
    private static Context context = null;

    /**
     * The private Constructor of singleton class
     */
    private UploadConfig() {
    }

    /**
     * returns the single instance of UploadConfig.
     *
     * @param mContext of the service or activity
     * @return the single instance of UploadConfig
     */
    public static UploadConfig getInstance(Context mContext) {
        // Every call replaces the shared context, so later checks use the context from the most
        // recent caller.
        UploadConfig.context = mContext;
        if (instance == null) {
            instance = new UploadConfig();
        }
        return instance;
    }

    /**
     * Checks whether the upload to server is allowed.
     *
     * @return true if upload is allowed, false otherwise.
     */
    public boolean isUploadAllowed() {
        // Uploads are allowed only when the Wi-Fi-only network condition reported by NetworkUtils
        // is met.
        return NetworkUtils2.isWifiConnected(context);
    }

    /**
     * @return the upload on wifi timeout from the policy store
     */
    public int getWifiTimeout() {
        // Falls back to 48 when the policy store has no uploadOnWifiTimeout value.
        return PolicyManager2.getInstance().getPolicyStore().getInt("dataCapture", "uploadOnWifiTimeout", 48);
    }

}
