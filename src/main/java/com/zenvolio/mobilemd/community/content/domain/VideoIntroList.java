/*
 * Protobuf message that wraps a repeated list of VideoIntroItem entries; VideoCategoryItem embeds
 * it to hold one category's videos. The Builder takes the list, and build() passes it to the
 * private constructor, which stores it through immutableCopyOf. equals and hashCode treat the list
 * as the message's only content.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class VideoIntroList extends Message {

    public static final List<VideoIntroItem> DEFAULT_VIDEOINTROITEM = Collections.emptyList();

    @ProtoField(tag = 1, label = REPEATED)
    public final List<VideoIntroItem> videoIntroItem;

    private VideoIntroList(Builder builder) {
        super(builder);
        // Unlike the item messages, build() runs no required-field check, so a builder with no
        // list still builds.
        this.videoIntroItem = immutableCopyOf(builder.videoIntroItem);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof VideoIntroList
                && equals(this.videoIntroItem, ((VideoIntroList) o).videoIntroItem);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null list falls back to 1, which matches an empty list's hash. Under the List
            // contract, two items with hashes h1 and h2 give 31*(31*1 + h1) + h2.
            result = videoIntroItem != null ? videoIntroItem.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<VideoIntroList> {

        public List<VideoIntroItem> videoIntroItem;

        public Builder() {
        }

        public Builder(VideoIntroList message) {
            super(message);
            if (message == null)
                return;
            this.videoIntroItem = copyOf(message.videoIntroItem);
        }

        public Builder videoIntroItem(List<VideoIntroItem> videoIntroItem) {
            this.videoIntroItem = videoIntroItem;
            return this;
        }

        @Override
        public VideoIntroList build() {
            return new VideoIntroList(this);
        }
    }
}
