/*
 * Read-only record of one chauffeur listing made of nine strings, filled either from another item
 * or from a JSON object. After construction only getters exist, so the values cannot change.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class ChauffeurItem {
	private String chauffeurId;
	private String chauffeurArea;
	private String chauffeurTime;
	private String chauffeurPrice;
	private String chauffeurTitle;
	private String chauffeurRemark;
	private String chauffeurComplanyName;
	private String chauffeurPhoneNum;
	private String chauffeurStatus;
	
	public ChauffeurItem(){
		
	}
	
	/**
	 * Copies all nine field references one for one from the given item.
	 */
	public ChauffeurItem(ChauffeurItem item){
		chauffeurId           = item.chauffeurId;
		chauffeurArea         = item.chauffeurArea;
		chauffeurTime         = item.chauffeurTime;
		chauffeurPrice        = item.chauffeurPrice;
		chauffeurTitle        = item.chauffeurTitle;
		chauffeurRemark       = item.chauffeurRemark;
		chauffeurComplanyName = item.chauffeurComplanyName;
		chauffeurPhoneNum     = item.chauffeurPhoneNum;
		chauffeurStatus       = item.chauffeurStatus;
	}
	/**
	 * Expects the keys ChauffeurId through ChauffeurStatus, spelled exactly as written, including
	 * ChauffeurComplanyName. The first missing key stops parsing after the exception is logged,
	 * leaving that field and every later one null.
	 */
	public ChauffeurItem(JSONObject info){
		try {
			chauffeurId           = info.getString("ChauffeurId");
			chauffeurArea         = info.getString("ChauffeurArea");
			chauffeurTime         = info.getString("ChauffeurTime");
			chauffeurPrice        = info.getString("ChauffeurPrice");
			chauffeurTitle        = info.getString("ChauffeurTitle");
			chauffeurRemark       = info.getString("ChauffeurRemark");
			chauffeurComplanyName = info.getString("ChauffeurComplanyName");
			chauffeurPhoneNum     = info.getString("ChauffeurPhoneNum");
			chauffeurStatus       = info.getString("ChauffeurStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public String getChauffeurId() {
		return chauffeurId;
	}
	public String getChauffeurArea() {
		return chauffeurArea;
	}
	public String getChauffeurTime() {
		return chauffeurTime;
	}
	public String getChauffeurPrice() {
		return chauffeurPrice;
	}
	public String getChauffeurTitle() {
		return chauffeurTitle;
	}
	public String getChauffeurRemark() {
		return chauffeurRemark;
	}
	public String getChauffeurComplanyName() {
		return chauffeurComplanyName;
	}
	public String getChauffeurPhoneNum() {
		return chauffeurPhoneNum;
	}
	public String getChauffeurStatus() {
		return chauffeurStatus;
	}	
}
