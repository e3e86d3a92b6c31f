/*
 * Has no setters, so its values come only from fromJson: a missing categoryId reads as 0 through
 * optInt, and the name is read through Json.str.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

/** A menu category as the catalog lists it. */
public class DisplayCategory {

	private int categoryId;
	private String categoryName;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public static DisplayCategory fromJson(JSONObject o) {
		DisplayCategory c = new DisplayCategory();
		c.categoryId = o.optInt("categoryId");
		c.categoryName = Json.str(o, "categoryName");
		return c;
	}
}
