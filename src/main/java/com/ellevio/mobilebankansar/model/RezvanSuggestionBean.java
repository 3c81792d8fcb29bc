package com.ellevio.mobilebankansar.model;

import java.io.Serializable;

import java.util.List;

/**
 * A suggested Rezvan loan: amount, number of installments and the installments.
 */
public class RezvanSuggestionBean implements Serializable {
    private String amount;
    private String count;
    private List<RezvanLoanInstallmentBean> rezvanLoanInstallmentBeans;

    public String getAmount() {
        return amount;
    }

    public String getCount() {
        return count;
    }

    public List<RezvanLoanInstallmentBean> getRezvanLoanInstallmentBeans() {
        return rezvanLoanInstallmentBeans;
    }
}
