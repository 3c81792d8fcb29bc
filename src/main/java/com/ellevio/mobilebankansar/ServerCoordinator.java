/*
 * Client-side gateway between the banking screens and the bank server. Each business method packs
 * a numeric request code and its arguments into a String array and sends it through sendRequests.
 * checkForExceptions turns failure statuses into CustomException, and the comma-split reply is
 * then written to ORMLite DAOs, SharedPreferences or the receipt log. sendRequests probes the
 * server with echo and picks HTTPS or multi-part SMS; both paths marshal the request with the
 * session key and decrypt replies with the AESKey made at login or registration. The cardService
 * methods instead post Gson-built JSON and read ResultParamBean replies.
 */
package com.ellevio.mobilebankansar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.util.Pair;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.callback.SmsPermissionListener;
import com.ellevio.mobilebankansar.model.AirportBean;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.model.CardAuthorizeParamsBean;
import com.ellevio.mobilebankansar.model.CardServiceMobileLoginResponseBean;
import com.ellevio.mobilebankansar.model.Cheque;
import com.ellevio.mobilebankansar.model.ChequeBookList;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.InputBean;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.model.OtherApp;
import com.ellevio.mobilebankansar.model.ResultParamBean;
import com.ellevio.mobilebankansar.model.ServiceType;
import com.ellevio.mobilebankansar.model.Transaction;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.AES;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.Marshaler;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.RestClient;
import com.ellevio.mobilebankansar.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the session key, reply key, bank password, OTP flag and current
 * Activity. A login or registration must therefore come before other requests, and closeAppSession
 * discards all of that state. Requests run synchronously on the calling thread, and the SMS path
 * sleeps for up to 120 seconds, so callers need a background thread.
 */
public class ServerCoordinator {
    /**
     * Shared singleton; closeAppSession sets it back to null, so the next getInstance builds a
     * fresh object with cleared session state.
     */
    private static ServerCoordinator instance = null;
    /**
     * Replaced on every getInstance call, so it points at the most recent caller. It is used for
     * string resources, preferences, Marshaler and the UI-thread keep-screen-on toggle. Because it
     * is static it outlives the Activity until closeAppSession nulls it.
     */
    private static Activity context;
    /**
     * Key passed to AES for the stored BANK_USERNAME entry by encryptUser and getUsername;
     * getUsername2 reads the same entry with appPass instead.
     */
    private String usernameKey = "qN4jKw0bL5";
    /**
     * password is the bank password kept in memory for automatic re-login. appPass is set only
     * after validateAppPass matches, and it is the key used by getUsername2 and getOldPassword.
     */
    private String password = null, appPass = null;
    /**
     * Set to true by any OTP login or registration and never cleared here, so later automatic
     * re-logins in doSendRequest also send the OTP marker.
     */
    private boolean isOTP = false;
    /**
     * Math.abs of nextInt() % 500 lies in 0..499, so the first id is 500..999; getSmSId then
     * counts upward and wraps to 100.
     */
    private int smsId = Math.abs(new Random().nextInt() % 500) + 500;
    /**
     * Reassembled SMS reply text; it stays null when the polling loop runs out of attempts without
     * a complete reply.
     */
    private String smsMessageSync;
    /**
     * Set from the current Activity when it implements the listener, otherwise null; in that case
     * sendSMSRequest drops outgoing SMS packets.
     */
    private static SmsPermissionListener smsPermissionListener;
    /**
     * sessionKey comes from the login or register reply and is sent as the Marshaler channel id.
     * AESKey is a fresh 16-character key sent with each login and used to decrypt every reply.
     */
    private String sessionKey = null, AESKey = null;
    /**
     * Guards the single re-login retry after an HTTP 5xx so that a persistent server error cannot
     * recurse indefinitely; a finally block clears it.
     */
    private boolean serverErrorRetry = false;

    private ServerCoordinator() {
        appPass = null;
    }

    /**
     * Rebinds the static context and listener on each call before returning the shared instance.
     * Session state such as sessionKey therefore survives Activity changes, while UI work targets
     * the newest Activity.
     */
    public static ServerCoordinator getInstance(Activity ctx) {
        context = ctx;
        if (context instanceof SmsPermissionListener)
            smsPermissionListener = (SmsPermissionListener) context;
        else
            smsPermissionListener = null;

        if (instance == null)
            instance = new ServerCoordinator();

        return instance;
    }

