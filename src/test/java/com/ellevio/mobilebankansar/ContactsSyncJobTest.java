package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.ContactsFragment;
import com.ellevio.mobilebankansar.cardservices.SelectedDestinationFragment;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** After login the contacts sync copies the card-services destinations into the customer's contacts at the bank. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void aCardServicesDestinationBecomesAContactAfterLogin() throws Exception {
		LoginActivity services = Drive.cardServicesActivated("09120000002");
		Drive.openCardService(services, SelectedDestinationFragment.class);
		Drive.shows(services, SelectedDestinationFragment.class).getView().findViewById(R.id.fab).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) add.findViewById(R.id.card_number)).setText("6273811000000015");
		((AnsarEditTextView) add.findViewById(R.id.card_name)).setText("علی");
		add.findViewById(R.id.yes).performClick();
		assertEquals(1, HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCards().size());
		services.finish();

		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		assertEquals(1, HamrahBankAnsarApplication.getInstance().getDatabase().contactDetailDao().selectByValue("6273811000000015").size());
		Drive.openDrawerItem(main, 28);
		View contacts = Drive.shows(main, ContactsFragment.class).getView();
		Drive.until("the contact listed", () -> {
			StringBuilder shown = new StringBuilder();
			Drive.texts(contacts, shown);
			return shown.toString().contains("علی");
		});
	}
}
