package com.ellevio.mobilebankansar.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bill to pay, handed between screens and from a notification to PushNotificationDialogActivity
 * as the "bill" or "push" extra. The context is only used to post the notification; it does not
 * travel in the parcel, so a bill read back from an intent has none.
 */
public class BillNotification implements Parcelable {
    private transient Context context;
    private String title;
    private String desc;
    private String billId;
    private String payId;
    private String type;
    private String amount;

    public BillNotification(Context context, String title, String desc, String billId, String payId, String type, String amount) {
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.billId = billId;
        this.payId = payId;
        this.type = type;
        this.amount = amount;
    }

    protected BillNotification(Parcel in) {
        title = in.readString();
        desc = in.readString();
        billId = in.readString();
        payId = in.readString();
        type = in.readString();
        amount = in.readString();
    }

    public static final Creator<BillNotification> CREATOR = new Creator<BillNotification>() {
        @Override
        public BillNotification createFromParcel(Parcel in) {
            return new BillNotification(in);
        }

        @Override
        public BillNotification[] newArray(int size) {
            return new BillNotification[size];
        }
    };

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBillId() {
        return billId;
    }

    public String getPayId() {
        return payId;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(billId);
        dest.writeString(payId);
        dest.writeString(type);
        dest.writeString(amount);
    }
}
