/*
 * Pairs an opt-in id with a yes/no choice and converts it to and from JSON under optinId and
 * isOptedin. The flag is a primitive, so a new object starts as not opted in, and a missing key
 * reads as false through optBoolean.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

public class CustomerOptin {

	private Integer optinId;
	private boolean isOptedin;

	public Integer getOptinId() {
		return optinId;
	}

	public void setOptinId(Integer optinId) {
		this.optinId = optinId;
	}

	public boolean getIsOptedin() {
		return isOptedin;
	}

	public void setIsOptedin(boolean isOptedin) {
		this.isOptedin = isOptedin;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "optinId", optinId);
		Json.put(o, "isOptedin", isOptedin);
		return o;
	}

	public static CustomerOptin fromJson(JSONObject o) {
		CustomerOptin c = new CustomerOptin();
		c.optinId = Json.integer(o, "optinId");
		c.isOptedin = o.optBoolean("isOptedin");
		return c;
	}
}
