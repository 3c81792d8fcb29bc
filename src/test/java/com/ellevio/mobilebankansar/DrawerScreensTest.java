package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.model.NavigationDrawerBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Every drawer entry opens its screen (or starts the login screen with its flag) after login. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void everyDrawerItemOpensItsScreen() throws Exception {
		Map<Integer, String> screens = new HashMap<>();
		String[] expected = {"0 DashboardFragment", "1 DepositsFragment", "2 CardsTabFragment", "3 LoanTabFragment",
				"4 SmsTransferFragment", "5 BillsFragment", "6 ChargeTabsFragment", "7 CharityFragment",
				"9 ChequeServiceMenuFragment", "10 isCard", "11 PenaltyCardFragment", "12 TransactionLogFragment",
				"13 isBranch", "15 PushMessageListFragment", "16 AppSettingsFragment", "17 ToolsFragment",
				"18 MainTabsFragment", "19 DepositListFragment", "20 TransferTabsFragment", "21 InstitutionalFragment",
				"22 PfmFragment", "23 LoanPlansFragment", "25 CommentsFragment", "27 isChatbot",
				"28 ContactsFragment", "31 ReminderFragment"};
		for (String entry : expected) screens.put(Integer.parseInt(entry.split(" ")[0]), entry.split(" ")[1]);

		MainActivity main = Drive.logIn("sara", "Sara5678").get();
		Drive.firstSyncEnded(main);
		ListView drawer = main.findViewById(R.id.nav_drawer_listView);
		int clicked = 0;
		for (int i = 0; i < drawer.getCount(); i++) {
			if (!(drawer.getItemAtPosition(i) instanceof NavigationDrawerBean)) continue;
			int id = ((NavigationDrawerBean) drawer.getItemAtPosition(i)).getId();
			String screen = screens.get(id);
			drawer.performItemClick(drawer, i, drawer.getItemIdAtPosition(i));
			clicked++;
			if (screen.startsWith("is")) {
				Intent login = Drive.started(main, LoginActivity.class);
				assertTrue(id + " starts the login screen with " + screen, login.getBooleanExtra(screen, false));
			} else {
				Drive.until(id + " shows " + screen, () -> {
					Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.home_container);
					return shown != null && shown.getClass().getSimpleName().equals(screen) && shown.isResumed();
				});
			}
			// its loads end before the next click, as a user waits for them, so none ends on a screen left
			Drive.until(id + "'s loads ended", () -> !AppProcess.appCodeRunning());
		}
		assertEquals(screens.size(), clicked);
	}
}
