package com.ellevio.mobilebankansar.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Simplifies interaction with AndroidKeyStore.
 * Uses the stored RSA private key to decrypt input data.
 */

public final class RsaKeyStoreDecryptor {

    private Context context;

    public RsaKeyStoreDecryptor(Context context) {
        this.context = context;
    }

    /**
     * @return True if key was generated before using this code.
     */
    public static boolean hasKey() {
        try {
            KeyStore keyStore = loadKeyStore();
            return keyStore.getKey("hamrahBankAnsarKeyNAME", null) != null;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return false;
    }

    private PrivateKey getPrivateKey() {
        try {
            if (hasKey()) {
                KeyStore keyStore = loadKeyStore();
                return (PrivateKey) keyStore.getKey("hamrahBankAnsarKeyNAME", null);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    private static KeyStore loadKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * @param cipherText RSA encrypted data to decrypt
     * @return Plain text from provider input
     */
    public String decryptRsa(String cipherText) {
        try {
            String provider = "AndroidOpenSSL";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                provider = "AndroidKeyStoreBCWorkaround";
            }
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
            output.init(Cipher.DECRYPT_MODE, getPrivateKey());
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), output);
            List<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }
}
