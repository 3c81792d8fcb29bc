package com.ellevio.mobilebankansar.widget;

import com.ellevio.mobilebankansar.AppProcess;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnsarEditTextViewTest {

    @Rule
    public final AppProcess process = new AppProcess();

    private AnsarEditTextView inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnsarEditTextView view = new AnsarEditTextView(activity);
        view.onFinishInflate();
        view.setHint("field");
        return view;
    }

    @Test
    public void amountIsGroupedByThousands() {
        AnsarEditTextView view = inflate();
        view.enableAmountInput();
        view.getEditText().setText("1250000");
        assertEquals("1,250,000", view.getText());
    }

    @Test
    public void cardNumberIsGroupedByFourAndCutAtSixteenDigits() {
        AnsarEditTextView view = inflate();
        view.enableCardNumberInput();
        view.getEditText().setText("60379912345678931");
        assertEquals("6037 9912 3456 7893", view.getText());
    }
}
