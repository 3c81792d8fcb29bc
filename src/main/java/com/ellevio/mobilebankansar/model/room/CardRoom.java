package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A card of the customer (or one added by hand with only its number and name). Sent to the detail
 * screen as a Parcelable and read back as a Serializable; the Parcel constructor and writeToParcel
 * keep the same field order.
 */
@Entity(tableName = "card")
public class CardRoom implements Parcelable, Serializable {

    public static final Creator<CardRoom> CREATOR = new Creator<CardRoom>() {
        @Override
        public CardRoom createFromParcel(Parcel in) {
            return new CardRoom(in);
        }

        @Override
        public CardRoom[] newArray(int size) {
            return new CardRoom[size];
        }
    };

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String pan;
    public String name;
    public String type;
    public String status;
    public String bank;
    public String expireDate;
    public String cvv2;
    public String balance;
    public String availableBalance;
    public boolean choosen;

    public CardRoom(boolean choosen, String pan, String name, String type, String status, String bank, String expireDate, String cvv2, String balance, String availableBalance) {
        this.choosen = choosen;
        this.pan = pan;
        this.name = name;
        this.type = type;
        this.status = status;
        this.bank = bank;
        this.expireDate = expireDate;
        this.cvv2 = cvv2;
        this.balance = balance;
        this.availableBalance = availableBalance;
    }

    @Ignore
    protected CardRoom(Parcel in) {
        id = in.readLong();
        pan = in.readString();
        name = in.readString();
        type = in.readString();
        status = in.readString();
        bank = in.readString();
        expireDate = in.readString();
        cvv2 = in.readString();
        balance = in.readString();
        availableBalance = in.readString();
        choosen = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getPan() {
        return pan;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBank() {
        return bank;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getBalance() {
        return balance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public boolean isChoosen() {
        return choosen;
    }

    public void setChoosen(boolean choosen) {
        this.choosen = choosen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(pan);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(bank);
        dest.writeString(expireDate);
        dest.writeString(cvv2);
        dest.writeString(balance);
        dest.writeString(availableBalance);
        dest.writeByte((byte) (choosen ? 1 : 0));
    }
}
