/*
 * Converts downloaded message beans into event rules and registers each rule with the rule mapper
 * under every mapped trigger event. For each message, the condition list (caller conditions,
 * home-screen, shown-once and expiry checks) and the action list (mark shown, notification,
 * optional dialog) are built as text and parsed. Title and content text are stored in the remote
 * string manager under keys derived from the message id. The two suffix fields are shared state
 * and must be set before the action builders run.
 */
package app.launcher;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class RemoteMessageProcessor {
    private static final String TAG = "RemoteMessageProcessor";

    /**
     * Per-message key suffixes written by processMessages and read by both action builders, so the
     * instance is not meant for concurrent use.
     */
    private String actionKeySuffix = "";
    private String contentKeySuffix = "";


    /**
     * Turns the remote message beans into ECA rule conditions and actions
     * and registers them.
     * @param messageSource
     */
    public void processMessages(final List<RemoteMessageBean> messageSource) {
        // Null or empty input returns at once and registers nothing.
        if (messageSource == null || messageSource.size() == 0) {
            return;
        }
        for (RemoteMessageBean msgBean: messageSource) {
        	try {
	            Logger.d(TAG, "message:" + msgBean.toString());
	            // Unknown event names are dropped, so this list can be empty; in that case no rule
	            // is registered, but the strings are still saved and the flag is still reset.
	            List<String> events = mapEventNames(msgBean.getEvent(),msgBean.getMessageId());
	            EventRule eventRule = new EventRule();
	            eventRule.setConditions(buildConditions(msgBean));// conditions from remote message
	            // Must run before buildActionMap, whose builders embed these suffixes. For
	            // example, id 42 gives "42-t" and "42-c".
	            actionKeySuffix = msgBean.getMessageId()+"-t";
	            contentKeySuffix = msgBean.getMessageId()+"-c";

	            // The map holds the single key "actions_true", so the loop below sets one action
	            // list on the rule.
	            Map<String, List<EventRuleDetail>> actionMap = buildActionMap(msgBean);
	            for (String key : actionMap.keySet()) {
	            	eventRule.setActions(key, actionMap.get(key));
	            }

	            // Each event gets its own one-entry map, but all events share the same EventRule
	            // instance.
	            for (final String event : events ) {
	            	final Map<String,EventRule> actionsRulesMap = new HashMap<String, EventRule>();
	            	actionsRulesMap.put(event, eventRule);
	            	registerActions(actionsRulesMap);
	            }
	            // The title is stored under the "-t" suffix here, and buildNotificationAction also
	            // stores it under "-n".
	            String messageTitle = msgBean.getMessageTitle();
	            if (!StringUtils.isEmpty(messageTitle)) {
	            	saveMessageString(actionKeySuffix, messageTitle);
	            }
	            String messageContent = msgBean.getMessageContent();
	            if (!StringUtils.isEmpty(messageContent)) {
	            	saveMessageString(contentKeySuffix, messageContent);
	            }
	            
	            // mark this message's already shown flag as false
	            markAlreadyShown(msgBean.getMessageId());
	            
	            //If this is onboarding triggered message
	            if (events != null && events.size() > 0 && events.get(0).equals("eca.AD-HOC")) {
	            	// An ad-hoc message is fired at once after its rule is registered, instead of
	            	// waiting for a launcher event.
	            	EventUtil.sendAction(ApplicationMobileMD.getAppContext(), "eca.AD-HOC");
	            }
        	} catch (final RuleException re) {
        		// A RuleException ends only the current message; work already done for it stays in
        		// place, and the loop goes on with the next bean.
        		Logger.w(TAG, "Found Exception : "+re.getMessage() + " for "+msgBean.getMessageId());
        	}
        }
    }

    
    // mark this message's already shown flag as false
    private void markAlreadyShown(final int messageId) {
        // Writes alreadyShown as the text "false" for this id. The condition built in
        // buildConditions compares against that same value.
        final LocationInfoDataAccess.RemoteMessage msg = new LocationInfoDataAccess.RemoteMessage();
        msg.messageId = messageId;
        msg.key = "alreadyShown";
        msg.dataType = "Boolean";
        msg.value = "false";
        LocationInfoDataAccess.getInstance().saveMessage(msg);
    }
    
    private Map<String, List<EventRuleDetail>> buildActionMap(RemoteMessageBean bean) {
    	// Insertion order is irrelevant because there is only one key.
    	Map<String, List<EventRuleDetail>> actionsMap = new WeakHashMap<String, List<EventRuleDetail>>();
    	List<EventRuleDetail> displayActionList = new ArrayList<EventRuleDetail>();
    	// The mark-shown action goes first, ahead of the display actions.
    	displayActionList.add(alreadyShownAction(bean.getMessageId()));
    	
    	// Overwrites whatever category the caller set, so every notification built from here uses
    	// this category.
    	bean.setAlertCategory(Alert.AlertCategory.MOBIE_GRAMS_DIALOG);
    	// Notification action is always added
        String notificationActioin = buildNotificationAction(bean);
        if(notificationActioin!=null) {
        	displayActionList.add(EventRuleDetail.parse(notificationActioin));
        }

        // Custom dialog action unless the display method is N
        if(!ConditionKeys.PowerCategory.N.name().equalsIgnoreCase(bean.getDisplayMethod())) {
        	String noticesAction = buildCustomDialogAction(bean);
	        if(noticesAction != null) {
	        	displayActionList.add(EventRuleDetail.parse(noticesAction));
	        }
        }
        // All display actions run under one key; a null builder result just leaves that action
        // out.
        actionsMap.put("actions_true", displayActionList);
    	return actionsMap;
    }
    
	private EventRuleDetail alreadyShownAction(int messageId) {
		// Example for id 42: RemoteMessageManageAction(key=alreadyShown,value=true,messageId=42);
		// this is the counterpart of the shown-once condition.
		return EventRuleDetail.parse("RemoteMessageManageAction" + 
				"(key=alreadyShown,value=true,"+ConditionKeys.ParamKey.messageId.name()+"="+messageId+")");
	}

	/**
	 * Builds one NotificationAction text. Its state parameter packs type, flag, three string keys,
	 * an optional recommend marker, the id and the actions into a pipe-separated value.
	 */
	private String buildNotificationAction(final RemoteMessageBean msgBean) {
	        final StringBuilder notificationActionValue = new StringBuilder();
	        notificationActionValue.append("NotificationAction(");
	        
			final Alert.AlertCategory category;
			Alert.AlertCategory alertCategory = msgBean.getAlertCategory();
			if(alertCategory == null) {
				alertCategory = Alert.AlertCategory.MOBIE_GRAMS_DIALOG;
			} 
			category = alertCategory;
			
			if(category == null) {
				Logger.w(TAG, "no corrected Category");
				return null;
			} else {
				notificationActionValue.append("category="+category);
			}
			
			// Only message type S gets the social-share sub-category.
			if(OnBoardType.S.name().equalsIgnoreCase(msgBean.getMessageType())) {
				
				notificationActionValue.append(",subCategory="+Alert.AlertSubCategory.SOCIAL_SHARE.name());
			
			}
	        String messageTitle = msgBean.getMessageTitle();  
	        String titleKeySuffix = msgBean.getMessageId()+"-n";
	        if (!StringUtils.isEmpty(messageTitle)) {
	        	saveMessageString(titleKeySuffix, messageTitle);
	        }
			// Uses the suffix fields set by processMessages; if they were not set for this
			// message, the state would point at another message's strings.
			notificationActionValue.append(",state="+msgBean.getMessageType()+"|Y|"+titleKeySuffix+"|"+actionKeySuffix+"|"+contentKeySuffix);

            notificationActionValue.append("|");
            String additionalParameter = msgBean.getAdditionalParameter();
            // The slot after the content key holds "recommend" or stays empty, so the pipe count
            // stays fixed either way.
            if (additionalParameter != null && additionalParameter.trim().length() > 0) {
                notificationActionValue.append("recommend");
            }

            notificationActionValue.append("|"+msgBean.getMessageId());
	        //add action to state
			String actions = msgBean.getActions();
	        if(!StringUtils.isEmpty(actions)) {
				// Commas would split the surrounding parameter list and pipes would shift the
				// state fields. For example, a(b,c)|d(e) becomes a(b&@c)@@d(e).
				String stateActions = actions.replaceAll(",", "&@");
				stateActions = stateActions.replaceAll("\\|", "@@");//replace '|' with '@@' in state
		    	notificationActionValue.append("|"+stateActions);
	        }
	        
	        notificationActionValue.append(","+ConditionKeys.ParamKey.displayMethod.name()+"="+msgBean.getDisplayMethod());
	        notificationActionValue.append(",priority=2");
	        notificationActionValue.append(","+ConditionKeys.StateKey.expireTime.name()+"="+msgBean.getExpireTime());
	        // The closing parenthesis ends the action text started above.
	        notificationActionValue.append(", "+ConditionKeys.ParamKey.messageId.name() + "=" + msgBean.getMessageId() + ")");
	        
        return notificationActionValue.toString();
    }

    /**
     * Builds the dialog action text. Display method H takes buttons, title and content from the
     * message; any other method uses fixed resource values.
     */
    private String buildCustomDialogAction(RemoteMessageBean msgBean) {
    	StringBuilder noticesActionValue = new StringBuilder();
    	noticesActionValue.append("CustomziedDialogPopAction(");
    	noticesActionValue.append("messageType="+msgBean.getMessageType());
    	noticesActionValue.append(","+ConditionKeys.ParamKey.displayMethod.name()+"="+msgBean.getDisplayMethod());

    	// display methods other than H get the default actions and title
    	if (!ConditionKeys.PowerCategory.H.name().equalsIgnoreCase(msgBean.getDisplayMethod())) {
    		
    		// Fixed numeric resource identifiers paired position by position with the events on
    		// the next line.
    		noticesActionValue.append(",actions=2131166264|2131166240");
    		noticesActionValue.append(",events=cancel|"+OnboardingAction.GO_TO_NOTIFICATION.getKey());
    		noticesActionValue.append(", title=2131165926");

    	} else {

        	String actions = msgBean.getActions();
			if(!StringUtils.isEmpty(actions)) {
				List<String> events = new ArrayList<String>();
				List<String> actionList = new ArrayList<String>();
    			// Each entry is expected to look like event(label). Entries without "(" are
    			// skipped, and only the text between the first "(" and the last character is kept.
    			String[] actionArray = actions.split("\\|");
		    	if(actionArray != null && actionArray.length > 0) {
		    		for(String action : actionArray) {
		    			String[] detail = action.split("\\(");
		    			if(detail != null && detail.length > 1) {
		    				events.add(detail[0]);
		    				String name = detail[1];
		    				// Drops the final character, taken to be ")". For example, "Close)"
		    				// becomes "Close".
		    				name = name.substring(0, name.length()-1);
		    				actionList.add(name);
		    			}
		    		}
		    	}
		    	// Events and actionList stay index-aligned, so the Nth event here pairs with the
		    	// Nth name in the actions list.
		    	if (events.size() > 0) {
		    		int index = 0;
		    		noticesActionValue.append(", events=");
		    		for (String eventName : events) {
		    			if (index > 0) {
		    				noticesActionValue.append("|");
		    			}
		    			// Remote event names are translated case-insensitively into onboarding
		    			// action keys; close_action and the view-later key both become cancel.
		    			if (OnboardingAction.IGNORE.getKey().equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.IGNORE.getKey());
	    				} else if ("close_action".equalsIgnoreCase(eventName) 
	    						|| OnboardingAction.VIEW_LATER.getKey().equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.CANCEL.getKey());
	    				} else if ("set_as_homescreen".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.SET_HOMESCREEN.getKey());
	    				} else if ("setup_location".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.GO_TO_LOCATION.getKey());
	    				} else if ("goto_preference".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.GO_TO_PREFERENCE.getKey());
	    				} else if ("send_feedback".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.SEND_FEEDBACK.getKey());
	    				} else if ("rate_mobie".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.RATE_MOBIE.getKey());
	    				} else if ("set_bedtime_mode".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.SET_BEDTIME.getKey());
	    				} else if ("clear_cache".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.CLEAR_CACHE.getKey());
	    				} else if ("install_now".equalsIgnoreCase(eventName)) {
	    					noticesActionValue.append(OnboardingAction.APP_INSTALL.getKey());
	    				} else {
	    					Logger.w(TAG, "no matched ECA action corresponding event for "+eventName);
	    					// Skipping here also drops the matching action name and the pipe written
	    					// above, so the two pipe lists stay paired.
	    					if (index > 0) {
	    						noticesActionValue.setLength(noticesActionValue.length() - 1);
	    					}
	    					// Since index only advances on matches, it equals this event's
	    					// position among the surviving names, so the label removed is the one
	    					// paired with this event.
	    					actionList.remove(index);
	    					continue;
	    				}
		    			index++;
		    		}
		    	}
		    	// Example: set_as_homescreen(Set)|close_action(Close) yields the two
		    	// set-homescreen and cancel keys for events and actions=Set|Close.
		    	if (actionList.size() > 0) {
		    		int index = 0;
		    		noticesActionValue.append(", actions=");
		    		for (String actionName : actionList) {
		    			if (index > 0) {
		    				noticesActionValue.append("|");
		    			}
		    			noticesActionValue.append(actionName);
		    			index++;
		    		}
		    	}
			}

    		// These keys match the strings processMessages stores under the same suffixes.
    		noticesActionValue.append(", title=R_"+actionKeySuffix);
    		noticesActionValue.append(", content=R_"+contentKeySuffix);
    		
    		// A non-blank extra parameter marks the dialog as category recommend, mirroring the
    		// marker in the notification state.
    		String additionalParameter = msgBean.getAdditionalParameter();
    		if (additionalParameter != null && additionalParameter.trim().length() > 0) {
    			noticesActionValue.append(",");
    			noticesActionValue.append(ConditionKeys.ParamKey.category.name());
    			noticesActionValue.append("=");
    			noticesActionValue.append("recommend");
    		}
    	}
    	
        noticesActionValue.append(", "+ConditionKeys.ParamKey.messageId.name()+"="+msgBean.getMessageId()+")");
    	return noticesActionValue.toString();
	}

	/**
	 * Builds the rule's conditions in order: optional recommend-app check, caller conditions,
	 * home-screen check, shown-once check, then expiry.
	 */
	private List<EventRuleDetail> buildConditions(final RemoteMessageBean msgBean) {
        String originalConditionStr = msgBean.getConditions();
        String additionalParameter = msgBean.getAdditionalParameter();
        // Example: parameter pkg=a and conditions X(k=1) give
        // RecommendAppFoundCondition(expected=N,pkg=a)|X(k=1) before the split.
        if (additionalParameter != null && additionalParameter.trim().length() > 0) {
            StringBuilder parameterConditionBuilder = new StringBuilder();
            parameterConditionBuilder.append("RecommendAppFoundCondition(");
            parameterConditionBuilder.append(ConditionKeys.ParamKey.expected.name());
            parameterConditionBuilder.append("=N,");
            parameterConditionBuilder.append(additionalParameter);
            parameterConditionBuilder.append(")");
            if (originalConditionStr != null && originalConditionStr.trim().length() > 0) {
                parameterConditionBuilder.append("|");
                parameterConditionBuilder.append(originalConditionStr);
            }
            originalConditionStr = parameterConditionBuilder.toString();
        }
        
		final List<EventRuleDetail> returnList = new ArrayList<EventRuleDetail>();
		
        if (!StringUtils.isEmpty(originalConditionStr)) 
        {
        	String[] conditions = originalConditionStr.split("\\|");
        	
        	for(String condition:conditions) {
        		// Ad_hoc is a marker that only the event mapping uses, so it is skipped instead of
        		// parsed.
        		if ("Ad_hoc".equalsIgnoreCase(condition)) {
        			Logger.i(TAG, "This is a Ad_hoc conditions, so ignore it!");
        		} else {
        			returnList.add(EventRuleDetail.parse(condition));
        		}
        	}
        }

        // Add home screen condition unless the display method is N
        String displayMethod = msgBean.getDisplayMethod();
        // Display method N skips the home-screen condition, which matches the dialog being left
        // out in buildActionMap.
        if (!ConditionKeys.PowerCategory.N.name().equalsIgnoreCase(displayMethod)) {
        	returnList.add(EventRuleDetail.parse("LauncherHomeScreenCondition"
        			+"(showMessageNow=true, displayMethod="+displayMethod+")"));
        }

        // Always add Already shown condition
        int messageId = msgBean.getMessageId();
        // Always present, so a message only fires while its alreadyShown value is false.
        returnList.add(EventRuleDetail.parse("RemoteMessageShownOnceCheckCondition" + 
        		"(key=alreadyShown,value=false,"+ConditionKeys.ParamKey.messageId.name()+"="+messageId+")"));

    	long expireDate = msgBean.getExpireTime();
    	if (expireDate > 0) {
    		// Formats the expiry in the default time zone to minute precision; operator lt
    		// compares the client time against it.
    		String stringNow = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(expireDate));
    		returnList.add(EventRuleDetail.parse("ClientTimeCondition" + "("+ConditionKeys.ParamKey.dateTime.name()
    				+ "=" + stringNow + "," + ConditionKeys.ParamKey.operator.name() + "=lt)"));
    	}

        return returnList;
    }
    
    /**
     * Maps remote event names case-insensitively to rule event names; an empty name yields only
     * the ad-hoc event, and unknown names are logged and dropped.
     */
    private List<String> mapEventNames(String eventName, int messageId) {
    	final List<String> events;
    	if(StringUtils.isEmpty(eventName)) {
    		events = new ArrayList<String>();
    		// no event given: use the ad-hoc event
    		events.add("eca.AD-HOC");//for onboarding Ad-hoc
    	}else {
    		// "Open_Home|Foo" gives just eca.MOBIE_LAUNCHED, because Foo matches no branch.
    		String[] eventArray = eventName.split("\\|");
    		events = new ArrayList<String>();
    		for(String event : eventArray) {
	    		final String correctedEventName;
				if ("Open_Home".equalsIgnoreCase(event)) {
					correctedEventName = "eca.MOBIE_LAUNCHED";								
				} else if ("Exit_Location_Setup".equalsIgnoreCase(event)) {
					correctedEventName = "eca.EXIT_LOCATION_SETUP";								
				} else if ("Exit_Settings".equalsIgnoreCase(event)) {
					correctedEventName = "eca.EXIT_SETTINGS";								
				} else if ("Exit_Avatar".equalsIgnoreCase(event)) {
					correctedEventName = "eca.EXIT_AVATAR";								
				} else {
					Logger.w(TAG, "no matched ECA event for message "+messageId+event);
					continue;
				}
				events.add(correctedEventName);
    		}
    	}
		return events;
    }

    /**
     * Registers the rule of each event with the rule mapper.
     *
     * @param actionsRulesMap
     */
    public void registerActions(final Map<String, EventRule> actionsRulesMap) {
        // Each entry is added separately, so a map with several events registers the same rule
        // several times.
        for (final String event : actionsRulesMap.keySet()) {
            final EventRule rule = actionsRulesMap.get(event);
            RuleMapper.getInstance().addRule(event, rule);
        }
    }

    public void saveMessageString(final String key, final String value)
    {
    	// Key and value are passed through unchanged; the key is a suffix such as "42-t" that the
    	// dialog text refers to as R_42-t.
    	ComponentFactory.getComponent(RemoteStringManager.class).putString(key, value);
    }
}
