/*
 * Runs when a bill reminder job fires. It loads the favorite bill and cancels every job id stored
 * with it. If the bill repeats, it schedules the next job, advances the stored date and saves the
 * new id list, then posts a notification. createNewReminder and cancelJob wrap BillReminderJob
 * scheduling and JobManager cancellation. The singleton reuses one favoriteRoom field, so each
 * showReminder call overwrites the record the previous call loaded.
 */
package com.ellevio.mobilebankansar.service;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BillReminderScheduler {

    private final Context context = HamrahBankAnsarApplication.getContext();
    private final HamrahBankAnsarDatabase database = HamrahBankAnsarApplication.getInstance().getDatabase();
    private static final BillReminderScheduler instance = new BillReminderScheduler();

    private FavoriteRoom favoriteRoom;

    private BillReminderScheduler() {}

    public static BillReminderScheduler getInstance() {
        return instance;
    }

    public int createNewReminder(int id, long start) {
        AppUtils.logDebug("bill createNewReminder");
        return BillReminderJob.scheduleJob(id, start);
    }

    public void cancelJob(int job_id) {
        JobManager.instance().cancel(job_id);
    }

    public boolean showReminder(int id) {
        AppUtils.logDebug("bill showReminder");
        try {
            boolean is_ok = true;
            List<FavoriteRoom> list = database.favoriteDao().selectById(id);
            // An id with no row returns false, with no job changes and no notification.
            if (list.size() > 0) {
                favoriteRoom = list.get(0);
                ArrayList<Object> job_ids;
                // Gson decodes the numbers in a raw ArrayList's JSON as Double, which is why each
                // id is cast to double before int. The null check covers a stored value that
                // decodes to nothing.
                job_ids = new Gson().fromJson(favoriteRoom.getReminderJobIds(), ArrayList.class);
                if (job_ids != null && job_ids.size() > 0) {
                    AppUtils.logDebug("bill_reminder : old jobs2 = " + job_ids.toString());
                    for (int i = 0; i < job_ids.size(); i++)
                        BillReminderScheduler.getInstance().cancelJob((int) ((double) job_ids.get(i)));
                }
                if (favoriteRoom.getRepeatInterval() != 0) {
                    List<Integer> new_job_ids = new ArrayList<>();
                    PersianDate persianDate = new PersianDate();
                    // The stored date must have three numeric parts split on "/", read as Persian
                    // year, month and day. Fewer parts or non-numbers throw and end in the catch,
                    // which returns false.
                    final String[] dateParts = favoriteRoom.getReminderDate().split("/");
                    persianDate.setPersianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
                    long start = persianDate.getCalendar().getTimeInMillis();
                    // Converting to Long first keeps the product in long: 30 days gives
                    // 2,592,000,000 ms, which is past int's range. The next reminder is the stored
                    // date plus the interval, not now plus the interval.
                    long duration = Long.valueOf(favoriteRoom.getRepeatInterval()) * 24 * 60 * 60 * 1000L;
                    long reminderDate = start + duration;
                    AppUtils.logDebug("bill_reminder : start time2 = " + String.valueOf(start));
                    AppUtils.logDebug("bill_reminder : reminderTime2 = " + String.valueOf((reminderDate)));
                    // Only this new job's id is kept. The old ids were cancelled above, so the
                    // saved list replaces them.
                    int job_id = BillReminderScheduler.getInstance().createNewReminder(favoriteRoom.getId(), reminderDate);
                    AppUtils.logDebug("bill_reminder : job_id2 = " + String.valueOf(job_id));
                    new_job_ids.add(job_id);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(reminderDate);
                    String nextReminderDate = new PersianDate(calendar).getPersianDateString();
                    AppUtils.logDebug("bill_reminder : nextReminderDate2 = " + String.valueOf(nextReminderDate));
                    // Storing the advanced date makes the next run count its interval from this
                    // occurrence.
                    favoriteRoom.setReminderDate(nextReminderDate);
                    favoriteRoom.setReminderJobIds(new Gson().toJson(new_job_ids));
                    AppUtils.logDebug("bill_reminder : updated favoriteRomm2 = " + new Gson().toJson(favoriteRoom));
                    database.favoriteDao().update(favoriteRoom);
                }
                // When a repeat was scheduled, the notification built below shows the already
                // advanced date.
                String message = "مهلت پرداخت قبض " + AppUtils.getBillType(favoriteRoom.getNumber()).toString() + " با شناسه : " + favoriteRoom.getNumber() + " می باشد.";
                BillType type = AppUtils.getBillType(favoriteRoom.getNumber());
                int billReminderType = 0;
                // Power and water bills get reminder type 1; every other bill type keeps 0.
                if (type == BillType.POWER || type == BillType.WATER) {
                    billReminderType = 1;
                }
                AppUtils.showBillReminderNotification(new BillReminderNotification(context, "یادآور قبض", message, favoriteRoom.getNumber(), type.toString(), favoriteRoom.getReminderDate(), billReminderType));
                return is_ok;
            }
            return false;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }
}
