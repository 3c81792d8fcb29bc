package com.ellevio.mobilebankansar;

import android.util.Pair;

import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.CardServiceCardOwnerBean;
import com.ellevio.mobilebankansar.model.CardServiceCardToCardBean;
import com.ellevio.mobilebankansar.model.CardServiceGetTokenBean;
import com.ellevio.mobilebankansar.model.CardServicePhoneInquiryBean;
import com.ellevio.mobilebankansar.model.CardServiceRegisterBean;
import com.ellevio.mobilebankansar.model.CardServisesSayadChequeTransferRequestBean;
import com.ellevio.mobilebankansar.model.SayadChequeLogin;
import com.ellevio.mobilebankansar.model.SayyadCheque;
import com.ellevio.mobilebankansar.model.SayyadChequeHolder;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.stubs.bank.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** BankService against the stand-in bank on a free port: the rules and refusals its callers rest on. */
@RunWith(RobolectricTestRunner.class)
public class BankServiceTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private BankServer server;
	private BankService bank;

	@Before
	public void setUp() throws Exception {
		server = AppProcess.bank();
		server.setSessionSeconds(600);
		server.setCodeSeconds(120);
		bank = BankService.getInstance(HamrahBankAnsarApplication.getContext());
	}

	@After
	public void sessionsAsTheDataSays() {
		server.setSessionSeconds(600);
		server.setCodeSeconds(120);
	}

	private static void refused(String what, Call call) {
		try {
			call.run();
			fail(what + " was not refused");
		} catch (ServiceException expected) {
			// refused as a bank refuses
		}
	}

	interface Call {
		void run() throws ServiceException;
	}

	private String smsCode(String mobile) {
		Matcher m = Pattern.compile("(\\d{6})$").matcher(server.lastSms(mobile));
		assertTrue(m.find());
		return m.group(1);
	}

	private void loginSara() throws ServiceException {
		bank.savePassword("Sara5678");
		Pair<String, Boolean> login = bank.login("sara", false);
		assertEquals(false, login.second);
	}

	private void loginAli() throws ServiceException {
		bank.savePassword("Pass1234");
		bank.login("ali", false);
		bank.requestSecurityTicket();
		bank.submitSmsCode(smsCode("09120000001"));
		bank.completeSmsLogin();
	}

	@Test
	public void loginChecksPasswordAndOneTimeCode() throws Exception {
		bank.savePassword("wrong");
		refused("wrong password", () -> bank.login("ali", false));

		bank.savePassword("Pass1234");
		assertTrue(bank.login("ali", false).second);
		refused("data before the SMS code", () -> bank.loadDeposits("OPEN", 0, 10, false));
		bank.requestSecurityTicket();
		String code = smsCode("09120000001");
		bank.submitSmsCode(code.equals("000000") ? "111111" : "000000");
		refused("wrong code", () -> bank.completeSmsLogin());
		bank.requestSecurityTicket();
		bank.submitSmsCode(smsCode("09120000001"));
		bank.completeSmsLogin();
		bank.loadDeposits("OPEN", 0, 10, false);
		assertEquals("1000001", bank.getCustomerNumber());

		server.setCodeSeconds(-1);
		bank.savePassword("Pass1234");
		bank.login("ali", false);
		bank.requestSecurityTicket();
		bank.submitSmsCode(smsCode("09120000001"));
		refused("expired code", () -> bank.completeSmsLogin());
	}

	@Test
	public void sessionExpiresAndListsArePaged() throws Exception {
		loginSara();
		bank.loadDeposits("OPEN", 0, 1, false);
		HamrahBankAnsarApplication app = HamrahBankAnsarApplication.getInstance();
		assertEquals(1, app.getDatabase().depositDao().selectByStatus("OPEN").size());
		assertEquals(2, app.getDatabase().dataTotalCountDao().selectByStatus("OPEN").get(0).getTotalCount());
		bank.loadDeposits("", 0, 10, false);
		assertEquals(3, app.getDatabase().depositDao().select().size());
		assertEquals(1, app.getDatabase().depositDao().selectByStatus("CLOSE").size());

		server.setSessionSeconds(0);
		Thread.sleep(5);
		refused("expired session", () -> bank.loadCards(0, 10, false));
	}

	@Test
	public void transfersAndPaymentsRefuseWhatABankRefuses() throws Exception {
		loginSara();
		bank.loadDeposits("OPEN", 0, 10, false);
		// the server serves every test of this JVM: the other tests may have spent from this deposit
		long before = balance("0102-110-98765434-001");
		refused("unknown deposit", () -> bank.transferToDeposit("0102-110-98765434-001", "0999-110-00000000-001", "100000", "", "", "", ""));
		refused("under the minimum", () -> bank.transferToDeposit("0102-110-98765434-001", "0101-110-12345679-001", "10", "", "", "", ""));
		Pair<String, List<TransactionLogBean>> receipt = bank.transferToDeposit("0102-110-98765434-001", "0101-110-12345679-001", "100000", "", "", "", "");
		assertTrue(receipt.first.length() > 0);
		DepositRoom source = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber("0102-110-98765434-001").get(0);
		assertEquals(String.valueOf(before - 100000), source.getBalance());

		bank.loadCards(0, 10, false);
		CardRoom card = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectByPan("6273811000000023").get(0);
		card.setCvv2(AppUtils.encryptSecureValue("456"));
		card.setExpireDate(AppUtils.encryptSecureValue("0608"));
		refused("wrong PIN", () -> bank.cardToCard(card, true, "6273811000000015", "200000", "0000", true, ""));
		assertEquals("Ali Ahmadi", bank.cardToCard(card, true, "6273811000000015", "200000", "54321", true, "").first[2]);
		bank.cardToCard(card, true, "6273811000000015", "200000", "54321", false, "Ali Ahmadi");
		refused("short balance", () -> bank.cardToCard(card, true, "6273811000000015", "90000000", "54321", false, ""));

		refused("bill id and payment id that don't match", () -> bank.payBill("2222222222222", "999", card, "54321", null));
		bank.payBill("2222222222222", "12020143", card, "54321", null);
		refused("a bill paid twice", () -> bank.payBill("2222222222222", "12020143", card, "54321", null));
	}

	private long balance(String number) {
		return Long.parseLong(HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber(number).get(0).getBalance());
	}

	private static String row(List<TransactionLogBean> rows, TransactionLogType type) {
		for (TransactionLogBean row : rows) {
			if (row.type == type) {
				return row.value;
			}
		}
		return "";
	}

	@Test
	public void chargeGoesToTheNumbersOperatorAndPinsAreSold() throws Exception {
		loginSara();
		bank.loadDeposits("", 0, 10, false);
		DepositRoom deposit = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber("0102-110-98765434-001").get(0);
		refused("a number of no operator", () -> bank.buyCharge(false, null, null, deposit, "09551234567", "50000"));
		long before = balance("0102-110-98765434-001");
		bank.buyCharge(false, null, null, deposit, "09351234567", "50000");
		assertEquals(before - 50000, balance("0102-110-98765434-001"));
		Pair<String, List<TransactionLogBean>> pin = bank.buyChargePinFromDeposit(new android.support.v4.util.Pair<>("Irancell", "IRANCELL"), deposit, "20000");
		assertEquals(16, row(pin.second, TransactionLogType.CHARGE_PIN).length());
		assertTrue(HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectCharges().size() >= 2);
	}

	@Test
	public void charityMovesTheGiftAndRefusesUnknownCharities() throws Exception {
		loginSara();
		bank.loadDeposits("", 0, 10, false);
		refused("unknown charity", () -> bank.payCharityByDeposit("99", "70000", "0102-110-98765434-001", ""));
		long before = balance("0102-110-98765434-001"), charity = server.balance("1101-110-10203040-002");
		Pair<String, List<TransactionLogBean>> receipt = bank.payCharityByDeposit("2", "70000", "0102-110-98765434-001", "Imam Ali Relief");
		assertEquals(before - 70000, balance("0102-110-98765434-001"));
		assertEquals(charity + 70000, server.balance("1101-110-10203040-002"));
		assertEquals("Imam Ali Relief", row(receipt.second, TransactionLogType.OWNER));
	}

	@Test
	public void loanPaymentsNeedAKnownLoanAndTheMoney() throws Exception {
		loginSara();
		bank.loadDeposits("", 0, 10, false);
		refused("unknown loan", () -> bank.payLoan("0102-110-98765434-001", "0000-610-00000000-001", "100000"));
		refused("short balance", () -> bank.payLoan("0102-110-98765434-001", "0101-610-12345679-001", "95000000"));
		long before = balance("0102-110-98765434-001");
		// card services send the loan number's groups joined with dots
		bank.payLoan("0102-110-98765434-001", "0101.610.12345679.001", "1000000");
		assertEquals(before - 1000000, balance("0102-110-98765434-001"));
	}

	@Test
	public void loanPlansAnswerTheirOwnRequestWithWhatTheBalanceEarns() throws Exception {
		loginSara();
		bank.loadDeposits("", 0, 10, false);
		// the app sends the number's groups joined with dots, and the dates back as it read them (dd/MM/yyyy)
		com.ellevio.mobilebankansar.model.RezvanDatesBean dates = bank.getRezvanDates("0102.33.98765434.003");
		assertTrue(dates.getStartDate(), dates.getStartDate().matches("\\d\\d/\\d\\d/\\d{4}"));
		refused("another request's process", () -> bank.getRezvanLoanSuggestions(dates.getStartDate(), dates.getEndDate(), dates.getId(), "unknown"));
		refused("an empty period", () -> bank.getRezvanLoanSuggestions(dates.getEndDate(), dates.getStartDate(), dates.getId(), dates.getStartProcessInstanceId()));
		// a year (365 days) of the balance, over the plan's longest period (the smallest loan, listed first) of 36 months of 30 days, in whole 10,000s
		long loan = balance("0102-33-98765434-003") * 365 / 1080 / 10000 * 10000;
		assertEquals(Long.toString(loan), bank.getRezvanLoanSuggestions(dates.getStartDate(), dates.getEndDate(), dates.getId(),
			dates.getStartProcessInstanceId()).getRezvanSugestionsResList()[0].getAmount());
		refused("a deposit under the plan's minimum", () -> bank.getRezvanWithoutDeposit("5000000", 50, 1, 12));
		assertEquals("10000000", bank.getRezvanWithoutDeposit("20000000", 50, 1, 12).getLoanAmount());
	}

	@Test
	public void sayyadChequesAreIssuedOnceAndTransferredForTheirAmount() throws Exception {
		loginSara();
		SayyadCheque cheque = new SayyadCheque();
		cheque.setSayadId("7700100000000003");
		cheque.setAmount("5000000");
		cheque.setHolders(Collections.singletonList(new SayyadChequeHolder("Sara Karimi", "0098765434")));
		refused("a page of another's cheque book", () -> bank.registerSayyadCheque(cheque, "", "IR590630010111012345679001"));
		loginAli();
		bank.registerSayyadCheque(cheque, "", "IR590630010111012345679001");
		refused("the same page twice", () -> bank.registerSayyadCheque(cheque, "", "IR590630010111012345679001"));
		CardServisesSayadChequeTransferRequestBean transfer = new CardServisesSayadChequeTransferRequestBean("6273811000000023", "7700100000000003",
			"Sara Karimi", "", "IR330630010211098765434001", "0012345679", "54321");
		refused("another amount", () -> bank.transferChequeRequest(transfer, "4000000"));
		assertEquals("5000000", row(bank.transferChequeRequest(transfer, "5000000").second, TransactionLogType.AMOUNT));
	}

	@Test
	public void cardServicesIssueChequesOnlyWithTheDrawersCardAndPin() throws Exception {
		bank.logout();
		bank.registerCardService(new CardServiceRegisterBean("09120000002"));
		bank.requestActivationCode("09120000002");
		String token = bank.requestCardServiceToken(new CardServiceGetTokenBean("09120000002", smsCode("09120000002")));
		HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putString("CARD_SERVICE_TOKEN3", token).apply();
		SayyadCheque cheque = new SayyadCheque();
		cheque.setSayadId("7700100000000005");
		cheque.setAmount("3000000");
		cheque.setHolders(Collections.singletonList(new SayyadChequeHolder("Sara Karimi", "0098765434")));
		bank.sayadChequeLogin(new SayadChequeLogin("", "1000002", "0098765434"), "6273811000000023", "54321");
		refused("a page of another's cheque book", () -> bank.registerSayyadCheque(cheque, "54321", "IR590630010111012345679001"));
		bank.sayadChequeLogin(new SayadChequeLogin("", "1000001", "0012345679"), "6273811000000015", "12345");
		refused("a wrong PIN", () -> bank.registerSayyadCheque(cheque, "54321", "IR590630010111012345679001"));
		assertEquals("3000000", row(bank.registerSayyadCheque(cheque, "12345", "IR590630010111012345679001"), TransactionLogType.AMOUNT));
	}

	@Test
	public void cardServicesCheckTheCardAndTakeADynamicPassword() throws Exception {
		bank.logout();
		bank.registerCardService(new CardServiceRegisterBean("09120000002"));
		bank.requestActivationCode("09120000002");
		String token = bank.requestCardServiceToken(new CardServiceGetTokenBean("09120000002", smsCode("09120000002")));
		HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putString("CARD_SERVICE_TOKEN3", token).apply();
		assertEquals("6273811000000023", bank.getCardNumbers()[0].getPubSrvCardNumberRes().get(0).getCardNumber()[0]);
		refused("wrong CVV2", () -> bank.submitCardOwner(new CardServiceCardOwnerBean("6273811000000023", "54321", "999", "0608", "6273811000000015")));
		assertEquals("Ali Ahmadi", bank.submitCardOwner(new CardServiceCardOwnerBean("6273811000000023", "54321", "456", "0608", "6273811000000015")));
		bank.requestDynamicPass("6273811000000023", "300000", "PAYMENT", "TEXT", "", true);
		String dynamic = smsCode("09120000002");
		refused("a made-up password", () -> bank.transferCardToCard(new CardServiceCardToCardBean("6273811000000023", "000000".equals(dynamic) ? "111111" : "000000",
			"456", "0608", "300000", "6273811000000015"), "Ali Ahmadi"));
		Pair<String, List<TransactionLogBean>> receipt = bank.transferCardToCard(new CardServiceCardToCardBean("6273811000000023", dynamic, "456", "0608",
			"300000", "6273811000000015"), "Ali Ahmadi");
		assertTrue(receipt.first.length() > 0);
	}

	@Test
	public void phoneBillsGoByPhoneAndTermAndArePaidAsBills() throws Exception {
		loginSara();
		refused("a phone without bills", () -> bank.inquirePhoneBill(new CardServicePhoneInquiryBean("02100000000", true)));
		assertEquals("0", bank.inquirePhoneBill(new CardServicePhoneInquiryBean("05155512345", false)).getAmount());
		assertEquals("240000", bank.inquirePhoneBill(new CardServicePhoneInquiryBean("02188001122", false)).getAmount());
		BillNotification midterm = bank.inquirePhoneBill(new CardServicePhoneInquiryBean("02188001122", true));
		assertEquals("185000", midterm.getAmount());
		assertEquals(BillType.TELECOMMUNICATIONS, AppUtils.getBillType(midterm.getBillId()));
		assertTrue(AppUtils.isValidBillId(midterm.getBillId()) && AppUtils.isValidBillNumber(midterm.getBillId(), midterm.getPayId()));
		CardRoom card = new CardRoom(true, "6273811000000015", "Ali Ahmadi", "DEBIT", "OK", "ANSAR",
			AppUtils.encryptSecureValue("0512"), AppUtils.encryptSecureValue("123"), "", "");
		bank.payBill(midterm.getBillId(), midterm.getPayId(), card, "12345", null);
		assertEquals("0", bank.inquirePhoneBill(new CardServicePhoneInquiryBean("02188001122", true)).getAmount());
	}

	@Test
	public void statementsAndSummariesTakeTheGregorianBoundsTheAppSendsAsJalaliDays() throws Exception {
		loginAli();
		bank.transferToDeposit("0101-110-12345679-001", "0101-120-12345679-002", "120000", "", "", "", "");
		String today = new PersianDate().getJalaliDate();
		List<TransactionRoom> statement = bank.getTransactions("0101-120-12345679-002", AppUtils.formatDateBoundary(today, true),
			AppUtils.formatDateBoundary(today, false), true);
		assertEquals(today, statement.get(statement.size() - 1).getDate());
		assertEquals("120000", statement.get(statement.size() - 1).getAmount());
		assertEquals(statement.size(), bank.getTransactions("0101-120-12345679-002", AppUtils.convertJalaliDateString(today),
			AppUtils.convertJalaliDateString(today), true).size());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String before = AppUtils.convertJalaliDateString(new PersianDate(yesterday).getJalaliDate());
		assertEquals(0, bank.getTransactions("0101-120-12345679-002", before, before, true).size());

		bank.loadDeposits("", 0, 10, false);
		HamrahBankAnsarDatabase db = HamrahBankAnsarApplication.getInstance().getDatabase();
		db.depositSummaryDao().deleteAll();
		bank.loadSummaries(db.depositDao().selectByNumber("0101-120-12345679-002").get(0), before, before);
		assertEquals(0, db.depositSummaryDao().selectByDepositForDashboard("0101-120-12345679-002").size());
		bank.loadSummaries(db.depositDao().selectByNumber("0101-120-12345679-002").get(0), before, AppUtils.convertJalaliDateString(today));
		assertEquals(today.replace('/', '-'), db.depositSummaryDao().selectByDepositForDashboard("0101-120-12345679-002").get(0).getDate());
		bank.loadSummaries(db.depositDao().selectByNumber("0101-120-12345679-002").get(0), before, AppUtils.convertJalaliDateString(today));
		assertEquals(1, db.depositSummaryDao().selectByDepositForDashboard("0101-120-12345679-002").size());
	}

	@Test
	public void depositNumbersCarryTheNationalCodeAndGiveTheAppsIban() throws Exception {
		loginSara();
		bank.loadDeposits("", 0, 10, false);
		for (DepositRoom deposit : HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().select()) {
			assertEquals(bank.getNationalCode(), deposit.getNumber().split("-")[2]);
			assertEquals("Sara Karimi", bank.getDepositOwnerName(AppUtils.buildIbanFromAccount(deposit.getNumber())));
		}
	}

	@Test
	public void aTicketIsAskedFromTheLimitsAmountForTransfersToOthersOnly() throws Exception {
		loginAli();
		String ticketAmount = bank.getMinTicketAmount("NormalTransfer");
		assertEquals(ticketAmount, bank.getTransferConstraint("NormalTransfer"));
		assertEquals(ticketAmount, bank.getMinTicketAmount("Rtgs"));
		bank.transferToDeposit("0101-110-12345679-001", "0101-120-12345679-002", ticketAmount, "", "", "", "");
		bank.payCharityByDeposit("1", ticketAmount, "0101-110-12345679-001", "Mahak");
		refused("a transfer to another's deposit without a ticket",
			() -> bank.transferToDeposit("0101-110-12345679-001", "0102-110-98765434-001", ticketAmount, "", "", "", ""));
		refused("a SATNA transfer without a ticket", () -> bank.sendSatnaTransfer("0101-110-12345679-001", "IR050170000000123456789012",
			"Hamid", "Rostami", "", "150000000", "09120000001", true, "", "SALARY", "Salary"));
		bank.requestSecurityTicket();
		assertTrue(bank.sendSatnaTransfer("0101-110-12345679-001", "IR050170000000123456789012", "Hamid", "Rostami", "", "150000000",
			"09120000001", true, smsCode("09120000001"), "SALARY", "Salary").first.length() > 0);
	}

	@Test
	public void finesAreFoundByBillIdAndPayIdsCompareAsNumbers() throws Exception {
		loginSara();
		CardRoom card = new CardRoom(true, "6273811000000023", "Sara Karimi", "DEBIT", "OK", "ANSAR",
			AppUtils.encryptSecureValue("0608"), AppUtils.encryptSecureValue("456"), "", "");
		refused("another fine's pay id", () -> bank.payBill("9000000001093", "80020106", card, "54321", null));
		// a scanned barcode gives the pay id zero-padded
		bank.payBill("9000000001093", "0000060020131", card, "54321", null);
		bank.payPenalty("9000000002090", "80020106", "", "", card, "54321", null);
		refused("a fine paid twice", () -> bank.payPenalty("9000000002090", "80020106", "", "", card, "54321", null));
	}
}
