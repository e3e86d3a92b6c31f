/*
 * load fetches the catalog through ApiClient and groups the products under the categories the
 * catalog lists. It also copies each category's name onto that category's products. The new
 * collections replace the volatile fields only at the end, and loaded becomes true only after a
 * full parse, so a thrown ApiException keeps the previous menu.
 */
package sg.com.brabera.mcdonalds.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/** The menu from the backend's catalog: categories in order, and the products of each. */
public class CatalogManager {

	private static CatalogManager instance;

	/**
	 * Written by load on a background thread and read from other threads; volatile makes each new
	 * collection visible to them.
	 */
	private volatile List<DisplayCategory> categories = Collections.emptyList();
	private volatile Map<Integer, List<Product>> products = Collections.emptyMap();
	private volatile boolean loaded;

	public static synchronized CatalogManager getInstance() {
		if (instance == null) {
			instance = new CatalogManager();
		}
		return instance;
	}

	/** Fetches the catalog; blocks, so call it off the main thread. Throws ApiException. */
	public synchronized void load() {
		JSONObject catalog = ApiClient.getInstance().getCatalog();
		List<DisplayCategory> cats = new ArrayList<>();
		Map<Integer, List<Product>> byCategory = new LinkedHashMap<>();
		JSONArray a = catalog.optJSONArray("categories");
		for (int i = 0; a != null && i < a.length(); i++) {
			DisplayCategory c = DisplayCategory.fromJson(a.optJSONObject(i));
			cats.add(c);
			// Categories define the groups. A duplicate category id replaces the earlier list with
			// a new empty one, and both category entries then share it.
			byCategory.put(c.getCategoryId(), new ArrayList<Product>());
		}
		a = catalog.optJSONArray("products");
		for (int i = 0; a != null && i < a.length(); i++) {
			Product p = Product.fromJson(a.optJSONObject(i));
			List<Product> list = byCategory.get(p.getCategoryId());
			// Products whose category id is not among the listed categories are dropped.
			if (list != null) {
				list.add(p);
			}
		}
		for (DisplayCategory c : cats) {
			// byCategory holds a list for every category id added above, so this get never returns
			// null.
			for (Product p : byCategory.get(c.getCategoryId())) {
				p.setCategoryName(c.getCategoryName());
			}
		}
		categories = Collections.unmodifiableList(cats);
		// The map itself stays modifiable but is never handed out; getProductsByCategory wraps
		// each list read-only.
		products = byCategory;
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public List<DisplayCategory> getCategories() {
		return categories;
	}

	/** The category's products in catalog order; empty for an unknown category. */
	public List<Product> getProductsByCategory(int categoryId) {
		List<Product> list = products.get(categoryId);
		// An id with no category, e.g. 99, gives an empty list.
		return list == null ? Collections.<Product>emptyList() : Collections.unmodifiableList(list);
	}

	public boolean isAvailable(Product product) {
		return product.isAvailable();
	}
}
