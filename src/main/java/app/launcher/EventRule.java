/*
 * One parsed rule: an optional condition list, and action lists keyed by their full JSON key, such
 * as actions_true, actions_false or actions_exception. RuleMapper fills it and EcaEngine picks a
 * list by name.
 */
package app.launcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventRule {
	private List<EventRuleDetail> conditions;
	private Map<String, List<EventRuleDetail>> actionsByName = new HashMap<String, List<EventRuleDetail>>();

	public void setConditions(List<EventRuleDetail> conditions) {
		this.conditions = conditions;
	}

	public List<EventRuleDetail> getConditions() {
		return conditions;
	}

	public List<EventRuleDetail> getActions(String actionsName) {
		// Null when no list is stored under that key; EcaEngine treats null as nothing to run.
		return actionsByName.get(actionsName);
	}

	public void setActions(String actionsName, List<EventRuleDetail> actions) {
		actionsByName.put(actionsName, actions);
	}

	@Override
	public String toString() {
		return "EventRule [conditions=" + conditions + ", actions="
				+ actionsByName + "]";
	}

}
