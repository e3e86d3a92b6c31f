/*
 * Runs the customer sign-up screen: it shapes the form per market from configuration, checks the
 * input, sends it through RegisterViewModel and then hands off to verification. onCreateContent
 * reads the market and feature flags first, then runs the setup methods that hide, lock or relabel
 * views and wire the consent checkboxes. A tap on create_account runs submitRegistration, which
 * calls validateInputs to fill the shared mCustomerInfo and then starts the view model request.
 * observeRegisterResult reacts to that request by showing or dismissing the progress dialog,
 * reporting errors, or storing the credentials and opening VerificationActivity. onActivityResult
 * passes a successful verification back to this activity's caller and closes the screen.
 */
package sg.com.brabera.mcdonalds.activity.customer

import android.app.Activity
import android.app.ActionBar
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.SparseArray
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.tagmanager.TagManager

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_register.*

import sg.com.brabera.mcdonalds.activity.privacy.PdpaFragment
import sg.com.brabera.mcdonalds.activity.privacy.ViewStaticPdpaPageActivity
import sg.com.brabera.mcdonalds.app.BaseActivity
import sg.com.brabera.mcdonalds.app.Navigator
import sg.com.brabera.mcdonalds.ColorIds
import sg.com.brabera.mcdonalds.MenuResources
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.StyleIds
import sg.com.brabera.mcdonalds.api.ApiException
import sg.com.brabera.mcdonalds.data.AppConfig
import sg.com.brabera.mcdonalds.data.CustomerSession
import sg.com.brabera.mcdonalds.viewmodel.RegisterViewModel
import sg.com.brabera.mcdonalds.util.AppConstants
import sg.com.brabera.mcdonalds.util.AppConstants.AuditType
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey
import sg.com.brabera.mcdonalds.util.AppConstants.ErrorCode
import sg.com.brabera.mcdonalds.util.AppConstants.FieldRequirement
import sg.com.brabera.mcdonalds.util.AppConstants.IntentExtra
import sg.com.brabera.mcdonalds.util.AppConstants.Market
import sg.com.brabera.mcdonalds.util.DateUtils
import sg.com.brabera.mcdonalds.util.DialogFactory
import sg.com.brabera.mcdonalds.util.FieldValidator
import sg.com.brabera.mcdonalds.util.LocaleUtil
import sg.com.brabera.mcdonalds.util.AppLogger
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.mcdonalds.util.SettingsStore
import sg.com.brabera.mcdonalds.util.StringResources
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.wos.rests.v2.data.StaticPage
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo
import sg.com.brabera.wos.rests.v2.data.business.CustomerOptin
import sg.com.brabera.wos.rests.v2.data.business.PlexureConstents
import sg.com.brabera.wos.rests.v2.data.business.PrivacyInfo
import sg.com.brabera.wos.rests.v2.data.business.Services

/**
 * Screen content is built in the onCreateContent override, and refreshContent is a no-op.
 */
class RegisterActivity : BaseActivity() {

    /**
     * Created lazily, either in submitRegistration or in the observer when a loading state
     * arrives, so the observer checks ::dialog.isInitialized before using it.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Obtained from ViewModelProvider, so the same instance and its registerResult LiveData are
     * kept when the activity is recreated.
     */
    private lateinit var mViewModel: RegisterViewModel

    /**
     * A single instance is filled step by step, first by validateInputs and then by
     * submitRegistration, and sent whole to the view model; it is also read back in the observer
     * for the username and password.
     */
    private lateinit var mCustomerInfo: CustomerInfo

    /**
     * Acts as the "check all" state for the Korea consent block: the check-all box toggles it, and
     * unchecking any individual box clears it.
     */
    private var tncChecked = false
    /**
     * Mirrors the parent consent box register_agree_constent; it flips on each click of that box
     * and is cleared when any of its child boxes is unchecked.
     */
    private var personalDataChecked = false

    /**
     * The initial true is always replaced in onCreateContent by the is_sso_enabled extra, which
     * defaults to false; the value decides whether the home button finishes or navigates home.
     */
    private var ssoEnabled: Boolean = true
    private lateinit var mMarket: Market
    /**
     * While true, validateInputs rejects the email without putting an error on the field, so the
     * form cannot pass.
     */
    private var emailLocked: Boolean = false
    /**
     * Read in onCreateContent; when the notification option is configured off, this flag decides
     * whether the preferredNotification views are hidden or left enabled.
     */
    private var globalAlignmentEnabled: Boolean = false
    /**
     * Read in onCreateContent; it turns on the PDPA fragment handling in setupPhoneNumberField and
     * the PrivacyInfo block in validateInputs.
     */
    private var pdpaEnabled: Boolean = false

    /**
     * Keyed by the id of each register_edit_<key> view, with that field's configured
     * FieldRequirement; it is filled in setupMarketFieldPermissions and read by
     * hasEditablePermission, so that method only gives a useful answer after setup has run.
     */
    private lateinit var viewIdToPermissionArray: SparseArray<AppConstants.FieldRequirement?>

    /**
     * Builds the TNC description as HTML with the highlighted phrase coloured as a link, and opens
     * the matching static page when the text is tapped.
     */
    private fun setupTncDescription() {
        var msgFragment = ""
        // For the ms-MY language code an extra word is added after the highlighted phrase; every
        // other language gets an empty fragment.
        if (LocaleUtil.getLanguageCode() == "ms-MY") {
            msgFragment = " kami"
        }

        // The colour is the integer from resources.getColor placed straight into a font tag,
        // followed by the highlighted phrase, the optional fragment and a closing dot.
        val text = resources.getString(R.string.description_tnc) + "<font color=" + resources.getColor(ColorIds.text_link) + "> " +
            resources.getString(R.string.description_tnc_privacy_policy_text_highlited) + "</font>" +
                    msgFragment +
            resources.getString(R.string.symbol_dot)

        // Html.fromHtml turns the font tag into a colour span; the whole TextView is the click
        // target, not only the coloured phrase.
        tv_description_tnc.text = Html.fromHtml(text)

        tv_description_tnc.setOnClickListener {
            var privacyPolicyPage: StaticPage? = null
            // Each page is taken as the candidate and reset to null unless its description
            // contains the privacy-policy text, so after the loop the variable holds the first
            // match or null.
            for (p in AppConfig.getMasterData().staticPages) {
                privacyPolicyPage = p
                if (p.getDescription().contains(resources.getString(R.string.description_tnc_privacy_policy_text)))
                    break
                privacyPolicyPage = null
            }

            // If no static page matches, the tap does nothing.
            if (privacyPolicyPage != null) {
                Navigator.openPage(this, privacyPolicyPage.getPageCode())
            }
        }
    }

    /**
     * Returns true only for OPTIONAL or REQUIRED; SparseArray.get gives null for an id that was
     * never stored, so a field missing from the configuration counts as not editable.
     */
    private fun hasEditablePermission(viewId : Int): Boolean {
        var findViewPermission = viewIdToPermissionArray.get(viewId)
        return findViewPermission == FieldRequirement.OPTIONAL || findViewPermission == FieldRequirement.REQUIRED

    }

    /**
     * Reads the username from PreferenceStore, so it depends on the observer having stored it just
     * before this call.
     */
    private fun launchVerificationActivity() {
        val verifyIntent = Intent(this, VerificationActivity::class.java)
        verifyIntent.putExtra("is_sso_enabled", true)
        verifyIntent.putExtra("activate_email", PreferenceStore.getString(PreferenceStore.PrefKey.username))
        // The result comes back through onActivityResult, which only acts on this request code
        // when the result is RESULT_OK.
        startActivityForResult(verifyIntent, 34658)
    }

