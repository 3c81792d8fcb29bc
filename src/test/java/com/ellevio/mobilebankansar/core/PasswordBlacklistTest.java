package com.ellevio.mobilebankansar.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasswordBlacklistTest {

    @Test
    public void commonPasswordsAreListedOthersAreNot() {
        PasswordBlacklist blacklist = PasswordBlacklist.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(blacklist.getPasswords().contains("123456"));
        assertTrue(blacklist.getPasswords().contains("password"));
        assertFalse(blacklist.getPasswords().contains(""));
        assertFalse(blacklist.getPasswords().contains("Tq7!margin-walnut"));
    }
}
