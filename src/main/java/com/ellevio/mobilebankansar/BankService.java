package com.ellevio.mobilebankansar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.AutoTransferType;
import com.ellevio.mobilebankansar.model.CardNumbersBean;
import com.ellevio.mobilebankansar.model.CardServiceBillInquiryBean;
import com.ellevio.mobilebankansar.model.CardServiceBillPayBean;
import com.ellevio.mobilebankansar.model.CardServiceBlockCardBean;
import com.ellevio.mobilebankansar.model.CardServiceBuyDataBean;
import com.ellevio.mobilebankansar.model.CardServiceCarPenaltyInquiryBean;
import com.ellevio.mobilebankansar.model.CardServiceCardOwnerBean;
import com.ellevio.mobilebankansar.model.CardServiceCardToCardBean;
import com.ellevio.mobilebankansar.model.CardServiceChargeTopupBean;
import com.ellevio.mobilebankansar.model.CardServiceCharityPayBean;
import com.ellevio.mobilebankansar.model.CardServiceGasBillInquiryBean;
import com.ellevio.mobilebankansar.model.CardServiceGasBillInquiryResponse;
import com.ellevio.mobilebankansar.model.CardServiceGetCharityBean;
import com.ellevio.mobilebankansar.model.CardServiceLoanOwnerBean;
import com.ellevio.mobilebankansar.model.CardServiceLoanPayBean;
import com.ellevio.mobilebankansar.model.CardServicePayWayChargeWithIdBean;
import com.ellevio.mobilebankansar.model.CardServicePaymentInquiry;
import com.ellevio.mobilebankansar.model.CardServicePaymentInquiryBean;
import com.ellevio.mobilebankansar.model.CardServicePhoneInquiryBean;
import com.ellevio.mobilebankansar.model.CardServicePenaltyBean;
import com.ellevio.mobilebankansar.model.CardServicePowerBillInquiryResponse;
import com.ellevio.mobilebankansar.model.CardServiceRezvanWithCardBean;
import com.ellevio.mobilebankansar.model.CardServiceWaterBillInquiryResponse;
import com.ellevio.mobilebankansar.model.CardServicesRahvarInquiryResponse;
import com.ellevio.mobilebankansar.model.CardServisesSayadChequeTransferRequestBean;
import com.ellevio.mobilebankansar.model.CharityChildBean;
import com.ellevio.mobilebankansar.model.RezvanCardGetDatesBean;
import com.ellevio.mobilebankansar.model.RezvanCardGetSuggestionsBean;
import com.ellevio.mobilebankansar.model.RezvanDatesBean;
import com.ellevio.mobilebankansar.model.RezvanLoanSuggestionBean;
import com.ellevio.mobilebankansar.model.RezvanWithCardResponseBean;
import com.ellevio.mobilebankansar.model.RezvanWithoutDepositBean;
import com.ellevio.mobilebankansar.model.RezvanWithoutDepositResponseBean;
import com.ellevio.mobilebankansar.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebankansar.model.SayadChequeAcceptOrRejectRequest;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.model.CardServiceGetTokenBean;
import com.ellevio.mobilebankansar.model.CardServiceRegisterBean;
import com.ellevio.mobilebankansar.model.ChatBotRatingRequestBean;
import com.ellevio.mobilebankansar.model.ChatBotRequestBean;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
import com.ellevio.mobilebankansar.model.CommentBean;
import com.ellevio.mobilebankansar.model.CommentReplyBean;
import com.ellevio.mobilebankansar.model.CurrencyBean;
import com.ellevio.mobilebankansar.model.DataInfoBean;
import com.ellevio.mobilebankansar.model.GetChatBotResponseBean;
import com.ellevio.mobilebankansar.model.InstitutionBean;
import com.ellevio.mobilebankansar.model.MobileTransferBean;
import com.ellevio.mobilebankansar.model.OpenDepositBean;
import com.ellevio.mobilebankansar.model.RecommendBean;
import com.ellevio.mobilebankansar.model.room.AutoTransferRoom;
import com.ellevio.mobilebankansar.model.BranchRequestBean;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.model.room.CityRoom;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.DepositSummaryRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionLogRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.RestClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The app's client of the bank: posts a JSON object to ServiceUrls' bases + "/api/" + operation
 * through RestClient, the session token in the header X-Session (card services: X-Card-Token), and
 * reads {"code":0,"data":...} or a refusal {"code":N,"message":...}, thrown as a ServiceException
 * with the text errorcode.csv gives the code (ErrorCodesLoader). What it loads is stored in the Room database, where its
 * callers read it.
 */
public class BankService {

	/** The bank's code for an ended session (errorcode.csv). */
	private static final int SESSION_EXPIRED = 103;
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static BankService instance;

	private final Gson gson = new Gson();
	private String session;
	private String password;
	private String username;
	private String smsCode;
	private String lastLogin;
	private String bankUsername;
	private String customerNumber;
	private String customerName;
	private String nationalCode;
	private String mobile;
	private String mobile2;
	/** The card signed in to the Sayyad services of card services (sayadChequeLogin). */
	private String sayyadPan;

	public static synchronized BankService getInstance(Context context) {
		if (instance == null) {
			instance = new BankService();
		}
		return instance;
	}

	public static BankService getService(Context context) {
		return getInstance(context);
	}

	public static BankService from(Context context) {
		return getInstance(context);
	}

	public static BankService get(Context context) {
		return getInstance(context);
	}

	public static BankService with(Context context) {
		return getInstance(context);
	}

	public static BankService create(Context context) {
		return getInstance(context);
	}

	// ---- the wire ----

	private JsonElement post(String url, JsonObject request, String headerKey, String headerValue) throws ServiceException {
		ArrayList<RestClient.WSParameter> headers = new ArrayList<>();
		if (headerValue != null) {
			headers.add(new RestClient.WSParameter(headerKey, headerValue));
		}
		RestClient.WSResponse response = RestClient.getInstance().runPost(url, RequestBody.create(JSON, gson.toJson(request)), headers);
		if (response == null || response.code != 200) {
			throw new ServiceException(HamrahBankAnsarApplication.getInstance(), ServiceException.GENERAL_ERROR);
		}
		JsonObject answer = JsonParser.parseString(response.body).getAsJsonObject();
		int code = answer.get("code").getAsInt();
		if (code != 0) {
			throw new ServiceException(HamrahBankAnsarApplication.getInstance(), code);
		}
		return answer.get("data");
	}

