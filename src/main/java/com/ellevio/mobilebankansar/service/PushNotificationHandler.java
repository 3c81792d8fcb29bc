package com.ellevio.mobilebankansar.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.room.PushMessageRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

/**
 * A push message (or a local reminder) as the app shows it: the notification title and body, the
 * text of PushNotificationDialogActivity (the "push" extra) and an optional link. The context is
 * only used to post the notification and does not travel in the parcel, nor does a push's
 * additional data, which may carry a bill (billId, payId, amount, type).
 */
public class PushNotificationHandler implements Parcelable {
    private transient Context context;
    private String title;
    private String desc;
    private String text;
    private String link;
    private transient JSONObject data;

    public PushNotificationHandler(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.desc = message;
        this.text = message;
        this.link = "";
    }

    public PushNotificationHandler(Context context, OSNotificationReceivedResult receivedResult) {
        this.context = context;
        OSNotificationPayload payload = receivedResult.payload;
        this.title = payload.title;
        this.desc = payload.body;
        this.text = payload.body;
        this.link = payload.launchURL == null ? "" : payload.launchURL;
        this.data = payload.additionalData;
    }

    protected PushNotificationHandler(Parcel in) {
        title = in.readString();
        desc = in.readString();
        text = in.readString();
        link = in.readString();
    }

    public static final Creator<PushNotificationHandler> CREATOR = new Creator<PushNotificationHandler>() {
        @Override
        public PushNotificationHandler createFromParcel(Parcel in) {
            return new PushNotificationHandler(in);
        }

        @Override
        public PushNotificationHandler[] newArray(int size) {
            return new PushNotificationHandler[size];
        }
    };

    /**
     * Keeps the message in the inbox (drawer "messages") and posts the notification that opens
     * PushNotificationDialogActivity: the bill dialog for a push that carries a bill.
     */
    public void publish() {
        HamrahBankAnsarApplication.getInstance().getDatabase().pushMessageDao()
                .insert(new PushMessageRoom(title, desc, link, String.valueOf(System.currentTimeMillis())));
        if (data != null && data.has("billId")) {
            AppUtils.showBillNotification(new BillNotification(context, title, desc, data.optString("billId"),
                    data.optString("payId"), data.optString("type"), data.optString("amount")));
        } else {
            AppUtils.showPushNotification(this);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public boolean hasLink() {
        return link != null && link.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(text);
        dest.writeString(link);
    }
}
