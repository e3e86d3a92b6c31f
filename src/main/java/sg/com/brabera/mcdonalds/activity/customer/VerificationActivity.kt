/*
 * Shows a screen where the user enters a verification code for the email passed in the intent.
 * Submitting checks the code locally, then, only when the SSO flag is set, verifies it on an IO
 * thread through SessionManager, stores the returned tokens and finishes with RESULT_OK. Resending
 * logs in again with the stored username and password to get a new MFA token. Both calls run as
 * coroutines on a scope tied to parentJob and the main thread, and each new launch first cancels
 * the tracked job. A blocked-customer error opens the account-locked screen, and other errors show
 * an inline error or a toast.
 */
package sg.com.brabera.mcdonalds.activity.customer

import android.app.ActionBar
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import sg.com.brabera.mcdonalds.R
import sg.com.brabera.mcdonalds.app.BaseActivity
import sg.com.brabera.mcdonalds.app.Navigator
import sg.com.brabera.mcdonalds.api.ApiException
import sg.com.brabera.mcdonalds.session.SessionManager
import sg.com.brabera.mcdonalds.util.AppConstants
import sg.com.brabera.mcdonalds.util.ButtonCustomFont
import sg.com.brabera.mcdonalds.util.DialogFactory
import sg.com.brabera.mcdonalds.util.EditTextCustomFont
import sg.com.brabera.mcdonalds.util.FieldValidator
import sg.com.brabera.mcdonalds.util.PreferenceStore
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey
import sg.com.brabera.mcdonalds.util.StringUtils
import sg.com.brabera.mcdonalds.util.TextViewCustomFont

class VerificationActivity : BaseActivity(), CoroutineScope {

    /**
     * Read from the intent; it decides whether a valid code is sent to the server and how the home
     * button leaves the screen.
     */
    private var ssoEnabled: Boolean = false
    /**
     * The one launched call being tracked; it is cancelled and replaced on each submit or resend.
     */
    private var job: Job? = null
    // The dialog of the call in flight, dismissed at destroy since a cancelled call does not dismiss it.
    private var progressDialog: ProgressDialog? = null
    /**
     * Assigned in onCreateContent before any listener can fire, and sent with the code in
     * callMFAToken.
     */
    private lateinit var mUsername: String

    /**
     * Parent of every coroutine started through scope, so cancelling scope in onDestroy cancels
     * them all.
     */
    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main

