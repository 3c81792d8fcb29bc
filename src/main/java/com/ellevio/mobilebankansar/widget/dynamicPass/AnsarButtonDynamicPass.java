package com.ellevio.mobilebankansar.widget.dynamicPass;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

/**
 * Button that asks the bank to send a one-time (dynamic) password for a card. While the request
 * runs it shows progress; after a password is sent it counts down RESEND_SECONDS before another
 * can be asked for. isEnabled is false in both states, which the screens' click handlers check.
 * Its children are built here in code.
 */
public final class AnsarButtonDynamicPass extends RelativeLayout {

    private static final int RESEND_SECONDS = 60;

    private AnsarTextView label;
    private CircularProgress progressBar;
    private String text = "";
    private boolean enabled = true;
    private CountDownTimer countDown;

    public AnsarButtonDynamicPass(Context context) {
        super(context);
        init(context);
    }

    public AnsarButtonDynamicPass(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnsarButtonDynamicPass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        label = new AnsarTextView(context);
        label.setGravity(Gravity.CENTER);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_IN_PARENT);
        addView(label, labelParams);
        progressBar = new CircularProgress(context);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.addRule(CENTER_IN_PARENT);
        addView(progressBar, progressParams);
        progressBar.setVisibility(GONE);
        if (!isInEditMode())
            label.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.white));
        showState(R.attr.background_rect1);
    }

    private void showState(int backgroundAttr) {
        if (!isInEditMode())
            setBackgroundResource(AppUtils.getThemeAttrResourceId(getContext(), backgroundAttr));
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
        if (countDown == null)
            label.setText(text);
    }

    /**
     * Asks for a password for the card's number. See the String form.
     */
    public void requestDynamicPass(CardRoom card, String amount, String type, String parameterType, String parameter,
                                   DynamicPassCallback callback, boolean cardService) {
        requestDynamicPass(card.getPan(), amount, type, parameterType, parameter, callback, cardService);
    }

    /**
     * Asks the bank, off the main thread, to send a one-time password for the card number
     * (spaces are dropped). type is a DynamicPassType name; parameterType an OTPParameterType
     * name telling what parameter is (destination card, deposit, mobile or a text shown to the
     * holder), or null. cardService is true on the card-services screens, used without logging
     * in. The callback is called on the UI thread. A request while one runs or while the resend
     * count-down runs is ignored.
     */
    public void requestDynamicPass(final String pan, final String amount, final String type, final String parameterType,
                                   final String parameter, final DynamicPassCallback callback, final boolean cardService) {
        if (!enabled)
            return;
        enabled = false;
        showState(R.attr.background_disable);
        label.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        final Activity activity = findActivity(getContext());
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                ServiceException error = null;
                try {
                    BankService.getInstance(activity).requestDynamicPass(pan.replaceAll(" ", ""), amount, type,
                            parameterType, parameter, cardService);
                } catch (ServiceException e) {
                    error = e;
                }
                final ServiceException result = error;
                TaskRunner.runOnUiThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        label.setVisibility(VISIBLE);
                        if (result == null) {
                            startCountDown();
                            callback.onSuccess();
                        } else {
                            reset();
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }

    private void startCountDown() {
        countDown = new CountDownTimer(RESEND_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                label.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        countDown.start();
    }

    /**
     * Ends the count-down and makes the button ready for the next request.
     */
    public void reset() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        progressBar.setVisibility(GONE);
        label.setVisibility(VISIBLE);
        label.setText(text);
        showState(R.attr.background_rect1);
        enabled = true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
