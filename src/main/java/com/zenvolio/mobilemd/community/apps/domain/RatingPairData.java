/*
 * Immutable Wire protobuf message holding an optional INT32 ratingType and an optional FLOAT
 * ratingValue. The Builder fills both fields and build constructs with no required-field check;
 * equals compares the fields through the null-safe helper, and hashCode combines them with a
 * factor of 37 and caches the result.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RatingPairData extends Message {

    public static final Integer DEFAULT_RATINGTYPE = 0;
    public static final Float DEFAULT_RATINGVALUE = 0F;

    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer ratingType;

    /**
     * Float values compare with Float.equals, so NaN equals NaN while 0.0F and -0.0F are unequal
     * and hash differently.
     */
    @ProtoField(tag = 2, type = Datatype.FLOAT)
    public final Float ratingValue;

    private RatingPairData(Builder builder) {
        super(builder);
        this.ratingType = builder.ratingType;
        this.ratingValue = builder.ratingValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RatingPairData)) return false;
        RatingPairData o2 = (RatingPairData) o;
        return equals(ratingType, o2.ratingType)
                && equals(ratingValue, o2.ratingValue);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ratingType != null ? ratingType.hashCode() : 0;
            // Float.hashCode uses the float's bit pattern: ratingType 1 and ratingValue 0F give 1
            // * 37 + 0 = 37.
            result = result * 37 + (ratingValue != null ? ratingValue.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RatingPairData> {

        public Integer ratingType;
        public Float ratingValue;

        public Builder() {
        }

        public Builder(RatingPairData message) {
            super(message);
            if (message == null) return;
            this.ratingType = message.ratingType;
            this.ratingValue = message.ratingValue;
        }

        public Builder ratingType(Integer ratingType) {
            this.ratingType = ratingType;
            return this;
        }

        public Builder ratingValue(Float ratingValue) {
            this.ratingValue = ratingValue;
            return this;
        }

        @Override
        public RatingPairData build() {
            return new RatingPairData(this);
        }
    }
}
