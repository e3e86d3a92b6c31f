/*
 * Signs the customer in with e-mail and password, hands over to VerificationActivity for the MFA
 * code, and closes when that returns RESULT_OK. signIn runs loginUser in a ServiceTask. On success
 * it stores the MFA token, username and password in PreferenceStore, which ActivateActivity also
 * reads, and starts verification for a result. A failed login only shows the error message and
 * leaves the form as it is.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.session.SessionManager;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginResponse;

/**
 * SSO sign-in: sends e-mail and password to the backend, keeps the MFA token it answers with and
 * opens the code verification screen; closes once the code is verified.
 */
public class SSOLoginActivity extends BaseActivity {

	/**
	 * Tags the verification request so onActivityResult can tell its result apart.
	 */
	private static final int REQUEST_VERIFY = 34658;

	private EditText emailField;
	private EditText passwordField;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sso_login);
		setTitle(R.string.sso_login_title);
		emailField = (EditText) findViewById(R.id.sso_login_email);
		passwordField = (EditText) findViewById(R.id.sso_login_password);
		findViewById(R.id.sso_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	private void signIn() {
		final String username = emailField.getText().toString().trim();
		// The e-mail is trimmed but the password is not, so spaces in a password are kept as
		// typed.
		final String password = passwordField.getText().toString();

		ServiceCallback<LoginResponse> callback = new ServiceCallback<LoginResponse>(this) {
			@Override
			protected void onComplete(Throwable t, LoginResponse result) {
				if (t != null) {
					Toast.makeText(SSOLoginActivity.this, StringUtils.getErrorMessage(t), Toast.LENGTH_LONG).show();
					return;
				}
				// The password is kept alongside the username so ActivateActivity's resend can log
				// in again without asking for it.
				PreferenceStore.putString(PrefKey.mfaToken, result.getMfaToken());
				PreferenceStore.putString(PrefKey.username, username);
				PreferenceStore.putString(PrefKey.password, password);

				// The extras mark this as an SSO login and pass the e-mail to show. It is started
				// for a result so this screen can close after verification.
				Intent intent = new Intent(SSOLoginActivity.this, VerificationActivity.class);
				intent.putExtra("is_login", true);
				intent.putExtra("is_sso_enabled", true);
				intent.putExtra("activate_email", username);
				startActivityForResult(intent, REQUEST_VERIFY);
			}
		};
		callback.setProgressMessage(getString(R.string.sso_login_progress));
		TaskExecutor.execute(new ServiceTask<String, LoginResponse>(callback) {
			@Override
			protected LoginResponse run(String[] params) throws Exception {
				return SessionManager.getInstance().loginUser(params[0], params[1]);
			}
		}, username, password);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful verification closes the sign-in. A cancelled one leaves the form
		// filled for another try.
		if (requestCode == REQUEST_VERIFY && resultCode == RESULT_OK) {
			finish();
		}
	}
}
