/*
 * Exposes two R.style ids as constants named exactly like the styles.
 */
package sg.com.brabera.mcdonalds;

public final class StyleIds {
	public static final int Dialog_Mcd = R.style.Dialog_Mcd;
	public static final int Dialog_Mcd_leftalign = R.style.Dialog_Mcd_leftalign;
}
