package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.util.Patterns;

import java.util.Calendar;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseApplication;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.AppConstants.FieldRequirement;

/**
 * Checks the customer's form fields. Each check returns {@link #VALID} or the error text to show.
 * A field that is hidden or read-only is not checked; an empty optional field is valid; a null
 * requirement counts as optional.
 */
public final class FieldValidator {

	public static final String VALID = "";

	/** Characters a name may not contain. */
	private static final String FORBIDDEN_NAME_CHARS = ",<>'";
	/** Fewest digits of a phone number, not counting a leading "00" or "+". */
	private static final int PHONE_DIGITS_MIN = 7;

	private static final FieldValidator INSTANCE = new FieldValidator();

	private Context context;

	private FieldValidator() {
	}

	public static FieldValidator getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String validateTitle(String value, FieldRequirement requirement) {
		String presence = checkPresence(value, requirement);
		return presence != null ? presence : VALID;
	}

	public String validateFirstName(String value, FieldRequirement requirement) {
		return validateName(value, requirement);
	}

	public String validateMiddleName(String value, FieldRequirement requirement) {
		return validateName(value, requirement);
	}

	public String validateLastName(String value, FieldRequirement requirement) {
		return validateName(value, requirement);
	}

	public String validateNickName(String value, FieldRequirement requirement) {
		return validateName(value, requirement);
	}

	public String validateEmailAddress(String value, FieldRequirement requirement) {
		String presence = checkPresence(value, requirement);
		if (presence != null) {
			return presence;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()) {
			return text(R.string.core_error_email);
		}
		return VALID;
	}

	/**
	 * Digits with an optional leading "00" or "+"; the whole text no longer than the configured
	 * phoneNo_length_max_m4d (or else phoneNo_length_max).
	 */
	public String validatePhoneNumber(String value, FieldRequirement requirement) {
		String presence = checkPresence(value, requirement);
		if (presence != null) {
			return presence;
		}
		String number = value.trim();
		if (!number.matches("(\\+|00)?\\d+")) {
			return text(R.string.core_error_phone);
		}
		String digits = number.startsWith("+") ? number.substring(1)
				: number.startsWith("00") ? number.substring(2) : number;
		Integer max = AppConfig.getInteger(ConfigKey.phoneNo_length_max_m4d);
		if (max == null) {
			max = AppConfig.getInteger(ConfigKey.phoneNo_length_max);
		}
		if (digits.length() < PHONE_DIGITS_MIN || (max != null && number.length() > max)) {
			return text(R.string.core_error_phone);
		}
		return VALID;
	}

	/** The password rules of the configuration; a rule it does not set does not apply. */
	public String validatePassword(String value) {
		if (value == null || value.isEmpty()) {
			return text(R.string.core_error_required);
		}
		int min = configured(ConfigKey.password_length_min);
		Integer max = AppConfig.getInteger(ConfigKey.password_length_max);
		if (value.length() < min) {
			return text(R.string.core_error_password_too_short, min);
		}
		if (max != null && value.length() > max) {
			return text(R.string.core_error_password_too_long, max);
		}
		int digits = 0;
		int upper = 0;
		int lower = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isDigit(c)) {
				digits++;
			} else if (Character.isUpperCase(c)) {
				upper++;
			} else if (Character.isLowerCase(c)) {
				lower++;
			}
		}
		int digitMin = configured(ConfigKey.password_digit_min);
		if (digits < digitMin) {
			return text(R.string.core_error_password_digits, digitMin);
		}
		int upperMin = configured(ConfigKey.password_uppercase_min);
		if (upper < upperMin) {
			return text(R.string.core_error_password_uppercase, upperMin);
		}
		int lowerMin = configured(ConfigKey.password_lowercase_min);
		if (lower < lowerMin) {
			return text(R.string.core_error_password_lowercase, lowerMin);
		}
		return VALID;
	}

	/** A real day in "dd/MM/yyyy", not in the future. */
	public String validateDateOfBirth(String value, FieldRequirement requirement) {
		String presence = checkPresence(value, requirement);
		if (presence != null) {
			return presence;
		}
		Calendar date = DateUtils.parse(value);
		if (date == null || date.after(DateUtils.now())) {
			return text(R.string.core_error_date);
		}
		return VALID;
	}

	/** At least 4 characters, without spaces or the characters forbidden in names. */
	public String validateUserName(String value, FieldRequirement requirement) {
		String presence = checkPresence(value, requirement);
		if (presence != null) {
			return presence;
		}
		if (!value.matches("[^\\s,<>']{4,}")) {
			return text(R.string.core_error_username);
		}
		return VALID;
	}

	public String validateCaptcha(String value) {
		if (value == null || value.trim().isEmpty()) {
			return text(R.string.core_error_captcha);
		}
		return VALID;
	}

	/** Exactly six digits. */
	public String validateVerificationCode(String value) {
		if (value == null || !value.matches("\\d{6}")) {
			return text(R.string.core_error_verification_code);
		}
		return VALID;
	}

	private String validateName(String value, FieldRequirement requirement) {
		String presence = checkPresence(value, requirement);
		if (presence != null) {
			return presence;
		}
		for (int i = 0; i < value.length(); i++) {
			if (FORBIDDEN_NAME_CHARS.indexOf(value.charAt(i)) >= 0) {
				return text(R.string.core_error_name);
			}
		}
		return VALID;
	}

	/**
	 * VALID when the field needs no further check (hidden, read-only, or empty and optional), the
	 * required error when it is empty and required, null when its content is to be checked.
	 */
	private String checkPresence(String value, FieldRequirement requirement) {
		if (requirement == FieldRequirement.HIDDEN || requirement == FieldRequirement.READ) {
			return VALID;
		}
		if (value == null || value.trim().isEmpty()) {
			return requirement == FieldRequirement.REQUIRED ? text(R.string.core_error_required) : VALID;
		}
		return null;
	}

	private static int configured(ConfigKey key) {
		Integer value = AppConfig.getInteger(key);
		return value == null ? 0 : value;
	}

	private String text(int resId, Object... args) {
		Context c = context != null ? context : BaseApplication.getContext();
		return c.getString(resId, args);
	}
}
