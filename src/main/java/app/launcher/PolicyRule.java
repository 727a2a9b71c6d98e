package app.launcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyRule {
	private EventHandler.EventName event;
	private int delta = -1;
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public static PolicyRule parse(String event, JSONObject json) {
		PolicyRule rule = null;
		try {
			rule = new PolicyRule();
			rule.event = EventHandler.EventName.valueOf(event);
			if (json.has("delta")) {
				rule.delta = json.getInt("delta");
			}
			JSONArray attributes = json.getJSONArray("attribute");
			for (int i = 0; i < attributes.length(); i++) {
				int attrCode = attributes.getInt(i);
				Attribute attr = PolicyAttributeFactory.fromCode(attrCode);
				if (attr != null) {
					rule.attributes.add(attr);
				}
			}
		} catch (Exception ex) {
			Logger.e("Rule", "Unable to parse event", ex);
			return null;
		}

		return rule;
	}

	public List<Attribute> getAttributes() {
		return this.attributes;
	}

	public int getDelta() {
		return this.delta;
	}

	public EventHandler.EventName getEvent() {
		return this.event;
	}

	@Override
	public String toString() {
		return "Rule [event=" + event + ", delta=" + delta + ", attributes="
				+ attributes + "]";
	}
}
