package com.ellevio.mobilebankansar.utils;

import android.content.Context;
import android.os.Build;

import com.ellevio.mobilebankansar.BankService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.a.a.u;

public class TokenGenerator {

    public static String createToken(Context context) {
        return buildToken(BankService.getInstance(context).getUsername(), BankService.getInstance(context).getPassword());
    }

    private static String buildToken(String username, String password) {
        String keyExchange = "" + System.currentTimeMillis();
        String info = Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE;
        byte[] tokenBytes = org.a.c.d_2.c(new String(org.a.c.a.a_2.a(org.a.c.d_2.a(username))) + "#"
                + new String(org.a.c.a.a_2.a(org.a.c.d_2.a(password))) + "#"
                + new String(org.a.c.a.a_2.a(org.a.c.d_2.a(keyExchange))) + "#"
                + new String(org.a.c.a.a_2.a(org.a.c.d_2.a(info))) + "#"
                + new String(org.a.c.a.a_2.a(org.a.c.d_2.a("2"))));
        String token = new String(org.a.c.a.a_2.a(encryptWithPublicKey(tokenBytes)));
        AppUtils.logDebug("token created");
        return token;
    }

    public static synchronized byte[] decodeAsn1Bytes(String pemEncoded) {
        byte[] content = org.a.c.a.a_2.a(pemEncoded);
        org.a.a.k asn1InputStream = null;
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(content);

            asn1InputStream = new org.a.a.k(stream);

            org.a.a.a.c_2 pkInfo = new org.a.a.a.c_2(
                    (u) asn1InputStream.d());
            org.a.a.a.b_2 keyInfo = new org.a.a.a.b_2(
                    (u) pkInfo.a());
            BigInteger modulus = keyInfo.a();

            return modulus.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                asn1InputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized byte[] encryptWithPublicKey(byte[] text) {
        try {
            byte[] modulus = decodeAsn1Bytes("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwQp+Hj0Itmbok64JIGdTk45DY/ZY993TEOhyl7jXjxM0xUE1sS9vzR8GWmxH6BMsyahnrP+tlo0qPz7JkaRhxNn37tbqNRsHD0qZjzINQxfWuVKlxXIseCEAuKZXNczWwEDcTNnXMzcVUTzPheoLN9GL1YIHJ9t0S4M1bLd7VpctFaD8ElMqxd9r1NvquT5kq+pEl7fkHajtyN2sqAFA63G+1AVJaqHucGPa1YowPLxMa/KeAKW11rptVtZ35kEZITJvgO2rV+YRoXBDSv6Z2UOmV2iSfRAAeKkAHcT4d0NRrOdPNzpiU4PvjAgF1rciFSCmKMaMDItPgNo6XviSpQIDAQAB");

            org.a.b.a_2 e = new org.a.b.a.b_2();
            e.a(true, new org.a.b.b.c_2(false, new BigInteger(modulus), BigInteger.valueOf(65537L)));
            return e.a(text, 0, text.length);
        } catch (Exception e) {
            return text;
        }
    }


}
