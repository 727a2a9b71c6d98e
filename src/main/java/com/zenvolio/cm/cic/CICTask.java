/*
 * Runs a throttled configuration check. It keeps a timestamp in default shared preferences, reads
 * two URLs from the policy store and downloads a version document. Only when that document is not
 * reported as current does it download a policy document and apply it through PolicyManager2. run
 * drives the flow, and checkUpdate performs the two fetches in order through fetchText,
 * isVersionLatest and applyPolicy. Network and parse failures inside checkUpdate are logged rather
 * than thrown.
 */
package com.zenvolio.cm.cic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.launcher.DeviceInfo2;
import app.launcher.PolicyKeys.PolicyKey;
import app.launcher.Logger;
import app.launcher.PolicyManager2;
import app.launcher.PreferenceStore;
import app.launcher.ScheduledTask;
import app.launcher.StreamUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class CICTask implements ScheduledTask {
    @Override
    public boolean run(Context context) {
        Logger.i("CICTask", "begin CIC TASK.");
        PreferenceStore preferenceStore = PolicyManager2.getInstance().getPolicyStore();
        boolean result = false;
        // A missing timestamp reads as 0, so the first run passes the interval check.
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_cic_time", 0);
        long now = System.currentTimeMillis();
        // The stored interval is scaled by 40200, so a stored 2 gives 80400 ms. A stored or
        // missing 0 makes the interval 0 and turns off throttling.
        long cicinterval = (long) (preferenceStore.getInt("clientManager", PolicyKey.cicInterval.name(), 0) * 40200.0F);
        if (now - last < cicinterval) {
            Logger.w("CICTask", "This is a cic storm at : " + now + " return");
        } else {
            // The timestamp is committed before any URL or network work, so a failed or skipped
            // check still starts a new interval.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_cic_time", now).commit();
            String versionURL = preferenceStore.getString("clientManager", PolicyKey.cicVersionURL, null);
            String policyURL = preferenceStore.getString("clientManager", PolicyKey.cicURL, null);
            if (null == versionURL || null == policyURL) {
                Logger.i("CICTask", "URL is null, not doing CIC");
                // Missing URLs count as success; only the throttled branch makes run return false.
                result = true;
            } else {
                versionURL += this.buildParam(context);
                Logger.i("CICTask", "CIC VERSION URL: " + versionURL);
                policyURL = policyURL + "?t=" + System.currentTimeMillis();
                result = this.checkUpdate(versionURL, policyURL, context);
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    private String buildParam(Context context) {
        DeviceInfo2 deviceInfo = new DeviceInfo2(context);
        byte[] info = deviceInfo.toString().getBytes();
        // Base64.DEFAULT inserts line breaks into long output, so they are stripped to keep the
        // parameter on one URL line.
        String version = "?param=" + new String(Base64.encode(info, Base64.DEFAULT)).replaceAll("\n", "");
        version += "&t=" + System.currentTimeMillis();
        return version;
    }

    /**
     * Always returns true, so once past the throttle and URL checks, run reports success even when
     * a download fails.
     */
    private boolean checkUpdate(String versionURL, String policyURL, Context context) {
        try {
            String currentText = fetchText(versionURL);
            // The policy is fetched whenever this returns false, which includes an empty or
            // unparsable version document.
            if (this.isVersionLatest(currentText)) {
                Logger.i("CICTask", "client CIC version is latest version.");
            } else {
                currentText = fetchText(policyURL);
                if (!this.applyPolicy(currentText)) {
                    Logger.i("CICTask", "not well-formatted policy file.");
                } else {
                    Logger.d("CICTask", "CIC , New policy file download finished.");
                }
            }
        } catch (Exception e) {
            Logger.e("CICTask", "CIC , policy file download failed!" + e.getMessage() + ", hope it's fine.");
        }
        return true;
    }

    private String fetchText(String remoteFile) throws IOException {
        URL url = new URL(remoteFile);
        URLConnection connection = url.openConnection();
        // Connect and read are each capped at 10 seconds; a timeout surfaces as an IOException
        // that checkUpdate catches.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.connect();
        BufferedInputStream byteReader = new BufferedInputStream(connection.getInputStream());
        return StreamUtil.readString(byteReader);
    }

    private boolean isVersionLatest(String currentText) {
        if (currentText == null || currentText.trim().length() == 0) return false;
        try {
            JSONObject jo = new JSONObject(currentText);
            // Returns whatever isOlderPolicy reports for the version JSON; true here skips the
            // policy download.
            return PolicyManager2.getInstance().isOlderPolicy(jo, false);
        } catch (Exception e) {
            Logger.w("CICTask", "version file is not well-formatted.");
        }
        return false;
    }

    private boolean applyPolicy(String currentText) {
        // Blank text or a JSON parse error yields false, which checkUpdate logs as a malformed
        // policy.
        if (currentText == null || currentText.trim().length() == 0) return false;
        try {
            JSONObject jo = new JSONObject(currentText);
            return PolicyManager2.getInstance().applyPolicy(jo, false);
        } catch (Exception e) {
            Logger.w("CICTask", "policy file is not well-formatted.");
        }
        return false;
    }
}
