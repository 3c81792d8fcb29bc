/*
 * Reads the errorcode.csv asset once into a shared list of BankException entries. Each kept row
 * supplies an error code from field 0, a text from field 1 and a service number from field 2. Rows
 * with a different field count, or with a number that fails to parse, are skipped.
 */
package com.ellevio.mobilebankansar.other;

import android.content.Context;

import com.ellevio.mobilebankansar.model.BankException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ErrorCodesLoader {
    /**
     * Built on the first getInstance call. Later context arguments have no effect.
     */
    private static ErrorCodesLoader instance = null;
    private Context mContext;
    private ArrayList<BankException> bankExceptions = null;

    private ErrorCodesLoader(Context context) {
        mContext = context;
        bankExceptions = new ArrayList<>();

        // On an IOException the stack trace is printed, and the list keeps whatever rows were
        // added before the failure.
        try {
            InputStream fileErrorCodes = mContext.getResources().getAssets()
                    .open("errorcode.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileErrorCodes));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                String[] RowData = mLine.split(",");
                // Only lines with exactly four fields are used. Field 3 is read by nothing.
                if (RowData.length == 4) {
                    int errorCode;
                    int serivce;
                    String text;
                    // Every non-digit is removed, so " 12a3 " becomes "123". An empty result makes
                    // decode throw, and the row is skipped.
                    String code0 = RowData[0].trim().replace(" ", "").replaceAll("[^\\d]", "");
                    try {
                        // decode reads a leading zero as octal, so "0123" gives 83, and "09"
                        // throws and drops the row.
                        errorCode = Integer.decode(code0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Same cleaning and decoding as the error code, and a failure here skips the
                    // row too.
                    String code2 = RowData[2].trim().replace(" ", "").replaceAll("[^\\d]", "");
                    try {
                        serivce = Integer.decode(code2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // The text is taken untrimmed. A text containing a comma changes the field
                    // count, so that row never reaches this point.
                    text = RowData[1];
                    BankException exception = new BankException(errorCode,serivce,text);
                    bankExceptions.add(exception);
                }
            }
            fileErrorCodes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ErrorCodesLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorCodesLoader(context);
        }

        return instance;
    }

    /**
     * Returns the live list, shared by every caller.
     */
    public ArrayList<BankException> getBankExceptions() {
        return bankExceptions;
    }
}
