/*
 * Shows the signed-in customer's name, phone number and email, together with consent sections that
 * depend on the configured market and PDPA setting, and a link to the edit screen. onCreateContent
 * creates two view models and observes them. onResumeContent asks for consent data on every resume
 * and for the profile only while needsRefresh is set. Each observer callback ends in
 * populateProfile, which rebuilds the views from CustomerSession rather than from the delivered
 * payload. The Korea consent checkboxes keep two "select all" flags in step through a set of
 * cascading click handlers.
 */
package sg.com.brabera.mcdonalds.activity.preferences

import android.app.ActionBar
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager

import core.app.arch.common.api.model.Resource

import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity
import sg.com.brabera.mcdonalds.activity.privacy.PdpaFragment
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.app.Navigator
import sg.com.brabera.mcdonalds.app.BaseActivity
import sg.com.brabera.mcdonalds.api.ApiException
import sg.com.brabera.mcdonalds.session.SessionManager
import sg.com.brabera.mcdonalds.data.AppConfig
import sg.com.brabera.mcdonalds.data.CustomerSession
import sg.com.brabera.mcdonalds.viewmodel.ConsentViewModel
import sg.com.brabera.mcdonalds.viewmodel.ProfileViewModel
import sg.com.brabera.mcdonalds.util.AppConstants
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey
import sg.com.brabera.mcdonalds.util.AppLogger
import sg.com.brabera.mcdonalds.util.Analytics
import sg.com.brabera.mcdonalds.util.CheckBoxCustomFont
import sg.com.brabera.mcdonalds.util.DialogFactory
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont
import sg.com.brabera.wos.rests.v2.data.StaticPage
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse

/**
 * Holds screen state in the fields below. populateProfile may run more than once per resume, once
 * for each observer result, so every step in it overwrites view state rather than adding to it,
 * except the PDPA watcher, which is guarded.
 */
class ProfileSSOActivity : BaseActivity() {
    private lateinit var viewModel: ProfileViewModel
    private lateinit var consentViewModel: ConsentViewModel
    private lateinit var progressDialog: ProgressDialog
    /**
     * Read once in onCreateContent. Decides whether back and up navigation route by profile
     * completeness or simply finish.
     */
    private var globalAlignmentEnabled = false
    /**
     * The phone number exactly as stored in the profile, including any Cyprus prefix. Used as the
     * PDPA fallback when the field text is empty.
     */
    private var originalPhoneNumber: String? = null
    /**
     * The field text, with the Cyprus prefix added back in that market. This is the value handed
     * to the PDPA fragment.
     */
    private var currentPhoneNumber: String? = null
    /**
     * Read once in onCreateContent. Gates the PDPA block at the end of populateProfile.
     */
    private var pdpaEnabled: Boolean = false
    /**
     * Mirrors the register_checkalltnp box. Set by toggleAllConsents and cleared by any item
     * handler whose box is unticked.
     */
    private var selectAllChecked = false
    /**
     * Mirrors the register_agree_constent group box. Cleared when any of the six consent items is
     * unticked.
     */
    private var selectAllConsentChecked = false
    /**
     * Filled by onConsentResult just before it calls populateProfile. Both flags stay false until
     * the first consent result arrives, so a populate driven by the profile result before then
     * shows both promotion boxes unticked.
     */
    private var mEmailConsent: Boolean = false
    private var mSMSConsent: Boolean = false
    /**
     * Starts true, so the first onResumeContent loads the profile. It is cleared after every
     * resume and set again only by the update-profile link, so returning from the edit screen
     * reloads.
     */
    private var needsRefresh = true
    /**
     * Stays null until the first PDPA-enabled populateProfile. Keeping the instance lets later
     * runs skip adding a second watcher.
     */
    private var pdpaTextWatcher: PdpaTextWatcher? = null

    /**
     * Both view models are lateinit and are used by onResumeContent, so they must be assigned
     * here. The observers are registered before any load request is made, so no result goes
     * unhandled.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_sso)

        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        consentViewModel = ViewModelProvider(this).get(ConsentViewModel::class.java)
        // One dialog instance for the activity's life, shown and dismissed by
        // onProfileStateChanged through dismissDialog.
        progressDialog = DialogFactory.getInstance().createProgressDialog(this)
        observeProfileState()
        observeConsentResult()
        globalAlignmentEnabled = AppConfig.isEnabled(ConfigKey.global_alignment_enabled)
        pdpaEnabled = AppConfig.isEnabled(ConfigKey.pdpa_enabled)

        // The Tag Manager event fires only when Analytics is disabled, while onResumeContent
        // tracks the screen only when Analytics is enabled. For a given config, only one of the
        // two paths records the screen: this one once per create, the other on each resume.
        if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)
                && !Analytics.getInstance().isEnabled()
        ) {
            TagManager.getInstance(this).dataLayer.pushEvent(
                "openScreen", DataLayer.mapOf(
                    "customerType", SessionManager.getInstance().customerType,
                    "loginStatus", SessionManager.getInstance().loginStatus,
                    "screenName", "ProfileSSOScreen"
                )
            )
        }

        // Show the Up button in the action bar.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        val title = getString(R.string.title_activity_profile)
        actionBar!!.setTitle(StringUtils.formatTitle(title))
        // With a value of 0 and a mask of DISPLAY_SHOW_HOME, this clears only the show-home bit
        // and leaves the other display options as they were set above.
        actionBar!!.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)
        val updateProfileLinkText = findViewById<TextViewCustomFont>(R.id.update_profile_link_text)
        // Goes through onProfileEditClicked so that needsRefresh is set before the edit screen
        // opens.
        updateProfileLinkText.setOnClickListener { view -> onProfileEditClicked(this, view) }
    }

    /**
     * Keeps the PDPA fragment's phone number in step with the contact field. Only afterTextChanged
     * does work, passing the full current text of the field on each edit.
     */
    private class PdpaTextWatcher(private val pdpaFragment: PdpaFragment) : TextWatcher {
        override fun afterTextChanged(e: Editable) {
            pdpaFragment.setPhoneNumber(e.toString())
        }

