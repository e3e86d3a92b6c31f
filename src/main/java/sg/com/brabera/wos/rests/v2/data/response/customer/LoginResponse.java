package sg.com.brabera.wos.rests.v2.data.response.customer;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

/** Answer to a sign-in: the token of the code challenge that was sent to the customer. */
public class LoginResponse {

	private String mfaToken;

	public String getMfaToken() {
		return mfaToken;
	}

	public static LoginResponse fromJson(JSONObject o) {
		LoginResponse r = new LoginResponse();
		r.mfaToken = Json.str(o, "mfaToken");
		return r;
	}
}
