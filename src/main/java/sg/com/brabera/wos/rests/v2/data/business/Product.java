/*
 * Filled only by fromJson; categoryName is the one field that can be changed afterwards.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.math.BigDecimal;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

/** A menu product of the catalog. */
public class Product {

	private int productCode;
	private String name;
	private String cartName;
	private BigDecimal price;
	private String variationName;
	private int categoryId;
	private String categoryName;
	private boolean available;

	public int getProductCode() {
		return productCode;
	}

	public String getName() {
		return name;
	}

	public String getCartName() {
		return cartName;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getVariationName() {
		return variationName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isAvailable() {
		return available;
	}

	public static Product fromJson(JSONObject o) {
		Product p = new Product();
		p.productCode = o.optInt("productCode");
		p.name = Json.str(o, "name");
		p.cartName = Json.str(o, "cartName");
		// Parses the price from its string form into a BigDecimal, which keeps decimal digits
		// exact: "3.50" gives 3.50 with scale 2. A missing price becomes "0". Text that is not a
		// number makes the constructor throw NumberFormatException.
		p.price = new BigDecimal(o.optString("price", "0"));
		p.variationName = Json.str(o, "variationName");
		p.categoryId = o.optInt("categoryId");
		p.categoryName = Json.str(o, "categoryName");
		// A missing key means the product is available. This differs from the one-argument
		// optBoolean used elsewhere, which gives false.
		p.available = o.optBoolean("available", true);
		return p;
	}
}
