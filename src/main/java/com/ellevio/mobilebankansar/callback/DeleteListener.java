/*
 * Delete callback whose single int argument carries a type that the implementer interprets.
 */
package com.ellevio.mobilebankansar.callback;

public interface DeleteListener {

    void onDelete(int type);
}
