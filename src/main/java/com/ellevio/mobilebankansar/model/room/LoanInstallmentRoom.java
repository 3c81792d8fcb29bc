package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.ellevio.mobilebankansar.utils.PersianDate;

/**
 * One installment of a loan. pay_date is the Jalali due date ("1402-05-17" or "1402/05/17", an
 * optional time after "T"); pay_status holds a Status name. reminder_job_ids is the JSON array of
 * the reminder jobs scheduled for it.
 */
@Entity(tableName = "loaninstallment")
public class LoanInstallmentRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String loan_number;
    public String pay_date;
    public String pay_status;
    public String paid_amount;
    public String unpaid_amount;
    public String penalty;
    public String delay_day;
    public String reminder_time;
    public String reminder_job_ids;

    public int getId() {
        return id;
    }

    public String getLoan_number() {
        return loan_number;
    }

    public String getPay_date() {
        return pay_date;
    }

    /**
     * The due date as a PersianDate, at the current time of day.
     */
    public PersianDate getPayCalendar() {
        String[] parts = pay_date.split("T")[0].split("[-/]");
        PersianDate date = new PersianDate();
        date.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        return date;
    }

    /**
     * Unknown or missing text falls back to PAID, so no reminder is offered for it.
     */
    public Status getPay_status() {
        try {
            return Status.valueOf(pay_status);
        } catch (Exception e) {
            return Status.PAID;
        }
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getUnpaid_amount() {
        return unpaid_amount;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getDelay_day() {
        return delay_day;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    public String getReminder_job_ids() {
        return reminder_job_ids;
    }

    public void setReminder_job_ids(String reminder_job_ids) {
        this.reminder_job_ids = reminder_job_ids;
    }

    /**
     * toString gives the label shown in the list; name() is what pay_status stores.
     */
    public enum Status {
        PAID,
        NOT_PAID_BEFORE_MATURITY,
        NOT_PAID_AFTER_MATURITY;

        @Override
        public String toString() {
            switch (this) {
                case PAID:
                    return "پرداخت شده";
                case NOT_PAID_BEFORE_MATURITY:
                    return "سررسید نشده";
                case NOT_PAID_AFTER_MATURITY:
                    return "سررسید گذشته";
                default:
                    return "";
            }
        }
    }
}
