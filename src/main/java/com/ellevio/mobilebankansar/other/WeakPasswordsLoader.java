/*
 * Loads every line of the passes.csv asset once into a shared list of strings, which
 * getWeakPasswords hands out.
 */
package com.ellevio.mobilebankansar.other;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WeakPasswordsLoader {
    /**
     * Created on the first getInstance call. Context arguments on later calls are ignored.
     */
    private static WeakPasswordsLoader instance = null;
    private Context mContext;
    private ArrayList<String> weakPasses = null;

    private WeakPasswordsLoader(Context context) {
        mContext = context;
        weakPasses = new ArrayList<>();

        // Read errors are swallowed, leaving an empty or partial list with no signal to callers.
        try {
            InputStream filePasses = mContext.getResources().getAssets()
                    .open("passes.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(filePasses));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                // Lines are stored exactly as read, including blank lines and surrounding spaces,
                // and duplicates are kept.
                weakPasses.add(mLine);
            }
            filePasses.close();
        } catch (IOException e) {
        }
    }

    public static WeakPasswordsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new WeakPasswordsLoader(context);
        }

        return instance;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<String> getWeakPasswords() {
        return weakPasses;
    }
}
