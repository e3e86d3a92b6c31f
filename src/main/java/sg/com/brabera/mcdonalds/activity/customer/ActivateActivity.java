/*
 * Finishes account activation by checking a verification code with the backend, and can request a
 * fresh code. onCreateContent builds the message from the intent extras and wires two buttons.
 * activate validates the code locally, then runs verifyMfaCode in a ServiceTask with the code and
 * the username kept in PreferenceStore. resendCode logs in again with the stored username and
 * password. Both share showError, which sends a blocked-customer ApiException to
 * AccountLockedActivity and toasts anything else. The screen depends on an earlier step having
 * stored the username and password in PreferenceStore.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.api.ApiException;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.Navigator;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.session.SessionManager;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;
import sg.com.brabera.mcdonalds.util.AppConstants.ContactType;
import sg.com.brabera.mcdonalds.util.AppConstants.ErrorCode;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.MfaTokenResponse;

/**
 * Activates the account after a classic registration: says where the code was sent, checks the code the
 * customer enters for the stored username, keeps the tokens and goes home; can send a new code.
 */
public class ActivateActivity extends BaseActivity {

	private EditText codeField;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activate);
		Intent intent = getIntent();
		// A missing activate_type falls back to the e-mail value, so only an explicit SMS type
		// shows the SMS message. The matching extra fills the string's placeholder; a missing
		// extra is formatted as the text null.
		int type = intent.getIntExtra("activate_type", ContactType.EMAIL.getValue());
		String message;
		if (type == ContactType.SMS.getValue()) {
			message = getString(R.string.activate_sent_sms, intent.getStringExtra("activate_sms"));
		} else {
			message = getString(R.string.activate_sent_email, intent.getStringExtra("activate_email"));
		}
		((TextView) findViewById(R.id.activate_message)).setText(message);
		codeField = (EditText) findViewById(R.id.activate_code);
		findViewById(R.id.activate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activate();
			}
		});
		findViewById(R.id.activate_resend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendCode();
			}
		});
	}

	private void activate() {
		String code = codeField.getText().toString().trim();
		// validateVerificationCode returns FieldValidator.VALID for a good code and an error
		// message otherwise. On an error the message is shown on the field and no request is sent.
		String codeMessage = FieldValidator.getInstance().validateVerificationCode(code);
		if (!FieldValidator.VALID.equals(codeMessage)) {
			codeField.setError(codeMessage);
			return;
		}
		ServiceCallback<MfaTokenResponse> callback = new ServiceCallback<MfaTokenResponse>(this) {
			@Override
			protected void onComplete(Throwable t, MfaTokenResponse result) {
				// Every failure ends here, so tokens are stored and the app moves on only after a
				// successful check.
				if (t != null) {
					showError(t);
					return;
				}
				// Tokens are stored only when the response carries an access token, but the app
				// goes home in either case.
				if (result.getAccessToken() != null) {
					PreferenceStore.putString(PrefKey.authToken, result.getAccessToken());
					PreferenceStore.putString(PrefKey.refreshToken, result.getRefreshToken());
				}
				Navigator.navigateHome(ActivateActivity.this);
			}
		};
		// The progress text is set on the callback before the task is handed to TaskExecutor, as
		// every caller in these screens does.
		callback.setProgressMessage(getString(R.string.progress_load_default_message));
		// The trailing arguments become params in run: params[0] is the entered code and params[1]
		// the stored username. Their order must match verifyMfaCode's arguments.
		TaskExecutor.execute(new ServiceTask<String, MfaTokenResponse>(callback) {
			@Override
			protected MfaTokenResponse run(String[] params) throws Exception {
				return SessionManager.getInstance().verifyMfaCode(params[0], params[1]);
			}
		}, code, PreferenceStore.getString(PrefKey.username));
	}

	/** Logs in again with the stored credentials, which makes the backend send a new code. */
	private void resendCode() {
		ServiceCallback<LoginResponse> callback = new ServiceCallback<LoginResponse>(this) {
			@Override
			protected void onComplete(Throwable t, LoginResponse result) {
				if (t != null) {
					showError(t);
					return;
				}
				// The new MFA token replaces the stored one. Unlike activate, nothing else is
				// stored and the screen stays open so the customer can type the new code.
				PreferenceStore.putString(PrefKey.mfaToken, result.getMfaToken());
				Toast.makeText(ActivateActivity.this, R.string.activate_resend_activation_code_successful,
						Toast.LENGTH_LONG).show();
			}
		};
		callback.setProgressMessage(getString(R.string.progress_load_default_message));
		// params[0] is the stored username and params[1] the stored password, the same pair
		// SSOLoginActivity saves after a successful sign-in.
		TaskExecutor.execute(new ServiceTask<String, LoginResponse>(callback) {
			@Override
			protected LoginResponse run(String[] params) throws Exception {
				return SessionManager.getInstance().loginUser(params[0], params[1]);
			}
		}, PreferenceStore.getString(PrefKey.username), PreferenceStore.getString(PrefKey.password));
	}

	/** A blocked account opens the locked screen; any other error shows the backend's message. */
	private void showError(Throwable t) {
		// The instanceof test comes first, so getErrorCode is called only on an ApiException.
		// Other throwables, and ApiExceptions with any other code, fall through to the toast. The
		// locked screen opens on top of this one; this screen does not finish.
		if (t instanceof ApiException
				&& ((ApiException) t).getErrorCode() == ErrorCode.CUSTOMER_ERROR_BLOCKED.getValue()) {
			startActivity(new Intent(this, AccountLockedActivity.class));
		} else {
			Toast.makeText(this, StringUtils.getErrorMessage(t), Toast.LENGTH_LONG).show();
		}
	}
}
