/*
 * Immutable protocol buffer message holding one repeated string field. Callers set a list on the
 * nested Builder, and build passes it through immutableCopyOf into the final field. equals and
 * hashCode use only that list. It serves as the additionalParamList field (tag 10) of
 * CommunicationMsgItem.
 */
package com.zenvolio.mobilemd.community.content.domain;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AdditionalParamList extends Message {

    public static final List<String> DEFAULT_ADDITIONALPARAM = Collections.emptyList();

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REPEATED)
    public final List<String> additionalParam;

    private AdditionalParamList(Builder builder) {
        super(builder);
        additionalParam = immutableCopyOf(builder.additionalParam);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdditionalParamList)) return false;
        return equals(additionalParam, ((AdditionalParamList) o).additionalParam);
    }

    @Override
    public int hashCode() {
        int hash = hashCode;
        // The inherited hashCode field caches the result, with 0 meaning not yet computed. An
        // empty list hashes to 1 and is cached, while a null list yields 0 and is recomputed on
        // every call.
        return hash != 0 ? hash : (hashCode = additionalParam != null ? additionalParam.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<AdditionalParamList> {

        public List<String> additionalParam;

        public Builder() {
        }

        public Builder(AdditionalParamList message) {
            super(message);
            if (message == null) return;
            this.additionalParam = copyOf(message.additionalParam);
        }

        public Builder additionalParam(List<String> additionalParam) {
            this.additionalParam = additionalParam;
            return this;
        }

        @Override
        public AdditionalParamList build() {
            return new AdditionalParamList(this);
        }
    }
}
