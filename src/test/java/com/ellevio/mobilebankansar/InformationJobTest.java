package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.cardservices.AboutUsFragment;
import com.ellevio.mobilebankansar.cardservices.CardServicesTabsFragment;
import com.ellevio.mobilebankansar.cardservices.ChangeLogFragment;
import com.ellevio.mobilebankansar.cardservices.HelpListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: the login screen's Information opens the about, change log and help tabs. */
@RunWith(RobolectricTestRunner.class)
public class InformationJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/** The tab of the information screen of the given class, once the screen shows. */
	static <T extends Fragment> T tab(LoginActivity login, Class<T> type) {
		Drive.until("the information tabs", () -> login.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof CardServicesTabsFragment);
		for (Fragment tab : login.getSupportFragmentManager().findFragmentById(R.id.home_container).getChildFragmentManager().getFragments())
			if (type.isInstance(tab)) return type.cast(tab);
		throw new AssertionError("no " + type.getSimpleName() + " tab");
	}

	@Test
	public void aboutChangeLogAndHelpShow() {
		LoginActivity login = Drive.start().get();
		login.findViewById(R.id.information).performClick();

		AboutUsFragment about = tab(login, AboutUsFragment.class);
		StringBuilder shown = new StringBuilder();
		Drive.texts(about.getView(), shown);
		assertTrue(shown.toString(), shown.toString().startsWith(login.getString(R.string.app_name) + "\n" + login.getString(R.string.about_desc) + "\n"));
		assertTrue(shown.toString(), shown.toString().contains("www.bank.example\nibank.bank.example\ninfo@bank.example\n555000\n"));
		about.getView().findViewById(R.id.email).performClick();
		Intent mail = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@bank.example", mail.getData().getSchemeSpecificPart());

		assertTrue(((ListView) tab(login, ChangeLogFragment.class).getView().findViewById(R.id.listview)).getCount() > 0);
		ListView help = tab(login, HelpListFragment.class).getView().findViewById(R.id.listview);
		Drive.until("the help topics", () -> help.getCount() > 0);
	}
}
