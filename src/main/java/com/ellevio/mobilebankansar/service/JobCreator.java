package com.ellevio.mobilebankansar.service;

import com.evernote.android.job.Job;

/**
 * Maps the tags the reminder schedulers give their job requests to the jobs that run them.
 */
public class JobCreator implements com.evernote.android.job.JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "BillJob":
                return new BillReminderJob();
            case "ChequeJob":
                return new ChequeReminderJob();
            case "LoanJob":
                return new LoanReminderJob();
            case "PFMJob":
                return new PfmJob();
            default:
                return null;
        }
    }

}
