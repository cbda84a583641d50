/*
 * Limits the verification code field to ASCII letters and digits, offered to the keyboard as plain
 * text.
 */
package com.norletia.looltv.start;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/** Key listener of the verification code field: letters and digits. */
final class SnKeyListener extends NumberKeyListener {
    final Appstart activity;

    SnKeyListener(Appstart activity) {
        this.activity = activity;
    }

    @Override
    protected final char[] getAcceptedChars() {
        // NumberKeyListener drops any typed character missing from this array, so spaces and
        // punctuation never reach the field.
        return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
