/*
 * Reads and writes model fields with org.json, mapping JSON null and missing keys to Java null in
 * both directions. str, integer and bool read single values; list and array convert nested arrays
 * of objects with a function per item. put writes a field only when it has a value.
 */
package sg.com.brabera.wos.rests.v2.data;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small org.json helpers shared by the model classes: null stays absent, absent reads as null. */
public final class Json {

	private Json() {
	}

	public static String str(JSONObject o, String key) {
		// isNull is true both for a missing key and for an explicit JSON null, so both read as
		// null instead of opt's defaults such as 0 or false.
		return o.isNull(key) ? null : o.optString(key);
	}

	public static Integer integer(JSONObject o, String key) {
		// A present value that is not a number, such as "abc", still yields 0 through optInt.
		return o.isNull(key) ? null : Integer.valueOf(o.optInt(key));
	}

	public static Boolean bool(JSONObject o, String key) {
		return o.isNull(key) ? null : Boolean.valueOf(o.optBoolean(key));
	}

	public static void put(JSONObject o, String key, Object value) {
		// Skipping null leaves the key absent instead of writing a JSON null.
		if (value == null) {
			return;
		}
		try {
			o.put(key, value);
		} catch (JSONException e) {
			// JSONException is checked, so it is rethrown unchecked with the key as message, for
			// example for a NaN double.
			throw new IllegalArgumentException(key, e);
		}
	}

	public static <T> JSONArray array(List<T> list, Function<T, JSONObject> toJson) {
		if (list == null) {
			return null;
		}
		JSONArray a = new JSONArray();
		for (T item : list) {
			a.put(toJson.apply(item));
		}
		return a;
	}

	public static <T> List<T> list(JSONObject o, String key, Function<JSONObject, T> fromJson) {
		JSONArray a = o.optJSONArray(key);
		// A missing key, or a value that is not an array, gives null rather than an empty list.
		if (a == null) {
			return null;
		}
		List<T> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			// An element that is not an object reaches fromJson as null.
			list.add(fromJson.apply(a.optJSONObject(i)));
		}
		return list;
	}
}
