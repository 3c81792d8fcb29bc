/*
 * Carries the details of one gas bill inquiry result as strings: identifiers, owner and meter
 * data, readings, charges and debts. The constructor fills every field at once, and each field
 * also has a setter, so values can be replaced after construction. Most getters return the stored
 * value as is. The getters for amount, gas consumption amount, other debt, remaining debt and
 * remaining previous invoice instead return only the text before the first dot when the value has
 * a fractional part. Setters store raw text, and that cut is applied again each time one of those
 * getters runs.
 */
package com.ellevio.mobilebankansar.model;

/**
 * Every field is a String, including money amounts, counts and dates, so no numeric check or
 * parsing happens when values are stored.
 */
public class CardServiceGasBillInquiryResponse {
    private String bill_id;
    private String pay_id;
    private String amount;
    private String date;
    private String owner_name;
    private String use_type;
    private String subscription_number;
    private String address_code;
    private String meter_serial;
    private String file_number;
    private String unit_count;
    private String previous_reading_date;
    private String current_reading_date;
    private String previous_counter_digit;
    private String current_counter_digit;
    private String standard_consumption;
    private String gas_consumption_amount;
    private String subscription;
    private String tax;
    private String insurance;
    private String other_debt;
    private String remaining_debt;
    private String remaining_previous_invoice;
    private String debt_count;
    private String serial_number;
    /**
     * Unlike the debt fields, this value and deduction_amount1000_rial are returned by their
     * getters without any dot trimming.
     */
    private String remaining_amount1000_rial;
    private String deduction_amount1000_rial;
    private String village_gas_tax;
    private String city;

    /**
     * Takes all 29 values in declaration order and assigns each to the field of the same name. The
     * arguments are positional strings, so swapping two of them, such as the previous and current
     * reading dates, still compiles and stores them in each other's fields. Null is accepted for
     * any argument, but a null amount or a null value in any of the other four trimmed fields
     * makes its getter throw NullPointerException.
     */
    public CardServiceGasBillInquiryResponse(String bill_id, String pay_id, String amount, String date, String owner_name, String use_type, String subscription_number, String address_code, String meter_serial, String file_number, String unit_count, String previous_reading_date, String current_reading_date, String previous_counter_digit, String current_counter_digit, String standard_consumption, String gas_consumption_amount, String subscription, String tax, String insurance, String other_debt, String remaining_debt, String remaining_previous_invoice, String debt_count, String serial_number, String remaining_amount1000_rial, String deduction_amount1000_rial, String village_gas_tax, String city) {

        this.bill_id = bill_id;
        this.pay_id = pay_id;
        this.amount = amount;
        this.date = date;
        this.owner_name = owner_name;
        this.use_type = use_type;
        this.subscription_number = subscription_number;
        this.address_code = address_code;
        this.meter_serial = meter_serial;
        this.file_number = file_number;
        this.unit_count = unit_count;
        this.previous_reading_date = previous_reading_date;
        this.current_reading_date = current_reading_date;
        this.previous_counter_digit = previous_counter_digit;
        this.current_counter_digit = current_counter_digit;
        this.standard_consumption = standard_consumption;
        this.gas_consumption_amount = gas_consumption_amount;
        this.subscription = subscription;
        this.tax = tax;
        this.insurance = insurance;
        this.other_debt = other_debt;
        this.remaining_debt = remaining_debt;
        this.remaining_previous_invoice = remaining_previous_invoice;
        this.debt_count = debt_count;
        this.serial_number = serial_number;
        this.remaining_amount1000_rial = remaining_amount1000_rial;
        this.deduction_amount1000_rial = deduction_amount1000_rial;
        this.village_gas_tax = village_gas_tax;
        this.city = city;
    }

    public String getAddress_code() {
        return address_code;
    }

