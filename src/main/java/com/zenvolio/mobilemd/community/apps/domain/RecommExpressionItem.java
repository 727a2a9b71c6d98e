/*
 * Immutable Wire protobuf message describing one recommended item. It has three required strings
 * (tags 1–3), optional text, INT64 dates and version, an INT32 position index and a nested AppList
 * message. Values are set on the nested Builder's public fields or chained setters. build() then
 * checks the required fields and copies each builder field into the final fields of a new message.
 * The Builder's copy constructor does the reverse, so an existing item is changed by building a
 * new one.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RecommExpressionItem extends Message {

    /**
     * Default constants for the string and date fields. The constructor never substitutes them, so
     * a field left unset on the builder stays null in the message.
     */
    public static final String DEFAULT_EXPRESSIONNAME = "";
    public static final String DEFAULT_EXTRAINFO = "";
    public static final String DEFAULT_ICONFILENAME = "";
    public static final String DEFAULT_WALLPAPERFILENAME = "";
    public static final Long DEFAULT_PUBLISHDATE = 0L;
    public static final Long DEFAULT_EXPIRYDATE = 0L;

    /** 아이템 타이틀 */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.STRING)
    public final String expressionName;

    /** 아이콘 파일명 */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String iconFileName;

    /** 배경화면 파일명 */
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String wallPaperFileName;

    /** OPT, 부가 설명 */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String extraInfo;

    /** OPT, 게시 일자 */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public final Long publishDate;

    /** OPT, 만료 일자 */
    @ProtoField(tag = 6, type = Datatype.INT64)
    public final Long expiryDate;

    /**
     * No Datatype is given because the field is itself a message, encoded through its AppList
     * class.
     */
    @ProtoField(tag = 7)
    public final AppList appList;

    /** OPT, 아이템 버전 */
    @ProtoField(tag = 8, type = Datatype.INT64)
    public final Long versionCode;

    /** OPT, 썸네일 파일명 */
    @ProtoField(tag = 9, type = Datatype.STRING)
    public final String thumbnailFileName;

    /** OPT, 아이템 위치 인덱스 */
    @ProtoField(tag = 10, type = Datatype.INT32)
    public final Integer zoneSequence;

    /** OPT, 썸네일 타이틀 */
    @ProtoField(tag = 11, type = Datatype.STRING)
    public final String thumbnailTitle;

    /**
     * Copies each builder field by reference with no null check or default. Required values are
     * only guaranteed here because build() validates before calling this.
     */
    private RecommExpressionItem(Builder builder) {
        super(builder);
        this.expressionName = builder.expressionName;
        this.iconFileName = builder.iconFileName;
        this.wallPaperFileName = builder.wallPaperFileName;
        this.extraInfo = builder.extraInfo;
        this.publishDate = builder.publishDate;
        this.expiryDate = builder.expiryDate;
        this.appList = builder.appList;
        this.versionCode = builder.versionCode;
        this.thumbnailFileName = builder.thumbnailFileName;
        this.zoneSequence = builder.zoneSequence;
        this.thumbnailTitle = builder.thumbnailTitle;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RecommExpressionItem)) return false;
        // Compares the listed fields one by one through the base class's equals helper, which
        // accepts nulls on either side. The first mismatch ends the check.
        RecommExpressionItem o = (RecommExpressionItem) other;
        return equals(expressionName, o.expressionName)
                && equals(iconFileName, o.iconFileName)
                && equals(wallPaperFileName, o.wallPaperFileName)
                && equals(extraInfo, o.extraInfo)
                && equals(publishDate, o.publishDate)
                && equals(expiryDate, o.expiryDate)
                && equals(appList, o.appList)
                && equals(versionCode, o.versionCode)
                && equals(zoneSequence, o.zoneSequence)
                && equals(thumbnailTitle, o.thumbnailTitle);
    }

    @Override
    public int hashCode() {
        // Computes the hash lazily and caches it. Each step multiplies the running value by 37 and
        // adds the next field's hash, or 0 for null, with int overflow wrapping. Example with only
        // publishDate = 2L set: the result stays 0 through extraInfo, becomes 2 after publishDate,
        // 74 after the null expiryDate, and 2738 after the null appList. A result of exactly 0 is
        // never cached and is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = expressionName != null ? expressionName.hashCode() : 0;
            result = result * 37 + (iconFileName != null ? iconFileName.hashCode() : 0);
            result = result * 37 + (wallPaperFileName != null ? wallPaperFileName.hashCode() : 0);
            result = result * 37 + (extraInfo != null ? extraInfo.hashCode() : 0);
            result = result * 37 + (publishDate != null ? publishDate.hashCode() : 0);
            result = result * 37 + (expiryDate != null ? expiryDate.hashCode() : 0);
            result = result * 37 + (appList != null ? appList.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging area for one item. Fields may be assigned in any order, and the same builder
     * may be built more than once, each call yielding a new message.
     */
    public static final class Builder extends Message.Builder<RecommExpressionItem> {

        /** 아이템 타이틀 */
        public String expressionName;

        /** 아이콘 파일명 */
        public String iconFileName;

        /** 배경화면 파일명 */
        public String wallPaperFileName;

        /** OPT, 부가 설명 */
        public String extraInfo;

        /** OPT, 게시 일자 */
        public Long publishDate;

        /** OPT, 만료 일자 */
        public Long expiryDate;

        public AppList appList;

        /** OPT, 아이템 버전 */
        public Long versionCode;

        /** OPT, 썸네일 파일명 */
        public String thumbnailFileName;

        /** OPT, 아이템 위치 인덱스 */
        public Integer zoneSequence;

        /** OPT, 썸네일 타이틀 */
        public String thumbnailTitle;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing item so a modified copy can be built. The nested
         * AppList is shared by reference. A null message leaves every field null, the same as the
         * no-arg constructor.
         */
        public Builder(RecommExpressionItem message) {
            super(message);
            if (message == null) return;
            this.expressionName = message.expressionName;
            this.iconFileName = message.iconFileName;
            this.wallPaperFileName = message.wallPaperFileName;
            this.extraInfo = message.extraInfo;
            this.publishDate = message.publishDate;
            this.expiryDate = message.expiryDate;
            this.appList = message.appList;
            this.versionCode = message.versionCode;
            this.thumbnailFileName = message.thumbnailFileName;
            this.zoneSequence = message.zoneSequence;
            this.thumbnailTitle = message.thumbnailTitle;
        }

        /**
         * Each setter overwrites its field, accepts null to clear it, and returns this for
         * chaining.
         */
        public Builder expressionName(String expressionName) {
            this.expressionName = expressionName;
            return this;
        }

        public Builder iconFileName(String iconFileName) {
            this.iconFileName = iconFileName;
            return this;
        }

        public Builder wallPaperFileName(String wallPaperFileName) {
            this.wallPaperFileName = wallPaperFileName;
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder publishDate(Long publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public Builder expiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        public Builder appList(AppList appList) {
            this.appList = appList;
            return this;
        }

        public Builder versionCode(Long versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder thumbnailFileName(String thumbnailFileName) {
            this.thumbnailFileName = thumbnailFileName;
            return this;
        }

        public Builder zoneSequence(Integer zoneSequence) {
            this.zoneSequence = zoneSequence;
            return this;
        }

        public Builder thumbnailTitle(String thumbnailTitle) {
            this.thumbnailTitle = thumbnailTitle;
            return this;
        }

        @Override
        public RecommExpressionItem build() {
            // Must run before construction. It rejects the builder if any REQUIRED field
            // (expressionName, iconFileName, wallPaperFileName) is still null, while optional
            // fields may stay null.
            checkRequiredFields();
            return new RecommExpressionItem(this);
        }
    }
}
