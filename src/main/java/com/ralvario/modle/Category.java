/*
 * Groups a named, coded list of CategoryItem entries. The group is built from a JSON object whose
 * "content" array holds the entries, or restored from a Parcel. writeToParcel writes the name, the
 * code and then the list, and CREATOR reads them back in that order, loading the entries with
 * CategoryItem's class loader.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable{
	public String name;
	public String code;
	
	public ArrayList<CategoryItem> content;

	public Category(){
		content = new ArrayList<CategoryItem>();
	}
	public Category(String _name,String _code,ArrayList<CategoryItem> _content){
		name = _name;
		code = _code;
		content = _content;
	}
	
	/**
	 * On a JSONException the error is logged and parsing stops. If "name" or "code" is missing,
	 * content stays null; if an entry fails, content keeps only the entries parsed before it.
	 */
	public Category(JSONObject item){
		try {
			name = item.getString("name");
			code = item.getString("code");
			content = new ArrayList<CategoryItem>();
			JSONArray contentArray = item.getJSONArray("content");
			int count = contentArray.length();
			for (int i=0;i<count;i++){
				content.add(new CategoryItem(contentArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares the source's list instead of copying it, so adding to or removing from either
	 * category's content changes both.
	 */
	public Category (Category item){
		name = item.name;
		code = item.code;
		content = item.content;
	}
	
	public String getName(){
		return name;
	}
	
	public String getCode(){
		return code;
	}
	
	/**
	 * Prints the list to standard output on every call, then returns the live list rather than a
	 * copy.
	 */
	public ArrayList<CategoryItem> getContent(){
		System.out.print(this.content);
		return content;
	}
	
	public void setName(String _name){
		name = _name;
	}
	
	public void setCode(String _code){
		code = _code;
	}
	
	public void setContent(ArrayList<CategoryItem> _content){
		content = _content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeList(content);
	}
	
	public static final Creator<Category> CREATOR = new Creator<Category>() {

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}

		@Override
		public Category createFromParcel(Parcel source) {
			Category category = new Category();
			category.name = source.readString();
			category.code = source.readString();
			category.content = source.readArrayList(CategoryItem.class.getClassLoader());
			return category;
		}
	};
}
