package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One statement line of a deposit. date is the Jalali date as "yyyy/MM/dd" and time "HH:mm:ss",
 * so both sort as text; amount starts with "-" for a withdrawal. pfm_id is the id of the PFM
 * category the customer put it in. Parcel order is the field order.
 */
@Entity(tableName = "transactions")
public class TransactionRoom implements Parcelable, Serializable {

    public static final Creator<TransactionRoom> CREATOR = new Creator<TransactionRoom>() {
        @Override
        public TransactionRoom createFromParcel(Parcel in) {
            return new TransactionRoom(in);
        }

        @Override
        public TransactionRoom[] newArray(int size) {
            return new TransactionRoom[size];
        }
    };

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String deposit_number;
    public String date;
    public String time;
    public String amount;
    public String description;
    public String remainderBalance;
    public int pfm_id;

    public TransactionRoom() {
    }

    @Ignore
    protected TransactionRoom(Parcel in) {
        id = in.readInt();
        deposit_number = in.readString();
        date = in.readString();
        time = in.readString();
        amount = in.readString();
        description = in.readString();
        remainderBalance = in.readString();
        pfm_id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getRemainderBalance() {
        return remainderBalance;
    }

    public int getPfm_id() {
        return pfm_id;
    }

    public void setDeposit_number(String deposit_number) {
        this.deposit_number = deposit_number;
    }

    public void setPfm_id(int pfm_id) {
        this.pfm_id = pfm_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(deposit_number);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(amount);
        dest.writeString(description);
        dest.writeString(remainderBalance);
        dest.writeInt(pfm_id);
    }
}
