/*
 * Callback that receives the clicked View together with its int position.
 */
package com.ellevio.mobilebankansar.callback;

import android.view.View;

public interface RecyclerOnItemClickListener {
    void onItemClick(View view, int position);
}
