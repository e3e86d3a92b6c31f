package sg.com.brabera.mcdonalds.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import sg.com.brabera.mcdonalds.BackendTestCase;
import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.activity.home.MoreMenuActivity;
import sg.com.brabera.mcdonalds.manager.CatalogManager;
import sg.com.brabera.mcdonalds.util.AppConstants.IntentExtra;
import sg.com.brabera.mcdonalds.util.CustomTypefaceSpan;

/** The menu browser over the catalog the stand-in serves: tabs, product lists, a product tap, tracking. */
public class BrowseMenuCategoryActivityTest extends BackendTestCase {

	@Test
	public void menuShowsCatalogAndOpensTappedProduct() {
		BrowseMenuCategoryActivity menu = open("SG", 0);
		ActionBar bar = menu.getActionBar();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < bar.getTabCount(); i++) {
			CharSequence title = bar.getTabAt(i).getText();
			titles.add(title.toString());
			// Each tab title must be a Spanned carrying exactly one CustomTypefaceSpan over its
			// whole text.
			assertEquals(1, ((Spanned) title).getSpans(0, title.length(), CustomTypefaceSpan.class).length);
		}
		assertEquals("[BURGERS, CHICKEN, BREAKFAST, DRINKS]", titles.toString());
		assertEquals(0, bar.getSelectedNavigationIndex());
		// first reselection of the first tab: screen and impressions of the available products only
		String pushes = logs("DataLayer");
		assertTrue(pushes.contains("screenName=OrderCategoryScreen-Burgers}"));
		assertTrue(pushes.contains("name=Double Cheeseburger") && !pushes.contains("McSpicy"));

		ListView list = page(menu);
		// Builds the first three rows from the adapter and joins name and price with '|', so a
		// fourth product would not show up here.
		assertEquals("Big Mac 6.50|McChicken 4.90|Filet-O-Fish 4.80|", rows(list, 3));
		// Position 1 is McChicken, so the productClick push must carry id 102, price 4.90 and the
		// list name "Search Results".
		click(list, 1);
		assertTrue(logs("DataLayer").contains("pushEvent productClick {ecommerce={click={actionField={list=Search Results}, "
				+ "products=[{name=McChicken, id=102, price=4.90, brand=McD, category=Burgers"));
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// A default of 0 makes a missing product code fail the check instead of throwing.
		assertEquals(102, started.intent.getIntExtra(IntentExtra.PRODUCT_CODE.name(), 0));
		// The product screen is built from the very intent the menu started, so it shows what that
		// extra selects.
		Activity product = Robolectric.buildActivity(BrowseMenuProductActivity.class, started.intent).setup().get();
		assertEquals("Burgers McChicken 4.90", text(product, R.id.browse_menu_product_category) + " "
				+ text(product, R.id.browse_menu_product_name) + " " + text(product, R.id.browse_menu_product_price));
	}

	@Test
	@Config(qualifiers = "vi-rVN")
	public void tabsFollowPagerAndResultPicksTab() {
		// Opening at category 1 must select page 1 and tab 1; the two calls below check that pager
		// and tabs follow each other both ways.
		BrowseMenuCategoryActivity menu = open("VN", 1);
		ViewPager pager = menu.findViewById(R.id.pager);
		ActionBar bar = menu.getActionBar();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, bar.getSelectedNavigationIndex());
		pager.setCurrentItem(2);
		assertEquals(2, bar.getSelectedNavigationIndex());
		bar.getTabAt(3).select();
		assertEquals(3, pager.getCurrentItem());
		String pushes = logs("DataLayer");
		// The Vietnamese build reports "BrowseMenuCategoryScreen-" where the Singapore build above
		// reports "OrderCategoryScreen-".
		assertTrue(pushes.contains("screenName=BrowseMenuCategoryScreen-Drinks}"));
		assertTrue(pushes.contains("eventDetails.action=Product Impressions") && pushes.contains("name=Mineral Water"));

		ListView list = page(menu);
		click(list, 0);
		// A RESULT_OK from the product screen leaves the pager on page 3, while the
		// RESULT_CANCELED below moves both pager and tabs back to page 0.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(3, pager.getCurrentItem());
		click(list, 0);
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, bar.getSelectedNavigationIndex());

		// The home button starts MoreMenuActivity and finishes the menu.
		shadowOf(menu).clickMenuItem(android.R.id.home);
		assertEquals(MoreMenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void analyticsReportsAtMostThirtyItems() {
		// The market is set here, so open is given null and keeps it; its reloadConfig still picks
		// up the analytics flag set on the next line.
		backend.setMarket("SG");
		backend.setConfig("firebase_analytics_enabled", true);
		BrowseMenuCategoryActivity menu = open(null, 3);
		String events = logs("Analytics");
		String list = events.substring(events.indexOf("view_item_list {item_list=Drinks, items=["));
		list = list.substring(0, list.indexOf('\n'));
		// Splitting on "item_id=" gives one more part than there are items, so 31 parts means 30
		// items in the view_item_list line.
		assertEquals(30, list.split("item_id=").length - 1);
		assertTrue(list.contains("{index=30, item_brand=McD, item_category=Drinks, item_id=430,"));
		assertTrue(events.contains("screen_view {screen_name=Menu-Drinks}"));

		// Position 32 lies past the 30 items reported, yet its select_content still names it:
		// index 33 and item id 433, so the index counts from one.
		click(page(menu), 32);
		assertTrue(logs("Analytics").contains("select_content {item_list=Drinks, items=[{index=33, item_brand=McD, "
				+ "item_category=Drinks, item_id=433"));
		// With the analytics flag on, no productClick goes to the DataLayer log.
		assertFalse(logs("DataLayer").contains("productClick"));
	}

	@Test
	public void closesWithoutCatalog() throws Exception {
		Field instance = CatalogManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulls the static field "instance" by reflection, and the activity below is built without
		// any load on the catalog manager.
		instance.set(null, null);
		loadMarket("SG");
		assertTrue(Robolectric.buildActivity(BrowseMenuCategoryActivity.class).setup().get().isFinishing());
		assertTrue(logs("DataLayer").isEmpty());
	}

	private BrowseMenuCategoryActivity open(String market, int categoryId) {
		if (market != null) {
			backend.setMarket(market);
		}
		reloadConfig();
		// The catalog must be loaded before the activity is built, or the check below fails
		// because the screen finishes.
		CatalogManager.getInstance().load();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseMenuCategoryActivity.class)
				.putExtra(IntentExtra.CATEGORY_ID.name(), categoryId);
		BrowseMenuCategoryActivity menu = Robolectric.buildActivity(BrowseMenuCategoryActivity.class, intent).setup().get();
		assertFalse(menu.isFinishing());
		return menu;
	}

	private static ListView page(BrowseMenuCategoryActivity menu) {
		for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
			// Takes the first fragment that reports its menu visible as the page on screen, and
			// fails with an AssertionError if none does.
			if (f.isMenuVisible()) {
				return (ListView) f.getView();
			}
		}
		throw new AssertionError("no page shown");
	}

	private static void click(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row, and the position also serves
		// as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String rows(ListView list, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.item_product_name)).append(' ').append(text(row, R.id.item_product_price)).append('|');
		}
		return sb.toString();
	}

	private static String text(Object parent, int id) {
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: ((android.view.View) parent).findViewById(id))).getText());
	}

	private static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		// Each log message for the tag goes on its own line, so a tag with no logs gives an empty
		// string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}
}
