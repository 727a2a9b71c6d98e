/*
 * Immutable Wire protobuf message pairing a category string (tag 1) with an AppList (tag 2), both
 * REQUIRED. Instances come only from the nested Builder, whose build checks the required fields
 * and passes itself to the private constructor; equals and hashCode use both fields.
 */
package com.zenvolio.mobilemd.community.apps.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AppCategoryItem extends Message {

    public static final String DEFAULT_CATEGORY = "";

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String category;

    /**
     * Encapsulating a list of App Message
     */
    @ProtoField(tag = 2, label = Label.REQUIRED)
    public final AppList appList;

    private AppCategoryItem(Builder builder) {
        super(builder);
        this.category = builder.category;
        this.appList = builder.appList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppCategoryItem)) return false;
        AppCategoryItem o2 = (AppCategoryItem) o;
        return equals(category, o2.category)
                && equals(appList, o2.appList);
    }

    @Override
    public int hashCode() {
        // The hash is memoized in the inherited field, with 0 meaning not yet computed; for
        // category "a" (hash 97) and a null appList it is 97 * 37 + 0 = 3589.
        int result = hashCode;
        if (result == 0) {
            result = category != null ? category.hashCode() : 0;
            result = result * 37 + (appList != null ? appList.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AppCategoryItem> {

        public String category;
        public AppList appList;

        public Builder() {
        }

        public Builder(AppCategoryItem message) {
            super(message);
            // A null message leaves every field null, giving the same state as the no-argument
            // builder.
            if (message == null) return;
            this.category = message.category;
            this.appList = message.appList;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        /**
         * Encapsulating a list of App Message
         */
        public Builder appList(AppList appList) {
            this.appList = appList;
            return this;
        }

        @Override
        public AppCategoryItem build() {
            // Rejects the build while category or appList is still null, so both must be set
            // first.
            checkRequiredFields();
            return new AppCategoryItem(this);
        }
    }
}
