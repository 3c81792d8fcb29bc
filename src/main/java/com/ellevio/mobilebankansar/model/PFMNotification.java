package com.ellevio.mobilebankansar.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebankansar.model.room.TransactionRoom;

import java.util.ArrayList;

/**
 * New transactions of the deposits under PFM, posted by the application's transaction check and
 * shown by PushNotificationDialogActivity (the "push" extra). The transactions travel in the
 * parcel as a list of their own values; the context is only used to post the notification.
 */
public class PFMNotification implements Parcelable {
    private transient Context context;
    private ArrayList<TransactionRoom> transactions;
    private String title;
    private String desc;

    public PFMNotification(ArrayList<TransactionRoom> transactions, String title, String desc, Context context) {
        this.transactions = transactions;
        this.title = title;
        this.desc = desc;
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    protected PFMNotification(Parcel in) {
        transactions = in.readArrayList(TransactionRoom.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
    }

    public static final Creator<PFMNotification> CREATOR = new Creator<PFMNotification>() {
        @Override
        public PFMNotification createFromParcel(Parcel in) {
            return new PFMNotification(in);
        }

        @Override
        public PFMNotification[] newArray(int size) {
            return new PFMNotification[size];
        }
    };

    public Context getContext() {
        return context;
    }

    public ArrayList<TransactionRoom> getTransactions() {
        return transactions;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(transactions);
        dest.writeString(title);
        dest.writeString(desc);
    }
}
