/*
 * Immutable protocol buffer message for one communication message. It has a required int64 key,
 * optional string fields for type, title, content, display and trigger data, three nested list
 * messages, an expiry time, and a byte payload. Values are set on the nested Builder. Its build
 * checks required fields before the private constructor copies every builder field unchanged into
 * final fields. equals and hashCode cover all fourteen fields in tag order, and the hash is cached
 * after first use. CommunicationMsgList collects these items.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CommunicationMsgItem extends Message {

    /**
     * Defaults for the optional string fields. The constructor does not substitute them, so a
     * field left unset on the Builder stays null on the built message.
     */
    public static final String DEFAULT_MESSAGETYPE = "";
    public static final String DEFAULT_ANDROIDNOTIFYSUPPORTED = "";
    public static final String DEFAULT_MESSAGETITLE = "";
    public static final String DEFAULT_MESSAGECONTENT = "";
    public static final String DEFAULT_DISPLAYMETHOD = "";
    public static final String DEFAULT_TRIGGEREVENT = "";
    public static final String DEFAULT_ANDROIDNOTIFYCONTENT = "";
    public static final String DEFAULT_RECAPPNAME = "";

    public static final Long DEFAULT_MESSAGESKEY = 0L;
    public static final Long DEFAULT_EXPIREDTIME = 0L;

    /**
     * Empty nested messages built at class load, one per nested list type, so each default is a
     * real instance rather than null.
     */
    public static final TriggerConditionList DEFAULT_TRIGGERCONDITIONLIST = new TriggerConditionList.Builder().build();
    public static final FollowupActionList DEFAULT_FOLLOWUPACTIONLIST = new FollowupActionList.Builder().build();
    public static final AdditionalParamList DEFAULT_ADDITIONALPARAMLIST = new AdditionalParamList.Builder().build();

    public static final ByteString DEFAULT_RECAPPICON = ByteString.EMPTY;

    /**
     * The only field marked REQUIRED, so it is the one the required-field check in build looks at.
     * Tag numbers identify fields in encoded data, so changing one breaks reading data written
     * under the old number.
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long messageSkey;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String messageType;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String androidNotifySupported;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String messageTitle;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String messageContent;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String displayMethod;

    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String triggerEvent;

    /**
     * Tags 8 to 10 hold nested messages by reference. Both the Builder copy constructor and this
     * class's constructor pass them along unchanged, so a message and its copies share the same
     * nested instances.
     */
    @ProtoField(tag = 8)
    public final TriggerConditionList triggerConditionList;

    @ProtoField(tag = 9)
    public final FollowupActionList followupActionList;

    @ProtoField(tag = 10)
    public final AdditionalParamList additionalParamList;

    @ProtoField(tag = 11, type = Datatype.STRING)
    public final String androidNotifyContent;

    @ProtoField(tag = 12, type = Datatype.INT64)
    public final Long expiredTime;

    @ProtoField(tag = 13, type = Datatype.STRING)
    public final String recAppName;

    /**
     * Raw bytes held as an immutable ByteString. An icon never set on the Builder is null here,
     * not DEFAULT_RECAPPICON.
     */
    @ProtoField(tag = 14, type = Datatype.BYTES)
    public final ByteString recAppIcon;

    /**
     * Private, so instances come only from Builder.build, after messageSkey has passed the
     * required-field check.
     */
    private CommunicationMsgItem(Builder builder) {
        super(builder);
        messageSkey = builder.messageSkey;
        messageType = builder.messageType;
        androidNotifySupported = builder.androidNotifySupported;
        messageTitle = builder.messageTitle;
        messageContent = builder.messageContent;
        displayMethod = builder.displayMethod;
        triggerEvent = builder.triggerEvent;
        triggerConditionList = builder.triggerConditionList;
        followupActionList = builder.followupActionList;
        additionalParamList = builder.additionalParamList;
        androidNotifyContent = builder.androidNotifyContent;
        expiredTime = builder.expiredTime;
        recAppName = builder.recAppName;
        recAppIcon = builder.recAppIcon;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared in tag order with the inherited two-argument equals helper, stopping
        // at the first mismatch. Because the class is final, the instanceof test matches exactly
        // this type.
        if (!(o instanceof CommunicationMsgItem)) return false;
        CommunicationMsgItem other = (CommunicationMsgItem) o;
        return equals(messageSkey, other.messageSkey)
                && equals(messageType, other.messageType)
                && equals(androidNotifySupported, other.androidNotifySupported)
                && equals(messageTitle, other.messageTitle)
                && equals(messageContent, other.messageContent)
                && equals(displayMethod, other.displayMethod)
                && equals(triggerEvent, other.triggerEvent)
                && equals(triggerConditionList, other.triggerConditionList)
                && equals(followupActionList, other.followupActionList)
                && equals(additionalParamList, other.additionalParamList)
                && equals(androidNotifyContent, other.androidNotifyContent)
                && equals(expiredTime, other.expiredTime)
                && equals(recAppName, other.recAppName)
                && equals(recAppIcon, other.recAppIcon);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // 0 in the inherited hashCode field means not yet computed. A hash that really works out
        // to 0 is therefore recomputed on each call.
        if (result == 0) {
            // Each null field contributes 0. With only messageSkey set to 5L, the running value is
            // 5, then 185 after messageType, then 6845 after androidNotifySupported. It goes on
            // multiplying by 37 thirteen times in all, with int overflow wrapping silently.
            result = messageSkey != null ? messageSkey.hashCode() : 0;
            result = result * 37 + (messageType != null ? messageType.hashCode() : 0);
            result = result * 37 + (androidNotifySupported != null ? androidNotifySupported.hashCode() : 0);
            result = result * 37 + (messageTitle != null ? messageTitle.hashCode() : 0);
            result = result * 37 + (messageContent != null ? messageContent.hashCode() : 0);
            result = result * 37 + (displayMethod != null ? displayMethod.hashCode() : 0);
            result = result * 37 + (triggerEvent != null ? triggerEvent.hashCode() : 0);
            result = result * 37 + (triggerConditionList != null ? triggerConditionList.hashCode() : 0);
            result = result * 37 + (followupActionList != null ? followupActionList.hashCode() : 0);
            result = result * 37 + (additionalParamList != null ? additionalParamList.hashCode() : 0);
            result = result * 37 + (androidNotifyContent != null ? androidNotifyContent.hashCode() : 0);
            result = result * 37 + (expiredTime != null ? expiredTime.hashCode() : 0);
            result = result * 37 + (recAppName != null ? recAppName.hashCode() : 0);
            result = result * 37 + (recAppIcon != null ? recAppIcon.hashCode() : 0);
            // The cache is written last, so a concurrent caller that reads 0 simply recomputes the
            // same value.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder with one public field per message field. Fields can be assigned directly or
     * through the chained setters, and nothing is checked until build.
     */
    public static final class Builder extends Message.Builder<CommunicationMsgItem> {

        public Long messageSkey;
        public String messageType;
        public String androidNotifySupported;
        public String messageTitle;
        public String messageContent;
        public String displayMethod;
        public String triggerEvent;
        public TriggerConditionList triggerConditionList;
        public FollowupActionList followupActionList;
        public AdditionalParamList additionalParamList;
        public String androidNotifyContent;
        public Long expiredTime;
        public String recAppName;
        public ByteString recAppIcon;

        public Builder() {
        }

        /**
         * Copy constructor for editing an existing message. When message is null the field copies
         * are skipped; otherwise each field, including the three nested messages, is copied by
         * reference.
         */
        public Builder(CommunicationMsgItem message) {
            super(message);
            if (message == null) return;
            this.messageSkey = message.messageSkey;
            this.messageType = message.messageType;
            this.androidNotifySupported = message.androidNotifySupported;
            this.messageTitle = message.messageTitle;
            this.messageContent = message.messageContent;
            this.displayMethod = message.displayMethod;
            this.triggerEvent = message.triggerEvent;
            this.triggerConditionList = message.triggerConditionList;
            this.followupActionList = message.followupActionList;
            this.additionalParamList = message.additionalParamList;
            this.androidNotifyContent = message.androidNotifyContent;
            this.expiredTime = message.expiredTime;
            this.recAppName = message.recAppName;
            this.recAppIcon = message.recAppIcon;
        }

        /**
         * Each setter stores its argument as given and returns this for chaining. Passing null
         * clears the field; for messageSkey, that makes build fail its required-field check.
         */
        public Builder messageSkey(Long messageSkey) {
            this.messageSkey = messageSkey;
            return this;
        }

        public Builder messageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder androidNotifySupported(String androidNotifySupported) {
            this.androidNotifySupported = androidNotifySupported;
            return this;
        }

        public Builder messageTitle(String messageTitle) {
            this.messageTitle = messageTitle;
            return this;
        }

        public Builder messageContent(String messageContent) {
            this.messageContent = messageContent;
            return this;
        }

        public Builder displayMethod(String displayMethod) {
            this.displayMethod = displayMethod;
            return this;
        }

        public Builder triggerEvent(String triggerEvent) {
            this.triggerEvent = triggerEvent;
            return this;
        }

        public Builder triggerConditionList(TriggerConditionList triggerConditionList) {
            this.triggerConditionList = triggerConditionList;
            return this;
        }

        public Builder followupActionList(FollowupActionList followupActionList) {
            this.followupActionList = followupActionList;
            return this;
        }

        public Builder additionalParamList(AdditionalParamList additionalParamList) {
            this.additionalParamList = additionalParamList;
            return this;
        }

        public Builder androidNotifyContent(String androidNotifyContent) {
            this.androidNotifyContent = androidNotifyContent;
            return this;
        }

        public Builder expiredTime(Long expiredTime) {
            this.expiredTime = expiredTime;
            return this;
        }

        public Builder recAppName(String recAppName) {
            this.recAppName = recAppName;
            return this;
        }

        public Builder recAppIcon(ByteString recAppIcon) {
            this.recAppIcon = recAppIcon;
            return this;
        }

        @Override
        public CommunicationMsgItem build() {
            // Checks the fields marked REQUIRED, here only messageSkey, before constructing. Every
            // optional field may still be null.
            checkRequiredFields();
            return new CommunicationMsgItem(this);
        }
    }
}
