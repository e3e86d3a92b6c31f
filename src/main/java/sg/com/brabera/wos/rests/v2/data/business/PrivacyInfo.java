/*
 * Holds three consent flags, each with a last-modified text, and converts them to and from JSON
 * under keys equal to the field names. The flags are Boolean wrappers read through Json.bool, so
 * they can stay null where a primitive would be forced to false. fromJson returns null for a null
 * object, so CustomerInfo gets a null privacyInfo when that key is missing.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

public class PrivacyInfo {

	private Boolean pdpaAuthorization;
	private Boolean pdpaVoice;
	private Boolean pdpaSMS;
	private String pdpaAuthLastModified;
	private String pdpaSMSLastModified;
	private String pdpaVoiceLastModified;

	/**
	 * Returns the wrapper unchanged, so it may be null. Unboxing it into a boolean without a check
	 * throws NullPointerException, and the same holds for the other two flags.
	 */
	public Boolean isPdpaAuthorization() {
		return pdpaAuthorization;
	}

	public void setPdpaAuthorization(Boolean pdpaAuthorization) {
		this.pdpaAuthorization = pdpaAuthorization;
	}

	public Boolean isPdpaVoice() {
		return pdpaVoice;
	}

	public void setPdpaVoice(Boolean pdpaVoice) {
		this.pdpaVoice = pdpaVoice;
	}

	public Boolean isPdpaSMS() {
		return pdpaSMS;
	}

	public void setPdpaSMS(Boolean pdpaSMS) {
		this.pdpaSMS = pdpaSMS;
	}

	public String getPdpaAuthLastModified() {
		return pdpaAuthLastModified;
	}

	public void setPdpaAuthLastModified(String pdpaAuthLastModified) {
		this.pdpaAuthLastModified = pdpaAuthLastModified;
	}

	public String getPdpaSMSLastModified() {
		return pdpaSMSLastModified;
	}

	public void setPdpaSMSLastModified(String pdpaSMSLastModified) {
		this.pdpaSMSLastModified = pdpaSMSLastModified;
	}

	public String getPdpaVoiceLastModified() {
		return pdpaVoiceLastModified;
	}

	public void setPdpaVoiceLastModified(String pdpaVoiceLastModified) {
		this.pdpaVoiceLastModified = pdpaVoiceLastModified;
	}

	/**
	 * Creates a new object on each call and hands all six keys to Json.put, null values included.
	 */
	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "pdpaAuthorization", pdpaAuthorization);
		Json.put(o, "pdpaVoice", pdpaVoice);
		Json.put(o, "pdpaSMS", pdpaSMS);
		Json.put(o, "pdpaAuthLastModified", pdpaAuthLastModified);
		Json.put(o, "pdpaSMSLastModified", pdpaSMSLastModified);
		Json.put(o, "pdpaVoiceLastModified", pdpaVoiceLastModified);
		return o;
	}

	public static PrivacyInfo fromJson(JSONObject o) {
		if (o == null) {
			return null;
		}
		PrivacyInfo p = new PrivacyInfo();
		p.pdpaAuthorization = Json.bool(o, "pdpaAuthorization");
		p.pdpaVoice = Json.bool(o, "pdpaVoice");
		p.pdpaSMS = Json.bool(o, "pdpaSMS");
		p.pdpaAuthLastModified = Json.str(o, "pdpaAuthLastModified");
		p.pdpaSMSLastModified = Json.str(o, "pdpaSMSLastModified");
		p.pdpaVoiceLastModified = Json.str(o, "pdpaVoiceLastModified");
		return p;
	}
}
