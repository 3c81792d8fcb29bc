package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PFM summary of one deposit: its number, type and group, the start of the period (ms since
 * epoch) and the money that came in and went out in it. Handed to PFMDetailActivity as the "pfm" extra.
 */
public class PFM implements Parcelable {
    private String deposit_number;
    private String deposit_type;
    private String deposit_group;
    private long from_date;
    private long total_in;
    private long total_out;

    public String getDeposit_number() {
        return deposit_number;
    }

    public String getDeposit_type() {
        return deposit_type;
    }

    public String getDeposit_group() {
        return deposit_group;
    }

    public long getFrom_date() {
        return from_date;
    }

    public long getTotal_in() {
        return total_in;
    }

    public long getTotal_out() {
        return total_out;
    }

    public PFM(String deposit_number, String deposit_type, String deposit_group, long from_date, long total_in, long total_out) {
        this.deposit_number = deposit_number;
        this.deposit_type = deposit_type;
        this.deposit_group = deposit_group;
        this.from_date = from_date;
        this.total_in = total_in;
        this.total_out = total_out;
    }

    protected PFM(Parcel in) {
        deposit_number = in.readString();
        deposit_type = in.readString();
        deposit_group = in.readString();
        from_date = in.readLong();
        total_in = in.readLong();
        total_out = in.readLong();
    }

    public static final Creator<PFM> CREATOR = new Creator<PFM>() {
        @Override
        public PFM createFromParcel(Parcel in) {
            return new PFM(in);
        }

        @Override
        public PFM[] newArray(int size) {
            return new PFM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deposit_number);
        dest.writeString(deposit_type);
        dest.writeString(deposit_group);
        dest.writeLong(from_date);
        dest.writeLong(total_in);
        dest.writeLong(total_out);
    }
}
