/*
 * Page callbacks for reaching the top or the bottom and for removing the item at a position.
 */
package com.ellevio.mobilebankansar.callback;

public interface PageActionListener {

    void onTop();

    void onBottom();

    void onItemRemoved(int position);
}
