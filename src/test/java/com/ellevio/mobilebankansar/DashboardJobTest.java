package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.DashboardFragment;
import com.ellevio.mobilebankansar.model.room.DepositRoom;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first data sync after login fills the dashboard with what the bank holds. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void dashboardShowsTheCustomersDepositsCardsAndLoans() throws Exception {
		MainActivity main = Drive.logInWithTicket("ali", "Pass1234", "09120000001").get();
		StringBuilder shown = new StringBuilder();
		Drive.until("deposit and loan on the dashboard", () -> {
			shown.setLength(0);
			Drive.texts(main.getWindow().getDecorView(), shown);
			return shown.toString().contains("0101-610-12345679-001") && shown.toString().contains("0101-110-12345679-001");
		});
		DepositRoom atTheBank = new DepositRoom();
		atTheBank.number = "0101-110-12345679-001";
		BankService.getInstance(main).fetchBalance(atTheBank);
		assertTrue(shown.toString(), shown.toString().contains("0101-110-12345679-001\n" + atTheBank.getBalance() + "\n"));

		// a bank SMS that is no code, reaching the open dashboard (its receiver waits for a ticket), leaves it open
		Drive.deliverSms("09120000001", "Bank Ansar: 250000 rials withdrawn");
		Drive.shows(main, DashboardFragment.class);
		assertTrue(!main.isFinishing());

		View cardToCard = Drive.viewWithText(main.getWindow().getDecorView(), "Card to card");
		while (!cardToCard.isClickable()) cardToCard = (View) cardToCard.getParent();
		cardToCard.performClick();
		Drive.until("the customer's card in the card-to-card dialog", () -> Drive.latestDialogText().contains("6273811000000015"));
	}
}
