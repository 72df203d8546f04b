/*
 * Holds one store offering a service, parsed from a JSON record or copied from another item, with
 * a getter and setter for each field. Every value stays a string except the coordinate, which the
 * JSON constructor builds from two numeric strings. The copy constructor shares that coordinate
 * object, and setStoreLocation changes it in place instead of replacing it.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageListItem{

	public String storeId;//商铺ID
	public String storeName;//商铺名称
	public String storeAddress;//商铺详细地址
	public String storeAreaCode;//商铺区划号
	public String storePhone;//商铺联系电话
	public String servicePrice;//服务费用
	public String storeImage;//商铺头像
	public CLLocationCoordinate2D storeLocation;//商铺坐标
	public String sericeId;//服务ID

	/**
	 * Shallow copy: the strings cannot change, but storeLocation is the same object, so a later
	 * setStoreLocation on either item changes both.
	 */
	public PackageListItem(PackageListItem item) {
		this.storeId = item.storeId;
		this.storeName = item.storeName;
		this.storeAddress = item.storeAddress;
		this.storeAreaCode = item.storeAreaCode;
		this.storePhone = item.storePhone;
		this.servicePrice = item.servicePrice;
		this.storeImage = item.storeImage;
		this.storeLocation = item.storeLocation;
		this.sericeId = item.sericeId;
	}

	public PackageListItem(JSONObject item) {
		// Keys are read in order, and getString throws JSONException for a missing key. That
		// exception is caught below, so that field and every one after it stay null.
		try {
			this.storeId = item.getString("StoreId");
			this.storeName = item.getString("StoreName");
			this.storeAddress = item.getString("StoreAddress");
			this.storeAreaCode = item.getString("StoreAreaCode");
			this.storePhone = item.getString("StorePhone");
			this.servicePrice = item.getString("ServicePrice");
			this.storeImage = item.getString("StoreImage");
			// Latitude and longitude arrive as strings and are parsed here. A non-numeric value
			// throws NumberFormatException, which the catch below does not handle, so it leaves
			// the constructor.
			double latitude = Double.parseDouble(item.getString("StoreLatitude"));
			double longtitude = Double.parseDouble(item.getString("StoreLongtitude"));
			this.storeLocation = new CLLocationCoordinate2D(latitude,longtitude);
			this.sericeId = item.getString("SericeId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setStoreId(String _storeId){
		this.storeId = _storeId;
	}
	public String getStorteId(){
		return this.storeId;
	}

	public void setStoreName(String _storeName){
		this.storeName = _storeName;
	}
	public String getStoreName(){
		return this.storeName;
	}

	public void setStoreAreaCode(String _storeAreaCode){
		this.storeAreaCode = _storeAreaCode;
	}
	public String getStoreAreaCode(){
		return this.storeAreaCode;
	}

	public void setStoreAddress(String _storeAddress){
		this.storeAddress = _storeAddress;
	}
	public String getStoreAddress(){
		return this.storeAddress;
	}

	public void setServicePrice(String _servicePrice){
		this.servicePrice = _servicePrice;
	}
	public String getServicePrice(){
		return this.servicePrice;
	}

	public void setStorePhone(String _storePhone){
		this.storePhone = _storePhone;
	}
	public String getStorePhone(){
		return this.storePhone;
	}

	public void setStoreImage(String _storeImage){
		this.storeImage = _storeImage;
	}
	public String getStoreImage(){
		return this.storeImage;
	}

	public void setSericeId(String _sericeId){
		this.sericeId = _sericeId;
	}
	public String getSericeId(){
		return this.sericeId;
	}
	
	/**
	 * Copies the two coordinates into the existing storeLocation instead of keeping the argument,
	 * so storeLocation must already be set, as the JSON and copy constructors do.
	 */
	public void setStoreLocation(CLLocationCoordinate2D location){
		this.storeLocation.latitude = location.latitude;
		this.storeLocation.longitude = location.longitude;
	}
	public CLLocationCoordinate2D getStoreLocation(){
		return this.storeLocation;
	}
}
