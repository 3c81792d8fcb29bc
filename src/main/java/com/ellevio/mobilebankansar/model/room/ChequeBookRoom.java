/*
 * Holds one cheque book both as a row of the Room table chequebook and as a
 * Parcelable/Serializable value passed between Android components. Every column except id and the
 * selection flag is kept as a String. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together. getIssue_date turns the stored
 * timestamp into a display string through PersianDate and falls back to the raw text when parsing
 * fails.
 */
package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;

import java.io.Serializable;

@Entity(tableName = "chequebook")
public class ChequeBookRoom implements Parcelable , Serializable {


    /**
     * Android calls CREATOR to rebuild instances from a Parcel; createFromParcel hands the work to
     * the protected Parcel constructor.
     */
    public static final Creator<ChequeBookRoom> CREATOR = new Creator<ChequeBookRoom>() {
        @Override
        public ChequeBookRoom createFromParcel(Parcel in) {
            return new ChequeBookRoom(in);
        }

        @Override
        public ChequeBookRoom[] newArray(int size) {
            return new ChequeBookRoom[size];
        }
    };


    @Ignore
    protected ChequeBookRoom(Parcel in) {
        id = in.readInt();
        number = in.readString();
        page_count = in.readString();
        issue_date = in.readString();
        partial_cash = in.readString();
        pass_cheque = in.readString();
        permanent_blocked = in.readString();
        reject_cheque = in.readString();
        temporary_block = in.readString();
        unused = in.readString();
        deposite_number = in.readString();
        choosen = in.readByte() != 0;
    }

    public String getDeposite_number() { return deposite_number;}

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String number;
    public String page_count;
    public String issue_date;
    public String partial_cash;
    public String pass_cheque;
    public String permanent_blocked;
    public String reject_cheque;
    public String temporary_block;
    public String unused;
    public String deposite_number;

    public boolean choosen;


    /**
     * Every book built here starts with choosen set to true, while id stays 0.
     */
    public ChequeBookRoom(String number, String page_count, String issue_date, String partial_cash, String pass_cheque, String permanent_blocked, String reject_cheque, String temporary_block, String unused, String deposite_number) {
        this.number = number;
        this.page_count = page_count;
        this.issue_date = issue_date;
        this.partial_cash = partial_cash;
        this.pass_cheque = pass_cheque;
        this.permanent_blocked = permanent_blocked;
        this.reject_cheque = reject_cheque;
        this.temporary_block = temporary_block;
        this.unused = unused;
        this.deposite_number = deposite_number;
        this.choosen = true;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getPage_count() {
        return page_count;
    }

    /**
     * Expects a value such as 2019-03-21T10:00:00. The part before T is split on '-',
     * setDate(2019, 3, 21) is called, and PersianDate formats the result. A null field, a missing
     * segment or a non-number throws; the exception is logged through AppUtils and the stored text
     * is returned unchanged.
     */
    public String getIssue_date() {
        try {
            PersianDate date = new PersianDate();
            String dateSplit = issue_date.split("T")[0];
            String[] datesSplit = dateSplit.split("-");
            date.setDate(Integer.parseInt(datesSplit[0]), Integer.parseInt(datesSplit[1]),Integer.parseInt(datesSplit[2]));
            return date.getFormattedDate();
        }catch (Exception e) {
            AppUtils.logException(e);
            return issue_date;
        }
    }

    public String getPartial_cash() {
        return partial_cash;
    }

    public void setPartial_cash(String partial_cash) {
        this.partial_cash = partial_cash;
    }

    public String getPass_cheque() {
        return pass_cheque;
    }

    public void setPass_cheque(String pass_cheque) {
        this.pass_cheque = pass_cheque;
    }

    public String getPermanent_blocked() {
        return permanent_blocked;
    }

    public void setPermanent_blocked(String permanent_blocked) {
        this.permanent_blocked = permanent_blocked;
    }

    public String getReject_cheque() {
        return reject_cheque;
    }

    public void setReject_cheque(String reject_cheque) {
        this.reject_cheque = reject_cheque;
    }

    public String getTemporary_block() {
        return temporary_block;
    }

    public void setTemporary_block(String temporary_block) {
        this.temporary_block = temporary_block;
    }

    public String getUnused() {
        return unused;
    }

    public void setUnused(String unused) {
        this.unused = unused;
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
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeString(page_count);
        dest.writeString(issue_date);
        dest.writeString(partial_cash);
        dest.writeString(pass_cheque);
        dest.writeString(permanent_blocked);
        dest.writeString(reject_cheque);
        dest.writeString(temporary_block);
        dest.writeString(unused);
        dest.writeString(deposite_number);
        // Writes choosen as the byte 1 or 0, which the Parcel constructor turns back into a
        // boolean.
        dest.writeByte((byte) (choosen ? 1 : 0));
    }

}
