package app.launcher;

import android.content.Context;
import android.os.Environment;

import com.zenvolio.mobilemd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PolicyManager {
	private static PolicyManager instance = new PolicyManager();

	public static PolicyManager getInstance() {
		return instance;
	}

	private Map<String, PolicyRule> rules = new HashMap<String, PolicyRule>();

	public PolicyRule getRule(String eventName) {
		return rules.get(eventName);
	}

	public boolean loadPolicy(Context context) {
			try {
			InputStream ins = null;
			String absoluteFilePath = Environment.getExternalStorageDirectory()
					.getPath() + "/Android/data/policy.dat";
			File f = new File(absoluteFilePath);
			if (!f.exists() || !f.canRead()) {
				ins = context.getResources().openRawResource(R.raw.policy);
				Logger.v("cap.Policy", "policy file is " + context.getResources().getResourceName(R.raw.policy));
			} else {
				ins = new FileInputStream(absoluteFilePath);
				Logger.v("cap.Policy", "policy file is " + "/Android/data/policy.dat");
			}

			JSONObject rawRules = new JSONObject(StreamUtil.readString(ins));

			Iterator<String> keysIterator = rawRules.keys();
			if (!keysIterator.hasNext()) {
				PolicyManager.disableAllRules(context);
			} else {
				while (keysIterator.hasNext()) {
					String event = keysIterator.next();
					JSONObject ruleJSON = rawRules.getJSONObject(event);
					PolicyRule rule = PolicyRule.parse(event, ruleJSON);
					rules.put(event, rule);
					Logger.v("cap.Policy", "adding rule " + rule);
					PolicyManager.enableRule(context, event);
				}
			}
		} catch (Exception e) {
			Logger.e("cap.Policy", "Exception during read policy", e);
		}
		return false;
	}

	private static boolean enableRule(Context context, String event) {
		return PolicyManager.setRuleReceivers(context, event, true);
	}

	private static boolean setRuleReceivers(Context context, String event,
			boolean enabled) {
		try {
			@SuppressWarnings("rawtypes")
			Class eventReceiver = EventHandler.receiverByEvent.get(event);

			if (eventReceiver != null) {
				EventHandler handler = (EventHandler) eventReceiver
						.newInstance();
				if (enabled) {
					Logger.v("cap.Policy", "...turn ON " + event + " : "
							+ eventReceiver.getName());
					return handler.start(context, event);
				} else {
					Logger.v("cap.Policy", "...turn OFF " + event + " : "
							+ eventReceiver.getName());
					return handler.stop(context, event);
				}
			}
		} catch (Exception ex) {
			Logger.e("cap.Policy", "StackTrace: ", ex);
		}
		Logger.v("cap.Policy", "...Failed to set Receivers for  " + event);
		return false;
	}

	public static void disableAllRules(Context context) {
		Iterator<Map.Entry<String, Class<?>>> it = EventHandler.receiverByEvent
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Class<?>> pairs = it.next();
			setRuleReceivers(context, pairs.getKey(), false);
		}
	}
}
