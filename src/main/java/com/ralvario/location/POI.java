/*
 * A value object carried between screens inside intents. writeToParcel and the private Parcel
 * constructor are paired: one writes the five fields and the other reads them back in the same
 * order.
 */
package com.ralvario.location;

import android.os.Parcel;
import android.os.Parcelable;

/** A point shown by BDMapActivity: a shop's name, address, position and picture. */
public class POI implements Parcelable {
    private String name;
    private String description;
    private double latitude;
    private double longitude;
    private String imageUrl;

    /**
     * Used by code that builds a point through the setters.
     */
    public POI() {
    }

    /**
     * Reads in the order written: name, description, latitude, longitude, imageUrl. Reordering one
     * side only would put values into the wrong fields.
     */
    private POI(Parcel in) {
        name = in.readString();
        description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        imageUrl = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild points, for example in
     * getParcelableArrayListExtra.
     */
    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel in) {
            return new POI(in);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString and readString carry a null through unchanged.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(imageUrl);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
