package com.ellevio.mobilebankansar.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks every character of the password input with a star
 */

public final class MaskedPasswordTransformation extends PasswordTransformationMethod {
    private static MaskedPasswordTransformation mInstance;

    private MaskedPasswordTransformation() {
    }

    public static MaskedPasswordTransformation getInstance() {
        if (mInstance == null) {
            mInstance = new MaskedPasswordTransformation();
        }
        return mInstance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {
        private CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedCharSequence(source.subSequence(start, end));
        }
    }
}
