/*
 * Immutable protocol buffer wrapper for a repeated list of CommunicationMsgItem messages under tag
 * 1. A caller sets a list on the Builder, and build runs it through immutableCopyOf into the final
 * field. The Builder copy constructor uses copyOf, so an existing list can be edited and rebuilt.
 * Equality and hashing depend only on the list: two wrappers with equal items in the same order
 * are equal.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class CommunicationMsgList extends Message {

    public static final List<CommunicationMsgItem> DEFAULT_COMMUNICATIONMSGITEM = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REPEATED)
    public final List<CommunicationMsgItem> communicationMsgItem;

    private CommunicationMsgList(Builder builder) {
        super(builder);
        communicationMsgItem = immutableCopyOf(builder.communicationMsgItem);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommunicationMsgList)) return false;
        return equals(communicationMsgItem, ((CommunicationMsgList) o).communicationMsgItem);
    }

    @Override
    public int hashCode() {
        int hash = hashCode;
        // Cached in the inherited hashCode field, with 0 meaning not computed. Since List.hashCode
        // starts from 1, an empty list caches 1, while a null list returns 0 and is recomputed
        // each time.
        return hash != 0 ? hash : (hashCode = communicationMsgItem != null ? communicationMsgItem.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<CommunicationMsgList> {

        public List<CommunicationMsgItem> communicationMsgItem;

        public Builder() {
        }

        public Builder(CommunicationMsgList message) {
            super(message);
            if (message == null) return;
            this.communicationMsgItem = copyOf(message.communicationMsgItem);
        }

        public Builder communicationMsgItem(List<CommunicationMsgItem> communicationMsgItem) {
            this.communicationMsgItem = communicationMsgItem;
            return this;
        }

        @Override
        public CommunicationMsgList build() {
            return new CommunicationMsgList(this);
        }
    }
}
