package com.ellevio.mobilebankansar.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved bill whose payment date has come, posted by BillReminderScheduler and handed between
 * screens as the "bill_reminder" or "push" extra. isInquiry tells whether the bill must be
 * inquired first (water and power bills) or can be paid as it is. The context is only used to
 * post the notification; it does not travel in the parcel.
 */
public class BillReminderNotification implements Parcelable {
    private transient Context context;
    private String title;
    private String desc;
    private String billId;
    private String type;
    private String date;
    private int isInquiry;

    public BillReminderNotification(Context context, String title, String desc, String billId, String type, String date, int isInquiry) {
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.billId = billId;
        this.type = type;
        this.date = date;
        this.isInquiry = isInquiry;
    }

    protected BillReminderNotification(Parcel in) {
        title = in.readString();
        desc = in.readString();
        billId = in.readString();
        type = in.readString();
        date = in.readString();
        isInquiry = in.readInt();
    }

    public static final Creator<BillReminderNotification> CREATOR = new Creator<BillReminderNotification>() {
        @Override
        public BillReminderNotification createFromParcel(Parcel in) {
            return new BillReminderNotification(in);
        }

        @Override
        public BillReminderNotification[] newArray(int size) {
            return new BillReminderNotification[size];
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

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public int getIsInquiry() {
        return isInquiry;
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
        dest.writeString(type);
        dest.writeString(date);
        dest.writeInt(isInquiry);
    }
}
