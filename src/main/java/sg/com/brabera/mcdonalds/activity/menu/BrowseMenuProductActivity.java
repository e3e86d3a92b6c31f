/*
 * Looks up a product by the PRODUCT_CODE extra in the catalog CatalogManager already holds, and
 * shows its name, its price and the category name passed by the caller. The lookup compares codes
 * as strings, so the extra may be of any type whose text matches the product code. The result is
 * set to OK at the start, so every exit reports RESULT_OK.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.math.RoundingMode;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.manager.CatalogManager;
import sg.com.brabera.mcdonalds.util.AppConstants.IntentExtra;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Shows one catalog product: its name, price and category. Leaving by Up or Back returns
 * RESULT_OK.
 */
public class BrowseMenuProductActivity extends BaseActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_browse_menu_product);
		// Set at creation, before any lookup, so Back, Up and a product that is not found all
		// return RESULT_OK.
		setResult(RESULT_OK);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Bundle extras = getIntent().getExtras();
		// The extra is read as an Object and turned into text, so a numeric code and a String code
		// both work. With no extras, or no code, product stays null.
		Object code = (extras == null) ? null : extras.get(IntentExtra.PRODUCT_CODE.name());
		Product product = (code == null) ? null : findProduct(String.valueOf(code));

		((TextView) findViewById(R.id.browse_menu_product_category))
				.setText(getIntent().getStringExtra(IntentExtra.CATEGORY_NAME.name()));
		TextView name = (TextView) findViewById(R.id.browse_menu_product_name);
		// An unknown code shows the not-found text and returns early, so the price view keeps
		// whatever the layout gives it.
		if (product == null) {
			name.setText(R.string.browse_menu_product_not_found);
			return;
		}
		name.setText(product.getName());
		// The price is shown with two decimals, rounding half up: 3.455 becomes 3.46 and 4 becomes
		// 4.00. A null price leaves the view untouched.
		if (product.getPrice() != null) {
			((TextView) findViewById(R.id.browse_menu_product_price))
					.setText(product.getPrice().setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
	}

	private static Product findProduct(String code) {
		CatalogManager catalog = CatalogManager.getInstance();
		// Linear search over every category's products. The first match wins, so a product listed
		// in several categories is found in the first one that contains it.
		for (DisplayCategory category : catalog.getCategories()) {
			for (Product product : catalog.getProductsByCategory(category.getCategoryId())) {
				if (code.equals(String.valueOf(product.getProductCode()))) {
					return product;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow just finishes, returning to whatever screen started this one rather than to
		// a declared parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
