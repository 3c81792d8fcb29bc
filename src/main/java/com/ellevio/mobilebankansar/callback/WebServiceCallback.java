/*
 * Receives either a RestClient WSResponse through onResponse or an IOException through onError.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.utils.RestClient.WSResponse;

import java.io.IOException;

public interface WebServiceCallback {

    void onResponse(WSResponse response);

    void onError(IOException e);
}
