package com.ellevio.mobilebankansar.callback;

/**
 * Selection callback: onItemSelected2 passes a bank name, and onItemIndexSelected also passes the
 * chosen position.
 */
public interface ItemSelectedListener {
    void onItemSelected2(String bankName);

    void onItemIndexSelected(String value, int index);
}
