package com.ellevio.mobilebankansar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecurityCheckerTest {

    private SecurityChecker.SecurityThreat check() {
        final List<SecurityChecker.SecurityThreat> threats = new ArrayList<>();
        SecurityChecker.check(RuntimeEnvironment.getApplication(), new SecurityChecker.SecurityCallback() {
            @Override
            public void onThreatDetected(SecurityChecker.SecurityThreat threat) {
                threats.add(threat);
            }
        });
        return threats.isEmpty() ? null : threats.get(0);
    }

    @Test
    public void cleanBuildReportsNothing() {
        assertNull(check());
    }

    @Test
    public void emulatorAndRootSignsAreReported() {
        ShadowBuild.setHardware("ranchu");
        assertEquals(SecurityChecker.SecurityThreat.EMULATOR, check());
        ShadowBuild.reset();
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:9/PSR1/1:user/release-keys");
        assertEquals(SecurityChecker.SecurityThreat.EMULATOR, check());
        ShadowBuild.reset();
        ShadowBuild.setTags("test-keys");
        assertEquals(SecurityChecker.SecurityThreat.ROOTED, check());
    }
}
