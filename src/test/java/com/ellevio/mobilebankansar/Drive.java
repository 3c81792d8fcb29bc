package com.ellevio.mobilebankansar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.model.NavigationDrawerBean;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.calendar.wheel.WheelView;

import com.evernote.android.job.v14.PlatformAlarmServiceExact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Drives the real screens the way a user does: start, type, click, wait for the bank. */
final class Drive {

	private Drive() {
	}

	/** Runs posted UI work and background work until the condition holds (gives up after 60 s, or the seconds given). */
	static void until(String what, BooleanSupplier condition) {
		until(what, 60, condition);
	}

	static void until(String what, int seconds, BooleanSupplier condition) {
		long end = System.nanoTime() + seconds * 1_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("waited " + seconds + " s for: " + what + "; the latest dialog shows: " + latestDialogText());
	}

	static ActivityController<LoginActivity> start() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** Types the username and password in the login screen and clicks "Log in". */
	static void typeAndLogIn(Activity activity, String username, String password) {
		((AnsarEditTextView) activity.findViewById(R.id.usernameEdittext)).setText(username);
		((AnsarEditTextView) activity.findViewById(R.id.passwordEdittext)).setText(password);
		activity.findViewById(R.id.loginButton).performClick();
	}

	/** Logs in with a password (a customer without the SMS ticket) and returns the MainActivity it opens. */
	static ActivityController<MainActivity> logIn(String username, String password) {
		ActivityController<LoginActivity> login = start();
		typeAndLogIn(login.get(), username, password);
		return mainOpenedBy(login);
	}

	/** Logs in a customer the bank asks for the SMS ticket; the code comes as the SMS the bank sent. */
	static ActivityController<MainActivity> logInWithTicket(String username, String password, String mobile) throws java.io.IOException {
		ActivityController<LoginActivity> login = start();
		typeAndLogIn(login.get(), username, password);
		until("ticket dialog", () -> latestDialogText().contains(mobile));
		deliverSms(mobile, AppProcess.bank().lastSms(mobile));
		return mainOpenedBy(login);
	}

