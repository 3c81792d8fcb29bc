package com.ellevio.mobilebankansar.widget.dynamicPass;

import com.ellevio.mobilebankansar.error.ServiceException;

/**
 * Result of a dynamic password request, given on the UI thread.
 */
public interface DynamicPassCallback {

    /**
     * The bank has sent the password to the card holder.
     */
    void onSuccess();

    void onError(ServiceException e);
}
