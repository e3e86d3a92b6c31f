/*
 * Writes messages to the Android log, tagged with the source class's name; debug writes at debug
 * level, and both info and log write at info level.
 */
package sg.com.brabera.mcdonalds.util;

import android.util.Log;

public final class AppLogger {

	private AppLogger() {
	}

	public static void debug(Class<?> source, String message) {
		Log.d(tag(source), message);
	}

	public static void info(Class<?> source, String message) {
		Log.i(tag(source), message);
	}

	public static void log(Class<?> source, String message) {
		Log.i(tag(source), message);
	}

	private static String tag(Class<?> source) {
		String name = source.getSimpleName();
		// An anonymous class has an empty simple name, so its full binary name becomes the tag.
		return name.isEmpty() ? source.getName() : name;
	}
}
