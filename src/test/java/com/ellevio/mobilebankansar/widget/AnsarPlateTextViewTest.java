package com.ellevio.mobilebankansar.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
