/*
 * Immutable Wire protobuf message wrapping a repeated list of ChartData (tag 1). The Builder holds
 * the list, build constructs without a required-field check, and the private constructor stores
 * the list through immutableCopyOf; equality and hashing use that list only.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ChartDataList extends Message {

    public static final List<ChartData> DEFAULT_CHARTDATA = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REPEATED)
    public final List<ChartData> chartData;

    private ChartDataList(Builder builder) {
        super(builder);
        this.chartData = immutableCopyOf(builder.chartData);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ChartDataList)) return false;
        ChartDataList o2 = (ChartDataList) o;
        return equals(chartData, o2.chartData);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Returns the cached hash when non-zero, otherwise computes the list's hash, stores it in
        // the inherited field and returns it in one expression.
        return result != 0 ? result : (hashCode = chartData != null ? chartData.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<ChartDataList> {

        public List<ChartData> chartData;

        public Builder() {
        }

        public Builder(ChartDataList message) {
            super(message);
            if (message == null) return;
            this.chartData = copyOf(message.chartData);
        }

        public Builder chartData(List<ChartData> chartData) {
            // Keeps the given reference until build reads it.
            this.chartData = chartData;
            return this;
        }

        @Override
        public ChartDataList build() {
            return new ChartDataList(this);
        }
    }
}
