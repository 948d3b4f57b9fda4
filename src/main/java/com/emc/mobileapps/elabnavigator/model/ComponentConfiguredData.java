package com.emc.mobileapps.elabnavigator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A component type of a configuration table (or a vendor/family/model/version item of the picker):
 * id, name, whether it is mandatory and the chosen selection text ({@code path}).
 */
public class ComponentConfiguredData implements Parcelable {
    public boolean isNeed;
    public String componentTypeId;
    public String name;
    public String path;

    public ComponentConfiguredData() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Reordering either side
     * corrupts the fields that follow.
     */
    protected ComponentConfiguredData(Parcel in) {
        isNeed = in.readByte() != 0;
        componentTypeId = in.readString();
        name = in.readString();
        path = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isNeed is written as one byte, 1 or 0, matching readByte in the constructor.
        dest.writeByte((byte) (isNeed ? 1 : 0));
        dest.writeString(componentTypeId);
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ComponentConfiguredData> CREATOR = new Creator<ComponentConfiguredData>() {
        @Override
        public ComponentConfiguredData createFromParcel(Parcel in) {
            return new ComponentConfiguredData(in);
        }

        @Override
        public ComponentConfiguredData[] newArray(int size) {
            return new ComponentConfiguredData[size];
        }
    };
}
