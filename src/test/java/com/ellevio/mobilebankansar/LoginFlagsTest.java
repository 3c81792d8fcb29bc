package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.adapter.ChatBotAdapter;
import com.ellevio.mobilebankansar.cardservices.BranchListFragment;
import com.ellevio.mobilebankansar.cardservices.BranchesFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceFragment;
import com.ellevio.mobilebankansar.cardservices.ChatBotFragment;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The drawer items that start LoginActivity with a flag (MainActivity drawer 10, 13,
 * 27) show their screen: isCard card services, isBranch branches, isChatbot the chat-bot.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlagsTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private LoginActivity activity;

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Starts LoginActivity as the drawer does, with the flag; returns the fragment shown. */
	private Fragment start(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra(flag, true);
		activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
	}

	@Test
	public void cardServicesAskForTheMobileFirst() {
		assertTrue(start("isCard") instanceof CardServiceFragment);
		ListView list = activity.findViewById(R.id.listview);
		assertEquals(14, list.getAdapter().getCount());
		TextView desc = ShadowDialog.getLatestDialog().findViewById(R.id.security_desc);
		assertEquals(activity.getString(R.string.login_desc), desc.getText().toString());
	}

	@Test
	public void branchesListTheCityBranches() throws Exception {
		assertTrue(start("isBranch") instanceof BranchesFragment);
		AnsarSpinnerView province = activity.findViewById(R.id.province_spinner);
		waitFor(() -> province.getSpinner().getCount() > 1);
		province.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.button).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof BranchListFragment);
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) shown.append(((BranchBean) list.getAdapter().getItem(i)).getName()).append(',');
		assertTrue(shown.toString(), shown.toString().contains("Central,East Branch,"));
	}

	@Test
	public void theChatBotAnswersFromTheBank() throws Exception {
		assertTrue(start("isChatbot") instanceof ChatBotFragment);
		((EditText) activity.findViewById(R.id.input)).setText("USD rate");
		activity.findViewById(R.id.send).performClick();
		ChatBotAdapter adapter = (ChatBotAdapter) ((RecyclerView) activity.findViewById(R.id.listview)).getAdapter();
		waitFor(() -> adapter.getBots().size() == 2);
		assertEquals("USD: 425000", adapter.getBots().get(1).getMessage());
	}
}
