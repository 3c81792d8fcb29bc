package com.ellevio.mobilebankansar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.model.SMSCodeType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered by a screen that waits for a code sent by SMS (android.provider.Telephony.SMS_RECEIVED).
 * While a code type is set, the code of a code message as the bank sends it ("... code: NNNNNN")
 * is handed to the screen's listener, which puts it in the code field; other messages are left alone.
 */
public class SMSCodeReceiver extends BroadcastReceiver {
    private static final Pattern CODE = Pattern.compile("code: (\\d{4,8})(?!\\d)");

    private TextEnteredListener listener;
    private SMSCodeType codeType;

    public void setListener(TextEnteredListener listener) {
        this.listener = listener;
    }

    public void setCallback(TextEnteredListener listener) {
        setListener(listener);
    }

    public void setCodeListener(TextEnteredListener listener) {
        setListener(listener);
    }

    /** The kind of code the screen waits for; without one, messages are ignored. */
    public void setCodeType(SMSCodeType codeType) {
        this.codeType = codeType;
    }

    public void setType(SMSCodeType codeType) {
        setCodeType(codeType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || codeType == null || !"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        String code = findCode(readBody(intent));
        if (code != null) {
            listener.onTextEntered(code);
        }
    }

    static String findCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String readBody(Intent intent) {
        SmsMessage[] messages;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } else {
            Bundle extras = intent.getExtras();
            Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
            if (pdus == null) {
                return null;
            }
            messages = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
        }
        if (messages == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        return body.toString();
    }
}
