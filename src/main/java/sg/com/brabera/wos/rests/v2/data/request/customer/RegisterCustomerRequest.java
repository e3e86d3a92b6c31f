/*
 * Gathers a sign-up: the customer profile, an address, and a captcha code with its hash. toJson
 * turns them into a new JSON body on each call. The nested parts are converted by their own
 * toJson, and a null part is passed to Json.put as null. The test base fills only customerInfo
 * before sending the request through ApiClient.registerCustomer.
 */
package sg.com.brabera.wos.rests.v2.data.request.customer;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;
import sg.com.brabera.wos.rests.v2.data.business.CustomerAddress;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

public class RegisterCustomerRequest {

	private CustomerInfo customerInfo;
	private CustomerAddress address;
	private String captchaCode;
	private String captchaHash;

	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	public CustomerAddress getAddress() {
		return address;
	}

	public void setAddress(CustomerAddress address) {
		this.address = address;
	}

	public String getCaptchaCode() {
		return captchaCode;
	}

	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}

	public String getCaptchaHash() {
		return captchaHash;
	}

	public void setCaptchaHash(String captchaHash) {
		this.captchaHash = captchaHash;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "customerInfo", customerInfo == null ? null : customerInfo.toJson());
		Json.put(o, "address", address == null ? null : address.toJson());
		Json.put(o, "captchaCode", captchaCode);
		Json.put(o, "captchaHash", captchaHash);
		return o;
	}
}
