/*
 * Empty superclass of TimeRange that declares no fields or methods.
 */
package app.launcher;

public class TimeRangeBase {}
