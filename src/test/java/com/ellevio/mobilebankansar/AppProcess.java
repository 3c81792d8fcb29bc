package com.ellevio.mobilebankansar;

import com.ellevio.mobilebankansar.service.BillReminderScheduler;
import com.ellevio.mobilebankansar.service.ChequeReminderScheduler;
import com.ellevio.mobilebankansar.service.LoanReminderScheduler;
import com.ellevio.mobilebankansar.utils.RestClient;
import com.ellevio.stubs.bank.BankServer;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.squareup.picasso.Picasso;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * The host's part for tests that start the app. A device has its keystore: the stand-in provider
 * is installed. On a phone each start of the app is a new process, while Robolectric runs the
 * tests of one run in one JVM: when a test ends its "process" ends too. Its background work (the
 * app's worker threads, e.g. the dashboard still loading after the test has seen MainActivity
 * open) is let finish (up to 30 s) before the next test starts, so none of it calls the bank or shows a dialog
 * in the next test; what it posts to the main looper goes with the test's looper. The
 * process-wide singletons a new process starts without are cleared: the bank session
 * (BankService), the HTTP client, Picasso and android-job's JobManager and job APIs; the reminder schedulers,
 * made once with the application's context and database, get the new process's. The stand-in bank runs on a free port of 127.0.0.1
 * for the whole JVM, and the settings of the CipherClient stand-in point at it.
 */
public class AppProcess extends ExternalResource {

	/** The stand-in bank, started once: ServiceUrls reads its bases once per JVM. */
	public static synchronized BankServer bank() throws IOException {
		BankServer server = BankServer.running();
		if (server == null) {
			File data = File.createTempFile("bank-data", ".json");
			Files.copy(Paths.get("stubs/bank-data.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
			server = BankServer.start(0, data.getPath());
			String base = "http://127.0.0.1:" + server.port();
			File settings = File.createTempFile("cipher", ".properties");
			try (FileWriter out = new FileWriter(settings)) {
				for (String line : Files.readAllLines(Paths.get("stubs/cipher.properties"))) {
					out.write(line.replaceAll("http://127\\.0\\.0\\.1:\\d+", base) + "\n");
				}
			}
			System.setProperty("cipher.settings", settings.getPath());
		}
		return server;
	}

	@Override
	protected void before() throws IOException {
		bank();
		AndroidKeyStoreProvider.install();
		for (Object scheduler : new Object[]{BillReminderScheduler.getInstance(), ChequeReminderScheduler.getInstance(), LoanReminderScheduler.getInstance()}) {
			set(scheduler, "context", HamrahBankAnsarApplication.getContext());
			set(scheduler, "database", HamrahBankAnsarApplication.getInstance().getDatabase());
		}
	}

	@Override
	protected void after() {
		long end = System.nanoTime() + 30_000_000_000L;
		while (appCodeRunning() && System.nanoTime() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		clear(Picasso.class, "singleton");
		clear(BankService.class, "instance");
		clear(RestClient.class, "instance");
		clear(JobManager.class, "instance");
		for (JobApi api : JobApi.values()) api.invalidateCachedProxy();
	}

	/** Whether a thread other than the test's is in the app's code (a task still running). */
	static boolean appCodeRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) continue;
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.ellevio.mobilebankansar.") || frame.getClassName().startsWith("com.app.")) return true;
			}
		}
		return false;
	}

	private static void clear(Class<?> type, String name) {
		set(type, name, null);
	}

	/** Sets the field of the object (a static one when given the class). */
	private static void set(Object owner, String name, Object value) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner instanceof Class ? null : owner, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
