/*
 * Protobuf message that names a video category and can nest a VideoIntroList of that category's
 * videos; VideoCategoryList collects these items. A Builder gathers both fields, and build() runs
 * the required-field check before constructing.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class VideoCategoryItem extends Message {

    public static final String DEFAULT_CATEGORYNAME = "";

    /**
     * Because this field is labelled REQUIRED, build() rejects a builder where it is still unset,
     * through checkRequiredFields.
     */
    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String categoryName;

    /**
     * No datatype is given because the field is an embedded message, not a scalar. It is optional,
     * so it stays null when the builder never sets it.
     */
    @ProtoField(tag = 2)
    public final VideoIntroList videoIntroList;

    private VideoCategoryItem(Builder builder) {
        super(builder);
        this.categoryName = builder.categoryName;
        // Both values are stored by reference. Neither one is a list, so there is no
        // immutableCopyOf step.
        this.videoIntroList = builder.videoIntroList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof VideoCategoryItem))
            return false;
        VideoCategoryItem o1 = (VideoCategoryItem) o;
        return equals(this.categoryName, o1.categoryName)
                && equals(this.videoIntroList, o1.videoIntroList);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = categoryName != null ? categoryName.hashCode() : 0;
            // Fields are folded with a factor of 37, and nulls count as 0. For example, the name
            // "a" with no intro list gives 97*37 + 0 = 3589.
            result = result * 37 + (videoIntroList != null ? videoIntroList.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<VideoCategoryItem> {

        public String categoryName;
        public VideoIntroList videoIntroList;

        public Builder() {
        }

        public Builder(VideoCategoryItem message) {
            super(message);
            if (message == null)
                return;
            this.categoryName = message.categoryName;
            this.videoIntroList = message.videoIntroList;
        }

        public Builder categoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }

        public Builder videoIntroList(VideoIntroList videoIntroList) {
            this.videoIntroList = videoIntroList;
            return this;
        }

        @Override
        public VideoCategoryItem build() {
            // This call must come before construction, so a missing categoryName fails here
            // instead of yielding a message without a name.
            checkRequiredFields();
            return new VideoCategoryItem(this);
        }
    }
}
