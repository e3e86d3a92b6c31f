package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.api.ApiException;
import sg.com.brabera.mcdonalds.app.BaseApplication;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static String getString(int resId) {
		return BaseApplication.getContext().getString(resId);
	}

	/** The backend's message of an ApiException; otherwise a general error text. */
	public static String getErrorMessage(Throwable t) {
		if (t instanceof ApiException && !isEmpty(t.getMessage())) {
			return t.getMessage();
		}
		return getString(R.string.core_error_general);
	}

	public static CharSequence formatTitle(String title) {
		return new SpannableString(title);
	}

	/** The text with one span over all of it. */
	public static SpannableString toSpannable(String text, Object span) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** HTML as styled display text. */
	public static Spanned toDisplayText(String html) {
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * Checks the password rules as the field is edited and shows the first broken rule as the
	 * field's error; with compareTo, a text that differs from compareTo's shows the mismatch error.
	 */
	public static void addPasswordValidation(final EditText field, final Context context, final EditText compareTo) {
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				FieldValidator validator = FieldValidator.getInstance();
				validator.setContext(context);
				String error = validator.validatePassword(s.toString());
				if (FieldValidator.VALID.equals(error) && compareTo != null
						&& !s.toString().equals(compareTo.getText().toString())) {
					error = context.getString(R.string.core_error_password_mismatch);
				}
				field.setError(FieldValidator.VALID.equals(error) ? null : error);
			}
		});
	}
}
