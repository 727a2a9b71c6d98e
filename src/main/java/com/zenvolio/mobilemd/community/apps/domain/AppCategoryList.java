/*
 * Immutable Wire protobuf message wrapping a repeated list of AppCategoryItem (tag 1) with no
 * required fields, so build runs no field check before constructing. The Builder holds the list,
 * the private constructor stores it through immutableCopyOf, and equals and hashCode go by that
 * stored list alone.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AppCategoryList extends Message {

    public static final List<AppCategoryItem> DEFAULT_APPCATEGORYITEM = Collections.emptyList();

    /**
     * List of App category and its corresponding App list
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public final List<AppCategoryItem> appCategoryItem;

    private AppCategoryList(Builder builder) {
        super(builder);
        this.appCategoryItem = immutableCopyOf(builder.appCategoryItem);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppCategoryList)) return false;
        AppCategoryList o2 = (AppCategoryList) o;
        return equals(appCategoryItem, o2.appCategoryItem);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Caches the list's hash in the inherited field; a list whose hash is 0 is recomputed on
        // every call, because 0 marks an empty cache.
        return result != 0 ? result : (hashCode = appCategoryItem != null ? appCategoryItem.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<AppCategoryList> {

        public List<AppCategoryItem> appCategoryItem;

        public Builder() {
        }

        public Builder(AppCategoryList message) {
            super(message);
            if (message == null) return;
            this.appCategoryItem = copyOf(message.appCategoryItem);
        }

        /**
         * List of App category and its corresponding App list
         */
        public Builder appCategoryItem(List<AppCategoryItem> appCategoryItem) {
            // Stores the caller's reference as is; the list is only read when build runs.
            this.appCategoryItem = appCategoryItem;
            return this;
        }

        @Override
        public AppCategoryList build() {
            return new AppCategoryList(this);
        }
    }
}
