package com.ellevio.mobilebankansar.core;

import android.content.Context;

import com.ellevio.mobilebankansar.other.WeakPasswordsLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * The common weak passwords of passes.csv that a new password must not be. Lines are trimmed and
 * blank lines dropped.
 */
public class PasswordBlacklist {
    private static PasswordBlacklist instance = null;
    private final Set<String> passwords = new HashSet<>();

    private PasswordBlacklist(Context context) {
        for (String line : WeakPasswordsLoader.getInstance(context).getWeakPasswords()) {
            String password = line.trim();
            if (!password.isEmpty()) {
                passwords.add(password);
            }
        }
    }

    public static synchronized PasswordBlacklist getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordBlacklist(context.getApplicationContext());
        }
        return instance;
    }

    public Set<String> getPasswords() {
        return passwords;
    }
}
