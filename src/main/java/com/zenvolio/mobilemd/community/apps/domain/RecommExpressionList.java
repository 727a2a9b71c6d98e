/*
 * Immutable Wire protobuf message wrapping a repeated list of RecommExpressionItem messages under
 * tag 1, built through its nested Builder. The list is taken from the builder in read-only form.
 * Equality and the cached hash depend only on that list.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RecommExpressionList extends Message {

    public static final List<RecommExpressionItem> DEFAULT_RECOMMEXPRESSIONITEM = Collections.emptyList();

    /**
     * 아이템 리스트
     */
    @ProtoField(label = Label.REPEATED, tag = 1)
    public final List<RecommExpressionItem> recommExpressionItem;

    /**
     * No required-field check runs for the list itself, so it may be empty. Each element passed
     * the required-field check when its own builder built it, since that is the only way to
     * construct one.
     */
    private RecommExpressionList(Builder builder) {
        super(builder);
        this.recommExpressionItem = immutableCopyOf(builder.recommExpressionItem);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RecommExpressionList)) return false;
        return equals(recommExpressionItem, ((RecommExpressionList) other).recommExpressionItem);
    }

    @Override
    public int hashCode() {
        // Cached in the base class's hashCode field, with 0 meaning not computed. An empty list
        // hashes to 1 under the List contract, so it is cached after the first call.
        int result = hashCode;
        if (result == 0) {
            result = recommExpressionItem != null ? recommExpressionItem.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RecommExpressionList> {

        /**
         * 아이템 리스트
         */
        public List<RecommExpressionItem> recommExpressionItem;

        public Builder() {
        }

        /**
         * Starts from the existing items through the base class's copyOf, so entries can be added
         * or removed before building a new list message. A null message leaves the list unset.
         */
        public Builder(RecommExpressionList message) {
            super(message);
            if (message == null) return;
            this.recommExpressionItem = copyOf(message.recommExpressionItem);
        }

        public Builder recommExpressionItem(List<RecommExpressionItem> recommExpressionItem) {
            this.recommExpressionItem = recommExpressionItem;
            return this;
        }

        @Override
        public RecommExpressionList build() {
            return new RecommExpressionList(this);
        }
    }
}
