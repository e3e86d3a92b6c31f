/*
 * Holds the market configuration as four immutable snapshots in volatile fields. load parses the
 * "about" JSON into fresh collections and only then swaps them in, so readers on other threads
 * never see a partly filled collection. During the swap a reader may still see new and old fields
 * side by side. The static getters look up config values by the ConfigKey's name and convert the
 * JSON types loosely.
 */
package sg.com.brabera.mcdonalds.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.brabera.mcdonalds.activity.preferences.PreferenceOptions;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.AppConstants.FieldRequirement;
import sg.com.brabera.wos.rests.v2.data.StaticPage;

/**
 * The market configuration, as the backend's "about" answers it (LoadAboutTask loads it):
 * {"config":{key:value}, "fieldRequirements":{field:"REQUIRED"|"OPTIONAL"|"HIDDEN"|"READ"},
 * "notificationOptions":[{"value":1,"name":"Email"}], "staticPages":[{"pageCode":1,"description":..,"url":..}]}.
 * Config values are read by ConfigKey name; nothing is there until it is loaded.
 */
public class AppConfig {

	private static AppConfig instance;

	/**
	 * Empty until load runs, so before then getInteger and getString answer null, isEnabled false,
	 * and isEnabledWithDefault its default.
	 */
	private volatile Map<String, Object> aboutData = Collections.emptyMap();
	private volatile Map<String, FieldRequirement> fieldRequirements = Collections.emptyMap();
	private volatile List<PreferenceOptions.Option> notificationOptions = Collections.emptyList();
	private volatile List<StaticPage> staticPages = Collections.emptyList();

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Another name for getInstance; both answer the same instance.
	 */
	public static AppConfig getMasterData() {
		return getInstance();
	}

	public void load(JSONObject about) {
		Map<String, Object> data = new LinkedHashMap<>();
		JSONObject config = about.optJSONObject("config");
		// A missing "config" object iterates nothing and leaves the config map empty.
		for (Iterator<String> it = config == null ? Collections.<String>emptyIterator() : config.keys(); it.hasNext();) {
			String key = it.next();
			// JSON null is stored as Java null, so the getters treat it like an absent key.
			data.put(key, config.isNull(key) ? null : config.opt(key));
		}
		Map<String, FieldRequirement> requirements = new LinkedHashMap<>();
		JSONObject fields = about.optJSONObject("fieldRequirements");
		for (Iterator<String> it = fields == null ? Collections.<String>emptyIterator() : fields.keys(); it.hasNext();) {
			String key = it.next();
			// valueOf needs the exact constant name, case included, so a single unknown value
			// throws IllegalArgumentException and aborts load before any field is replaced.
			requirements.put(key, FieldRequirement.valueOf(fields.optString(key)));
		}
		List<PreferenceOptions.Option> options = new ArrayList<>();
		JSONArray a = about.optJSONArray("notificationOptions");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			options.add(new PreferenceOptions.Option(o.optInt("value"), o.optString("name")));
		}
		List<StaticPage> pages = new ArrayList<>();
		a = about.optJSONArray("staticPages");
		for (int i = 0; a != null && i < a.length(); i++) {
			pages.add(StaticPage.fromJson(a.optJSONObject(i)));
		}
		// All four fields are assigned only after every part has parsed, so a failing load keeps
		// the previous configuration.
		fieldRequirements = Collections.unmodifiableMap(requirements);
		notificationOptions = Collections.unmodifiableList(options);
		staticPages = Collections.unmodifiableList(pages);
		aboutData = Collections.unmodifiableMap(data);
	}

	/** The loaded config values by key; empty until loaded. */
	public Map<String, Object> getAboutData() {
		return aboutData;
	}

	public static Integer getInteger(ConfigKey key) {
		Object v = getInstance().aboutData.get(key.name());
		if (v instanceof Number) {
			// Numbers are truncated, e.g. 2.7 gives 2.
			return ((Number) v).intValue();
		}
		try {
			// Text is trimmed and then parsed, so " 42 " gives 42; text that is not an integer
			// gives null.
			return v == null ? null : Integer.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String getString(ConfigKey key) {
		Object v = getInstance().aboutData.get(key.name());
		return v == null ? null : v.toString();
	}

	public static boolean isEnabled(ConfigKey key) {
		return isEnabledWithDefault(key, false);
	}

	public static boolean isEnabledWithDefault(ConfigKey key, boolean defaultValue) {
		Object v = getInstance().aboutData.get(key.name());
		if (v == null) {
			return defaultValue;
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			// Any non-zero integer part enables, so 2 gives true while 0 and 0.5 give false.
			return ((Number) v).intValue() != 0;
		}
		// Other values count only as "true", in any case, or "1", after trimming; "yes" gives
		// false, not the default.
		return "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim());
	}

	public List<PreferenceOptions.Option> getNotificationOptions() {
		return notificationOptions;
	}

	public List<StaticPage> getStaticPages() {
		return staticPages;
	}

	public StaticPage getStaticPage(int pageCode) {
		// A linear scan in backend order; with duplicate page codes the first page listed wins.
		for (StaticPage p : staticPages) {
			if (p.getPageCode() == pageCode) {
				return p;
			}
		}
		return null;
	}

	/** Field name to requirement, in the order the backend lists them. */
	public Map<String, FieldRequirement> getFieldRequirements() {
		return fieldRequirements;
	}

	public FieldRequirement getFieldRequirement(String field) {
		return fieldRequirements.get(field);
	}
}
