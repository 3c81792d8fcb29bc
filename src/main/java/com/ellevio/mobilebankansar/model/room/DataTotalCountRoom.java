/*
 * Holds one datatotalcount row, a status string with its integer count, usable as a Room entity, a
 * Parcelable and a Serializable. The status column is free text. The nested DataStatus enum gives
 * status names together with Persian display labels. The Parcel constructor reads id, status and
 * totalCount in the order writeToParcel writes them.
 */
package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@Entity(tableName = "datatotalcount")
public class DataTotalCountRoom implements Parcelable, Serializable {


    public static final Creator<DataTotalCountRoom> CREATOR = new Creator<DataTotalCountRoom>() {
        @Override
        public DataTotalCountRoom createFromParcel(Parcel in) {
            return new DataTotalCountRoom(in);
        }

        @Override
        public DataTotalCountRoom[] newArray(int size) {
            return new DataTotalCountRoom[size];
        }
    };

    /**
     * Ignored by Room, which builds rows through the public constructor; CREATOR uses this one to
     * rebuild objects from a Parcel.
     */
    @Ignore
    protected DataTotalCountRoom(Parcel in) {
        id = in.readInt();
        status = in.readString();
        totalCount = in.readInt();
    }


    @PrimaryKey(autoGenerate = true)
    public int id;
    public String status;
    /**
     * Both constructors overwrite the -1 initializer, so -1 is never the value left after
     * construction.
     */
    public int totalCount = -1;

    public DataTotalCountRoom(String status, int totalCount) {
        this.status = status;
        this.totalCount = totalCount;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of id, status and totalCount here must match the reads in the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(status);
        dest.writeInt(totalCount);
    }

    public enum DataStatus {

        OPEN,
        CLOSE,
        NEGATIVE_BLOCK,
        POSITIVE_BLOCK,
        BLOCK,
        RESTING,
        OLD,
        OPENING,
        CARD,
        CHEQUE;

        /**
         * Returns a Persian label for each constant instead of its name; use name() wherever the
         * stored text or valueOf is involved.
         */
        @Override
        public String toString() {
            switch (this) {
                case OPEN:
                    return "باز";
                case CLOSE:
                    return "بسته";
                case NEGATIVE_BLOCK:
                    return "مسدود(بدهکاری)";
                case POSITIVE_BLOCK:
                    return "مسدود(بستانکاری)";
                case BLOCK:
                    return "مسدود موقت";
                case RESTING:
                    return "راکد";
                case OLD:
                    return "قدیمی";
                case OPENING:
                    return "در حال افتتاح";
                case CARD:
                    return "کارت";
                case CHEQUE:
                    return "چک";
                default:
                    return "";
            }
        }
    }
}
