/*
 * Holds one cheque page both as a row of the Room table chequepage and as a
 * Parcelable/Serializable value. Amounts, dates and status are stored as raw Strings, and the
 * getters turn them into display values. Dates go through PersianDate, amounts through
 * AppUtils.formatWithThousandsSeparator, and the status becomes the nested Status enum, whose
 * toString supplies a Persian label. The reminder fields are not set by the public constructor, so
 * they stay null until their setters run. The Parcel constructor and writeToParcel share one field
 * order.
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

@Entity(tableName = "chequepage")
public class ChequePageRoom implements Parcelable, Serializable {


    /**
     * Android calls CREATOR to rebuild pages from a Parcel; createFromParcel hands the work to the
     * protected Parcel constructor.
     */
    public static final Creator<ChequePageRoom> CREATOR = new Creator<ChequePageRoom>() {
        @Override
        public ChequePageRoom createFromParcel(Parcel in) {
            return new ChequePageRoom(in);
        }

        @Override
        public ChequePageRoom[] newArray(int size) {
            return new ChequePageRoom[size];
        }
    };


    /**
     * Ignored by Room. Reads id, then twelve strings in writeToParcel's order. In both methods
     * reminder_time comes before reminder_job_ids, which differs from the order of the field
     * declarations below.
     */
    @Ignore
    protected ChequePageRoom(Parcel in) {
        id = in.readInt();
        number = in.readString();
        status = in.readString();
        change_status_date = in.readString();
        register_cheque_date = in.readString();
        balance = in.readString();
        description = in.readString();
        serial = in.readString();
        reminder_amount = in.readString();
        reminder_desc = in.readString();
        reminder_cheque_time = in.readString();
        reminder_time = in.readString();
        reminder_job_ids = in.readString();
    }


    @PrimaryKey(autoGenerate = true)
    public int id;
    public String number;
    public String status;
    public String change_status_date;
    public String register_cheque_date;
    public String balance;
    public String description;
    public String serial;
    public String reminder_amount;
    public String reminder_desc;
    public String reminder_cheque_time;
    public String reminder_job_ids;
    public String reminder_time;

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Maps the stored text to a Status by exact constant name, so "CASH" gives CASH. A null field
     * or an unknown name such as "cash" makes valueOf throw, and the result is then USED, so
     * callers never receive null.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(status);
        }catch (Exception e) {
            return Status.USED;
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Takes the part before T, splits it on '-' and passes the year, month and day to PersianDate
     * for formatting. A null value or a malformed value is logged, and the stored text is returned
     * as it is.
     */
    public String getChange_status_date()  {
        try {
            PersianDate date = new PersianDate();
            String dateSplit = change_status_date.split("T")[0];
            String[] datesSplit = dateSplit.split("-");
            date.setDate(Integer.parseInt(datesSplit[0]), Integer.parseInt(datesSplit[1]), Integer.parseInt(datesSplit[2]));
            return date.getFormattedDate();
        }catch (Exception e) {
            AppUtils.logException(e);
            return change_status_date;
        }
    }

    public void setChange_status_date(String change_status_date) {
        this.change_status_date = change_status_date;
    }

    /**
     * Parses the same way as getChange_status_date, but a failure is not logged; the raw stored
     * text is returned instead.
     */
    public String getRegister_cheque_date() {
        try {
            PersianDate date = new PersianDate();
            String dateSplit = register_cheque_date.split("T")[0];
            String[] datesSplit = dateSplit.split("-");
            date.setDate(Integer.parseInt(datesSplit[0]), Integer.parseInt(datesSplit[1]), Integer.parseInt(datesSplit[2]));
            return date.getFormattedDate();
        }catch (Exception e) {
            return register_cheque_date;
        }
    }

    /**
     * Reads the segment after T, split on '-', as three integers for PersianDate. If there is no
     * T, there are fewer than three segments, or a segment is not a number, the whole stored
     * register_cheque_date is returned.
     */
    public String getRegister_cheque_time() {
        try {
            PersianDate date = new PersianDate();
            String dateSplit = register_cheque_date.split("T")[1];
            String[] datesSplit = dateSplit.split("-");
            date.setDate(Integer.parseInt(datesSplit[0]), Integer.parseInt(datesSplit[1]), Integer.parseInt(datesSplit[2]));
            return date.getFormattedDate();
        }catch (Exception e) {
            return register_cheque_date;
        }
    }

    public void setRegister_cheque_date(String register_cheque_date) {
        this.register_cheque_date = register_cheque_date;
    }

    /**
     * Drops any fractional part before formatting. For example, "1500000.75" is cut to "1500000",
     * and the field itself is overwritten with the shorter value, so the cut stays on this object.
     * A '.' at index 0 is kept, because only indexOf > 0 triggers the cut. A null balance, or an
     * exception from the formatter, yields the formatted "0".
     */
    public String getBalance() {
        try {
            if (balance.indexOf(".") > 0) {
                balance = balance.substring(0, balance.indexOf("."));
            }
            return AppUtils.formatWithThousandsSeparator(balance);
        }catch (Exception e) {
            return AppUtils.formatWithThousandsSeparator("0");
        }
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Follows the same truncate-then-format steps as getBalance and also rewrites reminder_amount
     * in place; a null value gives the formatted "0".
     */
    public String getReminder_amount() {
        try {
            if (reminder_amount.indexOf(".") > 0) {
                reminder_amount = reminder_amount.substring(0, reminder_amount.indexOf("."));
            }
            return AppUtils.formatWithThousandsSeparator(reminder_amount);
        }catch (Exception e) {
            return AppUtils.formatWithThousandsSeparator("0");
        }
    }

    public void setReminder_amount(String reminder_amount) {
        this.reminder_amount = reminder_amount;
    }

    public String getReminder_desc() {
        return reminder_desc;
    }

    public void setReminder_desc(String reminder_desc) {
        this.reminder_desc = reminder_desc;
    }

    public String getReminder_cheque_time() {
        return reminder_cheque_time;
    }

    public void setReminder_cheque_time(String reminder_cheque_time) {
        this.reminder_cheque_time = reminder_cheque_time;
    }

    public String getReminder_job_ids() {
        return reminder_job_ids;
    }

    public void setReminder_job_ids(String reminder_job_ids) {
        this.reminder_job_ids = reminder_job_ids;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    /**
     * Leaves id at 0 and all five reminder fields null.
     */
    public ChequePageRoom(String number, String status, String change_status_date, String register_cheque_date, String balance, String description, String serial) {
        this.number = number;
        this.status = status;
        this.change_status_date = change_status_date;
        this.register_cheque_date = register_cheque_date;
        this.balance = balance;
        this.description = description;
        this.serial = serial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeString(status);
        dest.writeString(change_status_date);
        dest.writeString(register_cheque_date);
        dest.writeString(balance);
        dest.writeString(description);
        dest.writeString(serial);
        dest.writeString(reminder_amount);
        dest.writeString(reminder_desc);
        dest.writeString(reminder_cheque_time);
        dest.writeString(reminder_time);
        dest.writeString(reminder_job_ids);
    }

    /**
     * Constant names must match the stored status text exactly, or getStatus falls back to USED.
     */
    public enum Status {
        USED,
        UNUSED,
        CASH,
        REJECT,
        RETURN,
        PAY,
        HOLD,
        INTERBANK_BLOCK,
        INVALID,
        REGISTER;
        /**
         * Returns a fixed Persian display label for each constant rather than the constant name,
         * so code that needs the name for storage or for valueOf must call name().
         */
        @Override
        public String toString() {
            switch (this) {
                case UNUSED:
                    return "استفاده شده";
                case USED:
                    return "استفاده نشده";
                case CASH:
                    return "نقد شده";
                case REJECT:
                    return "برگشت خورده";
                case RETURN:
                    return "بازگشت شده";
                case PAY:
                    return "پرداخت شده";
                case HOLD:
                    return "نزد حساب";
                case INTERBANK_BLOCK:
                    return "بلاک شده داخل بانک";
                case INVALID:
                    return "غیرمعتبر";
                case REGISTER:
                    return "ثبت شده";
                default:
                    return "";
            }
        }
    }
}