    /**
     * Built from coroutineContext, so its coroutines start on the main thread as children of
     * parentJob.
     */
    private val scope = CoroutineScope(coroutineContext)

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_verification)

        // Defaults to false when the extra is absent, and then a valid code triggers no server
        // call.
        ssoEnabled = intent.getBooleanExtra("is_sso_enabled", false)
        val isLogin = intent.getBooleanExtra("is_login", false)
        // The login flow swaps in the other resend link, but both links call resendCode.
        if (isLogin) {
            setTitle(R.string.title_sign_in)
            findViewById<TextViewCustomFont>(R.id.resend_code_login).visibility = View.VISIBLE
            findViewById<TextViewCustomFont>(R.id.resend_code).visibility = View.GONE
        }

        actionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        // The mask clears only DISPLAY_SHOW_HOME and leaves the up arrow enabled above.
        actionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME)

        mUsername = PreferenceStore.getString(PrefKey.username)
        mUsername = intent?.getStringExtra("activate_email")?.toString().toString()
        findViewById<TextViewCustomFont>(R.id.tv_email).text = mUsername

        // Gaining focus hides any earlier error so the user starts from a clean field.
        findViewById<EditTextCustomFont>(R.id.verification_code).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
                    resetCodeFieldStyle()
                }
            }
        }

        findViewById<EditTextCustomFont>(R.id.verification_code).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any edit hides the error label and restores the normal style, so an error stays
            // visible until the code changes.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
                resetCodeFieldStyle()
            }
        })

        findViewById<ButtonCustomFont>(R.id.verification_btn_submit).setOnClickListener { activateClick(it) }
        findViewById<TextViewCustomFont>(R.id.resend_code).setOnClickListener { resendCode() }
        findViewById<TextViewCustomFont>(R.id.resend_code_login).setOnClickListener { resendCode() }
    }

    override fun onAfterCreate() {
    }

    /**
     * Runs on the main thread and awaits the IO call. supervisorScope keeps the async failure from
     * cancelling this block, so the exception reaches the catch through await. Only ApiException
     * is caught, and any other exception propagates to the launched job.
     */
    suspend fun callMFAToken(token: String) {
        supervisorScope {
            progressDialog = DialogFactory.createProgressDialog(this@VerificationActivity,
                getString(R.string.progress_load_default_title),
                getString(R.string.progress_load_default_message),
                false,
                false)
            progressDialog?.show()

            val remoteCall = async(Dispatchers.IO) {
               SessionManager.getInstance().verifyMfaCode(token, mUsername)
            }

            try {
                val response = remoteCall.await()

                progressDialog?.dismiss()
                // The refresh token is stored only with a non-null access token, but the screen
                // still finishes with RESULT_OK either way.
                response.accessToken?.let { accessToken ->
                    PreferenceStore.putString(PrefKey.authToken, accessToken)
                    PreferenceStore.putString(PrefKey.refreshToken, response.refreshToken)
                }
                // The empty intent carries no data; the caller only sees RESULT_OK.
                val returnIntent = Intent()
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } catch(ex: ApiException) {
                progressDialog?.dismiss()
                // The locked screen is opened on top, and this activity stays open underneath it.
                if (ex.errorCode == AppConstants.ErrorCode.CUSTOMER_ERROR_BLOCKED.value) {
                    openAccountLocked()
                } else {
                    // Stay on verification page
                    findViewById<TextViewCustomFont>(R.id.tv_code_error).text = getString(R.string.error_invalid_otp)
                    findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.VISIBLE
                    showCodeFieldError()
                }
            } finally {
                // Cancels and waits for the IO child, which matters when await was interrupted by
                // cancellation before the call finished.
                remoteCall.cancelAndJoin()
            }
        }
    }

    /**
     * Gets a new code by repeating the login with the stored credentials. It reads
     * PrefKey.username rather than mUsername.
     */
    suspend fun callResendCode() {
        supervisorScope {
            progressDialog = DialogFactory.createProgressDialog(this@VerificationActivity,
                getString(R.string.progress_load_default_title),
                getString(R.string.progress_load_default_message),
                false,
                false)
            progressDialog?.show()

            val remoteCall = async(Dispatchers.IO) {
                val username = PreferenceStore.getString(PrefKey.username)
                val password = PreferenceStore.getString(PrefKey.password)
                SessionManager.getInstance().loginUser(username, password)
            }

            try {
                val response = remoteCall.await()

                val token = response.mfaToken
                // Replaces the stored MFA token with the one from this response.
                PreferenceStore.putString(PrefKey.mfaToken, token)

                progressDialog?.dismiss()
                Toast.makeText(this@VerificationActivity, getString(R.string.activate_resend_activation_code_successful), Toast.LENGTH_LONG).show()

            } catch(ex: ApiException) {
                progressDialog?.dismiss()
                if (ex.errorCode == AppConstants.ErrorCode.CUSTOMER_ERROR_BLOCKED.value) {
                    openAccountLocked()
                } else {
                    Toast.makeText(this@VerificationActivity, StringUtils.getErrorMessage(ex), Toast.LENGTH_LONG).show()
                }
            } finally {
                remoteCall.cancelAndJoin()
            }
        }
    }

    /**
     * Clears the error state, cancels any verification or resend still running, and starts a fresh
     * resend.
     */
    fun resendCode() {
        findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
        resetCodeFieldStyle()

        cancelPendingJob()
        job = scope.launch {
            callResendCode()
        }
    }

    fun activateClick(view: View) {
        findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.GONE
        resetCodeFieldStyle()

        var isValidForm = true

        val code = findViewById<EditTextCustomFont>(R.id.verification_code).text.toString()

        // Any result other than FieldValidator.VALID is set as the field error, and the label
        // always shows the generic invalid-code text.
        val codeMessage = FieldValidator.getInstance().validateVerificationCode(code)
        if (codeMessage != FieldValidator.VALID) {
            isValidForm = false
            findViewById<EditTextCustomFont>(R.id.verification_code).error = codeMessage
            findViewById<TextViewCustomFont>(R.id.tv_code_error).text = getString(R.string.error_invalid_otp)
            findViewById<TextViewCustomFont>(R.id.tv_code_error).visibility = View.VISIBLE
            showCodeFieldError()
        }

        if (!isValidForm) {
            return
        }

        // With SSO off, a valid code ends here and nothing is sent.
        if (ssoEnabled && !TextUtils.isEmpty(code)) {
            cancelPendingJob()
            job = scope.launch {
                callMFAToken(code)
            }
       }
    }

    fun resetCodeFieldStyle() {
        // setTextAppearance(int) needs API 23. Older versions use the overload that takes a
        // Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(R.style.McdEditFieldBlack)
        } else {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(this, R.style.McdEditFieldBlack)
        }
    }

    fun showCodeFieldError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(R.style.McdEditFieldError)
        } else {
            findViewById<EditTextCustomFont>(R.id.verification_code).setTextAppearance(this, R.style.McdEditFieldError)
        }
    }

    fun openAccountLocked() {
        val accountLockedIntent = Intent(this, AccountLockedActivity::class.java)
        this@VerificationActivity.startActivity(accountLockedIntent)
    }

    /**
     * cancel only requests cancellation. The call functions' finally blocks still run to cancel
     * and join their IO child.
     */
    fun cancelPendingJob() {
        job?.run {
            cancel()
        }
        job = null
    }

    override fun onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.verification, menu)
        // The submit item is forced visible whatever the menu resource declares.
        menu.findItem(R.id.submit)?.run {
            isVisible = true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The dialog is dismissed before the window is torn down. Cancelling scope afterwards
        // stops pending calls from touching views or finishing a destroyed activity.
        progressDialog?.dismiss()
        super.onDestroy()
        scope.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The menu item goes through the same validation as the on-screen button.
            R.id.submit -> {
                val button = findViewById<ButtonCustomFont>(R.id.verification_btn_submit)
                activateClick(button)
                return true
            }
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                // Both branches return RESULT_CANCELED. Without SSO, Navigator handles
                // up-navigation; with SSO, the activity just finishes back to its caller.
                if (!ssoEnabled) {
                    Navigator.navigateUp(this)
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Visibility is set again each time the menu is prepared, matching onCreateOptionsMenu.
        menu?.findItem(R.id.submit)?.isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }
}
