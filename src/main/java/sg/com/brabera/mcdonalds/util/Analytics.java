/*
 * Builds analytics events as Bundles of named parameters and writes each one as a single info line
 * in the Android log. trackScreen and trackEvent fill a Bundle and pass it to logEvent, which
 * turns it into text with describe. getItemBundle only builds a product's parameters, for callers
 * to put into their own events. One shared instance is reached through getInstance.
 */
package sg.com.brabera.mcdonalds.util;

import android.os.Bundle;
import android.util.Log;

import java.math.RoundingMode;
import java.util.List;
import java.util.TreeSet;

import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/** Builds the app's analytics events and writes them to the log under the tag "Analytics". */
public final class Analytics {

	private static final String TAG = "Analytics";
	private static final Analytics INSTANCE = new Analytics();

	private Analytics() {
	}

	public static Analytics getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		// Reads the market configuration flag firebase_analytics_enabled; the logging methods in
		// this class do not consult it.
		return AppConfig.isEnabled(ConfigKey.firebase_analytics_enabled);
	}

	public void trackScreen(String screenName) {
		Bundle params = new Bundle();
		params.putString("screen_name", screenName);
		logEvent("screen_view", params);
	}

	public void trackEvent(String category, String label, String action) {
		Bundle params = new Bundle();
		params.putString("event_category", category);
		params.putString("event_label", label);
		params.putString("event_action", action);
		// The action is both the event name and a parameter, so trackEvent("menu", "burger",
		// "tap") logs event "tap" with all three values.
		logEvent(action, params);
	}

	public void logEvent(String name, Bundle params) {
		Log.i(TAG, name + " " + describe(params));
	}

	/** The item parameters of a product, as the data layer's product entries carry them. */
	public Bundle getItemBundle(Product product) {
		Bundle item = new Bundle();
		item.putString("item_id", String.valueOf(product.getProductCode()));
		item.putString("item_name", product.getCartName());
		item.putString("item_brand", "McD");
		item.putString("item_category", product.getCategoryName());
		item.putString("item_variant", product.getVariationName());
		// Without a price the key is left out; otherwise the price is rounded half-up to two
		// places before it becomes a double, so 4.995 gives 5.0.
		if (product.getPrice() != null) {
			item.putDouble("price", product.getPrice().setScale(2, RoundingMode.HALF_UP).doubleValue());
		}
		return item;
	}

	private static String describe(Object value) {
		if (value instanceof Bundle) {
			Bundle bundle = (Bundle) value;
			StringBuilder sb = new StringBuilder("{");
			// Keys are sorted, so a bundle prints the same way each time, e.g. {event_action=tap,
			// event_category=menu}.
			for (String key : new TreeSet<>(bundle.keySet())) {
				// A length above 1 means an entry already follows the opening brace, so a
				// separator is needed.
				if (sb.length() > 1) {
					sb.append(", ");
				}
				sb.append(key).append('=').append(describe(bundle.get(key)));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object element : (List<?>) value) {
				if (sb.length() > 1) {
					sb.append(", ");
				}
				sb.append(describe(element));
			}
			return sb.append(']').toString();
		}
		// Any other value, null included, goes through String.valueOf, so null prints as "null".
		return String.valueOf(value);
	}
}
