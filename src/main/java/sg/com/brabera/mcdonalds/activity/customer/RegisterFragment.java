/*
 * Drives a multi-page customer sign-up screen inside LoginActivity, from an optional guest page
 * through personal details (page 1), terms and consents (page 2, or a separate Korea layout) and
 * an optional captcha and notification page (page 3). Each showPage method sets which page
 * container is visible and rebinds the shared registerButton click listener, so the button's
 * behaviour always belongs to the page shown last. The validators copy field values into the
 * shared customerInfo object, and submitRegistration sends it as a RegisterCustomerRequest through
 * TaskExecutor. Which fields appear and get validated comes from a config-driven FieldRequirement
 * map that setupFields builds and isFieldShown reads, so setupFields must run before any
 * validation. Market and config flags pick the page variants, and a global layout listener shrinks
 * the content view while the soft keyboard is up.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.kochava.base.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.simonvt.datepicker.DatePickerDialog;

import sg.com.brabera.mcdonalds.ArrayIds;
import sg.com.brabera.mcdonalds.ColorIds;
import sg.com.brabera.mcdonalds.DrawableIds;
import sg.com.brabera.mcdonalds.LayoutIds;
import sg.com.brabera.mcdonalds.StringIds;
import sg.com.brabera.mcdonalds.StyleIds;
import sg.com.brabera.mcdonalds.ViewIds;
import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.activity.preferences.LocaleSpinnerAdapter;
import sg.com.brabera.mcdonalds.activity.preferences.OptionsSpinnerAdapter;
import sg.com.brabera.mcdonalds.activity.preferences.PreferenceOptions;
import sg.com.brabera.mcdonalds.activity.privacy.PdpaFragment;
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity;
import sg.com.brabera.mcdonalds.api.ApiException;
import sg.com.brabera.mcdonalds.api.captcha.CaptchaAnswer;
import sg.com.brabera.mcdonalds.app.AppActions;
import sg.com.brabera.mcdonalds.app.BaseFragment;
import sg.com.brabera.mcdonalds.app.Navigator;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.data.CustomerSession;
import sg.com.brabera.mcdonalds.session.SessionManager;
import sg.com.brabera.mcdonalds.task.LoadAboutTask;
import sg.com.brabera.mcdonalds.task.RegisterCustomerTask;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.util.AppConstants;
import sg.com.brabera.mcdonalds.util.AppLogger;
import sg.com.brabera.mcdonalds.util.Analytics;
import sg.com.brabera.mcdonalds.util.AppConstants.AuditType;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.AppConstants.ContactType;
import sg.com.brabera.mcdonalds.util.AppConstants.ErrorCode;
import sg.com.brabera.mcdonalds.util.AppConstants.FieldRequirement;
import sg.com.brabera.mcdonalds.util.AppConstants.IntentExtra;
import sg.com.brabera.mcdonalds.util.AppConstants.Market;
import sg.com.brabera.mcdonalds.util.AppConstants.PageType;
import sg.com.brabera.mcdonalds.util.DateUtils;
import sg.com.brabera.mcdonalds.util.DialogFactory;
import sg.com.brabera.mcdonalds.util.EditTextCustomFont;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.LocaleUtil;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.SettingsStore;
import sg.com.brabera.mcdonalds.util.StringResources;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.mcdonalds.util.TextViewCustomFont;
import sg.com.brabera.wos.rests.v2.data.StaticPage;
import sg.com.brabera.wos.rests.v2.data.business.ContentRevisions;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin;
import sg.com.brabera.wos.rests.v2.data.business.PrivacyInfo;
import sg.com.brabera.wos.rests.v2.data.request.customer.RegisterCustomerRequest;

/**
 * The fragment casts its host to LoginActivity for captcha, keyboard and back-stack calls, and
 * casts it to DatePickerDialog.OnDateSetListener for the date picker, so it can only be hosted by
 * an activity that is both.
 */
public class RegisterFragment extends BaseFragment {

	/**
	 * Mirrors the Korea "check all" box. The box's click listener flips this flag instead of
	 * reading isChecked, and unchecking any single consent box resets it to false.
	 */
	protected boolean allTncChecked;
	/**
	 * Mirrors the grouped personal-data consent box in the Korea layout. It is flipped on each
	 * click of that box and cleared when any of the individual personal-data boxes is unchecked.
	 */
	protected boolean consentChecked;
	/**
	 * Copied from the global_alignment_enabled config in onCreateFragment. When true, page 3 is
	 * always used, the preferred-notification field stays visible and the page 3 button reads as a
	 * verification send.
	 */
	boolean globalAlignmentEnabled = false;
	/**
	 * Maps a register_edit_* view id to its FieldRequirement. setupFields rebuilds it on every
	 * call, and because it is static the map is shared by every instance of the fragment. An id
	 * missing from the map returns null, which isFieldShown treats as not shown.
	 */
	private static SparseArray<FieldRequirement> fieldRequirements;
	/**
	 * Once true, onResume no longer picks a starting page, so returning from another activity
	 * keeps the page the user was on. It is set when jumping straight to page 2 and after a static
	 * page opened by openStaticPage returns.
	 */
	private boolean initialStepDone;

	/**
	 * 0 is the guest page, and 1 to 3 are the form pages. restoreCurrentPage reads it to step back
	 * one page.
	 */
	private int currentPage = 0;
	/**
	 * Asks onResume to show page 1 again. onPause clears it, so it lasts only for the next resume,
	 * and it also keeps the dark header background off and controls back navigation from page 1.
	 */
	private boolean returnToPage1;

	/**
	 * Position last reported by the gender spinner. Outside English it is used instead of the
	 * shown text to pick the gender value that is sent.
	 */
	private int selectedGenderIndex = 0;
	/**
	 * Set just before the listener is attached, so the first onItemSelected call, which the
	 * spinner fires on its own for the initial item, does not count as a user choice.
	 */
	private boolean skipGenderSelection;
	/**
	 * ContactType value of the checked notification radio button. validateCaptcha copies it into
	 * customerInfo.
	 */
	private int selectedNotification;
	private boolean emailIsUsername;

	/**
	 * Hash from LoginActivity's captcha answer, written by validateCaptcha. It is an empty string
	 * when no captcha is required.
	 */
	private String captchaHash;
	/**
	 * Created once in onCreateFragment and filled in step by step by the validators as the user
	 * moves through the pages. submitRegistration sends this same object.
	 */
	private CustomerInfo customerInfo;
	/**
	 * Each character in this string is removed from name, nickname and email input by
	 * forbiddenCharFilter.
	 */
	private String forbiddenChars = ",<>'";
	/**
	 * Copied from the pdpa_enabled config. When true, validatePage2 attaches PrivacyInfo built
	 * from the PdpaFragment, and the phone field feeds that fragment.
	 */
	private boolean pdpaEnabled;

	/**
	 * Same object as activity; onCreateFragment assigns both from getActivity().
	 */
	private Context appContext;
	FragmentActivity activity;
	/**
	 * Read only to choose the password policy text format in onCreateFragmentView.
	 */
	private Market detectedMarket;
	/**
	 * One-shot request for onResume to open page 1 instead of the guest page. onResume clears it
	 * after use.
	 */
	private boolean page1Requested;
	/**
	 * Captcha text typed by the user, stored by validateCaptcha and sent by submitRegistration.
	 */
	private String captchaCode;
	/**
	 * Read from LoginActivity in onActivityCreated. It chooses between the logo and the button-bar
	 * header, and it changes back navigation from page 1.
	 */
	private boolean showLogoHeader;
	/**
	 * Set in onCreateFragmentView from the market_id config. Registration submit, captcha field
	 * choice and the page 2 button logic read it.
	 */
	private Market market;
	/**
	 * Read from LoginActivity in onActivityCreated. When true, each onResume ends on page 1
	 * whatever start page was chosen.
	 */
	private boolean forceShowPage1;

	/**
	 * First child of the activity's content frame, which is the activity's own layout root and not
	 * this fragment's view. Its height is what gets resized for the keyboard.
	 */
	private View rootView;
	private int lastVisibleHeight; // used to check if the keyboard is drawn up or down.
	private int fullHeight; // height recorded on the first layout.
	/**
	 * This is the same LayoutParams object rootView holds, so changing its height and calling
	 * requestLayout resizes the view with no call to setLayoutParams.
	 */
	private FrameLayout.LayoutParams contentLayoutParams; // layout params to resize the view
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener; // added to rootView with each view

