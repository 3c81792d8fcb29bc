package com.ellevio.mobilebankansar.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a 256-bit key taken from the SHA-256 of a string key. The text form is Base64 of
 * a random 16-byte IV followed by the cipher text.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String clearText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(clearText.getBytes(UTF8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * A wrong key or damaged text throws (mostly BadPaddingException).
     */
    public static String decrypt(String key, String encryptedText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
        if (in.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("cipher text too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(in, 0, iv, 0, IV_LENGTH);
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
        return cipher;
    }
}