    /**
     * Sets up the TOU link text per market: RIYADH gets one coloured HTML link, MALAYSIA gets two
     * clickable phrases inside the existing text, and every other market hides tv_Terms_Condition.
     */
    private fun setupTncLinks() {
        val marketId = AppConfig.getInteger(AppConstants.ConfigKey.market_id)
        if (Market.RIYADH.value == marketId) {
            // Empties the checkbox label so the linked text in tv_Terms_Condition stands in for
            // it; this runs after setupTouViews, so it overrides any text set there.
            register_edit_tou.text = ""
            tv_Terms_Condition.visibility = View.VISIBLE
            tv_Terms_Condition.text = Html.fromHtml(
                resources.getString(R.string.text_agree_tou_sso_reg) + "<font color=" + resources.getColor(
                    ColorIds.text_link
                ) + "> " +
                        resources.getString(R.string.text_agree_tou_terms_text_sso_reg) + "</font>" +
                        resources.getString(R.string.symbol_asterisk)
            )
            tv_Terms_Condition.setOnClickListener {
                openPageByContent(resources.getString(R.string.text_agree_tou_terms_text))
            }
        } else if (Market.MALAYSIA.value == marketId) {
            register_edit_tou.text = ""
            tv_Terms_Condition.visibility = View.VISIBLE
            // Each phrase must appear in the view's current text, in this order, or
            // setClickableLinks fails on that lookup.
            tv_Terms_Condition.setClickableLinks(
                Pair(
                    resources.getString(R.string.text_agree_tou_terms_of_use_text),
                    View.OnClickListener {
                        openPageByContent(getString(R.string.text_agree_tou_terms_text_sso_reg))
                    }),
                Pair(
                    resources.getString(R.string.text_agree_tou_privacy_statement_text),
                    View.OnClickListener {
                        openPageByContent(getString(R.string.description_tnc_privacy_policy_text))
                    })
            )
        } else
            tv_Terms_Condition.visibility = View.GONE
    }

    /**
     * Korea-only setup, called from setupMarketLayout: it styles the consent link texts with a
     * link colour and a mandatory marker, opens each linked page through openStaticPdpaPage, and
     * keeps the check-all box, the parent consent box and the two flags consistent.
     */
    private fun setupConsentLinks() {
        val consentTncLink = findViewById<TextView>(R.id.register_agree_tnc_link)
        consentTncLink.text = Html.fromHtml(
            "<u><font color=" + resources.getColor(ColorIds.text_link) + ">" +
                    resources.getString(R.string.text_agree_tnp_tnc_link) + "</font></u>" +
                    " <b><font color=" + resources.getColor(ColorIds.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        // Each link opens the page viewer with the fixed page type KoreaConsent, the URL from
        // resources and the link text as the header.
        consentTncLink.setOnClickListener(View.OnClickListener {
            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_tnc_link_url),
                getString(R.string.text_agree_tnp_tnc_link)
            )
        })

        val consentPersonalDataLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_link)
        consentPersonalDataLink.text = Html.fromHtml(
            "<u><font color=" + resources.getColor(ColorIds.text_link) + ">" +
                    resources.getString(R.string.text_agree_tnp_constent_personal_data_link) + "</font></u>" +
                    " <b><font color=" + resources.getColor(ColorIds.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        consentPersonalDataLink.setOnClickListener(View.OnClickListener {
            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_constent_personal_data_link_url),
                getString(R.string.text_agree_tnp_constent_personal_data_link)
            )
        })

