/*
 * Immutable Wire protobuf message for usage figures: a nested ChartDataList message and three
 * INT32 percentages for light, ok and heavy usage, all optional. Values are staged on the nested
 * Builder. Its build() copies them straight into the message without validation. A Builder can
 * also be seeded from an existing message to derive a changed copy. Equality and the cached hash
 * cover all four fields.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Usage extends Message {

    /**
     * Built eagerly as an empty ChartDataList when the class initializes. The constructor never
     * applies it, so an unset chartDataList stays null in the message.
     */
    public static final ChartDataList DEFAULT_CHARTDATALIST = new ChartDataList.Builder().build();
    public static final Integer DEFAULT_LIGHTUSAGEPERCENTAGE = 0;
    public static final Integer DEFAULT_OKUSAGEPERCENTAGE = 0;
    public static final Integer DEFAULT_HEAVYUSAGEPERCENTAGE = 0;

    @ProtoField(tag = 1)
    public final ChartDataList chartDataList;

    /**
     * Nothing here checks that the percentages lie in 0–100 or add up to 100. Any Integer,
     * including null or a negative value, is stored as given.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer lightUsagePercentage;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer okUsagePercentage;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public final Integer heavyUsagePercentage;

    /**
     * Assigns builder fields by reference with no defaults or checks, so an empty builder yields a
     * message with all four fields null.
     */
    private Usage(Builder builder) {
        super(builder);
        this.chartDataList = builder.chartDataList;
        this.lightUsagePercentage = builder.lightUsagePercentage;
        this.okUsagePercentage = builder.okUsagePercentage;
        this.heavyUsagePercentage = builder.heavyUsagePercentage;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Usage)) return false;
        Usage o = (Usage) other;
        return equals(chartDataList, o.chartDataList)
                && equals(lightUsagePercentage, o.lightUsagePercentage)
                && equals(okUsagePercentage, o.okUsagePercentage)
                && equals(heavyUsagePercentage, o.heavyUsagePercentage);
    }

    @Override
    public int hashCode() {
        // Lazy hash with 0 meaning not computed: multiply by 37 and add each field's hash. Example
        // with no chart list, light 10, ok 20 and heavy 70: ((0·37+10)·37+20)·37+70 = 14500. All
        // fields null gives 0, which is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = chartDataList != null ? chartDataList.hashCode() : 0;
            result = result * 37 + (lightUsagePercentage != null ? lightUsagePercentage.hashCode() : 0);
            result = result * 37 + (okUsagePercentage != null ? okUsagePercentage.hashCode() : 0);
            result = result * 37 + (heavyUsagePercentage != null ? heavyUsagePercentage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<Usage> {

        public ChartDataList chartDataList;

        public Integer lightUsagePercentage;

        public Integer okUsagePercentage;

        public Integer heavyUsagePercentage;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing Usage, sharing its ChartDataList reference. A null
         * message leaves all fields unset.
         */
        public Builder(Usage message) {
            super(message);
            if (message == null) return;
            this.chartDataList = message.chartDataList;
            this.lightUsagePercentage = message.lightUsagePercentage;
            this.okUsagePercentage = message.okUsagePercentage;
            this.heavyUsagePercentage = message.heavyUsagePercentage;
        }

        public Builder chartDataList(ChartDataList chartDataList) {
            this.chartDataList = chartDataList;
            return this;
        }

        public Builder lightUsagePercentage(Integer lightUsagePercentage) {
            this.lightUsagePercentage = lightUsagePercentage;
            return this;
        }

        public Builder okUsagePercentage(Integer okUsagePercentage) {
            this.okUsagePercentage = okUsagePercentage;
            return this;
        }

        public Builder heavyUsagePercentage(Integer heavyUsagePercentage) {
            this.heavyUsagePercentage = heavyUsagePercentage;
            return this;
        }

        @Override
        public Usage build() {
            return new Usage(this);
        }
    }
}
