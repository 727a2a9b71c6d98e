/*
 * Shows a card-style dialog whose title, body text and buttons are driven by a string map passed
 * to setParams. Subclasses supply the title, title icon and body through the abstract methods,
 * which the inner CardView forwards to, while this class resolves texts from local string
 * resources or remotely fetched strings. Callers must set params before bindContent, and call
 * buildView before bindContent or show(false), since both read contentView. Each button click
 * notifies the listener, then may delete or view an alert, dispatch an event or intent, and log an
 * analytics record.
 */
package app.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.launcher.ConditionKeys.ParamKey;

public abstract class CustomizedOnBoardDialog extends Dialog {
	/**
	 * Told on cancel and on every button click; the shown code always passes 0.
	 */
	protected ActionListener listener;
	protected Activity activity = null;
	/**
	 * Message parameters such as title, content, actions, events and alertId; null until setParams
	 * is called.
	 */
	protected Map<String, String> params;
	/**
	 * Inflated card layout; set only by buildView.
	 */
	protected View contentView;
	protected CardView card;

	public CustomizedOnBoardDialog(final Activity context,
			ActionListener listener) {
		super(context, R.style.on_board_dialog);
		init(context, listener);
	}

	public CustomizedOnBoardDialog(final Activity context,
			ActionListener listener, int theme) {
		super(context, theme);
		init(context, listener);
	}

	/**
	 * Resolves a text key in three ways: empty gives "", an "R_" prefix fetches a remote string by
	 * the rest of the key (e.g. "R_welcome" looks up "welcome") and fills its variables from
	 * params, and any other text is looked up as a string resource name. A missing remote string
	 * yields "", but a missing resource returns the key unchanged.
	 */
	protected String resolveText(String text) {
		if (StringUtils.isEmpty(text)) {
			text = "";
		} else if (text.startsWith("R_")) {
			RemoteStringManager remoteStringManager = ComponentFactory
					.getComponent(RemoteStringManager.class);
			String key = text.substring("R_".length());
			String remoteText = remoteStringManager.getString(key);
			if (remoteText == null) {
				Logger.w("CustomizedOnBoardDialog",
						"not find remote message for " + text);
				text = "";
			} else {
				MessageVariableManager mvManager = ComponentFactory
						.getComponent(MessageVariableManager.class);
				text = mvManager.replaceVariables(remoteText, params);
			}
		} else {
			int id = activity.getResources().getIdentifier(text, "string",
					activity.getPackageName());
			if (id > 0) {
				text = activity.getString(id);
			}
		}
		return text;
	}

	/**
	 * Like resolveText, but a local resource is formatted with variable as its single argument. A
	 * missing resource yields "" here rather than the raw key. In the "R_" branch the variable
	 * argument is replaced by the remote string and plays no part in the result.
	 */
	protected String resolveTextWithVariable(String text, String variable) {
		String key = text;
		String value = variable;
		if (StringUtils.isEmpty(key)) {
			key = "";
		} else if (key.startsWith("R_")) {
			RemoteStringManager remoteStringManager = ComponentFactory
					.getComponent(RemoteStringManager.class);
			key = key.substring("R_".length());
			value = remoteStringManager.getString(key);
			if (value == null) {
				Logger.w("CustomizedOnBoardDialog",
						"not find remote message for " + text);
				key = "";
			} else {
				MessageVariableManager mvManager = ComponentFactory
						.getComponent(MessageVariableManager.class);
				key = mvManager.replaceVariables(value, params);
			}
		} else {
			int id = activity.getResources().getIdentifier(key, "string",
					activity.getPackageName());
			if (id <= 0) {
				key = "";
			} else {
				// Variables inside the argument are expanded without params before it is inserted
				// into the resource.
				if (!StringUtils.isEmpty(value)) {
					MessageVariableManager mvManager = ComponentFactory
							.getComponent(MessageVariableManager.class);
					value = mvManager.replaceVariables(value, null);
				}
				key = activity.getString(id, value);
			}
		}
		return key;
	}

