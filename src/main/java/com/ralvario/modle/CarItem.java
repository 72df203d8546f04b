/*
 * Holds one vehicle's descriptive strings and moves them between three forms: a flat JSONObject
 * (toJSONObject and setJSONObject), an Android Parcel (writeToParcel and CREATOR), and brand
 * listing entries parsed by the JSONObject constructors. The descriptive strings cover brand,
 * factory, series, year design, style, displacement, identifiers, wheel sizes and remarks.
 * getDefaultCar fills an instance with fixed defaults and gives it the id "sample", which
 * isSampleCar later tests. getBrandImgId turns the brand image URL into the id of a bundled
 * drawable through reflection. The JSON key names and the parcel field order are contracts that
 * both directions of each conversion must keep in step.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralvario.android.cxd.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarItem implements Parcelable {
	private String carId;
	private String carColor;
	private String carLicense;
	private String carBrandId;
	private String carBrandName;
	private String carBrandImageUrl;
	private String carFactoryId;
	private String carFactoryName;
	private String carSeriersId;
	private String carSeriersName;
	private String carSeriersImageUrl;
	private String carYearDesignid;
	private String carYearDesignName;
	private String carStyleId;
	private String carStyleName;
	private String carDisplaceId;
	private String carDisplaceName;
	private String carVin;
	private String carBuyTime;
	private String carMileage;
	private String carEngineNumber;
	private String carRegisterCode;
	private String carFrontWheelSize;
	private String carRearWheelSize;
	private String carRemark;
	/**
	 * Series list taken from a brand listing entry; only the single-argument JSONObject
	 * constructor sets it, and it is written neither to JSON nor to the parcel, so it is lost on
	 * either round trip.
	 */
	private JSONArray seriers;
	
	/**
	 * Fixed values that getDefaultCar copies into a car.
	 */
	private static final String defaultBrandId   = "85"; // 标致
	private static final String defaultBrandName = "标致";
	private static final String defaultBrandImageUrl = "http://images.example/s/b_img/85.png";
	private static final String defaultSeriersId = "330"; // 标志东风307
	private static final String defaultSeriersName = "标致307";
	private static final String defaultSeriersImageUrl = "http://images.example/s/s_img/181_9234451.png";
	private static final String defaultFactoryId = "103";
	private static final String defaultFactoryName = "东风标致";
	private static final String defaultStyleId = "7780";
	private static final String defaultStyleName = "标致307 2006款 1.6L 自动XS";
	private static final String defaultDisplaceId = "3";
	private static final String defaultDisplaceName = "1.6L 自然吸气";
	private static final String defaultFrontWheelSize = "195/65 R15";
	private static final String defaultRearWheelSize = "195/65 R15";
	private static final String defaultYearDesignid = "4205";
	private static final String defaultYearDesignname = "2006款";
	private static final String defaultCarVin = "LH16CKAF900000000";
	private static final String defaultCarLicenses = "浙A00000";
	private static final String defaultCarBrandModel = "东风标致牌DC7164D 307型轿车";
	
	/**
	 * Leaves every field null; CREATOR relies on this before assigning each field from the parcel.
	 */
	public CarItem(){
		
	}
	
	/**
	 * if carid = "sample" means this car is the sample car
	 */
	public CarItem getDefaultCar(){
		// Overwrites this instance in place and returns it rather than a new car; "sample" is the
		// marker isSampleCar compares against. Colour, licence, buy time, mileage, engine number,
		// register code, remark and seriers keep whatever values they already had.
		setCarId("sample");
		setCarBrandId(defaultBrandId);
		setCarBrandName(defaultBrandName);
		setCarBrandImageUrl(defaultBrandImageUrl);
		setCarSeriersId(defaultSeriersId);
		setCarSeriersName(defaultSeriersName);
		setCarSeriersImageUrl(defaultSeriersImageUrl);
		setCarFactoryId(defaultFactoryId);
		setCarFactoryName(defaultFactoryName);
		setCarStyleId(defaultStyleId);
		setCarStyleName(defaultStyleName);
		setCarDisplaceId(defaultDisplaceId);
		setCarDisplaceName(defaultDisplaceName);
		setCarFrontWheelSize(defaultFrontWheelSize);
		setCarRearWheelSize(defaultRearWheelSize);
		setCarYearDesignId(defaultYearDesignid);
		setCarYearDesignName(defaultYearDesignname);
		setCarVin(defaultCarVin);
		return this;
	}
	
	/**
	 * Builds a drawable name from the last path segment of the brand image URL and looks it up as
	 * a static field of R.drawable. For example, a URL ending in "/12.png" gives the segment
	 * "12.png", split(".p") gives ["12", "ng"], and the name becomes "carbrand_12".
	 * carBrandImageUrl must be non-null, or the split throws.
	 */
	public int getBrandImgId() {
		Log.v("brand_url", carBrandImageUrl);
		String[] urlParts = carBrandImageUrl.split("/");
		// split takes a regular expression, so ".p" cuts at any character followed by 'p', not
		// only at a literal dot; only the text before the first match is kept.
		String[] fileNameParts = urlParts[urlParts.length - 1].split(".p");
		String drawableName = "carbrand_" + fileNameParts[0];
		
	    Class<R.drawable> res = R.drawable.class;       
	    Field field = null;
		try {
			field = res.getDeclaredField(drawableName);
			// getInt(null) reads the static int field, which is the generated resource id.
			return field.getInt(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			// No bundled drawable matches this brand, so the platform alert icon is returned
			// instead.
			return R.drawable.ic_dialog_alert;
		}
		
		// Reached only after an IllegalArgumentException or IllegalAccessException; 0 is not a
		// valid Android resource id.
		return 0;
	}
	
	/**
	 * Requires carId to be set. Both JSONObject constructors leave carId null, so calling this on
	 * such a car throws NullPointerException.
	 */
	public boolean isSampleCar(){
		return this.getCarId().equals("sample");
	}

	/**
	 * Parses a brand listing entry: id, name and thumb come from the nested "brand" object, and
	 * seriers comes from the "series" array. On a missing key the exception is logged, and every
	 * field not yet assigned stays null.
	 */
	public CarItem(JSONObject item){
		try {
			carBrandId = item.getJSONObject("brand").getString("id");
			carBrandName = item.getJSONObject("brand").getString("name");
			carBrandImageUrl = item.getJSONObject("brand").getString("thumb");
			seriers = item.getJSONArray("series");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads id, name and thumb directly from the given object, with no nested "brand" level;
	 * seriers stays null.
	 */
	public CarItem(JSONObject item, String seriers){
		try {
			carBrandId = item.getString("id");
			carBrandName = item.getString("name");
			carBrandImageUrl = item.getString("thumb");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the flat JSON form that setJSONObject reads back. Every key is always written: null
	 * fields become "", except CarId, which falls back to the current time in the pattern
	 * "yyyy:MM:dd HH:mm:ss" so the car always carries some id. seriers is not included.
	 */
	public JSONObject toJSONObject(){
		JSONObject obj = new JSONObject();
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		try {
			obj.put("CarId"              ,carId!=null ? carId:df.format(new Date()));
			obj.put("CarColor"           ,carColor!=null ? carColor:"");
			obj.put("CarLicense"         ,carLicense!=null ? carLicense:"");
			obj.put("CarBuyTime"         ,carBuyTime!=null ? carBuyTime:"");
			obj.put("CarBrandId"         ,carBrandId!=null ? carBrandId:"");
			obj.put("CarBrandName"       ,carBrandName!=null ? carBrandName:"");
			obj.put("CarBrandImageUrl"   ,carBrandImageUrl!=null ? carBrandImageUrl:"");
			obj.put("CarFactoryId"       ,carFactoryId!=null ? carFactoryId:"");
			obj.put("CarFactoryName"     ,carFactoryName!=null ? carFactoryName:"");
			obj.put("CarSeriersId"       ,carSeriersId!=null ? carSeriersId:"");
			obj.put("CarSeriersName"     ,carSeriersName!=null ? carSeriersName:"");
			obj.put("CarSeriersImageUrl" ,carSeriersImageUrl!=null ? carSeriersImageUrl:"");
			// Key spellings such as CarYearDesignname and CarSeriersId must match exactly what
			// setJSONObject reads, or the round trip breaks.
			obj.put("CarYearDesignid"    ,carYearDesignid!=null ? carYearDesignid:"");
			obj.put("CarYearDesignname"  ,carYearDesignName!=null ? carYearDesignName:"");
			obj.put("CarStyleId"         ,carStyleId!=null ? carStyleId:"");
			obj.put("CarStyleName"       ,carStyleName!=null ? carStyleName:"");
			obj.put("CarDisplaceId"      ,carDisplaceId!=null ? carDisplaceId:"");
			obj.put("CarDisplaceName"    ,carDisplaceName!=null ? carDisplaceName:"");
			obj.put("CarVin"             ,carVin!=null ? carVin:"");
			obj.put("CarMileage"         ,carMileage!=null ? carMileage:"");
			obj.put("CarRemark"          ,carRemark!=null ? carRemark:"");
			obj.put("CarEngineNumber"    ,carEngineNumber!=null ? carEngineNumber:"");
			obj.put("CarFrontWheelSize"  ,carFrontWheelSize!=null ? carFrontWheelSize:"");
			obj.put("CarRearWheelSize"   ,carRearWheelSize!=null ? carRearWheelSize:"");
			obj.put("CarRegisterCode"    ,carRegisterCode!=null?carRegisterCode:"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Restores fields from an object produced by toJSONObject and returns this so calls can be
	 * chained. getString throws at the first missing key: fields listed before it are already
	 * overwritten, and the rest keep their previous values. seriers is never touched.
	 */
	public CarItem setJSONObject(JSONObject obj){
		try {
			carId              = obj.getString("CarId");
			carColor           = obj.getString("CarColor");
			carLicense         = obj.getString("CarLicense");
			carBrandId         = obj.getString("CarBrandId");
			carBrandName       = obj.getString("CarBrandName");
			carBrandImageUrl   = obj.getString("CarBrandImageUrl");
			carFactoryId       = obj.getString("CarFactoryId");
			carFactoryName     = obj.getString("CarFactoryName");
			carSeriersId       = obj.getString("CarSeriersId");
			carSeriersName     = obj.getString("CarSeriersName");
			carSeriersImageUrl = obj.getString("CarSeriersImageUrl");
			carYearDesignid    = obj.getString("CarYearDesignid");
			carYearDesignName  = obj.getString("CarYearDesignname");
			carStyleId         = obj.getString("CarStyleId");
			carStyleName       = obj.getString("CarStyleName");
			carDisplaceId      = obj.getString("CarDisplaceId");
			carDisplaceName    = obj.getString("CarDisplaceName");
			carVin             = obj.getString("CarVin");
			carMileage         = obj.getString("CarMileage");
			carRemark          = obj.getString("CarRemark");
			carEngineNumber    = obj.getString("CarEngineNumber");
			carRegisterCode    = obj.getString("CarRegisterCode");
			carFrontWheelSize  = obj.getString("CarFrontWheelSize");
			carRearWheelSize   = obj.getString("CarRearWheelSize");
			carBuyTime         = obj.getString("CarBuyTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	public JSONArray getSeriers(){
		return seriers;
	}
	
	/**
	 * Copies only carId, carDisplaceName and carRemark; every other field of the new car is null.
	 */
	public CarItem(CarItem item){
		carId = item.carId;
		carDisplaceName = item.carDisplaceName;
		carRemark = item.carRemark;
	}
	
	public void setCarId(String _carId){
		carId = _carId;
	}

	public String getCarId(){
		return carId;
	}
	
	public void setCarDisplaceName(String _carDisplaceName){
		carDisplaceName = _carDisplaceName;
	}
	
	public String getCarDisplaceName(){
		return carDisplaceName;
	}
	
	public String getCarRemark(){
		return carRemark;
	}
	public void setCarRemark(String _remark){
		carRemark = _remark;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getCarLicense() {
		return carLicense;
	}
	public void setCarLicense(String carLicense) {
		this.carLicense = carLicense;
	}
	public String getCarBrandId() {
		return carBrandId;
	}
	public void setCarBrandId(String carBrandId) {
		this.carBrandId = carBrandId;
	}
	public String getCarFactoryId() {
		return carFactoryId;
	}
	public void setCarFactoryId(String carFactoryId) {
		this.carFactoryId = carFactoryId;
	}
	public String getCarFactoryName() {
		return carFactoryName;
	}
	public void setCarFactoryName(String carFactoryName) {
		this.carFactoryName = carFactoryName;
	}
	public String getCarSeriersId() {
		return carSeriersId;
	}
	public void setCarSeriersId(String carSeriersId) {
		this.carSeriersId = carSeriersId;
	}
	public String getCarSeriersName() {
		return carSeriersName;
	}
	public void setCarSeriersName(String carSeriersName) {
		this.carSeriersName = carSeriersName;
	}
	public String getCarSeriersImageUrl() {
		return carSeriersImageUrl;
	}
	public void setCarSeriersImageUrl(String carSeriersImageUrl) {
		this.carSeriersImageUrl = carSeriersImageUrl;
	}
	public String getCarYearDesignid() {
		return carYearDesignid;
	}
	public void setCarYearDesignId(String carYearDesignid) {
		this.carYearDesignid = carYearDesignid;
	}
	public String getCarStyleId() {
		return carStyleId;
	}
	public void setCarStyleId(String carStyleId) {
		this.carStyleId = carStyleId;
	}
	public String getCarStyleName() {
		return carStyleName;
	}
	public void setCarStyleName(String carStyleName) {
		this.carStyleName = carStyleName;
	}
	public String getCarDisplaceId() {
		return carDisplaceId;
	}
	public void setCarDisplaceId(String carDisplaceId) {
		this.carDisplaceId = carDisplaceId;
	}
	public String getCarVin() {
		return carVin;
	}
	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}
	public String getCarBuyTime() {
		return carBuyTime;
	}
	public void setCarBuyTime(String carBuyTime) {
		this.carBuyTime = carBuyTime;
	}
	public String getCarMileage() {
		return carMileage;
	}
	public void setCarMileage(String carMileage) {
		this.carMileage = carMileage;
	}
	public String getCarEngineNumber() {
		return carEngineNumber;
	}
	public void setCarEngineNumber(String carEngineNumber) {
		this.carEngineNumber = carEngineNumber;
	}
	public String getCarRegisterCode() {
		return carRegisterCode;
	}
	public void setCarRegisterCode(String carRegisterCode) {
		this.carRegisterCode = carRegisterCode;
	}
	public String getCarFrontWheelSize() {
		return carFrontWheelSize;
	}
	public void setCarFrontWheelSize(String carFrontWheelSize) {
		this.carFrontWheelSize = carFrontWheelSize;
	}
	public String getCarRearWheelSize() {
		return carRearWheelSize;
	}
	public void setCarRearWheelSize(String carRearWheelSize) {
		this.carRearWheelSize = carRearWheelSize;
	}
	public String getCarBrandName() {
		return carBrandName;
	}
	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}
	public String getCarBrandImageUrl() {
		return carBrandImageUrl;
	}
	public void setCarBrandImageUrl(String carBrandImageUrl) {
		this.carBrandImageUrl = carBrandImageUrl;
	}
	public String getCarYearDesignName() {
		return carYearDesignName;
	}
	public void setCarYearDesignName(String carYearDesignName) {
		this.carYearDesignName = carYearDesignName;
	}
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the 25 string fields in a fixed order, and createFromParcel must read them back in
	 * that same order; adding or moving a field means changing both methods. seriers is not
	 * parcelled.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(carId);
		dest.writeString(carColor);
		dest.writeString(carLicense);
		dest.writeString(carBrandId);
		dest.writeString(carBrandName);
		dest.writeString(carBrandImageUrl);
		dest.writeString(carFactoryId);
		dest.writeString(carFactoryName);
		dest.writeString(carSeriersId);
		dest.writeString(carSeriersName);
		dest.writeString(carSeriersImageUrl);
		dest.writeString(carYearDesignid);
		dest.writeString(carYearDesignName);
		dest.writeString(carStyleId);
		dest.writeString(carStyleName);
		dest.writeString(carDisplaceId);
		dest.writeString(carDisplaceName);
		dest.writeString(carVin);
		dest.writeString(carBuyTime);
		dest.writeString(carMileage);
		dest.writeString(carRemark);
		dest.writeString(carEngineNumber);
		dest.writeString(carRegisterCode);
		dest.writeString(carFrontWheelSize);
		dest.writeString(carRearWheelSize);
	}
	
	public static final Creator<CarItem> CREATOR = new Creator<CarItem>() {

		@Override
		public CarItem[] newArray(int size) {
			return new CarItem[size];
		}

		@Override
		public CarItem createFromParcel(Parcel source) {
			CarItem item = new CarItem();
			item.carId = source.readString();
			item.carColor = source.readString();
			item.carLicense = source.readString();
			item.carBrandId = source.readString();
			item.carBrandName = source.readString();
			item.carBrandImageUrl = source.readString();
			item.carFactoryId = source.readString();
			item.carFactoryName = source.readString();
			item.carSeriersId = source.readString();
			item.carSeriersName = source.readString();
			item.carSeriersImageUrl = source.readString();
			item.carYearDesignid = source.readString();
			item.carYearDesignName = source.readString();
			item.carStyleId = source.readString();
			item.carStyleName = source.readString();
			item.carDisplaceId = source.readString();
			item.carDisplaceName = source.readString();
			item.carVin = source.readString();
			item.carBuyTime = source.readString();
			item.carMileage = source.readString();
			item.carRemark = source.readString();
			item.carEngineNumber = source.readString();
			item.carRegisterCode = source.readString();
			item.carFrontWheelSize = source.readString();
			item.carRearWheelSize = source.readString();
			return item;
		}
	};
}
