/*
 * Backs a list view with a list of products that the caller supplies, inflating item_product rows
 * and filling in each product's name and price. The list is kept by reference, so later changes to
 * it show only after the adapter is notified.
 */
package sg.com.brabera.mcdonalds.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.RoundingMode;
import java.util.List;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Rows of products (name and price), in the order of the given list.
 */
public class ProductListAdapter extends BaseAdapter {

	private final Context context;

	private final List<Product> products;

	public ProductListAdapter(Context context, List<Product> products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused, and a new one is inflated only when the list view has none to
		// offer.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
		}
		// Both texts are set on every call because a recycled row still shows the previous
		// product. A null price shows as empty; any other price has two decimals rounded half up,
		// so 2.5 gives 2.50.
		Product product = products.get(position);
		((TextView) row.findViewById(R.id.item_product_name)).setText(product.getName());
		((TextView) row.findViewById(R.id.item_product_price)).setText(product.getPrice() == null ? ""
				: product.getPrice().setScale(2, RoundingMode.HALF_UP).toPlainString());
		return row;
	}
}