	/**
	 * Looks up name as a string resource and formats it with params; an empty name or unknown
	 * resource yields "".
	 */
	protected String getFormattedString(String name, Object... params) {
		String content = "";
		if (!StringUtils.isEmpty(name)) {
			int id = activity.getResources().getIdentifier(name, "string",
					activity.getPackageName());
			if (id > 0) {
				content = activity.getString(id, params);
			}
		}
		return content;
	}

	/**
	 * The card must exist before buildActions or buildView run, so it is created here with the
	 * listener.
	 */
	private void init(final Activity context, final ActionListener listener) {
		this.listener = listener;
		activity = context;
		card = new CardView();

		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Logger.d("CustomizedOnBoardDialog",
						"customized on board dialog is cancelled!");
				// Cancelling reports through the same listener code as a button click.
				listener.onAction(0);
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.d("CustomizedOnBoardDialog",
						"customized on board dialog is dismissed!");
			}
		});

	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Turns the pipe-separated "actions", "events" and "actionIcons" params into buttons, aligned
	 * by index: actions "a|b" with events "e1" gives button a the event e1, while button b only
	 * notifies the listener. An empty events value still splits into one empty name, so the first
	 * button enters the event branch. Does nothing when params or actions are missing.
	 */
	public void buildActions() {
		if (params != null) {
			final String actions = params.get("actions");
			if (!StringUtils.isEmpty(actions)) {
				String events = params.get("events");
				if (StringUtils.isEmpty(events)) {
					events = "";
				}

				final String[] actionNames = actions.split("\\|");
				final String[] eventNames = events.split("\\|");
				if (actionNames != null) {
					List<Integer> actionTypes = new ArrayList<Integer>(
							actionNames.length);
					// Decides each button's layout type from the label lengths before any button
					// is added.
					fillActionTypes(actionNames, actionTypes);

					String actionIcons = params.get("actionIcons");
					if (StringUtils.isEmpty(actionIcons)) {
						actionIcons = "";
					}
					final String[] actionIconNames = actionIcons.split("\\|");

					for (int i = 0; i < actionNames.length; i++) {
						if (card != null) {
							final int position = i;
							int iconRes = 0;
							final String actionName = actionNames[position];
							// Buttons beyond the number of icon names get icon 0.
							if (actionIconNames != null
									&& actionIconNames.length > position) {
								iconRes = getIconResId(actionIconNames[position]);
							}

							final View.OnClickListener callback = new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The listener is told first, whatever the event turns out to
									// be.
									listener.onAction(0);
									String fromEvent = params
											.get("triggerEvent");
									String fromHomeScreen = params
											.get("homeScreenType");
									String messageType = params
											.get("messageType");
									if (StringUtils.isEmpty(messageType)) {
										messageType = OnBoardType.DEFAULT
												.name();
									}
									String messageId = params
											.get(ParamKey.messageId.name());
									Analytics.ActionType action;
									Analytics.ActivityType type;
									String packageName = null;

									if (eventNames != null
											&& eventNames.length > position) {
										String eventName = eventNames[position];
										// Reads the raw messageType param, so an empty value maps
										// to the default dialog type rather than the DEFAULT name
										// used for logging.
										type = toDialogType(params
												.get("messageType"));
										action = parseAction(eventName);
										// For this trigger the step number is turned into an
										// action key appended to the event, e.g. step 2 adds the
										// AUTOMATE_LOCATION_SETTING key; steps outside 1 to 5 add
										// nothing.
										if (OnboardingAction.DAY6.getKey()
												.equalsIgnoreCase(fromEvent)) {
											String step = params
													.get(ParamKey.step.name());
											fromEvent = fromEvent
													+ getActionName(Integer
															.valueOf(step));
										}

										// The installed package is the cool app for the
										// "recommend" category, otherwise the second entry of the
										// cool app info array, which needs at least two entries.
										if (action != null
												&& action == Analytics.ActionType.ONBOARD_APP_INSTALL) {
											OnBoardManager manager = ComponentFactory
													.getComponent(OnBoardManager.class);
											if ("recommend"
													.equalsIgnoreCase(params
															.get(ParamKey.category
																	.name()))) {
												AppInfo coolApp = manager
														.getCoolApp();
												if (coolApp != null) {
													packageName = coolApp
															.getPackageName();
												}
											} else {
												String[] coolApps = manager
														.getCoolAppInfo();
												if (coolApps != null
														&& coolApps.length > 1) {
													packageName = coolApps[1];
												}
											}
										}

										// Alert handling: remove and ignore delete the alert named
										// by alertId, cancel and view-later show a snooze hint,
										// and any other event marks an existing alert as viewed
										// through the UI channel.
										if (eventName
												.equalsIgnoreCase(OnboardingAction.REMOVE_NOTIFICATION
														.getKey())
												|| eventName
														.equalsIgnoreCase(OnboardingAction.IGNORE
																.getKey())) {
											Alert alert = new Alert();
											alert.setId(Long
													.valueOf(params
															.get("alertId")));
											ComponentFactory
													.getComponent(AlertManager.class)
													.deleteAlert(alert);
										} else if (OnboardingAction.CANCEL
												.getKey().equalsIgnoreCase(
														eventName)
												|| eventName
														.equalsIgnoreCase(OnboardingAction.VIEW_LATER
																.getKey())) {
											Toast.makeText(activity,
													R.string.hints_for_snooze_mobiegram,
													Toast.LENGTH_LONG).show();
										} else if (params.get("alertId") != null) {
											String alertId = params.get("alertId");
											Alert alert = ComponentFactory.getComponent(
													AlertManager.class).getAlertById(Long.valueOf(alertId));
											ComponentFactory
													.getComponent(
															AlertManager.class)
													.viewAlert(Alert.AlertChannel.UI, alert);
										}

										// OK, CANCEL, IGNORE and VIEW_LATER raise no event;
										// REMOVE_NOTIFICATION is not excluded, so it also falls
										// through to sendAction.
										if (!eventName
												.equalsIgnoreCase(OnboardingAction.OK
														.getKey())
												&& !eventName
														.equalsIgnoreCase(OnboardingAction.CANCEL
																.getKey())
												&& !eventName
														.equalsIgnoreCase(OnboardingAction.IGNORE
																.getKey())
												&& !eventName
														.equalsIgnoreCase(OnboardingAction.VIEW_LATER
																.getKey())) {
											if (OnboardingAction.APP_INSTALL
													.getKey()
													.equalsIgnoreCase(eventName)) {
												Intent intent = new Intent(
														OnboardingAction.APP_INSTALL
																.getKey());
												intent.putExtra("packageName",
														packageName);
												EventUtil
														.sendEvent(activity, intent);
											} else if (OnboardingAction.CLEAR_CACHE
													.getKey()
													.equalsIgnoreCase(eventName)) {
												Intent intent = new Intent(
														OnboardingAction.CLEAR_CACHE
																.getKey());
												intent.putExtra(
														"clearCacheManually",
														true);
												EventUtil
														.sendEvent(activity, intent);
											}else if (OnboardingAction.GO_TO_NOTIFICATION
													.getKey()
													.equalsIgnoreCase(eventName)) {
												Intent intent = new Intent(
														OnboardingAction.GO_TO_NOTIFICATION
																.getKey());
												EventUtil
														.sendEvent(activity, intent);
											} else {
												// Events without a dedicated intent are sent as
												// plain actions by name.
												EventUtil.sendAction(activity, eventNames[position]);
											}
											Logger.v("CustomizedOnBoardDialog",
													"event :"
															+ eventNames[position]
															+ " is generated in customized dialog");
											sendLauncherTrail(action, fromEvent);
										}

										// Without homeScreenType, an install logs the package name
										// in place of the trigger event; with it, the home screen
										// type is logged as an extra field and, for installs, as
										// the source too.
										if (fromHomeScreen == null) {
											if (action != null
													&& action == Analytics.ActionType.ONBOARD_APP_INSTALL) {
												EventLogger.logEvent(type,
														action, packageName,
														messageId, messageType);
											} else {
												EventLogger.logEvent(type,
														action, fromEvent,
														messageId, messageType);
											}
										} else {
											if (action != null
													&& action == Analytics.ActionType.ONBOARD_APP_INSTALL) {
												EventLogger.logEvent(type,
														action, fromHomeScreen,
														messageId, messageType,
														fromHomeScreen,
														packageName);
											} else {
												EventLogger.logEvent(type,
														action, fromEvent,
														messageId, messageType,
														fromHomeScreen);
											}
										}
									}
								}
							};

							// Type 0, set only for a single short label, gets a weighted button;
							// types 1 and 2 go straight to addAction.
							if (actionTypes.get(i) == 0) {
								card.addWeightedAction(
										iconRes,
										resolveText(actionName),
										callback,
										0,
										300).setBackgroundRes(R.drawable.card_dialog_action_background);
							} else {
								card.addAction(
										iconRes,
										resolveText(actionName),
										callback,
										actionTypes.get(i)).setBackgroundRes(R.drawable.card_dialog_action_background);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only the set-home-screen action schedules a delayed trail-state intent carrying the trigger
	 * event as its source.
	 */
	private void sendLauncherTrail(Analytics.ActionType action, String fromEvent) {
		if (action == Analytics.ActionType.SET_IS_HOMESCREEN) {
			Intent intent = new Intent("eca.launcher.trail.state");
			intent.putExtra("source", fromEvent);
			EventUtil.scheduleEvent(activity, intent, 5 * 60 * 1000);
		}
	}

	/**
	 * Maps step numbers 1 to 5 to action keys; any other step gives "".
	 */
	private String getActionName(int step) {
		String result = "";
		if (step == 1) {
			result = OnboardingAction.CUSTOMIZE_EXPRESSION.getKey();
		} else if (step == 2) {
			result = OnboardingAction.AUTOMATE_LOCATION_SETTING.getKey();
		} else if (step == 3) {
			result = OnboardingAction.LAUNCH_MORE_APPS.getKey();
		} else if (step == 4) {
			result = OnboardingAction.MAP_LOCATION_TO_SSID.getKey();
		} else if (step == 5) {
			result = OnboardingAction.LAUNCH_MOBIE_EVERYDAY.getKey();
		}
		return result;
	}

	/**
	 * Upper-cases the message type and matches it to an OnBoardType name: "m" gives the M dialog
	 * type and "s" the S type. Other constants and names matching none, which make Enum.valueOf
	 * throw, fall back to OnboardDialog.
	 */
	private Analytics.ActivityType toDialogType(String messageType) {
		Analytics.ActivityType category;
		if (StringUtils.isEmpty(messageType)) {
			category = Analytics.ActivityType.OnboardDialog;
		} else {
			try {
				OnBoardType type = Enum.valueOf(OnBoardType.class,
						messageType.toUpperCase());
				switch (type) {
				case M:
					category = Analytics.ActivityType.MobieGramDialog;
					break;
				case S:
					category = Analytics.ActivityType.SocialShareDialog;
					break;
				default:
					Logger.w("CustomizedOnBoardDialog", "not defined for "
							+ messageType);
					category = Analytics.ActivityType.OnboardDialog;
					break;
				}
			} catch (Exception e) {
				Logger.w("CustomizedOnBoardDialog", "not support for "
						+ messageType);
				category = Analytics.ActivityType.OnboardDialog;
			}
		}
		return category;
	}

	/**
	 * Matches the event name case-insensitively against the action keys, taking the first match,
	 * and returns null for an unknown name; event must not be null. NOT_SET_HOMESCREEN and CANCEL
	 * both map to CANCEL_PRESSED.
	 */
	public static Analytics.ActionType parseAction(String event) {
		Analytics.ActionType action = null;
		if (event.equalsIgnoreCase(OnboardingAction.OK.getKey())) {
			action = Analytics.ActionType.OK_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.CANCEL.getKey())) {
			action = Analytics.ActionType.CANCEL_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.SET_HOMESCREEN
				.getKey())) {
			action = Analytics.ActionType.SET_IS_HOMESCREEN;
		} else if (event.equalsIgnoreCase(OnboardingAction.SET_BEDTIME.getKey())) {
			action = Analytics.ActionType.ONBOARD_SET_BEDTIME_MODE;
		} else if (event.equalsIgnoreCase(OnboardingAction.AUTOMATE_SETTINGS
				.getKey())) {
			action = Analytics.ActionType.ONBOARD_AUTOMATE_SETTINGS;
		} else if (event.equalsIgnoreCase(OnboardingAction.APP_INSTALL.getKey())) {
			action = Analytics.ActionType.ONBOARD_APP_INSTALL;
		} else if (event.equalsIgnoreCase(OnboardingAction.HOMESCREEN_KEPT
				.getKey())) {
			action = Analytics.ActionType.ONBOARD_M4_KEEP_IT;
		} else if (event.equalsIgnoreCase(OnboardingAction.HOMESCREEN_NOT_KEPT
				.getKey())) {
			action = Analytics.ActionType.ONBOARD_M4_NOT_KEEP_IT;
		} else if (event.equalsIgnoreCase(OnboardingAction.NOT_SET_HOMESCREEN
				.getKey())) {
			action = Analytics.ActionType.CANCEL_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.SEND_FEEDBACK
				.getKey())) {
			action = Analytics.ActionType.SEND_FEEDBACK_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.COOL_APP_FOLLOWUP
				.getKey())) {
			action = Analytics.ActionType.INSTALL_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.GO_TO_LOCATION
				.getKey())) {
			action = Analytics.ActionType.ONBOARD_GO_TO_LOCATION;
		} else if (event.equalsIgnoreCase(OnboardingAction.GO_TO_PREFERENCE
				.getKey())) {
			action = Analytics.ActionType.MENU_SETTINGS_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.RATE_MOBIE.getKey())) {
			action = Analytics.ActionType.MENU_RATE_THIS_APP_PRESSED;
		} else if (event.equalsIgnoreCase(OnboardingAction.CLEAR_CACHE.getKey())) {
			action = Analytics.ActionType.CLEAR_CACHE_PRESSED;
		} else if (event
				.equalsIgnoreCase(OnboardingAction.GO_TO_NOTIFICATION.getKey())) {
			action = Analytics.ActionType.VIEWING;
		} else if (event.equalsIgnoreCase(OnboardingAction.GO_TO_DASHBOARD.getKey())) {
			action = Analytics.ActionType.ONBOARD_GO_TO_DASHBOARD;
		}else if (event.equalsIgnoreCase(OnboardingAction.GO_TO_ADDZONE.getKey())) {
			action = Analytics.ActionType.ONBOARD_GO_TO_ADDZONE;
		}else if (event.equalsIgnoreCase(OnboardingAction.GO_TO_SOCIAL_SHARE.getKey())) {
			action = Analytics.ActionType.ONBOARD_GO_TO_SOCIALSHARE;
		}else if (event.equalsIgnoreCase(OnboardingAction.OPEN_VIDEO.getKey())) {
			action = Analytics.ActionType.ONBOARD_OPEN_VIDEO;
		}else if (event.equalsIgnoreCase(OnboardingAction.REMOVE_NOTIFICATION.getKey())) {
			action = Analytics.ActionType.IGNORE_PRESSED;
		}else if (event.equalsIgnoreCase(OnboardingAction.GO_TO_LOCATION_ZONE.getKey())) {
			action = Analytics.ActionType.ONBOARD_SHOW_ME_PRESSED;
		}else if (event.equalsIgnoreCase(OnboardingAction.ONBOARD_MY_RATING.getKey())) {
			action = Analytics.ActionType.ONBOARD_MY_RATING_PRESSED;
		}
		return action;
	}

	/**
	 * Returns 0 for an empty name, and Resources.getIdentifier returns 0 for an unknown drawable.
	 */
	protected int getIconResId(String name) {
		return StringUtils.isEmpty(name) ? 0 : activity.getResources()
				.getIdentifier(name, "drawable",
						activity.getPackageName());

	}

	/**
	 * Every button starts at type 1. With two or more actions, the first two resolved labels are
	 * compared, and a label at least twice as long as the other becomes type 2: lengths 10 and 4
	 * give 10 >= 8, so the first is type 2 and the second stays 1. A single action whose raw key,
	 * not its resolved text, is under 4 characters becomes type 0.
	 */
	private void fillActionTypes(String[] actionNames,
			List<Integer> actionTypes) {
		for (int i = 0; i < actionNames.length; i++) {
			actionTypes.add(i, 1);
		}
		if (actionNames.length > 1) {
			int firstLength = resolveText(actionNames[0]).length();
			int secondLength = resolveText(actionNames[1]).length();
			// Two empty labels satisfy both tests, so both become type 2.
			if (firstLength >= 2 * secondLength) {
				actionTypes.set(0, 2);
			}
			if (secondLength >= 2 * firstLength) {
				actionTypes.set(1, 2);
			}
		} else if (actionNames.length == 1) {
			if (actionNames[0].length() < 4) {
				actionTypes.set(0, 0);
			}
		}

	}

	/**
	 * Card whose title, body and icon come from the enclosing dialog's abstract methods.
	 */
	public class CardView extends BaseCard {

		@Override
		public String getTitle() {
			return CustomizedOnBoardDialog.this.getTitle();
		}

		@Override
		protected void populateBody(LayoutInflater inflater, LinearLayout body) {
			CustomizedOnBoardDialog.this.populateBody(inflater, body);
		}

		@Override
		public int getIconResId() {
			return getTitleIcon();
		}
	}

	public abstract void populateBody(LayoutInflater inflater,
			LinearLayout result);

	public abstract String getTitle();

	public abstract int getTitleIcon();

	/**
	 * Fills the content text view unless noContent is "true". With resource_params, content names
	 * a string resource formatted with the pipe-split values, so "3|5" passes "3" and "5" as
	 * arguments; otherwise content and contentVariable go through resolveTextWithVariable. Needs
	 * params and contentView set.
	 */
	public void bindContent() {
		if (!"true".equalsIgnoreCase(params.get("noContent"))) {
			TextView text = (TextView) contentView
					.findViewById(R.id.text_layout_id);
			if (text != null) {
				String resourceParams = params.get("resource_params");
				String content;
				if (StringUtils.isEmpty(resourceParams)) {
					content = resolveTextWithVariable(params.get("content"),
							params.get("contentVariable"));
				} else {
					String[] paramArray = resourceParams.split("\\|");
					content = getFormattedString(params.get("content"),
							paramArray);
				}
				if (StringUtils.isEmpty(content)) {
					text.setVisibility(View.GONE);
				}
				setHtmlText(text, content);
			}
		}
	}
	
	/**
	 * For the "recommend" category with a known cool app, every image tag in the HTML is drawn as
	 * that app's icon, sized to a square of tutorial_icon_size; otherwise images are not resolved.
	 */
	private void setHtmlText(TextView text, String content) {
		if ("recommend".equalsIgnoreCase(params.get(ParamKey.category.name()))) {
			final AppInfo coolApp = ComponentFactory.getComponent(
					OnBoardManager.class).getCoolApp();
			if(coolApp != null){
				text.setText(Html.fromHtml(content, new Html.ImageGetter() {
					@Override
					public android.graphics.drawable.Drawable getDrawable(
							String source) {
						Drawable drawable = coolApp.getIcon();
						int length = activity.getResources().getDimensionPixelOffset(R.dimen.tutorial_icon_size);
						drawable.setBounds(0, 0, length, length);
						return drawable;
					}

				}, null));
			}else{
				text.setText(Html.fromHtml(content));
			}
			
		} else {
			text.setText(Html.fromHtml(content));
		}
	}
	
	/**
	 * Full screen stretches the window to match its parent; otherwise the card's background is
	 * tinted, which needs buildView to have run. The local params here are the window's layout
	 * attributes, not the message map.
	 */
	public void show(boolean fullscreen) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (fullscreen) {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			View view = contentView.findViewById(R.id.card_dialog);
			view.setBackgroundColor(getContext().getResources().getColor(R.color.gray_dark_transparent));
		}

		window.setGravity(Gravity.CENTER);
		
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * build card view by inflate customized view
	 */
	public void buildView() {
		card.inflateCard(activity.getLayoutInflater(), null,
				R.layout.card_dialog_view);
		contentView = card.getView();
		setContentView(contentView);
	}

	/**
	 * Receives button and cancel notifications; every call in the shown code passes 0.
	 */
	public interface ActionListener {

		void onAction(int key);

	}
}
