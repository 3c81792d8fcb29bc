package com.ellevio.mobilebankansar.error;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceExceptionTest {

    @Test
    public void errorTextComesFromTheCodeTable() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceException shortBalance = new ServiceException(context, 204);
        assertEquals(204, shortBalance.getErrorCode());
        assertEquals("The balance is not enough for this transaction.", shortBalance.getMessage());
        assertEquals("The card PIN is wrong.", new ServiceException(context, 205).getMessage());
        // An unknown code falls back to the general error's text.
        assertEquals(new ServiceException(context, ServiceException.GENERAL_ERROR).getMessage(),
                new ServiceException(context, 4242).getMessage());
    }
}
