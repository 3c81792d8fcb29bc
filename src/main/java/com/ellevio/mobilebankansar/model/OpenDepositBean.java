package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A deposit type the customer can open online, as the bank lists it: its code, title, minimum
 * amount, stamp price, profit rate (percent, "0" for none) and currency.
 */
public class OpenDepositBean implements Parcelable {
    private String code;
    private String title;
    private String minimumAmount;
    private String stampPrice;
    private String profit;
    private String currency;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMinimumAmount() {
        return minimumAmount;
    }

    public String getStampPrice() {
        return stampPrice;
    }

    public String getProfit() {
        return profit;
    }

    public String getCurrency() {
        return currency;
    }

    protected OpenDepositBean(Parcel in) {
        code = in.readString();
        title = in.readString();
        minimumAmount = in.readString();
        stampPrice = in.readString();
        profit = in.readString();
        currency = in.readString();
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
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(minimumAmount);
        dest.writeString(stampPrice);
        dest.writeString(profit);
        dest.writeString(currency);
    }
}
