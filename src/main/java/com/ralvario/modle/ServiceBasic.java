/*
 * A read-only view of a service's price, on-site flag and ID, filled from JSON or copied; with no
 * setters, the values are fixed after construction.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBasic{
	private String servicePrice;//服务费用
	private String serviceOnsite;//是否可上门服务
	private String serviceId;//服务ID
	
	public ServiceBasic(){
		
	}
	
	public ServiceBasic(JSONObject item){
		try {
			this.servicePrice = item.getString("ServicePrice");
			// The on-site flag stays the raw string from JSON and is not converted to a boolean.
			this.serviceOnsite = item.getString("ServiceOnsite");
			this.serviceId = item.getString("ServiceId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ServiceBasic(ServiceBasic item){
		this.serviceId = item.serviceId;
		this.serviceOnsite = item.serviceOnsite;
		this.servicePrice = item.servicePrice;
	}
	
	public String getServicePrice() {
		return servicePrice;
	}

	public String getServiceOnsite() {
		return serviceOnsite;
	}

	public String getServiceId() {
		return serviceId;
	}
}
