/*
 * Exposes the R.menu ids of two menu resources under their own names.
 */
package sg.com.brabera.mcdonalds;

public final class MenuResources {
	public static final int browse_menu_category = R.menu.browse_menu_category;
	public static final int register = R.menu.register;
}
