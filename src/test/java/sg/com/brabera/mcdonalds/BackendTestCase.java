package sg.com.brabera.mcdonalds;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.data.CustomerSession;
import sg.com.brabera.mcdonalds.stub.BackendStandIn;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.SettingsStore;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.request.customer.RegisterCustomerRequest;

/**
 * Runs each test against a fresh backend stand-in on a loopback port, with the app's base URL setting
 * pointed at it and the session cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

	protected BackendStandIn backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendStandIn();
		backend.start();
		SettingsStore.setSetting("base_url", backend.url());
		CustomerSession.reset();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Serves the market's configuration and loads it into the app, as LoadAboutTask does. */
	protected void loadMarket(String market) {
		backend.setMarket(market);
		reloadConfig();
	}

	/** Loads the configuration the stand-in serves now, after a setConfig. */
	protected void reloadConfig() {
		AppConfig.getInstance().load(ApiClient.getInstance().getAbout());
	}

	/** Registers ann@example.com (password Secret123) through the SSO sign-up, with these fields added. */
	protected void signUp(String extraFields) throws JSONException {
		JSONObject info = new JSONObject("{userName:'ann@example.com',emailAddress:'ann@example.com',password:'Secret123',"
				+ "firstName:'Ann',lastName:'Lee',defaultPhoneNumber:'91234567'}");
		JSONObject extra = new JSONObject(extraFields);
		for (Iterator<String> it = extra.keys(); it.hasNext();) {
			String k = it.next();
			info.put(k, extra.get(k));
		}
		RegisterCustomerRequest request = new RegisterCustomerRequest();
		request.setCustomerInfo(CustomerInfo.fromJson(info));
		ApiClient.getInstance().registerCustomer(request, true);
	}

	/** Verifies the code the stand-in sent to ann@example.com and stores the access token, as the app does. */
	protected void signIn() {
		String token = ApiClient.getInstance().verifyCode("ann@example.com", backend.lastCodeFor("ann@example.com"))
				.getAccessToken();
		PreferenceStore.putString(PrefKey.authToken, token);
	}

	/** Runs the main looper until the condition holds; background calls finish on their own threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in 10 s");
	}
}
