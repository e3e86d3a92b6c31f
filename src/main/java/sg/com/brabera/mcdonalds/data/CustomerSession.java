package sg.com.brabera.mcdonalds.data;

import sg.com.brabera.wos.rests.v2.data.business.CustomerAddress;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

/**
 * What the app knows of the current customer in this run: the profile (filled by ProfileViewModel), and
 * what a guest entered (address, phone, e-mail) on AddressEditActivity, to offer again when they register.
 * reset() forgets it all.
 */
public class CustomerSession {

	private static CustomerSession instance;

	private CustomerInfo customerInfo;
	private CustomerAddress address;
	private String phoneNumber;
	private String emailAddress;

	public static synchronized CustomerSession getInstance() {
		if (instance == null) {
			instance = new CustomerSession();
		}
		return instance;
	}

	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * The customer's profile; until a profile is loaded, an empty one with the phone number "": the profile
	 * screen may draw it when the consents arrive first, and reads the phone number as text.
	 */
	public synchronized CustomerInfo getCustomerInfo() {
		if (customerInfo == null) {
			customerInfo = new CustomerInfo();
			customerInfo.setDefaultPhoneNumber("");
		}
		return customerInfo;
	}

	public synchronized void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	public synchronized CustomerAddress getAddress() {
		return address;
	}

	public synchronized void setAddress(CustomerAddress address) {
		this.address = address;
	}

	public synchronized String getPhoneNumber() {
		return phoneNumber;
	}

	public synchronized void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public synchronized String getEmailAddress() {
		return emailAddress;
	}

	public synchronized void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/** The phone number a guest gave, offered in the registration form. */
	public synchronized String getGuestPhoneNumberForRegister() {
		return phoneNumber;
	}
}
