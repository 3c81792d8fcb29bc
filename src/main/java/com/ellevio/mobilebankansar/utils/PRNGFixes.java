package com.ellevio.mobilebankansar.utils;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * SecureRandom on Android 4.1-4.3 (API 16-18) can return predictable output. On those versions
 * apply() installs, at the highest priority, a SecureRandom provider that reads /dev/urandom.
 * Later versions need nothing.
 */
public final class PRNGFixes {
    private static final File URANDOM = new File("/dev/urandom");

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length == 0 || !LinuxPRNGProvider.class.equals(providers[0].getClass())) {
            Security.insertProviderAt(new LinuxPRNGProvider(), 1);
        }
    }

    private static class LinuxPRNGProvider extends Provider {
        LinuxPRNGProvider() {
            super("LinuxPRNG", 1.0, "SecureRandom reading /dev/urandom");
            put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    public static class LinuxPRNGSecureRandom extends SecureRandomSpi {
        private static final Object lock = new Object();
        private static DataInputStream urandomIn;
        private static OutputStream urandomOut;

        @Override
        protected void engineSetSeed(byte[] bytes) {
            try {
                synchronized (lock) {
                    if (urandomOut == null) {
                        urandomOut = new FileOutputStream(URANDOM);
                    }
                    // Mixed into the kernel pool; the pool's own entropy is kept.
                    urandomOut.write(bytes);
                    urandomOut.flush();
                }
            } catch (IOException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                synchronized (lock) {
                    if (urandomIn == null) {
                        urandomIn = new DataInputStream(new FileInputStream(URANDOM));
                    }
                    urandomIn.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + URANDOM, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }
    }
}
