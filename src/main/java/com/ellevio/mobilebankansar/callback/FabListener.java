/*
 * Pair of no-argument callbacks, hide and show, each defined by the implementer.
 */
package com.ellevio.mobilebankansar.callback;

public interface FabListener {

    void hide();

    void show();
}
