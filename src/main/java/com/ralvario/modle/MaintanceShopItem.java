/*
 * Pairs a StoreBasic with a ServiceBasic, read from the "StoreBasic" and "ServiceBasic" JSON
 * entries, created empty, or copied.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintanceShopItem{

	public StoreBasic storeBasic;
	public ServiceBasic serviceBasic;
	
	public MaintanceShopItem(){
		storeBasic = new StoreBasic();
		serviceBasic = new ServiceBasic();
	}
	
	public MaintanceShopItem(JSONObject json) {
		// A missing "StoreBasic" leaves both parts null; a missing "ServiceBasic" leaves only
		// serviceBasic null.
		try {
			this.storeBasic = new StoreBasic(json.getJSONObject("StoreBasic"));
			this.serviceBasic = new ServiceBasic(json.getJSONObject("ServiceBasic"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public MaintanceShopItem(MaintanceShopItem copy) {
		// Builds new part objects from the source's parts, so the copy does not hold the same part
		// references.
		this.storeBasic = new StoreBasic(copy.storeBasic);
		this.serviceBasic = new ServiceBasic(copy.serviceBasic);
	}

	public StoreBasic getStoreBasic() {
		return storeBasic;
	}

	public ServiceBasic getServiceBasic() {
		return serviceBasic;
	}

	public void setStoreBasic(StoreBasic _storeBasic) {
		this.storeBasic = _storeBasic;
	}

	public void setServiceBasic(ServiceBasic _serviceBasic) {
		this.serviceBasic = _serviceBasic;
	}
}
