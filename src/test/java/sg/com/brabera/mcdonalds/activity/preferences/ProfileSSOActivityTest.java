package sg.com.brabera.mcdonalds.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sg.com.brabera.mcdonalds.BackendTestCase;
import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.activity.privacy.PdpaFragment;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.data.CustomerSession;
import sg.com.brabera.mcdonalds.util.EditTextCustomFont;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.SettingsStore;

/** The signed-in customer's profile screen against the backend stand-in. */
public class ProfileSSOActivityTest extends BackendTestCase {

	/**
	 * Each call to load, and each test that builds the screen itself, replaces this field, so
	 * lifecycle calls always reach the latest activity.
	 */
	private ActivityController<ProfileSSOActivity> controller;
	private final List<Throwable> crashes = new ArrayList<>();
	private Thread.UncaughtExceptionHandler handler;

	/** What a result handler throws on the main thread would stop the app. */
	@Before
	public void recordCrashes() {
		// Keeps the handler in place before the test, so noCrash can put it back.
		handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
	}

	@After
	public void noCrash() {
		// The handler is put back before the assertion, so a failing check does not leave the
		// recording handler in place for later tests.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Comparing the list's text with "[]" makes a failure print every throwable caught.
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void showsTheRegisteredProfileWithConsentFlagsAndReloadsAfterEdit() throws Exception {
		// The extra JSON fields are merged into the sign-up fields, so this customer has consent
		// flags and privacy info.
		ProfileSSOActivity a = open("SG", "{receivePromotions:true,plexureConsents:{services:{email:false,sms:true}},"
				+ "privacyInfo:{pdpaAuthorization:true,pdpaVoice:false,pdpaSMS:true}}");
		assertEquals("Ann", text(a, R.id.my_profile_edit_firstName_editField));
		assertEquals("Lee", text(a, R.id.my_profile_edit_LastName_editField));
		assertEquals("91234567", text(a, R.id.my_profile_edit_contactNumber_editField));
		assertEquals("ann@example.com", text(a, R.id.my_profile_edit_email_editField));
		// the consent flags, not receivePromotions, decide the promotion boxes
		assertFalse(box(a, R.id.receivePromotions_email_checkbox).isChecked());
		assertTrue(box(a, R.id.receivePromotions_sms_checkbox).isChecked());
		// Singapore hides the minimum age box.
		assertEquals(View.GONE, a.findViewById(R.id.agree_text_min_age_checkbox).getVisibility());
		PdpaFragment pdpa = (PdpaFragment) a.getSupportFragmentManager().findFragmentById(R.id.my_profile_pdpa_fragment);
		assertTrue(pdpa.isPdpaAuthorization() && !pdpa.isPdpaVoice() && pdpa.isPdpaSms());
		assertTrue(a.findViewById(R.id.pdpa_authorization).isShown());
		// Without the analytics flag, the screen view goes to the DataLayer log only; the Malaysia
		// test below shows the reverse once the flag is on.
		assertTrue(logged("DataLayer", "pushEvent openScreen {customerType=registered, loginStatus=logged in, screenName=ProfileSSOScreen}"));
		assertFalse(logged("Analytics", "screen_view"));

		a.findViewById(R.id.my_profile_disclaimer_message).performClick();
		// The disclaimer opens the privacy page whose URL ends in "pages/2".
		assertTrue(started(a, ViewStaticPdpaPageActivity.class).getStringExtra("Url").endsWith("pages/2"));
		a.findViewById(R.id.update_profile_link_text).performClick();
		started(a, ProfileEditSSOActivity.class);
		// Replays the return from the edit screen; a second dialog means a second profile load.
		controller.pause().stop().restart().start().resume();
		assertEquals("profile reloads after the edit screen", 2, shows());
		// Waits for that reload to finish before counting watchers, so the count covers both draws
		// of the profile.
		waitUntil(() -> !progress().isShowing());
		assertEquals("one phone watcher however often the profile draws", 1,
				shadowOf((TextView) a.findViewById(R.id.my_profile_edit_contactNumber_editField)).getWatchers().size());
		controller.pause().resume();
		assertEquals("only consents reload", 2, shows());

		// Back finishes the screen and starts nothing, unlike the incomplete profile in the Japan
		// test.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void editsLastNameAndPhoneThenShowsThemAndRefusesAnInvalidPhone() throws Exception {
		ProfileSSOActivity a = open("MY", "{}");
		// In Malaysia the last name is read-only here and can only be changed on the edit screen.
		assertFalse(a.findViewById(R.id.my_profile_edit_LastName_editField).isEnabled());
		a.findViewById(R.id.update_profile_link_text).performClick();
		ProfileEditSSOActivity edit = Robolectric.buildActivity(ProfileEditSSOActivity.class,
				started(a, ProfileEditSSOActivity.class)).setup().get();
		assertEquals("Lee", text(edit, R.id.profile_edit_sso_last_name));
		assertEquals("91234567", text(edit, R.id.profile_edit_sso_phone));
		type(edit, R.id.profile_edit_sso_last_name, "Tan");
		// "9123x" holds a letter, so the save must set core_error_phone on the field.
		type(edit, R.id.profile_edit_sso_phone, "9123x");
		// The dialog count before the save shows that a refused save opens no dialog.
		int shown = shows();
		edit.findViewById(R.id.profile_edit_sso_save).performClick();
		assertEquals(edit.getString(R.string.core_error_phone),
				String.valueOf(((TextView) edit.findViewById(R.id.profile_edit_sso_phone)).getError()));
		assertEquals("nothing sent", shown, shows());

		type(edit, R.id.profile_edit_sso_phone, "0198765432");
		edit.findViewById(R.id.profile_edit_sso_save).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("Tan", backend.customers().get("ann@example.com").optString("lastName"));
		assertEquals("0198765432", backend.customers().get("ann@example.com").optString("defaultPhoneNumber"));
		// Back on the profile, the test waits for a load that shows the new last name, not just
		// for the dialog to close.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> !progress().isShowing() && "Tan".equals(text(a, R.id.my_profile_edit_LastName_editField)));
		assertEquals("0198765432", text(a, R.id.my_profile_edit_contactNumber_editField));
	}

	@Test
	public void unknownTokenClearsSessionAndRestartsAtMoreMenu() throws Exception {
		loadMarket("SG");
		PreferenceStore.putString(PrefKey.authToken, "expired");
		PreferenceStore.putString(PrefKey.refreshToken, "refresh");
		controller = Robolectric.buildActivity(ProfileSSOActivity.class).setup();
		ProfileSSOActivity a = controller.get();
		waitUntil(a::isFinishing);
		Intent restart = started(a, MoreMenuActivity.class);
		// Exact flags: the restart clears the back stack into a new task.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
		// Both tokens end as empty strings, no toast shows, and the first name stays empty because
		// the base setup reset the session.
		assertEquals("", PreferenceStore.getString(PrefKey.authToken));
		assertEquals("", PreferenceStore.getString(PrefKey.refreshToken));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.my_profile_edit_firstName_editField));
	}

	@Test
	public void globalAlignmentRoutesBackAndUpByProfileCompleteness() throws Exception {
		// Signs in without opening the screen, so the base URL can be changed first.
		signIn("JP", "{}");
		// another backend error: its message shows, and the empty profile counts as incomplete
		SettingsStore.setSetting("base_url", backend.url() + "v9/");
		controller = Robolectric.buildActivity(ProfileSSOActivity.class).setup();
		ProfileSSOActivity a = controller.get();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No such resource: GET /v9/customer/profile", ShadowToast.getTextOfLatestToast());
		assertFalse(progress().isShowing());
		// With an incomplete profile, both back and home start the edit screen and leave this
		// screen open.
		a.onBackPressed();
		started(a, ProfileEditSSOActivity.class);
		shadowOf(a).clickMenuItem(android.R.id.home);
		started(a, ProfileEditSSOActivity.class);
		assertFalse(a.isFinishing());

		// With the right base URL the profile loads in full, and home now goes to MoreMenuActivity
		// and finishes.
		SettingsStore.setSetting("base_url", backend.url());
		a = load();
		View first = a.findViewById(R.id.my_profile_edit_firstName_editField);
		// The Japanese layout gives the first name field a top margin of 5.
		assertEquals(5, ((LinearLayout.LayoutParams) first.getLayoutParams()).topMargin);
		shadowOf(a).clickMenuItem(android.R.id.home);
		started(a, MoreMenuActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void koreaTicksAcceptedConsentsAndGroupsThem() throws Exception {
		StringBuilder revisions = new StringBuilder();
		for (String t : new String[] {"TERMS_AND_CONDITIONS", "PERSONAL_DATA_USE", "PERSONAL_DATA_USE_OPT",
				"PERSONAL_DATA_OUTSOURCING", "PERSONAL_DATA_THIRD_PARTY", "PERSONAL_DATA_THIRD_PARTY_OPT",
				"PERSONAL_DATA_OVERSEAS_OPT", "AGE_FOURTEEN_ABOVE"}) {
			// Builds the objects joined by commas, with no comma before the first, e.g.
			// "{auditType:TERMS_AND_CONDITIONS},{auditType:PERSONAL_DATA_USE}"; org.json accepts
			// the unquoted values.
			revisions.append(revisions.length() == 0 ? "" : ",").append("{auditType:").append(t).append('}');
		}
		ProfileSSOActivity a = open("KR", "{contentRevisions:[" + revisions + "]}");
		// Korea shows its own consent page and hides the email and SMS promotion boxes.
		assertEquals(View.VISIBLE, a.findViewById(R.id.page2forkorea).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.receivePromotions_email_checkbox).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.receivePromotions_sms_checkbox).getVisibility());
		// all six personal data consents, but eight of nine items
		assertTrue(box(a, R.id.register_agree_constent).isChecked());
		// Minimum age is among the eight revisions and is ticked; RECEIVE_OFFERS is not, so
		// promotions and "select all" stay unticked.
		assertTrue(box(a, R.id.register_minage).isChecked());
		assertFalse(box(a, R.id.register_receivePromotions).isChecked());
		assertFalse(box(a, R.id.register_checkalltnp).isChecked());
		// the group box ticked on load unticks its consents on the first tap
		box(a, R.id.register_agree_constent).performClick();
		assertFalse(box(a, R.id.register_agree_constent).isChecked() || box(a, R.id.register_agree_constent_personal_data).isChecked());
		// Ticks the group again, so the steps below start from the state on load.
		box(a, R.id.register_agree_constent).performClick();

		box(a, R.id.register_checkalltnp).performClick();
		assertTrue(box(a, R.id.register_receivePromotions).isChecked() && box(a, R.id.register_checkalltnp).isChecked());
		// Unticking one personal data consent unticks the group and "select all" but leaves the
		// other consents ticked.
		box(a, R.id.register_agree_constent_personal_data_3rd_party).performClick();
		assertFalse(box(a, R.id.register_agree_constent).isChecked() || box(a, R.id.register_checkalltnp).isChecked());
		assertTrue(box(a, R.id.register_agree_constent_personal_data).isChecked());
		// Ticking the group again ticks the third-party consent back, while "select all" stays
		// unticked until it is tapped itself.
		box(a, R.id.register_agree_constent).performClick();
		assertTrue(box(a, R.id.register_agree_constent_personal_data_3rd_party).isChecked());
		assertFalse(box(a, R.id.register_checkalltnp).isChecked());
		box(a, R.id.register_checkalltnp).performClick();
		assertTrue(box(a, R.id.register_checkalltnp).isChecked());
		// Unticking promotions unticks "select all" but leaves the personal data group ticked.
		box(a, R.id.register_receivePromotions).performClick();
		assertFalse(box(a, R.id.register_checkalltnp).isChecked());
		assertTrue(box(a, R.id.register_agree_constent).isChecked());

		a.findViewById(R.id.register_agree_constent_personal_data_link).performClick();
		Intent page = started(a, ViewStaticPdpaPageActivity.class);
		// The personal data link opens the privacy page with the audit type "KoreaConsent" and a
		// URL taken from a string resource.
		assertEquals("KoreaConsent", page.getStringExtra("AuditType"));
		assertEquals(a.getString(R.string.text_agree_tnp_constent_personal_data_link_url), page.getStringExtra("Url"));

		// all nine accepted: "select all" is ticked on load and the first tap unticks everything
		backend.stop();
		startBackend();
		a = open("KR", "{contentRevisions:[" + revisions + ",{auditType:RECEIVE_OFFERS}]}");
		assertTrue(box(a, R.id.register_checkalltnp).isChecked());
		box(a, R.id.register_checkalltnp).performClick();
		// The first tap on "select all" unticks everything, the terms box included.
		assertFalse(box(a, R.id.register_checkalltnp).isChecked() || box(a, R.id.register_agree_tnc).isChecked());
	}

	@Test
	public void riyadhAndMalaysiaShowMinimumAgeWithTheirLinks() throws Exception {
		ProfileSSOActivity a = open("RIYADH", "{}");
		// Riyadh ticks the minimum age box and shows its link text, which opens "pages/1".
		assertTrue(box(a, R.id.agree_text_min_age_checkbox).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.profile_min_age_text).getVisibility());
		a.findViewById(R.id.profile_min_age_text).performClick();
		assertTrue(started(a, ViewStaticPdpaPageActivity.class).getStringExtra("Url").endsWith("pages/1"));

		backend.setMarket("MY");
		backend.setConfig("firebase_analytics_enabled", true);
		reloadConfig();
		ShadowLog.clear();
		a = load();
		assertTrue(box(a, R.id.agree_text_min_age_checkbox).isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.receivePromotions_sms_checkbox).getVisibility());
		TextView links = a.findViewById(R.id.profile_min_age_text);
		int privacy = links.getText().toString().indexOf("Privacy Statement");
		((Spanned) links.getText()).getSpans(privacy, privacy + 1, ClickableSpan.class)[0].onClick(links);
		assertTrue(started(a, ViewStaticPdpaPageActivity.class).getStringExtra("Url").endsWith("pages/2"));
		assertTrue(logged("Analytics", "screen_view {screen_name=My Profile}"));
		// With the analytics flag on, the screen view goes to Analytics as "My Profile" and not to
		// the DataLayer log.
		assertFalse(logged("DataLayer", "openScreen"));
	}

	@Test
	public void cyprusShowsThePhoneWithoutPrefixConsentsAndGdprOptins() throws Exception {
		// A Cyprus customer whose phone includes the prefix, with opt-ins 3 and 5 accepted and 4
		// refused.
		signIn("CY", "{defaultPhoneNumber:'0035799123456',receivePromotions:true,customerOptin:["
				+ "{optinId:3,isOptedin:true},{optinId:4,isOptedin:false},{optinId:5,isOptedin:true}]}");
		// GDPR is turned off first, so the plain promotion boxes are shown.
		backend.setConfig("m4d_android_user_gdpr_enabled", false);
		reloadConfig();
		// the consents are asked first and mostly answer before the profile: the screen then draws the empty session
		ProfileSSOActivity a = load();
		EditTextCustomFont phone = a.findViewById(R.id.my_profile_edit_contactNumber_editField);
		// The stored "0035799123456" shows as "99123456" with the prefix "00357" kept apart, and
		// its 8 digits match the length filter's maximum of 8.
		assertEquals("99123456", phone.getText().toString());
		assertEquals("00357", phone.getPrefix());
		assertEquals(8, ((InputFilter.LengthFilter) phone.getFilters()[0]).getMax());
		assertTrue(box(a, R.id.receivePromotions_email_checkbox).isChecked());
		assertFalse(box(a, R.id.receivePromotions_sms_checkbox).isChecked());

		// Without the reset, the session would still hold "Ann" and load could return before the
		// second screen has loaded anything.
		CustomerSession.reset();
		backend.setConfig("m4d_android_user_gdpr_enabled", true);
		reloadConfig();
		a = load();
		// With GDPR on, the Cyprus page replaces the promotion boxes, and its three boxes line up
		// with opt-ins 3, 4 and 5 (true, false, true).
		assertEquals(View.VISIBLE, a.findViewById(R.id.registerPage2CY).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.receivePromotions_email_checkbox).getVisibility());
		assertTrue(box(a, R.id.register_edit_personal).isChecked());
		assertFalse(box(a, R.id.register_edit_receivePromotional).isChecked());
		assertTrue(box(a, R.id.register_edit_personalized).isChecked());
	}

	private ProfileSSOActivity open(String market, String extra) throws Exception {
		// Calls the base class's signIn() through the overload below.
		signIn(market, extra);
		return load();
	}

	private void signIn(String market, String extra) throws Exception {
		// Loads the market's configuration first, so sign-up and the screen see that market's
		// settings.
		loadMarket(market);
		signUp(extra);
		signIn();
	}

	private ProfileSSOActivity load() {
		controller = Robolectric.buildActivity(ProfileSSOActivity.class).setup();
		ProfileSSOActivity a = controller.get();
		// A dialog may not have opened yet when the first check runs, so the count must be above 0
		// before "not showing" means the load is done.
		waitUntil(() -> shows() > 0 && !progress().isShowing() && "Ann".equals(text(a, R.id.my_profile_edit_firstName_editField)));
		return a;
	}

	private static Dialog progress() {
		// The latest dialog is taken to be the progress dialog of the last load.
		return ShadowDialog.getLatestDialog();
	}

	private static int shows() {
		return ShadowDialog.getShownDialogs().size();
	}

	private static Intent started(Activity a, Class<?> screen) {
		// Takes the next started intent from the queue, so each call checks a new one and fails
		// with a NullPointerException if none is left.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static CheckBox box(Activity a, int id) {
		return a.findViewById(id);
	}
}
