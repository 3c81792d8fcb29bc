package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to open a deposit, as the confirm screen shows and sends it: branch, type and title,
 * currency, the amounts, the deposit paid from, and where and on which day the profit goes.
 */
public class OpenDepositRequestBean implements Parcelable {
    private String branch_code;
    private String type;
    private String title;
    private String currency;
    private String amount;
    private String minimum;
    private String stampPrice;
    private String deposit;
    private String soodDeposit;
    private String soodDate;
    private String soodDateTitle;
    private boolean showSood;

    public OpenDepositRequestBean(String branch_code, String type, String title, String currency, String amount, String minimum,
                                  String stampPrice, String deposit, String soodDeposit, String soodDate, String soodDateTitle, boolean showSood) {
        this.branch_code = branch_code;
        this.type = type;
        this.title = title;
        this.currency = currency;
        this.amount = amount;
        this.minimum = minimum;
        this.stampPrice = stampPrice;
        this.deposit = deposit;
        this.soodDeposit = soodDeposit;
        this.soodDate = soodDate;
        this.soodDateTitle = soodDateTitle;
        this.showSood = showSood;
    }

    public String getBranch_code() {
        return branch_code;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getMinimum() {
        return minimum;
    }

    public String getStampPrice() {
        return stampPrice;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getSoodDeposit() {
        return soodDeposit;
    }

    public String getSoodDate() {
        return soodDate;
    }

    public String getSoodDateTitle() {
        return soodDateTitle;
    }

    public boolean isShowSood() {
        return showSood;
    }

    protected OpenDepositRequestBean(Parcel in) {
        branch_code = in.readString();
        type = in.readString();
        title = in.readString();
        currency = in.readString();
        amount = in.readString();
        minimum = in.readString();
        stampPrice = in.readString();
        deposit = in.readString();
        soodDeposit = in.readString();
        soodDate = in.readString();
        soodDateTitle = in.readString();
        showSood = in.readByte() != 0;
    }

    public static final Creator<OpenDepositRequestBean> CREATOR = new Creator<OpenDepositRequestBean>() {
        @Override
        public OpenDepositRequestBean createFromParcel(Parcel in) {
            return new OpenDepositRequestBean(in);
        }

        @Override
        public OpenDepositRequestBean[] newArray(int size) {
            return new OpenDepositRequestBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(branch_code);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(currency);
        dest.writeString(amount);
        dest.writeString(minimum);
        dest.writeString(stampPrice);
        dest.writeString(deposit);
        dest.writeString(soodDeposit);
        dest.writeString(soodDate);
        dest.writeString(soodDateTitle);
        dest.writeByte((byte) (showSood ? 1 : 0));
    }
}
