package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The bank's Rezvan loan suggestions for a period, or a message why there are none.
 */
public class RezvanLoanSuggestionBean implements Parcelable {
    private String message;
    private RezvanSuggestionBean[] rezvanSugestionsResList;

    public String getMessage() {
        return message;
    }

    public RezvanSuggestionBean[] getRezvanSugestionsResList() {
        return rezvanSugestionsResList;
    }

    protected RezvanLoanSuggestionBean(Parcel in) {
        message = in.readString();
        rezvanSugestionsResList = (RezvanSuggestionBean[]) in.readSerializable();
    }

    public static final Creator<RezvanLoanSuggestionBean> CREATOR = new Creator<RezvanLoanSuggestionBean>() {
        @Override
        public RezvanLoanSuggestionBean createFromParcel(Parcel in) {
            return new RezvanLoanSuggestionBean(in);
        }

        @Override
        public RezvanLoanSuggestionBean[] newArray(int size) {
            return new RezvanLoanSuggestionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeSerializable(rezvanSugestionsResList);
    }
}
