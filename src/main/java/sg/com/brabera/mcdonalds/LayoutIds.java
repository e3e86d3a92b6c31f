/*
 * Mirrors six layout resource ids from R.layout under the same names. The values are ids to pass
 * to setContentView or an inflater, not views.
 */
package sg.com.brabera.mcdonalds;

public final class LayoutIds {
	public static final int activity_browse_menu_category = R.layout.activity_browse_menu_category;
	public static final int custom_dialog_title = R.layout.custom_dialog_title;
	public static final int custom_radio_button = R.layout.custom_radio_button;
	public static final int fragment_product_list = R.layout.fragment_product_list;
	public static final int fragment_register = R.layout.fragment_register;
	public static final int fragment_register_tou_link = R.layout.fragment_register_tou_link;
}
