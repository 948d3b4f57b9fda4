/*
 * A Parcelable model of one configuration attribute, so it can travel in a Bundle or Intent
 * between screens.
 */
package com.emc.mobileapps.elabnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** An attribute of a configuration table, its possible values and the chosen value text ({@code path}). */
public class AttributesData implements Parcelable {
    public String attribute_name;
    public String filter_type;
    public boolean is_required;
    public String path;
    public ArrayList<String> attribute_values;

    public AttributesData() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    protected AttributesData(Parcel in) {
        attribute_name = in.readString();
        filter_type = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false.
        is_required = in.readByte() != 0;
        path = in.readString();
        attribute_values = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attribute_name);
        dest.writeString(filter_type);
        dest.writeByte((byte) (is_required ? 1 : 0));
        dest.writeString(path);
        dest.writeStringList(attribute_values);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    /**
     * Android needs this public static CREATOR to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<AttributesData> CREATOR = new Creator<AttributesData>() {
        @Override
        public AttributesData createFromParcel(Parcel in) {
            return new AttributesData(in);
        }

        @Override
        public AttributesData[] newArray(int size) {
            return new AttributesData[size];
        }
    };
}
