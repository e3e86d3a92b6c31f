/*
 * Copies seven color resource ids from the generated R.color class into same-named constants. Each
 * value is a compile-time resource id, not a color value, so it must be resolved through the
 * resources before use.
 */
package sg.com.brabera.mcdonalds;

public final class ColorIds {
	public static final int advance_order_maintainance_error_colour = R.color.advance_order_maintainance_error_colour;
	public static final int black = R.color.black;
	public static final int dark_red_background_colour = R.color.dark_red_background_colour;
	public static final int dim_grey_text = R.color.dim_grey_text;
	public static final int primary_btn_text = R.color.primary_btn_text;
	public static final int text_link = R.color.text_link;
	public static final int text_subtitle = R.color.text_subtitle;
}
