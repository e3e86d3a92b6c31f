/*
 * Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.TagManager (Play services), which no
 * registry this project reaches serves. Only what the app calls: getInstance(Context) and getDataLayer().
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();

	private TagManager() {
	}

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}
}
