/*
 * Holds a store's profile as read from a JSON record, with read-only getters and a copy
 * constructor. Every value read from JSON, including distance, rating and counts, is stored as the
 * raw string. The JSON constructor logs the whole record before parsing. There are no setters, so
 * an instance's values are set only by its constructors.
 */
package com.ralvario.modle;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBasic {
	private String storeId;//商铺ID
	private String storeName;//商铺名称
	private String storeBranch;//商铺分店
	private String storeAddress;//商铺详细地址
	private CLLocationCoordinate2D location;//商铺坐标
	/**
	 * Taken as text from the JSON record, not computed from location in this class.
	 */
	private String storeDistance;//商铺距离
	private String storeBigImage;//商铺大图
	private String storeImage;//商铺头像
	private String storeStar;//商铺星级
	private String storePhone;//商铺电话
	private String storeAreaCode;//商铺所在城市编码
	private String storeScope;//商铺维修范围
	private String storeQualification;//商铺意件3C证书或汽车维修资质等级或道路运输经营许可证
	private String storeServiceTime;//服务提供时间
	private String storeIntroduction;//商铺介绍
	private String storeServiceNum;//商铺服务数
	private String storeGoodNum;//商铺口碑值
	private String storeCommentNum;//商铺评论数
	
	public StoreBasic(){
		
	}
	
	public StoreBasic(JSONObject item){
		// Logs the full JSON text at verbose level under the tag "thew" on every construction,
		// before any key is checked.
		Log.v("thew",item.toString());
		try {
			// A missing key throws JSONException, caught below, which leaves that field and all
			// later ones null; storeCommentNum is read last.
			this.storeId = item.getString("StoreId");
			this.storeName = item.getString("StoreName");
			this.storeBranch = item.getString("StoreBranch");
			this.storeAddress = item.getString("StoreAddress");
			this.storeDistance = item.getString("StoreDistance");
			this.storeBigImage = item.getString("StoreBigImage");
			this.storeImage = item.getString("StoreImage");
			this.storeStar = item.getString("StoreStar");
			this.storePhone = item.getString("StorePhone");
			this.storeAreaCode = item.getString("StoreAreaCode");
			this.storeScope = item.getString("StoreScope");
			this.storeQualification = item.getString("StoreQualification");
			this.storeServiceTime = item.getString("StoreServiceTime");
			this.storeIntroduction = item.getString("StoreIntroduction");
			this.storeServiceNum = item.getString("StoreServiceNum");
			this.storeGoodNum = item.getString("StoreGoodNum");
			this.storeCommentNum = item.getString("StoreCommentNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every copied field is a String except location, which is shared by reference with the
	 * source.
	 */
	public StoreBasic(StoreBasic item){
		this.storeId = item.storeId;
		this.storeName = item.storeName;
		this.storeBranch = item.storeBranch;
		this.storeAddress = item.storeAddress;
		this.location = item.location;
		this.storeDistance = item.storeDistance;
		this.storeBigImage = item.storeBigImage;
		this.storeImage = item.storeImage;
		this.storeStar = item.storeStar;
		this.storePhone = item.storePhone;
		this.storeAreaCode = item.storeAreaCode;
		this.storeScope = item.storeScope;
		this.storeQualification = item.storeQualification;
		this.storeServiceTime = item.storeServiceTime;
		this.storeIntroduction = item.storeIntroduction;
		this.storeServiceNum = item.storeServiceNum;
		this.storeGoodNum = item.storeGoodNum;
		this.storeCommentNum = item.storeCommentNum;
	}
	
	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreBranch() {
		return storeBranch;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public CLLocationCoordinate2D getLocation() {
		return location;
	}

	public String getStoreDistance() {
		return storeDistance;
	}

	/**
	 * Returns storeBigImage as stored. The Url suffix appears only in the getter name, and nothing
	 * checks the format.
	 */
	public String getStoreBigImageUrl() {
		return storeBigImage;
	}
	
	public String getStoreImageUrl() {
		return storeImage;
	}

	public String getStoreStar() {
		return storeStar;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public String getStoreAreaCode() {
		return storeAreaCode;
	}

	public String getStoreScope() {
		return storeScope;
	}

	public String getStoreQualification() {
		return storeQualification;
	}

	public String getStoreServiceTime() {
		return storeServiceTime;
	}

	public String getStoreIntroduction() {
		return storeIntroduction;
	}

	public String getStoreServiceNum() {
		return storeServiceNum;
	}

	public String getStoreGoodNum() {
		return storeGoodNum;
	}

	public String getStoreCommentNum() {
		return storeCommentNum;
	}
}
