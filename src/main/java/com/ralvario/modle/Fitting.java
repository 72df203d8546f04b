/*
 * Carries five values across Android parcels; writeToParcel and the CREATOR must write and read
 * name, code, stores, dbFrome and showing in the same order, or values land in the wrong fields.
 */
package com.ralvario.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class Fitting implements Parcelable{

	public String name;
	public String code;
	public String stores;
	public String dbFrome;
	public boolean showing;

	public Fitting() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(stores);
		dest.writeString(dbFrome);
		// The flag travels as the text "true" or "false" from String.valueOf, and createFromParcel
		// turns only "true" back into true.
		dest.writeString(String.valueOf(showing));
	}

	public static final Parcelable.Creator<Fitting> CREATOR = new Creator<Fitting>() {

		@Override
		public Fitting[] newArray(int size) {
			return new Fitting[size];
		}

		@Override
		public Fitting createFromParcel(Parcel source) {
			Fitting fitting = new Fitting();
			fitting.name = source.readString();
			fitting.code = source.readString();
			fitting.stores = source.readString();
			fitting.dbFrome = source.readString();
			fitting.showing = source.readString().equals("true") ? true : false;
			return fitting;
		}
	};
}
