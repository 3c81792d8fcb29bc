package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.ellevio.mobilebankansar.R;

/**
 * A PAYA transfer order from a deposit (src_iban) to dest_iban. referenceId is the bank's id of
 * the order, uid its tracking number; cancelable is true while the bank still accepts a cancel.
 * status holds a Status name.
 */
@Entity(tableName = "paya")
public class PayaRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String uid;
    public String referenceId;
    public String deposit_number;
    public String src_iban;
    public String dest_iban;
    public String iban_owner;
    public String amount;
    public String registerDate;
    public String issueDate;
    public String description;
    public boolean cancelable;
    public String status;

    public String getUid() {
        return uid;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getDeposit_number() {
        return deposit_number;
    }

    public String getSrc_iban() {
        return src_iban;
    }

    public String getDest_iban() {
        return dest_iban;
    }

    public String getIban_owner() {
        return iban_owner;
    }

    public String getAmount() {
        return amount;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getDescription() {
        return description;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    /**
     * Unknown or missing text falls back to REGISTERED.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(status);
        } catch (Exception e) {
            return Status.REGISTERED;
        }
    }

    /**
     * Each status has its label (toString), a text colour resource and a theme attribute for the
     * label's background.
     */
    public enum Status {
        REGISTERED("ثبت شده", R.attr.background_rect1),
        DONE("انجام شده", R.attr.background_dark_grey),
        CANCELED("لغو شده", R.attr.background_rect7),
        REJECTED("برگشت خورده", R.attr.background_rect11);

        private final String label;
        private final int background;

        Status(String label, int background) {
            this.label = label;
            this.background = background;
        }

        public int getTextColor() {
            return R.color.white;
        }

        public int getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
