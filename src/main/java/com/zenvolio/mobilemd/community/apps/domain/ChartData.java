/*
 * Immutable Wire protobuf message pairing an optional INT64 dateInEpoch with an optional INT32
 * percentage. The Builder's build constructs directly with no required-field check, so either
 * field may be null; equals compares both with null-safe checks and hashCode combines their hashes
 * with a factor of 37.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ChartData extends Message {

    public static final Long DEFAULT_DATEINEPOCH = 0L;
    public static final Integer DEFAULT_PERCENTAGE = 0;

    @ProtoField(tag = 1, type = Datatype.INT64)
    public final Long dateInEpoch;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer percentage;

    private ChartData(Builder builder) {
        super(builder);
        this.dateInEpoch = builder.dateInEpoch;
        this.percentage = builder.percentage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ChartData)) return false;
        ChartData o2 = (ChartData) o;
        return equals(dateInEpoch, o2.dateInEpoch)
                && equals(percentage, o2.percentage);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For dateInEpoch 1L (hash 1) and percentage 50 (hash 50) this gives 1 * 37 + 50 = 87,
            // stored in the inherited field; a null field contributes 0.
            result = dateInEpoch != null ? dateInEpoch.hashCode() : 0;
            result = result * 37 + (percentage != null ? percentage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ChartData> {

        public Long dateInEpoch;
        public Integer percentage;

        public Builder() {
        }

        public Builder(ChartData message) {
            super(message);
            if (message == null) return;
            this.dateInEpoch = message.dateInEpoch;
            this.percentage = message.percentage;
        }

        public Builder dateInEpoch(Long dateInEpoch) {
            this.dateInEpoch = dateInEpoch;
            return this;
        }

        public Builder percentage(Integer percentage) {
            this.percentage = percentage;
            return this;
        }

        @Override
        public ChartData build() {
            // No checkRequiredFields call, since neither field is REQUIRED; an empty builder
            // yields a message with both fields null.
            return new ChartData(this);
        }
    }
}
