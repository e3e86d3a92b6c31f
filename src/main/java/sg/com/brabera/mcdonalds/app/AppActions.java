/*
 * Maps the configured market id to its ISO 3166 country code. The id comes from AppConfig, so the
 * answer stays "" until the market configuration is loaded, and also when the id matches no
 * Market.
 */
package sg.com.brabera.mcdonalds.app;

import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.util.AppConstants;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.AppConstants.Market;

public final class AppActions {

	private static final AppActions INSTANCE = new AppActions();

	private AppActions() {
	}

	public static AppActions getInstance() {
		return INSTANCE;
	}

	/** ISO 3166 two-letter code of the configured market; "" when no market is configured. */
	public String getCountryCode() {
		// getInteger gives null for a missing or non-numeric market_id; that null is what reaches
		// findByValue.
		Market market = AppConstants.findByValue(Market.class, AppConfig.getInteger(ConfigKey.market_id));
		if (market == null) {
			return "";
		}
		switch (market) {
			case SINGAPORE:
				return "SG";
			case MALAYSIA:
				return "MY";
			case RIYADH:
				return "SA";
			case KOREA:
				return "KR";
			case CYPRUS:
				return "CY";
			case BAHRAIN:
				return "BH";
			case JORDAN:
				return "JO";
			case VIETNAM:
				return "VN";
			case JAPAN:
				return "JP";
			case TAIWAN:
				return "TW";
			case EGYPT:
				return "EG";
			case KUWAIT:
				return "KW";
			case LEBANON:
				return "LB";
			// Markets without a case here also answer "".
			default:
				return "";
		}
	}
}
