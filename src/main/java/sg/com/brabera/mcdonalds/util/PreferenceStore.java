package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.SharedPreferences;

import sg.com.brabera.mcdonalds.app.BaseApplication;

/** The signed-in customer's stored values, in the shared preferences "prefs". */
public final class PreferenceStore {

	public enum PrefKey {
		username, password, authToken, refreshToken, mfaToken
	}

	private PreferenceStore() {
	}

	/** The stored value, or "" if there is none. */
	public static String getString(PrefKey key) {
		return prefs().getString(key.name(), "");
	}

	public static void putString(PrefKey key, String value) {
		prefs().edit().putString(key.name(), value).apply();
	}

	private static SharedPreferences prefs() {
		return BaseApplication.getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}
}
