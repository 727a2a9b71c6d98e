/*
 * Immutable protobuf message, built with the Wire library, that carries one repeated string field
 * of follow-up actions. Callers fill a Builder and call build(), which hands the builder to the
 * private constructor; the constructor stores the list through immutableCopyOf. Builder(message)
 * goes the other way, seeding a new builder from an existing message so it can be edited.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class FollowupActionList extends Message {

    public static final List<String> DEFAULT_FOLLOWUPACTION = Collections.emptyList();

    /**
     * Tag 1 is the wire field number, so renumbering it would stop already encoded messages from
     * matching this field.
     */
    @ProtoField(tag = 1, type = STRING, label = REPEATED)
    public final List<String> followupAction;

    private FollowupActionList(Builder builder) {
        super(builder);
        this.followupAction = immutableCopyOf(builder.followupAction);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FollowupActionList
                && equals(this.followupAction, ((FollowupActionList) o).followupAction);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not computed yet.
        // Following the List contract, a one-element list ["a"] gives 31*1 + 97 = 128, which is
        // stored after the first call.
        int result = hashCode;
        if (result == 0) {
            result = followupAction != null ? followupAction.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<FollowupActionList> {

        public List<String> followupAction;

        public Builder() {
        }

        public Builder(FollowupActionList message) {
            super(message);
            if (message == null)
                return;
            this.followupAction = copyOf(message.followupAction);
        }

        public Builder followupAction(List<String> followupAction) {
            this.followupAction = followupAction;
            return this;
        }

        @Override
        public FollowupActionList build() {
            return new FollowupActionList(this);
        }
    }
}
