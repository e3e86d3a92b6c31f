/*
 * Reads the answer's consentInfo object into a nested holder with one public boolean field per
 * channel.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import org.json.JSONObject;

/** The signed-in customer's marketing consents. */
public class ConsentResultResponse {

	public static class ConsentInfo {
		public boolean email_consent;
		public boolean sms_consent;
	}

	private ConsentInfo consentInfo;

	public ConsentInfo getConsentInfo() {
		return consentInfo;
	}

	/**
	 * consentInfo is never null after this: a missing object leaves both flags false, and
	 * optBoolean also gives false for each missing flag. o itself must not be null.
	 */
	public static ConsentResultResponse fromJson(JSONObject o) {
		JSONObject c = o.optJSONObject("consentInfo");
		ConsentResultResponse r = new ConsentResultResponse();
		r.consentInfo = new ConsentInfo();
		if (c != null) {
			r.consentInfo.email_consent = c.optBoolean("email_consent");
			r.consentInfo.sms_consent = c.optBoolean("sms_consent");
		}
		return r;
	}
}
