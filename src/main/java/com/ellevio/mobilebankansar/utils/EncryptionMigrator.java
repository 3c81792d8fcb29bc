/*
 * Moves stored secrets from an AES scheme to a keystore-backed cipher on Android M and later, with
 * separate tracks for banking data and public data. The constructor reads the secure preferences
 * once to decide whether each track still has a pending migration. decrypt and decryptPublic take
 * the AES path while their track is pending and the keystore path afterwards, and encrypt writes
 * the format that suits the running Android version. The two migrate methods re-save each value
 * and clear their pending flag only after every step has succeeded.
 */
package com.ellevio.mobilebankansar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.model.room.CardRoom;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class EncryptionMigrator {

    private Context context;
    private KeyStoreCipher keystoreCipher;
    /**
     * Final and set only in the constructor, so within one instance they keep their starting
     * values even after the matching migrate method clears the stored flag.
     */
    private final boolean shouldMigrateBank;
    private final boolean shouldMigratePublic;

    public EncryptionMigrator(Context context) {
        this.context = context;
        keystoreCipher = new KeyStoreCipher(context);

        String bankUsername = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("BANK_USERNAME", "");
        // With no stored username there is nothing to migrate, so the pending flag is written
        // false at once with commit, before it is read on the next line. The flag then stays false
        // even if a username is stored later.
        if (bankUsername.length() == 0) {
            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", false).commit();
        }
        // Pending only when the stored flag is true or absent (it defaults to true), a username
        // exists and the device runs API 23 or later. An M device with a stored username and no
        // flag yields true; below M the result is always false.
        shouldMigrateBank = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", true) && bankUsername.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        String mobile = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("MOBILE", "");
        if (mobile.length() == 0)
            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", false).commit();
        shouldMigratePublic = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", true) && mobile.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The key argument is itself wrapped: it is first unwrapped with
     * AppUtils.decryptWithRandomKey, and the result becomes the AES key for the ciphertext.
     */
    private String decryptAes(String encryptedText, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipher.decrypt(AppUtils.decryptWithRandomKey(key), encryptedText);
    }

    /**
     * While banking migration is pending, stored values are still AES, so AES is used on any
     * version. Otherwise API 23+ reads the keystore format, and older devices, which never
     * migrate, keep AES.
     */
    public String decrypt(String encryptedText, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (shouldMigrateBank) {
            return decryptAes(encryptedText, key);
        } else {
            // check for android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return keystoreCipher.decrypt(encryptedText);
            } else {
                return decryptAes(encryptedText, key);
            }
        }
    }

    /**
     * Does nothing unless banking migration is pending. Steps run in the order fingerprint,
     * username, second mobile, customer number, then cards. Any failure logs and returns early,
     * leaving the stored flag true, so a later migrator retries from the start.
     */
    public void migrateEncryption() {
        // migrate from AES to keystore
        if (shouldMigrateBank) {
            try {
                String savedFingerPrint = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");
                if (savedFingerPrint.length() > 0) {
                    RsaKeyStoreDecryptor rsaKeyStoreDecryptor = new RsaKeyStoreDecryptor(context);
                    String originalText = rsaKeyStoreDecryptor.decryptRsa(savedFingerPrint);
                    if (originalText == null) {
                        // decryptRsa returns null on failure. An earlier call may already have
                        // stored it in the keystore format; decrypt throws if it did not.
                        keystoreCipher.decrypt(savedFingerPrint);
                    } else {
                        SharedPreferences.Editor mainMigrationEditor = HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit();
                        // A null key is passed because this branch runs only on API 23+, where
                        // encrypt ignores the key and uses the keystore.
                        mainMigrationEditor.putString("FINGER_PRINT", encrypt(originalText, null));
                        mainMigrationEditor.apply();
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                return;
            }

            try {
                String userName = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("BANK_USERNAME", "");
                // The value is read through BankService and handed straight back to its setter,
                // which stores it again with whatever encoding the setter applies; empty values
                // are skipped.
                if (userName.length() > 0)
                    BankService.getInstance(context).setBankUsername(BankService.getInstance(context).getBankUsername());
            } catch (Exception e) {
                AppUtils.logDebug("SecurityMigration:1" + e.getMessage() + " " + e.getCause());
                AppUtils.logException(e);
                return;
            }

            try {
                String mobile2 = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("MOBILE2", "");
                if (mobile2.length() > 0)
                    BankService.getInstance(context).setMobile2(BankService.getInstance(context).getMobile2());
            } catch (Exception e) {
                AppUtils.logDebug("SecurityMigration:4" + e.getMessage() + " " + e.getCause());
                AppUtils.logException(e);
                return;
            }

            try {
                String customerNumber = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NUMBER", "");
                if (customerNumber.length() > 0)
                    BankService.getInstance(context).setCustomerNumber(BankService.getInstance(context).getCustomerNumber());
            } catch (Exception e) {
                AppUtils.logDebug("SecurityMigration:2" + e.getMessage() + " " + e.getCause());
                AppUtils.logException(e);
                return;
            }

            try {
                // Each card's CVV2 and expiry date, when non-empty, are decoded with
                // AppUtils.decryptSecureValue, re-encrypted with encrypt, and the card row is
                // updated. A card with both fields empty is still written back unchanged.
                List<CardRoom> cardRooms = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select();
                if (cardRooms != null && cardRooms.size() != 0) {
                    for (CardRoom c : cardRooms) {
                        if (c.getCvv2() != null && !c.getCvv2().equals(""))
                            c.setCvv2(encrypt(AppUtils.decryptSecureValue(c.getCvv2()), null));
                        if (c.getExpireDate() != null && !c.getExpireDate().equals(""))
                            c.setExpireDate(encrypt(AppUtils.decryptSecureValue(c.getExpireDate()), null));
                        HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().update(c);
                    }
                }
            } catch (Exception e) {
                AppUtils.logDebug("SecurityMigration:7 " + e.getMessage() + " " + e.getCause());
                AppUtils.logException(e);
                return;
            }

            // Reached only when every step has succeeded. apply writes the flag asynchronously,
            // unlike the commit used in the constructor.
            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_MB", false).apply();
        }
    }

    public String decryptPublic(String encryptedText, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (shouldMigratePublic) {
            return decryptAes(encryptedText, key);
        } else {
            // check for android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return keystoreCipher.decrypt(encryptedText);
            } else {
                return decryptAes(encryptedText, key);
            }
        }
    }

    /**
     * The public track has a single step: re-save the stored mobile through BankService, then
     * clear the public flag. On failure the flag stays set.
     */
    public void migratePublicEncryption() {
        // migrate from AES to keystore
        if (shouldMigratePublic) {
            try {
                String mobile = HamrahBankAnsarApplication.getInstance().getSecurePreferences().getString("MOBILE", "");
                if (mobile.length() > 0)
                    BankService.getInstance(context).setMobile(BankService.getInstance(context).getMobile());
            } catch (Exception e) {
                AppUtils.logDebug("SecurityMigration:3" + e.getMessage() + " " + e.getCause());
                AppUtils.logException(e);
                return;
            }

            HamrahBankAnsarApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOULD_MIGRATE_ENCRYPTION_FOR_PUBLIC", false).apply();
        }
    }

    /**
     * On API 23+ the key is ignored and the keystore cipher is used. Below that, the key is
     * unwrapped as in decryptAes and AES is used, so the key matters only on older devices.
     */
    public String encrypt(String clearText, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AppUtils.logDebug("SecurityMigration : encrypt");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return keystoreCipher.encrypt(clearText);
        } else {
            // check for android version
            return AesCipher.encrypt(AppUtils.decryptWithRandomKey(key), clearText);
        }
    }

}
