package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A loan (facility) of the customer, or one added by hand with only its number. status holds a
 * Status name, the string loans are loaded and counted by. Parcel order is the field order.
 */
@Entity(tableName = "loan")
public class LoanRoom implements Parcelable, Serializable {

    public static final Creator<LoanRoom> CREATOR = new Creator<LoanRoom>() {
        @Override
        public LoanRoom createFromParcel(Parcel in) {
            return new LoanRoom(in);
        }

        @Override
        public LoanRoom[] newArray(int size) {
            return new LoanRoom[size];
        }
    };

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String amount;
    public String beginDate;
    public String endDate;
    public String type;
    public String status;
    public String countOfPaid;
    public String countOfUnpaid;
    public String currentGhest;
    public String fixedGhest;
    public String payNumber;
    public String loanNumber;
    public String payableAmount;
    public String penalty;
    public String totalPaidAmount;
    public String totalUnpaidAmount;
    public String depositNumber;
    public String branchCode;
    public String rate;
    public String currency;
    public String owner;
    public String description;
    public boolean choosen;

    public LoanRoom(boolean choosen, String amount, String beginDate, String endDate, String type, String status, String countOfPaid, String countOfUnpaid, String currentGhest, String fixedGhest, String payNumber, String loanNumber, String payableAmount, String penalty, String totalPaidAmount, String totalUnpaidAmount, String depositNumber, String branchCode, String rate, String currency, String owner, String description) {
        this.choosen = choosen;
        this.amount = amount;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.type = type;
        this.status = status;
        this.countOfPaid = countOfPaid;
        this.countOfUnpaid = countOfUnpaid;
        this.currentGhest = currentGhest;
        this.fixedGhest = fixedGhest;
        this.payNumber = payNumber;
        this.loanNumber = loanNumber;
        this.payableAmount = payableAmount;
        this.penalty = penalty;
        this.totalPaidAmount = totalPaidAmount;
        this.totalUnpaidAmount = totalUnpaidAmount;
        this.depositNumber = depositNumber;
        this.branchCode = branchCode;
        this.rate = rate;
        this.currency = currency;
        this.owner = owner;
        this.description = description;
    }

    @Ignore
    protected LoanRoom(Parcel in) {
        id = in.readLong();
        amount = in.readString();
        beginDate = in.readString();
        endDate = in.readString();
        type = in.readString();
        status = in.readString();
        countOfPaid = in.readString();
        countOfUnpaid = in.readString();
        currentGhest = in.readString();
        fixedGhest = in.readString();
        payNumber = in.readString();
        loanNumber = in.readString();
        payableAmount = in.readString();
        penalty = in.readString();
        totalPaidAmount = in.readString();
        totalUnpaidAmount = in.readString();
        depositNumber = in.readString();
        branchCode = in.readString();
        rate = in.readString();
        currency = in.readString();
        owner = in.readString();
        description = in.readString();
        choosen = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }

    public String getCountOfPaid() {
        return countOfPaid;
    }

    public String getCountOfUnpaid() {
        return countOfUnpaid;
    }

    public String getCurrentGhest() {
        return currentGhest;
    }

    public String getFixedGhest() {
        return fixedGhest;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public String getTotalUnpaidAmount() {
        return totalUnpaidAmount;
    }

    /**
     * Unknown or missing text falls back to ACTIVE.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(status);
        } catch (Exception e) {
            return Status.ACTIVE;
        }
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
        dest.writeString(amount);
        dest.writeString(beginDate);
        dest.writeString(endDate);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(countOfPaid);
        dest.writeString(countOfUnpaid);
        dest.writeString(currentGhest);
        dest.writeString(fixedGhest);
        dest.writeString(payNumber);
        dest.writeString(loanNumber);
        dest.writeString(payableAmount);
        dest.writeString(penalty);
        dest.writeString(totalPaidAmount);
        dest.writeString(totalUnpaidAmount);
        dest.writeString(depositNumber);
        dest.writeString(branchCode);
        dest.writeString(rate);
        dest.writeString(currency);
        dest.writeString(owner);
        dest.writeString(description);
        dest.writeByte((byte) (choosen ? 1 : 0));
    }

    /**
     * toString gives the label shown in the status filter; name() is what the status column and
     * the counts store.
     */
    public enum Status {
        ACTIVE,
        SARRESID_GOZASHTE,
        MOAVAGH,
        SUSPEND,
        SETTLED;

        @Override
        public String toString() {
            switch (this) {
                case ACTIVE:
                    return "جاری";
                case SARRESID_GOZASHTE:
                    return "سررسید گذشته";
                case MOAVAGH:
                    return "معوق";
                case SUSPEND:
                    return "مشکوک الوصول";
                case SETTLED:
                    return "تسویه شده";
                default:
                    return "";
            }
        }
    }
}
