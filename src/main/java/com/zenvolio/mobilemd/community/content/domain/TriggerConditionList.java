/*
 * Immutable Wire protobuf message holding a single repeated string field of trigger conditions. A
 * Builder collects the list, and build() passes the builder to the private constructor, which
 * keeps the list through immutableCopyOf. Builder(message) seeds a builder from an existing
 * message.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class TriggerConditionList extends Message {

    public static final List<String> DEFAULT_TRIGGERCONDITION = Collections.emptyList();

    @ProtoField(tag = 1, type = STRING, label = REPEATED)
    public final List<String> triggerCondition;

    private TriggerConditionList(Builder builder) {
        super(builder);
        this.triggerCondition = immutableCopyOf(builder.triggerCondition);
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal when both are of this class and their lists match through the
        // base class's equals helper. The hashCode below must agree with this test.
        return o instanceof TriggerConditionList
                && equals(this.triggerCondition, ((TriggerConditionList) o).triggerCondition);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null list hashes to 0, so its hash is recomputed on every call. An empty list
            // hashes to 1 and is cached.
            result = triggerCondition != null ? triggerCondition.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<TriggerConditionList> {

        public List<String> triggerCondition;

        public Builder() {
        }

        public Builder(TriggerConditionList message) {
            super(message);
            // If the message is null, the method returns right after super, leaving an empty
            // builder.
            if (message == null)
                return;
            this.triggerCondition = copyOf(message.triggerCondition);
        }

        public Builder triggerCondition(List<String> triggerCondition) {
            this.triggerCondition = triggerCondition;
            return this;
        }

        @Override
        public TriggerConditionList build() {
            return new TriggerConditionList(this);
        }
    }
}
