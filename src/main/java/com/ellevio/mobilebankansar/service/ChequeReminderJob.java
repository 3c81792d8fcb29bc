/*
 * Builds an exact one-off job that carries a cheque page id under EXTRA_ID. When that job runs,
 * the id goes to ChequeReminderScheduler.showReminder, and its boolean becomes SUCCESS or FAILURE.
 */
package com.ellevio.mobilebankansar.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.ellevio.mobilebankansar.utils.AppUtils;

public final class ChequeReminderJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        PersistableBundleCompat bundle = params.getExtras();
        // Without the extra, getInt yields -1, so the run fails before any lookup.
        int pageId = bundle.getInt("EXTRA_ID", -1);
        if (pageId < 0) {
            return Job.Result.FAILURE;
        }
        AppUtils.logDebug("cheque onRunJob");
        if(ChequeReminderScheduler.getInstance().showReminder(pageId)) {
            return Job.Result.SUCCESS;
        }
        return Job.Result.FAILURE;
    }

    static int scheduleJob(int pageId, long reminderTime) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("EXTRA_ID", pageId);
        AppUtils.logDebug("cheque schedule");
        // The delay is at least 1 ms: a reminder time that has already passed makes the job fire
        // almost immediately.
        long delay = Math.max(1, reminderTime - System.currentTimeMillis());
        // Update-current is off, so pending jobs under the same tag are not replaced. The int
        // returned by schedule() is the job id used for cancelling.
        return new JobRequest.Builder("ChequeJob")
                .setExact(delay)
                .setExtras(extras)
                .setUpdateCurrent(false)
                .build()
                .schedule();
    }

}
