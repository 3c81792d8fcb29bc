package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A branch as the branch service lists it. activity: 0 unknown, 1 foreign currency, 2 rial, 3 both.
 * City and province are not sent per item; the list screen stamps them in.
 */
public class BranchBean implements Parcelable {
    private int code;
    private String name;
    private String managerName;
    private String address;
    private String city;
    private String province;
    private String telephone;
    private String fax;
    private String postalCode;
    private double latitude;
    private double longitude;
    private int activity;
    private boolean hasAniCard;
    private boolean hasQueueSystem;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getManagerName() {
        return managerName;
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

    public String getTelephone() {
        return telephone;
    }

    public String getFax() {
        return fax;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getActivity() {
        return activity;
    }

    public boolean isHasAniCard() {
        return hasAniCard;
    }

    public boolean isHasQueueSystem() {
        return hasQueueSystem;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    protected BranchBean(Parcel in) {
        code = in.readInt();
        name = in.readString();
        managerName = in.readString();
        address = in.readString();
        city = in.readString();
        province = in.readString();
        telephone = in.readString();
        fax = in.readString();
        postalCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        activity = in.readInt();
        hasAniCard = in.readByte() != 0;
        hasQueueSystem = in.readByte() != 0;
    }

    public static final Creator<BranchBean> CREATOR = new Creator<BranchBean>() {
        @Override
        public BranchBean createFromParcel(Parcel in) {
            return new BranchBean(in);
        }

        @Override
        public BranchBean[] newArray(int size) {
            return new BranchBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(managerName);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(telephone);
        dest.writeString(fax);
        dest.writeString(postalCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(activity);
        dest.writeByte((byte) (hasAniCard ? 1 : 0));
        dest.writeByte((byte) (hasQueueSystem ? 1 : 0));
    }
}
