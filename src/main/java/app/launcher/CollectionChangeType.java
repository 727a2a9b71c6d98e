package app.launcher;

/**
 * Event kinds passed as the source argument of notifyDescriptorChanged.
 */
public enum CollectionChangeType {

    /**
     * Used when no specific change kind applies.
     */
    DIRECT,

    /**
     * After a new group added
     */
    ADD_GROUP,

    /**
     * After any info changed on a group
     */
    UPDATE,

    /**
     * After a group being rename
     */
    RENAME,

    /**
     * After a group have been updated
     */
    UPDATE_GROUP,

    /**
     * After a sticky app have been modified
     */
    UPDATE_STICKY,

    /**
     * After a group have been removed
     */
    DELETE,

    /**
     * Sent when an app's location changes.
     */
    CHANGE_LOCATION_APP,

    /**
     * Sent when the unread count setting changes.
     */
    CHANGE_UNREAD_COUNT_SETTING,

    DIRECT_WITH_EXPANDED
}
