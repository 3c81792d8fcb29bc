/*
 * Process-wide Android application object. onCreate publishes the singleton, caches system
 * services, installs a default uncaught-exception handler, and configures image loading, jobs,
 * analytics and push. It then seeds default dashboard and PFM category rows and migrates stored
 * secrets. Other code reaches it through getInstance or getContext, which work only after onCreate
 * has set instance. The Room database is built lazily on the first getDatabase call and is shared
 * by seeding, dashboard sync and the transaction check. closeSession and checkForTransactions hand
 * their work to TaskRunner background tasks, which read the DB_SECURE preferences and call
 * BankService for logout or transaction lookups.
 */
package com.ellevio.mobilebankansar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.ChangeLogNewBean;
import com.ellevio.mobilebankansar.model.CurrencyBean;
import com.ellevio.mobilebankansar.model.DatabaseHelper;
import com.ellevio.mobilebankansar.model.PFMNotification;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.service.HamrahBankAnsarNotificationOpenedHandler;
import com.ellevio.mobilebankansar.service.HamrahBankAnsarNotificationReceivedHandler;
import com.ellevio.mobilebankansar.service.JobCreator;
import com.ellevio.mobilebankansar.service.PfmScheduler;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.EncryptionMigrator;
import com.ellevio.mobilebankansar.utils.ChangeLogProvider;
import com.ellevio.mobilebankansar.utils.Migrations;
import com.ellevio.mobilebankansar.utils.PRNGFixes;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.onesignal.OneSignal;
import com.squareup.picasso.Cache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.idik.lib.cipher.so.CipherClient;

public final class HamrahBankAnsarApplication extends MultiDexApplication {

	/**
	 * Set in onCreate. Before that, getInstance returns null and getContext throws a
	 * NullPointerException.
	 */
	private static HamrahBankAnsarApplication instance;
	private InputMethodManager inputMethodManager;
	private NotificationManager notificationManager;
	private AutofillManager autofillManager;
	private PowerManager powerManager;
	private ActivityManager activityManager;
	private ConnectivityManager connectivityManager;
	private WindowManager windowManager;
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	private DatabaseHelper databaseHelper;
	private RoomDatabase roomDatabase;
	public Location lastLocation;
	public String message = "";
	public ArrayList<CurrencyBean> currencies = new ArrayList<>();

	public static HamrahBankAnsarApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * Implemented in the native library loaded by the static block; if that load failed, calling
	 * it throws UnsatisfiedLinkError.
	 */
	public native String random();

	static {
		// A load failure is only logged, so the class still initialises.
		try {
			System.loadLibrary("hamrahbankansarlib");
		} catch (Exception | UnsatisfiedLinkError e) {
			AppUtils.logException(e);
		}
	}

