/*
 * Moves eleven string fields through an Android Parcel: writeToParcel writes them in a fixed order
 * and the CREATOR reads them back in that same order into a fresh instance. Any field added must
 * go into both lists at the same position, since a Parcel holds no field names.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 功能说明 ：配件和库存信息
 *
 */

public class FittingInfo implements Parcelable {

	public String fittingimageUrl;
	public String fittingId;
	public String fittingName;
	public String fittingMinPrice;
	public String storesCount;
	public String fittingCode;

	public String brandName;

	public String tireFront;
	public String tireBack;

	public String tag;
	public String mark;

	public FittingInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fittingimageUrl);
		dest.writeString(fittingId);
		dest.writeString(fittingName);
		dest.writeString(fittingMinPrice);
		dest.writeString(storesCount);
		dest.writeString(fittingCode);
		dest.writeString(brandName);
		dest.writeString(tireFront);
		dest.writeString(tireBack);
		dest.writeString(tag);
		// mark is written last, so it must stay the last value read in createFromParcel.
		dest.writeString(mark);
	}

	public static final Parcelable.Creator<FittingInfo> CREATOR = new Parcelable.Creator<FittingInfo>() {

		@Override
		public FittingInfo[] newArray(int size) {
			return new FittingInfo[size];
		}

		@Override
		public FittingInfo createFromParcel(Parcel source) {
			// Starts from the empty constructor, so every field is null until its read step
			// assigns it.
			FittingInfo fitting = new FittingInfo();
			fitting.fittingimageUrl = source.readString();
			fitting.fittingId = source.readString();
			fitting.fittingName = source.readString();
			fitting.fittingMinPrice = source.readString();
			fitting.storesCount = source.readString();
			fitting.fittingCode = source.readString();
			fitting.brandName = source.readString();
			fitting.tireFront = source.readString();
			fitting.tireBack = source.readString();
			fitting.tag = source.readString();
			fitting.mark = source.readString();
			return fitting;
		}
	};
}
