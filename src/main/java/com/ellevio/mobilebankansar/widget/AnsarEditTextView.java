/*
 * Wraps a themed text input in a layout whose children are inflated in onFinishInflate, so every
 * other method depends on that having run first. An underline shows the field's state: yellow
 * while focused or after any edit, gray when focus leaves, and red after setError. Callers turn on
 * one format mode (amount, card number, date or mobile). Each mode is a TextWatcher that rewrites
 * the text in place, detaching itself during the rewrite and leaving the caret at the end. Focus
 * and errors are spoken through CGataTTS, and getText returns the content with Persian digits
 * turned into English ones.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.CustomTypefaceSpan;
import com.ellevio.mobilebankansar.utils.MaskedPasswordTransformation;
import com.ellevio.mobilebankansar.utils.NumberWordsFormatter;

public final class AnsarEditTextView extends RelativeLayout {

    /**
     * All view fields stay null until onFinishInflate assigns them, so setters and enable methods
     * must only be called after inflation.
     */
    private AnsarEditTextViewWithContextDisabled editText;
    private ImageView iconView, lineView;
    private AnsarTextView infoView;
    private TextInputLayout inputLayout;
    /**
     * When true, the amount watcher also writes the amount in words to the info view; it is read
     * on each edit, so changing it affects only later edits.
     */
    private boolean humanReadable;
    /**
     * Each amount edit takes the next number from this counter. A background word result is shown
     * only if no later edit has taken a number since, so stale results are dropped.
     */
    private int amountRequestCount;

    /**
     * Kept from the constructor for theme lookups, inflation, string resources and posting back to
     * the main thread.
     */
    private Context context;

    public AnsarEditTextView(Context context) {
        super(context);
        this.context = context;
    }

    public AnsarEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnsarEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Repaints the underline in the theme's yellow3 on every edit, which replaces the red left by
     * setError as soon as the user types again.
     */
    private TextWatcher focusLineWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
        }
    };

    /**
     * Removing first keeps at most one copy attached, since focus can be gained many times and
     * each gain calls this.
     */
    private void addFocusLineWatcher() {
        editText.removeTextChangedListener(focusLineWatcher);
        editText.addTextChangedListener(focusLineWatcher);
    }

    public void focusAndShowKeyboard() {
        editText.requestFocus();
        HamrahBankAnsarApplication.getInstance().getInputMethodManager().showSoftInput(editText, 0);
    }

    public void setContextDisabled(boolean contextDisabled) {
        editText.setContextDisabled(context, contextDisabled);
    }

    /**
     * The cap of 15 applies to the whole shown text, thousands separators included, because the
     * length filter also sees the formatted string the watcher writes back.
     */
    public void enableAmountInput() {
        addAmountWatcher();
        setMax(15);
    }

    /**
     * Only changes how the text is drawn; getText still returns the real characters.
     */
    public void maskText() {
        editText.setTransformationMethod(MaskedPasswordTransformation.getInstance());
    }

    public void enableCardNumberInput() {
        addCardNumberWatcher();
    }

    public void enableDateInput() {
        addDateWatcher();
    }

    /**
     * Not focusable, so a tap does not bring up the keyboard, but still clickable so a click
     * listener on the edit text can react.
     */
    public void makeReadOnly() {
        editText.setFocusable(false);
        editText.setClickable(true);
    }

    public AnsarEditTextViewWithContextDisabled getEditText() {
        return editText;
    }

    /**
     * Digits are converted so callers can parse the value whichever digit set was typed;
     * separators or slashes added by the watchers are kept.
     */
    public String getText() {
        return AppUtils.persianToEnglishDigits(editText.getText().toString());
    }

    /**
     * Skipped in the layout editor preview; a null typeface makes the field use the default one.
     */
    public void resetFont() {
        if (!isInEditMode())
            editText.setTypeface(null);
    }

    public void resetInputLayoutFont() {
        if (!isInEditMode())
            inputLayout.setTypeface(null);
    }

    /**
     * The prefix is written before the watcher is attached, so this first write is not checked by
     * it.
     */
    public void enableMobileInput() {
        editText.setText("09");
        addMobileWatcher();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot is true, so the returned view is this layout itself and the lookups below
        // search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_edittext_view, this, true);
        inputLayout = view.findViewById(R.id.text_input);
        editText = view.findViewById(R.id.edittext);
        editText.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        editText.setTypeface(AppUtils.getSansTypeface(context));
        editText.setGravity(Gravity.LEFT);
        editText.setSoundEffectsEnabled(true);
        inputLayout.setTypeface(AppUtils.getSansTypeface(context));

        iconView = view.findViewById(R.id.icon);
        lineView = view.findViewById(R.id.line);
        infoView = view.findViewById(R.id.info);
        // A field that already holds focus at inflation gets the focus-line watcher and the yellow
        // line at once.
        if (editText.hasFocus()) {
            addFocusLineWatcher();
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
        } else {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.gray3}))));
        }

        // Each focus gain reads the hint aloud, so a hint is expected to be set, since getHint()
        // is dereferenced here.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    CGataTTS.getInstance().speak(inputLayout.getHint().toString());
                    addFocusLineWatcher();
                    lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
                } else {
                    lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.gray3}))));
                }
            }
        });
        // From Android O, autofill services are turned off through the application's manager and
        // this field is marked not important for autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HamrahBankAnsarApplication.getInstance().getAutofillManager().disableAutofillServices();
            editText.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }

        // Taps on the surrounding layout focus the field and open the keyboard.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard();
            }
        });
    }

    /**
     * The message is wrapped in HTML so it renders red, then given a CustomTypefaceSpan over its
     * full length.
     */
    public void setError(String error) {
        Spannable errorString = new SpannableString(Html.fromHtml("<font color='red'>" + error + "</font>"));
        errorString.setSpan(new CustomTypefaceSpan(false), 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setError(errorString);
        // Focus is requested before the line is painted red, because gaining focus runs the
        // listener that paints it yellow; in the reverse order the red would be lost.
        editText.requestFocus();
        lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.red6}))));
        CGataTTS.getInstance().speak(inputLayout.getHint().toString() + " " + error);
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    public void setHumanReadable(boolean humanReadable) {
        this.humanReadable = humanReadable;
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setInfoVisible(boolean visible) {
        infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setInfo(String text) {
        infoView.setText(text);
    }

    /**
     * Plain number input is mapped to the phone keyboard class with a DigitsKeyListener that
     * accepts digits only, with no sign and no decimal point. The number-password type maps the
     * same way, and any other type passes through unchanged.
     */
    public void setInputType(int inputType) {
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        } else if (inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        } else {
            editText.setInputType(inputType);
        }
    }

    /**
     * Replaces every existing filter with this single length filter.
     */
    public void setMax(int max) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max);
        editText.setFilters(filterArray);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setSingleLine(Boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Reformats amounts with thousands separators. When humanReadable is set, it also fills the
     * info view with the amount in words, computed off the main thread.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
            String text = s.toString();
            // Taken before the empty check, so clearing the field also invalidates any word result
            // still in flight.
            final int request = ++amountRequestCount;
            if (text.length() == 0) {
                infoView.setText("");
                return;
            }
            final String digits = AppUtils.extractDigits(text);
            if (humanReadable) {
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // A digit string too long for a long throws here and is only logged,
                            // which leaves the info line unchanged.
                            long value = Long.parseLong(digits);
                            // The words get a fixed suffix appended before being posted to the
                            // main thread.
                            final String words = NumberWordsFormatter.formatNumberWords(value) + " \u0631\u06cc\u0627\u0644";
                            TaskRunner.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    // Only the newest edit's words are shown. For example, two
                                    // quick edits take numbers n and n+1, and the result for n is
                                    // dropped even if it arrives last.
                                    if (request == amountRequestCount) {
                                        infoView.setText(words);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                });
            }
            // Rebuilt from the digits alone, so separators typed or pasted by the user are
            // discarded and generated again.
            String formatted = AppUtils.formatWithThousandsSeparator(digits);
            // ignore listener while replacing
            removeAmountWatcher();
            // replace text
            setText(formatted);
            editText.setTextKeepState(formatted);
            // The caret is moved to the end after every reformat, including edits made in the
            // middle of the number.
            Selection.setSelection(editText.getText(), formatted.length());
            // enable listener again
            addAmountWatcher();
        }
    };

    private void addAmountWatcher() {
        editText.addTextChangedListener(amountWatcher);
    }

    private void removeAmountWatcher() {
        editText.removeTextChangedListener(amountWatcher);
    }

    /**
     * Keeps the field to digits, grouped through AppUtils.groupIntoFives, and validates the number
     * once it holds 16 digits.
     */
    private TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
            // Every non-digit is removed, which also strips the group separators this watcher
            // inserted on the previous pass.
            String cardNum = s.toString().replaceAll(" ", "").replaceAll("[^\\d]", "");
            // Only one character is cut per pass: a typed 17th digit is dropped, leaving 16, but
            // 20 pasted digits keep 19.
            if (cardNum.length() >= 17) {
                cardNum = cardNum.substring(0, cardNum.length() - 1);
            }
            String output;
            output = AppUtils.groupIntoFives(cardNum);
            // Detached during the rewrite so the setText calls below do not re-enter this watcher.
            removeCardNumberWatcher();
            // replace text
            setText(output);
            editText.setTextKeepState(output);
            Selection.setSelection(editText.getText(), output.length());
            addCardNumberWatcher();
            // The Luhn check runs only at exactly 16 digits, after the text is regrouped. A failure
            // shows the error and clears the info line.
            if (cardNum.length() == 16) {
                boolean valid = AppUtils.isValidLuhn(cardNum);
                if (!valid) {
                    setError(context.getString(R.string.error_invalid_card_number));
                    setInfo("");
                }
            }
        }
    };

    private void addCardNumberWatcher() {
        editText.addTextChangedListener(cardNumberWatcher);
    }

    private void removeCardNumberWatcher() {
        editText.removeTextChangedListener(cardNumberWatcher);
    }

    /**
     * Treats the digits as a four-digit value, shown as two pairs split by a slash and filled from
     * the right.
     */
    private TextWatcher dateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
            // The pattern begins with a literal dollar sign, so digit-and-slash text never matches
            // it, and every edit goes through the reformat below.
            if (!s.toString().matches("^\\$((\\,\\d{3})*|(\\d+))(\\/\\d{2})?$")) {
                String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                StringBuilder dateBuilder = new StringBuilder(userInput);

                // Leading zeros are stripped while more than three digits remain, then the left is
                // padded back to four, so digits shift in from the right: typing 1, 2, 3 shows
                // 00/01, 00/12, then 01/23.
                while (dateBuilder.length() > 3 && dateBuilder.charAt(0) == '0') {
                    dateBuilder.deleteCharAt(0);
                }
                // An emptied field pads to 0000 and shows 00/00.
                while (dateBuilder.length() < 4) {
                    dateBuilder.insert(0, '0');
                }
                // A fifth digit is dropped, so "12345" keeps its first four digits and shows "12/34".
                if (dateBuilder.length() > 4) {
                    dateBuilder = new StringBuilder(dateBuilder.substring(0, 4));
                }
                dateBuilder.insert(dateBuilder.length() - 2, '/');
                removeDateWatcher();
                setText(dateBuilder.toString());
                editText.setTextKeepState(dateBuilder.toString());
                Selection.setSelection(editText.getText(), dateBuilder.toString().length());
                addDateWatcher();
            }

        }
    };

    private void addDateWatcher() {
        editText.addTextChangedListener(dateWatcher);
    }

    private void removeDateWatcher() {
        editText.removeTextChangedListener(dateWatcher);
    }

    /**
     * Keeps text as IR followed by digits, and shortens it by one character whenever it reaches 27
     * characters.
     */
    private TextWatcher ibanWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
            String input = s.toString();
            // When only the prefix remains, it is rewritten with the caret placed before it, at
            // position 0.
            if (input.equals("IR")) {
                removeIbanWatcher();
                setText("");
                editText.setTextKeepState("");
                editText.setText("IR");
                Selection.setSelection(editText.getText(), 0);
                addIbanWatcher();
                return;
            }
            // One character is cut per pass, so a 27-character entry becomes 26.
            if (input.length() >= 27) {
                input = input.substring(0, s.length() - 1);
                removeIbanWatcher();
                setText(input);
                editText.setTextKeepState(input);
                Selection.setSelection(editText.getText(), input.length());
                addIbanWatcher();
            }
            // Text without the prefix keeps only its digits, with IR put in front; for example,
            // 12a3 becomes IR123.
            if (!input.startsWith("IR")) {
                input = "IR" + input.replaceAll("[^\\d]", "");
                removeIbanWatcher();
                setText(input);
                editText.setTextKeepState(input);
                Selection.setSelection(editText.getText(), input.length());
                addIbanWatcher();
            }
        }
    };

    private void addIbanWatcher() {
        editText.addTextChangedListener(ibanWatcher);
    }

    private void removeIbanWatcher() {
        editText.removeTextChangedListener(ibanWatcher);
    }

    /**
     * Keeps the text starting with 09; any shorter text is reset to just the prefix.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            lineView.setImageDrawable(new ColorDrawable(getResources().getColor(AppUtils.getThemeResourceId(context, new int[]{R.attr.yellow3}))));
            String input = s.toString();
            // Fewer than two characters, for example after deleting into the prefix, restores 09
            // with the caret at the end.
            if (input.length() < 2) {
                removeMobileWatcher();
                editText.setTextKeepState("09");
                Selection.setSelection(editText.getText(), editText.getText().length());
                addMobileWatcher();
                return;
            }
            // The prefix is added and the last two characters dropped, so the length is unchanged.
            // For example, deleting the 0 from 0912 leaves 912, which becomes 099.
            if (!input.startsWith("09")) {
                removeMobileWatcher();
                input = "09" + input.substring(0, input.length() - 2);
                editText.setTextKeepState(input);
                Selection.setSelection(editText.getText(), editText.getText().length());
                addMobileWatcher();
            }
        }
    };

    private void addMobileWatcher() {
        editText.addTextChangedListener(mobileWatcher);
    }

    private void removeMobileWatcher() {
        editText.removeTextChangedListener(mobileWatcher);
    }
}
