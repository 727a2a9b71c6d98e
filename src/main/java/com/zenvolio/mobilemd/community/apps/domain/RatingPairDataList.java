/*
 * Immutable Wire protobuf message holding one repeated field of RatingPairData messages under tag
 * 1. The nested Builder collects the list, and build() turns it into the message. A message can be
 * passed back into a Builder to derive an edited copy. Equality and the cached hash depend only on
 * the list.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RatingPairDataList extends Message {

    public static final List<RatingPairData> DEFAULT_RATINGPAIRDATA = Collections.emptyList();

    /**
     * 아이템 리스트
     */
    @ProtoField(label = Label.REPEATED, tag = 1)
    public final List<RatingPairData> ratingPairData;

    /**
     * The builder's list goes through the base class's immutableCopyOf rather than being stored
     * directly, so the message's field is read-only to callers.
     */
    private RatingPairDataList(Builder builder) {
        super(builder);
        this.ratingPairData = immutableCopyOf(builder.ratingPairData);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RatingPairDataList)) return false;
        return equals(ratingPairData, ((RatingPairDataList) other).ratingPairData);
    }

    @Override
    public int hashCode() {
        // The base class's hashCode field is the cache, and 0 means not yet computed. An empty
        // list hashes to 1 under the List contract, so that value is cached after the first call.
        // A null list gives 0 and is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = ratingPairData != null ? ratingPairData.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RatingPairDataList> {

        /**
         * 아이템 리스트
         */
        public List<RatingPairData> ratingPairData;

        public Builder() {
        }

        public Builder(RatingPairDataList message) {
            super(message);
            if (message == null) return;
            this.ratingPairData = copyOf(message.ratingPairData);
        }

        public Builder ratingPairData(List<RatingPairData> ratingPairData) {
            this.ratingPairData = ratingPairData;
            return this;
        }

        @Override
        public RatingPairDataList build() {
            return new RatingPairDataList(this);
        }
    }
}
