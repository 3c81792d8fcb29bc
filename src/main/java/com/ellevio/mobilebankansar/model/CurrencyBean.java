package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A currency exchange rate: code, name, buying and selling price.
 */
public class CurrencyBean implements Parcelable {
    private String code;
    private String name;
    private String buy;
    private String sell;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getBuy() {
        return buy;
    }

    public String getSell() {
        return sell;
    }

    protected CurrencyBean(Parcel in) {
        code = in.readString();
        name = in.readString();
        buy = in.readString();
        sell = in.readString();
    }

    public static final Creator<CurrencyBean> CREATOR = new Creator<CurrencyBean>() {
        @Override
        public CurrencyBean createFromParcel(Parcel in) {
            return new CurrencyBean(in);
        }

        @Override
        public CurrencyBean[] newArray(int size) {
            return new CurrencyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(buy);
        dest.writeString(sell);
    }
}
