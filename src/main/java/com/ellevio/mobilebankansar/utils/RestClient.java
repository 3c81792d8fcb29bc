/*
 * A single shared OkHttp client that sends blocking POST requests with caller-supplied headers.
 * Each request returns the response body and status code, or null when the call fails with an
 * IOException.
 */
package com.ellevio.mobilebankansar.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestClient {

	private static RestClient instance = null;
	private OkHttpClient client;

	/**
	 * Lazily creates the single instance on first use, with no locking around creation.
	 */
	public static RestClient getInstance() {
		if (instance == null) {
			instance = new RestClient();
		}
		return instance;
	}

	/**
	 * Connection setup may take up to 15 s, and each read or write may take up to 60 s, before the
	 * call fails.
	 */
	private RestClient() {

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(60000,TimeUnit.MILLISECONDS);
		builder.readTimeout(60000, TimeUnit.MILLISECONDS);
		client = builder.build();

	}

	/**
	 * Synchronized on the shared instance, so only one request runs at a time. execute() blocks
	 * the calling thread until the response arrives.
	 */
	public synchronized WSResponse runPost(String url, RequestBody requestBody, ArrayList<WSParameter> wsParameterArrayList) {

		WSResponse result;

		final Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.post(requestBody);
		// addHeader keeps duplicates, so the same key given twice sends two header values.
		for (WSParameter wsParameter: wsParameterArrayList) builder.addHeader(wsParameter.key,wsParameter.value);
		final Request request = builder.build();

		try {
            Response response = client.newCall(request).execute();
			// Non-2xx statuses still return a WSResponse carrying that code. Only an IOException
			// gives null.
			result = new WSResponse(response.body().string(), response.code());
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A plain holder for the full body text and the HTTP status code.
	 */
	public static class WSResponse {
		public String body;
		public int code;

		public WSResponse(String body, int code) {
			this.body = body;
			this.code = code;
		}
	}

	/**
	 * One header name and value added to the outgoing request.
	 */
	public static class WSParameter {
		public String key;
		public String value;

		public WSParameter(String key,String value) {
			this.key = key;
			this.value = value;
		}
	}

}
