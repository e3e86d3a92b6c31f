/*
 * Every public method goes through call, which joins the "base_url" setting and a relative path,
 * sends any body as UTF-8 JSON and parses the answer into a JSONObject. The auth token is read
 * from PreferenceStore on each call, so a token stored or cleared there applies to the next
 * request. Typed results are built from that JSON with the response classes' fromJson factories.
 */
package sg.com.brabera.mcdonalds.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.brabera.mcdonalds.api.captcha.CaptchaAnswer;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.SettingsStore;
import sg.com.brabera.wos.rests.v2.data.Json;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.request.customer.RegisterCustomerRequest;
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.MfaTokenResponse;

/**
 * The backend's REST client: JSON over HttpURLConnection at the base URL of the setting "base_url",
 * with the stored auth token as bearer token. Calls block; failures throw ApiException.
 */
public class ApiClient {

	private static ApiClient instance;

	/**
	 * Lazily created; synchronized so that concurrent first calls from background tasks get the
	 * same instance.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** The market configuration ("about"). */
	public JSONObject getAbout() {
		return call("GET", "about", null);
	}

	public CaptchaAnswer getCaptcha() {
		JSONObject o = call("GET", "captcha", null);
		// The "image" field is Base64 text decoded to the PNG bytes; text that is not valid Base64
		// makes the decoder throw IllegalArgumentException rather than ApiException.
		return new CaptchaAnswer(o.optString("hash"), Base64.getDecoder().decode(o.optString("image")));
	}

	public String getAuditContent(String auditType) {
		// The audit type is URL-encoded as one path segment, e.g. "terms and use" becomes
		// "audit/terms+and+use"; an answer without "content" gives "".
		return call("GET", "audit/" + encode(auditType), null).optString("content");
	}

	/** Registers a customer, through the SSO sign-up or the classic one; answers the stored customer. */
	public CustomerInfo registerCustomer(RegisterCustomerRequest request, boolean sso) {
		// The flag only picks the endpoint; both endpoints get the same request body and answer
		// "customerInfo".
		return CustomerInfo.fromJson(call("POST", sso ? "customers/sso" : "customers", request.toJson())
				.optJSONObject("customerInfo"));
	}

	/** Checks the credentials; the backend sends a new code and answers the challenge's token. */
	public LoginResponse login(String username, String password) {
		JSONObject body = new JSONObject();
		Json.put(body, "username", username);
		Json.put(body, "password", password);
		return LoginResponse.fromJson(call("POST", "login", body));
	}

	/** Checks a code sent to the customer; answers access and refresh tokens. */
	public MfaTokenResponse verifyCode(String username, String code) {
		JSONObject body = new JSONObject();
		Json.put(body, "username", username);
		Json.put(body, "code", code);
		return MfaTokenResponse.fromJson(call("POST", "mfa/verify", body));
	}

	public CustomerInfo getProfile() {
		return CustomerInfo.fromJson(call("GET", "customer/profile", null).optJSONObject("customerInfo"));
	}

	/** Changes the signed-in customer's profile fields that are set; answers the stored profile. */
	public CustomerInfo updateProfile(CustomerInfo changes) {
		JSONObject body = new JSONObject();
		Json.put(body, "customerInfo", changes.toJson());
		return CustomerInfo.fromJson(call("PUT", "customer/profile", body).optJSONObject("customerInfo"));
	}

	public ConsentResultResponse getConsents() {
		return ConsentResultResponse.fromJson(call("GET", "customer/consents", null));
	}

	/** The menu: {"categories":[...], "products":[...]}. */
	public JSONObject getCatalog() {
		return call("GET", "catalog", null);
	}

	private JSONObject call(String method, String path, JSONObject body) {
		String base = SettingsStore.getSetting("base_url");
		if (base == null || base.isEmpty()) {
			throw new ApiException(0, "No backend address is set");
		}
		HttpURLConnection c = null;
		try {
			// Exactly one slash joins base and path: a base of "api" or "api/" with the path
			// "about" both give "api/about".
			c = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
			c.setRequestMethod(method);
			// A connect timeout of 10 s and a read timeout of 30 s; an expired timeout is an
			// IOException and ends as ApiException code 0 below.
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestProperty("Accept", "application/json");
			String token = PreferenceStore.getString(PreferenceStore.PrefKey.authToken);
			// Without a stored token no Authorization header is sent.
			if (token != null && !token.isEmpty()) {
				c.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// The body stream is closed before getResponseCode, so the whole request has been
				// written before the answer is read.
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = c.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which may be null; read
			// turns that into "" and the next line into an empty object, so a bare 404 becomes
			// ApiException(0, "HTTP 404").
			String text = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
			JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
			if (status >= 400) {
				throw new ApiException(json.optInt("errorCode", 0), json.optString("message", "HTTP " + status));
			}
			return json;
		} catch (IOException | JSONException e) {
			// Network and JSON parse failures both become code 0; a failure without a message
			// gives the text "null".
			throw new ApiException(0, String.valueOf(e.getMessage()));
		} finally {
			// Runs on success and failure alike, so each call releases its connection.
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream s = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the stream; the bytes are
			// decoded as UTF-8 only once all have arrived, so a multibyte character split between
			// reads stays intact.
			for (int n; (n = s.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			// UTF-8 is always supported, so this branch only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
