package com.ellevio.mobilebankansar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesCipherTest {

    @Test
    public void roundTripsAndUsesAFreshIv() throws Exception {
        String first = AesCipher.encrypt("key-1", "https://127.0.0.1:8443/ws");
        assertNotEquals(first, AesCipher.encrypt("key-1", "https://127.0.0.1:8443/ws"));
        assertEquals("https://127.0.0.1:8443/ws", AesCipher.decrypt("key-1", first));
    }

    @Test
    public void wrongKeyDoesNotGiveThePlainText() throws Exception {
        String encrypted = AesCipher.encrypt("key-1", "secret value");
        String result;
        try {
            result = AesCipher.decrypt("key-2", encrypted);
        } catch (java.security.GeneralSecurityException expected) {
            return;
        }
        assertNotEquals("secret value", result);
    }
}
