/*
 * Holds the enums whose constants map to integers shared with the backend and the configuration.
 * Each enum implements Valued, so findByValue can turn a received or stored number back into its
 * constant. Some enums store explicit numbers; the rest return their ordinal, so their numbers
 * depend on declaration order. Market and AgeLimitMarket list the same markets in the same order
 * but store different numbers: market ids in one, minimum ages in the other.
 */
package sg.com.brabera.mcdonalds.util;

public final class AppConstants {

	private AppConstants() {
	}

	/** Implemented by every enum here: the id the backend and configuration use. */
	public interface Valued {
		int getValue();
	}

	/** The constant of {@code type} whose value is {@code value}, or null. */
	public static <T extends Enum<T>> T findByValue(Class<T> type, Integer value) {
		// A null value gives null instead of failing when it is unboxed.
		if (value == null) {
			return null;
		}
		// The scan runs in declaration order, so when values repeat the first constant wins;
		// findByValue(AgeLimitMarket.class, 13) returns SINGAPORE.
		for (T constant : type.getEnumConstants()) {
			// The cast fails for an enum that does not implement Valued; every enum in this class
			// implements it.
			if (((Valued) constant).getValue() == value.intValue()) {
				return constant;
			}
		}
		return null;
	}

	/** The app follows the device locale; screens may switch it. */
	public static boolean isLocaleFixed() {
		return false;
	}

	public enum Market implements Valued {
		/**
		 * Ids run from 1 to 13 in declaration order, so findByValue(Market.class, 3) gives RIYADH.
		 */
		SINGAPORE(1), MALAYSIA(2), RIYADH(3), KOREA(4), CYPRUS(5), BAHRAIN(6), JORDAN(7), VIETNAM(8), JAPAN(9),
		TAIWAN(10), EGYPT(11), KUWAIT(12), LEBANON(13);

		private final int value;

		Market(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	/** Minimum customer age in years per market. */
	public enum AgeLimitMarket implements Valued {
		/**
		 * The constants follow Market's names and order, so both enums can be matched by name; the
		 * values here are ages, not ids.
		 */
		SINGAPORE(13), MALAYSIA(13), RIYADH(13), KOREA(14), CYPRUS(14), BAHRAIN(18), JORDAN(18), VIETNAM(16), JAPAN(13),
		TAIWAN(13), EGYPT(13), KUWAIT(18), LEBANON(13);

		private final int value;

		AgeLimitMarket(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	public enum ErrorCode implements Valued {
		/**
		 * All codes are negative, from -1001 to -1010 in declaration order.
		 */
		ERROR_USERNAME_EXISTS(-1001), CUSTOMER_NOT_ACTIVATED(-1002), ERROR_CUSTOMER_NOT_ACTIVATED(-1003),
		CUSTOMER_ERROR_BLOCKED(-1004), ERROR_USER_AUTH_FAILED(-1005), ERROR_INVALID_CODE(-1006),
		ERROR_INVALID_CREDENTIALS(-1007), ERROR_INVALID_CAPTCHA(-1008), ERROR_VALIDATION(-1009), ERROR_NOT_FOUND(-1010);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	public enum ContactType implements Valued {
		EMAIL(1), SMS(2);

		private final int value;

		ContactType(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	public enum PageType implements Valued {
		WEBPAGE(-1);

		private final int value;

		PageType(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}

	public enum FieldRequirement implements Valued {
		/**
		 * Values are ordinals, HIDDEN 0 to REQUIRED 3, so reordering these constants changes the
		 * numbers they map to.
		 */
		HIDDEN, READ, OPTIONAL, REQUIRED;

		@Override
		public int getValue() {
			return ordinal();
		}
	}

	public enum AuditType implements Valued {
		/**
		 * Values are ordinals, TERMS_AND_CONDITIONS 0 to PDPA_CONSENT 9; inserting a constant
		 * shifts every later value.
		 */
		TERMS_AND_CONDITIONS, PERSONAL_DATA_USE, PERSONAL_DATA_USE_OPT, PERSONAL_DATA_OUTSOURCING,
		PERSONAL_DATA_THIRD_PARTY, PERSONAL_DATA_THIRD_PARTY_OPT, PERSONAL_DATA_OVERSEAS_OPT, AGE_FOURTEEN_ABOVE,
		RECEIVE_OFFERS, PDPA_CONSENT;

		@Override
		public int getValue() {
			return ordinal();
		}
	}

	public enum IntentExtra implements Valued {
		/**
		 * Values are ordinals 0 to 4 in declaration order.
		 */
		CATEGORY_ID, CATEGORY_NAME, GUEST_CHECKOUT, PRODUCT_CODE, REGISTER_FLOW;

		@Override
		public int getValue() {
			return ordinal();
		}
	}

	/** Keys of the market configuration ("about"). */
	public enum ConfigKey implements Valued {
		/**
		 * The 28 keys take ordinals 0 to 27 in declaration order, so adding a key in the middle
		 * shifts the values of all later keys.
		 */
		captcha_required,
		email_disclaimer_message_enable,
		firebase_analytics_enabled,
		gdpr_option_age_limit_id,
		gdpr_option_personal_data_usage_id,
		gdpr_option_receive_offer_id,
		gdpr_option_show_adveritisement_id,
		gdpr_option_terms_conditions_id,
		global_alignment_enabled,
		google_tag_manager_enabled,
		kochava_enabled,
		m4d_android_user_gdpr_enabled,
		market_id,
		mobile_guest_order_enabled,
		mobile_guidance_text_display,
		mobile_register_additional_link,
		mobile_sso_enabled,
		notification_options_display,
		password_digit_min,
		password_length_max,
		password_length_min,
		password_live_validation_enabled,
		password_lowercase_min,
		password_uppercase_min,
		pdpa_enabled,
		phoneNo_length_max,
		phoneNo_length_max_m4d,
		supported_languages;

		@Override
		public int getValue() {
			return ordinal();
		}
	}
}
