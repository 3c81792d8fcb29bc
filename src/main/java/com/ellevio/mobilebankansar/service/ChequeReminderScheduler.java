/*
 * Turns a fired cheque reminder job into a push notification. showReminder loads the cheque page
 * by id and, if found, posts its number, amount, date and description, then returns true. Unlike
 * the bill reminder, it schedules nothing further and writes nothing back. createNewReminder and
 * cancelJob wrap ChequeReminderJob scheduling and JobManager cancellation.
 */
package com.ellevio.mobilebankansar.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

public final class ChequeReminderScheduler {

    private final Context context = HamrahBankAnsarApplication.getContext();
    private final HamrahBankAnsarDatabase database = HamrahBankAnsarApplication.getInstance().getDatabase();
    private static final ChequeReminderScheduler instance = new ChequeReminderScheduler();

    private ChequeReminderScheduler() {

    }

    public static ChequeReminderScheduler getInstance() {
        return instance;
    }

    public int createNewReminder(int id, long start) {
        AppUtils.logDebug("cheque createNewReminder");
        return ChequeReminderJob.scheduleJob(id, start);
    }

    public void cancelJob(int job_id) {
        JobManager.instance().cancel(job_id);
    }

    public boolean showReminder(int id) {
        AppUtils.logDebug("cheque showReminder");
        try {
            boolean is_ok = true;
            // A missing row yields false, which the job reports as FAILURE.
            List<ChequePageRoom> list = database.chequePageDao().selectById(id);
            if (list.size() > 0) {
                ChequePageRoom chequePageRoom = list.get(0);
                String message = "برگه چک به شماره: " + chequePageRoom.getNumber();
                // The amount is formatted with thousands separators and followed by the app's rial
                // string resource.
                message += "\n" + "مبلغ چک: " + AppUtils.formatWithThousandsSeparator(chequePageRoom.getReminder_amount()) + " " + context.getString(R.string.rial);
                message += "\n" + "تاریخ برگه چک: " + chequePageRoom.getReminder_cheque_time();
                message += "\n" + "توضیحات: " + chequePageRoom.getReminder_desc();
                AppUtils.showPushNotification(new PushNotificationHandler(context, "یادآور برگه چک", message));

               return is_ok;
            }
            return false;
        } catch (Exception e) {
            // Any exception while reading the row or building the message is logged and gives
            // false.
            AppUtils.logException(e);
        }
        return false;
    }

}