    /**
     * Splits the stored text on literal dots, since the regex escape makes the dot literal, and
     * returns the first piece when there are at least two. For example, "12500.75" gives ["12500",
     * "75"] and returns "12500". There is no rounding, so "99.99" returns "99". Without a dot the
     * array has one element and the original text is returned.
     */
    public String getAmount() {
        // String.split drops trailing empty pieces, so "12500." yields just ["12500"] and comes
        // back unchanged with its dot, while ".5" yields ["", "5"] and returns an empty string.
        String[] amountSplit = amount.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getCity() {
        return city;
    }

    public String getCurrent_counter_digit() {
        return current_counter_digit;
    }

    public String getCurrent_reading_date() {
        return current_reading_date;
    }

    public String getDate() {
        return date;
    }

    public String getDebt_count() {
        return debt_count;
    }

    public String getDeduction_amount1000_rial() {
        return deduction_amount1000_rial;
    }

    public String getFile_number() {
        return file_number;
    }

    public String getGas_consumption_amount() {
        // Same whole-part cut as getAmount; a value like "3.2.1" splits into three pieces and
        // returns "3".
        String[] amountSplit = gas_consumption_amount.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return gas_consumption_amount;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getMeter_serial() {
        return meter_serial;
    }

    public String getOther_debt() {
        // A null other_debt throws NullPointerException here because split is called on it
        // directly.
        String[] amountSplit = other_debt.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return other_debt;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getPrevious_counter_digit() {
        return previous_counter_digit;
    }

    public String getPrevious_reading_date() {
        return previous_reading_date;
    }

    public String getRemaining_amount1000_rial() {
        return remaining_amount1000_rial;
    }

    public String getRemaining_debt() {
        // Trimmed the same way, so "0.0" returns "0" and "1500" is returned untouched.
        String[] amountSplit = remaining_debt.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return remaining_debt;
    }

    public String getRemaining_previous_invoice() {
        // An empty remaining_previous_invoice splits into [""], whose length is 1, so the empty
        // string is returned unchanged.
        String[] amountSplit = remaining_previous_invoice.split("\\.");
        if (amountSplit.length > 1)
            return amountSplit[0];
        return remaining_previous_invoice;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getStandard_consumption() {
        return standard_consumption;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getSubscription_number() {
        return subscription_number;
    }

    /**
     * Returned as stored, decimals included, unlike the trimmed amount and debt getters.
     */
    public String getTax() {
        return tax;
    }

    public String getUnit_count() {
        return unit_count;
    }

    public String getUse_type() {
        return use_type;
    }

    public String getVillage_gas_tax() {
        return village_gas_tax;
    }

    public void setAddress_code(String address_code) {
        this.address_code = address_code;
    }

    /**
     * Stores the raw text, and getAmount applies the dot cut afterwards, so setAmount("10.5")
     * reads back as "10".
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCurrent_counter_digit(String current_counter_digit) {
        this.current_counter_digit = current_counter_digit;
    }

    public void setCurrent_reading_date(String current_reading_date) {
        this.current_reading_date = current_reading_date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDebt_count(String debt_count) {
        this.debt_count = debt_count;
    }

    public void setDeduction_amount1000_rial(String deduction_amount1000_rial) {
        this.deduction_amount1000_rial = deduction_amount1000_rial;
    }

    public void setFile_number(String file_number) {
        this.file_number = file_number;
    }

    /**
     * No validation: non-numeric text is kept and later returned, cut only at its first dot.
     */
    public void setGas_consumption_amount(String gas_consumption_amount) {
        this.gas_consumption_amount = gas_consumption_amount;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public void setMeter_serial(String meter_serial) {
        this.meter_serial = meter_serial;
    }

    public void setOther_debt(String other_debt) {
        this.other_debt = other_debt;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setPrevious_counter_digit(String previous_counter_digit) {
        this.previous_counter_digit = previous_counter_digit;
    }

    public void setPrevious_reading_date(String previous_reading_date) {
        this.previous_reading_date = previous_reading_date;
    }

    public void setRemaining_amount1000_rial(String remaining_amount1000_rial) {
        this.remaining_amount1000_rial = remaining_amount1000_rial;
    }

    public void setRemaining_debt(String remaining_debt) {
        this.remaining_debt = remaining_debt;
    }

    public void setRemaining_previous_invoice(String remaining_previous_invoice) {
        this.remaining_previous_invoice = remaining_previous_invoice;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setStandard_consumption(String standard_consumption) {
        this.standard_consumption = standard_consumption;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setSubscription_number(String subscription_number) {
        this.subscription_number = subscription_number;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setUnit_count(String unit_count) {
        this.unit_count = unit_count;
    }

    public void setUse_type(String use_type) {
        this.use_type = use_type;
    }

    public void setVillage_gas_tax(String village_gas_tax) {
        this.village_gas_tax = village_gas_tax;
    }
}
