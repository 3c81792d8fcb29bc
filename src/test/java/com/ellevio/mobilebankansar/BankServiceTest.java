package com.ellevio.mobilebankansar;

import android.util.Pair;

import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.stubs.bank.BankServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** BankService against the stand-in bank on a free port: the rules and refusals its callers rest on. */
@RunWith(RobolectricTestRunner.class)
public class BankServiceTest {

	private BankServer server;
	private BankService bank;

	@Before
	public void setUp() throws Exception {
		server = BankServer.running();
		if (server == null) {
			// ServiceUrls reads the bases once, so one server serves every test of this JVM
			File data = File.createTempFile("bank-data", ".json");
			Files.copy(Paths.get("stubs/bank-data.json"), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			server = BankServer.start(0, data.getPath());
			String base = "http://127.0.0.1:" + server.port();
			File settings = File.createTempFile("cipher", ".properties");
			try (FileWriter out = new FileWriter(settings)) {
				for (String line : Files.readAllLines(Paths.get("stubs/cipher.properties"))) {
					out.write(line.replaceAll("http://127\\.0\\.0\\.1:\\d+", base) + "\n");
				}
			}
			System.setProperty("cipher.settings", settings.getPath());
		}
		server.setSessionSeconds(600);
		server.setCodeSeconds(120);
		bank = BankService.getInstance(HamrahBankAnsarApplication.getContext());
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
		assertEquals(1, app.getDatabase().dataTotalCountDao().selectByStatus("OPEN").get(0).getTotalCount());
		bank.loadDeposits("", 0, 10, false);
		assertEquals(2, app.getDatabase().depositDao().select().size());

		server.setSessionSeconds(0);
		Thread.sleep(5);
		refused("expired session", () -> bank.loadCards(0, 10, false));
	}

	@Test
	public void transfersAndPaymentsRefuseWhatABankRefuses() throws Exception {
		loginSara();
		bank.loadDeposits("OPEN", 0, 10, false);
		refused("unknown deposit", () -> bank.transferToDeposit("0102-10-2001", "0999-10-0000", "100000", "", "", "", ""));
		refused("under the minimum", () -> bank.transferToDeposit("0102-10-2001", "0101-10-1001", "10", "", "", "", ""));
		Pair<String, List<Pair<String, String>>> receipt = bank.transferToDeposit("0102-10-2001", "0101-10-1001", "100000", "", "", "", "");
		assertTrue(receipt.first.length() > 0);
		DepositRoom source = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber("0102-10-2001").get(0);
		assertEquals("29900000", source.getBalance());

		bank.loadCards(0, 10, false);
		CardRoom card = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectByPan("6273811000000029").get(0);
		card.setCvv2(AppUtils.restoreSecureValue("456"));
		card.setExpireDate(AppUtils.restoreSecureValue("0608"));
		refused("wrong PIN", () -> bank.cardToCard(card, true, "6273811000000011", "200000", "0000", true, ""));
		bank.cardToCard(card, true, "6273811000000011", "200000", "4321", true, "");
		refused("short balance", () -> bank.cardToCard(card, true, "6273811000000011", "90000000", "4321", true, ""));

		refused("bill id and payment id that don't match", () -> bank.payBill("2222222222222", "999", card, "4321", null));
		bank.payBill("2222222222222", "120000456", card, "4321", null);
		refused("a bill paid twice", () -> bank.payBill("2222222222222", "120000456", card, "4321", null));
	}
}
