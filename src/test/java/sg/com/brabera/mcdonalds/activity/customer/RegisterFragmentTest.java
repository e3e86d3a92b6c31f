/*
 * Drives the registration wizard in LoginActivity through its real views under Robolectric and
 * checks each result against what the backend recorded. Every test calls open for a market and its
 * config overrides, then clicks and types as a user would and asserts on the visible page, field
 * errors, dialogs, toasts, log lines and started intents. The helpers share the login field, which
 * open sets and every view lookup reads, so open must run before any other helper. click idles the
 * main looper so posted UI work has finished before the next assertion; replies from the backend
 * are awaited with waitUntil instead.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sg.com.brabera.mcdonalds.BackendTestCase;
import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;

/** The classic registration wizard in LoginActivity, driven as a user would against the backend stand-in. */
public class RegisterFragmentTest extends BackendTestCase {

	/**
	 * Config key that open passes with false in markets where the test needs the in-app wizard
	 * instead of the SSO registration screen.
	 */
	private static final String SSO = "mobile_sso_enabled";

	private LoginActivity login;

	@Test
	public void registersFromPage1ToStoredCustomer() throws Exception {
		open("SG");
		click(R.id.registerNowButton);
		// Fills page 1, then picks title index 2, which the stored customer below reads back as
		// Ms.
		fillPage1("ann@example.com");
		((Spinner) v(R.id.register_edit_title)).setSelection(2);
		Spinner gender = (Spinner) v(R.id.register_edit_gender);
		// In this market the gender list starts with Female at position 0.
		assertEquals("Female", ((TextView) gender.getAdapter().getDropDownView(0, null, gender)).getText().toString());
		// DatePicker months are zero-based, so month 4 is May: the field shows 07/05/1990 and the
		// backend stores monthOfBirth 5.
		pickDate(1990, 4, 7);
		Calendar latest = Calendar.getInstance();
		latest.setTimeInMillis(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate());
		// The picker caps the birth date at 13 years before the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, latest.get(Calendar.YEAR));
		assertEquals("07/05/1990", text(R.id.register_edit_yearOfBirth));
		click(R.id.registerButton);
		assertShown(R.id.page2);
		// Page 2 echoes the e-mail typed on page 1 as the username.
		assertEquals("ann@example.com", text(R.id.register_edit_username));
		click(R.id.register_edit_tou);
		click(R.id.register_edit_minAge);
		click(R.id.pdpa_authorization);
		click(R.id.registerButton);
		assertShown(R.id.page3);
		// The captcha loads asynchronously on page 3, so the test waits for its answer object
		// before reading the hash.
		waitUntil(() -> login.getCaptchaAnswer() != null);
		assertNotNull(((ImageView) v(R.id.captchaImg)).getDrawable());
		type(R.id.editText_captcha, backend.captchaAnswer(login.getCaptchaAnswer().getHash()));
		click(R.id.registerButton);
		waitUntil(() -> login.isFinishing());
		JSONObject stored = backend.customers().get("ann@example.com");
		assertEquals("Lee", stored.getString("lastName"));
		assertEquals("Ms", stored.getString("title"));
		assertEquals(5, stored.getInt("monthOfBirth"));
		assertTrue(stored.getJSONObject("privacyInfo").getBoolean("pdpaAuthorization"));
		assertEquals("Secret123", PreferenceStore.getString(PrefKey.password));
		// Exactly these two tracker events, in this order, are logged on a successful
		// registration.
		assertEquals("[sendEvent registration_completed true, sendEvent opt_in_marcom true]",
				ShadowLog.getLogsForTag("Tracker").stream().map(l -> l.msg).toList().toString());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
		// Extra value 1 here, against 2 when the phone option is chosen in the captcha test, shows
		// the activation code went by e-mail.
		assertEquals(1, next.getIntExtra("activate_type", 0));
		ActivateActivity activate = Robolectric.buildActivity(ActivateActivity.class, next).setup().get();
		assertTrue(((TextView) activate.findViewById(R.id.activate_message)).getText().toString().contains("ann@example.com"));
		EditText code = (EditText) activate.findViewById(R.id.activate_code);
		click(activate.findViewById(R.id.activate_button));
		// Submitting an empty code only sets the field error, without a backend call.
		assertEquals("Please enter the 6-digit code.", code.getError().toString());
		// Sends a code that differs from the real one whatever it is: 111111 if the real code is
		// 000000, otherwise 000000.
		code.setText(backend.lastCodeFor("ann@example.com").equals("000000") ? "111111" : "000000");
		click(activate.findViewById(R.id.activate_button));
		waitUntil(() -> "The code is not valid".equals(ShadowToast.getTextOfLatestToast()));
		click(activate.findViewById(R.id.activate_resend));
		waitUntil(() -> "A new code has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		// Two codes sent in all: one at registration and one from the resend.
		assertEquals(2, backend.sent().size());
		code.setText(backend.lastCodeFor("ann@example.com"));
		click(activate.findViewById(R.id.activate_button));
		waitUntil(() -> activate.isFinishing());
		assertTrue(backend.isActivated("ann@example.com"));
		assertFalse(PreferenceStore.getString(PrefKey.authToken).isEmpty());
		assertEquals(MoreMenuActivity.class.getName(), shadowOf(activate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fieldsShowErrorsAndFollowMarketRules() throws Exception {
		open("SG");
		click(R.id.registerNowButton);
		EditText first = (EditText) v(R.id.register_edit_firstName);
		// Appending one character at a time and setting the whole text below both drop the < and
		// the comma, leaving Ann.
		for (char c : "A<n,n".toCharArray()) {
			first.getText().append(c);
		}
		assertEquals("Ann", first.getText().toString());
		type(R.id.register_edit_firstName, "A<n,n");
		assertEquals("Ann", first.getText().toString());
		type(R.id.register_edit_emailAddress, "ann@");
		type(R.id.register_edit_password, "Secret123");
		type(R.id.register_edit_password_confirmation, "Secret124");
		// With invalid fields the wizard stays on page 1 and marks each bad field separately.
		click(R.id.registerButton);
		assertShown(R.id.page1);
		// The filtered first name passes, so only the other fields carry errors.
		assertNull(((EditText) v(R.id.register_edit_firstName)).getError());
		assertEquals("This field is required.", error(R.id.register_edit_lastName));
		assertEquals("This field is required.", error(R.id.register_edit_defaultPhoneNumber));
		assertEquals("Please enter a valid e-mail address.", error(R.id.register_edit_emailAddress));
		// Only checks that the mismatched confirmation has some error, not its wording.
		assertTrue(error(R.id.register_edit_password_confirmation).length() > 0);

		open("BH", SSO, false);
		click(R.id.registerNowButton);
		v(R.id.register_edit_defaultPhoneNumber).requestFocus();
		// Focusing the empty phone field fills in the market prefix 00973.
		assertEquals("00973", text(R.id.register_edit_defaultPhoneNumber));

		Locale.setDefault(new Locale("el", "CY"));
		open("CY", SSO, false);
		click(R.id.registerNowButton);
		fillPage1("cy@example.com");
		// Overwrites the phone typed by fillPage1; the stored number below holds the prefix and
		// only the first eight of these nine digits.
		type(R.id.register_edit_defaultPhoneNumber, "991234567");
		click(R.id.registerButton);
		// Consents are ticked on the page reached by the previous click; here the next click
		// submits directly, with no captcha page.
		click(R.id.register_edit_tou);
		click(R.id.register_edit_minAge);
		click(R.id.register_edit_personal);
		click(R.id.registerButton);
		waitUntil(() -> login.isFinishing());
		JSONObject stored = backend.customers().get("cy@example.com");
		assertEquals("0035799123456", stored.getString("defaultPhoneNumber"));
		// No gender was picked, so the stored gender is empty.
		assertEquals("", stored.optString("gender"));
		// Ticking the personal box opts in ids 1 to 3; ids 4 and 5 are sent as not opted in.
		assertEquals("[{\"optinId\":1,\"isOptedin\":true},{\"optinId\":2,\"isOptedin\":true},{\"optinId\":3,\"isOptedin\":true},"
				+ "{\"optinId\":4,\"isOptedin\":false},{\"optinId\":5,\"isOptedin\":false}]",
				stored.getJSONArray("customerOptin").toString());
	}

	@Test
	public void wrongCaptchaIsRejectedAndReloaded() throws Exception {
		// Turning on notification options adds a choice of channel to the captcha page.
		open("SG", "notification_options_display", true);
		click(R.id.registerNowButton);
		fillPage1("bob@example.com");
		click(R.id.registerButton);
		click(R.id.register_edit_tou);
		click(R.id.register_edit_minAge);
		click(R.id.registerButton);
		ViewGroup options = (ViewGroup) v(R.id.register_edit_preferredNotification);
		// The two channel options show the e-mail and the phone number entered on page 1.
		assertEquals("bob@example.com", ((TextView) options.getChildAt(0)).getText().toString());
		assertEquals("91234567", ((TextView) options.getChildAt(1)).getText().toString());
		waitUntil(() -> login.getCaptchaAnswer() != null);
		// An empty captcha answer is rejected locally with a field error.
		click(R.id.registerButton);
		assertEquals("Please enter the characters shown in the picture.", error(R.id.editText_captcha));
		String firstHash = login.getCaptchaAnswer().getHash();
		type(R.id.editText_captcha, "WRONG");
		click(R.id.registerButton);
		// A wrong answer fails on the backend, which shows a toast and loads a new captcha, so
		// both are awaited together.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && login.getCaptchaAnswer() != null);
		assertEquals("The security code does not match", ShadowToast.getTextOfLatestToast());
		assertNotEquals(firstHash, login.getCaptchaAnswer().getHash());
		assertTrue(backend.customers().isEmpty());
		assertShown(R.id.page3);
		// Picking the phone option makes the activation code go by SMS, as the channel and
		// activate_type 2 below show.
		click(options.getChildAt(1));
		type(R.id.editText_captcha, backend.captchaAnswer(login.getCaptchaAnswer().getHash()));
		click(R.id.registerButton);
		waitUntil(() -> login.isFinishing());
		assertEquals("sms", backend.sent().get(0).channel);
		assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("activate_type", 0));

		open("VN");
		click(R.id.registerNowButton);
		fillPage1("vu@example.com");
		// The gender picked below is still stored as empty in this market.
		pickDate(1990, 4, 7);
		((Spinner) v(R.id.register_edit_gender)).setSelection(2);
		click(R.id.registerButton);
		click(R.id.register_edit_tou);
		click(R.id.register_edit_minAge);
		// Here the captcha sits on the consent page with its own views, so no further click is
		// needed before it loads.
		waitUntil(() -> login.getCaptchaAnswer() != null);
		ImageView picture = (ImageView) v(R.id.captchaImg_vn);
		Drawable shown = picture.getDrawable();
		type(R.id.editText_captcha_vn, "WRONG");
		click(R.id.registerButton);
		// A new picture is detected by a different Drawable instance in the same ImageView.
		waitUntil(() -> login.getCaptchaAnswer() != null && picture.getDrawable() != shown);
		type(R.id.editText_captcha_vn, backend.captchaAnswer(login.getCaptchaAnswer().getHash()));
		click(R.id.registerButton);
		waitUntil(() -> login.isFinishing());
		assertEquals("", backend.customers().get("vu@example.com").getString("gender"));
	}

	@Test
	public void koreaAsksForEveryRequiredConsentAndRecordsThem() throws Exception {
		open("KR", SSO, false);
		click(R.id.registerNowButton);
		fillPage1("kim@example.com");
		click(R.id.registerButton);
		// Korea uses its own consent page, and its button registers directly instead of leading to
		// a captcha.
		assertShown(R.id.page2forkorea);
		assertEquals("Register", ((TextView) v(R.id.registerButton)).getText().toString());
		click(R.id.registerButton);
		// Submitting with nothing ticked lists each missing consent in one alert.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please accept the following to continue:\n\nPlease agree to the Terms of Use.\n"
				+ "The collection and use of personal data\nThe transfer of personal data to third parties\n"
				+ "Please confirm that you meet the minimum age.", shadowOf(alert).getMessage().toString());
		alert.dismiss();
		click(R.id.register_checkalltnp);
		// Check-all ticks every box, the promotions and overseas ones included.
		assertTrue(checked(R.id.register_receivePromotions) && checked(R.id.register_agree_constent_personal_data_oversea));
		click(R.id.register_agree_constent_personal_data_oversea);
		// Clearing the overseas box clears both check-all and the consent group box above it.
		assertFalse(checked(R.id.register_checkalltnp) || checked(R.id.register_agree_constent));
		click(R.id.register_agree_constent);
		// Ticking the group box ticks the overseas box again.
		assertTrue(checked(R.id.register_agree_constent_personal_data_oversea));
		// Promotions is optional: unticking it still lets registration go through, with
		// receivePromotions false.
		click(R.id.register_receivePromotions);
		click(R.id.registerButton);
		waitUntil(() -> login.isFinishing());
		JSONObject stored = backend.customers().get("kim@example.com");
		assertFalse(stored.getBoolean("receivePromotions"));
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < stored.getJSONArray("contentRevisions").length(); i++) {
			types.append(stored.getJSONArray("contentRevisions").getJSONObject(i).getString("auditType")).append(' ');
		}
		// One content revision is recorded for each consent, in this order.
		assertEquals("TERMS_AND_CONDITIONS PERSONAL_DATA_USE PERSONAL_DATA_USE_OPT PERSONAL_DATA_OUTSOURCING "
				+ "PERSONAL_DATA_THIRD_PARTY PERSONAL_DATA_THIRD_PARTY_OPT PERSONAL_DATA_OVERSEAS_OPT AGE_FOURTEEN_ABOVE ",
				types.toString());
	}

	@Test
	public void backWalksTheWizardBack() {
		open("SG");
		click(R.id.registerNowButton);
		fillPage1("ann@example.com");
		click(R.id.registerButton);
		click(R.id.register_edit_tou);
		click(R.id.register_edit_minAge);
		click(R.id.registerButton);
		assertShown(R.id.page3);
		// Each back press goes one page back from page 3 to the guest page; one more press
		// finishes the activity.
		int[] pages = {R.id.page2, R.id.page1, R.id.guestPage};
		for (int page : pages) {
			login.onBackPressed();
			assertShown(page);
		}
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void guestPageOpensSsoRegistrationGuestOrderAndLinks() throws Exception {
		// Without the SSO override this market shows the wizard; the extra key, value pairs set
		// the additional link and turn on analytics.
		open("VN", "mobile_register_additional_link", "http://example.com/more", "google_tag_manager_enabled", true,
				"firebase_analytics_enabled", true);
		click(R.id.guestOrderButton);
		Intent guest = shadowOf(login).getNextStartedActivity();
		assertEquals(AddressEditActivity.class.getName(), guest.getComponent().getClassName());
		// Guest ordering opens the address editor as a guest checkout for a new customer.
		assertTrue(guest.getBooleanExtra("GUEST_CHECKOUT", false) && guest.getBooleanExtra("extra_imnew", false));
		click(R.id.registerNowButton);
		// The register click is logged to analytics with its event label.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("event_label=register now")));
		click(R.id.register_yellowBox);
		assertEquals("http://example.com/more", shadowOf(login).getNextStartedActivity().getStringExtra("Url"));
		fillPage1("vu@example.com");
		pickDate(1990, 4, 7);
		click(R.id.registerButton);
		ViewGroup links = (ViewGroup) v(R.id.tou_link_layout);
		// This market shows two terms links on page 2; the second opens its page at pages/2 under
		// the backend URL.
		assertEquals(2, links.getChildCount());
		click(links.getChildAt(1).findViewById(R.id.tou_link));
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(ViewStaticPdpaPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(backend.url() + "pages/2", page.getStringExtra("Url"));

		// Korea left at the default SSO setting starts the SSO registration screen instead of the
		// wizard.
		open("KR");
		click(R.id.registerNowButton);
		Intent sso = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), sso.getComponent().getClassName());
		assertTrue(sso.getBooleanExtra("is_sso_enabled", false));
	}

	@Test
	public void guestEntriesAreOfferedAndSentWithTheRegistration() throws Exception {
		open("SG");
		click(R.id.guestOrderButton);
		Intent guestIntent = shadowOf(login).getNextStartedActivity();
		AddressEditActivity guest = Robolectric.buildActivity(AddressEditActivity.class, guestIntent).setup().get();
		EditText street = (EditText) guest.findViewById(R.id.address_edit_street);
		// Saving without a street sets a required error and keeps the editor open.
		click(guest.findViewById(R.id.address_edit_save));
		assertEquals("This field is required.", street.getError().toString());
		assertFalse(guest.isFinishing());
		street.setText("1 Orchard Road");
		((EditText) guest.findViewById(R.id.address_edit_postalCode)).setText("238823");
		((EditText) guest.findViewById(R.id.address_edit_phone)).setText("91234567");
		((EditText) guest.findViewById(R.id.address_edit_email)).setText("gus@example.com");
		click(guest.findViewById(R.id.address_edit_save));
		assertEquals(Activity.RESULT_OK, shadowOf(guest).getResultCode());
		// Feeds the editor's result back to the login screen, which stays on the guest page.
		shadowOf(login).receiveResult(guestIntent, Activity.RESULT_OK, null);
		assertShown(R.id.guestPage);
		click(R.id.registerNowButton);
		// The register form is prefilled with the guest phone and e-mail.
		assertEquals("91234567", text(R.id.register_edit_defaultPhoneNumber));
		assertEquals("gus@example.com", text(R.id.register_edit_emailAddress));
		fillPage1("gus@example.com");
		click(R.id.registerButton);
		click(R.id.register_edit_tou);
		click(R.id.register_edit_minAge);
		click(R.id.registerButton);
		waitUntil(() -> login.getCaptchaAnswer() != null);
		type(R.id.editText_captcha, backend.captchaAnswer(login.getCaptchaAnswer().getHash()));
		click(R.id.registerButton);
		waitUntil(() -> login.isFinishing());
		// The stored address holds only the street and postal code; the phone and e-mail go into
		// the customer fields.
		assertEquals("{\"street\":\"1 Orchard Road\",\"postalCode\":\"238823\"}",
				backend.addressOf("gus@example.com").toString());
	}

	/** Opens the wizard in the market, with config overrides given as key, value pairs. */
	private void open(String market, Object... config) {
		// Config values come in key, value pairs, so the array must have an even length or the
		// loop indexes past its end.
		backend.setMarket(market);
		for (int i = 0; i < config.length; i += 2) {
			backend.setConfig((String) config[i], config[i + 1]);
		}
		// Config is reloaded before the activity is built, so the new market and overrides apply
		// from its first screen.
		reloadConfig();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Assumes the activity shows a dialog while it starts, since the latest dialog is
		// dereferenced; waits until that dialog closes.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertShown(R.id.guestPage);
	}

	private void pickDate(int year, int month, int day) {
		click(R.id.register_edit_yearOfBirth);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is zero-based as in DatePicker.
		picker.updateDate(year, month, day);
		click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
	}

	private void fillPage1(String email) {
		// Fixed names and password that the tests read back from the backend and preferences.
		assertShown(R.id.page1);
		type(R.id.register_edit_firstName, "Ann");
		type(R.id.register_edit_lastName, "Lee");
		type(R.id.register_edit_defaultPhoneNumber, "91234567");
		type(R.id.register_edit_emailAddress, email);
		type(R.id.register_edit_password, "Secret123");
		type(R.id.register_edit_password_confirmation, "Secret123");
	}

	private void assertShown(int page) {
		// Exactly one of the five pages may be visible: the one asked for is visible and each
		// other one is not.
		for (int id : new int[] {R.id.guestPage, R.id.page1, R.id.page2, R.id.page2forkorea, R.id.page3}) {
			assertEquals(id == page, v(id).getVisibility() == View.VISIBLE);
		}
	}

	private View v(int id) {
		return login.findViewById(id);
	}

	private String text(int id) {
		return ((EditText) v(id)).getText().toString();
	}

	private String error(int id) {
		CharSequence e = ((EditText) v(id)).getError();
		return e == null ? null : e.toString();
	}

	private boolean checked(int id) {
		return ((CheckBox) v(id)).isChecked();
	}

	private void type(int id, String s) {
		((EditText) v(id)).setText(s);
	}

	private void click(int id) {
		click(v(id));
	}

	private void click(View view) {
		// Idling the main looper runs the work posted by the click before the caller asserts.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
