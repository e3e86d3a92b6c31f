/*
 * Stand-in for the Kochava attribution SDK's com.kochava.base.Tracker, which no registry this project
 * reaches serves. It sends nothing: it logs each event with android.util.Log, tag "Tracker".
 */
package com.kochava.base;

import android.util.Log;

public final class Tracker {

	private Tracker() {
	}

	public static void sendEvent(String eventName, String eventData) {
		Log.i("Tracker", "sendEvent " + eventName + " " + eventData);
	}
}
