/*
 * Caches the plan strings of each SIM operator, parsed from a JSON object held in the policy store
 * and keyed by the trimmed operator code. getPlans loads them lazily whenever the cache is empty.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing plans per SIM operator, read from the policy store.
 */
public final class BillingPlanMap {

    /**
     * Shared static cache. A failed or empty load leaves it empty, so the next getPlans call tries
     * loading again.
     */
    private static Map<String, String> plans = new HashMap<String, String>();

    public static Map<String, String> getPlans() {
        if (plans.size() == 0)
            loadPlans();
        return plans;
    }
    
    /**
     * Adds entries without clearing the map first, so a repeat call overwrites matching keys and
     * keeps the others. A JSON error is logged, and any entries added before it stay in the map.
     */
    public static void loadPlans() {
        PolicyManager2 config = PolicyManager2.getInstance();
        PreferenceStore ps = config.getPolicyStore();
        if (ps != null) {
            String jsonStr = ps.getString("mobileMD", Settings2.SettingKey.billingPlan, null);

            try {
                JSONObject obj = new JSONObject(jsonStr);
                Iterator<?> keys = obj.keys();   
                while( keys.hasNext() ){
                    String mcc = (String)keys.next();
                    mcc = mcc.trim();

                    String plan = obj.getString(mcc);
                    plan.replaceAll("\\s","");
                    plans.put(mcc, plan);
                }
                              
              } catch (JSONException e) {
                Logger.e("BillingPlanMap", "Failed to parse the Json:." + jsonStr, e);
              }
           
       }
    }



}
