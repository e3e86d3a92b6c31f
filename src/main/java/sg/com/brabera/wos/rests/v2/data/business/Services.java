package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

/** Marketing channels a customer agreed to, as the text "true" or "false" per channel. */
public class Services {

	private final String email;
	private final String sms;

	public Services(String email, String sms) {
		this.email = email;
		this.sms = sms;
	}

	public String getEmail() {
		return email;
	}

	public String getSms() {
		return sms;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "email", email);
		Json.put(o, "sms", sms);
		return o;
	}

	public static Services fromJson(JSONObject o) {
		return o == null ? null : new Services(Json.str(o, "email"), Json.str(o, "sms"));
	}
}
