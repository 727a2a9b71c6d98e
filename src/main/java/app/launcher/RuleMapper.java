/*
 * Indexes parsed rules by event action name for EcaEngine. loadPolicy reads a JSON array of rule
 * objects, each with an events array plus arrays of condition and action strings parsed by
 * EventRuleDetail. Each rule is added under every event it names. addRule inserts one rule and
 * replaces an existing rule with the same condition key, and a single lock guards the map for
 * loading, adding and reading.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuleMapper {
	private static RuleMapper instance;

	/**
	 * Created lazily on the first call; the public constructor also allows separate mappers.
	 */
	public static RuleMapper getInstance() {
		if (instance == null) {
			instance = new RuleMapper();
		}
		return instance;
	}

	// map event to the list of rules activated by the event
	private Map<String, List<EventRule>> rulesByEvent;

	public RuleMapper() {
		rulesByEvent = new HashMap<String, List<EventRule>>();
	}

	// synchronized (lock) lock every time when try to get rules
	private final Object lock = new Object();

	public List<EventRule> getRules(String intent) {
		List<EventRule> rules = null;
		synchronized (lock) {
			// Returns a new list so callers can iterate while rules are added; null when no rule
			// lists the action.
			if (rulesByEvent != null && rulesByEvent.get(intent) != null) {
				rules = new ArrayList<EventRule>();
				rules.addAll(rulesByEvent.get(intent));
			}
		}
		return rules;
	}

	/**
	 * Parses a JSON array of rule objects and adds them to the rulesByEvent
	 * structure.
	 */
	public void loadPolicy(String policy) {
		synchronized (lock) {
			if (policy == null) {
				// A null policy throws, while malformed JSON is only logged.
				throw new NullPointerException("policy is null");
			}
			try {
				final JSONArray rules = new JSONArray(policy);

				// parse each rule object
				for (int i = 0; i < rules.length(); i++) {
					// A RuleException skips only that rule. A JSONException, such as a non-array
					// value, leaves the loop, so earlier rules stay loaded and later ones are not
					// loaded.
					try {
						parseRule(rules.getJSONObject(i));
					} catch (RuleException e) {
						/*
						 * don't bail out just because one policy rule failed
						 */
						Logger.w("RuleMapper", "Invalid rule found!", e);
					}
				}
			} catch (JSONException e) {
				Logger.w("RuleMapper", "Unable to parse policy.", e);
			}
		}
	}

	public void addRule(String action, EventRule rule) {
		if (rule != null) {
			synchronized (lock) {
				List<EventRule> rulesPerKey = rulesByEvent.get(action);
				if (rulesPerKey != null) {
					String ruleKey = ruleKey(rule);
					for (EventRule r : rulesPerKey) {
						// Keys are compared ignoring case; the first match is removed and the new
						// rule is appended at the end, and breaking right after remove keeps the
						// loop from iterating a modified list.
						if (ruleKey.equalsIgnoreCase(ruleKey(r))) {
							rulesPerKey.remove(r);
							break;
						}
					}
				} else {
					rulesPerKey = new ArrayList<EventRule>();
					rulesByEvent.put(action, rulesPerKey);
				}
				rulesPerKey.add(rule);
			}
		}
	}

	// only use conditions to calculate the key: condition name +
	// lexicographical order of params
	private String ruleKey(EventRule rule) {
		StringBuilder key = new StringBuilder();
		List<EventRuleDetail> conditions = rule.getConditions();
		// Null or empty conditions both give the empty key, so adding such a rule replaces an
		// earlier rule without conditions on the same action.
		if (conditions == null || conditions.size() < 0) {
			return "";
		}
		for (EventRuleDetail conditionDetail : conditions) {
			// condition name
			key.append(conditionDetail.getName());
			// lexicographical order of param keys
			List<String> paramKeys = new ArrayList<String>();
			final Map<String, String> params = conditionDetail.getParams();
			for (String k : params.keySet()) {
				final String v = params.get(k);
				// Each parameter becomes its lowercased key followed by its lowercased value,
				// sorted so map order does not matter; for example, cond(b=2,a=1) gives
				// "conda1b2".
				paramKeys.add((k.toLowerCase() + v.toLowerCase()));
				Collections.sort(paramKeys);
			}
			for (String s : paramKeys) {
				key.append(s);
			}
		}

		return key.toString();
	}

	private List<EventRuleDetail> parseRules(JSONArray ruleNames)
			throws JSONException {
		List<EventRuleDetail> rules = new ArrayList<EventRuleDetail>();
		// A malformed string throws RuleException from EventRuleDetail.parse, which rejects the
		// whole rule.
		for (int i = 0; i < ruleNames.length(); i++) {
			final EventRuleDetail rule = EventRuleDetail.parse(ruleNames
					.getString(i));
			rules.add(rule);
		}
		return rules;
	}

	void parseRule(JSONObject obj) throws JSONException {
		if (obj == null || obj.length() == 0) {
			throw new RuleException("Invalid json object");
		}
		EventRule rule = new EventRule();
		JSONArray events = null;
		
		// Keys other than events, conditions and those starting with actions_ are ignored, but
		// every value must be an array or getJSONArray throws JSONException.
		for (Iterator<?> itr = obj.keys(); itr.hasNext();) {
			String key = (String) itr.next();
			final JSONArray ruleNames = obj.getJSONArray(key);
			if ("events".equals(key)) {
				events = ruleNames;
			} else if ("conditions".equals(key)) {
				rule.setConditions(parseRules(ruleNames));
			} else if (key.startsWith("actions_")) {
				rule.setActions(key, parseRules(ruleNames));
			}
		}
		if (events == null) {
			throw new RuleException("No events defined in the obj" + obj);
		}
		// The same EventRule object is shared by every listed event, with no duplicate check; the
		// caller must hold lock, as loadPolicy does.
		for (int i = 0; i < events.length(); i++) {
			String e = events.getString(i);
			List<EventRule> rulesPerEvent = rulesByEvent.get(e);
			if (rulesPerEvent == null) {
				rulesPerEvent = new ArrayList<EventRule>();
				rulesByEvent.put(e, rulesPerEvent);
			}
			rulesPerEvent.add(rule);
		}
	}
}
