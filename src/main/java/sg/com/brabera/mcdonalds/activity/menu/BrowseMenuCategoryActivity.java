/*
 * Shows the loaded catalog's categories as action-bar tabs over a swipeable pager, with one
 * product-list fragment per category, and reports screen and product-list views to either the
 * Analytics helper or the Tag Manager data layer. Tabs and pager are kept in step both ways:
 * swiping selects the matching tab, and selecting a tab moves the pager and records the position
 * in static fields. The fragments' click handlers read those static positions, and the last tab is
 * restored when the product detail screen returns under request code 1. The tabsReady flag keeps
 * tracking quiet while the tabs are still being added during creation.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sg.com.brabera.mcdonalds.DrawableIds;
import sg.com.brabera.mcdonalds.LayoutIds;
import sg.com.brabera.mcdonalds.MenuResources;
import sg.com.brabera.mcdonalds.ViewIds;
import sg.com.brabera.mcdonalds.activity.order.ProductListAdapter;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.BaseFragment;
import sg.com.brabera.mcdonalds.app.Navigator;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.manager.CatalogManager;
import sg.com.brabera.mcdonalds.session.SessionManager;
import sg.com.brabera.mcdonalds.util.AppConstants;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;
import sg.com.brabera.mcdonalds.util.AppLogger;
import sg.com.brabera.mcdonalds.util.Analytics;
import sg.com.brabera.mcdonalds.util.CustomTypefaceSpan;
import sg.com.brabera.mcdonalds.util.LocaleUtil;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Activity to browse menu categories.
 */
public class BrowseMenuCategoryActivity extends BaseActivity implements ActionBar.TabListener {

	/** The view pager. */
	private ViewPager viewPager;

	/** Category pager adapter. */
	private CategoryPagerAdapter pagerAdapter;

	/**
	 * Category list from the catalog, indexed by tab and pager position; the pager adapter, the
	 * tab callbacks and the resume tracking all share it.
	 */
	private List<DisplayCategory> categories;

	/** Position of the current tab. */
	private static int currentPosition;

	/** Position of the selected category, used for tracking. */
	private static int selectedPosition;

	/**
	 * False while tabs are being added in onCreateActivity, so tab callbacks fired by addTab move
	 * the pager but send no tracking; it becomes true once every tab exists.
	 */
	private boolean tabsReady;

	/**
	 * Static, so it outlives one instance; it is reset on create and on destroy, and
	 * onTabReselected sets it so the first category's initial view is reported at most once per
	 * activity lifetime.
	 */
	private static boolean categoryViewTracked;

	private static Context activeContext;

