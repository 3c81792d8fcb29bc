package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ATM or cashless point as the branch service lists it. status: 0 unknown, 1 active, 2 inactive,
 * 3 out of cash. The bank's answers carry each item's city; the list screen stamps city and province in.
 */
public class AtmBean implements Parcelable {
    private String name;
    private String address;
    private String city;
    private String province;
    private double latitude;
    private double longitude;
    private int status;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getStatus() {
        return status;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    protected AtmBean(Parcel in) {
        name = in.readString();
        address = in.readString();
        city = in.readString();
        province = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        status = in.readInt();
    }

    public static final Creator<AtmBean> CREATOR = new Creator<AtmBean>() {
        @Override
        public AtmBean createFromParcel(Parcel in) {
            return new AtmBean(in);
        }

        @Override
        public AtmBean[] newArray(int size) {
            return new AtmBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(status);
    }
}