        override fun beforeTextChanged(arg0: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(arg0: CharSequence, i: Int, i1: Int, i2: Int) {
        }
    }

    /**
     * Reads CustomerSession on every run, so its output depends on the session rather than on
     * which observer called it. Consent checkbox state depends on mEmailConsent and mSMSConsent,
     * which onConsentResult must set first.
     */
    private fun populateProfile() {
        val customerInfo = CustomerSession.getInstance().customerInfo
        val firstNameEditText = findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField)
        firstNameEditText.setText(customerInfo.firstName)
        val lastNameEditText = findViewById<EditTextCustomFont>(R.id.my_profile_edit_LastName_editField)
        lastNameEditText.setText(customerInfo.lastName)
        // The m4d key takes precedence when it has a value; otherwise the plain key is used. The
        // non-null assertions below require at least one of the two to be configured.
        val maxLength: Int?
        if (AppConfig.getInteger(ConfigKey.phoneNo_length_max_m4d) != null) {
            maxLength = AppConfig.getInteger(ConfigKey.phoneNo_length_max_m4d)
        } else {
            maxLength = AppConfig.getInteger(ConfigKey.phoneNo_length_max)
        }

        val mMarketID = AppConfig.getInteger(ConfigKey.market_id)
        if (AppConstants.Market.CYPRUS.value == mMarketID) {
            // Cyprus numbers are shown without their "00357" prefix, which is displayed separately
            if (customerInfo.defaultPhoneNumber.startsWith("00357")) {
                // Strips the five-character prefix, so "0035799123456" shows as "99123456". A
                // number without the prefix leaves the field text unchanged.
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerInfo.defaultPhoneNumber.substring(5))
            }
            // Limits typed input so that prefix plus digits fit within maxLength. For example, a
            // maximum of 13 allows 8 typed characters after "00357".
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength!! - 5))
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setPrefix("00357")
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setPrefixVisible(true)

        } else {
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).setText(customerInfo.defaultPhoneNumber)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength!!))
        }

        // Kept exactly as stored, so the PDPA fallback below gets the full number even when the
        // field is empty.
        originalPhoneNumber = customerInfo.defaultPhoneNumber
        // In Cyprus the prefix is put back: field "99123456" gives "0035799123456". Because of the
        // prefix, this value is never empty in that market, so the empty-string fallback further
        // down only matches elsewhere.
        currentPhoneNumber = if (AppConstants.Market.CYPRUS.value == mMarketID) "00357" + findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).getText() else findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).getText().toString()

        findViewById<EditTextCustomFont>(R.id.my_profile_edit_email_editField).setText(customerInfo.emailAddress)

        // Called on every run. setOnClickListener replaces the previous listener, so repeated runs
        // leave a single handler.
        setupDisclaimerLink()
        // These receivePromotions values are overwritten by the reset further down. The final
        // state of both boxes comes from the consent flags.
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setChecked(customerInfo.receivePromotions)
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setChecked(customerInfo.receivePromotions)
        // Logs the consent flags as they stand for this run. They are still false if no consent
        // result has arrived yet.
        AppLogger.info(ProfileSSOActivity::class.java,
            "mEmailConsent = $mEmailConsent")
        AppLogger.info(ProfileSSOActivity::class.java,
            "mSMSConsent = $mSMSConsent")
        // Hidden here and made visible again further down, after the market-specific minimum-age
        // handling.
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setVisibility(View.GONE)
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setVisibility(View.GONE)

        val marketID = AppConfig.getInteger(ConfigKey.market_id)
        // Riyadh and Malaysia both show the minimum-age box pre-ticked. Riyadh makes the whole
        // text open one page, while Malaysia turns two substrings into separate links.
        if (marketID != null && AppConstants.Market.RIYADH.value == marketID) {
            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).setVisibility(View.VISIBLE)
            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).setChecked(true)
            findViewById<TextViewCustomFont>(R.id.profile_min_age_text).setVisibility(View.VISIBLE)
            setupMinAgeLink()

        } else if (marketID != null && AppConstants.Market.MALAYSIA.value == marketID) {
            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).setVisibility(View.VISIBLE)
            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).setChecked(true)
            findViewById<TextViewCustomFont>(R.id.profile_min_age_text).setVisibility(View.VISIBLE)
            setupAgreementLinks()
        } else {
            // In all other markets, and when no market id is configured, the minimum-age box and
            // its text are hidden.
            findViewById<CheckBoxCustomFont>(R.id.agree_text_min_age_checkbox).setVisibility(View.GONE)
            findViewById<TextViewCustomFont>(R.id.profile_min_age_text).setVisibility(View.GONE)
        }

        // Clears what receivePromotions set above and shows both boxes. The two checks below then
        // tick them only from the consent flags, so a false flag leaves its box unticked.
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setChecked(false)
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setVisibility(View.VISIBLE)
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setChecked(false)
        findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setVisibility(View.VISIBLE)


        if (mEmailConsent) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setChecked(true)
        }
        if (mSMSConsent) {
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setChecked(true)
        }

        // Resolves the configured id to an enum constant and compares by identity. An id matching
        // no constant enters none of the market branches below.
        val market = AppConstants.findByValue(AppConstants.Market::class.java, AppConfig.getInteger(ConfigKey.market_id))

        if (market === AppConstants.Market.CYPRUS) {
            // Cyprus may swap the promotion boxes for the GDPR section, but only when the GDPR
            // flag is on (see applyGdprOptions).
            applyGdprOptions(customerInfo)

        }
        // Korea hides both promotion boxes and replaces them with its own consent list. That list
        // is then ticked from the customer's accepted content revisions.
        if (market === AppConstants.Market.KOREA) {

            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setVisibility(View.GONE)
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setVisibility(View.GONE)

            setupKoreaConsents()

            // With no revisions, the Korea boxes keep whatever state they already had, from the
            // layout or from a previous run.
            if (customerInfo.contentRevisions != null) {
                var countconstent = 0
                var counttotal = 0
                // tick the checkbox of every content revision the customer has accepted
                for (c in customerInfo.contentRevisions) {

                    // Each audit type is matched against an enum's string form. Revisions of any
                    // unmatched type are skipped and do not affect either count.
                    if (c.auditType == AppConstants.AuditType.TERMS_AND_CONDITIONS.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_tnc).setChecked(true)
                        counttotal++
                    } else if (c.auditType == AppConstants.AuditType.PERSONAL_DATA_USE.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data).setChecked(true)
                        countconstent++
                        counttotal++
                    } else if (c.auditType == AppConstants.AuditType.PERSONAL_DATA_USE_OPT.toString()) {
                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data2).setChecked(true)
                        countconstent++
                        counttotal++
                    } else
                        if (c.auditType == AppConstants.AuditType.PERSONAL_DATA_OUTSOURCING.toString()) {
                            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling).setChecked(true)
                            countconstent++
                            counttotal++
                        } else
                            if (c.auditType == AppConstants.AuditType.PERSONAL_DATA_THIRD_PARTY.toString()) {
                                findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party).setChecked(true)
                                countconstent++
                                counttotal++
                            } else
                                if (c.auditType == AppConstants.AuditType.PERSONAL_DATA_THIRD_PARTY_OPT.toString()) {
                                    findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2).setChecked(true)
                                    countconstent++
                                    counttotal++
                                } else
                                    if (c.auditType == AppConstants.AuditType.PERSONAL_DATA_OVERSEAS_OPT.toString()) {
                                        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea).setChecked(true)
                                        countconstent++
                                        counttotal++
                                    } else if (c.auditType == AppConstants.AuditType.AGE_FOURTEEN_ABOVE.toString()) {
                                        findViewById<CheckBox>(R.id.register_minage).setChecked(true)
                                        counttotal++
                                    } else if (c.auditType == AppConstants.AuditType.RECEIVE_OFFERS.toString()) {
                                        findViewById<CheckBox>(R.id.register_receivePromotions).setChecked(true)
                                        counttotal++
                                    }
                }
                // all six personal data consents accepted
                if (countconstent == 6) {
                    // The six counted types are personal data use and its optional form,
                    // outsourcing, third party and its optional form, and overseas. The check uses
                    // exact equality, so it expects each audit type to appear at most once. This
                    // loop can tick group boxes but never clears them.
                    findViewById<CheckBox>(R.id.register_agree_constent).setChecked(true)
                }
                // every item accepted
                if (counttotal == 9) {
                    // Nine is the six consents plus terms and conditions, minimum age and receive
                    // offers.
                    findViewById<CheckBox>(R.id.register_checkalltnp).setChecked(true)
                }
                AppLogger.debug(ProfileSSOActivity::class.java,
                    "counttotal cb = $counttotal")
                AppLogger.debug(ProfileSSOActivity::class.java,
                    "counttotal cbconstent = $countconstent")
            }
        } else if (market === AppConstants.Market.MALAYSIA) {
            // Malaysia keeps the email promotion box but unticks and hides the SMS one, after the
            // consent flags above have set it.
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setChecked(false)
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setVisibility(View.GONE)
        }

        if (pdpaEnabled) {
            val fm = supportFragmentManager
            // The cast allows null, but the assertion below requires the PDPA fragment to be in
            // the layout whenever pdpaEnabled is true.
            val pdpaFragment = fm.findFragmentById(R.id.my_profile_pdpa_fragment) as PdpaFragment?

            if (currentPhoneNumber == "") {
                // Outside Cyprus, an empty contact field falls back to the stored profile number.
                currentPhoneNumber = originalPhoneNumber
            }

            // Privacy flags are pushed only when privacyInfo is present. Otherwise the fragment
            // keeps whatever it held before.
            pdpaFragment!!.setPhoneNumber(currentPhoneNumber)
            val privacyInfo = customerInfo.privacyInfo
            if (privacyInfo != null) {
                pdpaFragment.setPdpaAuthorization(privacyInfo.isPdpaAuthorization)
                pdpaFragment.setPdpaVoice(privacyInfo.isPdpaVoice)
                pdpaFragment.setPdpaSms(privacyInfo.isPdpaSMS)
            }
            AppLogger.debug(ProfileSSOActivity::class.java,
                "[DEBUG] mEnablePdpa mCurrentPhoneNumber= $currentPhoneNumber")
            // The watcher is attached on the first populateProfile run only, so repeated loads
            // do not add further watchers to the same field.
            if (pdpaTextWatcher == null) {
                // The watcher is bound to the fragment found on this first run. Later runs reuse
                // it, so it keeps forwarding to that same fragment instance.
                pdpaTextWatcher = PdpaTextWatcher(pdpaFragment)
                findViewById<EditTextCustomFont>(R.id.my_profile_edit_contactNumber_editField).addTextChangedListener(pdpaTextWatcher)
            }
            showPdpaSection()
        }
        if (market === AppConstants.Market.JAPAN) {
            // The cast requires the first-name field to sit in a LinearLayout. setMargins takes
            // pixels, so the top margin is 5 px regardless of screen density.
            val lp = findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).getLayoutParams() as LinearLayout.LayoutParams

            lp.setMargins(0, 5, 0, 0)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setLayoutParams(lp)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setGravity(Gravity.START)
            findViewById<EditTextCustomFont>(R.id.my_profile_edit_firstName_editField).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)

        }
    }

    /**
     * Builds one SpannableString from the view's current text and adds one clickable span per
     * pair. Each link text must occur in the view text, and in the order passed. Example: for
     * "Read Terms of Use and Privacy Statement", "Terms of Use" spans 5..17; the next search
     * starts at 6 and finds "Privacy Statement" at 22, giving 22..39.
     */
    fun linkifyText(
        view: TextView,
        vararg links: Pair<String, View.OnClickListener>
    ) {

        // create a single spannable...
        val spannableString = SpannableString(view.text)

        // Starting at -1 makes the first search begin at index 0.
        var fromIndex = -1
        // ...and apply a clickable span to each substring
        for (link in links) {
            // create a span for substring
            val span = LinkClickSpan(view, link)
            // find the offset of the substring
            // fromIndex makes sure that each link is unique
            //
            // assumes that every clickable substring occurrs in the view only once
            fromIndex = view.text.toString().indexOf(link.first, fromIndex + 1)
            // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span is not added to
            // the link.
            spannableString.setSpan(
                span,
                fromIndex,
                fromIndex + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Without LinkMovementMethod, the TextView does not route touches to ClickableSpans, so
        // the links would not respond.
        view.movementMethod = LinkMovementMethod.getInstance()
        // The SPANNABLE buffer type keeps the stored text as a Spannable, which
        // LinkClickSpan.onClick casts it to.
        view.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Pairs a substring with its listener. The textView field is used only for resources when
     * drawing; onClick works on the view it is given.
     */
    private class LinkClickSpan(
        private val textView: TextView,
        private val link: Pair<String, View.OnClickListener>
    ) : ClickableSpan() {

        override fun onClick(view: View) {
            // clear highlight/drawing state for all other spans
            val textView = view as TextView
            val text = textView.text as Spannable
            // Collapsing the selection to index 0 removes the highlight that LinkMovementMethod
            // leaves on the tapped span. invalidate then redraws the text without it.
            Selection.setSelection(text, 0)
            view.invalidate()

            // call the specific click listener on this substring
            link.second.onClick(view)
        }

        override fun updateDrawState(textPaint: TextPaint) {
            // Sets the link colour and removes the underline each time the span is drawn.
            textPaint.color = textView.resources.getColor(R.color.text_link)
            textPaint.isUnderlineText = false
        }

    }

    /**
     * Makes the whole minimum-age text open one page. Riyadh uses this, while Malaysia uses
     * setupAgreementLinks instead.
     */
    private fun setupMinAgeLink() {
        val minAgeText: TextView
        minAgeText = findViewById(R.id.profile_min_age_text)
        minAgeText.setOnClickListener { view -> openMinAgePage(this, view) }
    }

    private fun setupDisclaimerLink() {
        val disclaimerText: TextView
        disclaimerText = findViewById(R.id.my_profile_disclaimer_message)
        disclaimerText.setOnClickListener { view -> openDisclaimerPage(this, view) }
    }

    /**
     * Scans the static pages from master data in order and opens the first whose description
     * contains the localized privacy-policy text. If none matches, nothing happens.
     */
    private fun openDisclaimerPage(activity: ProfileSSOActivity, view: View) {
        val tncListPage = AppConfig.getMasterData().staticPages
        var p: StaticPage? = null
        for (eachPage in tncListPage) {
            if (eachPage.description.contains(
                        activity.resources.getString(
                            R.string.description_tnc_privacy_policy_text
                        )
                    )
            ) {
                p = eachPage
                break
            }
        }

        if (p != null) {
            Navigator.openPage(activity, p.pageCode)
        }
    }

    /**
     * Uses the same first-match search with the terms-of-use text. Any exception thrown during
     * lookup or navigation is caught and dropped, so the tap then does nothing.
     */
    private fun openMinAgePage(activity: ProfileSSOActivity, view: View) {
        try {
            val tncListAll = AppConfig.getMasterData().staticPages
            var p: StaticPage? = null
            for (eachPageAll in tncListAll) {
                if (eachPageAll.description.contains(
                            activity.resources.getString(
                                R.string.text_agree_tou_terms_text
                            )
                        )
                ) {
                    p = eachPageAll
                    break
                }
            }

            if (p == null) {
                return
            }

            Navigator.openPage(activity, p.pageCode)
        } catch (ex: Exception) {
        }

    }

    /**
     * Turns two substrings of the minimum-age text into links. The terms-of-use text has to appear
     * before the privacy-statement text in that string, because linkifyText searches forward from
     * the previous match.
     */
    private fun setupAgreementLinks() {
        val minAgeText = findViewById<TextViewCustomFont>(R.id.profile_min_age_text)
        linkifyText(
            minAgeText,
            Pair(
                resources.getString(R.string.text_agree_tou_terms_of_use_text),
                View.OnClickListener { view -> openTermsOfUseText(this, view) }),
            Pair(
                resources.getString(R.string.text_agree_tou_privacy_statement_text),
                View.OnClickListener { view -> openPrivacyStatementText(this, view) })
        )
    }

    /**
     * Searches with the SSO registration variant of the terms title, through the same description
     * match used by openPageByContent.
     */
    private fun openTermsOfUseText(activity: ProfileSSOActivity, view: View) {
        val title = activity.getString(R.string.text_agree_tou_terms_text_sso_reg)
        activity.openPageByContent(title)
    }

    private fun openPrivacyStatementText(activity: ProfileSSOActivity, view: View) {
        val title = activity.getString(R.string.description_tnc_privacy_policy_text)
        activity.openPageByContent(title)
    }

    /**
     * Applies only when the GDPR flag is on. It reveals the Cyprus section, hides the plain
     * promotion boxes and ticks three boxes from the customer's opt-in records.
     */
    private fun applyGdprOptions(customerInfo: CustomerInfo) {
        if (AppConfig.isEnabled(ConfigKey.m4d_android_user_gdpr_enabled)) {
            findViewById<LinearLayout>(R.id.registerPage2CY).visibility = View.VISIBLE
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_email_checkbox).setVisibility(View.GONE)
            findViewById<CheckBoxCustomFont>(R.id.receivePromotions_sms_checkbox).setVisibility(View.GONE)

            var personalDataCheckBox: CheckBox = findViewById(R.id.register_edit_personal)
            var receiveOffersCheckBox: CheckBox = findViewById(R.id.register_edit_receivePromotional)
            var personalizedAdsCheckBox: CheckBox = findViewById(R.id.register_edit_personalized)
            // The three option ids come from config. The null guards below mean an unconfigured id
            // matches no record.
            var GDPR_PERSONAL_DATA = AppConfig.getInteger(ConfigKey.gdpr_option_personal_data_usage_id)
            var GDPR_RECEIVE_OFFERS = AppConfig.getInteger(ConfigKey.gdpr_option_receive_offer_id)
            var GDPR_PERSONALIZED_ADS = AppConfig.getInteger(ConfigKey.gdpr_option_show_adveritisement_id)

            // A null opt-in list leaves the boxes as they were. Records with unknown ids are
            // ignored, and if an id repeats, the last record's value wins.
            if (customerInfo.customerOptin != null) {
                for (i in customerInfo.customerOptin.indices) {
                    val optinId = customerInfo.customerOptin.get(i).optinId
                    if (GDPR_PERSONAL_DATA != null && optinId == GDPR_PERSONAL_DATA) {
                        personalDataCheckBox.isChecked = customerInfo.customerOptin.get(i).isOptedin
                    } else if (GDPR_RECEIVE_OFFERS != null && optinId == GDPR_RECEIVE_OFFERS) {
                        receiveOffersCheckBox.isChecked = customerInfo.customerOptin.get(i).isOptedin
                    } else if (GDPR_PERSONALIZED_ADS != null && optinId == GDPR_PERSONALIZED_ADS) {
                        personalizedAdsCheckBox.isChecked = customerInfo.customerOptin.get(i).isOptedin
                    }
                }
            }
        }
    }

    /**
     * Called on every Korea populate. It reveals the consent section, builds the labels, and wires
     * the link and checkbox handlers; each call replaces the previous listeners.
     */
    private fun setupKoreaConsents() {
        val page2forkorea = findViewById<LinearLayout>(R.id.page2forkorea)
        page2forkorea.visibility = View.VISIBLE

        val registerAgreeTncLink = findViewById<TextView>(R.id.register_agree_tnc_link)
        // The label is the link text, underlined in the link colour, followed by a space and a
        // bold mandatory mark in the error colour.
        registerAgreeTncLink.text = Html.fromHtml(
            "<u>" + "<font color=" + resources.getColor(R.color.text_link) + ">" + resources.getString(
                R.string.text_agree_tnp_tnc_link
            ) + "</font>" + "</u>" + " " + "<b>" + "<font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(
                R.string.text_agree_tnp_mandatory_simbol
            ) + "</font>" + "</b>"
        )
        registerAgreeTncLink.setOnClickListener { view -> openTncLink(this, view) }

        val registerAgreeConstentPersonalDataLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_link)
        registerAgreeConstentPersonalDataLink.text = Html.fromHtml(
            "<u>" + "<font color=" + resources.getColor(R.color.text_link) + ">" + resources.getString(
                R.string.text_agree_tnp_constent_personal_data_link
            ) + "</font>" + "</u>" + " " + "<b>" + "<font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(
                R.string.text_agree_tnp_mandatory_simbol
            ) + "</font>" + "</b>"
        )
        registerAgreeConstentPersonalDataLink.setOnClickListener { view ->
            openPersonalDataLink(
                this,
                view
            )
        }

        // This label, and the handling, optional third-party and overseas labels, keep their
        // layout text and only gain a click handler.
        val registerAgreeConstentPersonalDataLink2 =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_link2)
        registerAgreeConstentPersonalDataLink2.setOnClickListener { view ->
            openPersonalDataOptionalLink(
                this,
                view
            )
        }

        val registerAgreeConstentPersonalDataHandlingLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_handling_link)
        registerAgreeConstentPersonalDataHandlingLink.setOnClickListener { view ->
            openPersonalDataHandlingLink(
                this,
                view
            )
        }

        val registerAgreeConstentPersonalData3rdPartyLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_3rd_party_link)
        registerAgreeConstentPersonalData3rdPartyLink.text =
            Html.fromHtml("<u>" + "<font color=" + resources.getColor(R.color.text_link) + ">" + resources.getString(
                R.string.text_agree_tnp_constent_personal_data_3rd_party_link
            ) + "</font>" + "</u>" + " " + "<b>" + "<font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(
                R.string.text_agree_tnp_mandatory_simbol
            ) + "</font>" + "</b>")
        registerAgreeConstentPersonalData3rdPartyLink.setOnClickListener { view ->
            openThirdPartyLink(
                this,
                view
            )
        }

        val registerAgreeConstentPersonalData3rdPartyLink2 =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_3rd_party_link2)
        registerAgreeConstentPersonalData3rdPartyLink2.setOnClickListener { view ->
            openThirdPartyOptionalLink(
                this,
                view
            )
        }

        val registerAgreeConstentPersonalDataOverseaLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_oversea_link)
        registerAgreeConstentPersonalDataOverseaLink.setOnClickListener { view ->
            openOverseaLink(
                this,
                view
            )
        }

        // Shows the minimum-age text in black, followed by the bold mandatory mark.
        val registerMinageText = findViewById<TextView>(R.id.register_minage_text)
        registerMinageText.setText(
            Html.fromHtml(
                "<font color=" + resources.getColor(R.color.black) + ">" + resources.getString(
                    R.string.text_min_age
                ) + "</font>" + " " + "<b>" + "<font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(
                    R.string.text_agree_tnp_mandatory_simbol
                ) + "</font>" + "</b>"
            )
        )

        // A legend built as the bold mark followed by the mandatory explanation, both in the error
        // colour.
        val registerMandatoryText = findViewById<TextView>(R.id.register_mandatory_text)
        registerMandatoryText.setText(
            Html.fromHtml(
                "<b>" + "<font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(
                    R.string.text_agree_tnp_mandatory_simbol
                ) + " " + "</font>" + "</b>" +
                        "<font color=" + resources.getColor(R.color.advance_order_maintainance_error_colour) + ">" + resources.getString(
                    R.string.text_agree_tnp_mandatory_text
                ) + "</font>"
            )
        )

        // The select-all box drives all eleven boxes through toggleAllConsents.
        val cball = findViewById<CheckBox>(R.id.register_checkalltnp)
        cball.setOnClickListener { view -> toggleAllConsents(this, view) }

        val cbconstent = findViewById<CheckBox>(R.id.register_agree_constent)
        cbconstent.setOnClickListener { view -> onConsentBoxClicked(this, cbconstent, cball, view) }

        // Terms, minimum age and promotions handlers take only the select-all box, since these
        // items sit outside the consent group.
        val cbregisterAgreeTnc = findViewById<CheckBox>(R.id.register_agree_tnc)
        cbregisterAgreeTnc.setOnClickListener { view ->
            onTncBoxClicked(
                cbregisterAgreeTnc,
                cball,
                this,
                view
            )
        }

        // Each of the six consent-item handlers also receives the group box, so unticking an item
        // can clear both levels.
        val cbPersonalData = findViewById<CheckBox>(R.id.register_agree_constent_personal_data)
        cbPersonalData.setOnClickListener { view ->
            onPersonalDataBoxClicked(
                cbPersonalData,
                cball,
                cbconstent,
                this,
                view
            )
        }

        val cbPersonalData2 = findViewById<CheckBox>(R.id.register_agree_constent_personal_data2)
        cbPersonalData2.setOnClickListener { view ->
            onPersonalDataOptBoxClicked(
                cbPersonalData2,
                cball,
                cbconstent,
                this,
                view
            )
        }

        val cbHandling =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling)
        cbHandling.setOnClickListener { view ->
            onHandlingBoxClicked(
                cbHandling,
                cball,
                cbconstent,
                this,
                view
            )
        }

        val cbThirdParty =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party)
        cbThirdParty.setOnClickListener { view ->
            onThirdPartyBoxClicked(
                cbThirdParty,
                cball,
                cbconstent,
                this,
                view
            )
        }

        val cbThirdParty2 =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2)
        cbThirdParty2.setOnClickListener { view ->
            onThirdPartyOptBoxClicked(
                cbThirdParty2,
                cball,
                cbconstent,
                this,
                view
            )
        }

        val cbOversea =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea)
        cbOversea.setOnClickListener { view ->
            onOverseaBoxClicked(
                cbOversea,
                cball,
                cbconstent,
                this,
                view
            )
        }

        val cbMinAge = findViewById<CheckBox>(R.id.register_minage)
        cbMinAge.setOnClickListener { view -> onMinAgeBoxClicked(cbMinAge, cball, this, view) }

        val cbPromotions = findViewById<CheckBox>(R.id.register_receivePromotions)
        cbPromotions.setOnClickListener { view ->
            onPromotionsBoxClicked(
                cbPromotions,
                cball,
                this,
                view
            )
        }

        // Expand and collapse swap their own visibility, so only one of the two buttons shows at a
        // time.
        val expandButton =
            findViewById<ImageButton>(R.id.reusable_korea_constent_imagebutton_expand)
        val collapseButton =
            findViewById<ImageButton>(R.id.reusable_korea_constent_imagebutton_collapse)
        expandButton.setOnClickListener { view ->
            expandConsentDetails(
                this,
                expandButton,
                collapseButton,
                view
            )
        }
        collapseButton.setOnClickListener { view ->
            collapseConsentDetails(
                this,
                expandButton,
                collapseButton,
                view
            )
        }
    }

    private fun openPersonalDataOptionalLink(activity: ProfileSSOActivity, view: View) {
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_link_url_optional),
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_link)
        )
    }

    private fun openPersonalDataHandlingLink(activity: ProfileSSOActivity, view: View) {
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_handling_link_url),
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_handling_link)
        )
    }

    private fun openThirdPartyLink(activity: ProfileSSOActivity, view: View) {
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url),
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link)
        )
    }

    private fun openThirdPartyOptionalLink(activity: ProfileSSOActivity, view: View) {
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url_optional),
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link)
        )
    }

    /**
     * Every caller in this class passes "KoreaConsent" as the audit type. The URL and header come
     * from string resources and are passed as extras.
     */
    private fun openStaticPdpaPage(auditType: String, url: String, auditHeader: String) {
        val openStaticPdpaPage = Intent(applicationContext, ViewStaticPdpaPageActivity::class.java)

        openStaticPdpaPage.putExtra("AuditType", auditType)

        openStaticPdpaPage.putExtra("Url", url)
        openStaticPdpaPage.putExtra("AuditHeader", auditHeader)

        startActivity(openStaticPdpaPage)
    }

    // shows the PDPA section and its consent container
    private fun showPdpaSection() {
        // Both the PDPA section and its consent container must be visible for the fragment's
        // checkboxes to show.
        val pdpaContainer = findViewById<LinearLayout>(R.id.my_profile_pdpa)
        val pdpaCheckboxContainer = findViewById<LinearLayout>(R.id.my_profile_pdpa_consent)
        pdpaContainer.visibility = View.VISIBLE
        pdpaCheckboxContainer.visibility = View.VISIBLE
    }

    private fun openOverseaLink(activity: ProfileSSOActivity, view: View) {
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_oversea_link_url),
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_oversea_link)
        )
    }

    /**
     * Both flags follow the box's new state, and the result is applied to every box in the Korea
     * section, including both group boxes.
     */
    private fun toggleAllConsents(activity: ProfileSSOActivity, view: View) {
        if (!(view as CheckBox).isChecked) {
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        } else {
            activity.selectAllChecked = true
            activity.selectAllConsentChecked = true
        }
        activity.setAllConsentsChecked(activity.selectAllChecked)
    }

    /**
     * Sets eleven boxes: select-all, terms, the consent group and its six items, minimum age and
     * promotions.
     */
    fun setAllConsentsChecked(checked: Boolean) {
        findViewById<CheckBox>(R.id.register_checkalltnp).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_tnc).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data2).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_minage).isChecked = checked
        findViewById<CheckBox>(R.id.register_receivePromotions).isChecked = checked
    }

    private fun onConsentBoxClicked(
        activity: ProfileSSOActivity,
        cballconstent: CheckBox,
        cball: CheckBox,
        view: View
    ) {
        // The group flag follows the checkbox's own state. Unticking the group also clears
        // "select all", since not every item remains accepted.
        activity.selectAllConsentChecked = cballconstent.isChecked
        if (!cballconstent.isChecked) {
            cball.isChecked = false
            activity.selectAllChecked = false
        }
        // Ticking the group ticks its six items but leaves select-all unchanged; unticking clears
        // both, as handled above.
        activity.setConsentsChecked(activity.selectAllConsentChecked)
    }

    /**
     * Sets only the consent group box and its six items. Terms, minimum age and promotions are
     * left as they are.
     */
    fun setConsentsChecked(checked: Boolean) {
        findViewById<CheckBox>(R.id.register_agree_constent).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data2).isChecked = checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2).isChecked =
            checked
        findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea).isChecked =
            checked
    }

    /**
     * Unticking terms clears select-all only. Ticking does not re-tick select-all, even when every
     * other box is ticked.
     */
    private fun onTncBoxClicked(
        cbregisterAgreeTnc: CheckBox,
        cball: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbregisterAgreeTnc.isChecked) {
            cball.isChecked = false
            activity.selectAllChecked = false
        }
    }

    /**
     * This and the next five handlers share one rule: unticking the item clears select-all and the
     * consent group along with their flags. Ticking changes no group box.
     */
    private fun onPersonalDataBoxClicked(
        cbPersonalData: CheckBox,
        cball: CheckBox,
        cballconstent: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbPersonalData.isChecked) {
            cball.isChecked = false
            cballconstent.isChecked = false
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        }
    }

    private fun onPersonalDataOptBoxClicked(
        cbPersonalData2: CheckBox,
        cball: CheckBox,
        cballconstent: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbPersonalData2.isChecked) {
            cball.isChecked = false
            cballconstent.isChecked = false
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        }
    }

    private fun onHandlingBoxClicked(
        cbHandling: CheckBox,
        cball: CheckBox,
        cballconstent: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbHandling.isChecked) {
            cball.isChecked = false
            cballconstent.isChecked = false
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        }
    }

    private fun onThirdPartyBoxClicked(
        cbThirdParty: CheckBox,
        cball: CheckBox,
        cballconstent: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbThirdParty.isChecked) {
            cball.isChecked = false
            cballconstent.isChecked = false
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        }
    }

    private fun onThirdPartyOptBoxClicked(
        cbThirdParty2: CheckBox,
        cball: CheckBox,
        cballconstent: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbThirdParty2.isChecked) {
            cball.isChecked = false
            cballconstent.isChecked = false
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        }
    }

    private fun onOverseaBoxClicked(
        cbOversea: CheckBox,
        cball: CheckBox,
        cballconstent: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbOversea.isChecked) {
            cball.isChecked = false
            cballconstent.isChecked = false
            activity.selectAllChecked = false
            activity.selectAllConsentChecked = false
        }
    }

    /**
     * Minimum age sits outside the consent group, so unticking it clears only select-all.
     */
    private fun onMinAgeBoxClicked(
        cbMinAge: CheckBox,
        cball: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbMinAge.isChecked) {
            cball.isChecked = false
            activity.selectAllChecked = false
        }
    }

    /**
     * Promotions is outside the consent group as well, so unticking it clears select-all alone.
     */
    private fun onPromotionsBoxClicked(
        cbPromotions: CheckBox,
        cball: CheckBox,
        activity: ProfileSSOActivity,
        view: View
    ) {
        if (!cbPromotions.isChecked) {
            cball.isChecked = false
            activity.selectAllChecked = false
        }
    }

    /**
     * Shows the consent detail block and swaps the buttons so that only collapse is offered.
     */
    private fun expandConsentDetails(
        activity: ProfileSSOActivity,
        expandButton: ImageButton,
        collapseButton: ImageButton,
        view: View
    ) {
        val constentInnerDetails =
            activity.findViewById<LinearLayout>(R.id.hideorshowconstentdetails)
        constentInnerDetails.visibility = View.VISIBLE
        expandButton.visibility = View.GONE
        collapseButton.visibility = View.VISIBLE
    }

    /**
     * Hides the detail block and brings back the expand button.
     */
    private fun collapseConsentDetails(
        activity: ProfileSSOActivity,
        expandButton: ImageButton,
        collapseButton: ImageButton,
        view: View
    ) {
        val constentInnerDetails =
            activity.findViewById<LinearLayout>(R.id.hideorshowconstentdetails)
        constentInnerDetails.visibility = View.GONE
        expandButton.visibility = View.VISIBLE
        collapseButton.visibility = View.GONE
    }

    private fun openTncLink(activity: ProfileSSOActivity, view: View) {
        // Show tnc page
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_tnc_link_url),
            activity.resources.getString(R.string.text_agree_tnp_tnc_link)
        )
    }

    private fun openPersonalDataLink(activity: ProfileSSOActivity, view: View) {
        activity.openStaticPdpaPage(
            "KoreaConsent",
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_link_url),
            activity.resources.getString(R.string.text_agree_tnp_constent_personal_data_link)
        )
    }

    /**
     * Setting needsRefresh first makes the next onResumeContent reload the profile after the edit
     * screen closes.
     */
    private fun onProfileEditClicked(activity: ProfileSSOActivity, view: View) {
        activity.needsRefresh = true
        activity.openProfileEdit()
    }

    private fun openProfileEdit() {
        val profileEditIntent = Intent(this, ProfileEditSSOActivity::class.java)
        startActivity(profileEditIntent)
    }

    /**
     * Observing with this activity as lifecycle owner ties delivery to its lifecycle. Results
     * trigger populateProfile through onConsentResult.
     */
    private fun observeConsentResult() {
        consentViewModel.consentResult.observe(this) { resource -> onConsentResult(this, resource) }
    }

    private fun observeProfileState() {
        viewModel.profileState.observe(this) { resource -> onProfileStateChanged(this, resource) }
    }

    /**
     * Acts only when the resource carries a consent payload. Loading and error states are ignored,
     * and the flags are set before populateProfile reads them.
     */
    private fun onConsentResult(activity: ProfileSSOActivity, resource: Resource) {
        val consent: ConsentResultResponse? = resource.data as ConsentResultResponse?
        if (consent != null) {
            activity.mEmailConsent = consent.consentInfo.email_consent
            activity.mSMSConsent = consent.consentInfo.sms_consent

            activity.populateProfile()
        }
    }

    /**
     * A resource may carry both an error and data. The code handles the loading, error and data
     * parts in that order, and only the auth-failure path returns early.
     */
    private fun onProfileStateChanged(activity: ProfileSSOActivity, resource: Resource) {
        if (resource.isLoading) {
            if (!activity.isFinishing) {
                // The finishing check avoids showing the dialog on an activity that is closing.
                activity.progressDialog.show()
            }
        }

        val error = resource.error
        if (error != null) {
            activity.dismissDialog(activity.progressDialog)

            if (error is ApiException) {
                // On auth failure, the stored token is blanked and the session cleared, and the
                // stack down to MoreMenuActivity is cleared. Returning stops populateProfile from
                // running with the cleared session.
                if (error.errorCode == AppConstants.ErrorCode.ERROR_USER_AUTH_FAILED.value) {
                    PreferenceStore.putString(PreferenceStore.PrefKey.authToken, "")
                    SessionManager.getInstance().clearSession()
                    val intent = Intent(activity, MoreMenuActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                    return
                } else {
                    // Other API errors show a long toast. Errors that are not ApiException only
                    // dismiss the dialog.
                    Toast.makeText(activity.baseContext, StringUtils.getErrorMessage(error), Toast.LENGTH_LONG).show()
                }

            }
        }

        val customerInfo = resource.data as CustomerInfo?
        if (customerInfo != null) {
            // Any payload counts as success. The dialog is dismissed, and the views are rebuilt
            // from CustomerSession.
            activity.dismissDialog(activity.progressDialog)
            activity.populateProfile()
        }
    }

    fun dismissDialog(dialog: ProgressDialog?) {
        // Skips the dismiss when the activity is finishing or no dialog is given.
        if (!isFinishing && dialog != null) {
            DialogFactory.getInstance().dismissDialog(dialog)
        }
    }

    /**
     * Consent is requested on every resume, and the profile only when flagged, so most resumes
     * trigger just the consent result and one populateProfile.
     */
    override fun onResumeContent() {
        consentViewModel.loadConsent()
        if (needsRefresh) {
            viewModel.loadProfile()
        }
        needsRefresh = false
        if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled) && Analytics.getInstance().isEnabled()
        ) {
            Analytics.getInstance().trackScreen("My Profile")
        }
    }

    /**
     * With global alignment on, a missing email or a missing phone number routes to the
     * incomplete-profile flow; otherwise it goes to the complete one. With it off, the activity
     * simply finishes.
     */
    override fun onBackPressed() {
        if (globalAlignmentEnabled) {
            val customerInfo = CustomerSession.getInstance().customerInfo
            if (StringUtils.isEmpty(customerInfo.emailAddress)) {
                Navigator.navigateForIncompleteProfile(this)
            } else if (StringUtils.isEmpty(customerInfo.defaultPhoneNumber)) {
                Navigator.navigateForIncompleteProfile(this)
            } else {
                Navigator.navigateForCompleteProfile(this)
            }
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Applies the same routing as back. Returning true marks the home item as handled, so
            // the superclass does not process it again.
            android.R.id.home -> {
                if (globalAlignmentEnabled) {
                    val customerInfo = CustomerSession.getInstance().customerInfo
                    if (StringUtils.isEmpty(customerInfo.emailAddress)) {
                        Navigator.navigateForIncompleteProfile(this)
                    } else if (StringUtils.isEmpty(customerInfo.defaultPhoneNumber)) {
                        Navigator.navigateForIncompleteProfile(this)
                    } else {
                        Navigator.navigateForCompleteProfile(this)
                    }
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the first static page whose description contains the given text, and does nothing if
     * none matches. The assertion requires every description checked before a match to be
     * non-null.
     */
    fun openPageByContent(pageContent: String) {
        val staticPages = AppConfig.getMasterData().staticPages
        var p: StaticPage? = null
        for (sp in staticPages) {
            if (sp.description!!.contains(pageContent)) {
                p = sp
                break
            }
        }

        if (p != null) {
            Navigator.openPage(this, p.pageCode)
        }
    }
}
