/*
 * Stand-in for the outside datetime library's DateTime, written from the app's callers, on
 * java.util.Calendar (default time zone).
 */
package datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Calendar calendar = Calendar.getInstance();

	/** Now. */
	public DateTime() {
	}

	public DateTime(long millis) {
		calendar.setTimeInMillis(millis);
	}

	/** Moves this time by the minutes given, in place. */
	public void addMinute(int minutes) {
		calendar.add(Calendar.MINUTE, minutes);
	}

	public boolean isAfter(DateTime other) {
		return getTimeInMillis() > other.getTimeInMillis();
	}

	public long getTimeInMillis() {
		return calendar.getTimeInMillis();
	}

	/** This time in a SimpleDateFormat pattern, e.g. yyyy-MM-dd HH:mm:ss. */
	public String toString(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/** The whole days elapsed between this time and other, whichever is earlier; never negative. */
	public int daysBetween(DateTime other) {
		return (int) (Math.abs(getTimeInMillis() - other.getTimeInMillis()) / DAY_MILLIS);
	}
}
