/*
 * Prints a millisecond duration as a sign followed by days, hours, minutes, seconds and
 * milliseconds, each with its unit, such as +1h2m3s4ms. formatDuration writes into one static char
 * buffer, so printDurationPadded holds a shared lock while formatting and printing. A non-zero
 * field length left-pads the result with spaces and zero-pads the inner units.
 */
package app.launcher;

import java.io.PrintWriter;

public class DurationFormatter {
	private final static Object lock = new Object();
	private static char[] buffer = new char[24];

	/**
	 * Characters a unit will take, counting its suffix (minWithDigits, 2 for ms); 0 for a zero
	 * unit that is not forced. Days 5 gives 2, and minutes 0 forced to two digits gives 3.
	 */
	private static int digitsWidth(int value, int minWithDigits,
			boolean zeroWithDigits, int digitNum) {
		if (value > 99 || (zeroWithDigits && digitNum >= 3))
			return minWithDigits + 3;
		if (value > 9 || (zeroWithDigits && digitNum >= 2))
			return minWithDigits + 2;
		if (value > 0 || zeroWithDigits)
			return minWithDigits + 1;
		return 0;
	}

	/**
	 * Writes the value's digits and unit at offset and returns the new offset; a zero unit is
	 * skipped unless zeroWithDigits. Once a hundreds digit is written the tens digit follows, so
	 * 105 gives 105, not 15.
	 */
	private static int appendUnit(char buffer[], int value, char unit,
			int offset, boolean zeroWithDigits, int digitNum) {

		if (!zeroWithDigits && value <= 0) {
			return offset;
		}

		int start = offset;
		if (zeroWithDigits && digitNum >= 3 || value > 99) {
			int hundReds = value / 100;
			buffer[offset++] = (char) (hundReds + '0');
			value -= (hundReds * 100);
		}

		if (zeroWithDigits && digitNum >= 2 || value > 9
				|| start != offset) {
			int decades = value / 10;
			buffer[offset++] = (char) (decades + '0');
			value -= (decades * 10);
		}

		int units = value;
		buffer[offset++] = (char) (units + '0');
		buffer[offset++] = unit;
		return offset;
	}

	private static int formatDuration(long duration, int fieldLen) {
		long value = duration;
		int length = 0;

		if (buffer.length < fieldLen) {
			buffer = new char[fieldLen];
		}
		char buffer[] = DurationFormatter.buffer;

		// Zero prints a bare 0, right-aligned, with no sign or unit.
		if (value == 0) {
			while (length < fieldLen - 1) {
				buffer[length++] = ' ';
			}
			buffer[length++] = '0';
			return length;
		}

		char sign;
		if (value > 0) {
			sign = '+';
		} else {
			sign = '-';
			value = -value;
		}

		int millis = (int) (value % 1000);
		int seconds = (int) Math.floor(value / 1000);
		int days = 0, hours = 0, minutes = 0;

		// The comparisons are strict, so exactly 60 seconds stays as 60s and exactly one day as
		// 24h.
		if (seconds > 60 * 60 * 24) {
			days = seconds / (60 * 60 * 24);
			seconds -= days * 60 * 60 * 24;
		}
		if (seconds > 60 * 60) {
			hours = seconds / (60 * 60);
			seconds -= hours * 60 * 60;
		}
		if (seconds > 60) {
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}

		// left-pad with spaces so the formatted value fills fieldLen
		if (fieldLen != 0) {
			// The total counts the sign (the final +1); for 3723004 ms with fieldLen 16 it is
			// 2+3+3+5+1 = 14, so two spaces lead.
			int width = digitsWidth(days, 1, false, 0);
			width += digitsWidth(hours, 1, width > 0, 2);
			width += digitsWidth(minutes, 1, width > 0, 2);
			width += digitsWidth(seconds, 1, width > 0, 2);
			width += digitsWidth(millis, 2, true, width > 0 ? 3 : 0) + 1;
			while (width < fieldLen) {
				buffer[length++] = ' ';
				++width;
			}
		}

		buffer[length++] = sign;

		boolean padded = fieldLen != 0;
		int start = length;
		length = appendUnit(buffer, days, 'd', length, false, 0);
		// Once an earlier unit is written, later units print even when zero, with two digits
		// (three for ms) when padded; 3723004 ms gives +1h2m3s4ms unpadded and +1h02m03s004ms
		// padded.
		length = appendUnit(buffer, hours, 'h', length, length != start, padded ? 2 : 0);
		length = appendUnit(buffer, minutes, 'm', length, length != start, padded ? 2 : 0);
		length = appendUnit(buffer, seconds, 's', length, length != start, padded ? 2 : 0);
		length = appendUnit(buffer, millis, 'm', length, true, padded && length != start ? 3 : 0);

		// Completes the ms suffix, since the millis call wrote only its m.
		buffer[length++] = 's';
		return length;
	}

	public static void printDurationPadded(long duration, PrintWriter pw,
			int fieldLen) {
		synchronized (lock) {
			int len = formatDuration(duration, fieldLen);
			pw.print(new String(buffer, 0, len));
		}
	}

	public static void printDuration(long duration, PrintWriter pw) {
		printDurationPadded(duration, pw, 0);
	}

	/**
	 * Prints the signed difference duration - now, so a time before now comes out negative; 0
	 * prints --.
	 */
	public static void printDurationSince(long duration, long now,
			PrintWriter pw) {
		if (duration == 0) {
			pw.print("--");
		} else {
			printDurationPadded(duration - now, pw, 0);
		}
	}

}
