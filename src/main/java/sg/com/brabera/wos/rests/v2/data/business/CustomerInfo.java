/*
 * Carries a customer's profile, credentials and consent data between the app and the backend's
 * JSON. toJson writes each field under a key equal to its name and leaves the nested parts to
 * CustomerOptin, PrivacyInfo, ContentRevisions and PlexureConstents. fromJson reads the same keys
 * back through the same classes. RegisterCustomerRequest embeds the toJson output in its body, and
 * the test base builds an instance with fromJson from a JSON literal before signing up.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

public class CustomerInfo {

	private String userName;
	private String password;
	private String firstName;
	private String middleName;
	private String lastName;
	private String nickName;
	private String title;
	private String gender;
	/**
	 * The birth date parts, like preferredNotification, are Integer wrappers, so they can be null
	 * for "not given" instead of being forced to 0; fromJson fills them through Json.integer.
	 */
	private Integer dayOfBirth;
	private Integer monthOfBirth;
	private Integer yearOfBirth;
	private String ethnicity;
	private String emailAddress;
	private String defaultPhoneNumber;
	private String preferredLanguage;
	private Integer preferredNotification;
	/**
	 * Starts as FALSE, not null, so a new object already has a value here; fromJson also leaves it
	 * non-null, because optBoolean gives false for a missing key. Only the setter can put null
	 * here.
	 */
	private Boolean receivePromotions = Boolean.FALSE;
	/**
	 * Kept as a string, not a date type; the registration test expects the app to fill it with
	 * text that starts in the form yyyy-MM-ddT.
	 */
	private String touAcceptanceDate;
	private String userCategory;
	/**
	 * The nested lists and objects use null for "absent". toJson checks privacyInfo and
	 * plexureConsents for null itself, but passes the two lists to Json.array unchanged.
	 */
	private List<CustomerOptin> customerOptin;
	private PrivacyInfo privacyInfo;
	private List<ContentRevisions> contentRevisions;
	private PlexureConstents plexureConsents;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Integer getDayOfBirth() {
		return dayOfBirth;
	}

	public void setDayOfBirth(Integer dayOfBirth) {
		this.dayOfBirth = dayOfBirth;
	}

	public Integer getMonthOfBirth() {
		return monthOfBirth;
	}

	public void setMonthOfBirth(Integer monthOfBirth) {
		this.monthOfBirth = monthOfBirth;
	}

	public Integer getYearOfBirth() {
		return yearOfBirth;
	}

	public void setYearOfBirth(Integer yearOfBirth) {
		this.yearOfBirth = yearOfBirth;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getDefaultPhoneNumber() {
		return defaultPhoneNumber;
	}

	public void setDefaultPhoneNumber(String defaultPhoneNumber) {
		this.defaultPhoneNumber = defaultPhoneNumber;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public Integer getPreferredNotification() {
		return preferredNotification;
	}

	public void setPreferredNotification(Integer preferredNotification) {
		this.preferredNotification = preferredNotification;
	}

	public Boolean getReceivePromotions() {
		return receivePromotions;
	}

	/**
	 * Accepts null, which replaces the FALSE default; toJson then hands that null to Json.put like
	 * any other field.
	 */
	public void setReceivePromotions(Boolean receivePromotions) {
		this.receivePromotions = receivePromotions;
	}

	public String getTouAcceptanceDate() {
		return touAcceptanceDate;
	}

	public void setTouAcceptanceDate(String touAcceptanceDate) {
		this.touAcceptanceDate = touAcceptanceDate;
	}

	public String getUserCategory() {
		return userCategory;
	}

	public void setUserCategory(String userCategory) {
		this.userCategory = userCategory;
	}

	public List<CustomerOptin> getCustomerOptin() {
		return customerOptin;
	}

	public void setCustomerOptin(List<CustomerOptin> customerOptin) {
		this.customerOptin = customerOptin;
	}

	public PrivacyInfo getPrivacyInfo() {
		return privacyInfo;
	}

	public void setPrivacyInfo(PrivacyInfo privacyInfo) {
		this.privacyInfo = privacyInfo;
	}

	public List<ContentRevisions> getContentRevisions() {
		return contentRevisions;
	}

	public void setContentRevisions(List<ContentRevisions> contentRevisions) {
		this.contentRevisions = contentRevisions;
	}

	public PlexureConstents getPlexureConsents() {
		return plexureConsents;
	}

	public void setPlexureConsents(PlexureConstents plexureConsents) {
		this.plexureConsents = plexureConsents;
	}

	/**
	 * Builds a new JSONObject on each call, with one key per field in declaration order, so
	 * changes to the result do not reach this object's fields.
	 */
	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "userName", userName);
		Json.put(o, "password", password);
		Json.put(o, "firstName", firstName);
		Json.put(o, "middleName", middleName);
		Json.put(o, "lastName", lastName);
		Json.put(o, "nickName", nickName);
		Json.put(o, "title", title);
		Json.put(o, "gender", gender);
		Json.put(o, "dayOfBirth", dayOfBirth);
		Json.put(o, "monthOfBirth", monthOfBirth);
		Json.put(o, "yearOfBirth", yearOfBirth);
		Json.put(o, "ethnicity", ethnicity);
		Json.put(o, "emailAddress", emailAddress);
		Json.put(o, "defaultPhoneNumber", defaultPhoneNumber);
		Json.put(o, "preferredLanguage", preferredLanguage);
		Json.put(o, "preferredNotification", preferredNotification);
		Json.put(o, "receivePromotions", receivePromotions);
		Json.put(o, "touAcceptanceDate", touAcceptanceDate);
		Json.put(o, "userCategory", userCategory);
		// Each list element is converted with its own toJson. How a null list ends up in the
		// output is decided by Json.array and Json.put.
		Json.put(o, "customerOptin", Json.array(customerOptin, CustomerOptin::toJson));
		// A null nested object is passed on as null and not dereferenced, so a profile without
		// privacy data can still be serialised.
		Json.put(o, "privacyInfo", privacyInfo == null ? null : privacyInfo.toJson());
		Json.put(o, "contentRevisions", Json.array(contentRevisions, ContentRevisions::toJson));
		Json.put(o, "plexureConsents", plexureConsents == null ? null : plexureConsents.toJson());
		return o;
	}

	/**
	 * Returns null for a null object, so results of optJSONObject can be passed in directly.
	 * Otherwise it fills each field from the key of the same name, as the counterpart of toJson.
	 */
	public static CustomerInfo fromJson(JSONObject o) {
		if (o == null) {
			return null;
		}
		CustomerInfo c = new CustomerInfo();
		c.userName = Json.str(o, "userName");
		c.password = Json.str(o, "password");
		c.firstName = Json.str(o, "firstName");
		c.middleName = Json.str(o, "middleName");
		c.lastName = Json.str(o, "lastName");
		c.nickName = Json.str(o, "nickName");
		c.title = Json.str(o, "title");
		c.gender = Json.str(o, "gender");
		c.dayOfBirth = Json.integer(o, "dayOfBirth");
		c.monthOfBirth = Json.integer(o, "monthOfBirth");
		c.yearOfBirth = Json.integer(o, "yearOfBirth");
		c.ethnicity = Json.str(o, "ethnicity");
		c.emailAddress = Json.str(o, "emailAddress");
		c.defaultPhoneNumber = Json.str(o, "defaultPhoneNumber");
		c.preferredLanguage = Json.str(o, "preferredLanguage");
		c.preferredNotification = Json.integer(o, "preferredNotification");
		// optBoolean gives false when the key is missing, so a JSON without receivePromotions
		// reads as FALSE, the same as the initial value.
		c.receivePromotions = o.optBoolean("receivePromotions");
		c.touAcceptanceDate = Json.str(o, "touAcceptanceDate");
		c.userCategory = Json.str(o, "userCategory");
		// List elements are read with CustomerOptin::fromJson and ContentRevisions::fromJson,
		// which fill every field of a new object from one JSON element.
		c.customerOptin = Json.list(o, "customerOptin", CustomerOptin::fromJson);
		// optJSONObject gives null for a missing or non-object value, and PrivacyInfo.fromJson and
		// PlexureConstents.fromJson both turn null into a null field. A profile without these keys
		// therefore reads as absent, not empty.
		c.privacyInfo = PrivacyInfo.fromJson(o.optJSONObject("privacyInfo"));
		c.contentRevisions = Json.list(o, "contentRevisions", ContentRevisions::fromJson);
		c.plexureConsents = PlexureConstents.fromJson(o.optJSONObject("plexureConsents"));
		return c;
	}
}
