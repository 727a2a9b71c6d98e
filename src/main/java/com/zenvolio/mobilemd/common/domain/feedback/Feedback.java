/*
 * Plain value holder for a feedback message, a device identifier, a log file location and a
 * creation timestamp. It is filled either through the no-argument constructor or through the
 * nested builder. In both the object and the builder, every string starts empty and the timestamp
 * starts at the moment of construction.
 */
package com.zenvolio.mobilemd.common.domain.feedback;

import java.sql.Timestamp;
import java.util.Date;

public class Feedback {
    private String deviceExternalID = "";
    private String logFileLocation = "";
    private String message = "";
    /**
     * Defaults to the instant this object is constructed.
     */
    private Timestamp dateCreated = new Timestamp(new Date().getTime());

    public Feedback() {
    }

    /**
     * Copies every field from the builder, so the builder's timestamp replaces this object's own
     * default. That timestamp is taken when the builder was created unless it was set.
     */
    private Feedback(FeedbackBuilder builder) {
        this.deviceExternalID = builder.deviceExternalID;
        this.logFileLocation = builder.logFileLocation;
        this.message = builder.message;
        this.dateCreated = builder.dateCreated;
    }


    @Override
    public String toString() {
        return "Feedback{" +
                "deviceExternalID='" + deviceExternalID + '\'' +
                ", logFileLocation='" + logFileLocation + '\'' +
                ", message='" + message + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                '}';
    }


    /**
     * Only the message and the timestamp have setters, so anything it builds keeps empty device ID
     * and log location.
     */
    public static class FeedbackBuilder {
        private String deviceExternalID = "";
        private String logFileLocation = "";
        private String message = "";
        private Timestamp dateCreated = new Timestamp(new Date().getTime());

        public FeedbackBuilder() {
        }

        /**
         * Each call creates a new Feedback from the current values, so one builder can produce
         * several.
         */
        public Feedback build() {
            return new Feedback(this);
        }

        public FeedbackBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public FeedbackBuilder setDateCreated(Timestamp dateCreated) {
            this.dateCreated = dateCreated;
            return this;
        }
    }
}
