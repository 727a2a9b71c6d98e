/*
 * Parsed form of one condition or action entry: a plugin name and its string parameters.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Map;

public final class EventRuleDetail {
	private String name;
	private Map<String, String> params;

	/**
	 * Parses a rule detail of the form <code>name(key=value,...)</code>.
	 */
	public static EventRuleDetail parse(String str) {
		int start = str.indexOf('(');
		int end = str.lastIndexOf(')');
		// Requires a non-empty name before '(' and a ')' after it; any text after the last ')' is
		// dropped.
		if (start <= 0 || end <= 0 || start > end) {
			throw new RuleException("Missing or wrong () for rule " + str);
		}
		String name = str.substring(0, start);
		// split params shall excludes \\,
		final String[] paramArray = str.substring(start + 1, end).split(
				"(?<!\\\\),");
		Map<String, String> params = new HashMap<String, String>();
		for (String param : paramArray) {
			String trimmedParam = param.trim().replace("\\,", ",");
			if (!trimmedParam.isEmpty()) {
				Logger.v("EventRuleDetail", "singleParam = '" + trimmedParam + "'");
				// For example, "notify(to=123, msg=a\,b, bad)" gives name notify and {to=123,
				// msg=a,b}; "bad" has no '=' and is skipped, as is any entry with a second '='.
				// Spaces around '=' are kept.
				final String[] singleParam = trimmedParam.trim().split("=");
				if (singleParam.length != 2) {
					Logger.w("EventRuleDetail", "ignoring invalid param: "
							+ param);
					continue;
				}
				params.put(singleParam[0], singleParam[1]);
			}
		}
		return new EventRuleDetail(name, params);
	}

	private EventRuleDetail(String name, Map<String, String> params) {
		this.name = name;
		this.params = params;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(name).append(params).append(")");
		return sb.toString();
	}

}
