package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import sg.com.brabera.mcdonalds.app.BaseApplication;

/**
 * App settings: the values of the asset settings.properties, each overridable with setSetting
 * (kept in the shared preferences "settings").
 */
public final class SettingsStore {

	private static Properties defaults;

	private SettingsStore() {
	}

	/** The setting's value, or null if it has none. */
	public static String getSetting(String key) {
		SharedPreferences settings = settings();
		if (settings.contains(key)) {
			return settings.getString(key, null);
		}
		return defaults().getProperty(key);
	}

	public static void setSetting(String key, String value) {
		settings().edit().putString(key, value).apply();
	}

	private static SharedPreferences settings() {
		return BaseApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private static synchronized Properties defaults() {
		if (defaults == null) {
			Properties properties = new Properties();
			try (InputStream in = BaseApplication.getContext().getAssets().open("settings.properties")) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("settings.properties cannot be read", e);
			}
			defaults = properties;
		}
		return defaults;
	}
}
