package sg.com.brabera.mcdonalds.util;

import java.util.Locale;

/** Language codes in the "en-SG" form. */
public final class LocaleUtil {

	private LocaleUtil() {
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static String getLanguageCode() {
		return toLanguageCode(getLocale());
	}

	public static String toLanguageCode(Locale locale) {
		if (locale.getCountry().isEmpty()) {
			return locale.getLanguage();
		}
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/** "en-SG" (or "en_SG") to {"en", "SG"}; a code without a country gives {"en", ""}. */
	public static String[] splitLocale(String code) {
		String[] parts = code.trim().split("[-_]", 2);
		return new String[] { parts[0], parts.length > 1 ? parts[1] : "" };
	}
}
