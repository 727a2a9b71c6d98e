/*
 * Immutable Wire protobuf message describing one app entry: a REQUIRED package name and app name,
 * five optional INT32 fields, two INT64 fields, two nested Usage values, a RatingPairDataList and
 * two optional strings. The nested Builder collects the fields through chained setters; build
 * checks the two required names and hands the builder to the private constructor, which assigns
 * each field unchanged. equals and hashCode cover all fourteen fields in tag order.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AppMessage extends Message {

    /**
     * Default constants matching each field; the constructor does not substitute them, so an unset
     * optional field stays null on the built message and a reader wanting a default has to pick
     * one of these itself.
     */
    public static final String DEFAULT_PACKAGENAME = "";
    public static final String DEFAULT_APPNAME = "";
    public static final Integer DEFAULT_INSTALLBASEINCOMMUNITY = 0;
    public static final Integer DEFAULT_LIKERATINGPERCENTAGE = 0;
    /**
     * Both usage defaults are empty Usage messages built the same way, so they hold equal
     * values.
     */
    public static final Usage DEFAULT_DATAUSAGE = new Usage.Builder().build();
    public static final Usage DEFAULT_POWERUSAGE = new Usage.Builder().build();
    public static final Integer DEFAULT_LIKENESSSUM = 0;
    public static final Integer DEFAULT_LIKETOTAL = 0;
    public static final Integer DEFAULT_VOTETOTAL = 0;
    public static final Long DEFAULT_USEDTIME = 0L;
    /**
     * Built once when the class initializes, so RatingPairDataList and its Builder are loaded
     * whenever AppMessage is.
     */
    public static final RatingPairDataList DEFAULT_RATINGDATALIST = new RatingPairDataList.Builder().build();
    public static final String DEFAULT_COLLECTIONTYPE = "";
    public static final String DEFAULT_APPEXTRAINFO = "";
    public static final Long DEFAULT_EXPIRYDATE = 0L;

    /**
     * package name
     */
    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String packageName;

    /**
     * Required alongside packageName; build rejects a message missing either of them.
     */
    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
    public final String appName;

    /**
     * Optional fields from here on may be null on a built message; equals treats null as a value
     * of its own, so a null count and a count of 0 are unequal even though both add 0 to the hash.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer installBaseInCommunity;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public final Integer likeRatingPercentage;

    /**
     * Encapsulating the Data Usage values
     */
    @ProtoField(tag = 5)
    public final Usage dataUsage;

    /**
     * Encapsulating the Power Consumption values
     */
    @ProtoField(tag = 6)
    public final Usage powerUsage;

    @ProtoField(tag = 7, type = Datatype.INT32)
    public final Integer likenessSum;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public final Integer likeTotal;

    /**
     * Total number of voted personnel count
     */
    @ProtoField(tag = 9, type = Datatype.INT32)
    public final Integer voteTotal;

    /**
     * usedTime and expiryDate are the only INT64 fields here, so both map to Long rather than
     * Integer.
     */
    @ProtoField(tag = 10, type = Datatype.INT64)
    public final Long usedTime;

    /**
     * Contains the pairing of rating values
     */
    @ProtoField(tag = 11)
    public final RatingPairDataList ratingDataList;

    @ProtoField(tag = 12, type = Datatype.STRING)
    public final String collectionType;

    @ProtoField(tag = 13, type = Datatype.STRING)
    public final String appExtraInfo;

    @ProtoField(tag = 14, type = Datatype.INT64)
    public final Long expiryDate;

    /**
     * Assigns each builder field directly, so the built message and the builder share the same
     * nested message and string references.
     */
    private AppMessage(Builder builder) {
        super(builder);
        this.packageName = builder.packageName;
        this.appName = builder.appName;
        this.installBaseInCommunity = builder.installBaseInCommunity;
        this.likeRatingPercentage = builder.likeRatingPercentage;
        this.dataUsage = builder.dataUsage;
        this.powerUsage = builder.powerUsage;
        this.likenessSum = builder.likenessSum;
        this.likeTotal = builder.likeTotal;
        this.voteTotal = builder.voteTotal;
        this.usedTime = builder.usedTime;
        this.ratingDataList = builder.ratingDataList;
        this.collectionType = builder.collectionType;
        this.appExtraInfo = builder.appExtraInfo;
        this.expiryDate = builder.expiryDate;
    }

    @Override
    public boolean equals(Object o) {
        // Identity check first, then type check; since the class is final, only another AppMessage
        // can pass the instanceof test.
        if (o == this) return true;
        if (!(o instanceof AppMessage)) return false;
        AppMessage o2 = (AppMessage) o;
        // Stops at the first unequal field, comparing in tag order with Wire's null-safe equals
        // helper.
        return equals(packageName, o2.packageName)
                && equals(appName, o2.appName)
                && equals(installBaseInCommunity, o2.installBaseInCommunity)
                && equals(likeRatingPercentage, o2.likeRatingPercentage)
                && equals(dataUsage, o2.dataUsage)
                && equals(powerUsage, o2.powerUsage)
                && equals(likenessSum, o2.likenessSum)
                && equals(likeTotal, o2.likeTotal)
                && equals(voteTotal, o2.voteTotal)
                && equals(usedTime, o2.usedTime)
                && equals(ratingDataList, o2.ratingDataList)
                && equals(collectionType, o2.collectionType)
                && equals(appExtraInfo, o2.appExtraInfo)
                && equals(expiryDate, o2.expiryDate);
    }

    @Override
    public int hashCode() {
        // Folds the fields in tag order as result * 37 + fieldHash, with a null field adding 0;
        // e.g. packageName "a" (97) and appName "b" (98) start the fold at 97 * 37 + 98 = 3687,
        // and later multiplications wrap on int overflow.
        int result = hashCode;
        if (result == 0) {
            result = packageName != null ? packageName.hashCode() : 0;
            result = result * 37 + (appName != null ? appName.hashCode() : 0);
            result = result * 37 + (installBaseInCommunity != null ? installBaseInCommunity.hashCode() : 0);
            result = result * 37 + (likeRatingPercentage != null ? likeRatingPercentage.hashCode() : 0);
            result = result * 37 + (dataUsage != null ? dataUsage.hashCode() : 0);
            result = result * 37 + (powerUsage != null ? powerUsage.hashCode() : 0);
            result = result * 37 + (likenessSum != null ? likenessSum.hashCode() : 0);
            result = result * 37 + (likeTotal != null ? likeTotal.hashCode() : 0);
            result = result * 37 + (voteTotal != null ? voteTotal.hashCode() : 0);
            result = result * 37 + (usedTime != null ? usedTime.hashCode() : 0);
            result = result * 37 + (ratingDataList != null ? ratingDataList.hashCode() : 0);
            result = result * 37 + (collectionType != null ? collectionType.hashCode() : 0);
            result = result * 37 + (appExtraInfo != null ? appExtraInfo.hashCode() : 0);
            result = result * 37 + (expiryDate != null ? expiryDate.hashCode() : 0);
            // The result is cached in the inherited field; a fold that ends at exactly 0 is never
            // kept and is recomputed on each call.
            hashCode = result;
        }
        return result;
    }

    /**
     * Fields are public, so callers can assign them directly as well as through the chained
     * setters; build reads whatever they hold at that moment.
     */
    public static final class Builder extends Message.Builder<AppMessage> {

        public String packageName;
        public String appName;
        public Integer installBaseInCommunity;
        public Integer likeRatingPercentage;
        public Usage dataUsage;
        public Usage powerUsage;
        public Integer likenessSum;
        public Integer likeTotal;
        public Integer voteTotal;
        public Long usedTime;
        public RatingPairDataList ratingDataList;
        public String collectionType;
        public String appExtraInfo;
        public Long expiryDate;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing message so a variant with a few changed fields can be
         * built; a null message yields an empty builder.
         */
        public Builder(AppMessage message) {
            super(message);
            if (message == null) return;
            this.packageName = message.packageName;
            this.appName = message.appName;
            this.installBaseInCommunity = message.installBaseInCommunity;
            this.likeRatingPercentage = message.likeRatingPercentage;
            this.dataUsage = message.dataUsage;
            this.powerUsage = message.powerUsage;
            this.likenessSum = message.likenessSum;
            this.likeTotal = message.likeTotal;
            this.voteTotal = message.voteTotal;
            this.usedTime = message.usedTime;
            this.ratingDataList = message.ratingDataList;
            this.collectionType = message.collectionType;
            this.appExtraInfo = message.appExtraInfo;
            this.expiryDate = message.expiryDate;
        }

        /**
         * package name
         */
        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Each setter stores its argument, null included, and returns this for chaining; passing
         * null clears a value set earlier.
         */
        public Builder installBaseInCommunity(Integer installBaseInCommunity) {
            this.installBaseInCommunity = installBaseInCommunity;
            return this;
        }

        public Builder likeRatingPercentage(Integer likeRatingPercentage) {
            this.likeRatingPercentage = likeRatingPercentage;
            return this;
        }

        /**
         * Encapsulating the Data Usage values
         */
        public Builder dataUsage(Usage dataUsage) {
            this.dataUsage = dataUsage;
            return this;
        }

        /**
         * Encapsulating the Power Consumption values
         */
        public Builder powerUsage(Usage powerUsage) {
            this.powerUsage = powerUsage;
            return this;
        }

        public Builder likenessSum(Integer likenessSum) {
            this.likenessSum = likenessSum;
            return this;
        }

        public Builder likeTotal(Integer likeTotal) {
            this.likeTotal = likeTotal;
            return this;
        }

        /**
         * Total number of voted personnel count
         */
        public Builder voteTotal(Integer voteTotal) {
            this.voteTotal = voteTotal;
            return this;
        }

        public Builder usedTime(Long usedTime) {
            this.usedTime = usedTime;
            return this;
        }

        /**
         * Contains the pairing of rating values
         */
        public Builder ratingDataList(RatingPairDataList ratingDataList) {
            this.ratingDataList = ratingDataList;
            return this;
        }

        public Builder collectionType(String collectionType) {
            this.collectionType = collectionType;
            return this;
        }

        public Builder appExtraInfo(String appExtraInfo) {
            this.appExtraInfo = appExtraInfo;
            return this;
        }

        public Builder expiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        @Override
        public AppMessage build() {
            // Rejects the build while packageName or appName is null; every other field may stay
            // unset.
            checkRequiredFields();
            return new AppMessage(this);
        }
    }
}
