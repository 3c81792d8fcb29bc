/*
 * Holds the service endpoint URLs as constants, built once when the class initialises. Two base
 * addresses are decrypted from CipherClient values with AppUtils.decryptWithRandomKey, and each
 * endpoint appends a fixed path to one of them.
 */
package com.ellevio.mobilebankansar;

import com.ellevio.mobilebankansar.utils.AppUtils;

import net.idik.lib.cipher.so.CipherClient;

public final class ServiceUrls {

	public static final String webServiceBase = AppUtils.decryptWithRandomKey(CipherClient.wsbase());
	public static final String branchBase = AppUtils.decryptWithRandomKey(CipherClient.branchbase());

	public static final String globalSmsUrl = webServiceBase + "/smsreciever/global";
	public static final String checkVersionUrl = webServiceBase + "/smsreciever/checkVersion";

	public static final String publicServiceUrl = webServiceBase + "/publicserviceV2.0/";
	public final static String mobileUrl = branchBase + "/Mobile/";
}
