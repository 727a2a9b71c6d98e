/*
 * Immutable Wire protobuf message holding the repeated AppMessage entries (tag 1) that an
 * AppCategoryItem carries. The nested Builder collects the list and build constructs it with no
 * required-field check; equality and hashing depend only on that list.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AppList extends Message {

    public static final List<AppMessage> DEFAULT_APPMESSAGE = Collections.emptyList();

    /**
     * List of App Message
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public final List<AppMessage> appMessage;

    private AppList(Builder builder) {
        super(builder);
        this.appMessage = immutableCopyOf(builder.appMessage);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppList)) return false;
        AppList o2 = (AppList) o;
        return equals(appMessage, o2.appMessage);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Memoized like the other messages: the first non-zero result is kept in the inherited
        // hashCode field and returned on later calls.
        return result != 0 ? result : (hashCode = appMessage != null ? appMessage.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<AppList> {

        public List<AppMessage> appMessage;

        public Builder() {
        }

        public Builder(AppList message) {
            super(message);
            // A null message gives a builder whose list is still null.
            if (message == null) return;
            this.appMessage = copyOf(message.appMessage);
        }

        /**
         * List of App Message
         */
        public Builder appMessage(List<AppMessage> appMessage) {
            this.appMessage = appMessage;
            return this;
        }

        @Override
        public AppList build() {
            return new AppList(this);
        }
    }
}
