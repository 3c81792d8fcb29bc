/*
 * Receives the clicked View together with its int position.
 */
package com.ellevio.mobilebankansar.callback;

import android.view.View;

public interface ItemViewClickListener {

    void onItemViewClick(View view, int position);
}