        val consentPersonalData2Link = findViewById<TextView>(R.id.register_agree_constent_personal_data_link2)
        consentPersonalData2Link.setOnClickListener(View.OnClickListener {

            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_constent_personal_data_link_url_optional),
                getString(R.string.text_agree_tnp_constent_personal_data_link)
            )
        })



        val consentPersonalDataHandlingLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_handling_link)

        consentPersonalDataHandlingLink.setOnClickListener(View.OnClickListener {

            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_constent_personal_data_handling_link_url),
                getString(R.string.text_agree_tnp_constent_personal_data_handling_link)
            )
        })


        val consentPersonalData3rdPartyLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_3rd_party_link)
        consentPersonalData3rdPartyLink.text = Html.fromHtml(
            "<u><font color=" + resources.getColor(ColorIds.text_link) + ">" +
                    resources.getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link) + "</font> </u>" +
                    "<b><font color=" + resources.getColor(ColorIds.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )
        consentPersonalData3rdPartyLink.setOnClickListener(View.OnClickListener {
            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url),
                getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link)
            )
        })

        val consentPersonalData3rdPartyLink2 =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_3rd_party_link2)


        consentPersonalData3rdPartyLink2.setOnClickListener(View.OnClickListener {

            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link_url_optional),
                getString(R.string.text_agree_tnp_constent_personal_data_3rd_party_link)
            )
        })


        val consentPersonalDataOverseaLink =
            findViewById<TextView>(R.id.register_agree_constent_personal_data_oversea_link)
        consentPersonalDataOverseaLink.setOnClickListener(View.OnClickListener {
            openStaticPdpaPage(
                "KoreaConsent",
                getString(R.string.text_agree_tnp_constent_personal_data_oversea_link_url),
                getString(R.string.text_agree_tnp_constent_personal_data_oversea_link)
            )
        })

        // The minimum-age and mandatory-field labels are plain styled text with no click handler.
        val minAgeText = findViewById<TextView>(R.id.register_minage_text)
        minAgeText.text = Html.fromHtml(
            "<font color=" + resources.getColor(ColorIds.black) + ">" +
                    resources.getString(R.string.text_min_age) + "</font>" +
                    " <b><font color=" + resources.getColor(ColorIds.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_simbol) + "</font></b>"
        )

        val mandatoryFieldText = findViewById<TextView>(R.id.register_mandatory_text)
        mandatoryFieldText.text = Html.fromHtml(
            "<b><font color=" + resources.getColor(ColorIds.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_simbol) + " </font></b>" +
                    "<font color=" + resources.getColor(ColorIds.advance_order_maintainance_error_colour) + ">" +
                    resources.getString(R.string.text_agree_tnp_mandatory_text) + "</font>"

        )

        // Looked up once and captured by every checkbox listener below, so any of them can clear
        // it.
        val registerCheckBoxCheckAll = findViewById<CheckBox>(R.id.register_checkalltnp)

        // CheckBox toggles its own state before the click listener runs, so the listener decides
        // from the tncChecked flag, not from the box: it flips both flags together and then sets
        // every box to the new state. For example, with tncChecked false a click sets both flags
        // true and checks all boxes.
        registerCheckBoxCheckAll.setOnClickListener(View.OnClickListener {
            if (isTncChecked()) {
                setTncChecked(false)
                setPersonalDataChecked(false)
            } else {
                setTncChecked(true)
                setPersonalDataChecked(true)
            }
            // setAllTnpChecked also sets the check-all box itself, so the box always ends up
            // matching the flag.
            setAllTnpChecked(isTncChecked())
        })

        val registerCheckBoxAgreeConstent =
            findViewById<CheckBox>(R.id.register_agree_constent)
        // Flips personalDataChecked on each click; if the box is now unchecked it also clears the
        // check-all box and tncChecked, then pushes the flag to the parent and all child consent
        // boxes.
        registerCheckBoxAgreeConstent.setOnClickListener(View.OnClickListener {
            if (isPersonalDataChecked()) {
                setPersonalDataChecked(false)
            } else {
                setPersonalDataChecked(true)
            }
            if (registerCheckBoxAgreeConstent.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                setTncChecked(false)
            }

            setConsentChecked(isPersonalDataChecked())

        })

        val registerCheckBoxAgreeTnC = findViewById<CheckBox>(R.id.register_agree_tnc)
        // Unchecking only clears the check-all box and its flag; checking it again does not
        // re-check the check-all box.
        registerCheckBoxAgreeTnC.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeTnC.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                setTncChecked(false)
            }
        })

        val registerCheckBoxAgreeConstentPersonalData =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data)
        // The child consent boxes all follow one rule: unchecking any of them clears the check-all
        // box, the parent consent box and both flags, while checking a child changes nothing else.
        registerCheckBoxAgreeConstentPersonalData.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeConstentPersonalData.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                registerCheckBoxAgreeConstent.setChecked(false)
                setTncChecked(false)
                setPersonalDataChecked(false)
            }
        })

        val registerCheckBoxAgreeConstentPersonalData2 =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data2)
        registerCheckBoxAgreeConstentPersonalData2.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeConstentPersonalData2.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                registerCheckBoxAgreeConstent.setChecked(false)
                setTncChecked(false)
                setPersonalDataChecked(false)
            }
        })

        val registerCheckBoxAgreeConstentPersonalDataHandling =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_handling)
        registerCheckBoxAgreeConstentPersonalDataHandling.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeConstentPersonalDataHandling.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                registerCheckBoxAgreeConstent.setChecked(false)
                setTncChecked(false)
                setPersonalDataChecked(false)
            }
        })

        val registerCheckBoxAgreeConstentPersonalData3rdParty =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party)
        registerCheckBoxAgreeConstentPersonalData3rdParty.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeConstentPersonalData3rdParty.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                registerCheckBoxAgreeConstent.setChecked(false)
                setTncChecked(false)
                setPersonalDataChecked(false)
            }
        })

        val registerCheckBoxAgreeConstentPersonalData3rdParty2 =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_3rd_party2)
        registerCheckBoxAgreeConstentPersonalData3rdParty2.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeConstentPersonalData3rdParty2.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                registerCheckBoxAgreeConstent.setChecked(false)
                setTncChecked(false)
                setPersonalDataChecked(false)
            }
        })

        val registerCheckBoxAgreeConstentPersonalDataOversea =
            findViewById<CheckBox>(R.id.register_agree_constent_personal_data_oversea)
        registerCheckBoxAgreeConstentPersonalDataOversea.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxAgreeConstentPersonalDataOversea.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                registerCheckBoxAgreeConstent.setChecked(false)
                setTncChecked(false)
                setPersonalDataChecked(false)
            }
        })

        // The minimum-age and promotions boxes only break the check-all state when unchecked; they
        // do not touch the consent boxes or personalDataChecked.
        val registerCheckBoxMinage = findViewById<CheckBox>(R.id.register_minage)
        registerCheckBoxMinage.setOnClickListener(View.OnClickListener {
            if (registerCheckBoxMinage.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                setTncChecked(false)
            }
        })

        val registerReceivePromotions = findViewById<CheckBox>(R.id.register_receivePromotions)
        registerReceivePromotions.setOnClickListener(View.OnClickListener {
            if (registerReceivePromotions.isChecked() == false) {
                registerCheckBoxCheckAll.setChecked(false)
                setTncChecked(false)
            }
        })

    }

    /**
     * Applies the configured FieldRequirement of each field key to up to three views found by
     * naming pattern, records edit-view requirements for hasEditablePermission, then sets up the
     * TOU links and the minimum-age box.
     */
    private fun setupMarketFieldPermissions() {
        val fieldPermissions = AppConfig.getInstance().getFieldRequirements()
        // R.id  to type of view mapping
        viewIdToPermissionArray = SparseArray()

        // Defaults to false when the setting is missing, and is only used for the
        // preferredNotification key.
        val showNotificationOption = AppConfig.isEnabledWithDefault(ConfigKey.notification_options_display, false)
        for (key in fieldPermissions.keys) {
            AppLogger.debug(RegisterActivity::class.java, "Fields : " + key + "=" + fieldPermissions[key].toString())
            var fieldRequirement = fieldPermissions[key]

            // Ids are looked up by name from the key, for example key email gives
            // register_edit_email, register_email and register_section_email; views the layout
            // lacks come back null and are skipped below.
            val fieldId = resources.getIdentifier("register_edit_$key", "id", packageName)
            val viewId = resources.getIdentifier("register_$key", "id", packageName)
            val sectionId = resources.getIdentifier("register_section_$key", "id", packageName)

            var editView: View? = findViewById<View>(fieldId)
            var layoutView: View? = findViewById<View>(viewId)
            var sectionView: View? = findViewById<View>(sectionId)

            if (editView != null) {
                // Only the edit view's id is stored, so hasEditablePermission answers only for
                // register_edit_ ids.
                viewIdToPermissionArray.put(fieldId, fieldRequirement)
                // preferredNotification ignores its requirement value: the views are hidden only
                // when the notification option is off and global alignment is off, and enabled in
                // every other case.
                if (key.equals("preferredNotification", ignoreCase = true)) {
                    if (!showNotificationOption) {
                        if (!globalAlignmentEnabled) {
                            setViewHidden(editView)
                        } else {
                            editView.isEnabled = true
                        }
                    } else {
                        editView.isEnabled = true
                    }

                } else if (fieldRequirement === FieldRequirement.READ) {
                    setViewReadOnly(editView)
                } else if (fieldRequirement === FieldRequirement.OPTIONAL || fieldRequirement === FieldRequirement.REQUIRED) {
                    editView.isEnabled = true
                } else if (fieldRequirement === FieldRequirement.HIDDEN) {
                    setViewHidden(editView)
                }
            }
            // The wrapper view gets the same treatment as the edit view, so a HIDDEN field
            // vanishes together with its container.
            if (layoutView != null) {
                if (key.equals("preferredNotification", ignoreCase = true)) {
                    if (!showNotificationOption) {
                        if (!globalAlignmentEnabled) {
                            setViewHidden(layoutView)
                        } else {
                            layoutView.isEnabled = true
                        }
                    } else {
                        layoutView.isEnabled = true
                    }
                } else if (fieldRequirement === FieldRequirement.READ) {
                    setViewReadOnly(layoutView)
                } else if (fieldRequirement === FieldRequirement.OPTIONAL || fieldRequirement === FieldRequirement.REQUIRED) {
                    layoutView.isEnabled = true
                } else if (fieldRequirement === FieldRequirement.HIDDEN) {
                    setViewHidden(layoutView)
                }
            }
            // The section view follows the same rules, so whole sections can be hidden or shown by
            // one key.
            if (sectionView != null) {
                if (key.equals("preferredNotification", ignoreCase = true)) {
                    if (!showNotificationOption) {
                        if (!globalAlignmentEnabled) {
                            setViewHidden(sectionView)
                        } else {
                            sectionView.isEnabled = true
                        }
                    } else {
                        sectionView.isEnabled = true
                    }
                } else if (fieldRequirement === FieldRequirement.READ) {
                    setViewReadOnly(sectionView)
                } else if (fieldRequirement === FieldRequirement.OPTIONAL || fieldRequirement === FieldRequirement.REQUIRED) {
                    sectionView.isEnabled = true
                } else if (fieldRequirement === FieldRequirement.HIDDEN) {
                    setViewHidden(sectionView)
                }
            }
        }

        // Runs here, after the permission loop, so the market TOU text replaces any label the loop
        // left in place.
        setupTncLinks()

        // The box stays only when minAge is OPTIONAL or REQUIRED; a missing, READ or HIDDEN entry
        // removes it, and validateInputs then skips the age check.
        if (!hasEditablePermission(R.id.register_edit_minAge)) {
            register_edit_minAge.visibility = View.GONE
        }
        // For JORDAN the label is replaced even when the box was just hidden.
        if (mMarket == Market.JORDAN) {
            register_edit_minAge.text = getString(R.string.text_oob_age_guide)
        }
    }

    /**
     * The order below matters: the market, GDPR and PDPA flags are read before the setup methods
     * that depend on them, setupTouViews runs before setupMarketFieldPermissions so the TOU text
     * overrides from setupTncLinks win, and the observer is attached before the button can trigger
     * a request.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_register)
        // When opened from splash there is no up arrow, since backing out closes the task; both
        // branches clear DISPLAY_SHOW_HOME.
        if (intent.getBooleanExtra("launch_registration_screen_from_splash", false)) {
            actionBar?.setDisplayHomeAsUpEnabled(false)
            actionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)
        }
        // Defaults to false when the extra is absent, so only callers that pass true get the plain
        // finish on the home button.
        ssoEnabled = intent.getBooleanExtra("is_sso_enabled", false)
        mViewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)
        // mMarket must be set here because setupMarketLayout, setupMarketFieldPermissions and
        // validateInputs compare against it.
        mMarket = AppConstants.findByValue<Market>(
            Market::class.java,
            AppConfig.getInteger(AppConstants.ConfigKey.market_id)
        )
        globalAlignmentEnabled = AppConfig.isEnabled(AppConstants.ConfigKey.global_alignment_enabled)
        pdpaEnabled = AppConfig.isEnabled(AppConstants.ConfigKey.pdpa_enabled)

        mCustomerInfo = CustomerInfo()
        mCustomerInfo.userCategory = ""
        val marketId = AppConfig.getInteger(AppConstants.ConfigKey.market_id)
        val passwordSizeMin = AppConfig.getString(AppConstants.ConfigKey.password_length_min)
        val passwordSizeMax = AppConfig.getString(AppConstants.ConfigKey.password_length_max)
        val passwordDigitMin = AppConfig.getString(AppConstants.ConfigKey.password_digit_min)
        val passwordUppercaseMin = AppConfig.getString(AppConstants.ConfigKey.password_uppercase_min)


        // The password hint per market: RIYADH shows a plain hint, MALAYSIA fills the policy
        // string with the minimum length, uppercase, lowercase and digit counts, and every other
        // market fills it with the minimum length, maximum length and digit count.
        if ((Market.RIYADH.value == marketId) or (Market.MALAYSIA.value == marketId)) {

            if (Market.RIYADH.value == marketId) {
                tv_password_label.text = getString(R.string.hint_password)
            } else {
                val passwordLowercaseMin = AppConfig.getString(AppConstants.ConfigKey.password_lowercase_min)
                tv_password_label.text = getString(
                    R.string.text_password_password_policy_rules,
                    passwordSizeMin,
                    passwordUppercaseMin,
                    passwordLowercaseMin,
                    passwordDigitMin
                )
            }
        } else{
            tv_password_label.text = getString(
                R.string.text_password_password_policy_rules,
                passwordSizeMin,
                passwordSizeMax,
                passwordDigitMin
            )
        }

        // Malaysia starts with the email promotion box unchecked, whatever the layout sets.
        if (Market.MALAYSIA.value == marketId) {
            register_edit_receiveEmailPromotions.isChecked = false
        }

        setupPasswordField()
        setupTncDescription()
        setupTouViews()
        setupMarketLayout()
        setupMarketFieldPermissions()
        setupPhoneNumberField()

        // Attaching the observer first means a state the ViewModel already holds, such as one kept
        // across recreation, is handled before new input.
        observeRegisterResult()
        create_account.setOnClickListener {
            submitRegistration()
        }

    }

    /**
     * Sets the check-all box and every Korea consent, minimum-age and promotion box to the same
     * state; unlike setConsentChecked it also covers the TNC, minimum-age and promotion boxes.
     */
    fun setAllTnpChecked(isChecked:Boolean)
    {
        register_checkalltnp.setChecked(isChecked)

        register_agree_tnc.setChecked(isChecked)
        register_agree_constent.setChecked(isChecked)
        register_agree_constent_personal_data.setChecked(isChecked)
        register_agree_constent_personal_data2.setChecked(isChecked)
        register_agree_constent_personal_data_handling.setChecked(isChecked)
        register_agree_constent_personal_data_3rd_party.setChecked(isChecked)
        register_agree_constent_personal_data_3rd_party2.setChecked(isChecked)
        register_agree_constent_personal_data_oversea.setChecked(isChecked)
        register_minage.setChecked(isChecked)
        register_receivePromotions.setChecked(isChecked)

    }

    /**
     * Sets the parent consent box and its child consent boxes only; the check-all, TNC,
     * minimum-age and promotion boxes are left as they are.
     */
    fun setConsentChecked(isChecked:Boolean)
    {
        register_agree_constent.setChecked(isChecked)
        register_agree_constent_personal_data.setChecked(isChecked)
        register_agree_constent_personal_data2.setChecked(isChecked)
        register_agree_constent_personal_data_handling.setChecked(isChecked)
        register_agree_constent_personal_data_3rd_party.setChecked(isChecked)
        register_agree_constent_personal_data_3rd_party2.setChecked(isChecked)
        register_agree_constent_personal_data_oversea.setChecked(isChecked)
    }

    /**
     * Passes the page type, URL and header as the AuditType, Url and AuditHeader extras to
     * ViewStaticPdpaPageActivity.
     */
    protected fun openStaticPdpaPage(pageType: String, url: String, header: String) {
        val intent = Intent(this, ViewStaticPdpaPageActivity::class.java)
        intent.putExtra("AuditType", pageType)
        intent.putExtra("Url", url)
        intent.putExtra("AuditHeader", header)
        // onActivityResult has no case for request code 2, so whatever the page returns is
        // ignored.
        startActivityForResult(intent, 2)
    }

    /**
     * Skips dismissal while the activity is finishing or when no dialog is given.
     */
    fun dismissProgress(progressDialog: ProgressDialog?) {
        if (!isFinishing() && progressDialog != null)
            DialogFactory.getInstance().dismissDialog(progressDialog)
    }

    /**
     * Plain accessors for the two consent flags used by the Korea checkbox listeners.
     */
    protected fun setTncChecked(tncChecked: Boolean) {
        this.tncChecked = tncChecked
    }

    protected fun setPersonalDataChecked(personalDataChecked: Boolean) {
        this.personalDataChecked = personalDataChecked
    }

    protected fun isTncChecked(): Boolean {
        return tncChecked
    }

    protected fun isPersonalDataChecked(): Boolean {
        return personalDataChecked
    }

    /**
     * Chooses the TOU layout per market and ties create_account to the register_edit_tou box: only
     * checking that box enables the button and gives it the primary text colour.
     */
    fun setupTouViews() {
        val marketId = AppConfig.getInteger(AppConstants.ConfigKey.market_id)
        if ((Market.SINGAPORE.value == marketId) or (Market.MALAYSIA.value == marketId)) {
            // Singapore swaps the TOU link layout for four separate agreement texts, each with a
            // coloured, underlined part that opens its page.
            if (Market.SINGAPORE.value == marketId) {
                tou_link_layout.visibility = View.GONE
                register_edit_tou_layout.visibility = View.VISIBLE
                register_edit_tou.text = ""

                register_edit_sgwt_text.visibility = View.VISIBLE
                register_edit_sgtnc_text.visibility = View.VISIBLE
                register_edit_sgppfos_text.visibility = View.VISIBLE
                register_edit_tou_text.visibility = View.VISIBLE


                val text = resources.getString(R.string.text_agree_tou)
                val spannableString = SpannableString(text)
                // The span bounds are fixed character offsets into the resource text, here 32 to
                // 44; the text must be at least 44 characters long or setSpan throws, and a
                // reworded string moves the highlight.
                spannableString.setSpan(
                    ForegroundColorSpan(this@RegisterActivity.resources.getColor(ColorIds.text_link)),
                    32,
                    44,
                    32
                )
                spannableString.setSpan(
                    UnderlineSpan(),
                    32,
                    44,
                    32
                )
                register_edit_tou_text.text = spannableString
                // Opened with the PDPA_CONSENT page type and an empty URL and header, unlike the
                // other three texts, which pass a URL from resources.
                register_edit_tou_text.setOnClickListener {
                    openStaticPdpaPage(
                        AuditType.PDPA_CONSENT.toString(),
                        "",
                        ""
                    )
                }

                val websiteText = resources.getString(R.string.sgwebsitetermtext)
                val websiteSpannableString = SpannableString(websiteText)
                websiteSpannableString.setSpan(
                    ForegroundColorSpan(this@RegisterActivity.resources.getColor(ColorIds.text_link)),
                    0,
                    13,
                    0
                )
                websiteSpannableString.setSpan(
                    UnderlineSpan(),
                    0,
                    13,
                    0
                )
                register_edit_sgwt_text.text = websiteSpannableString
                register_edit_sgwt_text.setOnClickListener {
                    openStaticPdpaPage(
                        "Website Terms",
                        resources.getString(R.string.sgwebsitetermurl),
                        "Website Terms"
                    )
                }


                val tncText = resources.getString(R.string.sgtnctext)
                val tncSpannableString = SpannableString(tncText)
                tncSpannableString.setSpan(
                    ForegroundColorSpan(this@RegisterActivity.resources.getColor(ColorIds.text_link)),
                    34,
                    66,
                    34
                )
                tncSpannableString.setSpan(
                    UnderlineSpan(),
                    34,
                    66,
                    34
                )
                register_edit_sgtnc_text.text = tncSpannableString
                register_edit_sgtnc_text.setOnClickListener {
                    openStaticPdpaPage(
                        "Terms & Conditions (McDelivery)",
                        resources.getString(R.string.sgtncurl),
                        "Terms & Conditions (McDelivery)"
                    )
                }

                val ppfosText = resources.getString(R.string.sgprivacypolicyforonlineservicetext)
                val ppfosSpannableString = SpannableString(ppfosText)
                ppfosSpannableString.setSpan(
                    ForegroundColorSpan(this@RegisterActivity.resources.getColor(ColorIds.text_link)),
                    0,
                    34,
                    0
                )
                ppfosSpannableString.setSpan(
                    UnderlineSpan(),
                    0,
                    34,
                    0
                )
                register_edit_sgppfos_text.text = ppfosSpannableString
                register_edit_sgppfos_text.setOnClickListener {
                    openStaticPdpaPage(
                        "Privacy Policy",
                        resources.getString(R.string.sgprivacypolicyforonlineserviceurl),
                        "Privacy Policy"
                    )
                }

                // The marked-fields note is shown only for Malaysia.
                tv_marked_fields.visibility = View.GONE

            } else {
                // Malaysia drops the SMS promotion box and forces it unchecked, so
                // submitRegistration sends false for SMS.
                register_edit_receiveSMSPromotions.isChecked = false
                register_edit_receiveSMSPromotions.visibility = View.GONE
                tv_marked_fields.visibility = View.VISIBLE
            }
        } else {
            // Markets other than Singapore and Malaysia lose every TOU text view and the TOU
            // layout.
            register_edit_tou_text.visibility = View.GONE
            register_edit_sgwt_text.visibility = View.GONE
            register_edit_sgtnc_text.visibility = View.GONE
            register_edit_sgppfos_text.visibility = View.GONE
            register_edit_tou_layout.visibility = View.GONE
            tv_marked_fields.visibility = View.GONE
        }
        // With GDPR on, the GDPR block registerPage2CY is shown and both promotion boxes are
        // hidden, but their checked state is still read in submitRegistration.
        if (AppConfig.isEnabled(ConfigKey.m4d_android_user_gdpr_enabled)) {
            registerPage2CY.visibility = View.VISIBLE
            register_edit_receiveEmailPromotions.visibility = View.GONE
            register_edit_receiveSMSPromotions.visibility = View.GONE
        }
        // The listener fires only on a change, so the button's starting state comes from the
        // layout until the box is first toggled.
        register_edit_tou.setOnCheckedChangeListener { compoundButton, isChecked ->
            create_account.setEnabled(isChecked)
            if (isChecked) {
                create_account.setTextColor(ContextCompat.getColor(this, ColorIds.primary_btn_text))
            } else {
                create_account.setTextColor(ContextCompat.getColor(this, ColorIds.dim_grey_text))
            }
        }
    }


    /**
     * Prefills the guest phone number, ties the PDPA fragment's editability to the phone text,
     * sets a market-specific length limit and adds prefix handling on focus.
     */
    fun setupPhoneNumberField() {
        val customerSession = CustomerSession.getInstance()
        val phoneNumber = customerSession.getGuestPhoneNumberForRegister()
        // Null and empty numbers are both skipped, leaving the layout's text.
        if (phoneNumber != null && phoneNumber.length != 0) {
            register_edit_defaultPhoneNumberSSO.setText(phoneNumber)
        }
        // The same fragment slot is looked up twice; whichever reference is non-null receives the
        // editable state.
        if (pdpaEnabled) {

            val frg =
                supportFragmentManager.findFragmentById(R.id.register_pdpa_fragment) as PdpaFragment?
            AppLogger.debug(RegisterActivity::class.java, "frg $frg")
            val frg2 =
                supportFragmentManager.findFragmentById(R.id.register_pdpa_fragment) as PdpaFragment?
            AppLogger.debug(RegisterActivity::class.java, "frg $frg2")

            register_edit_defaultPhoneNumberSSO
                .addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                        override fun afterTextChanged(s: Editable?) {
                            // the PDPA choices can only be changed once a phone number is entered
                            val editable = !s.isNullOrEmpty()
                            if (frg == null) {
                                frg2?.setEditable(editable)
                            } else {
                                frg.setEditable(editable)
                            }
                        }
                    }
                )

            // The fragment starts locked even when a number was prefilled above, because that
            // setText ran before the watcher was attached; it unlocks on the next text change. If
            // neither lookup finds a PdpaFragment, frg2!! throws.
            if (frg == null) {
                frg2!!.setEditable(false)
            } else {
                frg.setEditable(false)
            }

        }
        // The m4d limit is used when configured; otherwise the general phone length limit applies.
        var phoneNoLengthMax = AppConfig.getInteger(AppConstants.ConfigKey.phoneNo_length_max_m4d)
        if (AppConfig.getInteger(AppConstants.ConfigKey.phoneNo_length_max_m4d) == null)
            phoneNoLengthMax = AppConfig.getInteger(AppConstants.ConfigKey.phoneNo_length_max)

        val marketId = AppConfig.getInteger(AppConstants.ConfigKey.market_id)
        // The filter limits only the typed part; validateInputs adds the 5-character prefix back.
        // For example, with a limit of 13 the user can type 8 characters and 13 are submitted.
        if (AppConstants.Market.CYPRUS.value == marketId) {
            // the "00357" prefix is shown separately, so it is not counted in the length
            register_edit_defaultPhoneNumberSSO.filters = arrayOf(InputFilter.LengthFilter(phoneNoLengthMax - 5))
            register_edit_defaultPhoneNumberSSO.prefix = "00357"
        } else {
            register_edit_defaultPhoneNumberSSO.filters = arrayOf(InputFilter.LengthFilter(phoneNoLengthMax))
        }

        // Focus handling differs by market: BAHRAIN gets a prefix typed into an empty field,
        // CYPRUS shows its separate prefix while focused, and tag manager logging runs on focus
        // when enabled.
        register_edit_defaultPhoneNumberSSO.onFocusChangeListener  =
            object: View.OnFocusChangeListener{
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if(hasFocus){
                        if(register_edit_defaultPhoneNumberSSO.text.toString().length == 0) {
                            // The BAHRAIN prefix is written into the text itself, so it counts
                            // toward the length filter and is submitted as typed.
                            if ((AppConstants.Market.BAHRAIN.value == marketId)) {
                                register_edit_defaultPhoneNumberSSO.setText("00973")
                            }
                        }
                        if(register_edit_defaultPhoneNumberSSO.text.toString().length == 0) {
                            // This runs after the BAHRAIN check, and the two markets never
                            // overlap, so the second length test sees the same empty text.
                            if ((AppConstants.Market.CYPRUS.value == marketId)) {
                                register_edit_defaultPhoneNumberSSO.setPrefixVisible(true)
                            }
                        }


                        // Runs on every focus gain when the tag manager setting is enabled; only a
                        // debug line is logged.
                        if (AppConfig.isEnabled(AppConstants.ConfigKey.google_tag_manager_enabled)) {
                            TagManager.getInstance(this@RegisterActivity)
                                .dataLayer
                            AppLogger.debug(javaClass, "GTM:mobile_number")
                        }
                    }else{
                        // On focus loss the CYPRUS prefix is hidden only if nothing was typed, so
                        // a filled field keeps showing it.
                        if(register_edit_defaultPhoneNumberSSO.text.toString().length == 0) {
                            if ((AppConstants.Market.CYPRUS.value == marketId)) {
                                register_edit_defaultPhoneNumberSSO.setPrefixVisible(false)
                            }
                        }

                    }
                }
            }
    }


    /**
     * Turns each given phrase inside the TextView's current text into a clickable span that calls
     * its listener. Each search starts one character after the previous match, so phrases must be
     * passed in the order they appear: in "Read Terms and Privacy", Terms is found at 5 and the
     * search for Privacy starts at 6 and finds it at 15.
     */
    fun TextView.setClickableLinks(
        vararg links: Pair<String, View.OnClickListener>
    ) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    link.second.onClick(widget)
                }
            }
            // The match is case-sensitive; a missing phrase gives -1 and setSpan then throws an
            // out-of-range error.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1,false)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // LinkMovementMethod is required for taps on a ClickableSpan to reach onClick; without it
        // the text would only look styled.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }



    /**
     * Only a successful result from the verification request is acted on; a failed or cancelled
     * verification leaves the user on this form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Returns REGISTER_FLOW set to true with RESULT_OK so the caller knows registration
            // and verification both finished.
            34658 -> if (resultCode == Activity.RESULT_OK) {
                val returnIntent = Intent()
                returnIntent.putExtra(IntentExtra.REGISTER_FLOW.name, true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()  // finish activity
            }
        }
    }

    /**
     * The normal back handling runs first; when opened from splash, finishAffinity also closes the
     * activities below in this task so back does not return to the splash screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (intent.getBooleanExtra("launch_registration_screen_from_splash", false)) {
            this.finishAffinity()
        }
    }


    /**
     * The login item is forced visible after inflating the menu resource, whatever the menu file
     * sets.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(MenuResources.register, menu)
        val item = menu.findItem(R.id.login)
        if (item != null) {
            item.setVisible(true)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The login item replaces this screen with a login screen, and the home item cancels
     * registration.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.login) {
            val loginIntent: Intent
            // The SSO login activity is used when mobile SSO is enabled in configuration,
            // otherwise the plain login activity.
            loginIntent = if (AppConfig.isEnabled(AppConstants.ConfigKey.mobile_sso_enabled)) {
                Intent(this, SSOLoginActivity::class.java)
            } else {
                Intent(this, LoginActivity::class.java)
            }
            // NEW_TASK with CLEAR_TOP brings an existing login instance to the front and clears
            // activities above it, and this screen finishes right after.
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(loginIntent)
            finish()
            return true
        }
        // RESULT_CANCELED is set first so a caller waiting for a result sees the cancel; without
        // SSO the app goes home, with SSO the screen just finishes back to its caller.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            if (!ssoEnabled) {
                Navigator.navigateHome(this)
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Also runs each time the menu is prepared, so the login item is shown again even if something
     * hid it after creation.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.login)
        if (item != null) {
            item.setVisible(true)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Adds show/hide toggles to the password field, from taps on its compound drawable and from
     * the show_pwd control, then applies optional live validation and the configured maximum
     * length.
     */
    fun setupPasswordField() {
        register_password_confirmation.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {

                val editText = register_password_confirmation
                if (event?.action == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right and bottom in that order, so
                    // index 2 is the right drawable and index 0 the left one.
                    if (editText.getCompoundDrawables().get(2) != null) {
                        // A release counts as a drawable tap when rawX is at or past the field's
                        // right edge minus the drawable width; with getRight 1000 and a 48-pixel
                        // icon, x of 952 or more toggles.
                        if (event.rawX >= editText.getRight() - editText.getCompoundDrawables().get(2)
                                .getBounds().width()
                        ) {
                            // The current mode is detected by class simple name, so only a
                            // PasswordTransformationMethod switches to plain single-line text; any
                            // other method switches back to masked.
                            if (editText.getTransformationMethod().javaClass.simpleName == "PasswordTransformationMethod") {
                                editText.setTransformationMethod(SingleLineTransformationMethod())
                            } else {
                                editText.setTransformationMethod(PasswordTransformationMethod())
                            }
                            // Changing the transformation method can move the cursor, so it is put
                            // back at the end of the text.
                            editText.setSelection(editText.getText().length)
                            return true
                        }
                    } else if (editText.getCompoundDrawables().get(0) != null &&
                        event.rawX - editText.getPaddingEnd() - editText.getPaddingStart() <= editText.getCompoundDrawables()
                            .get(0).getBounds().width()
                    ) {
                        // The left-drawable branch is only checked when there is no right
                        // drawable; the tap must fall within the drawable width after subtracting
                        // both paddings.
                        if (editText.getTransformationMethod().javaClass.simpleName == "PasswordTransformationMethod") {
                            editText.setTransformationMethod(SingleLineTransformationMethod())
                        } else {
                            editText.setTransformationMethod(PasswordTransformationMethod())
                        }
                        editText.setSelection(editText.getText().length)
                        return true
                    }
                }
                // Any other touch returns false so the field still handles focus, cursor placement
                // and typing.
                return false
            }

        })

        // Live validation is off unless the setting is present and true.
        if (AppConfig.isEnabledWithDefault(AppConstants.ConfigKey.password_live_validation_enabled, false)) {
            StringUtils.addPasswordValidation(register_password_confirmation, this, null)
            StringUtils.addPasswordValidation(
                register_password_confirmation,
                this,
                register_password_confirmation
            )
        }

        // A limit of zero or less leaves the field without a length filter.
        val maxLength = AppConfig.getInteger(AppConstants.ConfigKey.password_length_max)
        if (maxLength > 0) {
            register_password_confirmation.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        // The show_pwd control toggles the same field with the same name-based check, without any
        // position test.
        show_pwd.setOnClickListener(View.OnClickListener {

            val editText = register_password_confirmation
            if (editText.getTransformationMethod().javaClass.simpleName == "PasswordTransformationMethod") {
                editText.setTransformationMethod(SingleLineTransformationMethod())
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod())
            }
            editText.setSelection(editText.getText().length)
        })
    }

    /**
     * Both branches set GONE, so every view, layout or not, is removed from the layout.
     */
    fun setViewHidden(v: View) {
        if (v is LinearLayout) {
            v.visibility = View.GONE
        } else
            v.visibility = View.GONE
    }

    /**
     * Read-only fields are dimmed to 60 percent opacity and disabled rather than hidden, so their
     * content stays visible.
     */
    fun setViewReadOnly(v: View) {
        v.alpha = 0.6f
        v.isEnabled = false
    }

    /**
     * Swaps the benefit text when loyalty is enabled and picks the consent page: KOREA gets
     * page2forkorea and its consent wiring, every other market gets page2.
     */
    fun setupMarketLayout() {
        if (resources.getBoolean(R.bool.loyalty_enabled)) {
            (findViewById<TextView>(R.id.tv_register_benefit)).text = resources.getString(
                R.string.register_benefits_with_loyalty
            )
        }
        if (mMarket == Market.KOREA) {
            findViewById<LinearLayout>(R.id.page2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.page2forkorea).visibility = View.VISIBLE
            setupConsentLinks()
        } else {
            findViewById<LinearLayout>(R.id.page2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.page2forkorea).visibility = View.GONE
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all field errors are shown at
     * once; each valid value is copied into mCustomerInfo. The method then checks the market
     * consents, Korea through one summary dialog and other markets through toasts plus GDPR and
     * PDPA data, and returns the combined result.
     */
    fun validateInputs(): Boolean {
        var isValid = true

        val validator = FieldValidator.getInstance()
        validator.setContext(this)

        // The validator returns FieldValidator.VALID for a good value, or an error message that is
        // shown on the field.
        val validatedFirstName = validator.validateFirstName(
            register_edit_firstNameSSO.text.toString(), FieldRequirement.REQUIRED
        )
        if (validatedFirstName == FieldValidator.VALID) {
            mCustomerInfo.firstName = register_edit_firstNameSSO.text.toString()
            register_edit_firstNameSSO.error = null
        } else {
            register_edit_firstNameSSO.error = validatedFirstName
            isValid = false
        }

        // An empty last name is preset when this id is not recorded as editable, but a valid entry
        // below still overwrites it.
        if (!hasEditablePermission(R.id.register_lastNameSSO)) {
            mCustomerInfo.lastName = ""
        }

        // Uses the configured lastName requirement, falling back to REQUIRED when none is
        // configured.
        val validatedLastName = validator.validateLastName(
            register_lastNameSSO.text.toString(),
            AppConfig.getInstance().getFieldRequirement("lastName") ?: FieldRequirement.REQUIRED
        )
        if (validatedLastName == FieldValidator.VALID) {
            mCustomerInfo.lastName = register_lastNameSSO.text.toString()
            register_lastNameSSO.error = null
        } else {
            register_lastNameSSO.error = validatedLastName
            isValid = false
        }

        // Runs after validation, so when the setting is exactly TRUE the last name sent is a
        // single space whatever was typed.
        val lastNamePlaceholder = SettingsStore.getSetting("temp_lastname_placeholder")
        if ((lastNamePlaceholder != null) && (lastNamePlaceholder == "TRUE")) {
            mCustomerInfo.lastName = " "
        }

        var phoneNumber: String
        val marketId = AppConfig.getInteger(AppConstants.ConfigKey.market_id)
        // For CYPRUS the separately shown 5-character prefix is prepended before validation, so
        // the stored number includes it.
        if (AppConstants.Market.CYPRUS.value == marketId) {
            phoneNumber = "00357" + register_edit_defaultPhoneNumberSSO.text
        } else {
            phoneNumber = register_edit_defaultPhoneNumberSSO.text.toString()

        }
        val validatedDefaultPhoneNumber =
            validator.validatePhoneNumber(phoneNumber, FieldRequirement.REQUIRED)
        if (validatedDefaultPhoneNumber == FieldValidator.VALID) {
            mCustomerInfo.defaultPhoneNumber = phoneNumber
            register_edit_defaultPhoneNumberSSO.error = null
        } else {
            register_edit_defaultPhoneNumberSSO.error = validatedDefaultPhoneNumber
            isValid = false
        }

        val email = register_edit_emailAddressSSO.text.toString()

        val validateEmail = validator.validateEmailAddress(email, FieldRequirement.REQUIRED)
        // A locked email fails the check even when valid, and its error text is left unchanged.
        if ((validateEmail == FieldValidator.VALID) && !this.emailLocked) {
            mCustomerInfo.emailAddress = register_edit_emailAddressSSO.text.toString()
            mCustomerInfo.userName = register_edit_emailAddressSSO.text.toString()
            register_edit_emailAddressSSO.error = null
        } else {
            if (!this.emailLocked) {
                register_edit_emailAddressSSO.error = validateEmail
            }
            isValid = false
        }

        val password = register_password_confirmation.text.toString()

        // Only the one password field is validated; there is no second entry to compare it with.
        val validatedConfirmPassword = validator.validatePassword(password)
        if (validatedConfirmPassword == FieldValidator.VALID) {
            mCustomerInfo.password = password
            register_password_confirmation.error = null
        } else {
            register_password_confirmation.error = validatedConfirmPassword
            isValid = false
        }

        // validate Korea consent forms
        if (mMarket == Market.KOREA) {
            // Korea requires the TNC box, the personal data and third-party data consents and the
            // minimum-age box; the handling, oversea and optional boxes are not checked. Missing
            // ones are gathered into one dialog instead of separate toasts.
            var errorMessage = ""
            if (!register_agree_tnc.isChecked()) {
                errorMessage = getString(R.string.text_agree_tou_error_prompt)
                isValid = false
            }

            if (!register_agree_constent_personal_data.isChecked()) {
                // trimIndent drops the blank first and last lines and the shared indent, so the
                // appended piece becomes a newline and the message; with A already present and
                // message B, the result is A, a newline, then B.
                errorMessage = if (errorMessage == "") {
                    getString(R.string.text_agree_acceptance_collection_personal_data)
                } else {
                    errorMessage +
                            ("\n            \n            " +
                            getString(R.string.text_agree_acceptance_collection_personal_data) +
                            "\n            ").trimIndent()

                }
                isValid = false
            }

            if (!register_agree_constent_personal_data_3rd_party.isChecked()) {
                errorMessage = if (errorMessage == "") {
                    getString(R.string.text_agree_acceptance_transfer_personal_data_3rd_party)
                } else {
                    errorMessage +
                            ("\n            \n            " +
                            getString(R.string.text_agree_acceptance_transfer_personal_data_3rd_party) +
                            "\n            ").trimIndent()
                }
                isValid = false
            }

            if (!register_minage.isChecked()) {
                errorMessage = if (errorMessage == "") {
                    getString(R.string.text_agree_min_age_error_prompt)
                } else {
                    errorMessage +
                            ("\n            \n            " +
                            getString(R.string.text_agree_min_age_error_prompt) +
                            "\n            ").trimIndent()
                }
                isValid = false
            }

            // trimIndent reduces the header to the description followed by two newlines, leaving
            // one blank line before the error list.
            if (errorMessage != "") {
                val messageHeader = ("" +
                        "\n                " +
                        getString(R.string.text_agree_acceptance_error_description) +
                        "\n                \n                \n                ").trimIndent()
                // The title layout switches to the left-aligned title text with an alert icon; OK
                // just closes the dialog.
                val builder =
                    DialogFactory.createBuilder(
                        this,
                        StyleIds.Dialog_Mcd_leftalign
                    )
                val titleDialog = View.inflate(
                    this@RegisterActivity,
                    R.layout.custom_dialog_title, null
                ) as RelativeLayout
                (titleDialog.findViewById<TextView>(R.id.dialog_title_text)).visibility =
                    View.GONE
                (titleDialog.findViewById<TextView>(R.id.dialog_title_text_left)).visibility =
                    View.VISIBLE
                (titleDialog.findViewById<TextView>(R.id.dialog_title_text_left)).text =
                    getString(R.string.text_agree_tnp_error_msg_header)
                (titleDialog.findViewById<TextView>(R.id.dialog_title_text_left)).gravity =
                    Gravity.START
                (titleDialog.findViewById<ImageView>(R.id.dialog_title_icon)).setImageResource(
                    R.drawable.ic_dialog_alert
                )
                (titleDialog.findViewById<LinearLayout>(R.id.dialog_title_placeholder)).visibility =
                    View.VISIBLE
                builder.setCustomTitle(titleDialog)
                builder.setMessage(messageHeader + errorMessage)
                builder.setPositiveButton(R.string.ok, null)
                DialogFactory.show(builder)
            }
        } else {
            // Outside Korea the TOU box is required; with GDPR on, each accepted consent becomes a
            // CustomerOptin whose id comes from configuration.
            var isGdprEnabled = AppConfig.isEnabled(ConfigKey.m4d_android_user_gdpr_enabled)

            val customerOptinList: MutableList<CustomerOptin> =
                ArrayList<CustomerOptin>()

            // Without GDPR a TOU acceptance date is stored here, but submitRegistration replaces
            // it with its own formatted date.
            if (register_edit_tou.isChecked) {
                if (isGdprEnabled) {
                    val tcOptins = CustomerOptin()
                    tcOptins.optinId = AppConfig.getInteger(ConfigKey.gdpr_option_terms_conditions_id)
                    tcOptins.isOptedin = true
                    customerOptinList.add(tcOptins)
                } else {
                    mCustomerInfo.touAcceptanceDate = DateUtils.now().toString()
                }
            } else {
                Toast.makeText(
                    this@RegisterActivity, getString(R.string.text_agree_tou_error_prompt),
                    Toast.LENGTH_LONG
                ).show()
                isValid = false
            }

            // The age box is checked only when minAge is OPTIONAL or REQUIRED; a hidden box cannot
            // block registration.
            if (hasEditablePermission(R.id.register_edit_minAge)) {
                if (!register_edit_minAge.isChecked) {
                    Toast.makeText(
                        this@RegisterActivity,
                        getString(R.string.text_agree_min_age_error_prompt),
                        Toast.LENGTH_LONG
                    ).show()
                    isValid = false
                } else if (isGdprEnabled) {
                    val ageOption = CustomerOptin()
                    ageOption.optinId = AppConfig.getInteger(ConfigKey.gdpr_option_age_limit_id)
                    ageOption.isOptedin = true
                    customerOptinList.add(ageOption)
                }
            }

            // The personal data, offers and advertisement entries are added with whatever state
            // their boxes have, true or false.
            if (isGdprEnabled) {
                val personalDataUsage: CheckBox = register_edit_personal
                val personalDataUsageOption = CustomerOptin()
                personalDataUsageOption.optinId =
                    AppConfig.getInteger(ConfigKey.gdpr_option_personal_data_usage_id)
                personalDataUsageOption.isOptedin = personalDataUsage.isChecked
                customerOptinList.add(personalDataUsageOption)


                val recieveOffers: CheckBox = register_edit_receivePromotional
                val recieveOffersOption = CustomerOptin()
                recieveOffersOption.optinId =
                    AppConfig.getInteger(ConfigKey.gdpr_option_receive_offer_id)
                recieveOffersOption.isOptedin = recieveOffers.isChecked
                customerOptinList.add(recieveOffersOption)

                val personalisedAdvertisement: CheckBox = register_edit_personalized
                val personalisedAdvertisementOption = CustomerOptin()
                personalisedAdvertisementOption.optinId =
                    AppConfig.getInteger(ConfigKey.gdpr_option_show_adveritisement_id)
                personalisedAdvertisementOption.isOptedin = personalisedAdvertisement.isChecked
                customerOptinList.add(personalisedAdvertisementOption)
                // The list is stored only when GDPR is on; without GDPR it is built but never
                // attached.
                mCustomerInfo.customerOptin = customerOptinList


            }

            // Collects the fragment's authorization, voice and SMS choices; if no fragment is
            // found each value is passed as null.
            if (pdpaEnabled) {
                var frg =
                    supportFragmentManager.findFragmentById(R.id.register_pdpa_fragment) as PdpaFragment?
                if (frg == null) {
                    frg =
                        supportFragmentManager.findFragmentById(R.id.register_pdpa_fragment) as PdpaFragment?
                }
                val privacy = PrivacyInfo()
                privacy.setPdpaAuthorization(frg?.isPdpaAuthorization())
                privacy.setPdpaVoice(frg?.isPdpaVoice())
                privacy.setPdpaSMS(frg?.isPdpaSms())
                // One UTC timestamp is shared by all three last-modified fields, so they always
                // match.
                val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).time
                val currentUTCTime: String = StringResources.formatUtcDate(now)
                privacy.pdpaAuthLastModified = currentUTCTime
                privacy.pdpaSMSLastModified = currentUTCTime
                privacy.pdpaVoiceLastModified = currentUTCTime
                mCustomerInfo.privacyInfo = privacy
            }
        }
        // True only when no check above cleared it.
        return isValid
    }

    /**
     * Stops on failed validation, then overwrites identity fields from the views, adds language,
     * date and promotion consents, creates the progress dialog and starts the request; the outcome
     * arrives through observeRegisterResult.
     */
    fun submitRegistration() {
        if (!validateInputs()) {
            return
        }
        mCustomerInfo.preferredLanguage = LocaleUtil.getLanguageCode()
        val username: String = register_edit_emailAddressSSO.text.toString()
        val password: String = register_password_confirmation.text.toString()
        // Set after validation, so this formatted date is always the one sent, replacing any value
        // from validateInputs.
        mCustomerInfo.touAcceptanceDate = StringResources.formatDate((DateUtils.now()).time)
        mCustomerInfo.userName = username
        mCustomerInfo.emailAddress = username
        mCustomerInfo.password = password
        mCustomerInfo.firstName = register_edit_firstNameSSO.text.toString()
        mCustomerInfo.receivePromotions = register_edit_receiveEmailPromotions.isChecked
        // Consents are built from the email and SMS promotion boxes as the strings true or false
        // plus the TOU state, even when those boxes are hidden.
        mCustomerInfo.plexureConsents = PlexureConstents(
            Services(
                register_edit_receiveEmailPromotions.isChecked.toString(),
                register_edit_receiveSMSPromotions.isChecked.toString()
            ), register_edit_tou.isChecked
        )
        // Created before the request so the observer finds it initialized when the loading state
        // arrives.
        dialog = DialogFactory.getInstance().createProgressDialog(this)
        mViewModel.register(mCustomerInfo, "", "")
    }

    /**
     * Reacts to each state of the register request: loading shows the progress dialog, an error
     * dismisses it and reports the problem, and data dismisses it, saves the credentials and opens
     * verification.
     */
    fun observeRegisterResult() {
        mViewModel.registerResult.observe(
            this,
            Observer { customerInfoResource ->
                if (customerInfoResource.isLoading && !isFinishing) {
                    // A loading state that reaches a recreated instance creates the dialog here,
                    // so the later result is still shown.
                    if (!::dialog.isInitialized) dialog = DialogFactory.getInstance().createProgressDialog(this)
                    dialog.show()
                }
                // A result of a request this instance never saw loading was handled before it was recreated.
                if (!::dialog.isInitialized) return@Observer

                // An ApiException with the username-exists code shows a dialog naming the username
                // and skips the generic toast; any other error shows a toast.
                if (customerInfoResource.error != null) {
                    dismissProgress(dialog)
                    if (customerInfoResource.error is ApiException) {
                        if (customerInfoResource.error.errorCode == ErrorCode.ERROR_USERNAME_EXISTS.value
                        ) {
                            DialogFactory.createDialog(
                                this,
                                StyleIds.Dialog_Mcd,
                                getString(R.string.title_existing_mcd_user),
                                mCustomerInfo.userName
                            ).show()
                            return@Observer
                        }
                    }
                    Toast.makeText(
                        this,
                        StringUtils.getErrorMessage(customerInfoResource.error),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                // The username and password are stored before verification starts, because
                // launchVerificationActivity reads the username back from PreferenceStore.
                if (customerInfoResource.data != null) {
                    dismissProgress(dialog)

                    PreferenceStore.putString(
                        PreferenceStore.PrefKey.username,
                        mCustomerInfo.userName
                    )
                    PreferenceStore.putString(
                        PreferenceStore.PrefKey.password,
                        mCustomerInfo.password
                    )

                    launchVerificationActivity()
                }
            }
        )
    }

    /**
     * Opens the first static page whose description contains the given text; when none matches,
     * nothing happens.
     */
    fun openPageByContent(pageContent: String) {
        var pageToOpen: StaticPage? = null
        // Each page is kept only if it matches and is reset to null otherwise, so the loop ends
        // with the first match or null.
        for (p in AppConfig.getMasterData().staticPages) {
            pageToOpen = p
            if (p.description.contains(pageContent))
                break
            pageToOpen = null
        }

        if (pageToOpen != null) {
            Navigator.openPage(this, pageToOpen.pageCode)
        }

    }

    /**
     * Nothing is refreshed; the screen state comes only from onCreateContent and the listeners.
     */
    override fun refreshContent() {}

}
