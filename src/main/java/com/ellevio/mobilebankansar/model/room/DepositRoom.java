package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A deposit (account) of the customer. status holds a DataTotalCountRoom.DataStatus name, the
 * same string the deposits are loaded and counted by. pfmEnabled marks the deposits whose
 * transactions the PFM check looks at. Parcel order is the field order.
 */
@Entity(tableName = "deposit")
public class DepositRoom implements Parcelable, Serializable {

    public static final Creator<DepositRoom> CREATOR = new Creator<DepositRoom>() {
        @Override
        public DepositRoom createFromParcel(Parcel in) {
            return new DepositRoom(in);
        }

        @Override
        public DepositRoom[] newArray(int size) {
            return new DepositRoom[size];
        }
    };

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String number;
    public String owner;
    public String type;
    public String groupName;
    public String currency;
    public String status;
    public String balance;
    public String availableBalance;
    public String openningBranch;
    public String openningDate;
    public boolean choosen;
    public boolean pfmEnabled;

    public DepositRoom() {
    }

    @Ignore
    protected DepositRoom(Parcel in) {
        id = in.readLong();
        number = in.readString();
        owner = in.readString();
        type = in.readString();
        groupName = in.readString();
        currency = in.readString();
        status = in.readString();
        balance = in.readString();
        availableBalance = in.readString();
        openningBranch = in.readString();
        openningDate = in.readString();
        choosen = in.readByte() != 0;
        pfmEnabled = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getOwner() {
        return owner;
    }

    public String getType() {
        return type;
    }

    public String getGroup() {
        return groupName;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Unknown or missing text falls back to OPEN, the status deposits are listed under by default.
     */
    public DataTotalCountRoom.DataStatus getStatus() {
        try {
            return DataTotalCountRoom.DataStatus.valueOf(status);
        } catch (Exception e) {
            return DataTotalCountRoom.DataStatus.OPEN;
        }
    }

    public String getBalance() {
        return balance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getOpenningBranch() {
        return openningBranch;
    }

    public String getOpenningDate() {
        return openningDate;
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
        dest.writeString(number);
        dest.writeString(owner);
        dest.writeString(type);
        dest.writeString(groupName);
        dest.writeString(currency);
        dest.writeString(status);
        dest.writeString(balance);
        dest.writeString(availableBalance);
        dest.writeString(openningBranch);
        dest.writeString(openningDate);
        dest.writeByte((byte) (choosen ? 1 : 0));
        dest.writeByte((byte) (pfmEnabled ? 1 : 0));
    }
}
