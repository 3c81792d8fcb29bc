package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.ellevio.mobilebankansar.R;

/**
 * A standing (periodic) transfer from src_deposit to dest_deposit, with its progress so far.
 * status holds a Status name.
 */
@Entity(tableName = "autotransfer")
public class AutoTransferRoom {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String serial;
    public String src_deposit;
    public String dest_deposit;
    public String start_date;
    public String end_date;
    public String requested_amount;
    public String transfered_amount;
    public int transaction_count;
    public int success_count;
    public int failed_count;
    public int suspended_count;
    public int unprocessed_count;
    public String status;

    public String getSerial() {
        return serial;
    }

    public String getSrc_deposit() {
        return src_deposit;
    }

    public String getDest_deposit() {
        return dest_deposit;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getRequested_amount() {
        return requested_amount;
    }

    public String getTransfered_amount() {
        return transfered_amount;
    }

    public int getTransaction_count() {
        return transaction_count;
    }

    public int getSuccess_count() {
        return success_count;
    }

    public int getFailed_count() {
        return failed_count;
    }

    public int getSuspended_count() {
        return suspended_count;
    }

    public int getUnprocessed_count() {
        return unprocessed_count;
    }

    /**
     * Unknown or missing text falls back to FINISHED, which offers no cancel action.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(status);
        } catch (Exception e) {
            return Status.FINISHED;
        }
    }

    /**
     * Each status has its label (toString), a text colour resource and a theme attribute for the
     * label's background.
     */
    public enum Status {
        ACTIVE("فعال", R.attr.background_rect1),
        SUSPENDED("معلق", R.attr.background_rect11),
        CANCELED("لغو شده", R.attr.background_rect7),
        FINISHED("پایان یافته", R.attr.background_dark_grey);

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
