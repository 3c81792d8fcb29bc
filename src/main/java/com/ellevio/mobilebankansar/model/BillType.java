package com.ellevio.mobilebankansar.model;

/**
 * The kind of a bill, from the 12th digit of its bill id (AppUtils.getBillType). toString gives
 * the name shown to the user.
 */
public enum BillType {
    WATER,
    POWER,
    GAS,
    TELECOMMUNICATIONS,
    MOBILE,
    MUNICIPALITY,
    TAX,
    CAR,
    UNKNOWN;

    @Override
    public String toString() {
        switch (this) {
            case WATER: return "آب";
            case POWER: return "برق";
            case GAS: return "گاز";
            case TELECOMMUNICATIONS: return "تلفن ثابت";
            case MOBILE: return "تلفن همراه";
            case MUNICIPALITY: return "شهرداری";
            case TAX: return "مالیات";
            case CAR: return "جریمه رانندگی";
            default: return "نامشخص";
        }
    }
}
