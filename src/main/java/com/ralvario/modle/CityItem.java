/*
 * Holds a city's name, English name, province, code and short name. The values come from a JSON
 * object, or from fixed Chinese placeholder strings when only the name and code, or nothing at
 * all, are given.
 */
package com.ralvario.modle;

import org.json.JSONException;
import org.json.JSONObject;

public class CityItem {
	public String cityName;
	public String englishCityName;
	public String cityProvince;
	public String cityCode;
	public String cityBrief;
	
	/**
	 * The exception is swallowed without logging, so a missing key leaves that field and all later
	 * ones null with no trace of why.
	 */
	public CityItem(JSONObject city_item){
		try {
			cityName = city_item.getString("CityName");
			englishCityName = city_item.getString("EnglishCityName");
			cityProvince = city_item.getString("CityProvince");
			cityCode = city_item.getString("CityCode");
			cityBrief = city_item.getString("CityBrief");
		} catch (JSONException e) {
		}
		
	}
	
	/**
	 * Only the name and code come from the caller; the province, short name and English name get
	 * the same placeholders as the no-argument constructor.
	 */
	public CityItem(String _cityName, String _cityCode){
		this.setCityName(_cityName);
		this.setCityCode(_cityCode);
		this.setCityProvince("默认省份");
		this.setCityBrief("城市简称");
		this.setEnglishCityName("EnglishCityName");
	}
	
	public CityItem(){
		this.setCityName("城市名称");
		this.setCityCode("城市代码");
		this.setCityProvince("默认省份");
		this.setCityBrief("城市简称");
		this.setEnglishCityName("EnglishCityName");
	}
	
	public String getCityBrief() {
		return cityBrief;
	}
	public void setCityBrief(String brief) {
		cityBrief = brief;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String name) {
		this.cityName = name;
	}
	public String getEnglishCityName() {
		return englishCityName;
	}
	public void setEnglishCityName(String cityName) {
		this.englishCityName = cityName;
	}
	public String getCityProvince() {
		return cityProvince;
	}
	public void setCityProvince(String cityPro) {
		this.cityProvince = cityPro;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String code) {
		this.cityCode = code;
	}
	
}
