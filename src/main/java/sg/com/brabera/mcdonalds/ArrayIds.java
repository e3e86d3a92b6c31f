/*
 * Exposes the generated R.array ids of four string arrays as constants of this class under the
 * same names.
 */
package sg.com.brabera.mcdonalds;

public final class ArrayIds {
	public static final int ethnicity_options = R.array.ethnicity_options;
	public static final int gender_options = R.array.gender_options;
	public static final int title_options = R.array.title_options;
	public static final int tou = R.array.tou;
}
