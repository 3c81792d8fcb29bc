/*
 * Builds request payload strings from an ordered parameter list. Callers add parameters and may
 * set the channel id and device, then call one marshal method. Each marshal method joins the
 * parameters with commas and encrypts them with the RSA, ECC or AES helper. It returns the Base64
 * or encoded result behind a clear-text prefix. The parameter list is never cleared, so every call
 * includes all parameters added so far.
 */
package com.ellevio.mobilebankansar.utils;

import android.app.Activity;
import android.util.Base64;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Marshaler {

    /**
     * Parameters are emitted in the order they were added.
     */
    private ArrayList<String> params = new ArrayList<>();
    /**
     * Empty by default, so unless it is set, the clear-text prefix starts with a bare comma.
     */
    private String channelId = "";
    private String device = "a";
    /**
     * This default is overwritten with the application's version code at the start of each marshal
     * call.
     */
    private String softwareVersion = "240";
    private String protocolVersion = "1";

    /**
     * Instantiates a new Marshaler.
     */
    public Marshaler() {
    }

    /**
     * Marshal rsa string.
     *
     * @param context the context
     * @return the string
     */
    public String marshalRSA(Activity context) {

        // With the defaults and a version code of 240, the prefix built below is ",a,1,240,".
        softwareVersion =""+HamrahBankAnsarApplication.getInstance().getVersionCode();

        // The trailing comma separates this header from the Base64 text appended after it.
        String clearText = String.format("%s,%s,%s,%s,", channelId, device, protocolVersion,
                softwareVersion);
        StringBuffer cipherBuffer = new StringBuffer();
        // Commas go between items only, so ["x","y"] gives "x,y" and an empty list gives "".
        for (int i = 0; i < params.size(); i++) {
            if (i == params.size() - 1) {
                cipherBuffer.append(params.get(i));
            } else {
                cipherBuffer.append(params.get(i) + ",");
            }
        }
        byte[] encryptedBytes = RSA.encrypt(cipherBuffer.toString(), context);
        // A null from encryption yields "", never a bare header.
        if (encryptedBytes != null) {
            String cryptedBase64 =
                    Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            return clearText + cryptedBase64;
        }
        return "";
    }

    /**
     * Marshal ecc string.
     *
     * @param context the context
     * @return the string
     */
    public String marshalECC(Activity context) {

        // Same flow as marshalRSA, but the joined parameters go to ECC.encrypt.
        softwareVersion =""+HamrahBankAnsarApplication.getInstance().getVersionCode();

        String clearText = String.format("%s,%s,%s,%s,", channelId, device, protocolVersion,
                softwareVersion);
        StringBuffer cipherBuffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            if (i == params.size() - 1) {
                cipherBuffer.append(params.get(i));
            } else {
                cipherBuffer.append(params.get(i) + ",");
            }
        }
        // A null result again produces "" instead of the prefixed payload.
        byte[] encryptedBytes = ECC.encrypt(cipherBuffer.toString(), context);
        if (encryptedBytes != null) {
            String cryptedBase64 =
                    Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            return clearText + cryptedBase64;
        }
        return "";
    }

    /**
     * Marshal aes string.
     *
     * @param context the context
     * @return the string
     */
    public String marshalAES(Activity context) {

        // Unlike the other two methods, the output below carries only the channel id before the
        // encrypted text, with no device, protocol or version fields.
        softwareVersion =""+HamrahBankAnsarApplication.getInstance().getVersionCode();

        StringBuffer cipherBuffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            if (i == params.size() - 1) {
                cipherBuffer.append(params.get(i));
            } else {
                cipherBuffer.append(params.get(i) + ",");
            }
        }
        try {
            // Any listed crypto exception is printed, and the method falls through to return "".
            String encodedText = AES.autoEncrypt(cipherBuffer.toString(), context);
            if (encodedText != null) {
                // With channel id "7", the result is "7," followed by the encoded text.
                return channelId + "," + encodedText;
            } else {
                return "";
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | NoSuchProviderException |
                BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Add parameter.
     *
     * @param param the param
     */
    public void addParameter(String param) {
        params.add(param);
    }

    /**
     * Gets channel id.
     *
     * @return the channel id
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * Sets channel id.
     *
     * @param channelId the channel id
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Gets device.
     *
     * @return the device
     */
    public String getDevice() {
        return device;
    }

    /**
     * Sets device.
     *
     * @param device the device
     */
    public void setDevice(String device) {
        this.device = device;
    }
}
