/*
 * Builds an exact one-off job that carries a loan installment id under EXTRA_ID. When that job
 * runs, the id goes to LoanReminderScheduler.showReminder, and its boolean becomes SUCCESS or
 * FAILURE.
 */
package com.ellevio.mobilebankansar.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.ellevio.mobilebankansar.utils.AppUtils;

public final class LoanReminderJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        PersistableBundleCompat bundle = params.getExtras();
        // An absent extra reads as -1, so the run fails without a lookup.
        int pageId = bundle.getInt("EXTRA_ID", -1);
        if (pageId < 0) {
            return Job.Result.FAILURE;
        }
        AppUtils.logDebug("loan onRunJob");
        if(LoanReminderScheduler.getInstance().showReminder(pageId)) {
            return Job.Result.SUCCESS;
        }
        return Job.Result.FAILURE;
    }

    static int scheduleJob(int pageId, long reminderTime) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("EXTRA_ID", pageId);
        // The delay is floored at 1 ms, so a reminder time in the past schedules the job to run
        // right away.
        long delay = Math.max(1, reminderTime - System.currentTimeMillis());
        AppUtils.logDebug("loan schedule");
        // Update-current is off, so earlier pending jobs with this tag survive. The id returned by
        // schedule() is what later cancellation needs.
        return new JobRequest.Builder("LoanJob")
                .setExact(delay)
                .setExtras(extras)
                .setUpdateCurrent(false)
                .build()
                .schedule();
    }

}
