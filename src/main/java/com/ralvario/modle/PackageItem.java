/*
 * Holds a package's id, detail, count, minimum price and name as strings, built from JSON, from a
 * Parcel, or by copying. The Parcel constructor and writeToParcel use one field order (id, detail,
 * num, minPrice, name), and the CREATOR hands every incoming Parcel to that constructor, so both
 * must change together.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageItem implements Parcelable {

	public PackageItem(PackageItem copy) {
		packageId = copy.packageId;
		packageDetail = copy.packageDetail;
		packageNum = copy.packageNum;
		packageMinPrice = copy.packageMinPrice;
		packageName = copy.packageName;
	}

	public PackageItem(JSONObject json) {
		// Reads keys in a different order from the Parcel order: a missing "PackageMinPrice"
		// leaves packageMinPrice, packageDetail and packageName null but keeps packageId and
		// packageNum.
		try {
			this.packageId = json.getString("PackageId");
			this.packageNum = json.getString("PackageNum");
			this.packageMinPrice = json.getString("PackageMinPrice");
			this.packageDetail = json.getString("PackageDetail");
			this.packageName = json.getString("PackageName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public PackageItem(Parcel source) {
		packageId = source.readString();
		packageDetail = source.readString();
		packageNum = source.readString();
		packageMinPrice = source.readString();
		packageName = source.readString();
	}

	public void setPackageId(String _packageId) {
		packageId = _packageId;
	}

	public void setPackageDetail(String _packageDetail) {
		packageDetail = _packageDetail;
	}

	public void setPackageNum(String _packageNum) {
		packageNum = _packageNum;
	}

	public void setPackageMinPrice(String _packageMinPrice) {
		packageMinPrice = _packageMinPrice;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageDetail() {
		return packageDetail;
	}

	public String getPackageNum() {
		return packageNum;
	}

	public String getPackageMinPrice() {
		return packageMinPrice;
	}

	/**
	 * These fields are public; packageName has no getter or setter and is reached directly.
	 */
	public String packageId;
	public String packageDetail;
	public String packageNum;
	public String packageMinPrice;
	public String packageName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageId);
		dest.writeString(packageDetail);
		dest.writeString(packageNum);
		dest.writeString(packageMinPrice);
		dest.writeString(packageName);
	}

	public static Parcelable.Creator<PackageItem> CREATOR = new Parcelable.Creator<PackageItem>() {

		@Override
		public PackageItem[] newArray(int size) {
			return new PackageItem[size];
		}

		@Override
		public PackageItem createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which reads in the same order writeToParcel
			// wrote.
			return new PackageItem(source);
		}
	};

}
