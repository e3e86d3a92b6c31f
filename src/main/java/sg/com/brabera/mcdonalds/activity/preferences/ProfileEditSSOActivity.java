/*
 * Edits the signed-in customer's first and last name, phone number and e-mail. The fields are
 * filled from CustomerSession, checked with FieldValidator, and sent to updateProfile in a
 * ServiceTask. On success the returned CustomerInfo replaces the one in the session and the screen
 * closes. An authentication failure clears the session and goes home, and any other error is
 * toasted. The screen expects CustomerSession to hold customer info when it opens.
 */
package sg.com.brabera.mcdonalds.activity.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.api.ApiException;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.Navigator;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.data.CustomerSession;
import sg.com.brabera.mcdonalds.session.SessionManager;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;
import sg.com.brabera.mcdonalds.util.AppConstants.ErrorCode;
import sg.com.brabera.mcdonalds.util.AppConstants.FieldRequirement;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

/**
 * Profile edit screen: the signed-in customer's names, phone number and e-mail, checked and sent to
 * the backend; it closes once saved.
 */
public class ProfileEditSSOActivity extends BaseActivity {

	private EditText firstNameField;
	private EditText lastNameField;
	private EditText phoneField;
	private EditText emailField;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_profile_edit_sso);
		// Read once at creation. A null customer info would fail at the first setText below, so
		// the screen must be opened only while signed in.
		CustomerInfo customerInfo = CustomerSession.getInstance().getCustomerInfo();
		firstNameField = (EditText) findViewById(R.id.profile_edit_sso_first_name);
		lastNameField = (EditText) findViewById(R.id.profile_edit_sso_last_name);
		phoneField = (EditText) findViewById(R.id.profile_edit_sso_phone);
		emailField = (EditText) findViewById(R.id.profile_edit_sso_email);
		firstNameField.setText(customerInfo.getFirstName());
		lastNameField.setText(customerInfo.getLastName());
		phoneField.setText(customerInfo.getDefaultPhoneNumber());
		emailField.setText(customerInfo.getEmailAddress());
		findViewById(R.id.profile_edit_sso_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		FieldValidator validator = FieldValidator.getInstance();
		// The validator is a shared instance, so its context is set here before any of the
		// validate calls.
		validator.setContext(this);
		// The non-short-circuit &= checks every field and shows each field's own error at once.
		// With && the later fields would be skipped after the first failure.
		boolean valid = check(firstNameField, validator.validateFirstName(text(firstNameField), FieldRequirement.REQUIRED));
		valid &= check(lastNameField, validator.validateLastName(text(lastNameField), FieldRequirement.REQUIRED));
		valid &= check(phoneField, validator.validatePhoneNumber(text(phoneField), FieldRequirement.REQUIRED));
		valid &= check(emailField, validator.validateEmailAddress(text(emailField), FieldRequirement.REQUIRED));
		if (!valid) {
			return;
		}
		// Only the four edited values go into a new CustomerInfo; the stored profile's other
		// fields are not copied into the request.
		CustomerInfo changes = new CustomerInfo();
		changes.setFirstName(text(firstNameField));
		changes.setLastName(text(lastNameField));
		changes.setDefaultPhoneNumber(text(phoneField));
		changes.setEmailAddress(text(emailField));

		ServiceCallback<CustomerInfo> callback = new ServiceCallback<CustomerInfo>(this) {
			@Override
			protected void onComplete(Throwable t, CustomerInfo result) {
				// Checked before the generic error branch, so an auth failure never ends in just a
				// toast.
				if (t instanceof ApiException && ((ApiException) t).getErrorCode() == ErrorCode.ERROR_USER_AUTH_FAILED.getValue()) {
					// as the profile screen does: forget the session (and its token) and restart at the more menu
					SessionManager.getInstance().clearSession();
					Navigator.navigateHome(ProfileEditSSOActivity.this);
					return;
				}
				if (t != null) {
					Toast.makeText(ProfileEditSSOActivity.this, StringUtils.getErrorMessage(t), Toast.LENGTH_LONG).show();
					return;
				}
				// The backend's answer, not the local edits, becomes the session's customer info.
				CustomerSession.getInstance().setCustomerInfo(result);
				finish();
			}
		};
		callback.setProgressMessage(getString(R.string.profile_edit_sso_progress));
		// changes is passed as the single argument and arrives in run as params[0].
		TaskExecutor.execute(new ServiceTask<CustomerInfo, CustomerInfo>(callback) {
			@Override
			protected CustomerInfo run(CustomerInfo[] params) throws Exception {
				return ApiClient.getInstance().updateProfile(params[0]);
			}
		}, changes);
	}

	/** Shows the error on the field, or clears it; true when the value is valid. */
	private static boolean check(EditText field, String error) {
		// A null error clears any earlier message once the field becomes valid.
		field.setError(FieldValidator.VALID.equals(error) ? null : error);
		return FieldValidator.VALID.equals(error);
	}

	private static String text(EditText field) {
		return field.getText().toString().trim();
	}
}