	/**
	 * The MainActivity the login opens, as on a phone: the login screen pauses (its SMS receiver is
	 * unregistered), and MainActivity's request for USE_FINGERPRINT (a permission a phone grants at
	 * install) is answered before any other.
	 */
	static ActivityController<MainActivity> mainOpenedBy(ActivityController<LoginActivity> login) {
		Intent intent = started(login.get(), MainActivity.class);
		login.pause();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
		if (asked != null && Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.USE_FINGERPRINT)) {
			shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
			main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		}
		return main;
	}

	/**
	 * Waits for the first data sync after login to end: MainActivity then opens the dashboard with
	 * arguments ("refresh", which the dashboard reads and clears) over whatever is shown (on a phone
	 * its first-time dialog holds the screen till then).
	 */
	static void firstSyncEnded(MainActivity main) {
		dashboardOpened(main);
		// and the dashboard's own loads have ended (a user waits for them), so none ends on a screen left
		until("the dashboard's loads ended", () -> !AppProcess.appCodeRunning());
	}

	/** The first sync's end: the dashboard opened with arguments, its own loads may still run. */
	static void dashboardOpened(MainActivity main) {
		until("the first sync ended", () -> {
			android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.home_container);
			return shown instanceof com.ellevio.mobilebankansar.cardservices.DashboardFragment && shown.isResumed()
				&& shown.getArguments() != null;
		});
	}

	/** Picks the date in the app's date picker (the latest dialog) and selects it. */
	static void pickDate(int year, int month, int day) {
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView years = picker.findViewById(R.id.year);
		for (int i = 0; !((TextView) years.getItemView(years.getCurrentItem())).getText().toString().equals("" + year); i++)
			years.setCurrentItem(i);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
		picker.findViewById(R.id.select).performClick();
	}

	/** Logs in with a password and returns the main screen once its first sync has ended. */
	static MainActivity loggedIn(String username, String password) {
		MainActivity main = logIn(username, password).get();
		firstSyncEnded(main);
		return main;
	}

	/**
	 * Activates card services from the login screen's "card services" button for the mobile: the
	 * bank's SMS code comes as the SMS it sent. Returns the login screen showing the services.
	 */
	static LoginActivity cardServicesActivated(String mobile) {
		LoginActivity login = start().get();
		login.findViewById(R.id.card_services).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AnsarEditTextView) dialog.findViewById(R.id.mobile)).setText(mobile);
		dialog.findViewById(R.id.exitYes).performClick();
		String codeStep = login.getString(R.string.verify_device_desc);
		until("the code step", () -> codeStep.contentEquals(((TextView) dialog.findViewById(R.id.security_desc)).getText()));
		try {
			deliverSms(mobile, AppProcess.bank().lastSms(mobile));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		until("card services activated", () -> !dialog.isShowing());
		return login;
	}

	/** Clicks the card-services entry that opens a fragment of the given class. */
	static void openCardService(LoginActivity login, Class<? extends Fragment> type) {
		until("the card services", () -> login.getSupportFragmentManager().findFragmentById(R.id.home_container)
			instanceof com.ellevio.mobilebankansar.cardservices.CardServiceFragment);
		ListView services = login.getSupportFragmentManager().findFragmentById(R.id.home_container).getView().findViewById(R.id.listview);
		for (int i = 0; i < services.getCount(); i++)
			if (((com.ellevio.mobilebankansar.model.CardServiceBean) services.getItemAtPosition(i)).getFragment() == type) {
				services.performItemClick(services, i, services.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail("no card service " + type.getSimpleName());
	}

	/** Clicks the drawer entry with the given id (NavigationDrawerBean.getId()). */
	static void openDrawerItem(MainActivity main, int id) {
		ListView drawer = main.findViewById(R.id.nav_drawer_listView);
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i) instanceof NavigationDrawerBean && ((NavigationDrawerBean) drawer.getItemAtPosition(i)).getId() == id) {
				drawer.performItemClick(drawer, i, drawer.getItemIdAtPosition(i));
				return;
			}
		fail("no drawer entry " + id);
	}

	/** Waits for the main screen to show a resumed fragment of the given class and returns it. */
	static <T extends Fragment> T shows(android.support.v4.app.FragmentActivity main, Class<T> type) {
		until(type.getSimpleName() + " shown", () -> {
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.home_container);
			return type.isInstance(shown) && shown.isResumed();
		});
		return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.home_container));
	}

	/** Waits for the activity to start the given one (skipping others, e.g. permission requests). */
	static Intent started(Activity from, Class<? extends Activity> wanted) {
		Intent[] next = new Intent[1];
		until(wanted.getSimpleName() + " started", () -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && wanted.getName().equals(intent.getComponent().getClassName())) {
					next[0] = intent;
					return true;
				}
			}
			return false;
		});
		return next[0];
	}

	/**
	 * Hands the text the bank sent to the mobile to the app as the phone does: the SMS_RECEIVED
	 * broadcast with one SMS-DELIVER PDU (3GPP, UCS-2 text).
	 */
	static void deliverSms(String from, String text) {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(from.length());
		pdu.write(0x81); // national number
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		for (int i = 0; i < 7; i++) pdu.write(0x00); // time stamp
		byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the app's background job that is due first the way android-job 1.2.6 runs an exact job:
	 * its alarm fires, PlatformAlarmReceiver starts PlatformAlarmServiceExact and the service runs the
	 * job on android-job's executor. Returns once a notification is posted (the job's reminder).
	 */
	static void runDueJob() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		ShadowNotificationManager notifications = shadowOf(manager);
		manager.cancelAll();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(PlatformAlarmServiceExact.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		until("the job's notification", () -> notifications.size() > 0);
	}

	/** The text of the latest dialog (message dialogs put it in delete_desc). */
	static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return "";
		StringBuilder text = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	static View viewWithText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void texts(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
		}
	}
}
