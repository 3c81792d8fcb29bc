package com.ellevio.mobilebankansar.callback;

/**
 * Selection callback: onItemSelected passes the chosen item's id, and onItemIndexSelected also
 * passes the chosen position.
 */
public interface ItemSelectedListener {
    void onItemSelected(String itemId);

    void onItemIndexSelected(String value, int index);
}
