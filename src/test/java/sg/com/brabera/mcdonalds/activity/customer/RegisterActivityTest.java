package sg.com.brabera.mcdonalds.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.com.brabera.mcdonalds.BackendTestCase;
import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.SettingsStore;

/** SSO registration: the form per market, its checks, the sign-up at the backend and the hand-over to verification. */
public class RegisterActivityTest extends BackendTestCase {

	private static final String EMAIL = "ann@example.com";

	@Test
	public void singaporeSignUpIsStoredAndHandsOverToVerification() throws Exception {
		// Loads the SG configuration before opening, so the password label and visible sections
		// checked below are the SG ones.
		loadMarket("SG");
		// Keeps the controller, not just the activity, because the screen is recreated later in
		// this test.
		ActivityController<RegisterActivity> screen = opened(true);
		RegisterActivity a = screen.get();
		assertEquals("Use 8 to 20 characters with at least 1 digit(s).", text(a, R.id.tv_password_label));
		for (int id : new int[] {R.id.register_edit_tou_text, R.id.register_edit_sgwt_text, R.id.register_edit_sgtnc_text,
				R.id.register_edit_sgppfos_text, R.id.register_edit_minAge, R.id.page2}) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, a.findViewById(R.id.page2forkorea).getVisibility());
		CheckBox pdpa = a.findViewById(R.id.pdpa_authorization);
		// The consent box is disabled on an empty form and enabled once fill has entered valid
		// values.
		assertFalse(pdpa.isEnabled());
		fill(a, "Ann", "Lee", "91234567", EMAIL, "sunrise42");
		assertTrue(pdpa.isEnabled());
		pdpa.performClick();
		click(a, R.id.register_edit_minAge);
		click(a, R.id.register_edit_tou);
		click(a, R.id.register_edit_receiveEmailPromotions);
		click(a, R.id.create_account);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil(() -> !progress.isShowing());

