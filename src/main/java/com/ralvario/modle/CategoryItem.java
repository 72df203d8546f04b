/*
 * Holds a name and code pair, filled from arguments, from another item, from a JSON object with
 * "name" and "code" keys, or from a Parcel. writeToParcel and CREATOR write and read the two
 * strings in the same order, name first.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem implements Parcelable{
	public String name;
	public String code;
	
	public CategoryItem(){
		
	}
	
	public CategoryItem(String _name,String _code){
		name = _name;
		code = _code;
	}
	
	public CategoryItem(CategoryItem item){
		name = item.name;
		code = item.code;
	}
	/**
	 * If "name" is missing, neither field is set; if only "code" is missing, name is kept and code
	 * stays null. The exception is logged, not rethrown.
	 */
	public CategoryItem(JSONObject item){
		try {
			name = item.getString("name");
			code = item.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getName(){
		return name;
	}
	public String getCode(){
		return code;
	}
	public void setName(String _name){
		name = _name;
	}
	public void setCode(String _code){
		code = _code;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
	}
	
	public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {

		@Override
		public CategoryItem[] newArray(int size) {
			return new CategoryItem[size];
		}

		@Override
		public CategoryItem createFromParcel(Parcel source) {
			CategoryItem item = new CategoryItem();
			item.name = source.readString();
			item.code = source.readString();
			return item;
		}
	};
}
