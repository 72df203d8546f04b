/*
 * Holds an inquiry record made of up to four image strings plus record id, time, ways, status and
 * remark. It is built from a JSON array of images with the other values passed in, from a whole
 * JSON object, or by copying, and it moves through an Android Parcel with writeToParcel and the
 * CREATOR in matching order. Setters let callers change each field after construction.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InqueryRecordItem implements Parcelable {

	public String[] Images;
	public String RecordId;
	public String Time;
	public String Ways;
	public String Status;
	public String Remark;

	public InqueryRecordItem() {

	}

	public String[] getImages() {
		return Images;
	}

	public String getRecordId() {
		return RecordId;
	}

	public String getTime() {
		return Time;
	}

	public String getWays() {
		return Ways;
	}

	public String getStatus() {
		return Status;
	}

	public String getRemark() {
		return Remark;
	}

	public void setImages(String[] _Images) {
		Images = _Images;
	}

	public void setRecordId(String _RecordId) {
		RecordId = _RecordId;
	}

	public void setTime(String _Time) {
		Time = _Time;
	}

	public void setWays(String _Ways) {
		Ways = _Ways;
	}

	public void setStatus(String _Status) {
		Status = _Status;
	}

	public void setRemark(String _Remark) {
		Remark = _Remark;
	}

	
	/**
	 * Takes at most the first four entries of the array and ignores any extras.
	 */
	public InqueryRecordItem(JSONArray json, String recordId, String time,
			String ways, String status, String remark) {
		try {
			// Six entries give four slots and two give two; an empty array gives a zero-length
			// array, not null.
			String images[] = new String[Math.min(4, json.length())];
			for (int i = 0; i < images.length; i++)
				images[i] = json.getString(i);
			// Fields are assigned only after every image is read, so if reading an entry fails,
			// all six fields stay null.
			this.Images = images;
			this.RecordId = recordId;
			this.Time = time;
			this.Ways = ways;
			this.Status = status;
			this.Remark = remark;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public InqueryRecordItem(InqueryRecordItem copy) {
		// The copy shares the same Images array object, so changing an element through one item
		// shows in the other.
		this.Images = copy.Images;
		this.RecordId = copy.RecordId;
		this.Time = copy.Time;
		this.Ways = copy.Ways;
		this.Status = copy.Status;
		this.Remark = copy.Remark;
	}


	/**
	 * Applies the same four-image rule to the "Images" key. A missing key leaves every field null.
	 * A missing later key leaves only that field and the ones after it null.
	 */
	public InqueryRecordItem(JSONObject json) {
		try {
			String images[] = new String[Math.min(4, json.getJSONArray("Images").length())];
			for (int i = 0; i < images.length; i++)
				images[i] = json.getJSONArray("Images").getString(i);
			this.Images = images;
			this.RecordId = json.getString("RecordId");
			this.Time = json.getString("Time");
			this.Ways = json.getString("Ways");
			this.Status = json.getString("Status");
			this.Remark = json.getString("Remark");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(this.Images);
		dest.writeString(this.RecordId);
		dest.writeString(this.Time);
		dest.writeString(this.Ways);
		dest.writeString(this.Status);
		dest.writeString(this.Remark);
	}

	public static final Parcelable.Creator<InqueryRecordItem> CREATOR = new Creator<InqueryRecordItem>() {

		@Override
		public InqueryRecordItem[] newArray(int size) {
			return new InqueryRecordItem[size];
		}

		@Override
		public InqueryRecordItem createFromParcel(Parcel source) {
			InqueryRecordItem item = new InqueryRecordItem();
			// createStringArray pairs with writeStringArray and must be the first read, matching
			// the write order.
			item.Images = source.createStringArray();
			item.RecordId = source.readString();
			item.Time = source.readString();
			item.Ways = source.readString();
			item.Status = source.readString();
			item.Remark = source.readString();
			return item;
		}
	};
}
