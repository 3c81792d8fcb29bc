/*
 * Describes one party to a cheque by name, national id, pervasive id and SayyadPersonalityType,
 * and can be passed between Android components as a Parcelable through CREATOR. The string fields
 * start as empty strings, but any constructor or setter may replace them with null. The
 * two-argument constructor leaves personalityType null.
 */
package com.ellevio.mobilebankansar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All four fields cross a Parcel, personalityType as a Serializable enum.
 */
public class SayyadChequeHolder implements Parcelable {
    private String name = "";
    private String nationalId = "";
    private SayyadPersonalityType personalityType;
    private String pervasiveId = "";

    /**
     * Must read in the same order writeToParcel writes: name, nationalId, pervasiveId,
     * personalityType.
     */
    protected SayyadChequeHolder(Parcel in) {
        name = in.readString();
        nationalId = in.readString();
        pervasiveId = in.readString();
        // readSerializable returns null when null was written, so a null type survives the round
        // trip. Enums serialize by constant name, so renaming a constant breaks reading data
        // written before the rename.
        personalityType = (SayyadPersonalityType) in.readSerializable();
    }

    public static final Creator<SayyadChequeHolder> CREATOR = new Creator<SayyadChequeHolder>() {
        @Override
        public SayyadChequeHolder createFromParcel(Parcel in) {
            return new SayyadChequeHolder(in);
        }

        @Override
        public SayyadChequeHolder[] newArray(int size) {
            return new SayyadChequeHolder[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Unlike getNationalId, this returns the raw field, which can be null.
     */
    public String getNationalCode() {
        return nationalId;
    }

    public String getNationalId() {
        // Maps null to an empty string, for example after new SayyadChequeHolder(name, null).
        return nationalId == null ? "" : nationalId;
    }

    public SayyadPersonalityType getPersonalityType() {
        return personalityType;
    }

    public String getPervasiveId() {
        return pervasiveId;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(nationalId);
        parcel.writeString(pervasiveId);
        parcel.writeSerializable(personalityType);
    }

    public SayyadChequeHolder(String name, String nationalId, SayyadPersonalityType personalityType, String pervasiveId) {
        this.name = name;
        this.nationalId = nationalId;
        this.personalityType = personalityType;
        this.pervasiveId = pervasiveId;
    }

    public SayyadChequeHolder(String name, String nationalId) {
        this.name = name;
        this.nationalId = nationalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public void setPersonalityType(SayyadPersonalityType personalityType) {
        this.personalityType = personalityType;
    }

    public void setPervasiveId(String pervasiveId) {
        this.pervasiveId = pervasiveId;
    }

    @Override
    public String toString() {
        // Joins the four fields with "*", giving for example "A*123*LEGAL*9". It calls name()
        // rather than toString, so the English constant appears instead of the Persian label.
        // personalityType must be set first, because name() is called on it, and a null string
        // field prints as "null".
        return name + "*" + nationalId + "*" + personalityType.name() + "*" + pervasiveId;
    }
}
