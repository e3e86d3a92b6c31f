/*
 * Reads a page entry from JSON into fields with getters only: a missing pageCode becomes 0 through
 * optInt, and description and url go through Json.str.
 */
package sg.com.brabera.wos.rests.v2.data;

import org.json.JSONObject;

public class StaticPage {

	private int pageCode;
	private String description;
	private String url;

	public int getPageCode() {
		return pageCode;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public static StaticPage fromJson(JSONObject o) {
		StaticPage p = new StaticPage();
		p.pageCode = o.optInt("pageCode");
		p.description = Json.str(o, "description");
		p.url = Json.str(o, "url");
		return p;
	}
}
