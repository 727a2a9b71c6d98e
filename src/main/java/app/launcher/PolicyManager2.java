/*
 * Lazily created singleton that loads a JSON policy on first use and writes its entries into the
 * global_policy shared preferences, which SharedPreferencesPolicy then reads as the policy store.
 * Construction reads the bundled raw policy, or an external-storage file when the cm.debug
 * property is set. It compares the file's version with the stored one and applies the policy only
 * if it is newer or forced. Applying writes every top-level key, commits, and notifies
 * PolicyChangeNotifier's observers with a ContextHolder.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.launcher.PolicyKeys.PolicyKey;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyManager2 {
    
    private Context context;
    private PreferenceStore policyStore;

    /**
     * Assigned only inside the synchronized getInstance, so concurrent first calls create one
     * instance.
     */
    private static PolicyManager2 instance = null;

    private PolicyManager2(Context context) {
        this.context = context;

        loadPolicy(R.raw.md_policy);
    }

    /**
     * The first call builds the instance with the application context and loads the policy,
     * including file I/O, on the calling thread before returning.
     */
    public static synchronized PolicyManager2 getInstance() {
        if (instance == null) {
            instance = new PolicyManager2(ApplicationMobileMD.getAppContext());
        }
        return instance;
    }
    
    public PreferenceStore getPolicyStore() {
        return policyStore;
    }

    /**
     * The store is created before any reading, so getPolicyStore is non-null even when loading
     * fails. The result is false only when an exception is caught, and the constructor does not
     * use it.
     */
    private boolean loadPolicy(int resourceId) {
        boolean processed = true;
        policyStore = new SharedPreferencesPolicy(context);
        try {
            InputStream is = null;
            // Boolean.getBoolean reads a JVM system property, true only when cm.debug is set to
            // "true" ignoring case.
            boolean debugBuild = Boolean.getBoolean("cm.debug");

            // On debug builds, a policy file on external storage takes precedence and is always applied
            File overriddenFile = new File(Environment.getExternalStorageDirectory() + "/Android",
                    "md_policy.dat");
            // If the property is set but the file is absent, the raw resource is read instead.
            // debugBuild stays true in that case, so the bundled policy is also applied regardless
            // of version.
            if (debugBuild && overriddenFile.exists()) {
                Logger.d("PolicyManager", "Reading policy file from external storage");
                is = new BufferedInputStream(new FileInputStream(overriddenFile.getAbsolutePath()));
                debugBuild = true;
            } else {
                Logger.d("PolicyManager", "Reading policy file.");
                is = context.getResources().openRawResource(resourceId);
            }

            if (is == null) {
                throw new IllegalArgumentException("Invalid policy resource id");
            }
            // A stream that is not a valid JSON object makes the JSONObject constructor throw,
            // which lands in the catch and returns false.
            String content = StreamUtil.readString(is);

            JSONObject policy = new JSONObject(content);
            // The version key is built as "clientManager_" plus the key, the same form
            // SharedPreferencesPolicy.buildKey uses. A version written by applyPolicy is therefore
            // what the store reads back on the next load.
            if (!isOlderPolicy(policy, debugBuild)) {
                processed = applyPolicy(policy, debugBuild);
            }

        } catch (Exception e) {
            Logger.e("PolicyManager", "Error reading policy file: ", e);
            processed = false;
        }
        return processed;
    }

    /**
     * Each top-level key is stored under its own name. Keys must already carry the type prefix
     * that SharedPreferencesPolicy adds on reads, for example clientManager_blocklocationdata for
     * getBoolean("clientManager", "blocklocationdata", ...).
     */
    public boolean applyPolicy(JSONObject obj, boolean overriding) {
        try {
            Iterator<String> keys = obj.keys();
            SharedPreferences appPolicy = context.getSharedPreferences("global_policy",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = appPolicy.edit();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);
                putPolicyValue(editor, key, value);
            }

            // commit writes synchronously, so observers notified next already see the new values
            // through the store.
            editor.commit();
            notifyPolicyChanged();
        } catch (Exception e) {
            Logger.e("PolicyManager", "Error populating policy: ", e);
        }
        return true;
    }

    /**
     * A missing or non-int version in the JSON counts as 0, as does a missing stored version. With
     * stored 3, a new 3 is skipped and a new 4 is applied. With nothing stored and no version in
     * the JSON, 0 <= 0, so an unforced policy is skipped.
     */
    public boolean isOlderPolicy(JSONObject policyCheck, boolean force) {
        boolean olderPolicy = false;
        int currentPolicyVersion = policyStore.getInt("clientManager",
                PolicyKey.policyVersion, 0);
        int newPolicyVersion = 0;
        try {
            newPolicyVersion = policyCheck.getInt("clientManager_"+PolicyKey.policyVersion);
        } catch (JSONException e) {
        }
        Logger.i("PolicyManager", "Policy version: new=" + newPolicyVersion + " Old=" + currentPolicyVersion
                + " force=" + force);
        if (newPolicyVersion <= currentPolicyVersion) {
            if (!force) {
                Logger.i("PolicyManager", "The one being updated is older. not updating");

                olderPolicy = true;
            }
        }
        return olderPolicy;
    }

    private void notifyPolicyChanged() {
        ContextHolder holder = new ContextHolder(context);
        PolicyChangeNotifier.getInstance().notifyChanged(holder);
    }

    /**
     * Android's org.json parses numbers as Integer, Long or Double. A Double is narrowed to float,
     * so 0.1 is stored as 0.1f. Nested objects, arrays and JSONObject.NULL fall through to
     * toString and are stored as strings. A later read with a different getter type throws
     * ClassCastException, which SharedPreferencesPolicy catches and answers with the default.
     */
    private void putPolicyValue(SharedPreferences.Editor e, String key, Object value) {
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            e.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            e.putFloat(key, (float) (double) ((Double) value));
        } else {
            e.putString(key, value.toString());
        }
    }

    /**
     * Observable delivers nothing unless setChanged is called first. notifyObservers runs each
     * observer's update on the calling thread, passing the ContextHolder.
     */
    public static class PolicyChangeNotifier extends Observable {
        /**
         * Created eagerly when the class loads, so getInstance needs no locking.
         */
        private static final PolicyChangeNotifier instance = new PolicyChangeNotifier();

        public static PolicyChangeNotifier getInstance() {
            return instance;
        }

        public void notifyChanged(ContextHolder holder) {
            this.setChanged();
            super.notifyObservers(holder);
            this.clearChanged();
        }
    }
}
