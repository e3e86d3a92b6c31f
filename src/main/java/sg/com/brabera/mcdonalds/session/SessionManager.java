package sg.com.brabera.mcdonalds.session;

import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.data.CustomerSession;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.MfaTokenResponse;

/**
 * Sign-in and the customer's signed-in state. The calls block (run them off the main thread) and throw
 * ApiException; they store nothing: callers keep the tokens in PreferenceStore. Signed in means an auth
 * token is stored.
 */
public class SessionManager {

	private static SessionManager instance;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/** Checks the credentials; the backend sends a new verification code to the customer. */
	public LoginResponse loginUser(String username, String password) {
		return ApiClient.getInstance().login(username, password);
	}

	/** Checks the latest code sent to the customer; answers the access and refresh tokens. */
	public MfaTokenResponse verifyMfaCode(String code, String username) {
		return ApiClient.getInstance().verifyCode(username, code);
	}

	public boolean isLoggedIn() {
		String token = PreferenceStore.getString(PrefKey.authToken);
		return token != null && !token.isEmpty();
	}

	public String getCustomerType() {
		return isLoggedIn() ? "registered" : "guest";
	}

	public String getLoginStatus() {
		return isLoggedIn() ? "logged in" : "logged out";
	}

	/** Forgets the customer and the stored tokens. */
	public void clearSession() {
		CustomerSession.reset();
		PreferenceStore.putString(PrefKey.authToken, "");
		PreferenceStore.putString(PrefKey.refreshToken, "");
		PreferenceStore.putString(PrefKey.mfaToken, "");
	}
}
