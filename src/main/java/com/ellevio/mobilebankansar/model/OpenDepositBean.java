package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A deposit type the customer can open online: title, minimum amount, stamp price and profit rate.
 */
public class OpenDepositBean implements Parcelable {
    private String title;
    private String minimumAmount;
    private String stampPrice;
    private String profit;

    protected OpenDepositBean(Parcel in) {
        title = in.readString();
        minimumAmount = in.readString();
        stampPrice = in.readString();
        profit = in.readString();
    }

    public static final Creator<OpenDepositBean> CREATOR = new Creator<OpenDepositBean>() {
        @Override
        public OpenDepositBean createFromParcel(Parcel in) {
            return new OpenDepositBean(in);
        }

        @Override
        public OpenDepositBean[] newArray(int size) {
            return new OpenDepositBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(minimumAmount);
        dest.writeString(stampPrice);
        dest.writeString(profit);
    }
}
