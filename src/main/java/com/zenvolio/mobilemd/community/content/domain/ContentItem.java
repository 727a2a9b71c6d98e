/*
 * Immutable protocol buffer message describing one content entry. It has an enum type and subtype,
 * text fields such as title, abstract and URL, targeting strings for device make, model, operator,
 * country and language, int64 timestamps and an int32 key. Values are collected on the nested
 * Builder and copied unchanged by the private constructor. No field is required, so build performs
 * no check. equals and hashCode cover all sixteen fields in tag order, with the hash cached after
 * first use, and ContentItemList gathers these items.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class ContentItem extends Message {

    /**
     * Defaults for the string fields. The constructor never applies them, so a field left unset on
     * the Builder reads as null.
     */
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_CONTENTABSTRACT = "";
    public static final String DEFAULT_URL = "";
    public static final String DEFAULT_BGURI = "";
    public static final String DEFAULT_MAKE = "";
    public static final String DEFAULT_MODEL = "";
    public static final String DEFAULT_MODELNICKNAME = "";
    public static final String DEFAULT_OPERATOR = "";
    public static final String DEFAULT_COUNTRY = "";
    public static final String DEFAULT_LANGUAGE = "";

    /**
     * The enum defaults are the constants numbered 0 by ProtoEnum, and the numeric defaults are
     * all 0. As with the strings, none of them is filled in by the constructor.
     */
    public static final ContentType DEFAULT_CONTENTTYPE = ContentType.NEWS;
    public static final ContentSubType DEFAULT_CONTENTSUBTYPE = ContentSubType.Battery;
    public static final Long DEFAULT_UPDATEDTIME = 0L;
    public static final Long DEFAULT_EXPIREDTIME = 0L;
    public static final Integer DEFAULT_SKEY = 0;
    public static final Long DEFAULT_EFFECTIVETIME = 0L;

    /**
     * Enum fields are encoded by their ProtoEnum number, so renaming a constant keeps its encoded
     * value, but changing its number changes how stored data decodes.
     */
    @ProtoField(tag = 1, type = Datatype.ENUM)
    public final ContentType contentType;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public final ContentSubType contentSubType;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String title;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String contentAbstract;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String url;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String bgUri;

    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String make;

    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String model;

    @ProtoField(tag = 9, type = Datatype.STRING)
    public final String modelNickName;

    @ProtoField(tag = 10, type = Datatype.STRING)
    public final String operator;

    @ProtoField(tag = 11, type = Datatype.STRING)
    public final String country;

    @ProtoField(tag = 12, type = Datatype.STRING)
    public final String language;

    @ProtoField(tag = 13, type = Datatype.INT64)
    public final Long updatedTime;

    @ProtoField(tag = 14, type = Datatype.INT64)
    public final Long expiredTime;

    /**
     * skey is int32, unlike the int64 messageSkey of CommunicationMsgItem, so values outside the
     * int range cannot be carried here.
     */
    @ProtoField(tag = 15, type = Datatype.INT32)
    public final Integer skey;

    /**
     * Tag 16 is the highest tag used. A new field needs an unused tag, since reusing one would
     * misread data encoded earlier.
     */
    @ProtoField(tag = 16, type = Datatype.INT64)
    public final Long effectiveTime;

    /**
     * Private, so instances come only from Builder.build. Every builder field is copied as is,
     * including nulls.
     */
    private ContentItem(Builder builder) {
        super(builder);
        contentType = builder.contentType;
        contentSubType = builder.contentSubType;
        title = builder.title;
        contentAbstract = builder.contentAbstract;
        url = builder.url;
        bgUri = builder.bgUri;
        make = builder.make;
        model = builder.model;
        modelNickName = builder.modelNickName;
        operator = builder.operator;
        country = builder.country;
        language = builder.language;
        updatedTime = builder.updatedTime;
        expiredTime = builder.expiredTime;
        skey = builder.skey;
        effectiveTime = builder.effectiveTime;
    }

    @Override
    public boolean equals(Object o) {
        // The identity shortcut returns true without comparing fields. Otherwise the fields are
        // compared in tag order, stopping at the first difference.
        if (o == this) return true;
        if (!(o instanceof ContentItem)) return false;
        ContentItem other = (ContentItem) o;
        return equals(contentType, other.contentType)
                && equals(contentSubType, other.contentSubType)
                && equals(title, other.title)
                && equals(contentAbstract, other.contentAbstract)
                && equals(url, other.url)
                && equals(bgUri, other.bgUri)
                && equals(make, other.make)
                && equals(model, other.model)
                && equals(modelNickName, other.modelNickName)
                && equals(operator, other.operator)
                && equals(country, other.country)
                && equals(language, other.language)
                && equals(updatedTime, other.updatedTime)
                && equals(expiredTime, other.expiredTime)
                && equals(skey, other.skey)
                && equals(effectiveTime, other.effectiveTime);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // 0 in the inherited hashCode field means not yet computed, so a hash that really equals 0
        // is recomputed on each call.
        if (result == 0) {
            // Enum hash codes come from object identity, so a hash involving contentType or
            // contentSubType can differ between runs and must not be stored or sent. With only
            // title set to "a" (hash 97), the value is 0, 0, then 97 after title and 3589 after
            // contentAbstract. It keeps multiplying by 37, with silent int overflow.
            result = contentType != null ? contentType.hashCode() : 0;
            result = result * 37 + (contentSubType != null ? contentSubType.hashCode() : 0);
            result = result * 37 + (title != null ? title.hashCode() : 0);
            result = result * 37 + (contentAbstract != null ? contentAbstract.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (bgUri != null ? bgUri.hashCode() : 0);
            result = result * 37 + (make != null ? make.hashCode() : 0);
            result = result * 37 + (model != null ? model.hashCode() : 0);
            result = result * 37 + (modelNickName != null ? modelNickName.hashCode() : 0);
            result = result * 37 + (operator != null ? operator.hashCode() : 0);
            result = result * 37 + (country != null ? country.hashCode() : 0);
            result = result * 37 + (language != null ? language.hashCode() : 0);
            result = result * 37 + (updatedTime != null ? updatedTime.hashCode() : 0);
            result = result * 37 + (expiredTime != null ? expiredTime.hashCode() : 0);
            result = result * 37 + (skey != null ? skey.hashCode() : 0);
            result = result * 37 + (effectiveTime != null ? effectiveTime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Encoded values come from the ProtoEnum numbers, not declaration order. A new constant needs
     * an unused number so existing encoded values keep their meaning.
     */
    public enum ContentType {
        @ProtoEnum(0)
        NEWS,
        @ProtoEnum(1)
        TIPS
    }

    /**
     * Constant names keep their mixed case as declared. Battery, numbered 0, is the default
     * subtype.
     */
    public enum ContentSubType {
        @ProtoEnum(0)
        Battery,
        @ProtoEnum(1)
        Performance,
        @ProtoEnum(2)
        Security
    }

    /**
     * Mutable builder with one public field per message field. Fields can be assigned directly or
     * through the chained setters, and nothing is validated.
     */
    public static final class Builder extends Message.Builder<ContentItem> {

        public ContentType contentType;
        public ContentSubType contentSubType;
        public String title;
        public String contentAbstract;
        public String url;
        public String bgUri;
        public String make;
        public String model;
        public String modelNickName;
        public String operator;
        public String country;
        public String language;
        public Long updatedTime;
        public Long expiredTime;
        public Integer skey;
        public Long effectiveTime;

        public Builder() {
        }

        /**
         * Copy constructor for editing an existing item. When message is null the field copies are
         * skipped; otherwise every field is copied by reference.
         */
        public Builder(ContentItem message) {
            super(message);
            if (message == null) return;
            this.contentType = message.contentType;
            this.contentSubType = message.contentSubType;
            this.title = message.title;
            this.contentAbstract = message.contentAbstract;
            this.url = message.url;
            this.bgUri = message.bgUri;
            this.make = message.make;
            this.model = message.model;
            this.modelNickName = message.modelNickName;
            this.operator = message.operator;
            this.country = message.country;
            this.language = message.language;
            this.updatedTime = message.updatedTime;
            this.expiredTime = message.expiredTime;
            this.skey = message.skey;
            this.effectiveTime = message.effectiveTime;
        }

        /**
         * Each setter stores its argument as given, null included, and returns this so calls can
         * be chained.
         */
        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder contentSubType(ContentSubType contentSubType) {
            this.contentSubType = contentSubType;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder contentAbstract(String contentAbstract) {
            this.contentAbstract = contentAbstract;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder bgUri(String bgUri) {
            this.bgUri = bgUri;
            return this;
        }

        public Builder make(String make) {
            this.make = make;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder modelNickName(String modelNickName) {
            this.modelNickName = modelNickName;
            return this;
        }

        public Builder operator(String operator) {
            this.operator = operator;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder updatedTime(Long updatedTime) {
            this.updatedTime = updatedTime;
            return this;
        }

        public Builder expiredTime(Long expiredTime) {
            this.expiredTime = expiredTime;
            return this;
        }

        public Builder skey(Integer skey) {
            this.skey = skey;
            return this;
        }

        public Builder effectiveTime(Long effectiveTime) {
            this.effectiveTime = effectiveTime;
            return this;
        }

        @Override
        public ContentItem build() {
            // No required-field check runs, so an untouched Builder builds an item whose every
            // field is null.
            return new ContentItem(this);
        }
    }
}
