package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;

import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.cardservices.MergerCodeFragment;
import com.ellevio.mobilebankansar.utils.TokenGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The merger code, from the dashboard's notice: the customer's username and password, the time and the phone, sealed with the bank's key. */
@RunWith(RobolectricTestRunner.class)
public class MergerCodeJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void theDashboardGivesTheCustomersMergerCode() {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.until("the dashboard's notice", () -> Drive.latestDialogText().contains("Merger code"));
		long from = System.currentTimeMillis();
		ShadowDialog.getLatestDialog().findViewById(R.id.getToken).performClick();
		String code = ((android.widget.TextView) Drive.shows(main, MergerCodeFragment.class).getView().findViewById(R.id.code)).getText().toString();
		long to = System.currentTimeMillis();

		byte[] sealed = Base64.decode(code, Base64.DEFAULT);
		boolean sara = false;
		for (long time = from; time <= to && !sara; time++) {
			String fields = b64("sara") + "#" + b64("Sara5678") + "#" + b64("" + time) + "#" + b64(Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE) + "#" + b64("2");
			sara = Arrays.equals(sealed, TokenGenerator.encryptWithPublicKey(fields.getBytes(StandardCharsets.UTF_8)));
		}
		assertTrue(code, sealed.length == 256 && sara);
	}

	private static String b64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
