/*
 * Tests the SSO sign-in path and the screen that checks the six-digit code, against a customer
 * signed up in the MY market before each test. Most tests build VerificationActivity through open,
 * which stores the username and password and sets the extras the app sends; in sign-in mode the
 * resend sends those stored credentials again. They check the code error text, toasts, the code
 * count and block state kept by the backend, the result the screen returns and the stored tokens.
 * Backend calls finish off the main thread, so results are awaited with waitUntil, and settle
 * gives a cancelled call time to land before asserting that it had no effect.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.com.brabera.mcdonalds.BackendTestCase;
import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;

/** SSO sign-in and the code check against the stand-in: the code it sent, malformed and wrong codes, resend, blocking. */
public class VerificationActivityTest extends BackendTestCase {

	private static final String USER = "ann@example.com";
	/**
	 * Text of the code error view, shown below the field for both malformed and rejected codes.
	 */
	private static final String INVALID = "The code is not valid. Please try again.";

	@Before
	public void registerCustomer() throws Exception {
		// Every test relies on USER existing here with the password Secret123.
		loadMarket("MY");
		signUp("{}");
	}

	@Test
	public void signInFromTheRegisterMenuThenVerifyTheCodeSent() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("is_sso_enabled", true)).setup().get();
		shadowOf(register).clickMenuItem(R.id.login);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(SSOLoginActivity.class.getName(), next.getComponent().getClassName());
		SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class, next).setup().get();
		// A wrong password shows a toast and starts nothing.
		signIn(login, "Wrong123");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		signIn(login, "Secret123");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent verify = shadowOf(login).getNextStartedActivity();
		assertTrue(verify.getBooleanExtra("is_login", false) && verify.getBooleanExtra("is_sso_enabled", false));
		assertEquals(USER, verify.getStringExtra("activate_email"));
		// A successful sign-in stores the username and password and an MFA token before moving to
		// the code screen.
		assertEquals(USER + " Secret123", PreferenceStore.getString(PrefKey.username) + " " + PreferenceStore.getString(PrefKey.password));
		assertFalse(PreferenceStore.getString(PrefKey.mfaToken).isEmpty());

		VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
		assertEquals("Sign in", screen.getTitle().toString());
		assertEquals(USER, text(screen, R.id.tv_email));
		// In sign-in mode the screen shows the sign-in resend button instead of the registration
		// one.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.resend_code_login).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.resend_code).getVisibility());
		submit(screen, backend.lastCodeFor(USER));
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The login screen finishes once the code screen returns RESULT_OK, by which time the
		// refresh token and profile are stored.
		shadowOf(login).receiveResult(verify, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
		assertFalse(PreferenceStore.getString(PrefKey.refreshToken).isEmpty());
		assertEquals("Ann", ApiClient.getInstance().getProfile().getFirstName());
	}

	@Test
	public void malformedCodesShowTheErrorAndReachNoBackend() {
		VerificationActivity screen = open(false).get();
		// Empty, five digits, a letter and seven digits are each rejected.
		for (String code : new String[] {"", "12345", "12a456", "1234567"}) {
			submit(screen, code);
			shadowOf(Looper.getMainLooper()).idle();
			// String.valueOf turns a missing error into the text null, so a missing error fails
			// this check instead of throwing.
			assertEquals("Please enter the 6-digit code.", String.valueOf(((EditText) screen.findViewById(R.id.verification_code)).getError()));
			assertEquals(INVALID, shownError(screen));
		}
		// No progress dialog means no backend call was started.
		assertNull(ShadowDialog.getLatestDialog());
		// Four wrong codes sent would have blocked the customer.
		assertFalse(backend.isBlocked(USER));
	}

	@Test
	public void wrongCodeThenResendReplacesTheCode() {
		VerificationActivity screen = open(false).get();
		String first = backend.lastCodeFor(USER);
		((EditText) screen.findViewById(R.id.verification_code)).setText(wrong(first));
		// The submit menu item checks the code as the button does.
		shadowOf(screen).clickMenuItem(R.id.submit);
		waitUntil(() -> shownError(screen) != null);
		assertEquals(INVALID, shownError(screen));
		// A rejected code also recolours the field text.
		assertEquals(screen.getColor(R.color.advance_order_maintainance_error_colour),
				((EditText) screen.findViewById(R.id.verification_code)).getCurrentTextColor());
		assertFalse(screen.isFinishing());

		// Setting a known token lets the test see that the resend replaces it.
		PreferenceStore.putString(PrefKey.mfaToken, "old");
		screen.findViewById(R.id.resend_code).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("A new code has been sent.", ShadowToast.getTextOfLatestToast());
		assertNotEquals("old", PreferenceStore.getString(PrefKey.mfaToken));
		assertEquals(2, backend.sent().size());
		// The first code is no longer accepted after the resend.
		submit(screen, first);
		waitUntil(() -> shownError(screen) != null);
		submit(screen, backend.lastCodeFor(USER));
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void resendErrorsAndTheBlockedCustomer() {
		VerificationActivity screen = open(true).get();
		// The sign-in resend sends the stored password again, so a wrong one stored here gives the
		// sign-in error toast.
		PreferenceStore.putString(PrefKey.password, "Wrong123");
		screen.findViewById(R.id.resend_code_login).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		PreferenceStore.putString(PrefKey.password, "Secret123");

		String code = wrong(backend.lastCodeFor(USER));
		submit(screen, code);
		waitUntil(() -> shownError(screen) != null);
		submit(screen, code);
		waitUntil(() -> shownError(screen) != null);
		submit(screen, code);
		// The third wrong submission blocks the customer and opens the locked screen instead of
		// showing the error.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertTrue(backend.isBlocked(USER));
		Intent locked = shadowOf(screen).getNextStartedActivity();
		assertEquals(AccountLockedActivity.class.getName(), locked.getComponent().getClassName());
		Activity lockedScreen = Robolectric.buildActivity(AccountLockedActivity.class, locked).setup().get();
		assertTrue(text(lockedScreen, R.id.account_locked_message).contains("locked"));

		// Once blocked, a resend also leads to the locked screen.
		screen.findViewById(R.id.resend_code_login).performClick();
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(AccountLockedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherCallOrLeavingCancelsTheCallInFlight() {
		VerificationActivity screen = open(false).get();
		submit(screen, backend.lastCodeFor(USER));
		// The second submission cancels the first, correct one, so the customer stays not
		// activated and the wrong code's error is shown.
		submit(screen, wrong(backend.lastCodeFor(USER)));
		waitUntil(() -> shownError(screen) != null);
		settle();
		assertFalse(backend.isActivated(USER));
		assertFalse(screen.isFinishing());

		ActivityController<VerificationActivity> leaving = open(true);
		leaving.get().findViewById(R.id.resend_code_login).performClick();
		// Destroying the screen cancels the resend: no second code is sent and no toast appears.
		leaving.pause().stop().destroy();
		settle();
		assertEquals(1, backend.sent().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Destroyed (as on rotation) while the check is in flight: its progress dialog goes with the screen.
		ActivityController<VerificationActivity> rotated = open(false);
		submit(rotated.get(), backend.lastCodeFor(USER));
		Dialog before = ShadowDialog.getLatestDialog();
		// Runs one task at a time until the progress dialog appears, so the screen is destroyed
		// while the check is still running.
		while (ShadowDialog.getLatestDialog() == before) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		rotated.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backAndUpReturnCanceled() {
		VerificationActivity screen = open(true).get();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		VerificationActivity noSso = Robolectric.buildActivity(VerificationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("activate_email", USER)).setup().get();
		// Without is_login the screen also cancels through the Up button.
		shadowOf(noSso).clickMenuItem(android.R.id.home);
		assertTrue(noSso.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noSso).getResultCode());
	}

	/** The screen as the app opens it after SSO sign-up (or with is_login after sign-in), credentials stored. */
	private static ActivityController<VerificationActivity> open(boolean isLogin) {
		PreferenceStore.putString(PrefKey.username, USER);
		PreferenceStore.putString(PrefKey.password, "Secret123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
				.putExtra("is_sso_enabled", true).putExtra("activate_email", USER).putExtra("is_login", isLogin);
		// setup runs create, start and resume, so the screen is ready to use.
		return Robolectric.buildActivity(VerificationActivity.class, intent).setup();
	}

	private static void signIn(SSOLoginActivity login, String password) {
		((EditText) login.findViewById(R.id.sso_login_email)).setText(USER);
		((EditText) login.findViewById(R.id.sso_login_password)).setText(password);
		login.findViewById(R.id.sso_login_button).performClick();
	}

	private static void submit(VerificationActivity screen, String code) {
		((EditText) screen.findViewById(R.id.verification_code)).setText(code);
		screen.findViewById(R.id.verification_btn_submit).performClick();
	}

	/** The "invalid code" text if shown, else null. */
	private static String shownError(Activity screen) {
		View error = screen.findViewById(R.id.tv_code_error);
		return error.getVisibility() == View.VISIBLE ? text(screen, R.id.tv_code_error) : null;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String wrong(String code) {
		// Returns a six-digit code that always differs from the given one.
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Lets any call still running reach the backend and its result be handled. */
	private static void settle() {
		// Half a second of wall-clock time lets calls on other threads reach the backend; idling
		// the main looper in the loop delivers their results.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
