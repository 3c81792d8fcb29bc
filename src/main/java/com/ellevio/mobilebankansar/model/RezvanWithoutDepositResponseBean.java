package com.ellevio.mobilebankansar.model;

import java.util.List;

/**
 * Rezvan loan estimate without a deposit: loan, installment and repayment amounts, the repayment
 * period in months, the wage paid per month and the rate.
 */
public class RezvanWithoutDepositResponseBean {
    private String loanAmount;
    private String premiumAmount;
    private String repaymentAmount;
    private int repaymentPeriod;
    private List<String> wageAmounts;
    private String outputRate;

    public String getLoanAmount() {
        return loanAmount;
    }

    public String getPremiumAmount() {
        return premiumAmount;
    }

    public String getRepaymentAmount() {
        return repaymentAmount;
    }

    public int getRepaymentPeriod() {
        return repaymentPeriod;
    }

    public List<String> getWageAmounts() {
        return wageAmounts;
    }

    public String getOutputRate() {
        return outputRate;
    }
}
