/*
 * Turns one maintenance-package JSON object into a shop record and a list of goods. The
 * constructor reads the "Shop" entry into a MaintainPackageShopItem and treats every other key as
 * a good, building a MaintainPackageGoodItem for each. Both nested classes are inner, not static,
 * so each instance is tied to an enclosing MaintainPackageItem and needs one to be created. The
 * copy constructors share references rather than duplicating the list or the shop.
 */
package com.ralvario.modle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainPackageItem {

	private MaintainPackageShopItem shopItem;
	/**
	 * The JSON constructor always leaves this non-null, though setGoodList can later replace it
	 * with any list, including null.
	 */
	private ArrayList<MaintainPackageGoodItem> goodList;
	
	
	public MaintainPackageShopItem getShopItem() {
		return shopItem;
	}
	public void setShopItem(MaintainPackageShopItem shopItem) {
		this.shopItem = shopItem;
	}
	public ArrayList<MaintainPackageGoodItem> getGoodList() {
		return goodList;
	}
	public void setGoodList(ArrayList<MaintainPackageGoodItem> goodList) {
		this.goodList = goodList;
	}
	
	/**
	 * Shares the same shop object and the same list with the source, so adding a good to one list
	 * shows in both.
	 */
	public MaintainPackageItem(MaintainPackageItem copy) {
		this.shopItem = copy.shopItem;
		this.goodList = copy.goodList;
	}
	
	public MaintainPackageItem(JSONObject json) {
		// Created before the try block, so even when "Shop" is missing and parsing stops at once,
		// callers get an empty list rather than null.
		goodList = new ArrayList<MaintainPackageItem.MaintainPackageGoodItem>();
		try {
			shopItem = new MaintainPackageShopItem(json.getJSONObject("Shop"));
			
			// every key other than "Shop" holds a good
			JSONArray names = json.names();
			for (int i = 0; i < names.length(); i++) {
				if (!names.get(i).equals("Shop")) {
					// A key whose value is not an object throws here and ends the loop; goods
					// already added stay in the list.
					MaintainPackageGoodItem good = new MaintainPackageGoodItem(json.getJSONObject(names.get(i).toString()));
					goodList.add(good);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Holds the store side of a package: twelve string fields read from the keys "StoreId" through
	 * "Distances", with a getter and setter for each.
	 */
	public  class MaintainPackageShopItem  {
	
	
		private String storeId;
	
		private String storeName;
	
		private String storeAddress;
	
		private String storeAreaCode;
	
		private String storePhone;
	
		private String servicePrice;
	
		private String storeImage;
	
		private String storeLongtitude;
	
		private String storeLatitude;
	
		private String maintenanceId;
	
		private String status;
	
		private String distances;

		public String getStoreId() {
			return storeId;
		}

		public void setStoreId(String storeId) {
			this.storeId = storeId;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public String getStoreAddress() {
			return storeAddress;
		}

		public void setStoreAddress(String storeAddress) {
			this.storeAddress = storeAddress;
		}

		public String getStoreAreaCode() {
			return storeAreaCode;
		}

		public void setStoreAreaCode(String storeAreaCode) {
			this.storeAreaCode = storeAreaCode;
		}

		public String getStorePhone() {
			return storePhone;
		}

		public void setStorePhone(String storePhone) {
			this.storePhone = storePhone;
		}

		public String getServicePrice() {
			return servicePrice;
		}

		public void setServicePrice(String servicePrice) {
			this.servicePrice = servicePrice;
		}

		public String getStoreImage() {
			return storeImage;
		}

		public void setStoreImage(String storeImage) {
			this.storeImage = storeImage;
		}

		public String getStoreLongtitude() {
			return storeLongtitude;
		}

		public void setStoreLongtitude(String storeLongtitude) {
			this.storeLongtitude = storeLongtitude;
		}

		public String getStoreLatitude() {
			return storeLatitude;
		}

		public void setStoreLatitude(String storeLatitude) {
			this.storeLatitude = storeLatitude;
		}

		public String getMaintenanceId() {
			return maintenanceId;
		}

		public void setMaintenanceId(String maintenanceId) {
			this.maintenanceId = maintenanceId;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getDistances() {
			return distances;
		}

		public void setDistances(String distances) {
			this.distances = distances;
		}
		
		
		public MaintainPackageShopItem(JSONObject json) {
			// Reads the twelve keys in declaration order; a missing key leaves its field and all
			// later ones null, so a missing "StorePhone" also leaves servicePrice through
			// distances null.
			try {
				this.storeId = json.getString("StoreId");
				this.storeName = json.getString("StoreName");
				this.storeAddress = json.getString("StoreAddress");
				this.storeAreaCode = json.getString("StoreAreaCode");
				this.storePhone = json.getString("StorePhone");
				this.servicePrice = json.getString("ServicePrice");
				this.storeImage = json.getString("StoreImage");
				this.storeLongtitude = json.getString("StoreLongtitude");
				this.storeLatitude = json.getString("StoreLatitude");
				this.maintenanceId = json.getString("MaintenanceId");
				this.status = json.getString("Status");
				this.distances = json.getString("Distances");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies the twelve field values; like any inner-class construction, this still needs an
		 * outer MaintainPackageItem.
		 */
		public MaintainPackageShopItem(MaintainPackageShopItem copy) {
			this.storeId = copy.storeId ;		
			this.storeName = copy.storeName ;		
			this.storeAddress = copy.storeAddress ;		
			this.storeAreaCode = copy.storeAreaCode ;		
			this.storePhone = copy.storePhone ;		
			this.servicePrice = copy.servicePrice ;		
			this.storeImage = copy.storeImage ;		
			this.storeLongtitude = copy.storeLongtitude ;		
			this.storeLatitude = copy.storeLatitude ;		
			this.maintenanceId = copy.maintenanceId ;		
			this.status = copy.status ;	
			this.distances = copy.distances ;		
		}
	}




	/**
	 * Holds one good in a package: six string fields read from "BocName", "BocId", "BrandName",
	 * "ProductName", "ObjectId" and "DatabaseFormat".
	 */
	public class MaintainPackageGoodItem {
	
		private String bocName;
		
		private String bocId;
		
		private String brandName;
		
		private String productName;
		
		private String objectId;
		
		private String databaseFormat;


		public String getBocName() {
			return bocName;
		}

		public void setBocName(String bocName) {
			this.bocName = bocName;
		}

		public String getBocId() {
			return bocId;
		}

		public void setBocId(String bocId) {
			this.bocId = bocId;
		}

		public String getBrandName() {
			return brandName;
		}

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getObjectId() {
			return objectId;
		}

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public String getDatabaseFormat() {
			return databaseFormat;
		}

		public void setDatabaseFormat(String databaseFormat) {
			this.databaseFormat = databaseFormat;
		}
		
		
		public MaintainPackageGoodItem(JSONObject json) {
			// Stops at the first missing key, so later fields stay null; the enclosing constructor
			// still adds the good to its list, because the error is caught here.
			try {
				this.bocName = json.getString("BocName");
				this.bocId = json.getString("BocId");
				this.brandName = json.getString("BrandName");
				this.productName = json.getString("ProductName");
				this.objectId = json.getString("ObjectId");
				this.databaseFormat = json.getString("DatabaseFormat");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Takes each of the six values from the source good; the strings are shared, not rebuilt.
		 */
		public MaintainPackageGoodItem(MaintainPackageGoodItem copy) {
			this.bocName = copy.bocName;
			this.bocId = copy.bocId ;		
			this.brandName = copy.brandName ;		
			this.productName = copy.productName ;		
			this.objectId = copy.objectId ;		
			this.databaseFormat = copy.databaseFormat ;		
			}
	}

}
