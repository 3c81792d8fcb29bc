package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.CardServicesFragment4;
import com.ellevio.mobilebankansar.cardservices.LoanPlanTabsFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanLoanFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanWithDepositFragment;
import com.ellevio.mobilebankansar.cardservices.RezvanWithoutDepositFragment2;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: the Rezvan loan plans, without a deposit and with the customer's Rezvan deposit. */
@RunWith(RobolectricTestRunner.class)
public class LoanPlanJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** Drawer "loan plans": a point out of range refused, the plan for an amount; the Rezvan deposit's loans over its dates. */
	@Test
	public void rezvanPlansWithoutAndWithADeposit() {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 23);
		ListView plans = Drive.shows(main, CardServicesFragment4.class).getView().findViewById(R.id.listview);
		plans.performItemClick(plans, 0, 0);
		View without = null, with = null;
		for (Fragment tab : Drive.shows(main, LoanPlanTabsFragment.class).getChildFragmentManager().getFragments()) {
			if (tab instanceof RezvanWithoutDepositFragment2) without = tab.getView();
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
		assertTrue(loans.getAdapter().getCount() > 0);
	}
}
