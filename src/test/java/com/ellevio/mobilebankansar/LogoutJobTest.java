package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.LoginFragment;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Leaving the logged-in app - exit from the dashboard, the bank's expired session, the idle timeout. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@After
	public void sessionsAsTheDataSays() throws Exception {
		AppProcess.bank().setSessionSeconds(600);
	}

	private static MainActivity onTheDashboard() {
		return onTheDashboard(Drive.logIn("sara", "Sara5678"));
	}

	private static MainActivity onTheDashboard(ActivityController<MainActivity> controller) {
		MainActivity main = controller.get();
		Drive.dashboardOpened(main); // its loads still run: the expired session's test has one refused
		return main;
	}

	private static void loginPageShown(LoginActivity login) {
		Drive.until("login page", () -> login.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment));
	}

	@Test
	public void exitFromTheDashboardLogsOut() {
		MainActivity main = onTheDashboard();
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(main.isFinishing());
		Drive.until("logged out at the bank", () -> BankService.getInstance(main).getSession() == null);
		loginPageShown(Drive.start().get());
	}

	/**
	 * The app left in the background: after the timeout the settings allow at the least
	 * (SCREEN_TIMEOUT 0: 60 s, counted by the app in one-second sleeps, so this test waits a real
	 * minute) the session is closed.
	 */
	@Test
	public void idleTimeoutInTheBackgroundLogsOut() {
		ActivityController<MainActivity> controller = Drive.logIn("sara", "Sara5678");
		MainActivity main = onTheDashboard(controller);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager activityManager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Collections.singletonList(process));
		controller.pause().stop();
		Drive.until("session closed", 75, () -> BankService.getInstance(main).getSession() == null);
		Drive.until("app closed", () -> main.isFinishing());
		loginPageShown(Drive.start().get());
	}

	@Test
	public void expiredSessionStartsOverAtTheLoginPage() throws Exception {
		MainActivity main = onTheDashboard();
		// the bank keeps its sessions by its own (real) clock: a session of no seconds ends at once
		AppProcess.bank().setSessionSeconds(0);
		Thread.sleep(5);
		ListView drawer = main.findViewById(R.id.nav_drawer_listView);
		drawer.performItemClick(drawer, 0, drawer.getItemIdAtPosition(0));
		Intent expired = Drive.started(main, LoginActivity.class);
		assertTrue(expired.getBooleanExtra("isExpired", false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, expired).setup().get();
		loginPageShown(login);
		Drive.until("session expired message", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
			StringBuilder text = new StringBuilder();
			Drive.texts(d.getWindow().getDecorView(), text);
			return d.isShowing() && text.toString().contains(login.getString(R.string.error_expired));
		}));
	}
}
