package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

/** A delivery address, as a guest enters it before registering; sent with the registration as it is. */
public class CustomerAddress {

	private final JSONObject fields = new JSONObject();

	public JSONObject toJson() {
		return fields;
	}
}
