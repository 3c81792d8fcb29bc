package com.ellevio.mobilebankansar.model;

import java.io.Serializable;

/**
 * One installment of a suggested Rezvan loan: number, principal and interest parts.
 */
public class RezvanLoanInstallmentBean implements Serializable {
    private String payNumber;
    private String principalPaymentAmount;
    private String interestPaymentAmount;

    public String getPayNumber() {
        return payNumber;
    }

    public String getPrincipalPaymentAmount() {
        return principalPaymentAmount;
    }

    public String getInterestPaymentAmount() {
        return interestPaymentAmount;
    }
}
