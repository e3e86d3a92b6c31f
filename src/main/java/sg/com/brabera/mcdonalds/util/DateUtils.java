package sg.com.brabera.mcdonalds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates as the app's fields show them: "dd/MM/yyyy". Months from getMonth are 1-based. */
public final class DateUtils {

	public static final String FORMAT = "dd/MM/yyyy";

	private DateUtils() {
	}

	public static Calendar now() {
		return Calendar.getInstance();
	}

	/** A calendar at midnight of the day; month is 0-based as in {@link Calendar#JANUARY}. */
	public static Calendar create(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c;
	}

	/** The day in "dd/MM/yyyy", or null if the text is not such a date. */
	public static Calendar parse(String text) {
		if (text == null || !text.trim().matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
		format.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(text.trim()));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	public static String format(Calendar c) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(c.getTime());
	}

	/** The day of the month, or null without a date (an empty optional field). */
	public static Integer getDay(Calendar c) {
		return c == null ? null : c.get(Calendar.DAY_OF_MONTH);
	}

	public static Integer getMonth(Calendar c) {
		return c == null ? null : c.get(Calendar.MONTH) + 1;
	}

	public static Integer getYear(Calendar c) {
		return c == null ? null : c.get(Calendar.YEAR);
	}
}
