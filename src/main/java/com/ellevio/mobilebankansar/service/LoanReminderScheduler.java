/*
 * Turns a fired loan reminder job into a push notification. showReminder looks up the installment
 * by id and posts its loan number, unpaid amount and pay date, then returns true. It returns false
 * when no row exists or any step throws. createNewReminder and cancelJob wrap LoanReminderJob
 * scheduling and JobManager cancellation; nothing is rescheduled here.
 */
package com.ellevio.mobilebankansar.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

/**
 * Singleton that shows a reminder for a loan installment; the stored installment stays for its
 * other reminders.
 */
public final class LoanReminderScheduler {

    private final Context context = HamrahBankAnsarApplication.getContext();
    private final HamrahBankAnsarDatabase database = HamrahBankAnsarApplication.getInstance().getDatabase();
    private static final LoanReminderScheduler instance = new LoanReminderScheduler();

    private LoanReminderScheduler() {

    }

    public static LoanReminderScheduler getInstance() {
        return instance;
    }

    public int createNewReminder(int id, long start) {
        AppUtils.logDebug("loan createNewReminder");
        return LoanReminderJob.scheduleJob(id, start);
    }

    public void cancelJob(int job_id) {
        JobManager.instance().cancel(job_id);
    }

    public boolean showReminder(int id) {
        AppUtils.logDebug("loan showReminder");
        try {
            boolean is_ok = true;
            List<LoanInstallmentRoom> list = database.loanInstallmentDao().selectById(id);
            // Only the first matching row is used; an empty result skips the notification.
            if (list.size() > 0) {
                LoanInstallmentRoom loanInstallmentRoom = list.get(0);
                String message = "تسهیلات به شماره: " + loanInstallmentRoom.getLoan_number();
                // The unpaid amount is concatenated as is, without the thousands separator the
                // cheque reminder applies. Its currency suffix is a literal rather than a string
                // resource.
                message += "\n" + "قابل پرداخت: " + loanInstallmentRoom.getUnpaid_amount() + " ریال";
                message += "\n" + "تاریخ سررسید: " + loanInstallmentRoom.getPay_date();
                // The row is kept after notifying, so the installment's later reminders find it.
                AppUtils.showPushNotification(new PushNotificationHandler(context, "یادآور تسهیلات", message));

                return is_ok;
            }
            return false;
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the job sees only false.
            AppUtils.logException(e);
        }
        return false;
    }

}
