/*
 * Top-level list message of the video catalogue. It has one repeated field of VideoCategoryItem,
 * and each item nests a VideoIntroList of VideoIntroItem entries. It is built through its Builder,
 * which stores the list as given; the private constructor then passes it through immutableCopyOf.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class VideoCategoryList extends Message {

    public static final List<VideoCategoryItem> DEFAULT_VIDEOCATEGORYITEM = Collections
            .emptyList();

    /**
     * Repeated embedded-message field at tag 1. No datatype is given because the elements are
     * messages, not scalars.
     */
    @ProtoField(tag = 1, label = REPEATED)
    public final List<VideoCategoryItem> videoCategoryItem;

    private VideoCategoryList(Builder builder) {
        super(builder);
        this.videoCategoryItem = immutableCopyOf(builder.videoCategoryItem);
    }

    @Override
    public boolean equals(Object o) {
        // Because && binds tighter than ||, this reads as: the same instance, or the same class
        // with equal lists.
        return o == this
                || o instanceof VideoCategoryList
                && equals(this.videoCategoryItem, ((VideoCategoryList) o).videoCategoryItem);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null list falls back to 1, the same value an empty list hashes to, so both cases
            // cache on the first call.
            result = videoCategoryItem != null ? videoCategoryItem.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<VideoCategoryList> {

        public List<VideoCategoryItem> videoCategoryItem;

        public Builder() {
        }

        public Builder(VideoCategoryList message) {
            super(message);
            // A null message leaves an empty builder, because the method returns right after
            // super.
            if (message == null)
                return;
            this.videoCategoryItem = copyOf(message.videoCategoryItem);
        }

        public Builder videoCategoryItem(List<VideoCategoryItem> videoCategoryItem) {
            this.videoCategoryItem = videoCategoryItem;
            return this;
        }

        @Override
        public VideoCategoryList build() {
            return new VideoCategoryList(this);
        }
    }
}
