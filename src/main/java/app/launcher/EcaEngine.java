/*
 * Runs rules for incoming events. The intent action of an event selects rules from RuleMapper, the
 * rule's conditions are evaluated in order, and the chosen action list runs through plugins looked
 * up in PluginRegistry. initialize reads the rule JSON from a raw resource once, and the first
 * handleEvent call parses that text into RuleMapper. The shared EventContext carries pending
 * action names and the last ActionError between steps.
 */
package app.launcher;

import android.content.Context;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class EcaEngine {
	/**
	 * Set once by initialize; getInstance returns null before that call.
	 */
	private static EcaEngine instance = null;

	private RuleMapper rules;
	private String configJson;

	private EcaEngine(String sensingRule) {
		configJson = sensingRule;
	}

	// init once, keep it
	public static void initialize(Context context, int ruleResId) {
		if (instance != null) {
			throw new IllegalStateException("ECA Engine is already initialized");
		}
		// A read failure is logged and gives an empty string, so initialization still succeeds and
		// the failure appears later as a policy parse warning.
		String rule = readConfig(context, ruleResId);
		instance = new EcaEngine(rule);
		Logger.v("ECAEngine", "Initialized ECAEngine with config file");
	}

	private static String readConfig(Context context, int ruleResId) {
		String rule = "";
		Logger.v("ECAEngine", "Reading ECA config file.");
		try {
			InputStream in = context.getResources().openRawResource(ruleResId);
			if (in != null) {
				rule = StreamUtil.readString(in);
			} else {
				throw new IllegalArgumentException(
						"Invalid ECA config resource id");
			}
		} catch (Exception e) {
			Logger.e("ECAEngine", "Error reading ECA config file: ", e);
		}
		return rule;
	}

	public static EcaEngine getInstance() {
		return instance;
	}

	void processEvent(EventContext ctx) {
		Logger.i("ECAEngine", "Process event: " + ctx.getIntent().getAction());
		// getRules returns a copy, so rules added while this loop runs do not affect it; the
		// result is null when no rule lists the action.
		final List<EventRule> rules = this.rules.getRules(ctx.getIntent()
				.getAction());
		if (rules != null) {
			for (EventRule ecaRule : rules) {
				try {
					List<EventRuleDetail> conditions = ecaRule.getConditions();
					// actions_true is the default; a null condition list counts as passing.
					List<EventRuleDetail> actions = ecaRule
							.getActions("actions_true");
					if (conditions != null) { // skip if null
						if (checkConditions(ctx, conditions) == false) {
							actions = ecaRule.getActions("actions_false");
						}
					}

					// execute dynamically set actions
					Set<String> pendingActions = ctx.getPendingActions();
					// Names queued through addPendingAction replace the true/false list; for
					// example, pending {"retry"} runs only actions_retry.
					if (pendingActions != null && pendingActions.size() > 0) {
						for (String actionName : pendingActions) {
							executeActions(ctx, ecaRule
									.getActions("actions_" + actionName));
						}
					} else {
						executeActions(ctx, actions);
					}
				} catch (ActionError e) {
					// Storing the error lets actions_exception read it through getException; other
					// exceptions are only logged.
					ctx.setException(e);
					executeActions(ctx, ecaRule.getActions("actions_exception"));
				} catch (Exception e) {
					Logger.e("ECAEngine",
							"Got exception when process rule: "
									+ ecaRule.toString(), e);
				}
				// clear pending names
				ctx.clearPendingActions();
			}
		}
	}

	private void executeActions(EventContext ctx, List<EventRuleDetail> actions) {
		if (actions == null || actions.size() == 0) {
			Logger.v("ECAEngine", "Null actions, do nothing");
			return;
		}

		for (EventRuleDetail actionDetail : actions) {
			long start = System.currentTimeMillis();
			try {
				Logger.v("ECAEngine", "Exec action " + actionDetail.getName());
				// An unknown name throws RuleException, which is caught below, so one failing
				// action does not stop the ones after it.
				EventAction action = PluginRegistry.getInstance().getAction(
						actionDetail.getName());
				action.execute(ctx, actionDetail.getParams());
			} catch (Exception e) {
				Logger.e("ECAEngine",
						"Got exception when process action: "
								+ actionDetail.getName(), e);
			} finally {
				long end = System.currentTimeMillis();
				Logger.v("ECAEngine", "EXEC " + actionDetail.getName()
						+ " used:" + (end - start));
			}
		}

	}

	/**
	 * Returns true only if every condition passes, stopping at the first false; an empty list
	 * returns true.
	 */
	private boolean checkConditions(EventContext ctx,
			List<EventRuleDetail> conditions) throws ActionError {
		for (EventRuleDetail condition : conditions) {
			EventCondition action = PluginRegistry.getInstance().getCondition(
					condition.getName());
			long start = System.currentTimeMillis();
			boolean evaluateResult = false;
			try {
				evaluateResult = action.evaluate(ctx, condition.getParams());
			} finally {
				if (evaluateResult) {
					Logger.i("ECAEngine", ctx.getIntent().getAction() + " "
							+ condition.getName() + " = " + evaluateResult);
					long end = System.currentTimeMillis();
					Logger.v("ECAEngine",
							ctx.getIntent().getAction() + " used: "
									+ (end - start));
				} else {
					Logger.i("ECAEngine", ctx.getIntent().getAction() + " "
							+ condition.getName() + " = false");
					long end = System.currentTimeMillis();
					Logger.v("ECAEngine",
							ctx.getIntent().getAction() + " used: "
									+ (end - start));
				}
			}
			if (evaluateResult == false) {
				return false;
			}
		}
		return true;
	}

	public void handleEvent(EventContext ctx) {
		// Loads the policy on the first event only; configJson is set to null afterwards so the
		// text is not kept.
		if (rules == null) {
			rules = RuleMapper.getInstance();
			rules.loadPolicy(configJson);
			configJson = null;
		}
		processEvent(ctx);
	}
}
