package com.ellevio.mobilebankansar.utils;

import android.content.Context;
import android.os.Build;

import com.ellevio.mobilebankansar.BankService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Sequence;

public class TokenGenerator {

    public static String createToken(Context context) {
        return buildToken(BankService.getInstance(context).getUsername(), BankService.getInstance(context).getPassword());
    }

    private static String buildToken(String username, String password) {
        String keyExchange = "" + System.currentTimeMillis();
        String info = Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE;
        byte[] tokenBytes = org.bouncycastle.util.Strings.toByteArray(new String(org.bouncycastle.util.encoders.Base64.encode(org.bouncycastle.util.Strings.toUTF8ByteArray(username))) + "#"
                + new String(org.bouncycastle.util.encoders.Base64.encode(org.bouncycastle.util.Strings.toUTF8ByteArray(password))) + "#"
                + new String(org.bouncycastle.util.encoders.Base64.encode(org.bouncycastle.util.Strings.toUTF8ByteArray(keyExchange))) + "#"
                + new String(org.bouncycastle.util.encoders.Base64.encode(org.bouncycastle.util.Strings.toUTF8ByteArray(info))) + "#"
                + new String(org.bouncycastle.util.encoders.Base64.encode(org.bouncycastle.util.Strings.toUTF8ByteArray("2"))));
        String token = new String(org.bouncycastle.util.encoders.Base64.encode(encryptWithPublicKey(tokenBytes)));
        AppUtils.logDebug("token created");
        return token;
    }

    public static synchronized byte[] decodeAsn1Bytes(String pemEncoded) {
        byte[] content = org.bouncycastle.util.encoders.Base64.decode(pemEncoded);
        org.bouncycastle.asn1.ASN1InputStream asn1InputStream = null;
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(content);

            asn1InputStream = new org.bouncycastle.asn1.ASN1InputStream(stream);

            org.bouncycastle.asn1.x509.SubjectPublicKeyInfo pkInfo = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(
                    (ASN1Sequence) asn1InputStream.readObject());
            org.bouncycastle.asn1.x509.RSAPublicKeyStructure keyInfo = new org.bouncycastle.asn1.x509.RSAPublicKeyStructure(
                    (ASN1Sequence) pkInfo.parsePublicKey());
            BigInteger modulus = keyInfo.getModulus();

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

            org.bouncycastle.crypto.AsymmetricBlockCipher engine = new org.bouncycastle.crypto.engines.RSAEngine();
            engine.init(true, new org.bouncycastle.crypto.params.RSAKeyParameters(false, new BigInteger(modulus), BigInteger.valueOf(65537L)));
            return engine.processBlock(text, 0, text.length);
        } catch (Exception e) {
            return text;
        }
    }


}