    /**
     * Preferences are opened through the application context. DB_SECURE holds the encrypted
     * username, the app password hash, customer data and the transfer limits written by other
     * methods.
     */
    public SharedPreferences getSharedPreferences() {
        return context.getApplicationContext().getSharedPreferences("DB_SECURE", Context.MODE_PRIVATE);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Wipes every DB_SECURE entry asynchronously with apply() and forgets the app password key;
     * the in-memory session and bank password are left for closeAppSession to clear.
     */
    public void cleanAll() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        editor.apply();

        appPass = null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getAESKey() {
        return AESKey;
    }

    /**
     * Treats the device as registered exactly when decrypting the stored username completes
     * without any exception; the decrypted value itself is discarded.
     */
    public boolean isRegistered() {
        boolean ok = false;
        try {
            getUsername();
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    /* ------------------ Bank Username --------------------------------- */

    public String getUsername() throws Exception {
        // A missing entry is read as an empty string and handed to AES.decrypt; any exception from
        // it propagates to the caller, which isRegistered relies on.
        String encUser = getSharedPreferences().getString("BANK_USERNAME", "");
        return AES.decrypt(usernameKey, encUser);
    }

    public String getUsername2() throws Exception {
        String encUser = getSharedPreferences().getString("BANK_USERNAME", "");
        // Uses appPass as the key, so it needs validateAppPass to have succeeded first and can
        // only match values written under that key.
        return AES.decrypt(appPass, encUser);
    }

    public void encryptUser(String newValue) throws Exception {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Removing before putting has the same final effect as a single put; both edits are
        // written together by apply().
        editor.remove("BANK_USERNAME");
        editor.putString("BANK_USERNAME", AES.encrypt(usernameKey, newValue));
        editor.apply();
    }

    /* ------------------ Sending Requests --------------------------------- */
    public void checkForExceptions(String res[], String[] params, int length, String[] billIds) throws CustomException {
        Utils.log("tag", "checkForExceptions 1");
        Utils.log("tag", "checkForExceptions results = " + Arrays.toString(res));
        String compType = params[0];
        // Checked first because every later branch indexes res[1].
        if (res == null) {
            Utils.log("tag", "checkForExceptions 2");
            throw new CustomException(context.getString(R.string.error_connection));
        } else if (res[1].equalsIgnoreCase("9")) {
            Utils.log("tag", "checkForExceptions 6");
            throw new CustomException(context.getString(R.string.error_no_response_non_transactional_service));
        } else if (!res[1].equalsIgnoreCase("0") && !res[1].equalsIgnoreCase("b")) {
            Utils.log("tag", "checkForExceptions 7");
            if (res.length > 2) {
                throw new CustomException(PersianReshape.reshape(res[2]));
            } else {
                throw new CustomException(context.getString(R.string.error_connection));
            }
        } else if (res[1].equalsIgnoreCase("b")) {
            if (res.length > 2) {
                throw new CustomException(PersianReshape.reshape(res[2]));
            } else {
                throw new CustomException(context.getString(R.string.error_connection));
            }
        }
        Utils.log("tag", "checkForExceptions 9");
    }

    /**
     * Request 30 returns rows from res[2] onward, each 'id|name'. Rows with fewer than two fields
     * or a non-numeric id are skipped silently, so one malformed row never fails the call.
     */
    public ArrayList<AirportBean> getTerminals() throws CustomException {
        String[] params = {"30"};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 5, null);
        ArrayList<AirportBean> airportBeens = new ArrayList<>();
        if (res.length >= 3) {
            int endInd = res.length;
            for (int i = 2; i < endInd; i++) {
                String ss[] = res[i].split("\\|");
                if (ss.length > 1) {
                    int terminalId = 0;
                    try {
                        terminalId = Integer.parseInt(ss[0]);
                        airportBeens.add(new AirportBean(terminalId, ss[1]));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return airportBeens;
    }

    /**
     * isAmount picks request 31 instead of 32. The nine-slot array carries card credentials,
     * mobile, terminal, time and ticket count in fixed positions; the reply is only checked for
     * errors and 0 is returned.
     */
    public int reserveAirport(Card card, String pin, String mobile, int terminalId, String reserveTime, int ticketNumber, boolean isAmount) throws CustomException {
        String[] params = new String[9];
        if (isAmount)
            params[0] = "31";
        else
            params[0] = "32";
        params[1] = card.getDBPan();
        params[2] = pin;
        params[3] = card.getCvv2();
        params[4] = card.getExpireDate();
        params[5] = mobile;
        params[6] = "" + terminalId;
        params[7] = reserveTime;
        params[8] = "" + ticketNumber;
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 5, null);
        int reservedCount = 0;
        return reservedCount;
    }

    /**
     * Request 33 with the reservation id; as with reserveAirport, only the status is checked and 0
     * is returned.
     */
    public int cancelReserveAirport(int id) throws CustomException {
        String[] params = {"33", "" + id};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 5, null);
        int reservedCount = 0;
        return reservedCount;
    }

    /**
     * Round-trip probe used by sendRequests. It returns true only when the reply's second comma
     * field equals the sent text 'echo_test'; a null reply compares false.
     */
    public boolean echo() {
        String ss[] = {"20", "echo_test"};
        String res = sendRequestsEcho(ss);
        if (ss[1].equals(res))
            return true;
        return false;
    }

    /**
     * Stores the three limits from res[2..4] after cutting each at its first dot, e.g.
     * '5000000.00' becomes '5000000'. A value with no dot makes indexOf return -1 and substring
     * throw StringIndexOutOfBoundsException. commit() writes synchronously, so the limits are
     * readable as soon as the method returns.
     */
    public int getinfoTransfer() throws CustomException {
        String[] params = {"15"};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 5, null);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove("DAILY_TRANSFER_CONSTRAINT");
        editor.remove("MONTHLY_TRANSFER_CONSTRAINT");
        editor.remove("DAILY_PAYMENT_CONSTRAINT");
        String day = res[2];
        day = day.substring(0, day.indexOf("."));
        editor.putString("DAILY_TRANSFER_CONSTRAINT", day);
        day = res[3];
        day = day.substring(0, day.indexOf("."));
        editor.putString("MONTHLY_TRANSFER_CONSTRAINT", day);
        day = res[4];
        day = day.substring(0, day.indexOf("."));
        editor.putString("DAILY_PAYMENT_CONSTRAINT", day);
        editor.commit();
        return 0;
    }

    /**
     * Logout notice; the reply, including a null one, is ignored.
     */
    public void exit() {
        String[] params = {"24"};
        sendRequests(false, params);
    }

    /**
     * type '0' changes the username and '1' the password; any other type is only sent to the
     * server. Local copies are updated only after checkForExceptions passes, so a rejected change
     * leaves them untouched.
     */
    public int changeUserPass(String oldValue, String newValue, String type) throws CustomException {
        String[] params = {"18", type, oldValue, newValue};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        if (type.equalsIgnoreCase("0")) {
            // A failure to re-encrypt the new username is printed and swallowed; the server change
            // has already succeeded at this point and 0 is still returned.
            try {
                encryptUser(newValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Updating the in-memory password lets later automatic re-logins in doSendRequest use the
        // new credential.
        if (type.equalsIgnoreCase("1"))
            password = newValue;
        return 0;
    }

    public int changePin(Card card, String oldPin, String newPin) throws CustomException {
        // Request 18 with sub-type 3; in this fixed layout the new PIN comes before the PAN and
        // the old PIN after it.
        String[] params = {"18", "3", newPin, card.getDBPan(), oldPin, card.getCvv2(), card.getExpireDate()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        return 0;
    }

    /**
     * Registration sends the username, password and a new AESKey through register marshaling,
     * since no session key exists yet. On success the reply gives the session key at res[2],
     * customer name at res[3], last login at res[4] and customer number at res[5]. Name and number
     * are saved and the last-login text is returned; a reply shorter than six fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public String registerToBank(String username, String password, boolean isOTP) throws CustomException {
        String[] params;
        if (isOTP)
            params = new String[5];
        else
            params = new String[4];

        // A random UUID has 32 hex digits once the dashes are removed, and the first 16 become the
        // reply key. The server receives it in params[3] and doSendRequest uses it to decrypt the
        // answer, so it must be set before sending.
        AESKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        params[0] = "0";
        params[1] = username;
        params[2] = password;
        params[3] = AESKey;
        // The optional fifth slot 'OTP' is why the array size depends on isOTP.
        if (isOTP) {
            this.isOTP = true;
            params[4] = "OTP";
        }
        Utils.log("Tag", "username =" + username);
        // Sent with isRegister true, so the request needs no session key and the automatic login
        // in doSendRequest is skipped.
        String res[] = sendRequests(true, params);
        checkForExceptions(res, params, 4, null);
        String customer_name = res[3];
        String last_login = res[4];
        String customer_number = res[5];
        final SharedPreferences.Editor smsEditor = getSharedPreferences().edit();
        smsEditor.putString("CUSTOMER_NAME", customer_name);
        smsEditor.putString("CUSTOMER_NUMBER", customer_number);
        smsEditor.apply();
        // sessionKey is assigned only after the checks pass, so a failed registration leaves any
        // earlier session key in place.
        sessionKey = res[2];
        return last_login;
    }

    /**
     * Reads the stored username and logs in without storing CUSTOMER_NUMBER. CustomException
     * passes through, while any other failure, such as a username decryption error, is printed and
     * yields null.
     */
    public Pair<String, String> loginToBank(boolean isOTP) throws CustomException {
        Pair<String, String> pair;
        try {
            pair = loginToBank(isOTP, false, getUsername());
        } catch (CustomException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            pair = null;
        }
        return pair;
    }

    /**
     * Request 1 with the username, the in-memory password and a fresh AESKey. The reply gives the
     * session key at res[2], last login at res[3] and customer number at res[4]; updateVersion
     * also stores that number. It sends with isRegister true, which bypasses the automatic login
     * in doSendRequest and keeps this method from calling itself.
     */
    public Pair<String, String> loginToBank(boolean isOTP, boolean updateVersion, String username) throws CustomException {
        Log.d("Tag", "loginToBank 1");
        String[] params;
        if (isOTP)
            params = new String[5];
        else
            params = new String[4];
        params[0] = "1";
        try {
            params[1] = username;
            params[2] = password;
        } catch (Exception e) {
            return null;
        }
        // Regenerated on every login, so replies to requests sent under an older key can no longer
        // be decrypted once this runs.
        AESKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Utils.log("parameters[1]", params[1] + " ");
        params[3] = AESKey;
        if (isOTP) {
            this.isOTP = true;
            params[4] = "OTP";
        }
        String res[] = sendRequests(true, params);
        checkForExceptions(res, params, 3, null);
        sessionKey = res[2];
        String last_login = res[3];
        String customer_number = res[4];
        if (updateVersion) {
            final SharedPreferences.Editor smsEditor = getSharedPreferences().edit();
            smsEditor.putString("CUSTOMER_NUMBER", customer_number);
            smsEditor.apply();
        }
        // Pair order is last login first, then customer number.
        return new Pair<>(last_login, customer_number);
    }

    /* ------------------ Inquery --------------------------------- */

    public int inqueryChequeStackList() throws CustomException {
        // Request 25 returns one row per cheque book from res[2] onward. Books already stored,
        // matched by number case-insensitively, get their six status counters updated; new ones
        // are inserted. The return value is the field count of the last row processed, or 0 when
        // there are no rows.
        String[] params = {"25"};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 3, null);

        // Loaded once before the loop, so books inserted during this call are not in the list and
        // duplicate numbers within one reply are each inserted.
        RuntimeExceptionDao<ChequeBookList, Integer> chequeBookListDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeBookListDataDao();
        List<ChequeBookList> oldChequeBookList = chequeBookListDao.queryForAll();

        int lng = 0;
        if (res.length >= 3) {
            int endInd = res.length;
            for (int i = 2; i < endInd; i++) {
                // The limit of -1 keeps trailing empty fields, so ss[9] exists whenever the server
                // sends all ten positions even if the last ones are blank. A row with 2 to 9
                // fields throws ArrayIndexOutOfBoundsException below.
                String ss[] = res[i].split("\\|", -1);
                lng = ss.length;
                if (ss.length > 1) {
                    boolean warning = false;
                    ChequeBookList warningDade = null;
                    for (ChequeBookList dade : oldChequeBookList)
                        if (dade.getNumber().equalsIgnoreCase(ss[0])) {
                            warning = true;
                            warningDade = dade;
                            break;
                        }
                    String cheque_book_number = ss[0];
                    String serial_number = ss[1];
                    String registration_branch = ss[2];
                    String partial_cash = ss[3];
                    String pass_cheque = ss[4];
                    String permanent_blocked = ss[5];
                    String reject_cheque = ss[6];
                    String temporary_block = ss[7];
                    String unused = ss[8];
                    String description = ss[9];

                    // The serial number, branch and description of an existing book keep their
                    // first stored values; only the counters change.
                    if (warning) {
                        warningDade.setPartial_cash(partial_cash);
                        warningDade.setPass_cheque(pass_cheque);
                        warningDade.setPermanent_blocked(permanent_blocked);
                        warningDade.setReject_cheque(reject_cheque);
                        warningDade.setTemporary_block(temporary_block);
                        warningDade.setUnused(unused);
                        chequeBookListDao.update(warningDade);
                    } else {
                        ChequeBookList cd = new ChequeBookList(cheque_book_number, serial_number, registration_branch, partial_cash, pass_cheque, permanent_blocked,
                                reject_cheque, temporary_block, unused, description);
                        chequeBookListDao.create(cd);
                    }
                }
            }
        }
        return lng;
    }

    /**
     * Request 5 sends the deposit number and, when both dates are given, a from/to range converted
     * from Persian digits; with either date null only the number is sent. Reply rows from res[2]
     * onward are inserted as Transaction records unless a stored transaction for the same deposit
     * matches. With a null context nothing is sent, and the method returns 0 either way.
     */
    public int getDepositStatement(Deposit deposit, String fromDate, String toDate) throws CustomException {
        if (context != null) {
            String[] params;
            if (fromDate != null && toDate != null) {
                params = new String[4];
                fromDate = Utils.convertPersianToEnglish(fromDate, context);
                toDate = Utils.convertPersianToEnglish(toDate, context);
                params[2] = fromDate;
                params[3] = toDate;
            } else {
                params = new String[2];
            }
            params[0] = "5";
            params[1] = deposit.getNumber();
            String res[] = sendRequests(false, params);
            Utils.log("tag", "parameters = " + Arrays.toString(params));
            checkForExceptions(res, params, 3, null);

            RuntimeExceptionDao<Transaction, Integer> transactionDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getTransactionDataDao();
            List<Transaction> oldTransactions = transactionDao.queryForEq("depositNumber", deposit.getNumber());
            if (res.length >= 3) {
                int endInd = res.length;
                for (int i = 2; i < endInd; i++) {
                    String ss[] = res[i].split("\\|");
                    if (ss.length > 1) {
                        boolean warning = false;

                        String time_str = "", date = "", transaction_des = "", arz_deb = "", arz_bed = "", status = "";
                        // Each field is read in its own try block, so a short row leaves the
                        // missing fields as empty strings instead of failing; one-field rows are
                        // already skipped above.
                        try {
                            date = ss[0];
                        } catch (Exception e) {
                        }
                        try {
                            time_str = ss[1];
                        } catch (Exception e) {
                        }
                        try {
                            transaction_des = ss[2];
                        } catch (Exception e) {
                        }
                        try {
                            arz_deb = ss[3];
                        } catch (Exception e) {
                        }
                        try {
                            arz_bed = ss[4];
                        } catch (Exception e) {
                        }
                        try {
                            status = ss[5];
                        } catch (Exception e) {
                        }

                        // A row counts as stored when a saved transaction's DBDate equals field 5
                        // and either its description equals field 0, or field 0 is shorter than
                        // five characters, or the saved description is shorter than five
                        // characters. The loop stops at the first such match.
                        for (Transaction dade : oldTransactions)
                            if (dade.getDescription().equalsIgnoreCase(date) && dade.getDBDate().equalsIgnoreCase(status)) {
                                warning = true;
                                break;
                            } else if (date.length() < 5 && dade.getDBDate().equalsIgnoreCase(status)) {
                                warning = true;
                                break;
                            } else if (dade.getDescription().length() < 5 && dade.getDBDate().equalsIgnoreCase(status)) {
                                warning = true;
                                break;
                            }
                        if (!warning) {
                            // The comparison list is not refreshed after inserts, so two identical
                            // rows in one reply are both inserted.
                            Transaction dep = new Transaction(deposit.getNumber(), arz_bed, status, date, time_str, transaction_des, arz_deb);
                            transactionDao.create(dep);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Request 8 sub-type 1. res[2] and res[3] are written to the passed Card as available balance
     * and balance and then saved, so the caller's object holds the new values.
     */
    public int getCardBalance(Card card, String pin) throws CustomException {
        String[] params = {"8", "1", card.getDBPan(), card.getCvv2(), card.getExpireDate(), pin};
        Utils.log("tag", "pan = " + params[2]);
        Utils.log("tag", "exp = " + params[4]);
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 4, null);
        RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        card.setAvailableBalance(res[2]);
        card.setBalance(res[3]);
        cardDao.update(card);
        return 0;
    }

    public void blockCard(Card card) throws CustomException {
        // Request 19 with only the stored PAN; success is signalled by the absence of an
        // exception.
        String[] params = {"19", card.getDBPan()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
    }

    public String getDepositOwner(String deposistId) throws CustomException {
        // Request 10; the owner name is the third reply field.
        String[] params = {"10", deposistId};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 3, null);
        return res[2];
    }

    /**
     * Request 2. When the reply has a detail row at res[2], its pipe fields fill a new Deposit;
     * otherwise a placeholder with only the number, the passed type and the owner is inserted.
     * Both branches swallow any exception, including short rows and DAO errors, and the method
     * always returns 0.
     */
    public int getDepositeDetail(String deposite_number, String depsoite_type, String DepositOwner) throws CustomException {
        String[] params = new String[2];
        params[0] = "2";
        params[1] = deposite_number;
        String[] result = sendRequests(false, params);
        checkForExceptions(result, params, 10, null);
        if (result.length > 2) {
            try {
                String deposit_details[] = result[2].split("\\|");
                RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                // Fields are taken in the order 0, 7, 4, 5, 1, 6, 2, 8, the same mapping
                // updateInformation uses for new deposits, so both paths store deposits alike.
                Deposit dep = new Deposit(true, deposit_details[0], deposit_details[7], deposit_details[4], deposit_details[5],
                        deposit_details[1], deposit_details[6], null, deposit_details[2], deposit_details[8], DepositOwner, null, true);
                depositDao.create(dep);
            } catch (Exception e) {
            }

        } else {
            try {
                RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                Deposit dep = new Deposit(true, deposite_number, null, null, null,
                        null, depsoite_type, null, null, null, DepositOwner, null, true);
                depositDao.create(dep);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /* ------------------ Payment --------------------------------- */

    public String getLoanOwner(String loanNumber) throws CustomException {
        // Request 28; returns the third reply field.
        String[] params = {"28", loanNumber};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 3, null);
        return res[2];
    }

    /**
     * isPan chooses request 21 sub-type 0 with card credentials, or sub-type 1 with a deposit
     * number. The amount is cut to its digits and normalised through BigDecimal, e.g. '1,250,000'
     * becomes '1250000'. An amount with no digits makes BigDecimal throw NumberFormatException
     * before anything is sent. After success a kind-'4' receipt carrying res[2] is logged.
     */
    public String[] chargeMobile(boolean isPan, Card card, String pin, Deposit deposit, String number, String amount) throws CustomException {
        String res[];
        if (isPan) {
            String[] params = {"21", "0", card.getDBPan(), pin, card.getCvv2(), card.getExpireDate(), number, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString()};
            res = sendRequests(false, params);
            checkForExceptions(res, params, 2, null);
            // The receipt shows card.getPan(), while the request carried card.getDBPan().
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog("شارژ\n" + Utils.typePhoneNumber(params[6]) + "\nبرای شماره تلفن " + params[6] + "\n از \n" + card.getPan() + "\n به مبلغ: \n" + Utils.amountFormater(params[7]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "4");
        } else {
            String[] params = {"21", "1", deposit.getNumber(), number, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString()};
            res = sendRequests(false, params);
            checkForExceptions(res, params, 2, null);
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog("شارژ\n" + Utils.typePhoneNumber(params[3]) + "\nبرای شماره تلفن \n" + params[3] + "\n از \n" + params[2] + " به مبلغ: \n" + Utils.amountFormater(params[4]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "4");
        }
        return res;
    }

    /**
     * Builds a CHARGE_DIRECT InputBean, serialises it with Gson and posts it to the services
     * endpoint with the caller's jwt. A null reply, an unparsable reply or a null bean all become
     * the generic connection error, and a non-zero response code throws the server description. On
     * success the RRN is logged and returned.
     */
    public String cardServiceChargeMobile(String cardPan, String pin, String cvv2, String exDate, String number, String amount, String jwt) throws CustomException {
        String jsonData="";
        try {
        CardAuthorizeParamsBean cardAuthorizeParamsBean=new CardAuthorizeParamsBean(cvv2,exDate,pin);
        InputBean inputBean=new InputBean(ServiceType.CHARGE_DIRECT,cardAuthorizeParamsBean,null,null,number,(new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(),cardPan,null,jwt);
        Gson gson = new Gson();
        jsonData = gson.toJson(inputBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result=sendRequestsCard(jsonData, "services");
        if (result==null)
            throw new CustomException(context.getString(R.string.error_connection));
        ResultParamBean resultParamBean;
        try {
            Gson gson = new Gson();
            resultParamBean = gson.fromJson(result, ResultParamBean.class);
            if (resultParamBean==null)
                throw new CustomException(context.getString(R.string.error_connection));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CustomException(context.getString(R.string.error_connection));
        }
        if (resultParamBean.getResponseCode()!=0)
            throw new CustomException(resultParamBean.getDescription());
        String followCode=resultParamBean.getRRN();

        // Logged with kind '5', where the gateway charge methods use '4'.
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper()
                .addLog("شارژ\n" + Utils.typePhoneNumber(number) + "\nبرای شماره تلفن " + number + "\n از \n" + Utils.cardFormater(cardPan) + "\n به مبلغ: \n" + Utils.amountFormater(amount) + "\n ریال انجام شد\nشماره پیگیری\n" + followCode, "5");
        return followCode;
    }

    /**
     * Request 38 with operator, digits-only amount and deposit number. res[2] through res[4] are
     * all written into the receipt, so a successful reply needs at least five fields.
     */
    public String[] chargeMobilePinDeposit(String operator, Deposit deposit, String amount) throws CustomException {
        String[] params = {"38", operator, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(), deposit.getNumber()};
        Utils.log("tag", "operator = " + params[1]);
        Utils.log("tag", "deposit = " + params[3]);
        Utils.log("tag", "amount = " + params[2]);
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("شارژ " + operator + "\n از \n" + params[3] + "\n به مبلغ: \n" + Utils.amountFormater(params[2]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2] + "\nکد شارژ\n" + res[3] + "\nراهنما\n" + res[4], "4");
        return res;
    }

    /**
     * Request 37: the card-based form of chargeMobilePinDeposit, with the same amount
     * normalisation and the same use of res[2] to res[4] in the receipt.
     */
    public String[] chargeMobilePinCard(String operator, Card card, String pin, String amount) throws CustomException {
        String[] params = {"37", operator, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(), card.getDBPan(), pin, card.getCvv2(), card.getExpireDate()};
        Utils.log("tag", "operator = " + params[1]);
        Utils.log("tag", "card = " + params[3]);
        Utils.log("tag", "amount = " + params[2]);
        Utils.log("tag", "exp = " + params[6]);
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("شارژ " + operator + "\n از \n" + card.getPan() + "\n به مبلغ: \n" + Utils.amountFormater(params[2]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2] + "\nکد شارژ\n" + res[3] + "\nراهنما\n" + res[4], "4");
        return res;
    }

    /**
     * Same request flow as cardServiceChargeMobile but with CHARGE_PIN and no phone number; type
     * is used only in the receipt text.
     */
    public String cardServicechargeMobilePinCard(String type, String cardPan, String pin, String cvv2, String exDate, String amount, String jwt) throws CustomException {
        String jsonData="";
        try {
        CardAuthorizeParamsBean cardAuthorizeParamsBean=new CardAuthorizeParamsBean(cvv2,exDate,pin);
        InputBean inputBean=new InputBean(ServiceType.CHARGE_PIN,cardAuthorizeParamsBean,null,null,null,(new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(),cardPan,null,jwt);
        Gson gson = new Gson();
        jsonData = gson.toJson(inputBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result=sendRequestsCard(jsonData, "services");
        if (result==null)
            throw new CustomException(context.getString(R.string.error_connection));
        ResultParamBean resultParamBean;
        try {
            Gson gson = new Gson();
            resultParamBean = gson.fromJson(result, ResultParamBean.class);
            if (resultParamBean==null)
                throw new CustomException(context.getString(R.string.error_connection));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CustomException(context.getString(R.string.error_connection));
        }
        if (resultParamBean.getResponseCode()!=0)
            throw new CustomException(resultParamBean.getDescription());
        String followCode=resultParamBean.getRRN();

        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("شارژ " + type + "\n از \n" + Utils.cardFormater(cardPan) + "\n به مبلغ: \n" + Utils.amountFormater(amount) + "\n ریال انجام شد\nشماره پیگیری\n" + followCode + "\nکد شارژ\ntodo\nراهنما\ntodo", "4");
        return followCode;
    }

    /**
     * Pays several bills in one request 22 with sub-type 1. The layout is code, sub-type and
     * deposit, then a bill id and a pay id per bill: two bills give [22, 1, dep, b0, p0, b1, p1],
     * the seven slots of billIds.length*2+3. payIds, billsType and billsAmount must be at least as
     * long as billIds.
     */
    public List<Bill> billStackPayByDeposite(String[] billIds, String[] payIds, String deposit, String[] billsType, String[] billsAmount) throws CustomException {
        String[] params = new String[billIds.length * 2 + 3];
        params[0] = "22";
        params[1] = "1";
        params[2] = deposit;
        int j = 0;
        for (int i = 3; i < params.length; i += 2) {
            params[i] = billIds[j];
            params[i + 1] = payIds[j];
            j++;
        }
        for (String par : params) {
            Utils.log("tag", par);
        }
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 4, billIds);
        List<Bill> bills = new ArrayList<>();
        // Each bill's outcome is res[i+2]. '-1' marks that bill as failed: it gets no receipt and
        // a null tracking id in its Bill. Any other value is kept as the tracking id.
        for (int i = 0; i < billIds.length; i++) {
            String DadeId = res[i + 2];
            boolean successfulOperation = !DadeId.equals("-1");
            if (successfulOperation)
                HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog("پرداخت " + billsType[i] + " به شماره \n" + billIds[i] + "\n از \n" + params[2] + "\n به مبلغ \n" + billsAmount[i] + " ریال  انجام شد\nشماره پیگیری\n" + DadeId, "3");
            bills.add(new Bill(billIds[i], successfulOperation ? DadeId : null, billsType[i], billsAmount[i]));
        }
        return bills;
    }

    public String[] penaltyDeposite(String billId, String payId, String depositNumber) throws CustomException {
        // Request 27 sub-type 0; returns the raw reply without logging a receipt.
        String[] params = {"27", "0", billId, payId, depositNumber};
        String res[] = sendRequests(false, params);
        Utils.log("tag", Arrays.toString(res));
        checkForExceptions(res, params, 4, null);
        return res;
    }

    public String[] billPayByCard(String type, String number, Card card, String pin, BillInfo bill) throws CustomException {
        // Request 22 sub-type 0 with card credentials, then type and number in slots 6 and 7. bill
        // only fills type and amount in the receipt, which are left blank when it is null.
        String[] params = {"22", "0", card.getDBPan(), pin, card.getCvv2(), card.getExpireDate(), type, number};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 4, new String[]{type});
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog("پرداخت " + ((bill != null) ? bill.type : "") + " به شماره " + "\n" + params[6] + "\n" + " از " + "\n" + card.getPan() + "\n" + " به مبلغ " + "\n" + ((bill != null) ? bill.amount : "") + " ریال " + " انجام شد" + "\n" + "شماره پیگیری" + "\n" + res[2], "3");
        return res;
    }

    /**
     * Posts the bare mobile number as the body to the register endpoint. Only a null reply counts
     * as failure; the reply content is logged but not examined.
     */
    public void cardServiceRegister(final String mobileNumber) throws CustomException {
        Utils.log("tag", "result =" + mobileNumber);
        final String result = sendRequestsCard(mobileNumber, "register");
        if (result == null)
            throw new CustomException(context.getString(R.string.error_connection));
        else
            Utils.log("tag", "result =" + result);
    }
    /**
     * Sends phoneNumber, plus the SMS code as the JSON field nonce, to gettoken and returns the
     * parsed response. Connection failures, parse failures and a null bean all become the generic
     * connection error; the bean's own status fields are left to the caller.
     */
    public CardServiceMobileLoginResponseBean cardServiceGetToken(String phoneNumber, String smsCode) throws CustomException {
        ArrayList<Utils.WSParameter> wsParameters = new ArrayList<>();
        wsParameters.add(new Utils.WSParameter("phoneNumber", phoneNumber));
        wsParameters.add(new Utils.WSParameter("nonce",smsCode));
        String jsonData=Utils.createJson(wsParameters);
        final String result = sendRequestsCard(jsonData, "gettoken");
        if (result == null)
            throw new CustomException(context.getString(R.string.error_connection));
        CardServiceMobileLoginResponseBean responseBean=null;
        try {
            Gson gson = new Gson();
            responseBean = gson.fromJson(result, CardServiceMobileLoginResponseBean.class);
            if (responseBean==null)
                throw new CustomException(context.getString(R.string.error_connection));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CustomException(context.getString(R.string.error_connection));
        }
        return responseBean;
    }

    /**
     * BILL_PAYMENT variant of the card-service flow. type and number fill the bean's bill fields,
     * and the RRN is logged with kind '5' and returned.
     */
    public String cardServiceBillPayByCard(String type, String number, String cardNumber, String pin, String cvv2, String exDate, BillInfo bill, String jwt
    )
            throws CustomException {
        String jsonData="";
        try {
            CardAuthorizeParamsBean cardAuthorizeParamsBean=new CardAuthorizeParamsBean(cvv2,exDate,pin);
            InputBean inputBean=new InputBean(ServiceType.BILL_PAYMENT,cardAuthorizeParamsBean,type,number,null,null,cardNumber,null,jwt);
            Gson gson = new Gson();
            jsonData = gson.toJson(inputBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result=sendRequestsCard(jsonData, "services");
        if (result == null)
            throw new CustomException(context.getString(R.string.error_connection));
        ResultParamBean resultParamBean;
        try {
            Gson gson = new Gson();
            resultParamBean = gson.fromJson(result, ResultParamBean.class);
            if (resultParamBean==null)
                throw new CustomException(context.getString(R.string.error_connection));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CustomException(context.getString(R.string.error_connection));
        }
        if (resultParamBean.getResponseCode()!=0)
            throw new CustomException(resultParamBean.getDescription());
        String followCode=resultParamBean.getRRN();
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog(
                "پرداخت " + ((bill != null) ? bill.type : "") + " به شماره " + "\n" + type + "\n" + " از " + "\n" + Utils.cardFormater(cardNumber) + "\n" + " به مبلغ " + "\n" + ((bill != null) ? bill.amount : "") + " ریال " + " انجام شد" + "\n" + "شماره پیگیری" + "\n" + followCode, "5");
        return followCode;
    }

    public String[] penaltyCard(String type, String paymentID, String mobileNumber, String email, Card card, String pin, Bill bill) throws CustomException {
        // Request 27 sub-type 1 with type, payment id and card credentials; on success a kind-'3'
        // receipt carrying res[2] is logged.
        String[] params = {"27", "1", type, paymentID, card.getDBPan(), pin, card.getCvv2(), card.getExpireDate()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 4, new String[]{type});
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog("پرداخت " + ((bill != null) ? bill.getType() : "") + " به شماره " + "\n" + params[2] + "\n" + " از " + "\n" + card.getPan() + "\n" + " به مبلغ " + "\n" + ((bill != null) ? bill.getAmount() : "") + " ریال " + " انجام شد" + "\n" + "شماره پیگیری" + "\n" + res[2], "3");
        return res;
    }

    /**
     * PENALTY_BILL_PAYMENT through the card service, this time passing mobile and email in the
     * bean. Unlike the other card-service calls, the receipt kind comes from the caller's id
     * converted to text.
     */
    public String cardServicePenaltyCard(String type, String paymentID, String mobileNumber, String email, String cardNumber, String pin, String cvv2, String exDate, Bill bill, int id
    , String jwt)
            throws CustomException {
        String jsonData="";
        try {
            CardAuthorizeParamsBean cardAuthorizeParamsBean=new CardAuthorizeParamsBean(cvv2,exDate,pin);
            InputBean inputBean=new InputBean(ServiceType.PENALTY_BILL_PAYMENT,cardAuthorizeParamsBean,type,paymentID,mobileNumber,null,cardNumber,email,jwt);
            Gson gson = new Gson();
            jsonData = gson.toJson(inputBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result=sendRequestsCard(jsonData, "services");
        if (result == null)
            throw new CustomException(context.getString(R.string.error_connection));
        ResultParamBean resultParamBean;
        try {
            Gson gson = new Gson();
            resultParamBean = gson.fromJson(result, ResultParamBean.class);
            if (resultParamBean==null)
                throw new CustomException(context.getString(R.string.error_connection));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CustomException(context.getString(R.string.error_connection));
        }
        if (resultParamBean.getResponseCode()!=0)
            throw new CustomException(resultParamBean.getDescription());
        String followCode=resultParamBean.getRRN();

        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().addLog("پرداخت " + ((bill != null) ? bill.getType() : "") + " به شماره " + "\n" + type + "\n" + " از " + "\n" + Utils.cardFormater(cardNumber) + "\n" + " به مبلغ " + "\n" + ((bill != null) ? bill.getAmount() : "") + " ریال " + " انجام شد" + "\n" + "شماره پیگیری" + "\n" + followCode, id + "");
        return followCode;
    }

    /**
     * rtgs_ach true sends request 14 sub-type 0 with nine slots, including last name and mobile.
     * false sends sub-type 1 with seven slots and no last name or mobile. An empty payment id
     * becomes '1' in both cases, and each success logs a kind-'1' receipt carrying res[2].
     */
    public String[] rtgsAndAchTransfer(String src, String mabda, String name, String lName, String pardakht, String amount, String mobileNumber, boolean rtgs_ach) throws CustomException {
        Utils.log("tag", "rtgsAndAchTransfer 1");
        String[] res;
        if (rtgs_ach) {
            String[] params = new String[9];
            params[0] = "14";
            params[1] = "0";
            params[2] = src;
            params[3] = mabda;
            params[4] = name;
            params[5] = lName;
            params[6] = (pardakht.length() > 0) ? pardakht : "1";
            params[7] = mobileNumber;
            params[8] = (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString();
            res = sendRequests(false, params);
            checkForExceptions(res, params, 2, null);
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                    addLog("انتقال وجه ساتنا به \n" + params[3] + "\n از \n" + params[2] + "\n به مبلغ \n" + Utils.amountFormater(params[8]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "1");
        } else {
            String[] params = new String[7];
            params[0] = "14";
            params[1] = "1";
            params[2] = src;
            params[3] = mabda;
            params[4] = (name.length() > 0) ? name : "";
            params[5] = (pardakht.length() > 0) ? pardakht : "1";
            params[6] = (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString();
            res = sendRequests(false, params);
            checkForExceptions(res, params, 2, null);
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                    addLog("انتقال وجه پایا به \n" + params[3] + "\n از \n" + params[2] + "\n به مبلغ \n" + Utils.amountFormater(params[6]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "1");
        }
        return res;
    }

    public String[] getIBAN(String ShebaNumber) throws CustomException {
        // Request 39; returns the raw reply once the status check passes.
        String[] params = {"39", ShebaNumber};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 4, null);
        return res;
    }

    /**
     * validation true sends request 6 and logs nothing; false sends request 4 and logs the
     * receipt. isDeposit sets slot 7 to '1', otherwise '0'. The same eight-slot layout is used in
     * both cases.
     */
    public String[] cardTransfer(Card srcCard, boolean isDeposit, String destCardNumber, String amount, String pin2, boolean validation, String destName) throws CustomException {
        String[] params = new String[8];
        params[0] = (validation) ? "6" : "4";
        params[1] = srcCard.getDBPan();
        params[2] = destCardNumber;
        params[3] = (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString();
        params[4] = srcCard.getExpireDate();
        params[5] = srcCard.getCvv2();
        params[6] = pin2;
        params[7] = (isDeposit) ? "1" : "0";

        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);

        if (!validation) {
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                    addLog("انتقال وجه کارتی به \n" + params[2] + "\n به نام " + destName + "\n از \n" + srcCard.getPan() + "\n به مبلغ \n" + Utils.amountFormater(params[3]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "1");
        }

        return res;
    }

    /**
     * Returns a fixed reply whose status '9' would make checkForExceptions throw the no-response
     * message; no request is sent.
     */
    public String[] test() throws CustomException {
        return new String[]{" ", "9", "123"};
    }

    public String[] charityDeposit(String priceType, String amount, String srcPan, String name) throws CustomException {
        // Request 36 sub-type 2: srcPan is sent as-is in slot 4 and is also what the receipt shows
        // as the source.
        String[] params = {"36", "2", priceType, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(), srcPan};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("کمک به خیریه برای\n" + name + "\n از \n" + params[4] + "\n به مبلغ \n" + Utils.amountFormater(params[3]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "1");
        return res;
    }

    public String[] charityCard(String priceType, String amount, Card srcCard, String pin, String name) throws CustomException {
        // Request 36 sub-type 1: the card-credential form of charityDeposit, with the same amount
        // slot and receipt layout.
        String[] params = {"36", "1", priceType, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(), srcCard.getDBPan(), pin, srcCard.getCvv2(), srcCard.getExpireDate()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("کمک به خیریه برای\n" + name + "\n از \n" + srcCard.getPan() + "\n به مبلغ \n" + Utils.amountFormater(params[3]) + "\n ریال انجام شد\nشماره پیگیری\n" + res[2], "1");
        return res;
    }

    public String[] normalTransfer(String src, String dest, String amount, String destName, String usage1, String usage2) throws CustomException {
        // Request 9 puts the destination before the source. usage1 and usage2 are both sent, but
        // only usage1 appears in the receipt.
        String[] params = {"9", dest, src, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(), usage1, usage2};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("انتقال وجه عادی به \n" + params[1] + "\n به نام " + destName + "\n از \n" + params[2] + "\n به مبلغ \n" + Utils.amountFormater(params[3]) + "\n ریال انجام شد\nیادداشت:\n" + usage1 + "\nشماره پیگیری\n" + res[2], "1");
        return res;
    }

    public String[] payLoan(String src, String dest, String amount) throws CustomException {
        // Request 16 from deposit src to loan dest. Unlike the other payments, the receipt uses
        // res[3] and res[2], so a successful reply needs at least four fields.
        String[] params = {"16", src, dest, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("پرداخت قسط برای\n" + params[2] + "\n از \n" + params[1] + "\n به مبلغ \n" + Utils.amountFormater(params[3]) + "\n ریال انجام شد\nشماره پیگیری:\n" + res[3] + "\nعنوان مستند:\n" + res[2], "2");
        return res;
    }

    public String[] payLoanCard(Card card, String loanNumber, String pin, String amount) throws CustomException {
        // Request 35 pays a loan from a card; the receipt is logged with kind '2' and carries
        // res[2].
        String[] params = {"35", loanNumber, (new BigDecimal(amount.replaceAll("[^\\d]", ""))).toString(), card.getDBPan(), pin, card.getCvv2(), card.getExpireDate()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 2, null);
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().
                addLog("پرداخت قسط برای\n" + params[1] + "\n از \n" + card.getPan() + "\n به مبلغ \n" + Utils.amountFormater(params[2]) + "\n ریال انجام شد\nشماره پیگیری:\n" + res[2], "2");
        return res;
    }

    /**
     * Request 8 sub-type 0 mirrors getCardBalance for deposits: res[2] and res[3] become the
     * available balance and balance on the passed object, which is then saved.
     */
    public int getDepositBalance(Deposit deposit) throws CustomException {
        String[] params = {"8", "0", deposit.getNumber()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 4, null);

        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        deposit.setAvailableBalance(res[2]);
        deposit.setBalance(res[3]);
        depositDao.update(deposit);
        return 0;
    }

    /**
     * Request 11. The nine loan figures are applied only when the reply has at least twelve
     * fields; res[10] is not read and res[11] becomes the piece value. Shorter replies leave the
     * loan unchanged, and the method still returns 0.
     */
    public int getLoanDetail(Loan loan) throws CustomException {
        String[] params = {"11", loan.getLoanNumber()};
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 10, null);
        if (res.length > 11) {
            RuntimeExceptionDao<Loan, Integer> loanDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao();
            loan.setCountOfMaturedUnpaid(res[2]);
            loan.setCountOfPaid(res[3]);
            loan.setCountOfUnpaid(res[4]);
            loan.setDiscount(res[5]);
            loan.setPenalty(res[6]);
            loan.setTotalMaturedUnpaidAmount(res[7]);
            loan.setTotalPaidAmount(res[8]);
            loan.setTotalUnpaidAmount(res[9]);
            loan.setPiece(res[11]);
            loanDao.update(loan);
        }
        return 0;
    }

    /**
     * Request 23 puts warranty_id in slot 1, ahead of the deposit number in slot 2. Stored cheques
     * are matched by number over all stored cheques, not only this deposit's; matches are updated
     * and the rest inserted with warranty_id attached. Rows with two to five fields throw
     * ArrayIndexOutOfBoundsException.
     */
    public int inqueryChequeList(String deposite_number, String warranty_id) throws CustomException {
        String[] params = new String[3];
        params[0] = "23";
        params[2] = deposite_number;
        params[1] = warranty_id;
        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 3, null);

        RuntimeExceptionDao<Cheque, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeDataDao();
        List<Cheque> oldCheques = chequeDao.queryForAll();
        if (res.length >= 3) {
            int endInd = res.length;
            for (int i = 2; i < endInd; i++) {
                String ss[] = res[i].split("\\|");
                if (ss.length > 1) {
                    boolean warning = false;
                    Cheque warningCheque = null;
                    for (Cheque cheque : oldCheques)
                        if (cheque.getNumber().equalsIgnoreCase(ss[0])) {
                            warning = true;
                            warningCheque = cheque;
                            break;
                        }
                    String number = ss[0];
                    String cheque_status = ss[1];
                    String change_status_day = ss[2];
                    String register_cheque_day = ss[3];
                    String warranty_number = ss[4];
                    String description = ss[5];

                    if (warning) {
                        warningCheque.setStatus(cheque_status);
                        warningCheque.setChange_status_date(change_status_day);
                        warningCheque.setRegister_cheque_date(register_cheque_day);
                        // The fifth field is stored through setBalance on updates and passed in
                        // the same position to the Cheque constructor for new rows.
                        warningCheque.setBalance(warranty_number);
                        warningCheque.setDescription(description);
                        chequeDao.update(warningCheque);
                    } else {
                        Cheque cd = new Cheque(number, cheque_status, change_status_day, register_cheque_day, warranty_number, description, warranty_id);
                        chequeDao.create(cd);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Sends type alone as the request code and syncs the matching table: '2' for deposits, '3' for
     * cards, '7' for loans. Any other code is sent and checked, but nothing is stored. Only rows
     * whose key is not already stored are inserted; existing rows are never updated here.
     */
    public int updateInformation(String type) throws CustomException {
        String[] params = new String[1];
        params[0] = type;

        String res[] = sendRequests(false, params);
        checkForExceptions(res, params, 3, null);

        int endInd;
        if (type.equalsIgnoreCase("2")) {
            RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
            List<Deposit> oldDeposites = depositDao.queryForAll();
            if (res.length >= 3) {
                endInd = res.length;
                for (int i = 2; i < endInd; i++) {
                    String ss[] = res[i].split("\\|");
                    if (ss.length > 1) {
                        boolean warning = false;
                        for (Deposit dade : oldDeposites)
                            if (dade.getNumber().equalsIgnoreCase(ss[0])) {
                                warning = true;
                                break;
                            }
                        if (!warning) {
                            // Each new deposit costs one extra synchronous request for its owner.
                            // A failure there throws out of the whole sync, after earlier rows
                            // have already been inserted.
                            String owner = getDepositOwner(ss[0]);
                            Deposit dep = new Deposit(true, ss[0], ss[7], ss[4], ss[5], ss[1], ss[6], null, ss[2], ss[8], owner, null, false);
                            depositDao.create(dep);
                        }
                    }
                }
            }
        }

        if (type.equalsIgnoreCase("3")) {
            RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
            List<Card> oldCards = cardDao.queryForAll();
            if (res.length >= 3) {
                endInd = res.length;
                for (int i = 2; i < endInd; i++) {
                    String ss[] = res[i].split("\\|");
                    if (ss.length > 1) {
                        boolean warning = false;
                        for (Card dade : oldCards)
                            if (dade.getDBPan().equalsIgnoreCase(ss[0])) {
                                warning = true;
                                break;
                            }
                        if (!warning) {
                            // Field 3 is read as an ISO date-time, cut at 'T' and split on dashes
                            // into year, month and day. It is then converted to the Iranian
                            // calendar and formatted as year-in-century, a slash and a two-digit
                            // month, so month 3 gives '03'. Any parse failure leaves exDate empty,
                            // and the card is still inserted.
                            String exDate = "";
                            try {
                                CalendarTool m = new CalendarTool();
                                String[] date = ss[3].split("T")[0].split("-");
                                m.setGregorianDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                                exDate = m.getIranianYearInCentury() + "/" + String.format("%02d", m.getIranianMonth());
                            } catch (Exception e) {
                            }
                            // The issuer text and the 'OK' status are fixed literals for every
                            // card synced here; the PAN is compared against getDBPan of the stored
                            // cards.
                            Card card = new Card(true, ss[0], "مؤسسه نمونه", exDate, ss[2], ss[1], "OK", null, null, null);
                            cardDao.create(card);
                        }
                    }
                }
            }
        }

        if (type.equalsIgnoreCase("7")) {
            RuntimeExceptionDao<Loan, Integer> loanDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao();
            List<Loan> oldLoans = loanDao.queryForAll();
            if (res.length >= 3) {
                endInd = res.length;
                for (int i = 2; i < endInd; i++) {
                    String ss[] = res[i].split("\\|");
                    if (ss.length > 1) {
                        boolean warning = false;
                        for (Loan dade : oldLoans)
                            if (dade.getLoanNumber().equalsIgnoreCase(ss[0])) {
                                warning = true;
                                break;
                            }
                        if (!warning) {
                            // Positions 0 to 9 of the row are spread over the constructor by
                            // index, with empty strings in slots the row doesn't supply, so each
                            // row needs ten fields.
                            Loan loan = new Loan(false, true, ss[5], "", ss[8], ss[3], "", "", "",
                                    "", ss[9], ss[0], ss[6], ss[7], "", ss[4], ss[2], "", "", "",
                                    ss[1], "");
                            loanDao.create(loan);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /* ------------------ Proccesing --------------------------------- */


    private static void keepScreenOn(final boolean shouldKeepOn) {
        // Posts to the UI thread because window flags are changed there. context is re-checked
        // inside the Runnable because closeAppSession may clear the static field before it runs.
        // Both the window flag and the content view's keepScreenOn are toggled.
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldKeepOn) {
                        if (context != null) {
                            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (context!=null){
                                View v = context.findViewById(android.R.id.content);
                                if (v!=null)
                                    v.setKeepScreenOn(true);
                            }
                        }
                    } else {
                        if (context != null) {
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (context!=null){
                                View v = context.findViewById(android.R.id.content);
                                if (v!=null)
                                    v.setKeepScreenOn(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the JSON text to the card-service base path plus the service name. It returns the raw
     * body for any response outside 500..599, including 4xx; a missing response, a 5xx or any
     * exception returns null. Only the failure branches switch the keep-screen-on flag off.
     */
    public String sendRequestsCard(String jsonBody, String service) {
        String jsonText = null;
        try {
            final MediaType MEDIA_TYPE_TEXT = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(MEDIA_TYPE_TEXT, jsonBody);
            ArrayList<RestClient.WSParameter> wsParameters = new ArrayList<>();
            wsParameters.add(new RestClient.WSParameter("Content-type", "application/json"));
            RestClient.WSResponse wsResponse = RestClient.getInstance().runPost("https://cardpay.example/cardpay/" + service, formBody, wsParameters);
            if (wsResponse == null) {
                keepScreenOn(false);
                Utils.log("sendRequests", "4");
            } else if (wsResponse.code >= 500 && wsResponse.code < 600) {
                keepScreenOn(false);
                Utils.log("sendRequests", "3");
            } else {
                Utils.log("body = ", wsResponse.body);
                jsonText=wsResponse.body;
                }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("sendRequests", "16");
            keepScreenOn(false);
        }
        return jsonText;
    }

    /**
     * Joins the parameters with commas, e.g. {"20","echo_test"} gives '20,echo_test', wraps the
     * result as the body field of a JSON object and posts it with Basic auth and no Marshaler
     * encryption. It returns the second comma field of the reply body. No response, a 5xx, a body
     * with fewer than two fields or any exception returns null.
     */
    public String sendRequestsEcho(String[] parameters) {
        try {
            String username = "<API_USER>";
            String password = "<API_PASSWORD>";
            // NO_WRAP keeps the Base64 credential on one line, as a header value needs;
            // Base64.DEFAULT is 0, so OR-ing it changes nothing.
            String base64EncodedCredentials = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP | Base64.DEFAULT);

            JSONObject holder = new JSONObject();

            String marshalText = "";
            for (int i = 0; i < parameters.length - 1; i++) {
                marshalText += parameters[i] + ",";
            }
            // The last element is appended without a trailing comma; echo, the only caller, passes
            // two entries.
            marshalText += parameters[parameters.length - 1];

            holder.put("body", marshalText);
            final MediaType MEDIA_TYPE_TEXT = MediaType.parse("application/json; charset=utf-8");
            RequestBody formBody = RequestBody.create(MEDIA_TYPE_TEXT, holder.toString());
            ArrayList<RestClient.WSParameter> wsParameters = new ArrayList<>();
            wsParameters.add(new RestClient.WSParameter("Accept", "application/json"));
            wsParameters.add(new RestClient.WSParameter("Content-type", "application/json"));
            wsParameters.add(new RestClient.WSParameter("Accept-Encoding", "gzip, deflate"));
            wsParameters.add(new RestClient.WSParameter("Connection", "keep-alive"));
            wsParameters.add(new RestClient.WSParameter("Authorization", base64EncodedCredentials));
            RestClient.WSResponse wsResponse = RestClient.getInstance().runPost("https://gateway.example/smsreciever/echo", formBody, wsParameters);
            if (wsResponse == null) {
                keepScreenOn(false);
                Utils.log("sendRequests", "4");
            } else if (wsResponse.code >= 500 && wsResponse.code < 600) {
                keepScreenOn(false);
                Utils.log("sendRequests", "3");
            } else {
                String responseBody = wsResponse.body;
                JSONObject jsonObject = new JSONObject(responseBody);
                String body = jsonObject.getString("body");

                String[] resultParameters = body.split(",");

                if (resultParameters.length < 2) {
                    keepScreenOn(false);
                    Utils.log("sendRequests", "4");
                } else {
                    keepScreenOn(false);
                    Utils.log("sendRequests", "7");
                    return resultParameters[1];
                }
            }

        } catch (Exception e) {
            Utils.log("sendRequests", "18");
            keepScreenOn(false);
        }
        return null;
    }


    /**
     * Probes connectivity with up to two echo calls and records the chosen transport in the global
     * Constants.CONNECTION_MODE before delegating, so each business request costs one or two extra
     * round trips. A null context returns null, which checkForExceptions reports as a connection
     * error.
     */
    private String[] sendRequests(boolean isRegister, String[] parameters) {
        if (context == null)
            return null;
        boolean isConnected = true;
        // A single failed echo is retried once before falling back to SMS.
        if (!echo()) {
            //second check
            if (!echo())
                isConnected = false;
        }
        if (!isConnected) {
            // Written before every request so that doSendRequest and the main screen see the
            // transport in use.
            Constants.CONNECTION_MODE = Constants.ConnectionMode.SMS;
            return doSendRequest(isRegister, parameters, false);
        } else {
            Constants.CONNECTION_MODE = Constants.ConnectionMode.INTERNET;
            return doSendRequest(isRegister, parameters, true);
        }
    }

    /**
     * Sends one request and returns its comma-split decrypted reply, a synthetic {code,'1'} or
     * {code,'9'} status, or null. Registration and login pass isRegister true and skip the
     * automatic login step. For other requests, a missing session with a known password triggers
     * loginToBank first.
     */
    private String[] doSendRequest(boolean isRegister, String[] parameters, boolean hasInternet) {
        Log.e("INPUT", "params " + (parameters.length > 0 ? parameters[0] : ""));

        // Lets the main screen show the transport chosen by sendRequests.
        if (context instanceof MainActivity)
            ((MainActivity) context).setConnectionMode();
        Utils.log("sendRequests", "1 connection = " + Constants.CONNECTION_MODE.name());
        keepScreenOn(true);

        // Auto-login only runs when no session exists, this is not itself a login or registration,
        // and a password is in memory. Otherwise the request goes out with whatever sessionKey
        // holds as its channel id.
        if (sessionKey == null && !isRegister && password != null) {
            try {
                loginToBank(isOTP);
            } catch (CustomException e) { //error Occurred in Login
                keepScreenOn(false);
                // checkForExceptions reports this synthetic status '1' as the generic connection
                // error, since there is no message field.
                return new String[]{parameters[0], "1"};
            }

        }
        if (!hasInternet) {// Use SMS
            SharedPreferences preferencesWriter;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // MODE_MULTI_PROCESS is used from API 11 so that values another process writes to
                // this file are re-read from disk; older releases fall back to private mode.
                preferencesWriter = context.getApplicationContext().getSharedPreferences("SMSSAHRE", Context.MODE_MULTI_PROCESS);
            } else {
                preferencesWriter = context.getApplicationContext().getSharedPreferences("SMSSAHRE", Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor smsEditor = preferencesWriter.edit();
            // The inbox slot is cleared before sending so that a stale reply from an earlier
            // request can't be mistaken for this one.
            smsEditor.putString("SMSSAHRE", "");
            smsEditor.commit();
            Marshaler marshaler = new Marshaler();
            for (String s : parameters)
                marshaler.addParameter(s);

            String marshalText = "";
            if (isRegister) {
                // Registration and login use ECC marshaling on this path, while the internet path
                // uses RSA. Every other request is AES-marshaled with sessionKey as the channel
                // id.
                marshalText = marshaler.marshalECC(context);
                Log.i("ECCTEST", marshalText);
            } else {
                marshaler.setChannelId(sessionKey);
                try {
                    // A marshaling failure leaves marshalText empty, and one header-only packet is
                    // still sent.
                    marshalText = marshaler.marshalAES(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Splits the text into 140-character chunks and always adds one packet: 300 characters
            // give 3 packets (0–140, 140–280, 280–300), and exactly 280 gives 3 with an empty last
            // chunk. Each packet starts with the packet count, its zero-based index and a
            // three-digit id shared by all packets of the request. For example, packet 0 of 3 with
            // id 512 starts with '30512'.
            int packNumbers = marshalText.length() / 140 + 1;
            String smsIdTemp = getSmSId();
            for (int i = 0; i < packNumbers; ++i) {
                String smsMsg = packNumbers + "" + i + "" + smsIdTemp + marshalText.substring(i * 140, Math.min((i + 1) * 140, marshalText.length()));
                sendSMSRequest("+985550100", smsMsg);
            }

            smsMessageSync = null;
            ArrayList<String> smsbox = null;
            boolean smsboxcompelete = false;
            // Polls the shared slot once per second up to 120 times, so an unanswered request
            // blocks the calling thread for about two minutes. The slot is cleared after each
            // read, so a part is picked up once.
            for (int i = 0; i < 120; ++i) { // check for incoming sms Res
                SharedPreferences preferencesWriter1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    preferencesWriter1 = context.getApplicationContext().getSharedPreferences("SMSSAHRE", Context.MODE_MULTI_PROCESS);
                } else {
                    preferencesWriter1 = context.getApplicationContext().getSharedPreferences("SMSSAHRE", Context.MODE_PRIVATE);
                }
                String sms = preferencesWriter1.getString("SMSSAHRE", "");
                preferencesWriter1.edit();
                smsEditor.putString("SMSSAHRE", "");
                smsEditor.commit();
                Log.i("sms", sms);
                // Incoming parts hold two digits of part count, two digits of one-based part
                // index, then the payload: '0201abc' is part 1 of 2 with payload 'abc'. Parts with
                // non-numeric digits or an out-of-range index are ignored.
                if (sms.length() > 4) {
                    int size = -1, index = -1;
                    try {
                        index = Integer.parseInt(sms.substring(2, 4)) - 1;
                        if (smsbox == null)
                            size = Integer.parseInt(sms.substring(0, 2));
                    } catch (NumberFormatException e) {
                        index = -1;
                    }
                    // The buffer is sized from the first accepted part only; size is parsed only
                    // while smsbox is null, so later parts cannot resize it.
                    if (smsbox == null && size > 0) {
                        smsbox = new ArrayList<>();
                        for (int j = 0; j < size; ++j)
                            smsbox.add("");
                    }
                    if (smsbox != null && index >= 0 && index < smsbox.size())
                        smsbox.set(index, sms.substring(4));
                    // The reply is complete only when every slot holds non-empty text; the parts
                    // are then joined in index order.
                    smsboxcompelete = smsbox != null;
                    if (smsbox != null)
                        for (int j = 0; j < smsbox.size(); ++j)
                            if (smsbox.get(j).length() <= 0) {
                                smsboxcompelete = false;
                                break;
                            }
                }
                if (smsboxcompelete) {
                    smsMessageSync = "";
                    for (int j = 0; j < smsbox.size(); ++j)
                        smsMessageSync += smsbox.get(j);
                    Log.i("this.smsMessageSync", smsMessageSync);
                    break;
                } else
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
            }
            if (smsMessageSync != null) {
                String res = null;
                try {
                    // Replies are decrypted with the current AESKey; a decryption failure leaves
                    // res null and the method returns null.
                    res = AES.decrypt(AESKey, smsMessageSync);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res == null) {
                    Utils.log("sendRequests", "14");
                    keepScreenOn(false);
                    return null;
                } else {
                    String[] resultParameters = res.split(",");
                    if (resultParameters.length < 2) {
                        Utils.log("sendRequests", "4");
                        keepScreenOn(false);
                        return null;
                    } else if (resultParameters[1].length() > 0 && resultParameters[1].substring(0, 1).equalsIgnoreCase("a") && password != null) {
                        sessionKey = null;
                        try {
                            loginToBank(isOTP);
                            return sendRequests(isRegister, parameters);
                        } catch (Exception e) {
                            keepScreenOn(false);
                            Utils.log("sendRequests", "5");
                        }
                    } else if (!resultParameters[0].equalsIgnoreCase(parameters[0])) {
                        Utils.log("sendRequests", "17");
                        keepScreenOn(false);
                        return null;
                    } else {
                        Utils.log("sendRequests", "18");
                        keepScreenOn(false);
                        return resultParameters;
                    }
                }
            } else {
                Utils.log("sendRequests", "19");
                keepScreenOn(false);
                // No complete reply within the polling window is reported as status '9', the same
                // as an internet timeout.
                return new String[]{parameters[0], "9"};
            }
        } else {
            // Internet path: the marshaled text is wrapped as the body field of a JSON object and
            // posted with Basic auth to the gateway endpoint.
            try {
                String username = "<API_USER>";
                String password = "<API_PASSWORD>";
                String base64EncodedCredentials = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP | Base64.DEFAULT);
                JSONObject holder = new JSONObject();
                Marshaler marshaler = new Marshaler();
                for (int i = 0; i < parameters.length; ++i) {
                    marshaler.addParameter(parameters[i]);
                }

                if (isRegister) {
                    // Registration and login use RSA marshaling here, since no session key exists
                    // yet.
                    String marshalText = marshaler.marshalRSA(context);
                    try {
                        holder.put("body", marshalText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    marshaler.setChannelId(sessionKey);
                    String marshalText = marshaler.marshalAES(context);
                    try {
                        holder.put("body", marshalText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final MediaType MEDIA_TYPE_TEXT = MediaType.parse("application/json; charset=utf-8");
                RequestBody formBody = RequestBody.create(MEDIA_TYPE_TEXT, holder.toString());
                ArrayList<RestClient.WSParameter> wsParameters = new ArrayList<>();
                wsParameters.add(new RestClient.WSParameter("Accept", "application/json"));
                wsParameters.add(new RestClient.WSParameter("Content-type", "application/json"));
                wsParameters.add(new RestClient.WSParameter("Accept-Encoding", "gzip, deflate"));
                wsParameters.add(new RestClient.WSParameter("Connection", "keep-alive"));
                wsParameters.add(new RestClient.WSParameter("Authorization", base64EncodedCredentials));
                RestClient.WSResponse wsResponse = RestClient.getInstance().runPost("https://gateway.example/smsreciever/global", formBody, wsParameters);
                if (wsResponse == null) {
                    keepScreenOn(false);
                    Utils.log("sendRequests", "4");
                } else if (wsResponse.code >= 500 && wsResponse.code < 600) {
                    // A 5xx triggers one re-login and resend. serverErrorRetry makes a second 5xx
                    // during that attempt return null at once. The finally block resets the flag
                    // whether the retry succeeded, failed or threw.
                    if (serverErrorRetry) {
                        keepScreenOn(false);
                        Utils.log("sendRequests", "3");
                        return null;
                    }
                    sessionKey = null;
                    serverErrorRetry = true;
                    try {
                        loginToBank(isOTP);
                        return sendRequests(isRegister, parameters);
                    } catch (Exception e) {
                        keepScreenOn(false);
                        Utils.log("sendRequests", "5");
                    } finally {
                        serverErrorRetry = false;
                    }
                } else {
                    // The reply is a JSON object whose body field holds the AES-encrypted,
                    // comma-separated answer.
                    String responseBody = wsResponse.body;
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String body = jsonObject.getString("body");
                    // A decryption exception, or a null result that fails at split, ends in the
                    // generic catch below and becomes status '9'.
                    String res = AES.decrypt(AESKey, body);
                    String[] resultParameters = res.split(",");

                    if (resultParameters.length < 2) {
                        keepScreenOn(false);
                        Utils.log("sendRequests", "4");
                    } else if (resultParameters[1].substring(0, 1).equalsIgnoreCase("a") && password != null) {
                        sessionKey = null;
                        try {
                            loginToBank(isOTP);
                            return sendRequests(isRegister, parameters);
                        } catch (Exception e) {
                            keepScreenOn(false);
                            Utils.log("sendRequests", "5");
                        }
                    } else if (!resultParameters[0].equalsIgnoreCase(parameters[0])) {
                        keepScreenOn(false);
                        Utils.log("sendRequests", "6");
                    } else {
                        keepScreenOn(false);
                        Utils.log("sendRequests", "7");
                        Log.e("OUTPUT", "params " + resultParameters[0]);
                        return resultParameters;
                    }
                }

            } catch (SocketTimeoutException e) {
                Utils.log("sendRequests", "8");
                keepScreenOn(false);
                return new String[]{parameters[0], "9"};
            } catch (ConnectTimeoutException e) {
                Utils.log("sendRequests", "9");
                keepScreenOn(false);
                return new String[]{parameters[0], "9"};
            } catch (UnknownHostException e) {
                Utils.log("sendRequests", "10");
                keepScreenOn(false);
            } catch (IOException e) {
                Utils.log("sendRequests", "11");
                keepScreenOn(false);
                return new String[]{parameters[0], "9"};
            } catch (TimeoutException e) {
                Utils.log("sendRequests", "12");
                keepScreenOn(false);
                return new String[]{parameters[0], "9"};
            } catch (Exception e) {
                Utils.log("sendRequests", "13");
                Utils.log("tag", e.toString());
                e.printStackTrace();
                keepScreenOn(false);
                return new String[]{parameters[0], "9"};
            }
        }
        return null;
    }

    /**
     * Hands each packet to the current Activity's listener. When the Activity doesn't implement
     * it, the packet is dropped and the SMS wait later ends with status '9'.
     */
    private void sendSMSRequest(String phoneNumber, String smsBody) {
        if (smsPermissionListener != null)
            smsPermissionListener.requestPermission(phoneNumber, smsBody);
    }

    public void sendSMS(String phoneNumber, String smsBody) {
        // Sends the body as a single text message through the default SmsManager, with no sent or
        // delivery intents.
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNumber, null, smsBody, null, null);
    }

    /**
     * Request 26 lists apps from res[2] onward as pipe rows of three fields, plus a Base64 icon
     * only when exactly four are present. A row with fewer than three fields throws
     * ArrayIndexOutOfBoundsException rather than CustomException.
     */
    public ArrayList<OtherApp> otherApps() throws CustomException {
        ArrayList<OtherApp> otherApps = new ArrayList<>();
        String[] params = {"26"};
        String res[] = sendRequests(false, params);
        Utils.log("tag", Arrays.toString(res));
        checkForExceptions(res, params, 4, null);
        if (res.length >= 3) {
            int endInd = res.length;
            for (int i = 2; i < endInd; i++) {
                String ss[] = res[i].split("\\|");
                String iconBase64 = "";
                if (ss.length == 4)
                    iconBase64 = ss[3];
                otherApps.add(new OtherApp(ss[0], ss[1], ss[2], iconBase64));
            }
        }
        return otherApps;
    }

    /**
     * Seeds dashboard rows from stored data. Group 1 gets the first deposit marked visible, group
     * 2 the first card marked visible, group 3 the first loan marked hidden. Group 4 gets five
     * fixed shortcuts with ids '1' to '5', all visible. No network call is made, but context must
     * be set for the string resources.
     */
    public void fillDashboardSettingsItems() {
        List<Deposit> oldDeposite = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao().queryForAll();
        int length = oldDeposite.size();
        if (length > 0) {
            if (length < 1)
                length = length;
            else
                length = 1;
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                    createOrUpdate(new DashboardSetting(1, oldDeposite.get(0).getNumber(), oldDeposite.get(0).getType(), true));
            for (int i = 1; i < length; i++)
                HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                        createOrUpdate(new DashboardSetting(1, oldDeposite.get(i).getNumber(), oldDeposite.get(i).getType(), false));
        }

        List<Card> oldCards = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao().queryForAll();
        if (oldCards.size() > 0)
            HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                    createOrUpdate(new DashboardSetting(2, oldCards.get(0).getPan(), oldCards.get(0).getType(), true));

        List<Loan> oldLoans = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao().queryForAll();
        length = oldLoans.size();
        if (length > 0) {
            if (length < 1)
                length = length;
            else
                length = 1;

            for (int i = 0; i < length; i++)
                HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                        createOrUpdate(new DashboardSetting(3, oldLoans.get(i).getLoanNumber(), oldLoans.get(i).getType(), false));
        }

        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                createOrUpdate(new DashboardSetting(4, context.getString(R.string.dashboard_charge), "1", true));
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                createOrUpdate(new DashboardSetting(4, context.getString(R.string.dashboard_transfer), "2", true));
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                createOrUpdate(new DashboardSetting(4, context.getString(R.string.dashboard_card), "3", true));
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                createOrUpdate(new DashboardSetting(4, context.getString(R.string.dashboard_bill), "4", true));
        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().
                createOrUpdate(new DashboardSetting(4, context.getString(R.string.dashboard_penalty), "5", true));
    }

    /* ------------------ SMS Tricks --------------------------------- */

    private String getSmSId() {
        // Wraps from 1000 back to 100 so the id always has three digits: 999 returns '999', then
        // the next call resets to 100 and returns '100'. The substring keeps the header field
        // three characters long.
        if (smsId >= 1000)
            smsId = 100;

        return String.valueOf(smsId++).substring(0, 3);
    }

    /* ------------------ Lifecycle Tricks --------------------------------- */

    public void closeAppSession() {
        // Forgets the session key, reply key, bank password, Activity and the singleton itself, so
        // the next getInstance starts a new object. Stored preferences are left untouched, unlike
        // cleanAll.
        sessionKey = null;
        AESKey = null;
        instance = null;
        password = null;
        context = null;
    }

    public String getPassword() {
        return password;
    }

    public String getOldPassword() {
        String s = "";
        // Decrypts the stored BANK_PASSWORD with appPass; any failure is printed and an empty
        // string is returned.
        String encpass = getSharedPreferences().getString("BANK_PASSWORD", "");
        try {
            s = AES.decrypt(appPass, encpass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /* ------------------ Encrypt Password (App) --------------------------------- */

    public boolean validateAppPass(String pass) {
        // Compares the salted hash of the entered value with the stored APP_PASSWORD. On a match
        // the plain value is kept as appPass, which getUsername2 and getOldPassword use as their
        // key.
        if (createSaltedPass(pass).equals(encAppPass())) {
            appPass = pass;
            return true;
        } else {
            return false;
        }
    }

    public String encAppPass() {
        return getSharedPreferences().getString("APP_PASSWORD", "");
    }

    /**
     * Computes SHA-256 over the pass followed by the device IMEI and renders it as 64 lowercase
     * hex digits, so the same pass hashes differently on another device. On any exception the
     * unhashed input is returned.
     */
    public String createSaltedPass(String pass) {
        try {
            String IMEI = HamrahBankAnsarApplication.getInstance().getIMEI();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] byteData = digest.digest((pass + IMEI).getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (byte aByteData : byteData) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading '1',
                // which zero-pads each byte: 0x0a becomes '10a' and then '0a'.
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }
            pass = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pass;
    }
}
