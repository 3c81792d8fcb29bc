package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.cardservices.BillPayFragment;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pay a bill by its bill id and pay id from a deposit; the bank refuses it paid twice. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void payABillFromADepositThenNotTwice() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 5);
		Drive.until("the bills menu", () -> main.findViewById(R.id.listview) != null);
		ListView bills = main.findViewById(R.id.listview);
		bills.performItemClick(bills, 0, bills.getItemIdAtPosition(0));
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, Drive.started(main, PayBillActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View form = null;
		for (Fragment fragment : pay.getSupportFragmentManager().getFragments())
			if (fragment instanceof BillPayFragment) form = fragment.getView();

		long before = balance();
		payFrom(form, "1234567890117", "5020144");
		Drive.until("the receipt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.transaction_desc) != null
				&& Drive.latestDialogText().contains("1234567890117"));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(before - 50000, balance());

		payFrom(form, "1234567890117", "5020144");
		Drive.until("the bank's refusal", () -> Drive.latestDialogText().contains("This bill has already been paid."));
	}

	private static long balance() {
		return Long.parseLong(HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByNumber("0102-110-98765434-001").get(0).getBalance());
	}

	/** Types the ids in the pay-by-id form, clicks pay and confirms (the first deposit is chosen). */
	private static void payFrom(View form, String billId, String payId) {
		((AnsarBillFavoriteEditTextView) form.findViewById(R.id.billid)).setText(billId);
		((AnsarEditTextView) form.findViewById(R.id.payid)).setText(payId);
		form.findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Drive.latestDialogText(), confirm.isShowing() && Drive.latestDialogText().contains("50,000"));
		confirm.findViewById(R.id.submitButton).performClick();
	}
}
