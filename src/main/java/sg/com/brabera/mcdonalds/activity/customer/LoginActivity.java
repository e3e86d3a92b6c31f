package sg.com.brabera.mcdonalds.activity.customer;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import net.simonvt.datepicker.DatePickerDialog;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.api.captcha.CaptchaAnswer;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Hosts the classic registration wizard ({@link RegisterFragment}) and serves what it asks of its
 * activity: the captcha, the keyboard, the date of birth picker result and the back key.
 */
public class LoginActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

	/** When set, the wizard opens on the terms page. */
	public static boolean skipToTermsPage;

	private CaptchaAnswer captchaAnswer;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.login_container, new RegisterFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_container);
		if (fragment instanceof RegisterFragment) {
			((RegisterFragment) fragment).restoreCurrentPage();
		} else {
			super.onBackPressed();
		}
	}

	/** Called by the wizard after it popped itself off the back stack. */
	public void onBackStackPopped() {
		if (getSupportFragmentManager().findFragmentById(R.id.login_container) == null) {
			finish();
		}
	}

	public boolean isCaptchaRequired() {
		return AppConfig.isEnabled(ConfigKey.captcha_required);
	}

	public CaptchaAnswer getCaptchaAnswer() {
		return captchaAnswer;
	}

	/**
	 * When required, fetches a new captcha from the backend, keeps it as the current answer and shows
	 * its image in the given ImageView. The previous answer is dropped as soon as the fetch starts.
	 */
	public void loadCaptcha(final View imageView, boolean required, CaptchaAnswer current) {
		if (!required) {
			return;
		}
		captchaAnswer = null;
		ServiceCallback<CaptchaAnswer> callback = new ServiceCallback<CaptchaAnswer>(this) {
			@Override
			protected void onComplete(Throwable t, CaptchaAnswer result) {
				if (t != null) {
					Toast.makeText(LoginActivity.this, StringUtils.getErrorMessage(t), Toast.LENGTH_LONG).show();
					return;
				}
				captchaAnswer = result;
				byte[] png = result.getImage();
				((ImageView) imageView).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
			}
		};
		TaskExecutor.execute(new ServiceTask<Void, CaptchaAnswer>(callback) {
			@Override
			protected CaptchaAnswer run(Void[] params) throws Exception {
				return ApiClient.getInstance().getCaptcha();
			}
		});
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		View view = (focus != null) ? focus : getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean isShowLogoHeader() {
		return getIntent().getBooleanExtra("show_logo_header", false);
	}

	public boolean isForceShowPage1() {
		return getIntent().getBooleanExtra("force_show_page1", false);
	}

	/** Writes the picked date of birth into the wizard in the dd/MM/yyyy form. */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		EditText edit = (EditText) findViewById(R.id.register_edit_yearOfBirth);
		if (edit != null) {
			edit.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year));
		}
	}
}