	/**
	 * An operation of the logged-in customer. When the bank has ended the session, the app starts
	 * over at the login page, which says the session expired.
	 */
	private JsonElement call(String operation, JsonObject request) throws ServiceException {
		try {
			return post(ServiceUrls.webServiceBase + "/api/" + operation, request, "X-Session", session);
		} catch (ServiceException e) {
			if (e.getErrorCode() == SESSION_EXPIRED && session != null && !operation.equals("logout")) {
				Intent intent = new Intent(HamrahBankAnsarApplication.getInstance(), LoginActivity.class);
				intent.putExtra("isExpired", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				HamrahBankAnsarApplication.getInstance().startActivity(intent);
			}
			throw e;
		}
	}

	/** An operation of card services (no login), with the activation token. */
	private JsonElement publicCall(String operation, JsonObject request) throws ServiceException {
		String token = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CARD_SERVICE_TOKEN3", "");
		return post(ServiceUrls.publicServiceUrl + operation, request, "X-Card-Token", token);
	}

	private static JsonObject args(String... keysAndValues) {
		JsonObject request = new JsonObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			request.addProperty(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return request;
	}

	private static JsonObject paged(JsonObject request, int offset, int limit) {
		request.addProperty("offset", offset);
		request.addProperty("limit", limit);
		return request;
	}

	private static String text(JsonElement data, String field) {
		JsonElement e = data.getAsJsonObject().get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private HamrahBankAnsarDatabase db() {
		return HamrahBankAnsarApplication.getInstance().getDatabase();
	}

	private SharedPreferences prefs() {
		return HamrahBankAnsarApplication.getInstance().getSecurePreferences();
	}

	private void storeTotal(String status, int total) {
		List<DataTotalCountRoom> rows = db().dataTotalCountDao().selectByStatus(status);
		if (rows.size() > 0) {
			rows.get(0).setTotalCount(total);
			db().dataTotalCountDao().update(rows.get(0));
		} else {
			db().dataTotalCountDao().insert(new DataTotalCountRoom(status, total));
		}
	}

	/**
	 * The rows of a receipt as the report dialogs show them (first: the receipt number); the
	 * receipt also goes to the archive (TransactionLogRoom, its tab by archive) and the source
	 * deposit's stored balance follows the bank's.
	 */
	private Pair<String, List<TransactionLogBean>> receipt(JsonElement data, JsonObject request, TransactionLogType kind,
														   TransactionLogRoom.Type archive) {
		List<TransactionLogBean> rows = new ArrayList<>();
		rows.add(new TransactionLogBean(TransactionLogType.TRN_TYPE, kind.toString()));
		String pan = request.has("pan") ? request.get("pan").getAsString() : "";
		row(rows, TransactionLogType.FRM, pan.length() > 0 ? pan : text(data, "source"));
		row(rows, TransactionLogType.TO, text(data, "dest"));
		row(rows, TransactionLogType.OWNER, text(data, "owner"));
		row(rows, TransactionLogType.AMOUNT, text(data, "amount"));
		row(rows, TransactionLogType.CHARGE_PIN, text(data, "chargePin"));
		row(rows, TransactionLogType.RECEIPT, text(data, "receipt"));
		row(rows, TransactionLogType.BALANCE, text(data, "balance"));
		List<DepositRoom> deposits = db().depositDao().selectByNumber(text(data, "source"));
		if (deposits.size() > 0 && text(data, "balance").length() > 0) {
			deposits.get(0).setBalance(text(data, "balance"));
			db().depositDao().update(deposits.get(0));
		}
		db().transactionLogDao().insert(new TransactionLogRoom(archive.name(), gson.toJson(rows), text(data, "date") + "\n" + text(data, "time")));
		return new Pair<>(text(data, "receipt"), rows);
	}

	private static void row(List<TransactionLogBean> rows, TransactionLogType type, String value) {
		if (value.length() > 0) {
			rows.add(new TransactionLogBean(type, value));
		}
	}

	// ---- login and session ----

	public void savePassword(String password) {
		this.password = password;
	}

	public void saveUsername(String username) {
		this.username = username;
		prefs().edit().putString("BANK_USERNAME", username).apply();
	}

	/**
	 * Logs in with the saved password; otp asks the bank for a one-time code on top. Returns the
	 * last login time and whether the login still waits for the SMS code.
	 */
	public Pair<String, Boolean> login(String username, boolean otp) throws ServiceException {
		JsonObject request = args("username", username, "password", password);
		request.addProperty("otp", otp);
		JsonElement data = post(ServiceUrls.webServiceBase + "/api/login", request, null, null);
		session = text(data, "token");
		this.username = username;
		readCustomer(data);
		return new Pair<>(lastLogin, data.getAsJsonObject().get("needTicket").getAsBoolean());
	}

	private void readCustomer(JsonElement data) {
		lastLogin = text(data, "lastLogin");
		bankUsername = text(data, "username");
		customerNumber = text(data, "customerNumber");
		customerName = text(data, "name");
		nationalCode = text(data, "nationalCode");
		mobile = text(data, "mobile");
		mobile2 = text(data, "mobile2");
		prefs().edit().putString("CUSTOMER_NAME", customerName).apply();
	}

	/** Asks the bank to send a one-time code by SMS to the customer's mobile. */
	public void requestSecurityTicket() throws ServiceException {
		call("ticket", new JsonObject());
	}

	public void sendSecurityTicket() throws ServiceException {
		requestSecurityTicket();
	}

	public void submitSmsCode(String code) {
		smsCode = code;
	}

	public void completeSmsLogin() throws ServiceException {
		call("verifyTicket", args("code", smsCode));
	}

	public void sendDeviceInfo(String os, String version, String osVersion, String density, String resolution, String locale,
							   String manufacturer, String store, String deviceId, String device) throws ServiceException {
		call("deviceInfo", args("os", os, "version", version, "osVersion", osVersion, "density", density, "resolution", resolution,
			"locale", locale, "manufacturer", manufacturer, "store", store, "deviceId", deviceId, "device", device));
	}

	public String getSession() {
		return session;
	}

	public void logout() {
		try {
			if (session != null) {
				call("logout", new JsonObject());
			}
		} catch (ServiceException e) {
			AppUtils.logException(e);
		}
		session = null;
		password = null;
		smsCode = null;
	}

	public void clearCache() {
		HamrahBankAnsarApplication.getInstance().currencies.clear();
	}

	public void clearLoginData() {
		prefs().edit().remove("BANK_USERNAME").remove("CUSTOMER_NAME").remove("FINGER_PRINT").apply();
	}

	public void clearUserData() {
		db().cleanAll();
		clearLoginData();
	}

	/** Changes the username (type "0") or the password (type "1"); the bank checks the current one. */
	public void changeCredential(String current, String changed, String type) throws ServiceException {
		call("changeCredential", args("current", current, "changed", changed, "type", type));
		if (type.equals("0")) {
			saveUsername(changed);
			bankUsername = changed;
		} else {
			password = changed;
		}
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getSavedUsername() {
		return prefs().getString("BANK_USERNAME", "");
	}

	public boolean isFirstLogin() {
		return lastLogin == null || lastLogin.length() == 0;
	}

	public String getBankUsername() {
		return bankUsername;
	}

	public void setBankUsername(String bankUsername) {
		this.bankUsername = bankUsername;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getCustomerMobile() {
		return mobile;
	}

	public String getUserMobile() {
		return mobile;
	}

	public String getMobileNumber() {
		return mobile;
	}

	/** The national code as the third group of the customer's deposit numbers holds it: its last 8 digits. */
	public String getNationalCode() {
		return nationalCode == null ? null : nationalCode.substring(Math.max(0, nationalCode.length() - 8));
	}

	public MobileTransferBean getMobileTransfer(String mobile) throws ServiceException {
		return gson.fromJson(call("mobileTransfer", args("mobile", mobile)), MobileTransferBean.class);
	}

	public void updateMobileTransfer(MobileTransferBean bean) throws ServiceException {
		call("mobileTransfer", gson.toJsonTree(bean).getAsJsonObject());
	}

	// ---- card services activation ----

	public void registerCardService(CardServiceRegisterBean bean) throws ServiceException {
		post(ServiceUrls.publicServiceUrl + "cardServiceRegister", gson.toJsonTree(bean).getAsJsonObject(), null, null);
	}

	public void requestActivationCode(String mobile) throws ServiceException {
		post(ServiceUrls.publicServiceUrl + "cardServiceCode", args("mobile", mobile), null, null);
	}

	public String requestCardServiceToken(CardServiceGetTokenBean bean) throws ServiceException {
		return text(post(ServiceUrls.publicServiceUrl + "cardServiceToken", gson.toJsonTree(bean).getAsJsonObject(), null, null), "token");
	}

	/** The name the bank gives its public service, "" when the bank does not answer. */
	public String getPublicService() {
		try {
			return text(post(ServiceUrls.publicServiceUrl + "publicService", new JsonObject(), null, null), "name");
		} catch (ServiceException e) {
			AppUtils.logException(e);
			return "";
		}
	}

	// ---- deposits, cards, loans, cheques ----

	public void loadDeposits(String status, int offset, int limit, boolean force) throws ServiceException {
		JsonElement data = call("deposits", paged(args("status", status), offset, limit));
		storeTotal(status, data.getAsJsonObject().get("total").getAsInt());
		for (JsonElement item : data.getAsJsonObject().getAsJsonArray("items")) {
			storeDeposit(gson.fromJson(item, DepositRoom.class));
		}
	}

	public void fetchDeposits(String status, int offset, int limit, boolean force) throws ServiceException {
		loadDeposits(status, offset, limit, force);
	}

	private void storeDeposit(DepositRoom deposit) {
		List<DepositRoom> old = db().depositDao().selectByNumber(deposit.getNumber());
		deposit.setChoosen(true);
		deposit.pfmEnabled = true;
		if (old.size() > 0) {
			deposit.setChoosen(old.get(0).isChoosen());
			deposit.pfmEnabled = old.get(0).pfmEnabled;
			db().depositDao().delete(old.get(0));
		}
		db().depositDao().insert(deposit);
	}

	public void fetchBalance(DepositRoom deposit) throws ServiceException {
		JsonElement data = call("deposit", args("number", deposit.getNumber()));
		deposit.setBalance(text(data, "balance"));
		deposit.setAvailableBalance(text(data, "availableBalance"));
		deposit.status = text(data, "status");
		List<DepositRoom> old = db().depositDao().selectByNumber(deposit.getNumber());
		if (old.size() > 0) {
			old.get(0).setBalance(text(data, "balance"));
			old.get(0).setAvailableBalance(text(data, "availableBalance"));
			old.get(0).status = text(data, "status");
			db().depositDao().update(old.get(0));
		}
	}

	public void refreshBalance(DepositRoom deposit) throws ServiceException {
		fetchBalance(deposit);
	}

	public void refreshDepositBalance(DepositRoom deposit) throws ServiceException {
		fetchBalance(deposit);
	}

	public void updateDepositBalance(DepositRoom deposit) throws ServiceException {
		fetchBalance(deposit);
	}

	public void updateDeposit(DepositRoom deposit) throws ServiceException {
		fetchBalance(deposit);
	}

	public void saveDeposit(DepositRoom deposit) {
		db().depositDao().update(deposit);
	}

	public void selectDeposit(DepositRoom deposit) {
		deposit.setChoosen(true);
		db().depositDao().update(deposit);
	}

	public void saveDepositSelection(DepositRoom deposit) {
		db().depositDao().update(deposit);
	}

	/** Adds a deposit of the customer's to the app's list after the bank confirms it is theirs. */
	public void addDeposit(String number, String type, String customerName) throws ServiceException {
		DepositRoom deposit = gson.fromJson(call("deposit", args("number", number)), DepositRoom.class);
		deposit.setChoosen(true);
		storeDeposit(deposit);
	}

	public String openDeposit(String branch, String type, String amount, String source, String currency, String profitDeposit, String profitDate) throws ServiceException {
		JsonObject request = args("branch", branch, "type", type, "amount", amount, "source", source, "currency", currency,
			"profitDeposit", profitDeposit, "profitDate", profitDate);
		DepositRoom deposit = gson.fromJson(call("openDeposit", request), DepositRoom.class);
		storeDeposit(deposit);
		return deposit.getNumber();
	}

	/** The deposit's statement lines; new ones are stored in the UNKNOWN PFM category, stored ones keep theirs. */
	public List<TransactionRoom> getTransactions(String number, String from, String to, boolean force) throws ServiceException {
		PFMCategoryRoom unknown = db().pfmCategoryDao().selectUnknownCategory();
		List<TransactionRoom> transactions = new ArrayList<>();
		for (JsonElement item : call("transactions", args("number", number, "from", from, "to", to)).getAsJsonArray()) {
			TransactionRoom transaction = gson.fromJson(item, TransactionRoom.class);
			transaction.setDeposit_number(number);
			List<TransactionRoom> stored = db().transactionDao().selectById(transaction.getId());
			if (stored.size() > 0) {
				transaction.setPfm_id(stored.get(0).getPfm_id());
			} else {
				transaction.setPfm_id(unknown == null ? 0 : unknown.getId());
				db().transactionDao().insert(transaction);
			}
			transactions.add(transaction);
		}
		return transactions;
	}

	public void fetchTransactions(String number, String from, String to, boolean force) throws ServiceException {
		getTransactions(number, from, to, force);
	}

	public void loadSummaries(DepositRoom deposit, String from, String to) throws ServiceException {
		List<DepositSummaryRoom> stored = db().depositSummaryDao().selectByDepositForDashboard(deposit.getNumber());
		for (JsonElement item : call("summaries", args("number", deposit.getNumber(), "from", from, "to", to)).getAsJsonArray()) {
			DepositSummaryRoom summary = gson.fromJson(item, DepositSummaryRoom.class);
			for (DepositSummaryRoom old : stored) {
				if (old.getDate().equals(summary.getDate())) summary.id = old.id;
			}
			db().depositSummaryDao().insert(summary);
		}
	}

	public void loadCards(int offset, int limit, boolean force) throws ServiceException {
		JsonElement data = call("cards", paged(new JsonObject(), offset, limit));
		storeTotal(DataTotalCountRoom.DataStatus.CARD.name(), data.getAsJsonObject().get("total").getAsInt());
		for (JsonElement item : data.getAsJsonObject().getAsJsonArray("items")) {
			CardRoom card = gson.fromJson(item, CardRoom.class);
			List<CardRoom> old = db().cardDao().selectByPan(card.getPan());
			if (old.size() > 0) {
				card.setChoosen(old.get(0).isChoosen());
				card.setCvv2(old.get(0).getCvv2());
				card.setExpireDate(old.get(0).getExpireDate());
				db().cardDao().delete(old.get(0));
			} else {
				card.setChoosen(true);
				card.setCvv2("");
				card.setExpireDate("");
			}
			db().cardDao().insert(card);
		}
	}

	public void fetchCards(int offset, int limit, boolean force) throws ServiceException {
		loadCards(offset, limit, force);
	}

	/** Has the bank check the card's PIN, CVV2 and expiry the customer typed, then keeps the card with the balances it answers. */
	public void updateCard(CardRoom card, String pin) throws ServiceException {
		JsonElement data = call("verifyCard", cardArgs(card, pin, ""));
		card.balance = text(data, "balance");
		card.availableBalance = text(data, "availableBalance");
		db().cardDao().update(card);
	}

	public void changePin(CardRoom card, String pin, String newPin) throws ServiceException {
		JsonObject request = cardArgs(card, pin, "");
		request.addProperty("newPin", newPin);
		call("changePin", request);
	}

	public void blockCard(CardRoom card) throws ServiceException {
		call("blockCard", args("pan", card.getPan()));
		card.setStatus("BLOCKED");
		db().cardDao().update(card);
	}

	public void loadLoans(String status, int offset, int limit, boolean force) throws ServiceException {
		JsonElement data = call("loans", paged(args("status", status), offset, limit));
		storeTotal(status, data.getAsJsonObject().get("total").getAsInt());
		for (JsonElement item : data.getAsJsonObject().getAsJsonArray("items")) {
			LoanRoom loan = gson.fromJson(loanFields(item.getAsJsonObject()), LoanRoom.class);
			loan.setChoosen(true);
			for (LoanRoom old : db().loanDao().select()) {
				if (old.getLoanNumber().equals(loan.getLoanNumber())) {
					loan.setChoosen(old.isChoosen());
					db().loanDao().delete(old);
				}
			}
			db().loanDao().insert(loan);
		}
	}

	/** The loan's totals, summed from its installments. */
	private JsonObject loanFields(JsonObject loan) {
		long paid = 0, unpaid = 0;
		int countPaid = 0, countUnpaid = 0;
		for (JsonElement e : loan.getAsJsonArray("installments")) {
			long amount = Long.parseLong(text(e, "amount"));
			long paidAmount = Long.parseLong(text(e, "paid_amount"));
			paid += paidAmount;
			unpaid += amount - paidAmount;
			if (paidAmount >= amount) {
				countPaid++;
			} else {
				countUnpaid++;
			}
		}
		JsonObject fields = loan.deepCopy();
		fields.remove("installments");
		fields.addProperty("totalPaidAmount", Long.toString(paid));
		fields.addProperty("totalUnpaidAmount", Long.toString(unpaid));
		fields.addProperty("payableAmount", Long.toString(unpaid));
		fields.addProperty("countOfPaid", Integer.toString(countPaid));
		fields.addProperty("countOfUnpaid", Integer.toString(countUnpaid));
		fields.addProperty("currentGhest", text(loan, "fixedGhest"));
		return fields;
	}

	public void fetchLoans(String status, int offset, int limit, boolean force) throws ServiceException {
		loadLoans(status, offset, limit, force);
	}

	public void requestLoans(String status, int offset, int limit, boolean force) throws ServiceException {
		loadLoans(status, offset, limit, force);
	}

	public void fetchLoanDetail(LoanRoom loan) throws ServiceException {
		loadLoans(loan.getStatus().name(), 0, Integer.MAX_VALUE, true);
	}

	public void fetchLoanInstallments(String loanNumber) throws ServiceException {
		List<LoanInstallmentRoom> old = db().loanInstallmentDao().selectByLoanNumber(loanNumber);
		for (JsonElement item : call("installments", args("loanNumber", loanNumber)).getAsJsonArray()) {
			JsonObject fields = item.getAsJsonObject().deepCopy();
			fields.addProperty("loan_number", loanNumber);
			LoanInstallmentRoom installment = gson.fromJson(fields, LoanInstallmentRoom.class);
			LoanInstallmentRoom known = null;
			for (LoanInstallmentRoom o : old) {
				if (o.getPay_date().equals(installment.getPay_date())) {
					known = o;
				}
			}
			if (known != null) {
				// the row (its id, which the reminder jobs carry) and the reminders set on it stay
				installment.id = known.getId();
				installment.setReminder_time(known.getReminder_time());
				installment.setReminder_job_ids(known.getReminder_job_ids());
				db().loanInstallmentDao().update(installment);
			} else {
				db().loanInstallmentDao().insert(installment);
			}
		}
	}

	public void requestLoanInstallments(String loanNumber) throws ServiceException {
		fetchLoanInstallments(loanNumber);
	}

	public void loadCheques(int offset, int limit, boolean force) throws ServiceException {
		fetchCheques(offset, limit, force);
	}

	/** Stores a page of cheque books and returns how many came. */
	public int fetchCheques(int offset, int limit, boolean force) throws ServiceException {
		JsonElement data = call("chequeBooks", paged(new JsonObject(), offset, limit));
		storeTotal(DataTotalCountRoom.DataStatus.CHEQUE.name(), data.getAsJsonObject().get("total").getAsInt());
		JsonArray items = data.getAsJsonObject().getAsJsonArray("items");
		for (JsonElement item : items) {
			ChequeBookRoom book = gson.fromJson(item, ChequeBookRoom.class);
			List<ChequeBookRoom> old = db().chequeBookDao().selectByNumber(book.getNumber());
			book.setChoosen(true);
			if (old.size() > 0) {
				book.setChoosen(old.get(0).isChoosen());
				db().chequeBookDao().delete(old.get(0));
			}
			db().chequeBookDao().insert(book);
		}
		return items.size();
	}

	public void fetchChequePages(String depositNumber, String bookNumber) throws ServiceException {
		List<ChequePageRoom> old = db().chequePageDao().selectByBookSerial(bookNumber);
		for (JsonElement item : call("chequePages", args("book", bookNumber, "deposit", depositNumber)).getAsJsonArray()) {
			ChequePageRoom page = gson.fromJson(item, ChequePageRoom.class);
			ChequePageRoom known = null;
			for (ChequePageRoom o : old) {
				if (o.getNumber().equals(page.getNumber())) {
					known = o;
				}
			}
			if (known != null) {
				known.setStatus(page.status);
				db().chequePageDao().update(known);
			} else {
				db().chequePageDao().insert(page);
			}
		}
	}

	public void refreshChequeBook(String depositNumber, String bookNumber) throws ServiceException {
		fetchChequePages(depositNumber, bookNumber);
	}

	public void requestChequeStatus(String depositNumber, String bookNumber) throws ServiceException {
		fetchChequePages(depositNumber, bookNumber);
	}

	// ---- rates, limits, base data ----

	public void loadCurrencies() throws ServiceException {
		CurrencyBean[] currencies = gson.fromJson(call("currencies", new JsonObject()), CurrencyBean[].class);
		HamrahBankAnsarApplication.getInstance().currencies.clear();
		HamrahBankAnsarApplication.getInstance().currencies.addAll(Arrays.asList(currencies));
	}

	public RecommendBean getRecommendation() throws ServiceException {
		return gson.fromJson(call("recommendation", new JsonObject()), RecommendBean.class);
	}

	/** The amount of a transfer type from which the bank asks an SMS ticket, kept in the preferences as "MIN_<type>". */
	public String getMinTicketAmount(String type) throws ServiceException {
		String min = text(call("limits", args("type", type)), "ticket");
		prefs().edit().putString("MIN_" + type, min).apply();
		return min;
	}

	/** The ticket amount of a transfer type (its callers' threshold, as getMinTicketAmount), kept in the preferences as "MAX_<type>". */
	public String getTransferConstraint(String type) throws ServiceException {
		String max = text(call("limits", args("type", type)), "ticket");
		prefs().edit().putString("MAX_" + type, max).apply();
		return max;
	}

	/** The amounts of each transfer type, and the daily and monthly limits the dashboard shows (DAILY_/MONTHLY_..._CONSTRAINT). */
	public void updateTransferConstraints() throws ServiceException {
		for (String type : new String[]{"NormalTransfer", "Rtgs", "Paya", "AutoTransfer"}) {
			getMinTicketAmount(type);
			getTransferConstraint(type);
		}
		JsonElement constraints = call("constraints", new JsonObject());
		for (String key : constraints.getAsJsonObject().keySet()) {
			prefs().edit().putString(key, text(constraints, key)).apply();
		}
	}

	/** Branches and cities, which need no login. */
	public void fetchBaseData() throws ServiceException {
		refreshBranches();
	}

	public void fetchExtraData() throws ServiceException {
		JsonElement data = post(ServiceUrls.webServiceBase + "/api/baseData", new JsonObject(), null, null);
		CurrencyBean[] currencies = gson.fromJson(data.getAsJsonObject().get("currencies"), CurrencyBean[].class);
		HamrahBankAnsarApplication.getInstance().currencies.clear();
		HamrahBankAnsarApplication.getInstance().currencies.addAll(Arrays.asList(currencies));
	}

	public synchronized void refreshBranches() throws ServiceException {
		JsonElement branches = post(ServiceUrls.mobileUrl + "branches", new JsonObject(), null, null);
		for (BranchRoom old : db().branchDao().select()) {
			db().branchDao().delete(old);
		}
		for (JsonElement item : branches.getAsJsonArray()) {
			db().branchDao().insert(gson.fromJson(item, BranchRoom.class));
		}
		for (JsonElement item : post(ServiceUrls.mobileUrl + "cities", new JsonObject(), null, null).getAsJsonArray()) {
			db().cityDao().insert(gson.fromJson(item, CityRoom.class));
		}
	}

	/** The bank's ATMs ("atms") or cashless points ("cashlesses") near the place asked, nearest first. */
	public JsonArray fetchNear(String kind, BranchRequestBean place) throws ServiceException {
		return post(ServiceUrls.mobileUrl + kind, gson.toJsonTree(place).getAsJsonObject(), null, null).getAsJsonArray();
	}

	public void refreshLocations() throws ServiceException {
		refreshBranches();
	}

	// ---- contacts ----

	public void fetchContacts() throws ServiceException {
		JsonArray contacts = call("contacts", new JsonObject()).getAsJsonArray();
		for (ContactDetailRoom detail : db().contactDetailDao().select()) {
			db().contactDetailDao().delete(detail);
		}
		for (ContactRoom contact : db().contactDao().select()) {
			db().contactDao().delete(contact);
		}
		for (JsonElement item : contacts) {
			db().contactDao().insert(gson.fromJson(item, ContactRoom.class));
			for (JsonElement detail : item.getAsJsonObject().getAsJsonArray("details")) {
				JsonObject fields = detail.getAsJsonObject().deepCopy();
				fields.addProperty("contactId", text(item, "uid"));
				db().contactDetailDao().insert(gson.fromJson(fields, ContactDetailRoom.class));
			}
		}
	}

	public void loadContacts() throws ServiceException {
		fetchContacts();
	}

	public void syncContacts() throws ServiceException {
		fetchContacts();
	}

	public void syncContacts(String username) throws ServiceException {
		prefs().edit().putString("BANK_USERNAME", username).apply();
		fetchContacts();
	}

	/** Saves a contact (uid "" or "-1": a new one) and returns its uid. */
	public String saveContact(String name, String family, String email, String phone, String uid) throws ServiceException {
		JsonElement data = call("saveContact", args("name", name, "family", family, "phone", phone, "email", email, "uid", "-1".equals(uid) ? "" : uid));
		ContactRoom contact = gson.fromJson(data, ContactRoom.class);
		List<ContactRoom> old = db().contactDao().selectById(contact.getUid());
		if (old.size() > 0) {
			db().contactDao().delete(old.get(0));
		}
		db().contactDao().insert(contact);
		return contact.getUid();
	}

	public String createContact(String name, String family, String email, String phone, String uid) throws ServiceException {
		return saveContact(name, family, email, phone, uid);
	}

	public String addContact(String name, String family, String email, String phone, String uid) throws ServiceException {
		return saveContact(name, family, email, phone, uid);
	}

	/** Saves a detail (uid "-1": a new one) of a contact. */
	public void saveContactDetail(String contactId, String uid, String title, String value, String type, String description) throws ServiceException {
		JsonObject fields = call("saveContactDetail", args("contactId", contactId, "uid", "-1".equals(uid) ? "" : uid, "title", title,
			"value", value, "type", type, "description", description)).getAsJsonObject().deepCopy();
		fields.addProperty("contactId", contactId);
		ContactDetailRoom detail = gson.fromJson(fields, ContactDetailRoom.class);
		List<ContactDetailRoom> old = db().contactDetailDao().selectById(detail.getUid());
		if (old.size() > 0) {
			db().contactDetailDao().delete(old.get(0));
		}
		db().contactDetailDao().insert(detail);
	}

	public void addContactDetail(String contactId, String uid, String title, String value, String type, String description) throws ServiceException {
		saveContactDetail(contactId, uid, title, value, type, description);
	}

	public void deleteContact(String uid) throws ServiceException {
		call("deleteContact", args("uid", uid));
		for (ContactDetailRoom detail : db().contactDetailDao().selectByIdContact(uid)) {
			db().contactDetailDao().delete(detail);
		}
		for (ContactRoom contact : db().contactDao().selectById(uid)) {
			db().contactDao().delete(contact);
		}
	}

	public void deleteContactDetail(String contactId, String uid) throws ServiceException {
		call("deleteContactDetail", args("contactId", contactId, "uid", uid));
		for (ContactDetailRoom detail : db().contactDetailDao().selectById(uid)) {
			db().contactDetailDao().delete(detail);
		}
	}

	// ---- comments and the chat-bot ----

	public String sendComment(CommentBean comment) throws ServiceException {
		return text(post(ServiceUrls.webServiceBase + "/api/comment", gson.toJsonTree(comment).getAsJsonObject(), null, null), "code");
	}

	/** The bank's reply to a comment sent before, or null while there is none. */
	public String replyToComment(CommentReplyBean reply) throws ServiceException {
		String text = text(post(ServiceUrls.webServiceBase + "/api/commentReply", gson.toJsonTree(reply).getAsJsonObject(), null, null), "reply");
		return text.isEmpty() ? null : text;
	}

	public String startMainSession() throws ServiceException {
		return text(post(ServiceUrls.webServiceBase + "/api/chatSession", new JsonObject(), null, null), "session");
	}

	public String startSession() throws ServiceException {
		return startMainSession();
	}

	public GetChatBotResponseBean sendMessage(ChatBotRequestBean request) throws ServiceException {
		return gson.fromJson(post(ServiceUrls.webServiceBase + "/api/chatMessage", gson.toJsonTree(request).getAsJsonObject(), null, null), GetChatBotResponseBean.class);
	}

	public void submitRating(ChatBotRatingRequestBean rating) throws ServiceException {
		post(ServiceUrls.webServiceBase + "/api/chatRating", gson.toJsonTree(rating).getAsJsonObject(), null, null);
	}

	// ---- transfers and payments ----

	public String getDepositOwnerName(String number) throws ServiceException {
		return text(call("ownerName", args("number", number)), "owner");
	}

	public String getMobileOwnerName(String source, String mobile) throws ServiceException {
		return text(call("mobileOwner", args("mobile", mobile)), "owner");
	}

	/** Owner name, IBAN, the bank and the owner's first and family names of an IBAN. */
	public String[] getIbanDetails(String iban) throws ServiceException {
		JsonElement data = call("ownerName", args("number", iban));
		return new String[]{text(data, "owner"), text(data, "iban"), text(data, "bank"), text(data, "name"), text(data, "family")};
	}

	public Pair<String, List<TransactionLogBean>> transferToDeposit(String source, String dest, String amount, String destName,
																	String sourceNote, String description, String ticket) throws ServiceException {
		JsonObject request = args("source", source, "dest", dest, "amount", amount, "destName", destName,
			"sourceNote", sourceNote, "description", description, "ticket", ticket);
		return receipt(call("transfer", request), request, TransactionLogType.TRANSFER, TransactionLogRoom.Type.TRANSFER);
	}

	public Pair<String, List<TransactionLogBean>> transferToMobile(String source, String dest, String amount, String destName,
																   String sourceNote, String description, String mobile, String ticket) throws ServiceException {
		JsonObject request = args("source", source, "mobile", mobile, "amount", amount, "destName", destName,
			"sourceNote", sourceNote, "description", description, "ticket", ticket);
		return receipt(call("transfer", request), request, TransactionLogType.TRANSFER, TransactionLogRoom.Type.TRANSFER);
	}

	private JsonObject cardArgs(CardRoom card, String pin, String amount) {
		return args("pan", card.getPan(), "pin", pin, "cvv2", AppUtils.decryptSecureValue(card.getCvv2()),
			"expire", AppUtils.decryptSecureValue(card.getExpireDate()), "amount", amount);
	}

	/** The card fields of a card-services bean (cardNumber, cardPass, cvv2, expDate) under the bank's names. */
	private JsonObject beanArgs(Object bean) {
		JsonObject fields = gson.toJsonTree(bean).getAsJsonObject();
		JsonObject request = new JsonObject();
		for (String key : fields.keySet()) {
			String name = key.equals("cardNumber") ? "pan" : key.equals("cardPass") ? "pin" : key.equals("expDate") ? "expire" : key;
			request.add(name, fields.get(key));
		}
		return request;
	}

	/**
	 * Card to card, deposit or mobile. inquiry: only has the bank check the card and name the
	 * destination's owner; first is {source, destination, owner}, the transfer's first
	 * {receipt, destination, owner}.
	 */
	private Pair<String[], List<TransactionLogBean>> cardTransfer(JsonObject request, boolean inquiry, String dest) throws ServiceException {
		if (inquiry) {
			String owner = text(call("cardInquiry", request), "owner");
			List<TransactionLogBean> rows = new ArrayList<>();
			row(rows, TransactionLogType.TO, dest);
			row(rows, TransactionLogType.OWNER, owner);
			return new Pair<>(new String[]{text(request, "pan"), dest, owner}, rows);
		}
		JsonElement data = call("transfer", request);
		Pair<String, List<TransactionLogBean>> receipt = receipt(data, request, TransactionLogType.CARD_TRN, TransactionLogRoom.Type.TRANSFER);
		return new Pair<>(new String[]{receipt.first, dest, text(data, "owner")}, receipt.second);
	}

	public Pair<String[], List<TransactionLogBean>> cardToCard(CardRoom card, boolean toCard, String dest, String amount, String pin,
															   boolean inquiry, String destName) throws ServiceException {
		JsonObject request = cardArgs(card, pin, amount);
		request.addProperty("dest", dest);
		return cardTransfer(request, inquiry, dest);
	}

	public Pair<String[], List<TransactionLogBean>> transferCardToCard(CardRoom card, boolean toCard, String dest, String amount, String pin,
																	   boolean inquiry, String destName) throws ServiceException {
		return cardToCard(card, toCard, dest, amount, pin, inquiry, destName);
	}

	public Pair<String[], List<TransactionLogBean>> cardToDeposit(CardRoom card, boolean toCard, String dest, String amount, String pin,
																  boolean inquiry, String destName) throws ServiceException {
		return cardToCard(card, toCard, dest, amount, pin, inquiry, destName);
	}

	public Pair<String[], List<TransactionLogBean>> transferCardToMobile(CardRoom card, boolean toCard, String dest, String amount, String pin,
																		 boolean inquiry, String destName, String mobile) throws ServiceException {
		JsonObject request = cardArgs(card, pin, amount);
		request.addProperty("mobile", mobile);
		return cardTransfer(request, inquiry, mobile);
	}

	/** Card services: card to card with the bank's check of the card; the owner was asked before. */
	public Pair<String, List<TransactionLogBean>> transferCardToCard(CardServiceCardToCardBean bean, String destName) throws ServiceException {
		JsonObject request = beanArgs(bean);
		request.add("dest", request.remove("destCardNumber"));
		return receipt(publicCall("cs_transfer", request), request, TransactionLogType.CARD_TRN, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/** Card services: the owner's name of the destination card, after the bank checked the source card. */
	public String submitCardOwner(CardServiceCardOwnerBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		request.add("dest", request.remove("destCardNumber"));
		return text(publicCall("cs_cardInquiry", request), "owner");
	}

	/** Card services: the cards of the activated mobile's customer, for choosing a source card. */
	public CardNumbersBean[] getCardNumbers() throws ServiceException {
		return gson.fromJson(publicCall("cs_cardNumbers", new JsonObject()), CardNumbersBean[].class);
	}

	public void blockCard(CardServiceBlockCardBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		receipt(publicCall("cs_blockCard", request), request, TransactionLogType.BLOCK_CARD, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/**
	 * Asks the bank to send a dynamic (one-time) password for the card to its holder's mobile; the
	 * bank takes it in place of the PIN until it expires.
	 */
	public void requestDynamicPass(String pan, String amount, String type, String parameterType, String parameter, boolean cardService) throws ServiceException {
		JsonObject request = args("pan", pan, "amount", amount, "type", type, "parameterType", parameterType, "parameter", parameter);
		if (cardService) {
			publicCall("cs_dynamicPass", request);
		} else {
			call("dynamicPass", request);
		}
	}

	/** A payment of the logged-in customer, or of card services when nobody is logged in. */
	private JsonElement anyCall(String operation, JsonObject request) throws ServiceException {
		return session != null ? call(operation, request) : publicCall("cs_" + operation, request);
	}

	// ---- bills, fines and tolls ----

	/** Pays a bill (or a fine) by card; the bank checks that bill id and payment id belong together. */
	public Pair<String, List<TransactionLogBean>> payBill(String billId, String payId, CardRoom card, String pin, BillInfo billInfo) throws ServiceException {
		JsonObject request = cardArgs(card, pin, "");
		request.addProperty("billId", billId);
		request.addProperty("payId", payId);
		return receipt(call("payBill", request), request, TransactionLogType.BILL, TransactionLogRoom.Type.BILL);
	}

	public Pair<String, List<TransactionLogBean>> payBill(String billId, String payId, String mobile, String email, CardRoom card, String pin, Bill bill) throws ServiceException {
		return payBill(billId, payId, card, pin, (BillInfo) null);
	}

	public Pair<String, List<TransactionLogBean>> payBillByCard(String billId, String payId, CardRoom card, String pin, BillInfo billInfo) throws ServiceException {
		return payBill(billId, payId, card, pin, billInfo);
	}

	public Pair<String, List<TransactionLogBean>> payPenalty(String billId, String payId, String mobile, String email, CardRoom card, String pin, Bill bill) throws ServiceException {
		JsonObject request = cardArgs(card, pin, "");
		request.addProperty("billId", billId);
		request.addProperty("payId", payId);
		return receipt(call("payBill", request), request, TransactionLogType.BILL_FINE, TransactionLogRoom.Type.BILL);
	}

	/** Pays several bills from a deposit; the receipt numbers come joined by commas. */
	public Pair<String, List<TransactionLogBean>> payBillsByDeposit(String[] billIds, String[] payIds, String source, String[] types, String[] amounts) throws ServiceException {
		StringBuilder receipts = new StringBuilder();
		List<TransactionLogBean> rows = new ArrayList<>();
		for (int i = 0; i < billIds.length; i++) {
			JsonObject request = args("billId", billIds[i], "payId", payIds[i], "source", source);
			Pair<String, List<TransactionLogBean>> one = receipt(call("payBill", request), request, TransactionLogType.BILL, TransactionLogRoom.Type.BILL);
			receipts.append(i > 0 ? "," : "").append(one.first);
			rows.addAll(one.second);
		}
		return new Pair<>(receipts.toString(), rows);
	}

	/** Card services: pays a bill by card. */
	public Pair<String, List<TransactionLogBean>> payCardServiceBill(CardServiceBillPayBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		return receipt(publicCall("cs_payBill", request), request, TransactionLogType.BILL, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/** Card services: pays a traffic fine by card. */
	public Pair<String, List<TransactionLogBean>> payCardServicePenalty(CardServicePenaltyBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		return receipt(publicCall("cs_payBill", request), request, TransactionLogType.BILL_FINE, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/** Pays the tolls (bill ids joined by "|", as PlateInquityDetailActivity sends them) of a plate by card; the bank checks they add up to the total. */
	public Pair<String, List<TransactionLogBean>> payPlateToll(CardServicePayWayChargeWithIdBean bean, String plate) throws ServiceException {
		JsonObject request = beanArgs(bean);
		request.addProperty("plate", plate);
		return receipt(anyCall("payTolls", request), request, TransactionLogType.BILL_FINE, TransactionLogRoom.Type.CARD_SERVICE);
	}

	private JsonObject billInfo(String billId, String type) throws ServiceException {
		return anyCall("billInfo", args("billId", billId, "type", type)).getAsJsonObject();
	}

	public CardServiceWaterBillInquiryResponse inquireWaterBill(String billId) throws ServiceException {
		return gson.fromJson(billInfo(billId, "WATER"), CardServiceWaterBillInquiryResponse.class);
	}

	public CardServiceWaterBillInquiryResponse inquireWaterBill(CardServiceBillInquiryBean bean) throws ServiceException {
		return inquireWaterBill(text(gson.toJsonTree(bean), "billId"));
	}

	public CardServicePowerBillInquiryResponse inquirePowerBill(String billId) throws ServiceException {
		return gson.fromJson(billInfo(billId, "POWER"), CardServicePowerBillInquiryResponse.class);
	}

	public CardServicePowerBillInquiryResponse inquirePowerBill(CardServiceBillInquiryBean bean) throws ServiceException {
		return inquirePowerBill(text(gson.toJsonTree(bean), "billId"));
	}

	public CardServiceGasBillInquiryResponse inquireGasBill(String billId) throws ServiceException {
		return gson.fromJson(billInfo(billId, "GAS"), CardServiceGasBillInquiryResponse.class);
	}

	public CardServiceGasBillInquiryResponse inquireGasBill(CardServiceGasBillInquiryBean bean) throws ServiceException {
		return inquireGasBill(text(gson.toJsonTree(bean), "billId"));
	}

	/** The mid-term or final-term bill of a landline, to pay as any bill; its amount is "0" once paid. */
	public BillNotification inquirePhoneBill(CardServicePhoneInquiryBean bean) throws ServiceException {
		JsonElement data = anyCall("phoneBill", gson.toJsonTree(bean).getAsJsonObject());
		Context app = HamrahBankAnsarApplication.getInstance();
		return new BillNotification(app, text(data, "phone"), "", text(data, "billId"), text(data, "payId"),
			AppUtils.getBillTitle(text(data, "billId"), app), text(data, "amount"));
	}

	/** The unpaid traffic fines and tolls of a plate, with their sum. */
	public CardServicesRahvarInquiryResponse inquireRahvar(String plate) throws ServiceException {
		return gson.fromJson(anyCall("plateInquiry", args("plate", plate)), CardServicesRahvarInquiryResponse.class);
	}

	public CardServicesRahvarInquiryResponse inquireCarPenalty(CardServiceCarPenaltyInquiryBean bean) throws ServiceException {
		return inquireRahvar(text(gson.toJsonTree(bean), "number"));
	}

	/** Whether a payment of the bill with this receipt number went through, its amount and date. */
	public CardServicePaymentInquiryBean inquireCardServicePayment(CardServicePaymentInquiry inquiry) throws ServiceException {
		return gson.fromJson(anyCall("paymentInquiry", gson.toJsonTree(inquiry).getAsJsonObject()), CardServicePaymentInquiryBean.class);
	}

	// ---- charge and internet packages ----

	/** Buys charge for a mobile: by card (card and pin) or from a deposit; the operator follows the number. */
	public Pair<String, List<TransactionLogBean>> buyCharge(boolean byCard, CardRoom card, String pin, DepositRoom deposit, String mobile,
															String amount) throws ServiceException {
		amount = AppUtils.extractDigits(amount);
		JsonObject request = byCard ? cardArgs(card, pin, amount) : args("source", deposit.getNumber(), "amount", amount);
		request.addProperty("mobile", mobile);
		return receipt(call("charge", request), request, TransactionLogType.CHARGE, TransactionLogRoom.Type.CHARGE);
	}

	public Pair<String, List<TransactionLogBean>> topUp(boolean byCard, CardRoom card, String pin, DepositRoom deposit, String mobile,
														String amount) throws ServiceException {
		return buyCharge(byCard, card, pin, deposit, mobile, amount);
	}

	/** Buys a charge PIN of an operator (label, code) from a deposit; the receipt carries the PIN. */
	public Pair<String, List<TransactionLogBean>> buyChargePinFromDeposit(android.support.v4.util.Pair<String, String> operator, DepositRoom deposit,
																		  String amount) throws ServiceException {
		JsonObject request = args("source", deposit.getNumber(), "amount", AppUtils.extractDigits(amount), "operator", operator.second);
		return receipt(call("charge", request), request, TransactionLogType.CHARGE, TransactionLogRoom.Type.CHARGE);
	}

	/** Buys a charge PIN of an operator (label, code) by card. */
	public Pair<String, List<TransactionLogBean>> chargePin(android.support.v4.util.Pair<String, String> operator, CardRoom card, String pin,
															String amount) throws ServiceException {
		JsonObject request = cardArgs(card, pin, AppUtils.extractDigits(amount));
		request.addProperty("operator", operator.second);
		return receipt(call("charge", request), request, TransactionLogType.CHARGE, TransactionLogRoom.Type.CHARGE);
	}

	/** Card services: charges a mobile by card. */
	public Pair<String, List<TransactionLogBean>> cardServiceChargeTopup(CardServiceChargeTopupBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		return receipt(publicCall("cs_charge", request), request, TransactionLogType.CHARGE, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/** The internet packages of an operator (TCI, IRANCELL, RIGHTEL) on sale, to buy with buyCardServiceData. */
	public List<DataInfoBean> getDataPackages(String operator) throws ServiceException {
		return Arrays.asList(gson.fromJson(anyCall("dataPackages", args("operator", operator)), DataInfoBean[].class));
	}

	/** Card services: buys an internet package (itemId of the bank's list) for a mobile by card. */
	public Pair<String, List<TransactionLogBean>> buyCardServiceData(CardServiceBuyDataBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		return receipt(publicCall("cs_dataPackage", request), request, TransactionLogType.DATA, TransactionLogRoom.Type.CARD_SERVICE);
	}

	// ---- loans ----

	/** Pays an installment from a deposit; amount as the callers hand it (the confirm text, "20000 rials"). */
	public Pair<String, List<TransactionLogBean>> payLoan(String source, String loanNumber, String amount) throws ServiceException {
		JsonObject request = args("source", source, "loanNumber", loanNumber, "amount", AppUtils.extractDigits(amount));
		return receipt(call("payLoan", request), request, TransactionLogType.LOAN, TransactionLogRoom.Type.LOAN);
	}

	public Pair<String, List<TransactionLogBean>> payLoanByCard(CardRoom card, String loanNumber, String pin, String amount) throws ServiceException {
		JsonObject request = cardArgs(card, pin, AppUtils.extractDigits(amount));
		request.addProperty("loanNumber", loanNumber);
		return receipt(call("payLoan", request), request, TransactionLogType.LOAN, TransactionLogRoom.Type.LOAN);
	}

	/** Card services: pays an installment of any loan by card. */
	public Pair<String, List<TransactionLogBean>> payLoan(CardServiceLoanPayBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		return receipt(publicCall("cs_payLoan", request), request, TransactionLogType.LOAN, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/** Card services: the loan's owner name, after the bank checked the card. */
	public String getLoanOwner(CardServiceLoanOwnerBean bean) throws ServiceException {
		return text(publicCall("cs_loanOwner", beanArgs(bean)), "owner");
	}

	// ---- charity ----

	public Pair<String, List<TransactionLogBean>> payCharityByDeposit(String charity, String amount, String source, String title) throws ServiceException {
		JsonObject request = args("source", source, "charity", charity, "amount", amount);
		return receipt(call("charity", request), request, TransactionLogType.CHARITY, TransactionLogRoom.Type.TRANSFER);
	}

	public Pair<String, List<TransactionLogBean>> payCharityByCard(String charity, String amount, CardRoom card, String pin, String title) throws ServiceException {
		JsonObject request = cardArgs(card, pin, amount);
		request.addProperty("charity", charity);
		return receipt(call("charity", request), request, TransactionLogType.CHARITY, TransactionLogRoom.Type.TRANSFER);
	}

	/** Card services: a gift to a charity (chrId) by card. */
	public Pair<String, List<TransactionLogBean>> payCharity(CardServiceCharityPayBean bean) throws ServiceException {
		JsonObject request = beanArgs(bean);
		request.add("charity", request.remove("chrId"));
		return receipt(publicCall("cs_charity", request), request, TransactionLogType.CHARITY, TransactionLogRoom.Type.CARD_SERVICE);
	}

	/** Card services: the charities of a kind. */
	public CharityChildBean[] getCharities(CardServiceGetCharityBean bean) throws ServiceException {
		return gson.fromJson(publicCall("cs_charities", gson.toJsonTree(bean).getAsJsonObject()), CharityChildBean[].class);
	}

	public CharityInfoBean[] getCharities() throws ServiceException {
		return gson.fromJson(call("charities", new JsonObject()), CharityInfoBean[].class);
	}

	/** Stores the bank's standing transfers, a known one (same serial) in its own row. */
	public int fetchAutoTransfers() throws ServiceException {
		JsonArray items = call("autoTransfers", new JsonObject()).getAsJsonArray();
		for (JsonElement item : items) {
			AutoTransferRoom transfer = gson.fromJson(item, AutoTransferRoom.class);
			for (AutoTransferRoom stored : db().autoTransferDao().selectByDepositNumber(transfer.getSrc_deposit())) {
				if (stored.getSerial().equals(transfer.getSerial())) {
					transfer.id = stored.id;
				}
			}
			db().autoTransferDao().insert(transfer);
		}
		return items.size();
	}

	public AutoTransferRoom getAutoTransferDetail(String serial) throws ServiceException {
		return gson.fromJson(call("autoTransfer", args("serial", serial)), AutoTransferRoom.class);
	}

	public void cancelAutoTransfer(String serial) throws ServiceException {
		call("cancelAutoTransfer", args("serial", serial));
		fetchAutoTransfers();
	}

	public Pair<String, List<TransactionLogBean>> createAutoTransfer(String amount, String dest, String source, String date, String length,
																	 AutoTransferType type, String count, String ticket) throws ServiceException {
		JsonObject request = args("amount", amount, "dest", dest, "source", source, "date", date, "length", length,
			"kind", type == null ? "" : type.name(), "count", count, "ticket", ticket);
		Pair<String, List<TransactionLogBean>> receipt = receipt(call("createAutoTransfer", request), request, TransactionLogType.TRANSFER,
			TransactionLogRoom.Type.TRANSFER);
		fetchAutoTransfers();
		return receipt;
	}

	/** A SATNA (satna true) or PAYA transfer to an IBAN; the bank holds each to its own minimum. */
	public Pair<String, List<TransactionLogBean>> sendSatnaTransfer(String source, String iban, String name, String family, String payId,
																	String amount, String phone, boolean satna, String ticket, String reason,
																	String reasonTitle) throws ServiceException {
		JsonObject request = args("source", source, "dest", iban, "destName", name + " " + family, "payId", payId, "amount", amount,
			"phone", phone, "type", satna ? "Rtgs" : "Paya", "ticket", ticket, "reason", reason);
		return receipt(call("transfer", request), request, TransactionLogType.TRANSFER, TransactionLogRoom.Type.TRANSFER);
	}

	/** The reasons a PAYA transfer may give. */
	public ArrayList<RtgsAndAchReasonBean> getPayaItems() throws ServiceException {
		return new ArrayList<>(Arrays.asList(gson.fromJson(call("transferReasons", args("type", "Paya")), RtgsAndAchReasonBean[].class)));
	}

	/** The reasons a SATNA transfer may give. */
	public ArrayList<RtgsAndAchReasonBean> getSatnaItems() throws ServiceException {
		return new ArrayList<>(Arrays.asList(gson.fromJson(call("transferReasons", args("type", "Rtgs")), RtgsAndAchReasonBean[].class)));
	}

	// ---- Sayyad cheques ----

	/** The rows of the bank's answer about a Sayyad cheque. */
	private List<TransactionLogBean> chequeRows(JsonElement data) {
		List<TransactionLogBean> rows = new ArrayList<>();
		row(rows, TransactionLogType.FRM, text(data, "iban"));
		row(rows, TransactionLogType.TO, text(data, "holders"));
		row(rows, TransactionLogType.AMOUNT, text(data, "amount"));
		row(rows, TransactionLogType.RECEIPT, text(data, "receipt"));
		return rows;
	}

	/**
	 * Issues a page of the customer's cheque book (its Sayyad id) from the deposit of iban to the holders;
	 * in card services the issuer proves himself with the card he signed in to Sayyad with (sayadChequeLogin) and its PIN.
	 */
	public List<TransactionLogBean> registerSayyadCheque(SayyadCheque cheque, String pin, String iban) throws ServiceException {
		JsonObject request = gson.toJsonTree(cheque).getAsJsonObject();
		request.addProperty("iban", iban);
		request.addProperty("pan", sayyadPan);
		request.addProperty("pin", pin);
		return chequeRows(anyCall("sayadRegister", request));
	}

	/** Transfers a cheque to new receivers; the holder proves himself with card and PIN. */
	public Pair<String, List<TransactionLogBean>> transferChequeRequest(CardServisesSayadChequeTransferRequestBean bean, String amount) throws ServiceException {
		JsonObject request = gson.toJsonTree(bean).getAsJsonObject();
		request.add("pan", request.remove("sayadSession"));
		request.add("pin", request.remove("cif"));
		request.addProperty("amount", amount);
		JsonElement data = anyCall("sayadTransfer", request);
		return new Pair<>(text(data, "receipt"), chequeRows(data));
	}

	/** The receiver accepts or rejects a cheque transferred to him. */
	public List<TransactionLogBean> acceptOrRejectCheque(SayadChequeAcceptOrRejectRequest request, String amount) throws ServiceException {
		JsonObject fields = gson.toJsonTree(request).getAsJsonObject();
		fields.addProperty("amount", amount);
		return chequeRows(anyCall("sayadAccept", fields));
	}

	// ---- Rezvan loan plans ----

	public RezvanDatesBean getRezvanDates(String depositNumber) throws ServiceException {
		return gson.fromJson(anyCall("rezvanDates", args("depoNumber", depositNumber)), RezvanDatesBean.class);
	}

	public RezvanDatesBean getRezvanDates(RezvanCardGetDatesBean bean) throws ServiceException {
		return gson.fromJson(anyCall("rezvanDates", gson.toJsonTree(bean).getAsJsonObject()), RezvanDatesBean.class);
	}

	/** The loans the deposit's balance over from..to earns (id and process from getRezvanDates). */
	public RezvanLoanSuggestionBean getRezvanLoanSuggestions(String from, String to, String id, String processId) throws ServiceException {
		return gson.fromJson(anyCall("rezvanSuggestions", args("fromDate", from, "toDate", to, "id", id, "startProcessInstanceId", processId)),
			RezvanLoanSuggestionBean.class);
	}

	public RezvanLoanSuggestionBean getRezvanSuggestions(RezvanCardGetSuggestionsBean bean) throws ServiceException {
		return gson.fromJson(anyCall("rezvanSuggestions", gson.toJsonTree(bean).getAsJsonObject()), RezvanLoanSuggestionBean.class);
	}

	/** Card services: the open deposits of the card's owner, after the bank checked the card. */
	public RezvanWithCardResponseBean getRezvanDeposits(CardServiceRezvanWithCardBean bean) throws ServiceException {
		return gson.fromJson(publicCall("cs_rezvanDeposits", beanArgs(bean)), RezvanWithCardResponseBean.class);
	}

	/** The loan a deposit of amount kept period months earns at rate percent of it, and its repayment. */
	public RezvanWithoutDepositResponseBean getRezvanWithoutDeposit(String amount, int rate, int type, int period) throws ServiceException {
		return getRezvanWithoutDepositLoan(new RezvanWithoutDepositBean(amount, period, rate, type));
	}

	public RezvanWithoutDepositResponseBean getRezvanWithoutDepositLoan(RezvanWithoutDepositBean bean) throws ServiceException {
		return gson.fromJson(anyCall("rezvanCalculator", gson.toJsonTree(bean).getAsJsonObject()), RezvanWithoutDepositResponseBean.class);
	}

	// ---- Sayyad cheques of card services: sign-in and inquiry ----

	/** Signs a card holder in to the Sayyad services; the bank checks the card and PIN and that cif and SSN are its owner's. */
	public com.ellevio.mobilebankansar.model.SayadChequeActivationResponse sayadChequeLogin(com.ellevio.mobilebankansar.model.SayadChequeLogin login,
																							String pan, String pin) throws ServiceException {
		JsonObject request = gson.toJsonTree(login).getAsJsonObject();
		request.addProperty("pan", pan);
		request.addProperty("pin", pin);
		JsonElement data = publicCall("cs_sayadLogin", request);
		sayyadPan = pan;
		return gson.fromJson(data, com.ellevio.mobilebankansar.model.SayadChequeActivationResponse.class);
	}

	/** A Sayyad cheque the signed-in user drew, holds or receives (userId and token from sayadChequeLogin). */
	public com.ellevio.mobilebankansar.model.SayyadCheque inquireSayyadCheque(String userId, String token, String sayadId) throws ServiceException {
		return gson.fromJson(publicCall("cs_sayadInquiry", args("userId", userId, "token", token, "sayadId", sayadId)),
			com.ellevio.mobilebankansar.model.SayyadCheque.class);
	}

	/** Where the transfer of a Sayyad cheque stands; its result is null when the cheque has none. */
	public com.ellevio.mobilebankansar.model.SayadTransferResponseBean inquireChequeTransfer(String userId, String token, String sayadId) throws ServiceException {
		return gson.fromJson(publicCall("cs_sayadInquiry", args("userId", userId, "token", token, "sayadId", sayadId)),
			com.ellevio.mobilebankansar.model.SayadTransferResponseBean.class);
	}

	// ---- deposit types to open, institutional payment ----

	/** The deposit types the customer can open online, for openDeposit's type. */
	public List<OpenDepositBean> getDepositTypes() throws ServiceException {
		return Arrays.asList(gson.fromJson(call("depositTypes", new JsonObject()), OpenDepositBean[].class));
	}

	/** The institutions that take payments by a payment id. */
	public List<InstitutionBean> getInstitutions() throws ServiceException {
		return Arrays.asList(gson.fromJson(call("institutions", new JsonObject()), InstitutionBean[].class));
	}

	public Pair<String, List<TransactionLogBean>> payInstitution(String source, String institution, String payId, String amount) throws ServiceException {
		JsonObject request = args("source", source, "institution", institution, "payId", payId, "amount", amount);
		return receipt(call("payInstitution", request), request, TransactionLogType.TRANSFER, TransactionLogRoom.Type.TRANSFER);
	}
}
