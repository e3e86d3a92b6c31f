package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

/** A delivery address, as a guest enters it before registering. */
public class CustomerAddress {

	private String street;
	private String building;
	private String unitNumber;
	private String postalCode;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "street", street);
		Json.put(o, "building", building);
		Json.put(o, "unitNumber", unitNumber);
		Json.put(o, "postalCode", postalCode);
		return o;
	}
}