	@Override
	protected void onCreateActivity(Bundle inBundle) {
		// Kept in a static field so the static fragment class can reach a context for the data
		// layer; the application context, so no destroyed instance is held.
		activeContext = getApplicationContext();
		tabsReady = false;

		// Every later step indexes the catalog's categories, so without a loaded catalog the
		// screen closes at once and nothing else is set up.
		if (!CatalogManager.getInstance().isLoaded()) {
			finish();
			return;
		}
		categoryViewTracked = false;

		setContentView(LayoutIds.activity_browse_menu_category);

		// If GTM is enabled then push openScreen event
		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)
				&& !Analytics.getInstance().isEnabled()) {
			// Sent only when Tag Manager is switched on and the Analytics helper is off; with the
			// helper on, the screen is reported from onResumeActivity and the tab callbacks
			// instead.
			TagManager.getInstance(this).getDataLayer()
					.pushEvent("openScreen",
							DataLayer.mapOf("customerType", SessionManager
									.getInstance().getCustomerType(), "loginStatus",
									SessionManager.getInstance().getLoginStatus(), "screenName",
									"BrowseMenuCategoryScreen"));
		}

		// Tab for menu category
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Up to API 18 the action bar gets a fixed icon; on later versions the mask clears only
		// the DISPLAY_SHOW_HOME option and leaves the other display options as they are.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setIcon(DrawableIds.ab_icon_4_3);
		}else{
			actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		}
		categories = CatalogManager.getInstance().getCategories();
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());

		// View pager to swipe between menu categories
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		viewPager.setAdapter(pagerAdapter);
		// One tab is added per adapter page, in the same order, so tab index and page index always
		// match. The first addTab also selects its tab and calls onTabSelected, which is why
		// tabsReady is still false at this point.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// Set tab title (Category Name)
			Locale currentLocale = getResources().getConfiguration().locale;
			String currentLocaleString = currentLocale.getLanguage() + "-"
					+ currentLocale.getCountry();
			// The language-country pair picks the tab font: vi-VN and el-CY use the OpenSans
			// condensed bold font, and every other locale uses the other condensed font. For
			// example, a device set to Greek in Cyprus gives "el-CY". Both branches otherwise add
			// the same tab.
			if (currentLocaleString.equals("vi-VN")
					|| currentLocaleString.equals("el-CY")) {
				SpannableString s_categoryName = StringUtils.toSpannable(
						pagerAdapter.getPageTitle(i).toString(),
						new CustomTypefaceSpan(this,
								"fonts/OpenSans-CondBold.ttf"));
				ActionBar.Tab tab = actionBar.newTab().setText(s_categoryName)
						.setTabListener(this);
				actionBar.addTab(tab);

			} else {
				SpannableString s_categoryName = StringUtils.toSpannable(
						pagerAdapter.getPageTitle(i).toString(),
						new CustomTypefaceSpan(this,
								"fonts/flamacondensed-medium-webfont.ttf"));
				ActionBar.Tab tab = actionBar.newTab().setText(s_categoryName)
						.setTabListener(this);
				actionBar.addTab(tab);
			}

		}

		// Bind swipe listener to action bar tab selection together (to ensure
		// consistent behaviour of swipe)
		tabsReady = true;
		// A swipe selects the matching tab, which runs onTabSelected; its setCurrentItem call then
		// targets the page already shown, so the pager reports no new selection and the two
		// listeners do not loop.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Scroll to the requested category tab
		viewPager.setCurrentItem(getIntent().getIntExtra(
				AppConstants.IntentExtra.CATEGORY_ID.name(), 0), true);

		// Mark the current tab on the tab bar as selected
		ActionBar.Tab tab = actionBar.getTabAt(viewPager.getCurrentItem());
		// The intent extra is used as a page index and defaults to 0. For a non-zero index, the
		// scroll fires onPageSelected, so onTabSelected runs and tracks that category. For 0,
		// addTab has already selected the tab, so select() goes to onTabReselected, which reports
		// the first category once.
		tab.select();
		// Stored so that onActivityResult can return to this tab after the product screen closes.
		currentPosition = viewPager.getCurrentItem();

	}

	@Override
	protected void onResumeActivity() {

		if(Analytics.getInstance().isEnabled()){

			// selectedPosition is static and holds the last tab selected. For example, after
			// choosing the third tab it is 2, and the reported name is "Menu-" plus that
			// category's name.
			Analytics.getInstance().trackScreen("Menu-" + categories.get(selectedPosition).getCategoryName());

		}
		// Asks the framework to rebuild the options menu, so onCreateOptionsMenu runs again.
		invalidateOptionsMenu();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.browse_menu_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, but only the home/up item navigates; other items are
        // consumed with no action.
        onHomeSelected(item.getItemId());
        return true;
    }

    public void onHomeSelected(int itemId) {
        if (itemId == android.R.id.home) {
            Navigator.navigateHome(this);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Restore the previously selected tab, or fall back to the first one
		if (requestCode == 1) {
			// Request code 1 is the one the fragments use to open the product screen. A successful
			// result returns to the last recorded tab, and any other result shows the first page.
			// Results for other request codes also return to the last tab.
			if (resultCode == Activity.RESULT_OK) {
				viewPager.setCurrentItem(BrowseMenuCategoryActivity.currentPosition);
			} else {
				viewPager.setCurrentItem(0);
			}
		} else {
			// Ensure to show previously selected tab
			viewPager.setCurrentItem(BrowseMenuCategoryActivity.currentPosition);
		}
	}

	/**
	 * Category pager adapter to entertain pager (swipe) views.
	 */
	public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Instantiates a new category pager adapter.
		 * 
		 * @param fragmentManager
		 *            the fragment manager
		 */
		public CategoryPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// The page count follows the category list, so pages, tabs and categories share one
			// index.
			return categories.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The state adapter may destroy and rebuild fragments; each new one gets the category
			// id and name through its arguments, which survive that rebuild.
			return CategoryProductsFragment.newInstance(categories
					.get(position).getCategoryId(), categories.get(position)
					.getCategoryName());
		}

		public CharSequence getPageTitle(int position) {
			Locale locale = LocaleUtil.getLocale();
			// A blank category name gives an empty title; otherwise the name is upper-cased with
			// the locale from LocaleUtil rather than the device default.
			if (StringUtils.isEmpty(categories.get(position).getCategoryName())) {
				return "";
			} else {
				return categories.get(position).getCategoryName()
						.toUpperCase(locale);
			}
		}
	}

	/**
	 * Fragment to entertain category details view.
	 */
	public static class CategoryProductsFragment extends BaseFragment { // @formatter:off

		/** The products of the category. */
		private List<Product> products;

		/** The category name. */
		private String categoryName;

		private List<DisplayCategory> categories;

		/**
		 * Builds the fragment with an arguments bundle rather than constructor parameters, because
		 * the framework needs that to recreate it; onCreateFragment reads the same two keys back.
		 */
		public static CategoryProductsFragment newInstance(int categoryId,
				String categoryName) {
			CategoryProductsFragment categoryProductsFragment = new CategoryProductsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(AppConstants.IntentExtra.CATEGORY_ID.name(),
					categoryId);
			bundle.putString(AppConstants.IntentExtra.CATEGORY_NAME.name(),
					categoryName);
			categoryProductsFragment.setArguments(bundle);
			return categoryProductsFragment;
		}

		@Override
		public void onCreateFragment(Bundle savedInstanceState) {
			// Copies the category's products into a new list owned by this fragment. The same list
			// is handed to the list adapter, so a clicked row position indexes straight into it.
			int categoryId = getArguments().getInt(
					AppConstants.IntentExtra.CATEGORY_ID.name());
			categoryName = getArguments().getString(
					AppConstants.IntentExtra.CATEGORY_NAME.name());
			List<Product> categoryProducts = CatalogManager.getInstance().getProductsByCategory(categoryId);
			products = new ArrayList<>();
			for (Product product : categoryProducts) {
				products.add(product);

			}
		}

		@Override
		protected View onCreateFragmentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(LayoutIds.fragment_product_list,
					container, false);

			// Read here for the click handler, which looks up the category name through the
			// activity's static selectedPosition and not through this fragment's own arguments.
			categories = CatalogManager.getInstance().getCategories();

			// Set adapter of list view
			ProductListAdapter adapter = new ProductListAdapter(getActivity(), products);
			ListView listView = (ListView) root
					.findViewById(ViewIds.listView_productList);
			listView.setAdapter(adapter);

			// Set item click listener to every product item
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Product product = products.get(position);

					if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled)) {
						DataLayer dataLayer = TagManager
				    			.getInstance(activeContext).getDataLayer();
						List<Map<String, Object>> variants = new ArrayList<>();
						String name = categories.get(selectedPosition)
								.getCategoryName();
						if (Analytics.getInstance().isEnabled()) {
							product.setCategoryName(name);
							Bundle itemData = Analytics.getInstance().getItemBundle(product);
							// Row positions start at 0 and the index is sent 1-based, so the third
							// row goes out as index 3 in the select_content event.
							itemData.putLong("index", position + 1);
							Bundle eCommerceData = new Bundle();
							ArrayList<Bundle> dataList = new ArrayList<Bundle>();
							dataList.add(itemData);
							eCommerceData.putParcelableArrayList("items", dataList);
							eCommerceData.putString("item_list", name);
							Analytics.getInstance().logEvent("select_content", eCommerceData);
						} else {
							// The price is rounded to two decimals half-up, so 4.455 becomes
							// "4.46" and 4.5 becomes "4.50".
							variants.add(DataLayer.mapOf(
									"name",
									product.getCartName(),
									"id",
									product.getProductCode(),
									"price",
									product.getPrice()
											.setScale(2, RoundingMode.HALF_UP)
											.toString(), "brand",
									"McD", "category", name,
									"variant",
									product.getVariationName()));

							// The click is reported as a productClick under ecommerce, with a list
							// label and the one-entry variants list built above.
							dataLayer
									.pushEvent("productClick",
											DataLayer
											.mapOf("ecommerce",
													DataLayer
															.mapOf("click",
																	DataLayer
																			.mapOf("actionField",
																					DataLayer
																							.mapOf("list",
																									"Search Results"),
																					"products",
																					variants))));
							dataLayer.push("ecommerce",
									"null");
						}

						// variants stays empty when the Analytics helper handled the click, so the
						// log then shows "[]".
						String logdata = variants.toString();
						AppLogger
								.log(getClass(),
										"GTM: ProductClick " + logdata);

					}

					// Passes the product code and this fragment's category name to the detail
					// screen.
					Intent intent = new Intent(getActivity(), BrowseMenuProductActivity.class);

					// Pass product code to show product details
					intent.putExtra(AppConstants.IntentExtra.PRODUCT_CODE.name(), product.getProductCode());
					intent.putExtra(AppConstants.IntentExtra.CATEGORY_NAME.name(), categoryName);
					
					// Started from the activity rather than the fragment, so the result reaches
					// BrowseMenuCategoryActivity.onActivityResult under request code 1.
					getActivity().startActivityForResult(intent, 1);
				}
			});

			return root;
		}

	}

	// @formatter:on

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so that the next instance can report the first category's initial
		// view again.
		categoryViewTracked = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		viewPager.setCurrentItem(tab.getPosition());
		currentPosition = tab.getPosition();
		selectedPosition = tab.getPosition();
		// Only the first tab is reported here, and only until categoryViewTracked is set;
		// reselecting any other tab just moves the pager and updates both positions.
		if (!categoryViewTracked && currentPosition == 0) {

			// The flag is set only when Tag Manager is on and the tabs are ready; otherwise a
			// later reselection of the first tab can still report it.
			if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled) && tabsReady) {
				categoryViewTracked = true;

				if (Analytics.getInstance().isEnabled()) {

					Analytics.getInstance()
							.trackScreen("Menu-" + categories.get(selectedPosition)
											.getCategoryName());

				} else {
					TagManager.getInstance(this).getDataLayer()
							.pushEvent("openScreen",
									DataLayer.mapOf("customerType",
											SessionManager
													.getInstance().getCustomerType(),
											"loginStatus",
											SessionManager.getInstance()
													.getLoginStatus(),
											"screenName",
											"OrderCategoryScreen"
													+ "-"
													+ categories
															.get(selectedPosition)
															.getCategoryName()));
				}
				String categoryName = categories
						.get(selectedPosition).getCategoryName();
				AppLogger.log(BrowseMenuCategoryActivity.class,
						"GTM: " + "OrderCategoryScreen" + " - "
								+ categoryName);

			}

			if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled) && tabsReady) {

				List<Product> products = CatalogManager.getInstance().getProductsByCategory(categories.get(selectedPosition).getCategoryId());

				List<Product> availableProducts = new ArrayList<>();
				// Unlike onTabSelected, this path reports only the products that the catalog marks
				// available.
				for (Product product : products) {
					if (CatalogManager.getInstance().isAvailable(product)) {
						availableProducts.add(product);
					}
				}
				DataLayer dataLayer = TagManager.getInstance(
		    			activeContext).getDataLayer();
				List<Map<String, Object>> variants = new ArrayList<>();
				String currentCat = CatalogManager.getInstance().getCategories()
						.get(selectedPosition).getCategoryName();
				if (Analytics.getInstance().isEnabled()) {
					Bundle bundle = new Bundle();
					// index is raised before it is used, so entries are numbered 1 to 30 and the
					// loop stops once the thirtieth is added; for example, 45 available products
					// send 30 items.
					ArrayList<Bundle> items = new ArrayList<Bundle>(30);
					int index = 0;
					// Report at most 30 items
					for (Product product : availableProducts) {
						product.setCategoryName(currentCat);
						Bundle itemData = Analytics.getInstance()
								.getItemBundle(product);
						index++;
						itemData.putLong("index", index);
						items.add(itemData);
						if (index >= 30)
							break;

					}
					bundle.putParcelableArrayList("items", items);
					bundle.putString("item_list", currentCat);

					// Send the item list event
					Analytics.getInstance().logEvent(
							"view_item_list", bundle);

				} else {

					// Tag Manager impressions start at position 0 and are not capped, so 45
					// products give positions 0 to 44.
					int index = 0;
					for (Product product : availableProducts) {
						
						
						variants.add(DataLayer.mapOf("name",product.getCartName(),
										"id",product.getProductCode(),
										"price",product.getPrice().setScale(2, RoundingMode.HALF_UP).toString(),
										"brand","McD","category",currentCat, 
										"variant",product.getVariationName(), 
										"list",currentCat,"position", index));
						index++;

					}
					dataLayer
							.pushEvent("ecomm",
									DataLayer
											.mapOf("ecommerce",
													DataLayer
															.mapOf("impressions",
																	variants)));

					dataLayer.push("ecommerce",
							"null");

				}

				AppLogger.log(BrowseMenuCategoryActivity.class,
						"GTM: OrderMenuCategoryTracking" + "----" + currentCat);

				String logdata = variants.toString();
				AppLogger.log(BrowseMenuCategoryActivity.class,
						"GTM: OrderMenuCategoryTracking" + " " + logdata);
			}

		}
	}

	/**
	 * Nothing is needed here, since the next tab's onTabSelected does the work.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Runs for taps, for swipes through onPageSelected, and for the first addTab. The pager
		// move always happens, but tracking waits for tabsReady. Both positions are stored
		// statically for resume, result handling and fragment clicks.
		viewPager.setCurrentItem(tab.getPosition());
		currentPosition = tab.getPosition();
		selectedPosition = tab.getPosition();

		// For the screen view, the Analytics helper gets "Menu-" plus the category name; otherwise
		// Tag Manager gets an openScreen whose name is the screen label, "-", and the category
		// name.
		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled) && tabsReady) {

			if (Analytics.getInstance().isEnabled()) {

				Analytics.getInstance().trackScreen(
						"Menu-" + categories.get(selectedPosition).getCategoryName());

			} else {
				TagManager.getInstance(this).getDataLayer()
						.pushEvent("openScreen",
								DataLayer.mapOf("customerType",
										SessionManager.getInstance().getCustomerType(),
										"loginStatus",
										SessionManager.getInstance().getLoginStatus(),
										"screenName",
										"BrowseMenuCategoryScreen"
												+ "-"
												+ categories.get(
														selectedPosition).getCategoryName()));
			}
			String categoryName = categories.get(selectedPosition)
					.getCategoryName();
			AppLogger.log(BrowseMenuCategoryActivity.class,
					"GTM: " + "BrowseMenuCategoryScreen" + " - "
							+ categoryName);

		}
		// Check whether Google Tag Manager is enabled
		if (AppConfig.isEnabled(ConfigKey.google_tag_manager_enabled) && tabsReady) {

			// Every product in the category is reported, with no availability filter; the products
			// are first copied into a local list.
			List<Product> products = CatalogManager.getInstance().getProductsByCategory(categories.get(selectedPosition).getCategoryId());

			List<Product> categoryProducts = new ArrayList<>();
			for (Product product : products) {
				categoryProducts.add(product);

			}
			DataLayer dataLayer = TagManager.getInstance(
	    			activeContext).getDataLayer();
			List<Map<String, Object>> variants = new ArrayList<>();
			String currentCat = CatalogManager.getInstance().getCategories()
					.get(selectedPosition).getCategoryName();
			if (Analytics.getInstance().isEnabled()) {
				Bundle bundle = new Bundle();
				ArrayList<Bundle> items = new ArrayList<Bundle>(30);
				// Uses the same numbering as onTabReselected: indices 1 to 30, after which the
				// loop stops.
				int index = 0;
				// Report at most 30 items
				for (Product product : categoryProducts) {
					product.setCategoryName(currentCat);
					Bundle itemData = Analytics.getInstance().getItemBundle(product);
					index++;
					itemData.putLong("index", index);
					items.add(itemData);
					if (index >= 30)
						break;

				}
				bundle.putParcelableArrayList("items", items);
				bundle.putString("item_list", currentCat);

				// Send the item list event
				Analytics.getInstance().logEvent(
						"view_item_list", bundle);

			} else {

				int index = 0;
				for (Product product : categoryProducts) {
					variants.add(DataLayer.mapOf("name",
							product.getCartName(), "id",
							product.getProductCode(), "price",
							product.getPrice()
									.setScale(2, RoundingMode.HALF_UP).toString(),
							"brand", "McD",
							"category", currentCat,
							"variant",
							product.getVariationName(), "list",
							currentCat, "position", index));
					index++;

				}
				// The impressions event also carries fixed event-detail fields alongside the
				// impressions list, and afterwards the ecommerce key is pushed again with the
				// string "null".
				dataLayer
						.pushEvent("ecomm",
								DataLayer
										.mapOf("eventDetails.catgory",
												"Ecommerce",
												"eventDetails.action",
												"Product Impressions",
												"eventDetails.label",
												"null",
												"eventDetails.value",
												"0",
												"ecommerce",
												DataLayer
														.mapOf("impressions",
																variants)));

				dataLayer.push("ecommerce",
						"null");

			}

			AppLogger.log(
					BrowseMenuCategoryActivity.class,
					"GTM: BrowseMenuCategoryTracking" + "----" + currentCat);

			String logdata = variants.toString();
			AppLogger.log(BrowseMenuCategoryActivity.class,
					"GTM: BrowseMenuCategoryTracking" + " " + logdata);
		}
	}

}
