package com.ellevio.mobilebankansar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Simple usage of AndroidKeyStore converted to use for both API lower and up 23
 */
public class KeyStoreCipher {

    private static final String logTag = KeyStoreCipher.class.getName();

    private final Context context;

    private static final byte[] gcmIv = new byte[]{55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44};

    private static final Object lock = new Object();

    public KeyStoreCipher(Context context) {
        this.context = context;
    }

    /**
     * GCM AES key generation for Marshmallow and up
     *
     * @param generator key generator
     * @throws InvalidAlgorithmParameterException parameter
     */
    private void initSoftwareKeyGen(KeyGenerator generator) throws InvalidAlgorithmParameterException {
        Locale.setDefault(Locale.US);
        // Key validity restriction 1
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -26);


        // Key validity restriction 2
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 99);

        // Encryption params
        KeyGenParameterSpec paramSpec = new KeyGenParameterSpec.Builder("hamrahBankAnsarKeyNAME", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setKeyValidityStart(start.getTime())
                .setKeyValidityEnd(end.getTime())
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .build();
        generator.init(paramSpec);
    }


    /**
     * Same as the software key generation, but backed by StrongBox
     */
    private void initStrongBoxKeyGen(KeyGenerator generator) throws InvalidAlgorithmParameterException {
        Locale.setDefault(Locale.US);
        // Key validity restriction 1
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -26);


        // Key validity restriction 2
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 99);

        // Encryption params
        KeyGenParameterSpec paramSpec = new KeyGenParameterSpec.Builder("hamrahBankAnsarKeyNAME", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeyValidityStart(start.getTime())
                .setKeyValidityEnd(end.getTime())
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setIsStrongBoxBacked(true)
                .setRandomizedEncryptionRequired(false)
                .build();

        generator.init(paramSpec);
    }

    private byte[] rsaEncrypt(byte[] secret) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("hamrahBankAnsarKeyNAME", null);

        Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        input.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
        cipherOutputStream.write(secret);
        cipherOutputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Storing keys in shared preferences for devices API < Marshmallow
     *
     * @throws IOException The keys could not be saved
     */
    private void storeWrappedKey() throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {

        SharedPreferences prefs = context.getSharedPreferences("YOUR-EncryptedKeysSharedPreferences", Context.MODE_PRIVATE);

        if (prefs.getString("ENCRYPTED_KEY_NAME", null) == null) {
            byte[] randomBytes = new byte[16];
            new SecureRandom().nextBytes(randomBytes);
            byte[] encryptedKey = rsaEncrypt(randomBytes);
            String encrypted_key = Base64.encodeToString(encryptedKey, Base64.DEFAULT);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ENCRYPTED_KEY_NAME", encrypted_key);

            if (!edit.commit()) {
                Log.e(logTag, "Saved keys unsuccessfully");
                throw new IOException("Could not save keys");
            }

            Log.d(logTag, "Saved keys successfully");
        }
    }

    private byte[] rsaDecrypt(byte[] encrypted) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("hamrahBankAnsarKeyNAME", null);

        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encrypted), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }

        return bytes;
    }

    /**
     * @return The previously saved key from the shared preferences
     */
    private Key loadAesKey() throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {

        String base64EncryptedKeyData = getStoredKeyString();
        if (TextUtils.isEmpty(base64EncryptedKeyData)) {
            throw new InvalidKeyException("Saved key missing from shared preferences");
        }
        byte[] encryptedKeyData = Base64.decode(base64EncryptedKeyData, Base64.DEFAULT);
        byte[] decryptedKeyData = rsaDecrypt(encryptedKeyData);
        return new SecretKeySpec(decryptedKeyData, "AES");
    }

    private String getStoredKeyString() {
        SharedPreferences prefs = context.getSharedPreferences("YOUR-EncryptedKeysSharedPreferences", Context.MODE_PRIVATE);
        return prefs.getString("ENCRYPTED_KEY_NAME", null);
    }

    private void clearPreferences() {
        SharedPreferences prefs = context.getSharedPreferences("YOUR-EncryptedKeysSharedPreferences", Context.MODE_PRIVATE);
        boolean result = prefs.edit().clear().commit();
        Log.d(logTag, String.format("Cleared secret key shared preferences `%s`", result));
    }

    private boolean hasStrongBox() {
        Context context = HamrahBankAnsarApplication.getContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }

    /**
     * @return The previously saved key from AndroidKeyStore
     * @throws IOException IOException
     */
    private Key getKeyStoreKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore.getKey("hamrahBankAnsarKeyNAME", null);
    }


    /**
     * Encrypt given string secret text
     */
    public String encrypt(String input) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ensureKey();
        if (input == null) {
            throw new IllegalArgumentException("Data to be decrypted must be non null");
        }

        Cipher output;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            output = Cipher.getInstance("AES/GCM/NoPadding");
            output.init(Cipher.ENCRYPT_MODE, getKeyStoreKey(), new GCMParameterSpec(128, gcmIv));
        } else {
            IvParameterSpec iv = new IvParameterSpec(CipherClient.aesiv().getBytes("UTF-8"), 0, 16);
            output = Cipher.getInstance("AES/CBC/PKCS5PADDING", "BC");

            try {
                output.init(Cipher.ENCRYPT_MODE, loadAesKey(), iv);
            } catch (InvalidKeyException | IOException | IllegalArgumentException ex) {
                wipeKeys();
                throw ex;
            }

        }

        byte[] cipherText = output.doFinal(input.getBytes("UTF-8"));
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    protected void generateAesKey() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasStrongBox()) {
            initStrongBoxKeyGen(generator);
        } else {
            initSoftwareKeyGen(generator);
        }
        generator.generateKey();
    }

    protected void deleteKeyAndClear(KeyStore store) throws KeyStoreException {
        store.deleteEntry("hamrahBankAnsarKeyNAME");
        clearPreferences();
    }

    /**
     * Create private and public keys
     */
    private void createKey() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, NoSuchPaddingException {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateAesKey();

            } else {
                createRsaKeyPair();
            }
        }
    }

    /**
     * Creating asymmetric key pair
     */
    private void createRsaKeyPair() throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, NoSuchPaddingException {

        Locale.setDefault(Locale.US);

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 99);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias("hamrahBankAnsarKeyNAME")
                .setSubject(new X500Principal("CN=hamrahBankAnsarKeyNAME"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);

        //generating RSA key pair for encryption
        generator.generateKeyPair();

        clearPreferences();
        storeWrappedKey();
    }


    /**
     * Decrypt the cipher text using the help of the secret key
     */
    public String decrypt(String cipherText) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ensureKey();
        if (cipherText == null) {
            throw new IllegalArgumentException("Data to be decrypted must be non null");
        }

        byte[] dataToDecrypt = Base64.decode(cipherText, Base64.DEFAULT);
        Cipher output;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                output = Cipher.getInstance("AES/GCM/NoPadding");
                output.init(Cipher.DECRYPT_MODE, getKeyStoreKey(), new GCMParameterSpec(128, gcmIv));

            } else {
                IvParameterSpec iv = new IvParameterSpec(CipherClient.aesiv().getBytes("UTF-8"), 0, 16);
                output = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                output.init(Cipher.DECRYPT_MODE, loadAesKey(), iv);
            }
        } catch (InvalidKeyException | IOException ex) {
            wipeKeys();
            throw ex;
        }

        byte[] decryptedBytes = output.doFinal(dataToDecrypt);
        return new String(decryptedBytes, "UTF-8");

    }

    /**
     * Method to check if secret keys ensured.
     *
     * @throws IOException               IOException
     * @throws InvalidKeyException       InvalidKeyException
     * @throws KeyStoreException         KeyStoreException
     * @throws NoSuchAlgorithmException  NoSuchAlgorithmException
     * @throws NoSuchPaddingException    NoSuchPaddingException
     * @throws NoSuchProviderException   NoSuchProviderException
     * @throws UnrecoverableKeyException UnrecoverableKeyException
     * @throws CertificateException      CertificateException
     */

    private void ensureKey() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, NoSuchPaddingException {
        synchronized (lock) {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        if (!keyStore.containsAlias("hamrahBankAnsarKeyNAME")) {
            createKey();

        } else {
            boolean theKeyIsOk = false;
            try {
                KeyStore.Entry keyEntry = keyStore.getEntry("hamrahBankAnsarKeyNAME", null);
                if (keyEntry instanceof KeyStore.SecretKeyEntry && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    theKeyIsOk = true;
                }
                if (keyEntry instanceof KeyStore.PrivateKeyEntry && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !TextUtils.isEmpty(getStoredKeyString())) {
                    theKeyIsOk = true;
                }
            } catch (NullPointerException | UnrecoverableKeyException ex) {
                Log.e(logTag, "Failed to get key store entry", ex);
            }

            if (!theKeyIsOk) {
                synchronized (lock) {
                    //Deleting the invalid entry
                    deleteKeyAndClear(keyStore);

                    //creating new entry
                    createKey();
                }
            }

        }
        }

    }


    /**
     * Deleting all  keys
     *
     * @throws IOException                   IOException
     * @throws KeyStoreException             KeyStoreException
     * @throws NoSuchAlgorithmException      NoSuchAlgorithmException
     * @throws CertificateException          CertificateException
     */
    public void wipeKeys() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        synchronized (lock) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            deleteKeyAndClear(keyStore);
        }
    }
}
