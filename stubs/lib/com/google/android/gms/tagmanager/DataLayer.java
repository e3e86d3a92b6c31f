/*
 * Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.DataLayer (Play services), which no
 * registry this project reaches serves. It sends nothing: it logs each push with android.util.Log, tag
 * "DataLayer", so a run can read what the app gave it.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataLayer {

	static final String TAG = "DataLayer";

	DataLayer() {
	}

	/** A map of the given key, value, key, value, ... pairs, in that order (values may be null). */
	public static Map<String, Object> mapOf(Object... keysAndValues) {
		if (keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("odd number of arguments");
		}
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return map;
	}

	public void pushEvent(String event, Map<String, Object> update) {
		Log.i(TAG, "pushEvent " + event + " " + update);
	}

	public void push(String key, Object value) {
		Log.i(TAG, "push " + key + "=" + value);
	}

	public void push(Map<String, Object> update) {
		Log.i(TAG, "push " + update);
	}
}
