package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.AboutUsFragment;
import com.ellevio.mobilebankansar.cardservices.ChangeLogFragment;
import com.ellevio.mobilebankansar.cardservices.HelpListFragment;
import com.ellevio.mobilebankansar.cardservices.MainTabsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's Information and the main screen's (drawer 18) open the about, change log and help tabs. */
@RunWith(RobolectricTestRunner.class)
public class InformationJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** The tab of the given class of the information screen the activity shows, once it shows. */
	static <T extends Fragment> T tab(FragmentActivity screen, Class<T> type) {
		Fragment[] found = new Fragment[1];
		Drive.until("the " + type.getSimpleName() + " tab", () -> {
			Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.home_container);
			if (shown == null || !shown.isResumed()) return false;
			for (Fragment tab : shown.getChildFragmentManager().getFragments())
				if (type.isInstance(tab) && tab.getView() != null) found[0] = tab;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** The about tab's texts, the change log and the help topics show; returns the about tab. */
	private static AboutUsFragment tabsShow(FragmentActivity screen) {
		AboutUsFragment about = tab(screen, AboutUsFragment.class);
		StringBuilder shown = new StringBuilder();
		Drive.texts(about.getView(), shown);
		assertTrue(shown.toString(), shown.toString().startsWith(screen.getString(R.string.app_name) + "\n" + screen.getString(R.string.about_desc) + "\n"));
		assertTrue(shown.toString(), shown.toString().contains("www.bank.example\nibank.bank.example\ninfo@bank.example\n555000\n"));
		assertTrue(((ListView) tab(screen, ChangeLogFragment.class).getView().findViewById(R.id.listview)).getCount() > 0);
		ListView help = tab(screen, HelpListFragment.class).getView().findViewById(R.id.listview);
		Drive.until("the help topics", () -> help.getCount() > 0);
		return about;
	}

	@Test
	public void aboutChangeLogAndHelpShow() {
		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.information).performClick();

		tabsShow(login).getView().findViewById(R.id.email).performClick();
		Intent mail = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@bank.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void theMainScreensInformationShowsThemToo() {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 18);
		Drive.shows(main, MainTabsFragment.class);
		tabsShow(main);
	}
}
