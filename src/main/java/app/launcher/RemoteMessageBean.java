/*
 * Holds one remote message as plain mutable fields. The processor turns these fields into event
 * rules: trigger events, condition and action strings, display method, title and content text, and
 * an expiry time. Nothing is validated here, and the processor writes alertCategory back into the
 * bean before it builds the actions.
 */
package app.launcher;

import java.util.Date;

public final class RemoteMessageBean {
	
	private String messageType;
	private Alert.AlertCategory alertCategory;
	/**
	 * Compared case-insensitively with the N and H power categories: N drops the dialog and
	 * home-screen condition, and H selects message-supplied dialog buttons.
	 */
	private String displayMethod;
	private int messageId;
	/**
	 * Pipe-separated trigger names; null or empty becomes the ad-hoc event when the processor maps
	 * it.
	 */
	private String event;
	private String conditions;
	/**
	 * Pipe-separated entries of the form event(label), also copied into the notification state.
	 */
	private String actions;
	private String messageContent;
	private String messageTitle;
	private String additionalParameter;
	/**
	 * Milliseconds since the epoch, as toString's Date shows; zero or less means no expiry
	 * condition is added.
	 */
	private long expireTime;

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public Alert.AlertCategory getAlertCategory() {
		return alertCategory;
	}
	public void setAlertCategory(Alert.AlertCategory alertCategory) {
		this.alertCategory = alertCategory;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getDisplayMethod() {
		return displayMethod;
	}
	public void setDisplayMethod(String displayMethod) {
		this.displayMethod = displayMethod;
	}
	public String getEvent() {
		return event;
	}
	
	public void setEvent(String event) {
		this.event = event;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public String getActions() {
		return actions;
	}
	public void setActions(String actions) {
		this.actions = actions;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getAdditionalParameter() {
		return additionalParameter;
	}
	public void setAdditionalParameter(String additionalParameter) {
		this.additionalParameter = additionalParameter;
	}
	
	@Override
	public String toString() {
		// An unset expireTime of zero still goes through Date, so it prints as the epoch instant.
		return "RemoteMessageBean{" +
				"messageType='" + messageType + '\'' +
				", alertCategory=" + alertCategory +
				", displayMethod='" + displayMethod + '\'' +
				", messageId=" + messageId +
				", event='" + event + '\'' +
				", conditions='" + conditions + '\'' +
				", actions='" + actions + '\'' +
				", messageContent='" + messageContent + '\'' +
				", messageTitle='" + messageTitle + '\'' +
				", additionalParameter='" + additionalParameter + '\'' +
				", expireTime ='" + new Date(expireTime).toString() + '\'' +
				'}';
	}
}
