package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.DashboardFragment;
import com.ellevio.mobilebankansar.cardservices.DepositDetailFragment;
import com.ellevio.mobilebankansar.cardservices.DepositListFragment;
import com.ellevio.mobilebankansar.cardservices.DepositStatementFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionListFragment;
import com.ellevio.mobilebankansar.cardservices.DepositsFragment;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6-12, 14, 48: the dashboard, deposits, cards, loans and PFM, against the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private static HamrahBankAnsarDatabase db() {
		return HamrahBankAnsarApplication.getInstance().getDatabase();
	}

	private static String shown(View view) {
		StringBuilder text = new StringBuilder();
		Drive.texts(view, text);
		return text.toString();
	}

	/** What the activity's fragment of the given class shows. */
	private static String shown(android.support.v4.app.FragmentActivity activity, Class<?> type) {
		StringBuilder text = new StringBuilder();
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment) && fragment.getView() != null) Drive.texts(fragment.getView(), text);
		return text.toString();
	}

	/** Job 6: the limits the bank answers, and its recommendation worked out from Sara's deposits, opening the deposit list. */
	@Test
	public void dashboardShowsTheLimitsAndTheRecommendation() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		View dashboard = Drive.shows(main, DashboardFragment.class).getView();
		Drive.until("the daily limit", () -> ((TextView) dashboard.findViewById(R.id.day)).getText().toString()
				.equals(AppUtils.formatWithThousandsSeparator("500000000")));
		ViewPager notifications = dashboard.findViewById(R.id.notif_pager);
		Drive.until("the recommendation", () -> {
			notifications.setCurrentItem(notifications.getAdapter().getCount() - 1);
			return Drive.viewWithText(dashboard, main.getString(R.string.recommend_detail)) != null;
		});
		Drive.viewWithText(dashboard, main.getString(R.string.recommend_detail)).performClick();
		Drive.until("its details", () -> Drive.latestDialogText().contains("Short-term deposit")
				&& Drive.latestDialogText().contains("KOTAHMODDAT") && Drive.latestDialogText().contains("1,000,000"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		Drive.shows(main, DepositListFragment.class);
	}

	/** Job 9: a deposit opened from the dashboard: its refreshed balance, its transactions and statement. */
	@Test
	public void depositDetailsRefreshTheBalanceAndShowTheStatement() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		View dashboard = Drive.shows(main, DashboardFragment.class).getView();
		Drive.until("the deposit on the dashboard", () -> dashboard.findViewById(R.id.lin) != null && dashboard.findViewById(R.id.lin).isShown());
		dashboard.findViewById(R.id.lin).performClick();
		DepositDetailTabActivity detail = Robolectric.buildActivity(DepositDetailTabActivity.class,
				Drive.started(main, DepositDetailTabActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		BankService.getInstance(detail).transferToDeposit("0102-110-98765434-001", "0101-110-12345679-001", "20000", "", "", "", "");
		String balance = db().depositDao().selectByNumber("0102-110-98765434-001").get(0).getBalance();

		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
		detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
		Drive.until("the new balance", () -> shown(detail, DepositDetailFragment.class).contains(AppUtils.formatAmountSuffixSign(balance) + " ریال"));
		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
		detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
		Drive.until("the transfer among the transactions", () -> shown(detail, TransactionListFragment.class).contains("20,000"));
		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(0);
		for (android.support.v4.app.Fragment tab : detail.getSupportFragmentManager().getFragments())
			if (tab instanceof DepositStatementFragment) {
				tab.getView().findViewById(R.id.button).performClick();
				ListView statement = tab.getView().findViewById(R.id.listview);
				Drive.until("the transfer in the statement", () -> statement.getAdapter() != null && statement.getAdapter().getCount() > 0
						&& shown(statement.getAdapter().getView(statement.getAdapter().getCount() - 1, null, statement)).contains("20,000"));
			}
	}

	/** Job 8: a deposit of Sara's the app does not hold added by its number, then found under the closed filter. */
	@Test
	public void depositsAddOneByNumberThenFilterTheClosed() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 1);
		View deposits = Drive.shows(main, DepositsFragment.class).getView();
		deposits.findViewById(R.id.fab).performClick();
		((AnsarDepositLoanEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.deposit_number)).setSelection("0102-130-98765434-002");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the deposit added", () -> !db().depositDao().selectByNumber("0102-130-98765434-002").isEmpty());

		((ViewPager) deposits.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu2).performClick();
		android.app.Dialog filter = ShadowDialog.getLatestDialog();
		((AnsarSpinnerView) filter.findViewById(R.id.deposit_type)).getSpinner().setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		filter.findViewById(R.id.confirm).performClick();
		Drive.until("the closed deposit listed", () -> Drive.viewWithText(deposits, "0102-130-98765434-002") != null);
	}
}
