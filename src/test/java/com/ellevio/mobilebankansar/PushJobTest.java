package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.PayBillActivity;
import com.ellevio.mobilebankansar.cardservices.PushMessageListFragment;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.PFMNotification;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/** The push inbox and push handling: pushes reach the app through OneSignal's extender. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/**
	 * Hands a push to the app as OneSignal does on a phone: it finds the service declared with its
	 * NotificationExtender action and gives it the payload as json_payload; the work queue then
	 * runs onHandleWork.
	 */
	static void push(String title, String body, String link) throws Exception {
		push(title, body, link, null);
	}

	/** A push with the additional data (OneSignal's "a" of the custom field) given, if any. */
	static void push(String title, String body, String link, JSONObject data) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName());
		ResolveInfo extender = app.getPackageManager().queryIntentServices(intent, 0).get(0);
		intent.setComponent(new ComponentName(app, extender.serviceInfo.name));
		JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("u", link).putOpt("a", data);
		intent.putExtra("json_payload", new JSONObject().put("title", title).put("alert", body).put("custom", custom.toString()).toString());
		intent.putExtra("timestamp", System.currentTimeMillis() / 1000L);
		Service service = Robolectric.buildService(Class.forName(extender.serviceInfo.name).asSubclass(Service.class), intent).create().get();
		Method work = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		work.invoke(service, intent);
	}

	/** Taps the latest notification the app posted: the screen its content intent opens. */
	static Activity tapLatestNotification() throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification latest = java.util.Collections.max(shadowOf(manager).getAllNotifications(), java.util.Comparator.comparingLong(posted -> posted.when));
		Intent opened = shadowOf(latest.contentIntent).getSavedIntent();
		latest.contentIntent.cancel(); // tapped, the one-shot intent is used up (a later one of its request code is new)
		Activity dialog = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		manager.cancelAll();
		// time passes before the next one (the app draws a notification's id from the clock)
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return dialog;
	}

	static String shown(Activity activity) {
		StringBuilder text = new StringBuilder();
		Drive.texts(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	@Test
	public void aPushIsListedInTheInboxItsLinkOpensAndItsRowIsDeleted() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		push("Branch hours", "Open on Friday", "www.example.org/hours");
		Drive.openDrawerItem(main, 15);
		Drive.shows(main, PushMessageListFragment.class);
		ListView list = main.findViewById(R.id.listview);
		Drive.until("the push in the inbox", () -> list.getChildCount() == 1);
		assertTrue(shown(main), shown(main).contains("Open on Friday\nBranch hours\n"));

		list.getChildAt(0).findViewById(R.id.linktv).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.example.org/hours", browser.getDataString());

		list.getChildAt(0).findViewById(R.id.removeButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		Drive.until("the row deleted", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, HamrahBankAnsarApplication.getInstance().getDatabase().pushMessageDao().select().size());
	}

	/** A row that showed a push without a link, reused by the list for a push with one, offers its link. */
	@Test
	public void aRowReusedForAPushWithALinkOffersTheLink() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		push("Rates", "New rates from Saturday", "");
		push("Branch hours", "Open on Friday", "www.example.org/hours");
		Drive.openDrawerItem(main, 15);
		Drive.shows(main, PushMessageListFragment.class);
		ListView list = main.findViewById(R.id.listview);
		Drive.until("the pushes in the inbox", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.linktv).getVisibility());
		list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.linktv).getVisibility());
	}

	@Test
	public void eachKindOfNotificationOpensItsDialog() throws Exception {
		Drive.start();
		push("Branch hours", "Open on Friday", "www.example.org/hours");
		Activity dialog = tapLatestNotification();
		assertTrue(shown(dialog), shown(dialog).contains("Branch hours\nOpen on Friday\n"));
		dialog.findViewById(R.id.push_button_open).performClick();
		assertEquals("http://www.example.org/hours", shadowOf(dialog).getNextStartedActivity().getDataString());

		Context app = RuntimeEnvironment.getApplication();
		AppUtils.showBillNotification(new BillNotification(app, "Phone bill", "", "1234567890123", "45600123", "Phone", "1500000"));
		dialog = tapLatestNotification();
		assertTrue(shown(dialog), shown(dialog).contains("1234567890123\n45600123\n1,500,000"));
		dialog.findViewById(R.id.open_card).performClick();
		Intent login = shadowOf(dialog).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("isCard", false));

		AppUtils.showBillReminderNotification(new BillReminderNotification(app, "Bill reminder", "due", "1234567890123", "Phone", "1405/10/01", 0));
		dialog = tapLatestNotification();
		assertTrue(shown(dialog), shown(dialog).contains("1405/10/01"));

		AppUtils.showPfmNotification(new PFMNotification(new ArrayList<TransactionRoom>(), "New transactions", "", app));
		dialog = tapLatestNotification();
		assertTrue(shown(dialog), shown(dialog).contains("New transactions"));
	}

	@Test
	public void aBillPushOpensTheBillDialogAndPayingFromADepositShowsTheBill() throws Exception {
		push("Phone bill", "Due this month", "", new JSONObject().put("billId", "1234567890123").put("payId", "45600123")
			.put("amount", "1500000").put("type", "Phone"));
		Activity dialog = tapLatestNotification();
		assertTrue(shown(dialog), shown(dialog).contains("Phone\n1234567890123\n45600123\n1,500,000"));
		dialog.findViewById(R.id.open_deposit).performClick();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
		Drive.typeAndLogIn(login.get(), "sara", "Sara5678");
		MainActivity main = Drive.mainOpenedBy(login).get();
		Drive.firstSyncEnded(main);
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, Drive.started(main, PayBillActivity.class)).setup().get();
		Drive.until("the bill's ids", () -> shown(pay).contains("1234567890123\n45600123\n"));
	}
}
