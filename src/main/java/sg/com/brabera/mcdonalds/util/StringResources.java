/*
 * Formats dates as second-precision timestamps without zone or milliseconds, either in the
 * device's time zone or in UTC, and converts density-independent pixels to pixels.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class StringResources {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private StringResources() {
	}

	/** The time in the device's time zone as "yyyy-MM-dd'T'HH:mm:ss". */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
	}

	/** The time in UTC as "yyyy-MM-dd'T'HH:mm:ss". */
	public static String formatUtcDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	public static int dpToPx(float dp) {
		// Uses the system display density and rounds to the nearest pixel, e.g. 16dp at density
		// 2.75 gives 44px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
