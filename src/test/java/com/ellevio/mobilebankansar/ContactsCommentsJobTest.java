package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.SelectBranchOldActivity;
import com.ellevio.mobilebankansar.cardservices.CommentsFragment;
import com.ellevio.mobilebankansar.cardservices.ContactsFragment;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Contacts added with a detail, edited and deleted, one picked from the phone's contacts; a comment sent and the bank's reply looked up. */
@RunWith(RobolectricTestRunner.class)
public class ContactsCommentsJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private static HamrahBankAnsarDatabase db() {
		return HamrahBankAnsarApplication.getInstance().getDatabase();
	}

	/** The stored contact of that name, or null. */
	private static ContactRoom contact(String name) {
		for (ContactRoom contact : db().contactDao().select())
			if (contact.getName().equals(name)) return contact;
		return null;
	}

	/** The row of the list that shows the given text. */
	private static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (Drive.viewWithText(row, text) != null) return row;
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A button of the contact's own row (its details, listed inside it, have buttons of the same ids). */
	private static View contactButton(ListView list, int id) {
		View row = row(list, "nima@example.com");
		((ViewGroup) row.findViewById(R.id.listview)).removeAllViews();
		return row.findViewById(id);
	}

	@Test
	public void addAContactWithAMobileThenEditAndDeleteIt() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 28);
		View screen = Drive.shows(main, ContactsFragment.class).getView();
		screen.findViewById(R.id.fab).performClick();
		SettingsJobTest.fillAndConfirm(ShadowDialog.getLatestDialog(), R.id.name, "Nima", R.id.family, "Moradi", R.id.email, "nima@example.com");
		Drive.until("the detail dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.phone) != null);
		((AnsarMobileFavoriteEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.phone)).setText("09121234567");
		SettingsJobTest.fillAndConfirm(ShadowDialog.getLatestDialog(), R.id.title, "Nima mobile");
		ListView list = screen.findViewById(R.id.listview);
		Drive.until("the contact listed with its mobile", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& Drive.viewWithText(row(list, "nima@example.com"), "09121234567") != null);

		contactButton(list, R.id.edit).performClick();
		SettingsJobTest.fillAndConfirm(ShadowDialog.getLatestDialog(), R.id.family, "Moradi-Rad");
		Drive.until("the edit kept", () -> contact("Nima") != null && contact("Nima").getFamily().equals("Moradi-Rad"));
		assertEquals("nima@example.com", contact("Nima").getEmail());

		contactButton(list, R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the contact deleted", () -> contact("Nima") == null);
	}

	@Test
	public void aContactPickedFromThePhoneComesWithItsName() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 28);
		View screen = Drive.shows(main, ContactsFragment.class).getView();
		// the host's contacts app: it picks phone entries, and its entry is Reza's number
		ComponentName contactsApp = new ComponentName("com.android.contacts", "com.android.contacts.ContactPicker");
		IntentFilter phones = new IntentFilter(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		phones.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(contactsApp);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(contactsApp, phones);
		RoboCursor entry = new RoboCursor();
		entry.setColumnNames(Arrays.asList("data1", "display_name", "data3"));
		entry.setResults(new Object[][]{{"0912 345 6789", "Reza", null}});
		Uri picked = Uri.parse("content://com.android.contacts/data/7");
		shadowOf(main.getContentResolver()).setCursor(picked, entry);

		screen.findViewById(R.id.fab).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_contacts).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("Reza", ((AnsarEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText());
		assertEquals("", ((AnsarEditTextView) ShadowDialog.getLatestDialog().findViewById(R.id.email)).getText());
		SettingsJobTest.fillAndConfirm(ShadowDialog.getLatestDialog(), R.id.family, "Tehrani");
		Drive.until("the picked contact saved", () -> contact("Reza") != null && contact("Reza").getFamily().equals("Tehrani"));
	}

	@Test
	public void sendACommentThenLookUpTheBanksReply() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 25);
		View form = Drive.shows(main, CommentsFragment.class).getView();
		((AnsarEditTextView) form.findViewById(R.id.name)).setText("Sara Karimi");
		((AnsarEditTextView) form.findViewById(R.id.mobile)).setText("09120000002");
		form.findViewById(R.id.branches).performClick();
		Intent pick = Drive.started(main, SelectBranchOldActivity.class);
		SelectBranchOldActivity branches = Robolectric.buildActivity(SelectBranchOldActivity.class, pick).setup().get();
		ListView list = branches.findViewById(R.id.listview);
		Drive.until("the bank's branches", () -> list.getCount() > 1);
		for (int i = 0; i < list.getCount(); i++)
			if (((BranchRoom) list.getItemAtPosition(i)).getCode() == 1102) list.performItemClick(null, i, 0);
		shadowOf(main).receiveResult(pick, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
		assertEquals("1102", ((AnsarEditTextView) form.findViewById(R.id.branch_code)).getText().toString());
		((AnsarEditTextView) form.findViewById(R.id.desc)).setText("The queue at the branch was long; please open one more counter.");
		form.findViewById(R.id.button).performClick();
		Drive.until("the tracking code", () -> db().commentDao().select().size() == 1);
		String code = db().commentDao().select().get(0).getCode();
		assertEquals(true, Drive.latestDialogText().contains(code));

		AppProcess.bank().answerComment(code, "A counter has been added.");
		form.findViewById(R.id.comments_button).performClick();
		ListView comments = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		row(comments, code).findViewById(R.id.type).performClick();
		Drive.until("the reply", () -> "A counter has been added.".equals(db().commentDao().select().get(0).getReply()));
	}
}
