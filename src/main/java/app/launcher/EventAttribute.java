/*
 * Immutable settings for a repeating timer: its unit, an interval or hour value, and flags for
 * missed runs and exact scheduling. Instances come only from the static factories, and
 * EventRegistry stores one per action name.
 */
package app.launcher;

public final class EventAttribute {
	public enum TimerType {
		timerForMinute, timerForHour, timerForDay, timerForWeek
	}

	private TimerType type;
	/**
	 * -1 means unused: the minute and hour factories fill repeatOnHour and leave repeatAtOclock at
	 * -1, and the day factories do the reverse.
	 */
	private int repeatOnHour = -1;
	private int repeatAtOclock = -1;
	/**
	 * Nothing in this class changes it, so it is always true.
	 */
	private boolean isEnable = true;
	private boolean ignoreMissedScheduler = true;
	private boolean scheduleAtExactTime = false;

	private EventAttribute(TimerType type, int repeatOnHour,
			int repeatAtOclock, boolean ignoreMissedScheduler) {
		this.type = type;
		this.repeatOnHour = repeatOnHour;
		this.repeatAtOclock = repeatAtOclock;
		this.ignoreMissedScheduler = ignoreMissedScheduler;
	}

	private EventAttribute(TimerType type, int repeatOnHour,
			int repeatAtOclock, boolean ignoreMissedScheduler,
			boolean scheduleAtExactTime) {
		this.type = type;
		this.repeatOnHour = repeatOnHour;
		this.repeatAtOclock = repeatAtOclock;
		this.ignoreMissedScheduler = ignoreMissedScheduler;
		this.scheduleAtExactTime = scheduleAtExactTime;
	}

	/**
	 * The minute interval is stored in repeatOnHour; for example, forMinute(15, true) gives
	 * timerForMinute, repeatOnHour 15 and repeatAtOclock -1.
	 */
	public static EventAttribute forMinute(int repeatMinute,
			boolean ignoreMissedScheduler) {
		return new EventAttribute(TimerType.timerForMinute, repeatMinute, -1,
				ignoreMissedScheduler);
	}

	public static EventAttribute forHour(int repeatHour,
			boolean ignoreMissedScheduler) {
		return new EventAttribute(TimerType.timerForHour, repeatHour, -1,
				ignoreMissedScheduler);
	}

	/**
	 * forDay(8, false) gives repeatOnHour -1, repeatAtOclock 8 and scheduleAtExactTime false.
	 */
	public static EventAttribute forDay(int repeatAt,
			boolean ignoreMissedScheduler) {
		return new EventAttribute(TimerType.timerForDay, -1, repeatAt,
				ignoreMissedScheduler);
	}

	/**
	 * Same as forDay, but also sets scheduleAtExactTime from its argument.
	 */
	public static EventAttribute forDayAtExactTime(int repeatAt,
			boolean ignoreMissedScheduler, boolean scheduleAtExactTime) {
		return new EventAttribute(TimerType.timerForDay, -1, repeatAt,
				ignoreMissedScheduler, scheduleAtExactTime);
	}

	public TimerType getType() {
		return type;
	}

	public int getRepeatOnHour() {
		return repeatOnHour;
	}

	public int getRepeatAtOclock() {
		return repeatAtOclock;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public boolean isIgnoreMissedScheduler() {
		return ignoreMissedScheduler;
	}

	public boolean isScheduleAtExactTime() {
		return scheduleAtExactTime;
	}

	@Override
	public String toString() {
		return "EventAttribute [type=" + type + ", repeatOnHour="
				+ repeatOnHour + ", repeatAtOclock=" + repeatAtOclock
				+ ", isEnable=" + isEnable + ", ignoreMissedScheduler="
				+ ignoreMissedScheduler + ", scheduleAtExactTime="
				+ scheduleAtExactTime + "]";
	}

}
