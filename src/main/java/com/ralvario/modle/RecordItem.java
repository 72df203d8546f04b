/*
 * Represents one maintenance record for a car, read from and written to JSON with the same key
 * names in both directions. toJSONObject stamps the current time when no record time is set, so an
 * item built with the empty constructor and setters can be sent without setting the time. Prices
 * are kept as text and never parsed.
 */
package com.ralvario.modle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordItem {
	private String carId;//车ID
	private String recordId;//保养条目ID
	private String recordName;//保养条目名字
	private String recordPrice;//保养配件费用
	private String recordWorkHourPrice; //工时费用
	private String recordOwnPrice;// 上门费用
	private String recordTime;// 保存时间
	private String recordType;			//保养项目类型
	private String recordString;					//扩展字段
	
	public RecordItem(){
		
	}
	public RecordItem(JSONObject object){
		try {
			// Keys are read in order, and a missing one throws JSONException, caught below. That
			// field and every later field then stay null.
			this.carId = object.getString("CarId");
			this.recordId = object.getString("RecordId");
			this.recordName = object.getString("RecordName");
			this.recordPrice = object.getString("RecordPrice");
			this.recordWorkHourPrice = object.getString("RecordWorkHourPrice");
			this.recordOwnPrice = object.getString("RecordOwnPrice");
			this.recordTime = object.getString("RecordTime");
			this.recordType = object.getString("RecordType");
			this.recordString = object.getString("RecordString");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public RecordItem(RecordItem item){
		this.carId = item.carId;
		this.recordId = item.recordId;
		this.recordName = item.recordName;
		this.recordPrice = item.recordPrice;
		this.recordWorkHourPrice = item.recordWorkHourPrice;
		this.recordOwnPrice = item.recordOwnPrice;
		this.recordTime = item.recordTime;
		this.recordType = item.recordType;
		this.recordString = item.recordString;
	}
	
	public JSONObject toJSONObject(){
		JSONObject object = new JSONObject();
		// A new formatter is made on each call, so no instance is shared between threads. The
		// pattern gives local time on a 24-hour clock with zero-padded parts.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// On Android's JSONObject, put with a null value removes the key, so null fields are
			// left out of the object rather than written as JSON null.
			object.put("CarId", this.carId);
			object.put("RecordId", this.recordId);
			object.put("RecordName", this.recordName);
			object.put("RecordPrice", this.recordPrice);
			// The fallback time goes only into the JSON, and recordTime itself stays null. Each
			// call made without a set time therefore stamps the moment of that call.
			object.put("RecordTime", this.recordTime==null?df.format(new Date()):this.recordTime);
			object.put("RecordOwnPrice", this.recordOwnPrice);
			object.put("RecordWorkHourPrice", this.recordWorkHourPrice);
			object.put("RecordType", this.recordType);
			object.put("RecordString", this.recordString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the object is returned with whatever keys were added before the failure.
		return object;
	}
	
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public String getRecordPrice() {
		return recordPrice;
	}
	public void setRecordPrice(String recordPrice) {
		this.recordPrice = recordPrice;
	}
	public String getRecordWorkHourPrice() {
		return recordWorkHourPrice;
	}
	public void setRecordWorkHourPrice(String recordWorkHourPrice) {
		this.recordWorkHourPrice = recordWorkHourPrice;
	}
	public String getRecordOwnPrice() {
		return recordOwnPrice;
	}
	public void setRecordOwnPrice(String recordOwnPrice) {
		this.recordOwnPrice = recordOwnPrice;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	public String getRecordType() {
		return recordType;
	}
	public String getRecordString() {
		return recordString;
	}
	public void setRecordString(String recordString) {
		this.recordString = recordString;
	}	
}
