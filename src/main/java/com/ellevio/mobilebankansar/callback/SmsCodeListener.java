/*
 * Reports a request for an SMS code with both the code type and the transaction type.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.SMSCodeTransactionType;
import com.ellevio.mobilebankansar.model.SMSCodeType;

public interface SmsCodeListener {

    void onSmsCodeRequested(SMSCodeType codeType, SMSCodeTransactionType transactionType);
}
