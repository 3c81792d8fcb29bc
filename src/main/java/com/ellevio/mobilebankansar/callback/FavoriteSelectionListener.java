/*
 * Single callback that reports a category string together with a selected int.
 */
package com.ellevio.mobilebankansar.callback;

public interface FavoriteSelectionListener {
    void setSelection(String category, int selected);
}
