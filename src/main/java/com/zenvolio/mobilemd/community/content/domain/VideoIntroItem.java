/*
 * Protobuf message describing one video entry. It has three required strings (id, title and URL),
 * an optional duration string and two optional 64-bit values for the effective and expiry dates.
 * The Builder mirrors each field with a chainable setter, and build() runs the library's
 * required-field check before the constructor copies all six values into final fields. equals and
 * hashCode cover the same six fields in the same order, which keeps them consistent, and
 * VideoIntroList groups these items.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class VideoIntroItem extends Message {

    public static final String DEFAULT_VIDEOID = "";
    public static final String DEFAULT_VIDEOTITLE = "";
    public static final String DEFAULT_VIDEOURL = "";
    public static final String DEFAULT_DURATION = "";
    public static final Long DEFAULT_EFFECTIVEDATE = 0L;
    public static final Long DEFAULT_EXPIRYDATE = 0L;

    /**
     * Tags 1 to 3 are REQUIRED, so build() fails when any of videoId, videoTitle or videoURL is
     * still null on the builder.
     */
    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String videoId;

    @ProtoField(tag = 2, type = STRING, label = REQUIRED)
    public final String videoTitle;

    @ProtoField(tag = 3, type = STRING, label = REQUIRED)
    public final String videoURL;

    /**
     * Duration is optional and kept as a string, so its format is whatever the sender supplied;
     * nothing here parses it.
     */
    @ProtoField(tag = 4, type = STRING)
    public final String duration;

    /**
     * INT64 maps to a boxed Long, so an unset date stays null in the message rather than 0L.
     */
    @ProtoField(tag = 5, type = INT64)
    public final Long effectiveDate;

    @ProtoField(tag = 6, type = INT64)
    public final Long expiryDate;

    private VideoIntroItem(Builder builder) {
        super(builder);
        this.videoId = builder.videoId;
        this.videoTitle = builder.videoTitle;
        this.videoURL = builder.videoURL;
        this.duration = builder.duration;
        this.effectiveDate = builder.effectiveDate;
        // The constructor copies field by field with no validation; the builder's
        // checkRequiredFields call is the only guard in this class.
        this.expiryDate = builder.expiryDate;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof VideoIntroItem))
            return false;
        VideoIntroItem o1 = (VideoIntroItem) o;
        // The comparison stops at the first field that differs. Long values are compared through
        // equals, by value, not by reference.
        return equals(this.videoId, o1.videoId)
                && equals(this.videoTitle, o1.videoTitle)
                && equals(this.videoURL, o1.videoURL)
                && equals(this.duration, o1.duration)
                && equals(this.effectiveDate, o1.effectiveDate)
                && equals(this.expiryDate, o1.expiryDate);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 in int arithmetic, so large sums wrap. With only videoId
            // "a" set, 97 is multiplied by 37 five times to reach 6726363829, which wraps to
            // -1863570763.
            result = videoId != null ? videoId.hashCode() : 0;
            result = result * 37 + (videoTitle != null ? videoTitle.hashCode() : 0);
            result = result * 37 + (videoURL != null ? videoURL.hashCode() : 0);
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            result = result * 37 + (effectiveDate != null ? effectiveDate.hashCode() : 0);
            result = result * 37 + (expiryDate != null ? expiryDate.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<VideoIntroItem> {

        public String videoId;
        public String videoTitle;
        public String videoURL;
        public String duration;
        public Long effectiveDate;
        public Long expiryDate;

        public Builder() {
        }

        /**
         * Takes the fields of an existing message for editing. Passing null yields an empty
         * builder, because the method returns right after super.
         */
        public Builder(VideoIntroItem message) {
            super(message);
            if (message == null)
                return;
            this.videoId = message.videoId;
            this.videoTitle = message.videoTitle;
            this.videoURL = message.videoURL;
            this.duration = message.duration;
            this.effectiveDate = message.effectiveDate;
            this.expiryDate = message.expiryDate;
        }

        public Builder videoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder videoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public Builder videoURL(String videoURL) {
            this.videoURL = videoURL;
            return this;
        }

        public Builder duration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder effectiveDate(Long effectiveDate) {
            this.effectiveDate = effectiveDate;
            return this;
        }

        public Builder expiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        @Override
        public VideoIntroItem build() {
            // This check runs before the constructor, so an incomplete builder never yields a
            // VideoIntroItem.
            checkRequiredFields();
            return new VideoIntroItem(this);
        }
    }
}
