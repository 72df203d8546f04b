/*
 * Carries one product, built from a JSON object or from explicit values and passed between Android
 * components through Parcelable. Both JSON-based constructors keep only the first entry of the
 * image array. writeToParcel and CREATOR.createFromParcel handle the fields in the same order,
 * with the image array first and GoodName last. Changing one without the other would shift every
 * value into the wrong field.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProItem implements Parcelable {
	/**
	 * Holds one image URL when filled by either JSON-based constructor; setImages or a parcel can
	 * put more entries here.
	 */
	public String[] Images;
	public String GoodId;
	public String GoodName;
	public String GoodSource;
	public String GoodSeller;
	public String GoodStar;
	public String GoodComment;
	public String GoodPrice;
	public String GoodUrl;
	public String GoodProperty;
	public String FavoriteNum;
	
	public String[] getImages() {
		return Images;
	}

	public String getGoodId() {
		return GoodId;
	}

	public String getGoodName() {
		return GoodName;
	}

	public String getGoodSource() {
		return GoodSource;
	}

	public String getGoodSeller() {
		return GoodSeller;
	}

	public String getGoodStar() {
		return GoodStar;
	}

	public String getGoodComment() {
		return GoodComment;
	}

	public String getGoodPrice() {
		return GoodPrice;
	}

	public String getGoodUrl() {
		return GoodUrl;
	}

	public String getGoodProperty() {
		return GoodProperty;
	}

	public String getFavoriteNum() {
		return FavoriteNum;
	}

	/**
	 * Used by CREATOR, which then fills every field straight from the parcel.
	 */
	public ProItem(){
		
	}
	
	/**
	 * Only the first image is kept.
	 */
	public ProItem(JSONArray _Images,String _goodId,String _name,String _source,String _seller,
            String _star,String _comment,String _price,String _url,String _property,String _num){
		   try {
			// An empty array makes getString(0) throw JSONException. The image is set first, so
			// every field then stays null.
			Images = new String[]{_Images.getString(0)};
			GoodId = _goodId;
			GoodName = _name;
	        GoodSource=_source;
	        GoodSeller=_seller;	  	       
	        GoodStar=_star;
	        GoodComment= _comment;
	        GoodPrice=_price;
	        GoodUrl=_url;
	        GoodProperty=_property;
	        FavoriteNum=_num;
		   } catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	/**
	 * Shallow copy: Images is the same array, so changing an element through one item is seen
	 * through the other.
	 */
	public ProItem(ProItem item){
		this.Images = item.Images;
		this.GoodId = item.GoodId;
		this.GoodSource = item.GoodSource;
		this.GoodSeller = item.GoodSeller;
		this.GoodStar = item.GoodStar;
		this.GoodComment = item.GoodComment;
		this.GoodPrice = item.GoodPrice;
		this.GoodUrl = item.GoodUrl;
		this.GoodProperty = item.GoodProperty;
		this.FavoriteNum = item.FavoriteNum;
		this.GoodName = item.GoodName;
	}

	public ProItem(JSONObject item) {
		try {
			// A missing "Images" key or an empty array fails here, before any other field is set,
			// which leaves the whole item null-filled. Later keys fail one by one, with GoodName
			// read last.
			JSONArray myImages = item.getJSONArray("Images");
			this.Images = new String[]{myImages.getString(0)};
			this.GoodId = item.getString("GoodId");
			this.GoodSource = item.getString("GoodSource");
			this.GoodSeller = item.getString("GoodSeller");
			this.GoodStar = item.getString("GoodStar");
			this.GoodComment = item.getString("GoodComment");
			this.GoodPrice = item.getString("GoodPrice");
			this.GoodUrl = item.getString("GoodUrl");
			this.GoodProperty = item.getString("GoodProperty");
			this.FavoriteNum = item.getString("FavoriteNum");
			this.GoodName = item.getString("GoodName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setImages(String[] _Images){
		this.Images = _Images;
	}

	public void setGoodId(String _GoodId){
		this.GoodId = _GoodId;
	}

	public void setGoodName(String _GoodName){
		this.GoodName= _GoodName;
	}
	public void setGoodSource(String _GoodSource){
		this.GoodSource= _GoodSource;
	}
	public void setGoodSeller(String _GoodSeller){
		this.GoodSeller = _GoodSeller;
	}
	public void setGoodStar(String _GoodStar){
		this.GoodStar = _GoodStar;
	}
	public void setGoodComment(String _GoodComment){
		this.GoodComment=_GoodComment;
	}
	public void setGoodPrice(String _GoodPrice){
		this.GoodPrice=_GoodPrice;
	}
	public void setGoodUrl(String _GoodUrl){
		this.GoodUrl=_GoodUrl;
	}
	public void setGoodProperty(String _GoodProperty){
		this.GoodProperty=_GoodProperty;
	}
    public void setFavoriteNum(String _FavoriteNum){
		this.FavoriteNum=_FavoriteNum;
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeStringArray also records the length, which createStringArray reads back, so a null
		// array or a multi-image array comes through unchanged.
		dest.writeStringArray(Images);
		dest.writeString(GoodId);
		dest.writeString(GoodSource);
		dest.writeString(GoodSeller);
		dest.writeString(GoodStar);
		dest.writeString(GoodComment);
		dest.writeString(GoodPrice);
		dest.writeString(GoodUrl);
		dest.writeString(GoodProperty);
		dest.writeString(FavoriteNum);
		dest.writeString(GoodName);
	}
	public static final Parcelable.Creator<ProItem> CREATOR = 
		new Parcelable.Creator<ProItem>() {
			@Override
//			反序列化为对象时会被调用
			public ProItem createFromParcel(Parcel source) {
				// A Parcel holds only a sequence of values, with no names, so each read must
				// follow the exact write order of writeToParcel.
				ProItem item = new ProItem();
				item.Images = source.createStringArray();
				item.GoodId=source.readString();
				item.GoodSource=source.readString();
				item.GoodSeller=source.readString();
				item.GoodStar=source.readString();
				item.GoodComment=source.readString();
				item.GoodPrice=source.readString();
				item.GoodUrl=source.readString();
				item.GoodProperty=source.readString();
				item.FavoriteNum=source.readString();
				item.GoodName=source.readString();		
				return item;
			}
			@Override
			public ProItem[] newArray(int size) {
				// Called by the framework to hold arrays of parcelled items; every entry starts as
				// null.
				return new ProItem[size];
			}
	    };
}