	/**
	 * Follows the InputFilter contract: returning null keeps the typed or pasted text unchanged,
	 * and returning a string puts it in place of that text. Any character found in forbiddenChars
	 * is dropped.
	 */
	private InputFilter forbiddenCharFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Text is only rebuilt when at least one character was removed, so normal input keeps
			// its spans.
			if (source != null) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (forbiddenChars.indexOf(source.charAt(i)) < 0) {
						kept.append(source.charAt(i));
					}
				}
				// Example: pasting "O'Neil" gives source length 6 and kept "ONeil" of length 5, so
				// "ONeil" is inserted; typing "a" keeps length 1 of 1 and returns null.
				return kept.length() == end - start ? null : kept.toString();
			}
			return null;
		}
	};

	/**
	 * Compares the window's visible height with the root height. If more than a quarter is
	 * covered, the content is set to the visible height; otherwise it goes back to fullHeight.
	 */
	private void resizeForKeyboard() { // Calculates how much of the screen is covered by keyboard and adjusts.
		int visibleHeight = getVisibleHeight();

		// requestLayout starts another global layout pass, which calls this method again. The
		// lastVisibleHeight check stops that from turning into an endless relayout loop.
		if (visibleHeight != lastVisibleHeight) {
			int rootViewHeight = rootView.getRootView().getHeight();
			int heightDiff = rootViewHeight - visibleHeight; // more than a quarter of the height is taken as the keyboard.
			// Example: root 2000 px with 1200 visible gives a difference of 800, which is more
			// than 500, so the height becomes 1200. With 1900 visible the difference of 100
			// restores fullHeight.
			if (heightDiff > rootViewHeight / 4) {
				contentLayoutParams.height = rootViewHeight - heightDiff;
			} else {
				contentLayoutParams.height = fullHeight;
			}
			rootView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}

	/**
	 * Makes the keyboard listener record fullHeight only on its first layout pass, before any
	 * keyboard can be up.
	 */
	private boolean firstLayout = true;

	/**
	 * Completes customerInfo, sends it with the session address and the captcha values, and
	 * handles the reply. Plain success and the two "customer not activated" error codes both lead
	 * to ActivateActivity; any other failure shows a toast, and for API errors it also reloads the
	 * captcha image.
	 */
	private void submitRegistration(CustomerInfo customerInfo, String captchaSentText, String captchaHashSentText) {
		// Default for paths where validateCaptcha never ran, such as a submit straight from page
		// 2.
		if (customerInfo.getPreferredNotification() == null) {
			customerInfo.setPreferredNotification(ContactType.EMAIL.getValue());
		}
		// In Vietnam the config decides the channel: SMS when notification options are displayed,
		// otherwise email. This replaces whatever the user picked.
		if (this.market == Market.VIETNAM) {
			if (AppConfig.isEnabledWithDefault(ConfigKey.notification_options_display, false)) {
				customerInfo.setPreferredNotification(ContactType.SMS.getValue());
			} else {
				customerInfo.setPreferredNotification(ContactType.EMAIL.getValue());
			}

		}
		RegisterCustomerRequest serviceRequest = new RegisterCustomerRequest();
		serviceRequest.setCustomerInfo(customerInfo);
		// The delivery address kept in the session, for example one entered through the guest
		// address screen, goes with the request only when present.
		if (CustomerSession.getInstance().getAddress() != null) {
			serviceRequest.setAddress(CustomerSession.getInstance().getAddress());
		}
		serviceRequest.setCaptchaCode(captchaSentText);
		serviceRequest.setCaptchaHash(captchaHashSentText);

		// ServiceCallback is built with the activity. onComplete gets either a Throwable or the
		// Void result, never both used.
		ServiceCallback<Void> callback = new ServiceCallback<Void>(activity) {
			@Override
			protected void onComplete(Throwable t, Void result) {

				if (t != null) {
					if (t instanceof ApiException) {
						ApiException ae = (ApiException) t;
						// A not-activated error means the account now exists but must be
						// activated. It follows the same steps as success, plus the Kochava
						// events.
						if (ae.getErrorCode() == ErrorCode.CUSTOMER_NOT_ACTIVATED.getValue()
								|| ae.getErrorCode() == ErrorCode.ERROR_CUSTOMER_NOT_ACTIVATED.getValue()) {
							// Session is cleared before the credentials are stored and the
							// activation screen opens.
							CustomerSession.reset();
							// Each tracker call sits in its own try block, so a tracker failure
							// only logs and never stops the move to activation.
							if (AppConfig.isEnabled(ConfigKey.kochava_enabled)) {
								try {
									Tracker.sendEvent("registration_completed", "true");
									AppLogger.info(getClass(), " Kochava registration_completed");
								} catch (Exception ex) {
									AppLogger.info(getClass(), "Error! registration_completed-" + "Kochava event");
								}
								boolean optInTracker_flag;
								// Singapore reports marketing opt-in from the PDPA authorization
								// in privacyInfo, and every other market uses the
								// receive-promotions flag.
								if (AppConstants.findByValue(Market.class,
										AppConfig.getInteger(ConfigKey.market_id)) == Market.SINGAPORE) {
									optInTracker_flag = customerInfo.getPrivacyInfo().isPdpaAuthorization().booleanValue();
								} else {
									optInTracker_flag = customerInfo.getReceivePromotions().booleanValue();
								}
								try {
									if (optInTracker_flag) {
										Tracker.sendEvent("opt_in_marcom", "true");
									} else {
										Tracker.sendEvent("opt_out_marcom", "true");

									}
								} catch (Exception ex) {
									AppLogger.info(getClass(), "Error! RegisterFragment-Kochava event");
								}
							}
							// Username and password are saved in PreferenceStore before the
							// activity finishes.
							PreferenceStore.putString(PreferenceStore.PrefKey.username, customerInfo.getUserName());
							PreferenceStore.putString(PreferenceStore.PrefKey.password, customerInfo.getPassword());
							Intent returnIntent = new Intent(activity, ActivateActivity.class);
							// The extras are read from the fragment's field. Every shown call
							// passes that same object as the parameter, so the values match.
							returnIntent.putExtra("activate_type", RegisterFragment.this.customerInfo.getPreferredNotification());
							returnIntent.putExtra("activate_sms", RegisterFragment.this.customerInfo.getDefaultPhoneNumber());
							returnIntent.putExtra("activate_email", RegisterFragment.this.customerInfo.getEmailAddress());
							RegisterFragment.this.startActivity(returnIntent);
							activity.finish();
							// Returning here skips the error toast below, because this error
							// counts as a completed registration.
							return;
						} else {
							// For any other API error the captcha image is reloaded into the view
							// that fits the market, since the next try needs a fresh answer.
							RegisterFragment f = RegisterFragment.this;
							((LoginActivity) activity).loadCaptcha(f.getView().findViewById(
									f.market == Market.VIETNAM ? ViewIds.captchaImg_vn : ViewIds.captchaImg),
									((LoginActivity) activity).isCaptchaRequired(),
									((LoginActivity) activity).getCaptchaAnswer());
						}
					}
					// Reached for every failure except the not-activated codes. Non-API errors
					// show only this toast.
					Toast.makeText(activity, StringUtils.getErrorMessage(t), Toast.LENGTH_LONG).show();
				} else {
					// Successful registration follows the same steps as the not-activated path,
					// but sends no tracker events.
					CustomerSession.reset();
					PreferenceStore.putString(PreferenceStore.PrefKey.username, customerInfo.getUserName());
					PreferenceStore.putString(PreferenceStore.PrefKey.password, customerInfo.getPassword());
					Intent returnIntent = new Intent(activity, ActivateActivity.class);
					returnIntent.putExtra("activate_type", RegisterFragment.this.customerInfo.getPreferredNotification());
					returnIntent.putExtra("activate_sms", RegisterFragment.this.customerInfo.getDefaultPhoneNumber());
					returnIntent.putExtra("activate_email", RegisterFragment.this.customerInfo.getEmailAddress());
					RegisterFragment.this.startActivity(returnIntent);
					activity.finish();
				}
			}
		};

		// The request runs as a background RegisterCustomerTask, and the callback above handles
		// the outcome.
		TaskExecutor.execute(new RegisterCustomerTask(callback), serviceRequest);
	}

	/**
	 * Queues one scroll to the top for after the next layout pass, when the newly shown page has
	 * its size. The listener removes itself first, so it runs once per call.
	 */
	private void scrollToTopOnLayout() {
		final View layoutView = activity.findViewById(ViewIds.register_root);

		if (layoutView != null && layoutView.getViewTreeObserver() != null) {
			layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					ScrollView sv = (ScrollView) activity.findViewById(ViewIds.register_scroll);
					sv.scrollTo(0, 0);
				}
			});
		}
	}

	/**
	 * Builds one clickable row per static page whose id is in the tou integer array. Ids with no
	 * StaticPage in AppConfig are skipped, and removeAllViews stops repeated setupFields calls
	 * from adding duplicate rows.
	 */
	private void buildTouLinks() {
		int[] linkIds = activity.getResources().getIntArray(ArrayIds.tou);

		if (linkIds.length > 0) {

			LinearLayout ll = (LinearLayout) getView().findViewById(ViewIds.tou_link_layout);
			ll.removeAllViews();

			for (int i = 0; i < linkIds.length; i++) {

				int linkId = linkIds[i];

				final StaticPage page = AppConfig.getInstance().getStaticPage(linkId);

				if (page != null) {

					View v = View.inflate(activity, LayoutIds.fragment_register_tou_link, null);
					TextView tv = (TextView) v.findViewById(ViewIds.tou_link);
					tv.setText(StringUtils.toDisplayText(page.getDescription()));
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
								TextView textView = (TextView) v;
								// Builds the event label from the link text. Example: "Terms of
								// Use" becomes "terms_of_use_link".
								String lable = textView.getText().toString().toLowerCase().replace(" ", "_") + "_link";
								// The Tag Manager data layer is used only when Analytics is
								// disabled; otherwise the same event goes through Analytics.
								if (!Analytics.getInstance().isEnabled()) {
									DataLayer tm = TagManager.getInstance(appContext).getDataLayer();
									tm.pushEvent("trackEvent", DataLayer.mapOf("eventDetails.category", "registration_form",
											"eventDetails.action", "click", "eventDetails.label", lable));
								} else {
									Analytics.getInstance().trackEvent("registration_form", lable, "click");
								}
								AppLogger.debug(getClass(), "GTM:" + lable);
							}

							Navigator.openPage(activity, page.getPageCode());
						}
					});
					ll.addView(v);
				}
			}
		}
	}

	/**
	 * Sets GONE so the view also gives up its layout space; both branches do the same thing.
	 */
	private void hideView(View viewElement) {
		if (viewElement instanceof LinearLayout) {
			viewElement.setVisibility(View.GONE);
		} else {
			viewElement.setVisibility(View.GONE);
		}
	}

	/**
	 * Used for READ fields: the view is dimmed to 60% opacity and disabled, but stays visible.
	 */
	private void disableView(View viewElement) {
		viewElement.setAlpha(0.6f);

		viewElement.setEnabled(false);
	}

	/**
	 * Page 3 captcha group: it is shown and loaded with an image only when LoginActivity reports a
	 * captcha is required, and hidden otherwise.
	 */
	private void showCaptcha() {

		boolean captchaFlag = ((LoginActivity) activity).isCaptchaRequired();

		LinearLayout layout = (LinearLayout) getView().findViewById(ViewIds.group_captcha);
		if (!captchaFlag) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);

			((LoginActivity) activity).loadCaptcha(getView().findViewById(ViewIds.captchaImg), captchaFlag,
					((LoginActivity) activity).getCaptchaAnswer());
		}
	}

	/**
	 * Vietnam variant: it shows the captcha inside page 2's own group, because in Vietnam the
	 * captcha is checked on page 2 and page 3 is skipped.
	 */
	private void showCaptchaVn() {
		boolean captchaFlag = ((LoginActivity) activity).isCaptchaRequired();

		LinearLayout layout = (LinearLayout) getView().findViewById(ViewIds.group_captcha_vn);
		if (!captchaFlag) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);

			((LoginActivity) activity).loadCaptcha(getView().findViewById(ViewIds.captchaImg_vn), captchaFlag,
					((LoginActivity) activity).getCaptchaAnswer());
		}

	}

	/**
	 * Shows only the guest page and hides registerButton. It then binds the "register now" and
	 * "guest order" buttons, replacing any listeners they had before.
	 */
	private void showGuestPage() {

		AppLogger.debug(RegisterFragment.class, "onActivityResult guestPage: 2");
		// Page 0 makes restoreCurrentPage leave the screen through Navigator.goBack.
		currentPage = 0;

		scrollToTopOnLayout();

		activity.findViewById(ViewIds.guestPage).setVisibility(View.VISIBLE);
		activity.findViewById(ViewIds.page1).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page2).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page2forkorea).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page3).setVisibility(View.GONE);
		Button btn = (Button) activity.findViewById(ViewIds.registerButton);
		btn.setVisibility(View.GONE);
		btn = (Button) activity.findViewById(ViewIds.registerNowButton);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((LoginActivity) activity).hideKeyboard();

				if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {

					DataLayer tm = TagManager.getInstance(appContext).getDataLayer();
					if (!Analytics.getInstance().isEnabled()) {
						tm.pushEvent("openScreen",
								DataLayer.mapOf("customerType", SessionManager.getInstance().getCustomerType(), "loginStatus",
										SessionManager.getInstance().getLoginStatus(), "screenName", "RegistrationScreen"));
						AppLogger.debug(getClass(), "GTM: RegistrationScreen");
						tm.pushEvent("trackEvent", DataLayer.mapOf("eventDetails.category", "i am new", "eventDetails.action",
								"click", "eventDetails.label", "register now"));
						// Pushes nulls for the three event detail keys so values from this click
						// do not carry over into later data layer events.
						tm.push(DataLayer.mapOf("eventDetails.category", null, "eventDetails.action", null,
								"eventDetails.label", null));
					} else {
						Analytics.getInstance().trackEvent("i am new", "register now", "click");
					}

				}

				// With mobile SSO, registration moves to RegisterActivity under request code
				// 34658. Otherwise the action bar title changes and page 1 opens in this fragment.
				if (AppConfig.isEnabled(ConfigKey.mobile_sso_enabled)) {

					Intent i = new Intent(activity, RegisterActivity.class);
					i.putExtra("is_sso_enabled", true);
					startActivityForResult(i, 34658);

				} else {

					activity.getActionBar().setTitle(StringUtils.getString(StringIds.title_activity_registration));

					showPage1();
				}
			}
		});

		btn = (Button) activity.findViewById(ViewIds.guestOrderButton);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((LoginActivity) activity).hideKeyboard();

				if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {

					DataLayer tm = TagManager.getInstance(appContext).getDataLayer();
					if (!Analytics.getInstance().isEnabled()) {
						tm.pushEvent("trackEvent", DataLayer.mapOf("eventDetails.category", "i am new", "eventDetails.action",
								"click", "eventDetails.label", "guest order"));
						tm.push(DataLayer.mapOf("eventDetails.category", null, "eventDetails.action", null,
								"eventDetails.label", null));
					} else {
						Analytics.getInstance().trackEvent("i am new", "guest order", "click");
					}
				}

				// Starts the guest address flow under request code 1. onActivityResult copies the
				// session phone and email into the form when it returns RESULT_OK.
				Intent intent = new Intent(getActivity(), AddressEditActivity.class);
				intent.putExtra(IntentExtra.GUEST_CHECKOUT.name(), true);
				intent.putExtra("extra_imnew", true);

				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Relabels the notification radio buttons that setupFields created, matching options to
	 * buttons by position. The email option shows the entered email address and any other option
	 * shows the phone number; a position with no child button is skipped.
	 */
	private void populateNotificationOptions() {

		List<PreferenceOptions.Option> options = AppConfig.getInstance().getNotificationOptions();

		RadioGroup group = (RadioGroup) getView().findViewById(ViewIds.register_edit_preferredNotification);

		for (int i = 0; i < options.size(); i++) {

			PreferenceOptions.Option option = options.get(i);

			View v = group.getChildAt(i);
			if (v != null) {

				RadioButton button = (RadioButton) v;

				if (option.getValue().intValue() == ContactType.EMAIL.getValue()) {

					button.setText(customerInfo.getEmailAddress());

				} else {
					button.setText(customerInfo.getDefaultPhoneNumber());
				}
			}
		}
	}

	/**
	 * Shows page 1 and makes registerButton a "next" button. A click runs validatePage1, which
	 * marks every invalid field at once, and moves to page 2 only when everything passes.
	 */
	private void showPage1() {
		AppLogger.debug(RegisterFragment.class, "onActivityResult setupPage1: 2");
		currentPage = 1;
		scrollToTopOnLayout();
		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
			if (Analytics.getInstance().isEnabled()) {
				Analytics.getInstance().trackScreen("Registration - Personal Information");
			}
		}

		activity.findViewById(ViewIds.guestPage).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page1).setVisibility(View.VISIBLE);
		activity.findViewById(ViewIds.page2).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page2forkorea).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page3).setVisibility(View.GONE);
		Button btn = (Button) activity.findViewById(ViewIds.registerButton);
		btn.setVisibility(View.VISIBLE);
		btn.setText(StringIds.next);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePage1()) {
					((LoginActivity) activity).hideKeyboard();

					if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
						DataLayer tm = TagManager.getInstance(appContext).getDataLayer();
						tm.pushEvent("trackEvent", DataLayer.mapOf("eventDetails.category", "registration_form", "eventDetails.action",
								"click", "eventDetails.label", "register_step1_next_button"));
						AppLogger.debug(getClass(), "GTM: register_step1_next_button");

					}

					showPage2();
				}
			}
		});
	}

	/**
	 * Shows page 2, or the Korea layout with its consent links, and fills the username field with
	 * the email entered on page 1. The button reads "next" when page 3 or a Vietnam captcha still
	 * follows, and "register" when a click submits straight away.
	 */
	private void showPage2() {
		AppLogger.debug(RegisterFragment.class, "onActivityResult setupPage2: 2");
		currentPage = 2;

		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
			if (Analytics.getInstance().isEnabled()) {
				Analytics.getInstance().trackScreen("Registration - Terms and Conditions");
			}
		}


		scrollToTopOnLayout();

		// Reads the market from config here instead of the field, because this can run from
		// onResume after market was set. Both come from the same config key.
		Market market = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
		if (market == Market.KOREA) {
			activity.findViewById(ViewIds.page2forkorea).setVisibility(View.VISIBLE);
			setupConsentLinks();
		} else {
			activity.findViewById(ViewIds.page2).setVisibility(View.VISIBLE);
		}

		activity.findViewById(ViewIds.guestPage).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page1).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page3).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.register_edit_username)).setText(customerInfo.getEmailAddress());

		if (market == Market.VIETNAM) {
			showCaptchaVn();
		}
		// Both flags are captured when the page is shown. The click listener uses these values
		// even if config changes later.
		final boolean captchaFlag = ((LoginActivity) activity).isCaptchaRequired();
		final boolean notificationFlag = AppConfig.isEnabledWithDefault(ConfigKey.notification_options_display, false);

		Button btn = (Button) activity.findViewById(ViewIds.registerButton);
		if (captchaFlag || notificationFlag || globalAlignmentEnabled) {
			btn.setText(StringIds.next);
		} else
			btn.setText(StringIds.title_section_register);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Korea: validateConsents, then page 3 or submit. Other markets: validatePage2,
				// then Vietnam checks its page 2 captcha and submits, while the rest go to page 3
				// when any flag is set. Example: Vietnam with only the notification flag on
				// submits here with empty captcha values and never shows page 3.
				Market market = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
				if (market == Market.KOREA) {
					if (validateConsents()) {
						if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
							AppLogger.debug(getClass(), "GTM: register_step2_next_button");

						}

						if (captchaFlag || notificationFlag || globalAlignmentEnabled) {
							((LoginActivity) activity).hideKeyboard();
							showPage3();
						} else {
							// No captcha or notification step is needed, so empty strings go as
							// captcha code and hash.
							submitRegistration(customerInfo, "", "");
						}
					}
				} else {
					if (validatePage2()) {
						if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
							AppLogger.debug(getClass(), "GTM: register_step2_next_button");

						}

						if (captchaFlag || notificationFlag || globalAlignmentEnabled) {
							if (RegisterFragment.this.market == Market.VIETNAM) {
								if (captchaFlag) {
									// validateCaptcha also stores captchaCode and captchaHash,
									// which are the fields passed on the next line.
									if (validateCaptcha()) {
										submitRegistration(customerInfo, captchaCode, captchaHash);
									}

								} else {
									submitRegistration(customerInfo, "", "");
								}
							} else {
								((LoginActivity) activity).hideKeyboard();
								showPage3();
							}
						} else {
							submitRegistration(customerInfo, "", "");
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the captcha group and the notification choices. The button validates the captcha,
	 * which also records the chosen notification channel, and then submits.
	 */
	private void showPage3() {
		currentPage = 3;

		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
			if (Analytics.getInstance().isEnabled()) {
				Analytics.getInstance().trackScreen("Registration - Security Check");
			}
		}

		scrollToTopOnLayout();
		activity.findViewById(ViewIds.page3).setVisibility(View.VISIBLE);
		showCaptcha();
		// Must run after setupFields has added the radio buttons and after page 1 has stored the
		// email and phone, because it labels the buttons with those values.
		populateNotificationOptions();
		activity.findViewById(ViewIds.page1).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page2).setVisibility(View.GONE);
		activity.findViewById(ViewIds.page2forkorea).setVisibility(View.GONE);

		TextView preferedNotificationText = (TextView) activity
				.findViewById(ViewIds.register_preferredNotification);
		TextView preferedNotificationCN = (TextView) activity.findViewById(ViewIds.register_preferredNotification_CN);
		final boolean notificationFlag = AppConfig.isEnabledWithDefault(ConfigKey.notification_options_display, false);
		// Which label shows: the CN variant when global alignment config is on, the normal label
		// when notification options are on, and neither otherwise.
		if (AppConfig.isEnabled(ConfigKey.global_alignment_enabled)) {
			preferedNotificationText.setVisibility(View.GONE);
			preferedNotificationCN.setVisibility(View.VISIBLE);
		} else if (notificationFlag) {
			preferedNotificationText.setVisibility(View.VISIBLE);
			preferedNotificationCN.setVisibility(View.GONE);
		} else {
			preferedNotificationText.setVisibility(View.GONE);
			preferedNotificationCN.setVisibility(View.GONE);
		}

		// The button reads "send verification" whenever notification options or global alignment
		// are on, and "register" otherwise.
		boolean sendVerification = notificationFlag;
		if (globalAlignmentEnabled) {
			sendVerification = globalAlignmentEnabled;
		}

		Button btn = (Button) activity.findViewById(ViewIds.registerButton);
		btn.setText(sendVerification ? StringIds.text_send_verification : StringIds.title_section_register);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateCaptcha()) {
					if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {

						if (!Analytics.getInstance().isEnabled()) {
							DataLayer tm = TagManager.getInstance(appContext).getDataLayer();
							tm.pushEvent("trackEvent",
									DataLayer.mapOf("eventDetails.category", "registration_form", "eventDetails.action",
											"click", "eventDetails.label", "register_step3_finish_button",
											"signupStage", "preorder"));
						} else {
							Analytics.getInstance().trackEvent("registration_form", "register_step3_finish_button", "click");

						}

						AppLogger.debug(getClass(), "GTM: register_step3_finish_button");

					}

					// Uses the captcha values that validateCaptcha just stored.
					submitRegistration(customerInfo, captchaCode, captchaHash);
				}
			}
		});
	}

	/**
	 * Builds field visibility from the config FieldRequirement map and fills every spinner, radio
	 * group and link list. It runs on each onResume and again when about data loads, so everything
	 * here rebuilds its content instead of appending.
	 */
	private void setupFields() {
		LinearLayout yellowBox = (LinearLayout) getActivity().findViewById(ViewIds.register_yellowBox);
		// The extra-link box is shown only when the additional link config has a value.
		if (StringUtils.isEmpty(AppConfig.getString(ConfigKey.mobile_register_additional_link))) {
			yellowBox.setVisibility(View.GONE);
		}
		Map<String, FieldRequirement> required = AppConfig.getInstance().getFieldRequirements();
		// A new map each call, so requirements from an earlier config never linger.
		fieldRequirements = new SparseArray<FieldRequirement>();
		TextView disclaimer = (TextView) getActivity().findViewById(ViewIds.register_disclaimer_message);
		if (!AppConfig.isEnabled(ConfigKey.email_disclaimer_message_enable)) {
			disclaimer.setVisibility(View.GONE);
		}
		TextView spam = (TextView) getActivity().findViewById(ViewIds.register_spam_mail);
		if (!AppConfig.isEnabled(ConfigKey.mobile_guidance_text_display)) {
			spam.setVisibility(View.GONE);
		}
		final boolean notificationFlag = AppConfig.isEnabledWithDefault(ConfigKey.notification_options_display, false);
		// Each config key names up to three views by convention: register_edit_<key> for the
		// input, register_<key> for its label and register_section_<key> for its section. Any of
		// them that is not found is skipped.
		for (String key : required.keySet()) {
			String required_value = String.valueOf(required.get(key));

			AppLogger.debug(RegisterFragment.class, "Fields : " + key + "=" + required_value);
			FieldRequirement requirement = required.get(key);

			int id = getResources().getIdentifier("register_edit_" + key, "id", activity.getPackageName());
			int error_id = getResources().getIdentifier("register_" + key, "id", activity.getPackageName());
			int section_id = getResources().getIdentifier("register_section_" + key, "id", activity.getPackageName());

			View e = getView().findViewById(id);

			View l = getView().findViewById(error_id);
			View sectionLayout = getView().findViewById(section_id);

			if (e != null) {
				// Only the input view's id is recorded, so isFieldShown and the validators must be
				// given register_edit_* ids.
				fieldRequirements.put(id, requirement);
				// preferredNotification ignores its requirement. It is hidden unless notification
				// options or global alignment are on.
				if (key.equalsIgnoreCase("preferredNotification")) {
					if (!notificationFlag && !globalAlignmentEnabled) {
						// Nothing in this method sets a view back to VISIBLE, so a view hidden
						// once stays hidden on later calls even if the requirement changes.
						// Example: key "firstName" set to READ leaves register_edit_firstName
						// dimmed and disabled, and validatePage1 then skips it.
						hideView(e);
					} else {
						e.setEnabled(true);
					}
				} else if (requirement == FieldRequirement.READ) {
					disableView(e);
				} else if ((requirement == FieldRequirement.OPTIONAL) || (requirement == FieldRequirement.REQUIRED)) {
					e.setEnabled(true);
				} else if (requirement == FieldRequirement.HIDDEN) {
					hideView(e);
				}
			}

			if (l != null)
				if (key.equalsIgnoreCase("preferredNotification")) {
					if (!notificationFlag && !globalAlignmentEnabled) {
						hideView(l);
					} else {
						l.setEnabled(true);
					}
				} else if (requirement == FieldRequirement.READ) {
					disableView(l);
				} else if ((requirement == FieldRequirement.OPTIONAL) || (requirement == FieldRequirement.REQUIRED)) {
					l.setEnabled(true);
				} else if (requirement == FieldRequirement.HIDDEN) {
					hideView(l);
				}

			if (sectionLayout != null)
				if (key.equalsIgnoreCase("preferredNotification")) {
					if (!notificationFlag && !globalAlignmentEnabled) {
						hideView(sectionLayout);
					} else {
						sectionLayout.setEnabled(true);
					}
				} else if (requirement == FieldRequirement.READ) {
					disableView(sectionLayout);
				} else if ((requirement == FieldRequirement.OPTIONAL) || (requirement == FieldRequirement.REQUIRED)) {
					sectionLayout.setEnabled(true);
				} else if (requirement == FieldRequirement.HIDDEN) {
					hideView(sectionLayout);
				}
		}

		// The title adapter's dropdown gives an empty first entry a zero-height GONE view. That
		// entry is left out of the list but can still be the selected value.
		String[] titleList = getResources().getStringArray(ArrayIds.title_options);
		List<String> titles = new ArrayList<String>();
		for (int x = 0; x < titleList.length; x++) {
			titles.add(titleList[x]);
		}

		Spinner spinner = (Spinner) getView().findViewById(ViewIds.register_edit_title);
		spinner.setAdapter(new OptionsSpinnerAdapter(activity, titles) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view;
				if (position == 0) {

					TextView tv = (TextView) super.getDropDownView(0, null, parent);
					if (StringUtils.isEmpty(tv.getText().toString())) {

						tv = new TextView(getContext());

						tv.setHeight(0);
						tv.setVisibility(View.GONE);
						view = tv;
					} else {
						view = super.getDropDownView(position, null, parent);
					}
				} else {
					view = super.getDropDownView(position, null, parent);
				}

				// Called for each dropdown row, so the scrollbar is turned off every time the list
				// is built.
				parent.setVerticalScrollBarEnabled(false);
				return view;
			}
		});

		// The spinner itself only supplies choices. The TextView genderValue shows the result, and
		// tapping it opens the spinner with performClick.
		final String[] genderList = getResources().getStringArray(ArrayIds.gender_options);

		final Spinner spinnerGender = (Spinner) getView().findViewById(ViewIds.register_edit_gender);
		final OptionsSpinnerAdapter genderAdapter = new OptionsSpinnerAdapter(activity, Arrays.asList(genderList));
		spinnerGender.setAdapter(genderAdapter);

		final TextView genderValue = (TextView) getView().findViewById(ViewIds.register_gender_value);
		genderValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinnerGender.performClick();
			}
		});

		skipGenderSelection = true;
		spinnerGender.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

				if (skipGenderSelection) {
					skipGenderSelection = false;
				} else {
					// After a real user choice the adapter is no longer marked optional. The tag
					// holds the entry at the same position from getGenderOptions.
					genderAdapter.setOptional(false);

					genderValue.setText(genderList[position]);
					genderValue.setTag(getGenderOptions().get(position));

				}
				// Updated for every call, including the skipped first one, so validatePage1 sees
				// position 0 until the user picks.
				selectedGenderIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		FieldRequirement gender_required = AppConfig.getInstance().getFieldRequirement("gender");
		// OPTIONAL marks the adapter optional. REQUIRED fills the shown value with the first
		// gender entry, so the field is never empty.
		if (gender_required != null) {
			if (gender_required == FieldRequirement.OPTIONAL) {
				genderAdapter.setOptional(true);
			} else if (gender_required == FieldRequirement.REQUIRED) {
				genderValue.setText(genderList[0]);
			}
		}

		String[] ethnicityList = getResources().getStringArray(ArrayIds.ethnicity_options);
		List<String> ethnicities = new ArrayList<String>();
		for (String s : ethnicityList) {
			ethnicities.add(s);
		}
		Spinner spinnerEthnicity = (Spinner) getView().findViewById(ViewIds.register_edit_ethnicity);
		spinnerEthnicity.setAdapter(new OptionsSpinnerAdapter(activity, ethnicities));

		// Each semicolon-separated entry is split by LocaleUtil into language and country.
		// localePosition is the index of the entry equal to the current locale, or 0 when none
		// matches; for example, a match on the third entry selects position 2.
		String[] availableLanguages = AppConfig.getString(ConfigKey.supported_languages).split(";");
		Locale currentLocale = LocaleUtil.getLocale();
		List<Locale> languages = new ArrayList<Locale>();
		int i = 0;
		int localePosition = 0;
		for (String language : availableLanguages) {

			String[] langParts = LocaleUtil.splitLocale(language);

			Locale loc = new Locale(langParts[0], langParts[1]);
			if (loc.equals(currentLocale)) {
				localePosition = i;
			}

			languages.add(loc);
			i++;
		}
		Spinner languageSpinner = (Spinner) getView().findViewById(ViewIds.register_edit_preferredLanguage);
		Market market = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
		// Singapore never shows a language choice. validatePage2 then falls back to the current
		// language only if the field's requirement also keeps it hidden.
		if (market == Market.SINGAPORE) {
			View id_region_view = getView().findViewById(ViewIds.register_section_preferredLanguage);
			id_region_view.setVisibility(View.GONE);
			View id_layout_view = getView().findViewById(ViewIds.register_layout_preferredLanguage);
			id_layout_view.setVisibility(View.GONE);
		}

		languageSpinner.setAdapter(new LocaleSpinnerAdapter(activity, languages));
		languageSpinner.setSelection(localePosition);

		List<PreferenceOptions.Option> prefOptions = AppConfig.getInstance().getNotificationOptions();
		RadioGroup optionGroup = (RadioGroup) getView().findViewById(ViewIds.register_edit_preferredNotification);
		// One radio button is inflated per notification option, in config order, which
		// populateNotificationOptions relies on when labelling by position.
		optionGroup.removeAllViews();
		boolean first = true;

		for (PreferenceOptions.Option option : prefOptions) {

			RadioButton button = (RadioButton) activity.getLayoutInflater().inflate(LayoutIds.custom_radio_button,
					null);
			optionGroup.addView(button);
			final int optionValue = option.getValue();

			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						selectedNotification = optionValue;
					}

				}
			});

			// The listener is attached before setChecked, so checking the first button also sets
			// selectedNotification to the first option's value.
			if (first) {
				button.setChecked(true);
				first = false;
			}
		}
		buildTouLinks();

		// The minimum-age checkbox is hidden unless its requirement is OPTIONAL or REQUIRED.
		// Jordan swaps in its own guide text.
		if (!isFieldShown(ViewIds.register_edit_minAge)) {
			TextView minage = (TextView) getActivity().findViewById(ViewIds.register_edit_minAge);
			minage.setVisibility(View.GONE);
		}
		if (market == Market.JORDAN) {
			TextView minage = (TextView) getActivity().findViewById(ViewIds.register_edit_minAge);
			minage.setText(getString(StringIds.text_oob_age_guide));
		}
	}

	/**
	 * Korea page 2: builds the link labels, each with a mandatory marker, and wires the consent
	 * checkboxes. Every link opens openStaticPage with audit type "KoreaConsent", a URL string and
	 * a header from resources.
	 */
	private void setupConsentLinks() {

		TextView mTncLink = (TextView) activity.findViewById(ViewIds.register_agree_tnc_link);

		// Link label: underlined text in the link colour, then the mandatory symbol in bold in the
		// error colour, as HTML.
		mTncLink.setText(Html.fromHtml("<u><font color=" + this.appContext.getResources().getColor(ColorIds.text_link)
				+ ">"
				+ this.appContext.getResources().getString(StringIds.text_agree_tnp_tnc_link)
				+ "</font></u> <b><font color="
				+ this.appContext.getResources().getColor(ColorIds.advance_order_maintainance_error_colour)
				+ ">"
				+ this.appContext.getResources().getString(StringIds.text_agree_tnp_mandatory_simbol)
				+ "</font></b>"));

		mTncLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_tnc_link_url),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_tnc_link));
			}
		});
		TextView mCPersonalDataLink = (TextView) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_link);

		mCPersonalDataLink.setText(Html.fromHtml("<u><font color="
				+ this.appContext.getResources().getColor(ColorIds.text_link)
				+ ">"
				+ this.appContext.getResources().getString(StringIds.text_agree_tnp_constent_personal_data_link)
				+ "</font></u> <b><font color="
				+ this.appContext.getResources().getColor(ColorIds.advance_order_maintainance_error_colour)
				+ ">"
				+ this.appContext.getResources().getString(StringIds.text_agree_tnp_mandatory_simbol)
				+ "</font></b>"));

		mCPersonalDataLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_link_url),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_link));
			}
		});
		TextView mCPersonalDataLink2 = (TextView) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_link2);
		// The second personal-data link keeps its layout text and only gets a click listener,
		// which opens the optional-consent URL.
		mCPersonalDataLink2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_link_url_optional),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_link));
			}
		});

		TextView mCPersonalDataHandlingLink = (TextView) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_handling_link);
		mCPersonalDataHandlingLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_handling_link_url),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_handling_link));
			}
		});

		TextView mCPersonalData3rdPartyLink = (TextView) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party_link);

		mCPersonalData3rdPartyLink.setText(Html.fromHtml("<u><font color=" + this.appContext.getResources().getColor(ColorIds.text_link)
				+ ">"
				+ this.appContext.getResources().getString(StringIds.text_agree_tnp_constent_personal_data_3rd_party_link)
				+ "</font> </u><b><font color=" + this.appContext.getResources().getColor(ColorIds.advance_order_maintainance_error_colour)
				+ ">"
				+ this.appContext.getResources().getString(StringIds.text_agree_tnp_mandatory_simbol)
				+ "</font></b>"));

		mCPersonalData3rdPartyLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_3rd_party_link_url),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_3rd_party_link));
			}
		});

		TextView mCPersonalData3rdPartyLink2 = (TextView) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party_link2);

		mCPersonalData3rdPartyLink2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_3rd_party_link_url_optional),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_3rd_party_link));
			}
		});

		TextView mCPersonalDataOverseaLink = (TextView) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_oversea_link);
		mCPersonalDataOverseaLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStaticPage("KoreaConsent",
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_oversea_link_url),
						RegisterFragment.this.appContext.getResources()
								.getString(StringIds.text_agree_tnp_constent_personal_data_oversea_link));
			}
		});

		TextView minAgeTextLink = (TextView) activity.findViewById(ViewIds.register_minage_text);

		minAgeTextLink.setText(Html.fromHtml("<font color="
				+ appContext.getResources().getColor(ColorIds.black) + ">"
				+ appContext.getResources().getString(StringIds.text_min_age)
				+ "</font> <b><font color="
				+ appContext.getResources().getColor(ColorIds.advance_order_maintainance_error_colour) + ">"
				+ appContext.getResources().getString(StringIds.text_agree_tnp_mandatory_simbol) + "</font></b>"));

		TextView mandatoryTextLink = (TextView) activity.findViewById(ViewIds.register_mandatory_text);

		mandatoryTextLink.setText(Html.fromHtml(
				"<b><font color=" + appContext.getResources().getColor(ColorIds.advance_order_maintainance_error_colour)
						+ ">"
						+ getResources().getString(StringIds.text_agree_tnp_mandatory_simbol) + " </font></b>"
						+ "<font color="
						+ appContext.getResources().getColor(ColorIds.advance_order_maintainance_error_colour) + ">"
						+ getResources().getString(StringIds.text_agree_tnp_mandatory_text) + "</font>"));

		// Checking one box cascades down: "check all" sets all eleven boxes and the grouped
		// consent sets its seven. Unchecking an individual box clears the parent boxes above it.
		// Checking an individual box never re-checks a parent.
		final CheckBox checkAll = (CheckBox) activity.findViewById(ViewIds.register_checkalltnp);
		checkAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips both flags together, so after "check all" the grouped consent flag matches
				// it.
				if (allTncChecked) {
					allTncChecked = false;
					consentChecked = false;
				} else {
					allTncChecked = true;
					consentChecked = true;
				}
				setAllConsents(allTncChecked);
			}
		});

		final CheckBox agreeConsent = (CheckBox) activity.findViewById(ViewIds.register_agree_constent);
		agreeConsent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped instead of read from the box. Only unchecking the box also
				// clears "check all".
				if (consentChecked) {
					consentChecked = false;
				} else {
					consentChecked = true;
				}
				if (!agreeConsent.isChecked()) {
					checkAll.setChecked(false);
					allTncChecked = false;
				}
				setPersonalConsents(consentChecked);
			}
		});
		final CheckBox agreeTnc = (CheckBox) activity.findViewById(ViewIds.register_agree_tnc);
		agreeTnc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!agreeTnc.isChecked()) {
					checkAll.setChecked(false);
					allTncChecked = false;
				}
			}
		});

		final CheckBox checkBoxPersonalData = (CheckBox) activity
				.findViewById(ViewIds.register_agree_constent_personal_data);
		checkBoxPersonalData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Unchecking any personal-data box clears both "check all" and the grouped consent
				// box, along with their flags.
				if (!checkBoxPersonalData.isChecked()) {
					checkAll.setChecked(false);
					agreeConsent.setChecked(false);
					allTncChecked = false;
					consentChecked = false;
				}
			}
		});

		final CheckBox checkBoxPersonalData2 = (CheckBox) activity
				.findViewById(ViewIds.register_agree_constent_personal_data2);
		checkBoxPersonalData2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBoxPersonalData2.isChecked()) {
					checkAll.setChecked(false);
					agreeConsent.setChecked(false);
					allTncChecked = false;
					consentChecked = false;
				}
			}
		});

		final CheckBox checkBoxPersonalDataHandling = (CheckBox) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_handling);
		checkBoxPersonalDataHandling.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBoxPersonalDataHandling.isChecked()) {
					checkAll.setChecked(false);
					agreeConsent.setChecked(false);
					allTncChecked = false;
					consentChecked = false;
				}
			}
		});

		final CheckBox checkBoxPersonalData3rdParty = (CheckBox) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party);
		checkBoxPersonalData3rdParty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBoxPersonalData3rdParty.isChecked()) {
					checkAll.setChecked(false);
					agreeConsent.setChecked(false);
					allTncChecked = false;
					consentChecked = false;
				}
			}
		});

		final CheckBox checkBoxPersonalData3rdParty2 = (CheckBox) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party2);
		checkBoxPersonalData3rdParty2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBoxPersonalData3rdParty2.isChecked()) {
					checkAll.setChecked(false);
					agreeConsent.setChecked(false);
					allTncChecked = false;
					consentChecked = false;
				}
			}
		});

		final CheckBox checkBoxDataOverSea = (CheckBox) activity
				.findViewById(ViewIds.register_agree_constent_personal_data_oversea);
		checkBoxDataOverSea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBoxDataOverSea.isChecked()) {
					checkAll.setChecked(false);
					agreeConsent.setChecked(false);
					allTncChecked = false;
					consentChecked = false;
				}
			}
		});

		final CheckBox checkBoxMinimumAge = (CheckBox) activity.findViewById(ViewIds.register_minage);
		checkBoxMinimumAge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minimum-age and promotions boxes are outside the personal-data group, so
				// they clear only "check all".
				if (!checkBoxMinimumAge.isChecked()) {
					checkAll.setChecked(false);

					allTncChecked = false;
				}
			}
		});

		final CheckBox checkBoxReceivePromotions = (CheckBox) activity
				.findViewById(ViewIds.register_receivePromotions);
		checkBoxReceivePromotions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBoxReceivePromotions.isChecked()) {
					checkAll.setChecked(false);

					allTncChecked = false;
				}
			}
		});

	}

	/**
	 * Logo header mode hides the button bar, shows a 150 dp logo and restyles the guest page
	 * texts; the background turns dark red except when returning to page 1. Without the logo
	 * header the button bar shows on a light grey background. It does nothing before the view
	 * exists.
	 */
	private void applyHeaderStyle() {

		View v = getView();

		if (v != null) {
			if (showLogoHeader) {

				v.findViewById(ViewIds.register_button_layout).setVisibility(View.GONE);
				v.findViewById(ViewIds.logo).setVisibility(View.VISIBLE);
				if (returnToPage1 == false)
					v.findViewById(ViewIds.register_root)
							.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.dark_red_background_colour));
				// Width and height are converted from dp, while setMargins takes pixels, so the 30
				// bottom margin is 30 px.
				LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(StringResources.dpToPx(150f),
						StringResources.dpToPx(150f));
				imageParam.gravity = Gravity.END;
				imageParam.setMargins(0, 0, 0, 30);
				v.findViewById(ViewIds.logo).setLayoutParams(imageParam);
				TextView dined_order = (TextView) v.findViewById(ViewIds.txt_continue_guest);
				TextView preorder_advance_order = (TextView) v.findViewById(ViewIds.txt_express_checkout);
				dined_order.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.text_subtitle));
				preorder_advance_order.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.text_subtitle));
				dined_order.setTextSize(17);
				preorder_advance_order.setTextSize(12);
				dined_order.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				dined_order.setGravity(Gravity.CENTER_HORIZONTAL);
				preorder_advance_order.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				v.findViewById(ViewIds.register_button_layout).setVisibility(View.VISIBLE);
				v.findViewById(ViewIds.logo).setVisibility(View.GONE);
				v.findViewById(ViewIds.register_root).setBackgroundColor(Color.parseColor("#F3F3F3"));
			}
		}

	}

	/**
	 * Attaches the keyboard listener to the activity's layout root. The listener is kept in a
	 * field so onDestroyView can remove it; that root outlives this fragment's view.
	 */
	private void setupKeyboardListener() {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		rootView = content.getChildAt(0);
		keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (firstLayout) {
					// on first layout we record the view height
					fullHeight = rootView.getHeight();
					firstLayout = false;
				}
				resizeForKeyboard();
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		// Safe to cast to FrameLayout.LayoutParams because rootView's parent is the content
		// FrameLayout.
		contentLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
	}

	private void applyLocale(Locale locale) {
		if (AppConstants.isLocaleFixed())
			return;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		Configuration config = new Configuration();
		config.setToDefaults();
		config.locale = locale;

		Resources resources = new Resources(getActivity().getAssets(), displayMetrics, config);
	}

	/**
	 * Checks each shown page 1 field against its requirement. A valid value is stored in
	 * customerInfo and its error cleared; an invalid one gets an error and sets the result to
	 * false, but checking goes on so every bad field is marked in one pass. Password and
	 * confirmation are always checked.
	 */
	private boolean validatePage1() {

		FieldValidator fv = FieldValidator.getInstance();
		fv.setContext(getActivity());
		String error = FieldValidator.VALID;
		boolean result = true;

		if (isFieldShown(ViewIds.register_edit_title)) {
			Spinner edit = (Spinner) getView().findViewById(ViewIds.register_edit_title);
			String value = edit.getSelectedItem().toString();

			error = fv.validateTitle(value, fieldRequirements.get(ViewIds.register_edit_title));

			if (!error.equals(FieldValidator.VALID)) {
				// Spinners have no setError, so the error goes on the TextView of the selected
				// row.
				TextView view = (TextView) edit.getSelectedView();
				view.setError(error);
				result = false;
			} else {
				customerInfo.setTitle(value);
			}
		}

		if (isFieldShown(ViewIds.register_edit_firstName)) {
			EditText edit = (EditText) getView().findViewById(ViewIds.register_edit_firstName);
			error = fv.validateFirstName(edit.getText().toString(), fieldRequirements.get(ViewIds.register_edit_firstName));

			if (error.equals(FieldValidator.VALID)) {
				customerInfo.setFirstName(edit.getText().toString());
				edit.setError(null);
			} else {
				edit.setError(error);
				result = false;
			}
			// When last name is hidden it is stored as an empty string.
			if (!isFieldShown(ViewIds.register_edit_lastName)) {
				customerInfo.setLastName("");
			}
		}

		if (isFieldShown(ViewIds.register_edit_middleName)) {
			EditText edit = (EditText) getView().findViewById(ViewIds.register_edit_middleName);
			error = fv.validateMiddleName(edit.getText().toString(), fieldRequirements.get(ViewIds.register_edit_middleName));

			if (error.equals(FieldValidator.VALID)) {
				customerInfo.setMiddleName(edit.getText().toString());
				edit.setError(null);
			} else {
				edit.setError(error);
				result = false;
			}
		}

		if (isFieldShown(ViewIds.register_edit_lastName)) {
			EditText edit = (EditText) getView().findViewById(ViewIds.register_edit_lastName);
			error = fv.validateLastName(edit.getText().toString(), fieldRequirements.get(ViewIds.register_edit_lastName));

			if (error.equals(FieldValidator.VALID)) {
				customerInfo.setLastName(edit.getText().toString());
				edit.setError(null);
			} else {
				edit.setError(error);
				result = false;
			}
		}


		// This setting runs after the last-name step, so a value of exactly "TRUE" replaces any
		// entered last name with a single space.
		String isTempLastName = SettingsStore.getSetting("temp_lastname_placeholder");
		if (isTempLastName != null && isTempLastName.equals("TRUE")) {
			customerInfo.setLastName(" ");
		}

		if (isFieldShown(ViewIds.register_edit_nickName)) {
			EditText edit = (EditText) getView().findViewById(ViewIds.register_edit_nickName);
			error = fv.validateNickName(edit.getText().toString(), fieldRequirements.get(ViewIds.register_edit_nickName));

			if (error.equals(FieldValidator.VALID)) {
				customerInfo.setNickName(edit.getText().toString());
				edit.setError(null);
			} else {
				edit.setError(error);
				result = false;
			}
		}

		if (isFieldShown(ViewIds.register_edit_gender)) {
			TextView genderValue = (TextView) getView().findViewById(ViewIds.register_gender_value);
			if (genderValue != null) {

				String genderSelected = genderValue.getText().toString();
				if (genderSelected != null) {
					// Outside English the gender is sent by its position
					if (!genderSelected.isEmpty() && !LocaleUtil.getLocale().getLanguage().toLowerCase().equals("en")) {
						if (selectedGenderIndex == 0)
							genderSelected = "Female";
						else if (selectedGenderIndex == 1)
							genderSelected = "Male";
					}
					Market market = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
					// Korea and Vietnam send an empty gender when the text contains "Do not
					// specify" or either of the two escaped literals next to it.
					if (market == Market.KOREA || market == Market.VIETNAM) {
						if (genderSelected.contains("Do not specify") || genderSelected.contains("\uc120\ud0dd \uc548\ud568")
								|| genderSelected.contains("Kh\u00f4ng ch\u1ec9 \u0111\u1ecbnh")) {
							customerInfo.setGender("");
						} else {
							customerInfo.setGender(genderSelected);
						}
					} else {
						customerInfo.setGender(genderSelected);
					}
				}
			}
		}

		if (isFieldShown(ViewIds.register_edit_yearOfBirth)) {
			EditText edit = (EditText) getView().findViewById(ViewIds.register_edit_yearOfBirth);
			error = fv.validateDateOfBirth(edit.getText().toString(), fieldRequirements.get(ViewIds.register_edit_yearOfBirth));

			if (error.equals(FieldValidator.VALID)) {

				// DateUtils turns the field text into day, month and year, which are stored
				// separately.
				Calendar c = DateUtils.parse(edit.getText().toString());

				customerInfo.setDayOfBirth(DateUtils.getDay(c));
				customerInfo.setMonthOfBirth(DateUtils.getMonth(c));
				customerInfo.setYearOfBirth(DateUtils.getYear(c));

				edit.setError(null);
			} else {
				edit.setError(error);
				result = false;
			}
		}

		if (isFieldShown(ViewIds.register_edit_defaultPhoneNumber)) {
			EditText edit = (EditText) getView().findViewById(ViewIds.register_edit_defaultPhoneNumber);
			int marketValue = AppConfig.getInteger(ConfigKey.market_id);
			String numberToValidate = null;
			// Cyprus numbers are validated and stored with the 5-character "00357" prefix.
			// Example: "99123456" becomes "0035799123456", which is why the field's length filter
			// allows 5 fewer characters.
			if (Market.CYPRUS.getValue() == marketValue)
				numberToValidate = "00357" + edit.getText().toString();
			else
				numberToValidate = edit.getText().toString();

			error = fv.validatePhoneNumber(numberToValidate, fieldRequirements.get(ViewIds.register_edit_defaultPhoneNumber));

			if (error.equals(FieldValidator.VALID)) {
				customerInfo.setDefaultPhoneNumber(numberToValidate);
				edit.setError(null);
			} else {
				edit.setError(error);
				result = false;
			}
		}

		// Ethnicity is not validated; the selected entry's text is stored as it is.
		if (isFieldShown(ViewIds.register_edit_ethnicity)) {
			Spinner edit = (Spinner) getView().findViewById(ViewIds.register_edit_ethnicity);
			customerInfo.setEthnicity(edit.getSelectedItem().toString());
		}

		if (isFieldShown(ViewIds.register_edit_emailAddress)) {
			EditText edit = (EditText) activity.findViewById(ViewIds.register_edit_emailAddress);
			error = fv.validateEmailAddress(edit.getText().toString(), fieldRequirements.get(ViewIds.register_edit_emailAddress));

			if (error.equals(FieldValidator.VALID) && !emailIsUsername) {
				customerInfo.setEmailAddress(edit.getText().toString().toLowerCase(Locale.ROOT));
				customerInfo.setUserName(edit.getText().toString());
				edit.setError(null);
			} else {
				if (!emailIsUsername) {
					edit.setError(error);
				}
				result = false;
			}
		}

		EditText password = (EditText) getView().findViewById(ViewIds.register_edit_password);
		EditText confirmation = (EditText) getView().findViewById(ViewIds.register_edit_password_confirmation);
		String passwordString = password.getText().toString();

		// Password policy is checked only when both entries match. A policy error is shown on both
		// fields.
		if (!passwordString.equals(confirmation.getText().toString())) {

			confirmation.setError(getString(StringIds.text_password_error_new_not_equals_confirmation));
			result = false;
		} else {
			error = fv.validatePassword(passwordString);
			if (error.equals(FieldValidator.VALID)) {
				customerInfo.setPassword(passwordString);
				password.setError(null);
				confirmation.setError(null);
			} else {
				password.setError(error);
				confirmation.setError(error);
				result = false;
			}
		}

		return result;
	}

	/**
	 * Stores language and username, requires the terms of use box, and builds GDPR opt-ins and
	 * PDPA privacy info when those are enabled. A failed check shows its own error but does not
	 * stop the rest.
	 */
	private boolean validatePage2() {
		FieldValidator fv = FieldValidator.getInstance();
		String error;
		boolean result = true;

		if (isFieldShown(ViewIds.register_edit_preferredLanguage)) {
			Spinner edit = (Spinner) getView().findViewById(ViewIds.register_edit_preferredLanguage);
			Locale language = (Locale) edit.getSelectedItem();
			customerInfo.setPreferredLanguage(LocaleUtil.toLanguageCode(language));
		} else {

			// With the language field hidden, the app's current language code is used.
			customerInfo.setPreferredLanguage(LocaleUtil.getLanguageCode());
		}

		if (isFieldShown(ViewIds.register_edit_username)) {
			EditText username = (EditText) activity.findViewById(ViewIds.register_edit_username);
			error = fv.validateUserName(username.getText().toString(), fieldRequirements.get(ViewIds.register_edit_username));

			if (!error.equals(FieldValidator.VALID)) {
				username.setError(error);
				result = false;
			} else {

				customerInfo.setUserName(username.getText().toString());
				username.setError(null);
			}
		}

		List<CustomerOptin> optionsList = new ArrayList<CustomerOptin>();

		boolean isGdprEnabled = AppConfig.isEnabled(ConfigKey.m4d_android_user_gdpr_enabled);

		CheckBox tou = (CheckBox) getView().findViewById(ViewIds.register_edit_tou);

		if (tou.isChecked()) {
			// With GDPR the terms acceptance goes as an opt-in with the configured id; without it,
			// the current time is stored as the acceptance date.
			if (isGdprEnabled) {

				CustomerOptin termsofUseOption = new CustomerOptin();
				termsofUseOption.setOptinId(AppConfig.getInteger(ConfigKey.gdpr_option_terms_conditions_id));
				termsofUseOption.setIsOptedin(true);
				optionsList.add(termsofUseOption);

			} else {

				customerInfo.setTouAcceptanceDate(StringResources.formatDate(DateUtils.now().getTime()));
			}
		} else {
			Toast.makeText(activity, getString(StringIds.text_agree_tou_error_prompt), Toast.LENGTH_LONG).show();
			result = false;
		}

		if (isFieldShown(ViewIds.register_edit_receivePromotions)) {
			CheckBox receive = (CheckBox) getView().findViewById(ViewIds.register_edit_receivePromotions);
			customerInfo.setReceivePromotions(receive.isChecked());
		}

		// When shown, the minimum-age box must be checked. With GDPR it also adds an age-limit
		// opt-in.
		if (isFieldShown(ViewIds.register_edit_minAge)) {
			CheckBox minAgeReq = (CheckBox) getView().findViewById(ViewIds.register_edit_minAge);
			if (!minAgeReq.isChecked()) {
				Toast.makeText(activity, getString(StringIds.text_agree_min_age_error_prompt), Toast.LENGTH_LONG).show();
				result = false;
			} else {
				if (isGdprEnabled) {
					CustomerOptin ageLimitOption = new CustomerOptin();
					ageLimitOption.setOptinId(AppConfig.getInteger(ConfigKey.gdpr_option_age_limit_id));
					ageLimitOption.setIsOptedin(true);
					optionsList.add(ageLimitOption);
				}
			}
		}

		// Under GDPR the personal-data, promotional and personalised options are always added with
		// the box state as their flag, so an unchecked box sends an explicit opt-out. List order:
		// terms, age, personal, promotions, personalised.
		if (isGdprEnabled) {

			CheckBox cb_personal = (CheckBox) getView().findViewById(ViewIds.register_edit_personal);
			CustomerOptin personalUserOption = new CustomerOptin();
			personalUserOption.setOptinId(AppConfig.getInteger(ConfigKey.gdpr_option_personal_data_usage_id));
			if (cb_personal.isChecked()) {
				personalUserOption.setIsOptedin(true);
			} else {
				personalUserOption.setIsOptedin(false);
			}
			optionsList.add(personalUserOption);

			CheckBox cb_receive = (CheckBox) getView().findViewById(ViewIds.register_edit_receivePromotional);
			CustomerOptin receivePromoOption = new CustomerOptin();
			receivePromoOption.setOptinId(AppConfig.getInteger(ConfigKey.gdpr_option_receive_offer_id));
			if (cb_receive.isChecked()) {
				receivePromoOption.setIsOptedin(true);
			} else {
				receivePromoOption.setIsOptedin(false);
			}
			optionsList.add(receivePromoOption);

			CheckBox cb_personalised = (CheckBox) getView().findViewById(ViewIds.register_edit_personalized);
			CustomerOptin personalisedOption = new CustomerOptin();
			personalisedOption.setOptinId(AppConfig.getInteger(ConfigKey.gdpr_option_show_adveritisement_id));
			if (cb_personalised.isChecked()) {
				personalisedOption.setIsOptedin(true);
			} else {
				personalisedOption.setIsOptedin(false);
			}
			optionsList.add(personalisedOption);

			customerInfo.setCustomerOptin(optionsList);
		}

		if (pdpaEnabled) {
			// The PdpaFragment is looked up in the child fragment manager first, then in the
			// parent manager, the same way onCreateFragmentView finds it.
			PdpaFragment frg = (PdpaFragment) getChildFragmentManager()
					.findFragmentById(ViewIds.register_pdpa_fragment);

			FragmentManager manager = getFragmentManager();

			if (frg == null) {

				frg = (PdpaFragment) manager.findFragmentById(ViewIds.register_pdpa_fragment);

			}
			PrivacyInfo privacyInfo = new PrivacyInfo();
			privacyInfo.setPdpaAuthorization(frg.isPdpaAuthorization());
			privacyInfo.setPdpaVoice(frg.isPdpaVoice());
			privacyInfo.setPdpaSMS(frg.isPdpaSms());

			// All three PDPA timestamps share one UTC time taken once here.
			String lastModifiedDate = StringResources
					.formatUtcDate(Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTime());

			privacyInfo.setPdpaAuthLastModified(lastModifiedDate);
			privacyInfo.setPdpaSMSLastModified(lastModifiedDate);
			privacyInfo.setPdpaVoiceLastModified(lastModifiedDate);

			customerInfo.setPrivacyInfo(privacyInfo);
		}

		return result;
	}

	/**
	 * Korea page 2 check. The username and the four mandatory boxes (terms, personal data,
	 * third-party transfer, minimum age) are checked. If any box is unchecked, one dialog lists
	 * every missing item and the method returns false before any consent is recorded.
	 */
	private boolean validateConsents() { // for korea
		FieldValidator fv = FieldValidator.getInstance();
		String error;
		boolean result = true;
		customerInfo.setPreferredLanguage(LocaleUtil.getLanguageCode());

		if (isFieldShown(ViewIds.register_edit_username)) {
			EditText username = (EditText) activity.findViewById(ViewIds.register_edit_username);
			error = fv.validateUserName(username.getText().toString(), fieldRequirements.get(ViewIds.register_edit_username));

			if (!error.equals(FieldValidator.VALID)) {
				username.setError(error);
				result = false;
			} else {

				customerInfo.setUserName(username.getText().toString());
				username.setError(null);
			}
		}

		// Acceptance date is stored before the checks, so it is set even when validation fails.
		customerInfo.setTouAcceptanceDate(StringResources.formatDate(DateUtils.now().getTime()));
		CheckBox agreeTnc = (CheckBox) getView().findViewById(ViewIds.register_agree_tnc);
		String dialogMessage = "";
		if (!agreeTnc.isChecked()) {
			dialogMessage = getString(StringIds.text_agree_tou_error_prompt);
			result = false;
		}

		if (!((CheckBox) getView().findViewById(ViewIds.register_agree_constent_personal_data)).isChecked()) {
			// Messages are joined by newlines. Example: terms and minimum age unchecked gives the
			// description, a blank line, the terms prompt, then the age prompt on the next line.
			if (dialogMessage.equals("")) {
				dialogMessage = getString(StringIds.text_agree_acceptance_collection_personal_data);
			} else {
				dialogMessage = dialogMessage + "\n" + getString(StringIds.text_agree_acceptance_collection_personal_data);
			}
			result = false;
		}

		if (!((CheckBox) getView().findViewById(ViewIds.register_agree_constent_personal_data_3rd_party)).isChecked()) {
			if (dialogMessage.equals("")) {
				dialogMessage = getString(StringIds.text_agree_acceptance_transfer_personal_data_3rd_party);
			} else {
				dialogMessage = dialogMessage + "\n" + getString(StringIds.text_agree_acceptance_transfer_personal_data_3rd_party);
			}
			result = false;
		}
		if (!((CheckBox) getView().findViewById(ViewIds.register_minage)).isChecked()) {
			if (dialogMessage.equals("")) {
				dialogMessage = getString(StringIds.text_agree_min_age_error_prompt);
			} else {
				dialogMessage = dialogMessage + "\n" + getString(StringIds.text_agree_min_age_error_prompt);
			}

			result = false;
		}
		if (!dialogMessage.equals("")) {
			dialogMessage = getString(StringIds.text_agree_acceptance_error_description) + "\n\n" + dialogMessage;
			AlertDialog.Builder builder = DialogFactory.createBuilder(activity, StyleIds.Dialog_Mcd_leftalign);
			RelativeLayout dialogTitle = (RelativeLayout) View.inflate(getActivity(), LayoutIds.custom_dialog_title, null);
			((TextViewCustomFont) dialogTitle.findViewById(ViewIds.dialog_title_text)).setVisibility(View.GONE);
			TextView title = (TextViewCustomFont) dialogTitle.findViewById(ViewIds.dialog_title_text_left);
			title.setVisibility(View.VISIBLE);
			title.setText(getString(StringIds.text_agree_tnp_error_msg_header));
			title.setGravity(Gravity.LEFT);
			((ImageView) dialogTitle.findViewById(ViewIds.dialog_title_icon)).setImageResource(DrawableIds.ic_dialog_alert);
			((LinearLayout) dialogTitle.findViewById(ViewIds.dialog_title_placeholder)).setVisibility(View.VISIBLE);
			builder.setCustomTitle(dialogTitle);
			builder.setMessage(dialogMessage);
			builder.setPositiveButton(StringIds.ok, null);
			DialogFactory.show(builder);
			return result;
		}

		// Promotions flag is read from the Korea layout's box, and only when the promotions field
		// requirement shows it.
		if (isFieldShown(ViewIds.register_edit_receivePromotions)) {
			CheckBox receive = (CheckBox) getView().findViewById(ViewIds.register_receivePromotions);
			customerInfo.setReceivePromotions(receive.isChecked());
		}

		// Each checked box adds a ContentRevisions record with its audit type, version "1" and one
		// shared acknowledgement date. With all nine boxes checked, nine records are sent.
		List<ContentRevisions> contentRevisions = new ArrayList<ContentRevisions>();

		String acceptanceDateStr = StringResources.formatDate(DateUtils.now().getTime());
		int version = 1;

		if (agreeTnc.isChecked()) {
			ContentRevisions contentRevisionTerms = new ContentRevisions();
			contentRevisionTerms.setAuditType(AuditType.TERMS_AND_CONDITIONS.toString());
			contentRevisionTerms.setVersion("" + version);
			contentRevisionTerms.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionTerms);
		}

		if (((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data)).isChecked()) {
			ContentRevisions contentRevisionPersonalData = new ContentRevisions();
			contentRevisionPersonalData.setAuditType(AuditType.PERSONAL_DATA_USE.toString());
			contentRevisionPersonalData.setVersion("" + version);
			contentRevisionPersonalData.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionPersonalData);
		}

		if (((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data2)).isChecked()) {
			ContentRevisions contentRevisionPersonalDataOpt = new ContentRevisions();
			contentRevisionPersonalDataOpt.setAuditType(AuditType.PERSONAL_DATA_USE_OPT.toString());
			contentRevisionPersonalDataOpt.setVersion("" + version);
			contentRevisionPersonalDataOpt.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionPersonalDataOpt);
		}

		if (((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_handling)).isChecked()) {
			ContentRevisions contentRevisionPersonalDataHandling = new ContentRevisions();
			contentRevisionPersonalDataHandling.setAuditType(AuditType.PERSONAL_DATA_OUTSOURCING.toString());
			contentRevisionPersonalDataHandling.setVersion("" + version);
			contentRevisionPersonalDataHandling.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionPersonalDataHandling);
		}

		if (((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party)).isChecked()) {
			ContentRevisions contentRevisionPersonalData3rdParty = new ContentRevisions();
			contentRevisionPersonalData3rdParty.setAuditType(AuditType.PERSONAL_DATA_THIRD_PARTY.toString());
			contentRevisionPersonalData3rdParty.setVersion("" + version);
			contentRevisionPersonalData3rdParty.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionPersonalData3rdParty);
		}
		if (((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party2)).isChecked()) {
			ContentRevisions contentRevisionPersonalData3rdPartyOPT = new ContentRevisions();
			contentRevisionPersonalData3rdPartyOPT.setAuditType(AuditType.PERSONAL_DATA_THIRD_PARTY_OPT.toString());
			contentRevisionPersonalData3rdPartyOPT.setVersion("" + version);
			contentRevisionPersonalData3rdPartyOPT.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionPersonalData3rdPartyOPT);
		}

		if (((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_oversea)).isChecked()) {
			ContentRevisions contentRevisionPersonalDataOversea = new ContentRevisions();
			contentRevisionPersonalDataOversea.setAuditType(AuditType.PERSONAL_DATA_OVERSEAS_OPT.toString());
			contentRevisionPersonalDataOversea.setVersion("" + version);
			contentRevisionPersonalDataOversea.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionPersonalDataOversea);
		}
		if (((CheckBox) activity.findViewById(ViewIds.register_minage)).isChecked()) {
			ContentRevisions contentRevisionMinAge = new ContentRevisions();
			contentRevisionMinAge.setAuditType(AuditType.AGE_FOURTEEN_ABOVE.toString());
			contentRevisionMinAge.setVersion("" + version);
			contentRevisionMinAge.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionMinAge);
		}

		if (((CheckBox) activity.findViewById(ViewIds.register_receivePromotions)).isChecked()) {
			ContentRevisions contentRevisionOffers = new ContentRevisions();
			contentRevisionOffers.setAuditType(AuditType.RECEIVE_OFFERS.toString());
			contentRevisionOffers.setVersion("" + version);
			contentRevisionOffers.setAckDate(acceptanceDateStr);
			contentRevisions.add(contentRevisionOffers);
		}

		customerInfo.setContentRevisions(contentRevisions);

		return result;
	}

	/**
	 * Records the chosen notification channel when that choice is on screen or enabled. Then, if
	 * LoginActivity needs a captcha, it checks the typed text and requires a loaded answer for the
	 * hash. It returns false on any failure.
	 */
	private boolean validateCaptcha() {
		FieldValidator fv = FieldValidator.getInstance();
		String error = "";
		boolean result = true;
		if ((AppConfig.isEnabledWithDefault(ConfigKey.notification_options_display, false)) || isFieldShown(ViewIds.register_edit_preferredNotification)
				|| globalAlignmentEnabled) {
			customerInfo.setPreferredNotification(selectedNotification);
		}

		final EditText captchaText;
		// Vietnam reads the captcha field on page 2, and every other market reads the one on page
		// 3.
		if (market == Market.VIETNAM) {
			captchaText = (EditText) getView().findViewById(ViewIds.editText_captcha_vn);
		} else {
			captchaText = (EditText) getView().findViewById(ViewIds.editText_captcha);
		}

		String captchaSentText = "";
		String captchaHashSentText = "";
		if (((LoginActivity) activity).isCaptchaRequired()) {
			captchaSentText = captchaText.getText().toString();
			error = fv.validateCaptcha(captchaSentText);
			if (!error.equals(FieldValidator.VALID)) {
				captchaText.setError(error);
				result = false;
			}
			CaptchaAnswer captchaAnswer = ((LoginActivity) activity).getCaptchaAnswer();
			if (captchaAnswer == null) {
				captchaText.setError(getString(StringIds.text_this_field_is_required));
				result = false;
			} else
				captchaHashSentText = captchaAnswer.getHash();
		}

		// Both fields are overwritten on every call, with empty strings when no captcha is
		// required, so a submit always uses the values from the latest check.
		captchaCode = captchaSentText;
		captchaHash = captchaHashSentText;

		return result;
	}

	/**
	 * Height of the window area not covered by system UI or the soft keyboard.
	 */
	private int getVisibleHeight() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	/**
	 * Reads the gender_options array between two applyLocale calls, the second one passing the
	 * locale read before the first. Its entries are used by position as tags for the selected
	 * gender.
	 */
	private ArrayList<String> getGenderOptions() {
		Locale current = getResources().getConfiguration().locale;
		applyLocale(new Locale("en", AppActions.getInstance().getCountryCode()));
		String[] genderList = getResources().getStringArray(ArrayIds.gender_options);
		applyLocale(current);

		ArrayList<String> list = new ArrayList<String>();
		for (String s : genderList) {
			list.add(s);
		}

		return list;
	}

	/**
	 * Runs LoadAboutTask on each resume with a progress message. On failure it shows a toast and
	 * closes the activity. On success it runs setupFields again, but only while the fragment is
	 * still attached, since the reply can come after it is detached.
	 */
	private void loadAboutThenSetup() {
		ServiceCallback<Void> callback = new ServiceCallback<Void>(activity) {

			@Override
			protected void onComplete(Throwable t, Void result) {
				if (t != null) {
					String message = StringUtils.getErrorMessage(t);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					activity.finish();
				} else {
					if (RegisterFragment.this.isAdded()) {
						setupFields();
					}
				}
			}
		};

		callback.setProgressMessage(getString(StringIds.progress_load_about));
		TaskExecutor.execute(new LoadAboutTask(callback));
	}

	/**
	 * Same load as loadAboutThenSetup, but only when AppConfig has no about data or it is empty.
	 */
	private void loadAboutIfMissing() {

		AppConfig config = AppConfig.getInstance();

		if ((config.getAboutData() == null) || (config.getAboutData().isEmpty())) {

			ServiceCallback<Void> callback = new ServiceCallback<Void>(activity) {

				@Override
				protected void onComplete(Throwable t, Void result) {
					if (t != null) {
						String message = StringUtils.getErrorMessage(t);
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						activity.finish();
					} else {
						if (RegisterFragment.this.isAdded()) {
							setupFields();
						}
					}
				}
			};

			callback.setProgressMessage(getString(StringIds.progress_load_about));
			TaskExecutor.execute(new LoadAboutTask(callback));
		}
	}

	/**
	 * Only OPTIONAL and REQUIRED count as shown. READ, HIDDEN and ids missing from the map all
	 * return false, so validators skip those fields.
	 */
	private boolean isFieldShown(int fieldId) {
		FieldRequirement r = fieldRequirements.get(fieldId);
		return (r == FieldRequirement.OPTIONAL) || (r == FieldRequirement.REQUIRED);
	}

	/**
	 * Sets all eleven Korea consent boxes to the same state. setChecked does not call
	 * OnClickListeners, so this never re-enters the box click handlers.
	 */
	public void setAllConsents(boolean allTncChecked) {

		((CheckBox) activity.findViewById(ViewIds.register_checkalltnp)).setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_tnc)).setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent)).setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data)).setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data2)).setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_handling))
				.setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party))
				.setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party2))
				.setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_oversea))
				.setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_minage)).setChecked(allTncChecked);
		((CheckBox) activity.findViewById(ViewIds.register_receivePromotions)).setChecked(allTncChecked);

	}

	/**
	 * Sets the grouped consent box and its six personal-data boxes; the terms, age and promotions
	 * boxes are left as they are.
	 */
	public void setPersonalConsents(boolean consentChecked) {

		((CheckBox) activity.findViewById(ViewIds.register_agree_constent)).setChecked(consentChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data)).setChecked(consentChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data2)).setChecked(consentChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_handling))
				.setChecked(consentChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party))
				.setChecked(consentChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_3rd_party2))
				.setChecked(consentChecked);
		((CheckBox) activity.findViewById(ViewIds.register_agree_constent_personal_data_oversea))
				.setChecked(consentChecked);

	}

	/**
	 * Opens the static page viewer under request code 2. When it returns, onActivityResult shows
	 * page 2 and sets initialStepDone before onResume runs, so the user comes back to page 2 and
	 * not to the start page.
	 */
	protected void openStaticPage(String auditType, String statickUrl, String auditHeader) {
		Intent intent = new Intent(getActivity(), ViewStaticPdpaPageActivity.class);
		intent.putExtra("AuditType", auditType);
		intent.putExtra("Url", statickUrl);
		intent.putExtra("AuditHeader", auditHeader);
		startActivityForResult(intent, 2);
	}

	public void setReturnToPage1(boolean returnToPage1) {
		this.returnToPage1 = returnToPage1;
	}

	/**
	 * Read and cleared by the next onResume, which then shows page 1 instead of the guest page.
	 */
	public void setPage1Requested(boolean page1Requested) {
		this.page1Requested = page1Requested;
	}

	// *************************************************************************
	// ************************** LIFECYCLE METHODS ****************************
	// *************************************************************************

	@Override
	public void onPause() {
		// A page 1 return request lives only until the next pause.
		returnToPage1 = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		// setupFields runs at once on the current config, and loadAboutThenSetup runs it again
		// after fresh about data arrives.
		setupFields();
		loadAboutThenSetup();

		// Start page choice while initialStepDone is false. With guest orders on, a pending
		// page1Requested opens page 1, skipToTermsPage opens page 2, and otherwise the guest page
		// shows. With guest orders off, skipToTermsPage opens page 2 and otherwise page 1. Only
		// the page 2 jumps set initialStepDone, so the guest page and page 1 are shown again on
		// each resume.
		if (!initialStepDone) {
			if (AppConfig.isEnabled(ConfigKey.mobile_guest_order_enabled)) {
				if (!page1Requested) {
					if (LoginActivity.skipToTermsPage == true) {
						showPage2();
						initialStepDone = true;
					} else {
						showGuestPage();
					}
				} else {
					page1Requested = false;
					showPage1();
				}
			} else {
				if (LoginActivity.skipToTermsPage == true) {
					showPage2();
					initialStepDone = true;
				} else {
					showPage1();
				}
			}
		}
		// Runs after the start page choice, so a return or force request always ends on page 1.
		if (returnToPage1 || forceShowPage1) {
			showPage1();
		}

		super.onResume();
	}

	@Override
	protected void onCreateFragment(Bundle savedInstanceState) {
		// activity and appContext hold the same object, which is used for lookups, dialogs and
		// tracking.
		appContext = activity = getActivity();

		Boolean pdpa_flag = AppConfig.isEnabled(ConfigKey.pdpa_enabled);

		// isEnabled's result is turned into a primitive, and a null counts as false.
		this.pdpaEnabled = pdpa_flag != null && pdpa_flag.equals(Boolean.TRUE) ? true : false;
		customerInfo = new CustomerInfo();
		customerInfo.setUserCategory("");

		if (AppConfig.isEnabled(ConfigKey.global_alignment_enabled)) {
			globalAlignmentEnabled = true;
		} else {
			globalAlignmentEnabled = false;
		}
	}

	@Override
	protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(LayoutIds.fragment_register, container, false);
		// Tapping empty space in the form hides the keyboard.
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((LoginActivity) activity).hideKeyboard();

			}
		});
		LinearLayout yellowBox = (LinearLayout) v.findViewById(ViewIds.register_yellowBox);
		yellowBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openWebPage();
			}
		});
		EditText dateOfBirth = (EditText) v.findViewById(ViewIds.register_edit_yearOfBirth);
		// Date of birth is picked through a dialog; the activity receives the chosen date as the
		// picker's listener.
		dateOfBirth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((LoginActivity) activity).hideKeyboard();
				showDateOfBirthPicker();
			}
		});

		EditText password = (EditText) v.findViewById(ViewIds.register_edit_password);
		EditText confirmation = (EditText) v.findViewById(ViewIds.register_edit_password_confirmation);

		boolean livePasswordValidation = AppConfig.isEnabledWithDefault(ConfigKey.password_live_validation_enabled, false);

		if (livePasswordValidation) {

			StringUtils.addPasswordValidation(password, getActivity(), null);
			// The confirmation field gets the password field as a second argument, which the first
			// call does not.
			StringUtils.addPasswordValidation(confirmation, getActivity(), password);

		}

		int passwordLengthMax = AppConfig.getInteger(ConfigKey.password_length_max);

		// A max length of 0 or less adds no filter. setFilters replaces any filters already on the
		// field.
		if (passwordLengthMax > 0) {
			password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLengthMax)});
			confirmation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLengthMax)});
		}

		password.setTransformationMethod(new PasswordTransformationMethod());
		confirmation.setTransformationMethod(new PasswordTransformationMethod());

		loadAboutIfMissing();

		// The PdpaFragment may live in this fragment's child manager or in the parent manager.
		// Whichever is found gets every phone number change and is made read-only.
		if (pdpaEnabled) {

			final PdpaFragment childPdpaFragment = (PdpaFragment) getChildFragmentManager()
					.findFragmentById(ViewIds.register_pdpa_fragment);
			EditText phoneInput = (EditText) v.findViewById(ViewIds.register_edit_defaultPhoneNumber);

			AppLogger.debug(RegisterFragment.class, "frg " + childPdpaFragment);

			final PdpaFragment pdpaFragment = (PdpaFragment) getFragmentManager()
					.findFragmentById(ViewIds.register_pdpa_fragment);

			AppLogger.debug(RegisterFragment.class, "frg " + pdpaFragment);

			phoneInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (childPdpaFragment == null) {
						pdpaFragment.setPhoneNumber(s.toString());
					} else {
						childPdpaFragment.setPhoneNumber(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			if (childPdpaFragment == null) {
				pdpaFragment.setEditable(false);
			} else {
				childPdpaFragment.setEditable(false);
			}

		}

		final EditTextCustomFont phone = (EditTextCustomFont) v.findViewById(ViewIds.register_edit_defaultPhoneNumber);

		// The m4d phone length key is used when it has a value, and the generic key otherwise.
		Integer phoneMaxLength = AppConfig.getInteger(AppConfig.getInteger(ConfigKey.phoneNo_length_max_m4d) != null ? ConfigKey.phoneNo_length_max_m4d : ConfigKey.phoneNo_length_max);

		final int marketId = AppConfig.getInteger(ConfigKey.market_id);

		if (Market.CYPRUS.getValue() == marketId) {
			// Cyprus shows "00357" as a separate prefix, so 5 fewer characters can be typed.
			// Example: a maximum of 13 allows 8 typed digits, and validatePage1 adds the prefix
			// back.
			phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneMaxLength.intValue() - 5)});
			phone.setPrefix("00357");
		} else {
			phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneMaxLength)});
		}

		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					// Focusing an empty field fills in "00973" for Bahrain. For Cyprus it shows
					// the prefix, which is hidden again if the field is still empty on blur.
					if (phone.getText().toString().isEmpty() && Market.BAHRAIN.getValue() == marketId) {
						phone.setText("00973");
					} else if (phone.getText().toString().isEmpty() && Market.CYPRUS.getValue() == marketId) {
						phone.setPrefixVisible(true);
					}
					if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {

						DataLayer datalayer = TagManager.getInstance(appContext).getDataLayer();

						AppLogger.debug(getClass(), "GTM:mobile_number");
					}
				} else {
					if (phone.getText().toString().isEmpty() && Market.CYPRUS.getValue() == marketId) {
						phone.setPrefixVisible(false);
					}
				}
			}
		});

		TextView passwordPolicyRules = (TextView) v.findViewById(ViewIds.register_edit_password_policy_rules);

		String minLength = AppConfig.getString(ConfigKey.password_length_min);
		String maxLength = AppConfig.getString(ConfigKey.password_length_max);
		String minDigit = AppConfig.getString(ConfigKey.password_digit_min);
		String minUpperCase = AppConfig.getString(ConfigKey.password_uppercase_min);

		// Missing policy values default to "0", and the uppercase minimum to "1". Malaysia's
		// format string takes four arguments, including the uppercase minimum, and every other
		// market's takes three.
		if (minUpperCase == null) minUpperCase = "1";

		if (minLength == null) {
			minLength = "0";
		}

		if (maxLength == null) {
			maxLength = "0";
		}

		if (minDigit == null) {
			minDigit = "0";
		}
		detectedMarket = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
		if (detectedMarket == Market.MALAYSIA) {
			passwordPolicyRules.setText(getString(StringIds.text_password_password_policy_rules, minLength, maxLength, minUpperCase, minDigit));
		} else {
			passwordPolicyRules.setText(getString(StringIds.text_password_password_policy_rules, minLength, maxLength, minDigit));
		}

		EditText eFirstName = (EditText) v.findViewById(ViewIds.register_edit_firstName);
		// setFilters replaces the field's filters, so the name, nickname and email fields carry
		// only the forbidden-character filter.
		eFirstName.setFilters(new InputFilter[]{forbiddenCharFilter});

		EditText eMiddleName = (EditText) v.findViewById(ViewIds.register_edit_middleName);
		eMiddleName.setFilters(new InputFilter[]{forbiddenCharFilter});

		EditText eLastName = (EditText) v.findViewById(ViewIds.register_edit_lastName);
		eLastName.setFilters(new InputFilter[]{forbiddenCharFilter});

		EditText eNickName = (EditText) v.findViewById(ViewIds.register_edit_nickName);

		eNickName.setFilters(new InputFilter[]{forbiddenCharFilter});

		final EditText ePhone = (EditText) v.findViewById(ViewIds.register_edit_defaultPhoneNumber);
		// Phone and email already in the session are filled in, for example after the guest
		// address flow.
		String hintPhone = CustomerSession.getInstance().getPhoneNumber();
		if (hintPhone != null && !hintPhone.isEmpty()) {
			ePhone.setText(hintPhone);
		}

		EditText eEmail = (EditText) v.findViewById(ViewIds.register_edit_emailAddress);
		String hintEmail = CustomerSession.getInstance().getEmailAddress();
		if (hintEmail != null && !hintEmail.isEmpty()) {
			eEmail.setText(hintEmail);
		}

		eEmail.setFilters(new InputFilter[]{forbiddenCharFilter});

		final EditText ePassword = (EditText) v.findViewById(ViewIds.register_edit_password);
		final EditText eConfirmPassword = (EditText) v.findViewById(ViewIds.register_edit_password_confirmation);
		final CheckBox promos = (CheckBox) v.findViewById(ViewIds.register_edit_receivePromotions);
		// Sets the market field read by registration submit, captcha field choice and the page 2
		// button.
		market = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));

		final CheckBox tou = (CheckBox) v.findViewById(ViewIds.register_edit_tou);
		final TextView pdpaConsent = (TextView) v.findViewById(ViewIds.register_edit_tou_text);
		final TextView sgTnc = (TextView) v.findViewById(ViewIds.register_edit_sgtnc_text);
		final TextView sgWebsiteTerm = (TextView) v.findViewById(ViewIds.register_edit_sgwt_text);
		final TextView sgPpfos = (TextView) v.findViewById(ViewIds.register_edit_sgppfos_text);
		final LinearLayout linkLayout = (LinearLayout) v.findViewById(ViewIds.tou_link_layout);
		final LinearLayout checkboxLayout = (LinearLayout) v.findViewById(ViewIds.register_edit_tou_layout);

		final CheckBox minAge = (CheckBox) v.findViewById(ViewIds.register_edit_minAge);
		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
			eFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			eMiddleName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			eLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			eNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			// ePhone is the same view as phone, and setOnFocusChangeListener replaces the listener
			// already set. Bahrain and Cyprus are left out so their prefix handling stays in
			// place.
			if ((marketId != Market.BAHRAIN.getValue()) && (marketId != Market.CYPRUS.getValue())) {
				ePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});

			}

			eEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			ePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			eConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});

			tou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});

			promos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});

			minAge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
		} else {
			eEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
		}

		// Singapore replaces the static page links with a checkbox row and four span-styled texts.
		// Each text opens its page through openStaticPage; the consent text passes empty URL and
		// header strings.
		if (market == Market.SINGAPORE) {
			linkLayout.setVisibility(View.GONE);
			checkboxLayout.setVisibility(View.VISIBLE);
			tou.setText("");
			sgWebsiteTerm.setVisibility(View.VISIBLE);
			sgTnc.setVisibility(View.VISIBLE);
			sgPpfos.setVisibility(View.VISIBLE);

			pdpaConsent.setVisibility(View.VISIBLE);

			// span flags are passed as raw values
			String pdpaConsentText = getResources().getString(StringIds.text_agree_tou);
			SpannableString spannableString = new SpannableString(pdpaConsentText);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorIds.text_link));
			UnderlineSpan underlineSpan = new UnderlineSpan();
			// Span ranges are fixed character positions in the localized strings. A string shorter
			// than the end offset makes setSpan throw IndexOutOfBoundsException. Example: 32 to 44
			// colours and underlines twelve characters.
			spannableString.setSpan(foregroundColorSpan, 32, 44, 32);
			spannableString.setSpan(underlineSpan, 32, 44, 32);
			pdpaConsent.setText(spannableString);
			pdpaConsent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openStaticPage(AuditType.PDPA_CONSENT.toString(), "", "");

				}
			});

			String pdpaWebsiteTermText = getResources().getString(StringIds.sgwebsitetermtext);
			SpannableString spannableWebsiteTermText = new SpannableString(pdpaWebsiteTermText);
			ForegroundColorSpan foregroundColorSpanWebsiteTerm = new ForegroundColorSpan(
					getResources().getColor(ColorIds.text_link));
			UnderlineSpan underlineSpanWebsiteTerm = new UnderlineSpan();
			spannableWebsiteTermText.setSpan(foregroundColorSpanWebsiteTerm, 0, 13, 0);
			spannableWebsiteTermText.setSpan(underlineSpanWebsiteTerm, 0, 13, 0);
			sgWebsiteTerm.setText(spannableWebsiteTermText);
			sgWebsiteTerm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openStaticPage("Website Terms", getResources().getString(StringIds.sgwebsitetermurl), "Website Terms");
				}
			});

			String pdpaSgTermText = getResources().getString(StringIds.sgtnctext);
			SpannableString spannableTnC = new SpannableString(pdpaSgTermText);
			ForegroundColorSpan foregroundColorSpanTnC = new ForegroundColorSpan(getResources().getColor(ColorIds.text_link));
			UnderlineSpan underlineSpanTnC = new UnderlineSpan();
			spannableTnC.setSpan(foregroundColorSpanTnC, 34, 66, 34);
			spannableTnC.setSpan(underlineSpanTnC, 34, 66, 34);
			sgTnc.setText(spannableTnC);
			sgTnc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openStaticPage("Terms & Conditions (McDelivery)", getResources().getString(StringIds.sgtncurl),
							"Terms & Conditions (McDelivery)");
				}
			});

			String pdpaSgPpfosText = getResources().getString(StringIds.sgprivacypolicyforonlineservicetext);
			SpannableString spannablePpfos = new SpannableString(pdpaSgPpfosText);
			ForegroundColorSpan foregroundColorSpanPpfos = new ForegroundColorSpan(getResources().getColor(ColorIds.text_link));
			UnderlineSpan underlineSpanPpfos = new UnderlineSpan();
			spannablePpfos.setSpan(foregroundColorSpanPpfos, 0, 34, 0);
			spannablePpfos.setSpan(underlineSpanPpfos, 0, 34, 0);
			sgPpfos.setText(spannablePpfos);
			sgPpfos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openStaticPage("Privacy Policy", getResources().getString(StringIds.sgprivacypolicyforonlineserviceurl),
							"Privacy Policy");
				}
			});

		} else {
			pdpaConsent.setVisibility(View.GONE);
			sgWebsiteTerm.setVisibility(View.GONE);
			sgTnc.setVisibility(View.GONE);
			sgPpfos.setVisibility(View.GONE);

			checkboxLayout.setVisibility(View.GONE);

		}

		// GDPR markets show the extra page 2 section with the opt-in boxes that validatePage2
		// reads, and hide the plain promotions box.
		if (AppConfig.isEnabled(ConfigKey.m4d_android_user_gdpr_enabled)) {
			LinearLayout onboardpage2CY = (LinearLayout) v.findViewById(ViewIds.registerPage2CY);
			onboardpage2CY.setVisibility(View.VISIBLE);
			promos.setVisibility(View.GONE);
		}
		// Runs last, after the layout is inflated; it attaches to the activity's root, not to this
		// view.
		setupKeyboardListener();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The listener was added to the activity's root view, which outlives this fragment's view,
		// so it must be removed here.
		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		super.onDestroyView();
	}

	/**
	 * The date range runs from 1 January 1900 up to today minus the market's minimum age, or 14
	 * for markets not listed. The chosen date goes to the host activity as the picker's listener.
	 */
	public void showDateOfBirthPicker() {
		Calendar earliest = DateUtils.create(1900, Calendar.JANUARY, 1);
		Calendar latest = DateUtils.now();
		Market tempMarket = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
		int minimumAge;

		switch (tempMarket) {
			case BAHRAIN:
				minimumAge = AppConstants.AgeLimitMarket.BAHRAIN.getValue();
				break;
			case JORDAN:
				minimumAge = AppConstants.AgeLimitMarket.JORDAN.getValue();
				break;
			case SINGAPORE:
				minimumAge = AppConstants.AgeLimitMarket.SINGAPORE.getValue();
				break;
			case TAIWAN:
				minimumAge = AppConstants.AgeLimitMarket.TAIWAN.getValue();
				break;
			case VIETNAM:
				minimumAge = AppConstants.AgeLimitMarket.VIETNAM.getValue();
				break;
			case CYPRUS:
				minimumAge = AppConstants.AgeLimitMarket.CYPRUS.getValue();
				break;
			case EGYPT:
				minimumAge = AppConstants.AgeLimitMarket.EGYPT.getValue();
				break;
			case KUWAIT:
				minimumAge = AppConstants.AgeLimitMarket.KUWAIT.getValue();
				break;
			case LEBANON:
				minimumAge = AppConstants.AgeLimitMarket.LEBANON.getValue();
				break;
			default:
				minimumAge = 14;

		}

		// Example: with a minimum age of 14, the latest selectable date is today's day and month
		// fourteen years back, at midnight.
		latest.set(Calendar.YEAR, latest.get(Calendar.YEAR) - minimumAge);
		latest.set(Calendar.HOUR_OF_DAY, 0);
		latest.set(Calendar.MINUTE, 0);
		latest.set(Calendar.SECOND, 0);

		int year = latest.get(Calendar.YEAR);
		int monthOfYear = latest.get(Calendar.MONTH);
		int dayOfMonth = latest.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(activity,
				StyleIds.Dialog_Mcd, (DatePickerDialog.OnDateSetListener) activity, year, monthOfYear, dayOfMonth);

		String currentValue = ((EditText) getView().findViewById(ViewIds.register_edit_yearOfBirth)).getText().toString();
		// An existing date opens the picker on that day instead of on the latest allowed date.
		if (currentValue.length() > 0) {
			Calendar c = DateUtils.parse(currentValue);
			int day = DateUtils.getDay(c);
			int month = DateUtils.getMonth(c) - 1; // month is 0 based
			int iYear = DateUtils.getYear(c);
			dialog.getDatePicker().updateDate(iYear, month, day);
		}

		dialog.setIcon(DrawableIds.ic_action_change_delivery);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(getString(StringIds.title_dialog_date_of_birth));
		// Limits are set after updateDate, so a stored date outside the allowed range ends up
		// limited by the picker's bounds.
		dialog.getDatePicker().setMinDate(earliest.getTimeInMillis());
		dialog.getDatePicker().setMaxDate(latest.getTimeInMillis());
		DialogFactory.showDialog(dialog);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Header flags can only come from LoginActivity. With any other host both stay false and
		// the button-bar header is used.
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof LoginActivity) {
			showLogoHeader = ((LoginActivity) getActivity()).isShowLogoHeader();
			forceShowPage1 = ((LoginActivity) getActivity()).isForceShowPage1();
		}

		applyHeaderStyle();

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		AppLogger.debug(RegisterFragment.class, "onActivityResult setupPage2 requestCode: " + requestCode);

		// Return from openStaticPage: page 2 is shown whatever the result code, and
		// initialStepDone stops onResume from resetting the page.
		if (requestCode == 2) {
			showPage2();
			initialStepDone = true;
		}
		// Return from the guest address flow: phone and email stored in the session are copied
		// into page 1.
		if (requestCode == 1 && resultCode == FragmentActivity.RESULT_OK) {
			((EditText) getView().findViewById(ViewIds.register_edit_defaultPhoneNumber)).setText(CustomerSession.getInstance().getPhoneNumber());
			((EditText) getView().findViewById(ViewIds.register_edit_emailAddress)).setText(CustomerSession.getInstance().getEmailAddress());
		}

	}

	/**
	 * Back navigation: page 3 goes to page 2 and page 2 to page 1. From page 1 it goes to the
	 * guest page if guest orders are on, or pops the back stack when the logo header and a page 1
	 * return are both active. Page 0, or page 1 with guest orders off, leaves through
	 * Navigator.goBack.
	 */
	public void restoreCurrentPage() {
		if (currentPage == 3) {
			showPage2();
		} else if (currentPage == 2) {
			showPage1();
		} else if (currentPage == 1) {
			if (AppConfig.isEnabled(ConfigKey.mobile_guest_order_enabled)) {
				if (showLogoHeader && returnToPage1 && getFragmentManager() != null) {
					getFragmentManager().popBackStackImmediate();
					if (getActivity() instanceof LoginActivity) {
						((LoginActivity) getActivity()).onBackStackPopped();
					}
				} else {
					showGuestPage();
				}
			} else {
				Navigator.goBack(getActivity());
			}
		} else {
			Navigator.goBack(getActivity());
		}
	}

	public int getCurrentPage() {

		return currentPage;
	}

	/**
	 * Opened by tapping the extra-link box, which setupFields hides when no additional link is
	 * configured.
	 */
	public void openWebPage() {
		Navigator.openPage(getActivity(), PageType.WEBPAGE.getValue());
	}

	public boolean isReturnToPage1() {

		return returnToPage1;
	}
}
