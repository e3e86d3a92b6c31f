package sg.com.brabera.mcdonalds.activity.preferences;

/** Holder of {@link Option}, a configured choice (for example a notification channel). */
public final class PreferenceOptions {

	private PreferenceOptions() {
	}

	public static class Option {

		private final Integer value;
		private final String name;

		public Option(Integer value, String name) {
			this.value = value;
			this.name = name;
		}

		public Integer getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}
}
