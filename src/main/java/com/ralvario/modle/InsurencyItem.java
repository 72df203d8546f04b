/*
 * Holds an insurance company's id, name and phone, set by setters, a three-string constructor, a
 * JSON object or a copy.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能说明 ：保险
 *
 */
public class InsurencyItem {

	public String complanyId;

	public String complanyName;

	public String complanyPhone;

	public InsurencyItem() {

	}

	/**
	 * Parameter order is name, id, phone, unlike the field order, so callers must pass the name
	 * first.
	 */
	public InsurencyItem(String complanyName, String complanyId,
			String complanyPhone) {
		this.complanyName = complanyName;
		this.complanyId = complanyId;
		this.complanyPhone = complanyPhone;
	}

	public String getComplanyId() {
		return complanyId;
	}

	public void setComplanyId(String complanyId) {
		this.complanyId = complanyId;
	}

	public String getComplanyName() {
		return complanyName;
	}

	public void setComplanyName(String complanyName) {
		this.complanyName = complanyName;
	}

	public String getComplanyPhone() {
		return complanyPhone;
	}

	public void setComplanyPhone(String complanyPhone) {
		this.complanyPhone = complanyPhone;
	}

	/**
	 * Reads "ComplanyId", "CompalnyName" and "ComplanyPhone" in that order; a missing key stops
	 * reading there and leaves that field and the later ones null.
	 */
	public InsurencyItem(JSONObject json) {
		try {
			this.complanyId = json.getString("ComplanyId");
			this.complanyName = json.getString("CompalnyName");
			this.complanyPhone = json.getString("ComplanyPhone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public InsurencyItem(InsurencyItem copy) {
		this.complanyId = copy.complanyId;
		this.complanyName = copy.complanyName;
		this.complanyPhone = copy.complanyPhone;
	}

}
