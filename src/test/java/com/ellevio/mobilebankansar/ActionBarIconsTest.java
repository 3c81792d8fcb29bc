package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.PushMessageListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' action-bar icons (their custom view) are on screen and answer a tap. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarIconsTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void theDrawerIconAndTheInboxClearIconAnswer() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		View drawerIcon = main.findViewById(R.id.actionbar_up);
		assertTrue(drawerIcon.isShown());
		drawerIcon.performClick();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// the frames the host draws move the drawer in
		Drive.until("the drawer open", () -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.END);
		});

		PushJobTest.push("Branch hours", "Open on Friday", "");
		Drive.openDrawerItem(main, 15);
		Drive.shows(main, PushMessageListFragment.class);
		View clearAll = main.findViewById(R.id.actionbar_menu);
		assertTrue(clearAll.isShown());
		clearAll.performClick();
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains(main.getString(R.string.delete_all_message_body)));
	}
}
