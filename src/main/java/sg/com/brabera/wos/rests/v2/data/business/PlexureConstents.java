/*
 * Holds the marketing-channel Services and a terms-accepted flag in final fields, written to and
 * read from JSON under services and termsAccepted. A null Services is written as null and a
 * missing services object reads back as null. A missing termsAccepted reads as false, and fromJson
 * returns null for a null object.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

public class PlexureConstents {

	private final Services services;
	private final boolean termsAccepted;

	public PlexureConstents(Services services, boolean termsAccepted) {
		this.services = services;
		this.termsAccepted = termsAccepted;
	}

	public Services getServices() {
		return services;
	}

	public boolean isTermsAccepted() {
		return termsAccepted;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "services", services == null ? null : services.toJson());
		Json.put(o, "termsAccepted", termsAccepted);
		return o;
	}

	public static PlexureConstents fromJson(JSONObject o) {
		return o == null ? null
				: new PlexureConstents(Services.fromJson(o.optJSONObject("services")), o.optBoolean("termsAccepted"));
	}
}
