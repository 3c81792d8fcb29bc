package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The freeway tolls of a plate, handed to PlateInquityDetailActivity as the "payWayDetails" extra.
 * The sender puts it as a Parcelable and the receiver reads it with getSerializable, so it is both.
 */
public class PayWayDetailListBean implements Parcelable, Serializable {
    private List<PayWayDetailBean> payWayDetailBeans;

    public PayWayDetailListBean(List<PayWayDetailBean> payWayDetailBeans) {
        this.payWayDetailBeans = payWayDetailBeans;
    }

    @SuppressWarnings("unchecked")
    protected PayWayDetailListBean(Parcel in) {
        payWayDetailBeans = new ArrayList<>();
        in.readList(payWayDetailBeans, PayWayDetailBean.class.getClassLoader());
    }

    public static final Creator<PayWayDetailListBean> CREATOR = new Creator<PayWayDetailListBean>() {
        @Override
        public PayWayDetailListBean createFromParcel(Parcel in) {
            return new PayWayDetailListBean(in);
        }

        @Override
        public PayWayDetailListBean[] newArray(int size) {
            return new PayWayDetailListBean[size];
        }
    };

    public List<PayWayDetailBean> getPayWayDetailBeans() {
        return payWayDetailBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(payWayDetailBeans);
    }
}
