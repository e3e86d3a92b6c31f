/*
 * fromJson copies the two token strings out of the answer through Json.str into fields without
 * setters. The test base reads the access token after verifying a code and stores it under the
 * auth token preference.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

/** Answer to a verified code: the customer's access and refresh tokens. */
public class MfaTokenResponse {

	private String accessToken;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public static MfaTokenResponse fromJson(JSONObject o) {
		MfaTokenResponse r = new MfaTokenResponse();
		r.accessToken = Json.str(o, "accessToken");
		r.refreshToken = Json.str(o, "refreshToken");
		return r;
	}
}
