/*
 * Immutable Wire protobuf message holding two optional INT32 values, ratingType and ratingValue;
 * it differs from RatingPairData only in that ratingValue is an integer rather than a FLOAT. The
 * Builder fills the fields and build constructs with no required-field check; equals compares both
 * fields and hashCode combines them with a factor of 37.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RatingPair extends Message {

    public static final Integer DEFAULT_RATINGTYPE = 0;
    public static final Integer DEFAULT_RATINGVALUE = 0;

    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer ratingType;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer ratingValue;

    private RatingPair(Builder builder) {
        super(builder);
        this.ratingType = builder.ratingType;
        this.ratingValue = builder.ratingValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RatingPair)) return false;
        RatingPair o2 = (RatingPair) o;
        return equals(ratingType, o2.ratingType)
                && equals(ratingValue, o2.ratingValue);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: ratingType 2 and ratingValue 5 give 2 * 37 + 5 = 79, cached in the
            // inherited field; two nulls give 0, which is recomputed on each call since 0 marks no
            // cached value.
            result = ratingType != null ? ratingType.hashCode() : 0;
            result = result * 37 + (ratingValue != null ? ratingValue.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RatingPair> {

        public Integer ratingType;
        public Integer ratingValue;

        public Builder() {
        }

        public Builder(RatingPair message) {
            super(message);
            if (message == null) return;
            this.ratingType = message.ratingType;
            this.ratingValue = message.ratingValue;
        }

        public Builder ratingType(Integer ratingType) {
            this.ratingType = ratingType;
            return this;
        }

        public Builder ratingValue(Integer ratingValue) {
            this.ratingValue = ratingValue;
            return this;
        }

        @Override
        public RatingPair build() {
            return new RatingPair(this);
        }
    }
}