	private void initCountly() {
		try {
			// The server URL and app key are CipherClient values passed through
			// AppUtils.decryptWithRandomKey. Any exception during setup is logged, and the rest of
			// onCreate still runs.
			Countly
				.sharedInstance()
				.init(this, AppUtils.decryptWithRandomKey(CipherClient.countly()), AppUtils.decryptWithRandomKey(CipherClient.countlykey()), null);
			Countly.sharedInstance().setViewTracking(true);
			Countly.sharedInstance().enableCrashReporting();
			Countly.sharedInstance().setLoggingEnabled(false);
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * closeSession clears this just before it logs out.
	 */
	public boolean sessionActive = false;

	/**
	 * Does nothing while the screen is on and the app is in the foreground. Otherwise a background
	 * task polls once a second. If the app returns before the limit, the task stops and nothing
	 * else happens. If the limit is reached, it clears sessionActive, logs out through BankService
	 * and finishes every activity in the task's affinity.
	 */
	public void closeSession(Activity activity) {
		AppUtils.logDebug("closeAppSession 1");
		if (!AppUtils.isScreenOn() || !AppUtils.isAppInForeground(activity)) {
			TaskRunner.execute(new BackgroundTask() {
				@Override
				public void run() {
					boolean shouldCloseSession = false;
					// SCREEN_TIMEOUT defaults to 0, which gives the minimum limit of 60 polls.
					int timeout = getSecurePreferences().getInt("SCREEN_TIMEOUT", 0);
					int loopCount = 0;
					// Wait for the app to come back to the foreground; give up after the screen timeout.
					while (true) {
						try {
							AppUtils.logDebug("closeAppSession 4");
							boolean isAppInForeground = AppUtils.isAppInForeground(activity);
							AppUtils.logDebug("isAppInForeground = " + isAppInForeground);
							if (isAppInForeground) {
								AppUtils.logDebug("closeAppSession 5");
								break;
							}
							Thread.sleep(1000);
							loopCount++;
							// The limit is timeout*15+60 one-second polls. For example,
							// SCREEN_TIMEOUT 4 gives 4*15+60 = 120 polls, about two minutes, and 0
							// gives 60 seconds.
							if (loopCount >= (timeout * 15) + 60) {
								AppUtils.logDebug("closeAppSession 6");
								shouldCloseSession = true;
								break;
							}
						} catch (Exception e) {
							// Any exception, including interruption of the sleep, is logged and
							// polling continues.
							AppUtils.logException(e);
						}
					}
					if (shouldCloseSession) {
						try {
							sessionActive = false;
							// If logout throws ServiceException, finishAffinity is skipped, but
							// sessionActive has already been set to false.
							BankService.getInstance(activity).logout();
							activity.finishAffinity();
						} catch (ServiceException e) {
							AppUtils.logException(e);
						}
					}
				}
			});
		}
	}

	/**
	 * A flag that callers set through setInForeground. closeSession does not read it and asks
	 * AppUtils.isAppInForeground instead.
	 */
	private boolean inForeground = false;

	public boolean isInForeground() {
		return inForeground;
	}

	public void setInForeground(boolean inForeground) {
		this.inForeground = inForeground;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here makes classes in secondary dex files loadable before onCreate
		// runs.
		MultiDex.install(this);
	}

	/**
	 * Null below API 23, because onCreate fetches it only from Marshmallow on, and null before
	 * onCreate.
	 */
	public FingerprintManager getFingerprintManager() {
		return fingerprintManager;
	}

	public KeyguardManager getKeyguardManager() {
		return keyguardManager;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	/**
	 * Null below API 26, because onCreate fetches it only from Oreo on.
	 */
	public AutofillManager getAutofillManager() {
		return autofillManager;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public InputMethodManager getInputMethodManager() {
		return inputMethodManager;
	}

	/**
	 * Builds the Room database once and reuses it. The method is synchronized, so concurrent first
	 * calls from background tasks create a single instance. Main-thread queries are allowed, which
	 * lets onCreate's seeding query directly. The listed migrations run on upgrade. A version step
	 * with no matching migration drops and recreates the tables, which loses the stored rows.
	 */
	public synchronized HamrahBankAnsarDatabase getDatabase() {
		if (roomDatabase == null) {
			roomDatabase = Room.databaseBuilder(getApplicationContext(), HamrahBankAnsarDatabase.class, "hamrahbankansar.db")
				.allowMainThreadQueries()
				.fallbackToDestructiveMigration()
				.addMigrations(
					Migrations.FIRST,
					Migrations.SECOND,
					Migrations.THIRD,
					Migrations.FOURTH,
					Migrations.FIFTH
				)
				.build();
		}
		return (HamrahBankAnsarDatabase) roomDatabase;
	}

	/**
	 * Creates one DatabaseHelper on the application context on the first call and returns that
	 * same object on later calls.
	 */
	@Deprecated
	public synchronized DatabaseHelper getLegacyDatabaseHelper() {
		if (databaseHelper == null) {
			synchronized (HamrahBankAnsarApplication.class) {
				if (databaseHelper == null) {
					databaseHelper = new DatabaseHelper(getApplicationContext());
				}
			}
		}
		return databaseHelper;
	}

	/** The app's regular font (sans.ttf), as the calendar wheels use it. */
	public Typeface getTypeface() {
		return AppUtils.getSansTypeface(this);
	}

	public PowerManager getPowerManager() {
		return powerManager;
	}

	public ActivityManager getActivityManager() {
		// Unlike the other getters, this fetches the service on every call and overwrites the
		// cached field.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager;
	}

	public SharedPreferences getSecurePreferences() {
		// SCREEN_TIMEOUT and PFM are read from this private DB_SECURE file.
		return getSharedPreferences("DB_SECURE", MODE_PRIVATE);
	}

	public String getVersionName() {
		// Returned only when the package lookup fails.
		String versionName = "4.7.1";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.logException(e);
		}
		return versionName;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, so the code below and any callbacks it triggers can use getInstance and
		// getContext.
		instance = this;

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			autofillManager = getSystemService(AutofillManager.class);
		}

		AppUtils.checkGooglePlayServices(null);

		// Replaces the default handler for every thread; throwables reaching it are passed to
		// AppUtils.logException, then to the previous default handler.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				AppUtils.logException(throwable);
				// Chaining to the previous handler keeps the platform's default handling after
				// logging. If there was no prior handler, the throwable is only logged.
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, throwable);
				}
			}
		});

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
		}

		Picasso.Builder builder = new Picasso.Builder(this);
		// The downloader's disk cache gets Integer.MAX_VALUE bytes as its size limit. Cache.NONE
		// disables Picasso's memory cache, so each image load goes to disk or the network.
		builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
		builder.memoryCache(Cache.NONE);
		Picasso built = builder.build();
		built.setIndicatorsEnabled(false);
		built.setLoggingEnabled(false);
		// setSingletonInstance throws if a Picasso singleton already exists, so it has to run
		// before any other code obtains Picasso.
		Picasso.setSingletonInstance(built);

		// Registers JobCreator, which turns scheduled job tags into job instances when they run.
		JobManager.create(this).addJobCreator(new JobCreator());

		initCountly();
		// Pushes reach HamrahBankAnsarNotificationExtenderService (declared with OneSignal's
		// NotificationExtender action), which keeps them in the inbox and posts the notification.
		OneSignal.startInit(this)
			.setNotificationOpenedHandler(new HamrahBankAnsarNotificationOpenedHandler())
			.setNotificationReceivedHandler(new HamrahBankAnsarNotificationReceivedHandler())
			.init();
		PRNGFixes.apply();
		// This needs the database, so getDatabase builds it here on the main thread during
		// startup.
		seedDefaultSettings();
		// Secrets kept in the older AES format move to the keystore; on a fresh install (no user
		// yet) this only records that there is nothing to move.
		new EncryptionMigrator(this).migrateEncryption();

		MultiDex.install(this);
	}

	public int getVersionCode() {
		// Returned only when the package lookup fails.
		int versionCode = 471;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.logException(e);
		}
		return versionCode;
	}

	public ArrayList<ChangeLogNewBean> getChangeLogs() {
		return ChangeLogProvider.getChangeLogs(getContext());
	}

	/**
	 * Returns at once unless the PFM preference is true. Otherwise it cancels the PFM scheduled
	 * job and, 30000 ms (30 seconds) later, runs a background task. That task fetches today's
	 * transactions for each PFM-enabled deposit and posts one PFM notification listing all of
	 * them.
	 */
	public void checkForTransactions() {
		if (!getSecurePreferences().getBoolean("PFM", false)) {
			return;
		}
		PfmScheduler.getInstance().cancelJob();
		// Look for today's transactions on PFM-enabled deposits after a short delay.
		TaskRunner.executeDelayed(new BackgroundTask() {
			@Override
			public void run() {
				try {
					AppUtils.logDebug("checkForTransactions 2");
					// Without a logged-in session, no request is made and no notification is
					// shown.
					if (BankService.getInstance(getContext()).getSession() == null) {
						return;
					}
					List<DepositRoom> depositRooms = getDatabase().depositDao().selectPfmEnableds();
					String[] numbers = new String[depositRooms.size()];
					for (int i = 0; i < depositRooms.size(); i++) {
						numbers[i] = depositRooms.get(i).getNumber();
					}
					ArrayList<TransactionRoom> transactions = new ArrayList<>();
					for (String number : numbers) {
						AppUtils.logDebug("checkForTransactions 3");
						// A deposit whose request fails is logged and skipped, so the remaining
						// deposits are still queried.
						try {
							// Today's Jalali date is used as both the start and the end of the
							// range, so only today's transactions are fetched.
							PersianDate persianDate = new com.ellevio.mobilebankansar.utils.PersianDate();
							String dateJalali = persianDate.getJalaliDate();
							transactions.addAll(
								BankService.getInstance(getContext())
									.getTransactions(
										number,
										AppUtils.convertJalaliDateString(dateJalali),
										AppUtils.convertJalaliDateString(dateJalali),
										true
									)
							);
						} catch (ServiceException e) {
							AppUtils.logException(e);
						}
					}
					AppUtils.logDebug("checkForTransactions 4");
					// Nothing is posted when no transactions were found, which includes the case
					// where no deposit has PFM enabled.
					if (transactions.size() == 0) {
						return;
					}
					AppUtils.logDebug("checkForTransactions 5");
					AppUtils.showPfmNotification(
						new PFMNotification(
							transactions,
							getString(R.string.app_name),
							getString(R.string.pfm_desc),
							HamrahBankAnsarApplication.this
						)
					);
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			}
		}, 30000);
	}

	public void seedDefaultSettings() {
		// Each table is seeded only when it is empty, so running this on every start inserts the
		// defaults once. There are six service entries with third values "1" to "6", and the
		// currency entry is the only one created disabled.
		if (getDatabase().dashboardSettingDao().selectServices().size() == 0) {
			List<DashboardSettingRoom> dashboardSettingRooms = new ArrayList<>();
			dashboardSettingRooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_charge), "1", true));
			dashboardSettingRooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_transfer), "2", true));
			dashboardSettingRooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_card), "3", true));
			dashboardSettingRooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_bill), "4", true));
			dashboardSettingRooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_penalty), "5", true));
			dashboardSettingRooms.add(new DashboardSettingRoom(DashboardSettingRoom.Type.SERVICE.name(), getString(R.string.dashboard_currency), "6", false));
			getDatabase().dashboardSettingDao().insert(dashboardSettingRooms);
		}

		// One UNKNOWN row with an empty colour comes first, followed by four IN and eleven OUT
		// categories, each with a hex colour.
		if (getDatabase().pfmCategoryDao().select().size() == 0) {
			List<PFMCategoryRoom> pfmCategoryRooms = new ArrayList<>();
			pfmCategoryRooms.add(new PFMCategoryRoom(PFMCategoryRoom.Type.UNKNOWN.toString(), PFMCategoryRoom.Type.UNKNOWN.name(), ""));
			pfmCategoryRooms.add(new PFMCategoryRoom("حقوق و مزایا", PFMCategoryRoom.Type.IN.name(), "#800000"));
			pfmCategoryRooms.add(new PFMCategoryRoom("بستانکاری", PFMCategoryRoom.Type.IN.name(), "#f58231"));
			pfmCategoryRooms.add(new PFMCategoryRoom("کار پاره وقت", PFMCategoryRoom.Type.IN.name(), "#bfef45"));
			pfmCategoryRooms.add(new PFMCategoryRoom("پس\u200cانداز", PFMCategoryRoom.Type.IN.name(), "#f032e6"));
			pfmCategoryRooms.add(new PFMCategoryRoom("اجاره مسکن", PFMCategoryRoom.Type.OUT.name(), "#9A6324"));
			pfmCategoryRooms.add(new PFMCategoryRoom("حمل و نقل", PFMCategoryRoom.Type.OUT.name(), "#3cb44b"));
			pfmCategoryRooms.add(new PFMCategoryRoom("خوراک", PFMCategoryRoom.Type.OUT.name(), "#ffd8b1"));
			pfmCategoryRooms.add(new PFMCategoryRoom("پوشاک", PFMCategoryRoom.Type.OUT.name(), "#fffac8"));
			pfmCategoryRooms.add(new PFMCategoryRoom("تحصیل", PFMCategoryRoom.Type.OUT.name(), "#aaffc3"));
			pfmCategoryRooms.add(new PFMCategoryRoom("قبوض", PFMCategoryRoom.Type.OUT.name(), "#e6beff"));
			pfmCategoryRooms.add(new PFMCategoryRoom("اقساط", PFMCategoryRoom.Type.OUT.name(), "#a9a9a9"));
			pfmCategoryRooms.add(new PFMCategoryRoom("بدهکاری", PFMCategoryRoom.Type.OUT.name(), "#911eb4"));
			pfmCategoryRooms.add(new PFMCategoryRoom("درمانی", PFMCategoryRoom.Type.OUT.name(), "#000075"));
			pfmCategoryRooms.add(new PFMCategoryRoom("تفریحات", PFMCategoryRoom.Type.OUT.name(), "#808000"));
			pfmCategoryRooms.add(new PFMCategoryRoom("شارژها", PFMCategoryRoom.Type.OUT.name(), "#469990"));
			getDatabase().pfmCategoryDao().insert(pfmCategoryRooms);
		}
	}

	/**
	 * Handles deposits, cards and loans in turn. For each, the chosen dashboard rows are kept only
	 * if there is exactly one. With zero or several, they are deleted and the first stored item is
	 * chosen instead. For example, two chosen cards are both deleted, and the first row from
	 * cardDao().select() becomes the only chosen card. If the source table is empty, nothing is
	 * inserted and nothing stays chosen.
	 */
	public void syncDashboardSettings() {
		List<DashboardSettingRoom> depositDashboardSettings = getDatabase().dashboardSettingDao().selectChosenDeposits();
		if (depositDashboardSettings.size() != 1) {
			getDatabase().dashboardSettingDao().delete(depositDashboardSettings);
			List<DepositRoom> deposits = getDatabase().depositDao().select();
			if (deposits.size() > 0) {
				DepositRoom deposit = deposits.get(0);
				getDatabase().dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.DEPOSIT.name(), deposit.getNumber(), deposit.getType().toString(), true));
			}
		}

		List<DashboardSettingRoom> cardDashboardSettings = getDatabase().dashboardSettingDao().selectChosenCards();
		if (cardDashboardSettings.size() != 1) {
			getDatabase().dashboardSettingDao().delete(cardDashboardSettings);
			List<CardRoom> cards = getDatabase().cardDao().select();
			if (cards.size() > 0) {
				CardRoom card = cards.get(0);
				getDatabase().dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.CARD.name(), card.getPan(), card.getType().toString(), true));
			}
		}

		List<DashboardSettingRoom> loanDashboardSettings = getDatabase().dashboardSettingDao().selectChosenLoans();
		if (loanDashboardSettings.size() != 1) {
			getDatabase().dashboardSettingDao().delete(loanDashboardSettings);
			List<LoanRoom> loans = getDatabase().loanDao().select();
			if (loans.size() > 0) {
				// Loans choose the first ACTIVE loan rather than the first loan. If no loan is
				// active, none is chosen.
				for (LoanRoom loan : loans) {
					if (loan.getStatus() == LoanRoom.Status.ACTIVE) {
						getDatabase().dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.LOAN.name(), loan.getLoanNumber(), loan.getType().toString(), true));
						break;
					}
				}
			}
		}
	}
}