		JSONObject c = backend.customers().get(EMAIL);
		assertEquals("Ann Lee 91234567 ann@example.com sunrise42", c.getString("firstName") + " " + c.getString("lastName") + " "
				+ c.getString("defaultPhoneNumber") + " " + c.getString("emailAddress") + " " + c.getString("password"));
		assertFalse(c.getString("preferredLanguage").isEmpty());
		// The app fills in touAcceptanceDate at submit time; only its yyyy-MM-ddT start is
		// checked, since the rest depends on the clock.
		assertTrue(c.getString("touAcceptanceDate").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
		// Only the e-mail promotions box was ticked, so the channels arrive as the strings "true"
		// for email and "false" for sms, in the text form Services uses.
		assertEquals("{\"email\":\"true\",\"sms\":\"false\"}", c.getJSONObject("plexureConsents").getJSONObject("services").toString());
		assertTrue(c.getJSONObject("plexureConsents").getBoolean("termsAccepted"));
		JSONObject privacy = c.getJSONObject("privacyInfo");
		// The clicked PDPA box posts pdpaAuthorization true, and the unticked SMS consent posts
		// false.
		assertTrue(privacy.getBoolean("pdpaAuthorization") && !privacy.getBoolean("pdpaSMS"));
		assertEquals(EMAIL, backend.sent().get(0).to);
		// The entered credentials are also saved in preferences under username and password.
		assertEquals(EMAIL, PreferenceStore.getString(PrefKey.username));
		assertEquals("sunrise42", PreferenceStore.getString(PrefKey.password));

		// Verification is opened with the address in the activate_email extra; this intent is also
		// used below to deliver the result.
		Intent verify = shadowOf(a).getNextStartedActivity();
		assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(EMAIL, verify.getStringExtra("activate_email"));
		// Recreated behind verification, as on rotation: the kept result does not open verification again.
		a = screen.recreate().get();
		assertNull(shadowOf(a).getNextStartedActivity());
		// Delivers RESULT_OK from verification; the screen passes RESULT_OK on with REGISTER_FLOW
		// set and finishes.
		shadowOf(a).receiveResult(verify, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("REGISTER_FLOW", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void badInputShowsEachFieldsErrorAndSendsNothing() throws Exception {
		loadMarket("SG");
		RegisterActivity a = open(true);
		// Changes the loaded configuration after the screen has opened, making lastName optional.
		// The empty last name below gets no error, so requirements are read from the current
		// configuration when the form is submitted.
		JSONObject about = ApiClient.getInstance().getAbout();
		about.getJSONObject("fieldRequirements").put("lastName", "OPTIONAL");
		AppConfig.getInstance().load(about);
		// Each value breaks one rule: an empty first name, a 2-digit phone, an address without a
		// domain, and a 6-character password against the SG minimum of 8.
		fill(a, "", "", "12", "ann@", "secret");
		click(a, R.id.register_edit_minAge);
		// Submitting with the Terms box unticked sets an error on each failing field and shows a
		// toast for the missing agreement.
		click(a, R.id.create_account);
		assertEquals("This field is required.", error(a, R.id.register_edit_firstNameSSO));
		assertNull(error(a, R.id.register_lastNameSSO));
		assertEquals("Please enter a valid phone number.", error(a, R.id.register_edit_defaultPhoneNumberSSO));
		assertEquals("Please enter a valid e-mail address.", error(a, R.id.register_edit_emailAddressSSO));
		assertEquals("The password needs at least 8 characters.", error(a, R.id.register_password_confirmation));
		assertEquals("Please agree to the Terms of Use.", ShadowToast.getTextOfLatestToast());
		// The button follows the Terms box: ticking it enables create_account and unticking
		// disables it again.
		click(a, R.id.register_edit_tou);
		assertTrue(a.findViewById(R.id.create_account).isEnabled());
		click(a, R.id.register_edit_tou);
		assertFalse(a.findViewById(R.id.create_account).isEnabled());

		loadMarket("MY");
		// Switches both market and locale. The MY password rule asks for upper- and lower-case
		// letters and has no maximum length.
		RuntimeEnvironment.setQualifiers("en-rMY");
		a = open(true);
		assertEquals("Use at least 8 characters with at least 1 upper-case letter(s), 1 lower-case letter(s) and 1 digit(s).",
				text(a, R.id.tv_password_label));
		// secret123 meets the length and digit rules but has no upper-case letter. The minimum-age
		// box is left unticked, so the toast reports that box.
		fill(a, "Ann", "Lee", "0191234567", EMAIL, "secret123");
		click(a, R.id.register_edit_tou);
		click(a, R.id.create_account);
		assertEquals("The password needs at least 1 uppercase letter(s).", error(a, R.id.register_password_confirmation));
		assertEquals("Please confirm that you meet the minimum age.", ShadowToast.getTextOfLatestToast());
		// Neither failed attempt stored a customer or opened verification.
		assertTrue(backend.customers().isEmpty());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void koreaConsentsFollowSelectAllAndGroupAndAreRequired() throws Exception {
		loadMarket("KR");
		RegisterActivity a = open(true);
		assertEquals(View.GONE, a.findViewById(R.id.page2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.page2forkorea).getVisibility());
		// The ten KR consent boxes counted by checked; the select-all box is not among them.
		int[] all = {R.id.register_agree_tnc, R.id.register_agree_constent, R.id.register_agree_constent_personal_data,
				R.id.register_agree_constent_personal_data2, R.id.register_agree_constent_personal_data_handling,
				R.id.register_agree_constent_personal_data_3rd_party, R.id.register_agree_constent_personal_data_3rd_party2,
				R.id.register_agree_constent_personal_data_oversea, R.id.register_minage, R.id.register_receivePromotions};
		click(a, R.id.register_checkalltnp);
		// Select-all ticks all ten.
		assertEquals(10, checked(a, all));
		click(a, R.id.register_agree_constent_personal_data_oversea);
		// Unticking one personal-data box clears both select-all and the register_agree_constent
		// group box.
		assertFalse(box(a, R.id.register_checkalltnp).isChecked() || box(a, R.id.register_agree_constent).isChecked());
		click(a, R.id.register_agree_constent);
		// Ticking the group box again ticks the unticked personal-data box, so all ten are ticked
		// once more.
		assertEquals(10, checked(a, all));
		click(a, R.id.register_agree_constent);
		// Unticking the group clears the group box and its six personal-data boxes: 10 - 7 = 3,
		// leaving tnc, minage and receivePromotions.
		assertEquals(3, checked(a, all));
		click(a, R.id.register_checkalltnp);
		click(a, R.id.register_checkalltnp);
		// Two clicks on select-all first tick everything and then clear everything, leaving 0.
		assertEquals(0, checked(a, all));

		fill(a, "Min", "Kim", "01012345678", EMAIL, "Secret123");
		click(a, R.id.register_agree_tnc);
		// With only tnc ticked, the submit stops at an alert that lists the three missing required
		// items, and nothing is posted.
		click(a, R.id.create_account);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please accept the following to continue:\n\nThe collection and use of personal data\n"
				+ "The transfer of personal data to third parties\nPlease confirm that you meet the minimum age.",
				shadowOf(dialog).getMessage().toString());
		// The alert has a custom title view with a left-aligned title text and the alert icon.
		View title = shadowOf(dialog).getCustomTitleView();
		assertEquals("Required consents", ((TextView) title.findViewById(R.id.dialog_title_text_left)).getText().toString());
		assertEquals(R.drawable.ic_dialog_alert, shadowOf(((android.widget.ImageView) title.findViewById(R.id.dialog_title_icon))
				.getDrawable()).getCreatedFromResId());
		assertTrue(backend.customers().isEmpty());

		// After select-all the submit goes through. The phone is stored as typed, without the
		// prefix that the CY market adds.
		click(a, R.id.register_checkalltnp);
		click(a, R.id.create_account);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("01012345678", backend.customers().get(EMAIL).getString("defaultPhoneNumber"));
	}

	@Test
	public void gdprMarketPostsItsOptInsAndThePhoneWithItsPrefix() throws Exception {
		loadMarket("CY");
		RegisterActivity a = open(true);
		// CY shows its own second page and hides the e-mail promotions box that SG uses.
		assertEquals(View.VISIBLE, a.findViewById(R.id.registerPage2CY).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.register_edit_receiveEmailPromotions).getVisibility());
		click(a, R.id.register_edit_personal);
		click(a, R.id.register_edit_personalized);
		// submit also ticks minAge and Terms and presses create_account, then returns at once; the
		// wait below covers the background sign-up.
		submit(a, EMAIL);
		waitUntil(() -> backend.customers().containsKey(EMAIL));
		JSONObject c = backend.customers().get(EMAIL);
		// The stored phone has the market prefix in front of the typed digits: 91234567 becomes
		// 0035791234567.
		assertEquals("0035791234567", c.getString("defaultPhoneNumber"));
		StringBuilder optins = new StringBuilder();
		for (int i = 0; i < c.getJSONArray("customerOptin").length(); i++) {
			JSONObject o = c.getJSONArray("customerOptin").getJSONObject(i);
			// Encodes each posted opt-in as its id followed by + if opted in or - if not, in array
			// order. For these clicks the result is "1+2+3+4-5+", so only id 4 is out.
			optins.append(o.getInt("optinId")).append(o.getBoolean("isOptedin") ? "+" : "-");
		}
		assertEquals("1+2+3+4-5+", optins.toString());
	}

	@Test
	public void takenUserNameShowsExistingUserDialogOtherErrorsAToast() {
		loadMarket("SG");
		RegisterActivity first = submit(open(true), EMAIL);
		// The first sign-up succeeds; the wait consumes the started verification intent.
		waitUntil(() -> shadowOf(first).getNextStartedActivity() != null);
		submit(open(true), EMAIL);
		// The second sign-up uses the same address. The wait ends when the latest alert is no
		// longer the progress dialog.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This account already exists", shadowOf(dialog).getTitle().toString());
		assertEquals(EMAIL, shadowOf(dialog).getMessage().toString());
		assertEquals(1, backend.customers().size());

		SettingsStore.setSetting("base_url", backend.url() + "v0/");
		RegisterActivity a = submit(open(true), "bo@example.com");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The message shows that the SSO sign-up posts to customers/sso under the configured base
		// URL.
		assertEquals("No such resource: POST /v0/customers/sso", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void linksOpenTheirPages() {
		loadMarket("SG");
		RegisterActivity a = open(true);
		click(a, R.id.register_edit_tou_text);
		Intent pdpa = shadowOf(a).getNextStartedActivity();
		// Url and AuditHeader are empty strings, not absent, because a null extra would print as
		// "null" in the joined string. The consent page is therefore chosen by audit type alone.
		assertEquals("PDPA_CONSENT||", pdpa.getStringExtra("AuditType") + "|" + pdpa.getStringExtra("Url") + "|"
				+ pdpa.getStringExtra("AuditHeader"));
		Activity audit = Robolectric.buildActivity(ViewStaticPdpaPageActivity.class, pdpa).setup().get();
		// Building the page screen from that intent fetches the consent text in the background;
		// the wait polls until the text appears.
		waitUntil(() -> text(audit, R.id.static_page_content).startsWith("I agree that my personal data"));
		click(a, R.id.register_edit_sgwt_text);
		Intent web = shadowOf(a).getNextStartedActivity();
		// The website-terms link passes an absolute URL; the page screen loads that URL in its
		// WebView and shows the header.
		assertEquals("http://example.com/sg/website-terms", web.getStringExtra("Url"));
		Activity page = Robolectric.buildActivity(ViewStaticPdpaPageActivity.class, web).setup().get();
		assertEquals("Website Terms", text(page, R.id.static_page_header));
		assertEquals(web.getStringExtra("Url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.static_page_web)).getLastLoadedUrl());
		click(a, R.id.tv_description_tnc);
		Intent privacy = shadowOf(a).getNextStartedActivity();
		assertEquals("Privacy Policy " + backend.url() + "pages/2", privacy.getStringExtra("AuditHeader") + " " + privacy.getStringExtra("Url"));

		loadMarket("MY");
		a = open(true);
		TextView terms = a.findViewById(R.id.tv_Terms_Condition);
		// MY puts both links into one text as clickable spans, Terms of Use first and Privacy
		// Policy second. Calling onClick directly triggers them without a touch event.
		ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
		links[0].onClick(terms);
		assertEquals("Terms of Use", shadowOf(a).getNextStartedActivity().getStringExtra("AuditHeader"));
		links[1].onClick(terms);
		assertEquals("Privacy Policy", shadowOf(a).getNextStartedActivity().getStringExtra("AuditHeader"));
	}

	@Test
	public void menuLoginAndUpLeadWhereTheConfigurationSays() {
		loadMarket("SG");
		RegisterActivity a = open(true);
		// Without mobile_sso_enabled the login item opens LoginActivity. After setting it,
		// reloading and opening a new screen, the same item opens SSOLoginActivity.
		shadowOf(a).clickMenuItem(R.id.login);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		backend.setConfig("mobile_sso_enabled", true);
		reloadConfig();
		a = open(true);
		shadowOf(a).clickMenuItem(R.id.login);
		assertEquals(SSOLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = open(true);
		// Up on an SSO-opened screen just finishes it; on a non-SSO screen it also opens
		// MoreMenuActivity.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a = open(false);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(MoreMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static RegisterActivity open(boolean sso) {
		return opened(sso).get();
	}

	/**
	 * Builds the screen with is_sso_enabled set, and setup runs it through its lifecycle until it
	 * is visible, so views and menus can be clicked.
	 */
	private static ActivityController<RegisterActivity> opened(boolean sso) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("is_sso_enabled", sso);
		return Robolectric.buildActivity(RegisterActivity.class, i).setup();
	}

	/**
	 * Fills valid values, ticks minAge and Terms and presses create_account. It returns the
	 * activity without waiting, so callers wait for the background call themselves.
	 */
	private static RegisterActivity submit(RegisterActivity a, String email) {
		fill(a, "Ann", "Lee", "91234567", email, "Secret123");
		click(a, R.id.register_edit_minAge);
		click(a, R.id.register_edit_tou);
		click(a, R.id.create_account);
		return a;
	}

	/**
	 * Sets the five text fields in form order. The password goes into
	 * register_password_confirmation, the field whose error the tests read for password rules.
	 */
	private static void fill(Activity a, String first, String last, String phone, String email, String password) {
		((TextView) a.findViewById(R.id.register_edit_firstNameSSO)).setText(first);
		((TextView) a.findViewById(R.id.register_lastNameSSO)).setText(last);
		((TextView) a.findViewById(R.id.register_edit_defaultPhoneNumberSSO)).setText(phone);
		((TextView) a.findViewById(R.id.register_edit_emailAddressSSO)).setText(email);
		((TextView) a.findViewById(R.id.register_password_confirmation)).setText(password);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static CheckBox box(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * Counts the ticked boxes among the ids. Each id goes through box, so each must name a
	 * CheckBox.
	 */
	private static int checked(Activity a, int[] ids) {
		int n = 0;
		for (int id : ids) {
			n += box(a, id).isChecked() ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns null when the field has no error, so assertNull can confirm that a field was
	 * accepted.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
