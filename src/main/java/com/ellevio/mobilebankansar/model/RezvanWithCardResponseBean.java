package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The deposits behind a card, for the Rezvan loan plan.
 */
public class RezvanWithCardResponseBean implements Parcelable {
    private List<RezvanDepositBean> depositBeans;

    public List<RezvanDepositBean> getDepositBeans() {
        return depositBeans;
    }

    protected RezvanWithCardResponseBean(Parcel in) {
        depositBeans = (List<RezvanDepositBean>) in.readSerializable();
    }

    public static final Creator<RezvanWithCardResponseBean> CREATOR = new Creator<RezvanWithCardResponseBean>() {
        @Override
        public RezvanWithCardResponseBean createFromParcel(Parcel in) {
            return new RezvanWithCardResponseBean(in);
        }

        @Override
        public RezvanWithCardResponseBean[] newArray(int size) {
            return new RezvanWithCardResponseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(depositBeans == null ? null : new ArrayList<>(depositBeans));
    }
}
