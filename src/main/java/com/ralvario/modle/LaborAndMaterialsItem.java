/*
 * Holds one service-plus-material offer at a store: fourteen string fields covering the service,
 * the material good and the store. Only the constructors assign fields, since the class has
 * getters and no setters. The empty constructor leaves all fields null, the JSON constructor reads
 * each field from a key of the same name, and the copy constructor takes another instance's
 * values.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class LaborAndMaterialsItem {

		private String ServiceName ;//服务名称
	
		private String GoodName ;//材料名称（用品名称）
	
		private String GoodPrice ;//材料价格（用品价格）
	
		private String GoodId ;//材料编号
	
		private String ServicePrice ;//服务价格
	
		private String ServiceId ;//服务编号
	
		private String StoreAreaCode;//服务门店地理位置　
	
		private String StorePhone ;//服务门店电话
	
		private String StoreName ;//服务门店名称
	
		private String StoreId ;//服务门店编号
	
		private String GoodParameter ;//材料参数（用品参数）
	
		private String GoodDescription ;//材料说明（用品说明）
	
		private String ServiceParameter ;//服务参数
	
		private String ServceDescription ;//服务说明
	
		/**
		 * Every field stays null here, and with no setters such an instance stays empty.
		 */
		public LaborAndMaterialsItem() {
	
		}
		
		public String getServiceName() {
			return ServiceName;
		}

		public String getGoodName() {
			return GoodName;
		}

		public String getGoodPrice() {
			return GoodPrice;
		}

		public String getGoodId() {
			return GoodId;
		}

		public String getServicePrice() {
			return ServicePrice;
		}

		public String getServiceId() {
			return ServiceId;
		}

		public String getStoreAreaCode() {
			return StoreAreaCode;
		}

		public String getStorePhone() {
			return StorePhone;
		}

		public String getStoreName() {
			return StoreName;
		}

		public String getStoreId() {
			return StoreId;
		}

		public String getGoodParameter() {
			return GoodParameter;
		}

		public String getGoodDescription() {
			return GoodDescription;
		}

		public String getServiceParameter() {
			return ServiceParameter;
		}

		public String getServceDescription() {
			return ServceDescription;
		}

		public LaborAndMaterialsItem(JSONObject json) {
			// Keys are read one by one in declaration order; the first missing key throws, the
			// error is printed, and that field plus every later one remain null. For example, an
			// object without "StoreId" also loses GoodParameter, GoodDescription, ServiceParameter
			// and ServceDescription.
			try {
				this.ServiceName = json.getString("ServiceName");
				this.GoodName = json.getString("GoodName");
				this.GoodPrice = json.getString("GoodPrice");
				this.GoodId = json.getString("GoodId");
				this.ServicePrice = json.getString("ServicePrice");
				this.ServiceId = json.getString("ServiceId");
				this.StoreAreaCode = json.getString("StoreAreaCode");
				this.StorePhone = json.getString("StorePhone");
				this.StoreName = json.getString("StoreName");
				this.StoreId = json.getString("StoreId");
				this.GoodParameter = json.getString("GoodParameter");
				this.GoodDescription = json.getString("GoodDescription");
				this.ServiceParameter= json.getString("ServiceParameter");
				this.ServceDescription= json.getString("ServceDescription");
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public LaborAndMaterialsItem(LaborAndMaterialsItem copy) {
			
			// Strings are shared by reference, which is enough here since Java strings cannot be
			// changed.
			this.ServiceName = copy.ServiceName ;	
			this.GoodName = copy.GoodName ;		
			this.GoodPrice = copy.GoodPrice ;			
			this.GoodId = copy.GoodId ;		
			this.ServicePrice = copy.ServicePrice ;			
			this.ServiceId = copy.ServiceId ;			
			this.StoreAreaCode = copy.StoreAreaCode ;		
			this.StorePhone = copy.StorePhone ;		
			this.StoreName = copy.StoreName ;		
			this.StoreId = copy.StoreId ;			
			this.GoodParameter = copy.GoodParameter ;			
			this.GoodDescription = copy.GoodDescription ;				
			this.ServiceParameter = copy.ServiceParameter ;				
			this.ServceDescription = copy.ServceDescription ;
		
		}
		
	}
