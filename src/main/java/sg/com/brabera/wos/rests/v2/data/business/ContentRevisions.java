/*
 * Holds one audit record as three strings: type, version and acknowledgement date. toJson and
 * fromJson use the same three keys, auditType, version and ackDate, so a record written by one can
 * be read back by the other. CustomerInfo carries a list of these records and converts each
 * element with these two methods.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import org.json.JSONObject;

import sg.com.brabera.wos.rests.v2.data.Json;

public class ContentRevisions {

	private String auditType;
	private String version;
	private String ackDate;

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAckDate() {
		return ackDate;
	}

	public void setAckDate(String ackDate) {
		this.ackDate = ackDate;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		Json.put(o, "auditType", auditType);
		Json.put(o, "version", version);
		Json.put(o, "ackDate", ackDate);
		return o;
	}

	public static ContentRevisions fromJson(JSONObject o) {
		ContentRevisions c = new ContentRevisions();
		c.auditType = Json.str(o, "auditType");
		c.version = Json.str(o, "version");
		c.ackDate = Json.str(o, "ackDate");
		return c;
	}
}
