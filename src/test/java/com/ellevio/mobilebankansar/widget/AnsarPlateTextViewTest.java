package com.ellevio.mobilebankansar.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// formatPlate is a static of a TextView, whose class needs the Android runtime to load
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnsarPlateTextViewTest {

    @Test
    public void plateIsSplitIntoItsParts() {
        assertEquals("12 \u0628 345 | 67", AnsarPlateTextView.formatPlate("12\u0628345-67"));
        assertEquals("12 \u0628 345 | 67", AnsarPlateTextView.formatPlate("12 \u0628 345 67"));
    }

    @Test
    public void otherTextIsShownAsGiven() {
        assertEquals("ABC", AnsarPlateTextView.formatPlate("ABC"));
        assertEquals("", AnsarPlateTextView.formatPlate(null));
    }
}
