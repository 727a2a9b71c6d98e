/*
 * Immutable protocol buffer wrapper for a repeated list of ContentItem messages under tag 1. The
 * Builder's list goes through immutableCopyOf into the final field. Unlike the other list
 * wrappers, its constructor is public, so it can also be called directly with a Builder.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ContentItemList extends Message {

    public static final List<ContentItem> DEFAULT_CONTENTITEM = Collections.emptyList();

    @ProtoField(tag = 1, label = Label.REPEATED)
    public final java.util.List<ContentItem> contentItem;

    public ContentItemList(Builder builder) {
        super(builder);
        contentItem = immutableCopyOf(builder.contentItem);
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut first. After that only the item lists are compared, so equal items in
        // the same order make equal wrappers.
        if (o == this) return true;
        if (!(o instanceof ContentItemList)) return false;
        return equals(contentItem, ((ContentItemList) o).contentItem);
    }

    @Override
    public int hashCode() {
        int hash = hashCode;
        // 0 in the cache means not yet computed: an empty list hashes to 1 and is cached, while a
        // null list returns 0 on every call. Items with enum fields set make the value vary
        // between runs.
        return hash != 0 ? hash : (hashCode = contentItem != null ? contentItem.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<ContentItemList> {

        public List<ContentItem> contentItem;

        public Builder() {
        }

        public Builder(ContentItemList message) {
            super(message);
            if (message == null) return;
            this.contentItem = copyOf(message.contentItem);
        }

        public Builder contentItem(List<ContentItem> contentItem) {
            this.contentItem = contentItem;
            return this;
        }

        @Override
        public ContentItemList build() {
            return new ContentItemList(this);
        }
    }
}
