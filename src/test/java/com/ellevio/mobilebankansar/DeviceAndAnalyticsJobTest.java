package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.ChequeServiceMenuFragment;

import ly.count.android.sdk.Countly;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/** Analytics and the device check (the idle timeout is LogoutJobTest's): each screen shown is an analytics event; a rooted or emulated device is warned at start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndAnalyticsJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void aScreenIsAnEventAndARootedOrEmulatedDeviceIsWarned() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 9);
		Drive.shows(main, ChequeServiceMenuFragment.class);
		java.lang.reflect.Field recorded = Countly.class.getDeclaredField("events"); // what goes to the analytics server
		recorded.setAccessible(true);
		List<?> events = (List<?>) recorded.get(Countly.sharedInstance());
		assertEquals(ChequeServiceMenuFragment.class.getCanonicalName(), events.get(events.size() - 1));

		ShadowBuild.setTags("test-keys");
		Drive.start();
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("The app does not run on a rooted device."));
		ShadowBuild.setTags("release-keys");
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
		Drive.start();
		assertTrue(Drive.latestDialogText(), Drive.latestDialogText().contains("The app does not run on an emulator."));
	}
}
