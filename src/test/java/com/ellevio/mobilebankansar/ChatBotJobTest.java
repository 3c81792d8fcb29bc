package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.adapter.ChatBotAdapter;
import com.ellevio.mobilebankansar.cardservices.ChatBotFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat-bot, from card services and from drawer 27: questions answered from the bank's data, a rating on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void questionsAnsweredThenARating() throws Exception {
		LoginActivity services = Drive.cardServicesActivated("09120000002");
		Drive.openCardService(services, ChatBotFragment.class);
		ask(Drive.shows(services, ChatBotFragment.class), "EUR?", "EUR: 460000");
		services.finish();

		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		Drive.openDrawerItem(main, 27);
		LoginActivity chat = Robolectric.buildActivity(LoginActivity.class, Drive.started(main, LoginActivity.class)).setup().get();
		ChatBotFragment screen = Drive.shows(chat, ChatBotFragment.class);
		ask(screen, "Where is the Ferdowsi branch?", "Ferdowsi: Ferdowsi Sq");
		ask(screen, "The USD rate?", "USD: 425000");

		chat.onBackPressed();
		((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating)).setRating(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		assertTrue(chat.isFinishing());
	}

	/** Sends the question and waits for the answer. */
	private static void ask(ChatBotFragment bot, String question, String answer) {
		((EditText) bot.getView().findViewById(R.id.input)).setText(question);
		bot.getView().findViewById(R.id.send).performClick();
		ChatBotAdapter chat = (ChatBotAdapter) ((RecyclerView) bot.getView().findViewById(R.id.listview)).getAdapter();
		Drive.until("the answer to " + question, () -> chat.getBots().get(chat.getItemCount() - 1).getMessage().equals(answer));
	}
}
