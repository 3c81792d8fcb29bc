package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.CardServiceLoanPlansFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPlansFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPlanTabsFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanDepositsFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanLoanFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanLoansFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanTabsFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanWithCardFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanWithDepositFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPlanWithoutDepositFragment;
import com.ellevio.mobilebankansar.model.RezvanSuggestionBean;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Rezvan loan plans, without a deposit and with the customer's Rezvan deposit; in card services with a card. */
@RunWith(RobolectricTestRunner.class)
public class LoanPlanJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** Drawer "loan plans": a point out of range refused, the plan for an amount; the Rezvan deposit's loans over its dates. */
	@Test
	public void rezvanPlansWithoutAndWithADeposit() {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 23);
		ListView plans = Drive.shows(main, LoanPlansFragment.class).getView().findViewById(R.id.listview);
		plans.performItemClick(plans, 0, 0);
		View without = null, with = null;
		for (Fragment tab : Drive.shows(main, LoanPlanTabsFragment.class).getChildFragmentManager().getFragments()) {
			if (tab instanceof LoanPlanWithoutDepositFragment) without = tab.getView();
			if (tab instanceof RezvanWithDepositFragment) with = tab.getView();
		}

		AnsarEditTextView point = without.findViewById(R.id.point);
		point.setText("2");
		((AnsarEditTextView) without.findViewById(R.id.amount)).setText("50000000");
		without.findViewById(R.id.button).performClick();
		assertEquals(main.getString(R.string.error_invalid_rezvanpoint), point.getEditText().getError().toString());
		point.setText("5");
		without.findViewById(R.id.button).performClick();
		TextView loan = without.findViewById(R.id.loanAmount);
		Drive.until("the plan", () -> loan.getText().length() > 0);

		ListView deposits = with.findViewById(R.id.listview);
		Drive.until("the Rezvan deposit", () -> deposits.getAdapter() != null && deposits.getAdapter().getCount() == 1);
		deposits.performItemClick(deposits, 0, 0);
		View getInfo = with.findViewById(R.id.button);
		Drive.until("its dates", () -> getInfo.getVisibility() == View.VISIBLE);
		getInfo.performClick();
		ListView loans = Drive.shows(main, RezvanLoanFragment.class).getView().findViewById(R.id.listview);
		assertTrue(loans.getAdapter().getCount() > 1);
		// the first row, labelled the smallest loan, is the smallest
		RezvanSuggestionBean first = (RezvanSuggestionBean) loans.getAdapter().getItem(0);
		for (int i = 1; i < loans.getAdapter().getCount(); i++)
			assertTrue(Long.parseLong(first.getAmount()) < Long.parseLong(((RezvanSuggestionBean) loans.getAdapter().getItem(i)).getAmount()));
	}

	/** Card services' Rezvan with a card: a wrong PIN refused by the bank; the card's Rezvan deposit, its dates, its loans. */
	@Test
	public void rezvanWithACardInCardServices() throws Exception {
		LoginActivity services = Drive.cardServicesActivated("09120000002");
		Drive.openCardService(services, CardServiceLoanPlansFragment.class);
		ListView plans = Drive.shows(services, CardServiceLoanPlansFragment.class).getView().findViewById(R.id.listview);
		plans.performItemClick(plans, 0, 0);
		View card = null;
		for (Fragment tab : Drive.shows(services, RezvanTabsFragment.class).getChildFragmentManager().getFragments())
			if (tab instanceof RezvanWithCardFragment) card = tab.getView();
		((AnsarCardFavoriteEditTextView) card.findViewById(R.id.card_spinner)).setSelection("6273811000000023");
		((AnsarEditTextView) card.findViewById(R.id.cvv2)).setText("456");
		((AnsarEditTextView) card.findViewById(R.id.expdate)).setText("0608");
		AnsarEditTextView pin = card.findViewById(R.id.pin);
		pin.setText("54320");
		card.findViewById(R.id.button).performClick();
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().toLowerCase().contains("pin"));
		pin.setText("54321");
		card.findViewById(R.id.button).performClick();

		View deposits = Drive.shows(services, RezvanDepositsFragment.class).getView();
		ListView list = deposits.findViewById(R.id.listview);
		Drive.until("the card's deposits", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			StringBuilder row = new StringBuilder();
			Drive.texts(list.getAdapter().getView(i, null, list), row);
			if (row.toString().contains("0102-33-98765434-003")) list.performItemClick(list, i, i);
		}
		View getInfo = deposits.findViewById(R.id.button);
		Drive.until("its dates", () -> getInfo.getVisibility() == View.VISIBLE);
		getInfo.performClick();
		ListView loans = Drive.shows(services, RezvanLoansFragment.class).getView().findViewById(R.id.listview);
		assertTrue(loans.getAdapter().getCount() > 0);
	}
}
