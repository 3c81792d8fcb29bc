/*
 * Composite input that splits one number into four AnsarEditText segments of at most 4, 3, 8 and 3
 * characters, and joins them with a dash or a dot. onFinishInflate builds and wires the segments.
 * Each segment's watcher trims characters the input pattern rejects. It moves focus forward once a
 * segment is full and back to the previous segment once it is emptied, so typing and deleting flow
 * across all four. getValue joins the segments in order and flags the first empty one, while
 * setSelection splits a joined string back into them. The segment, icon and label fields are
 * assigned only in onFinishInflate, so methods that use them need inflation to have happened
 * first.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.regex.Matcher;

public final class AnsarDepositLoanEditTextView extends RelativeLayout {

    private ImageView iconView;
    private AnsarTextView labelView;
    private AnsarEditText firstPart, secondPart, thirdPart, fourthPart;
    private Context context;
    /**
     * separator is what getValue joins with, and dashSeparator decides how setSelection splits;
     * the two setters below always change both together so they stay in step.
     */
    private String separator = "-";
    private boolean dashSeparator = true;

    public AnsarDepositLoanEditTextView(Context context) {
        super(context);
        this.context = context;
    }

    public AnsarDepositLoanEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnsarDepositLoanEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * matches() requires the whole text, not just a prefix, to fit the pattern AppUtils returns
     * for 3.
     */
    private boolean isValidInput(CharSequence text) {
        Matcher matcher = AppUtils.getInputPattern(3).matcher(text);
        return matcher.matches();
    }

    /**
     * Each setText fires that segment's watcher, so emptying the later segments can move focus
     * back to earlier ones.
     */
    public void clearFields() {
        firstPart.setText("");
        secondPart.setText("");
        thirdPart.setText("");
        fourthPart.setText("");
    }

    public void useDotSeparator() {
        dashSeparator = false;
        separator = ".";
    }

    public void useDashSeparator() {
        dashSeparator = true;
        separator = "-";
    }

    /**
     * Segments are checked from first to fourth, and only the first empty one gets the error and
     * focus. For example, with "1234", "567", "" and "89", the third is flagged, the fourth is not
     * checked, and "" is returned, so an empty result means a missing segment.
     */
    public String getValue() {
        if (firstPart.getText().toString().length() <= 0) {
            firstPart.setError(context.getString(R.string.error_empty));
            return "";
        } else if (secondPart.getText().toString().length() <= 0) {
            secondPart.setError(context.getString(R.string.error_empty));
            return "";
        } else if (thirdPart.getText().toString().length() <= 0) {
            thirdPart.setError(context.getString(R.string.error_empty));
            return "";
        } else if (fourthPart.getText().toString().length() <= 0) {
            fourthPart.setError(context.getString(R.string.error_empty));
            return "";
        }

        // With the dash separator, "1234", "567", "12345678" and "901" give
        // "1234-567-12345678-901".
        return firstPart.getText().toString() + separator + secondPart.getText().toString() + separator + thirdPart.getText().toString() + separator + fourthPart.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with no parent; the returned root is attached with addView only at the end,
        // after every segment is wired.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.custom_deposit_loan_edittext_view, null, true);

        iconView = (ImageView) v.findViewById(R.id.icon);
        labelView = (AnsarTextView) v.findViewById(R.id.text);
        firstPart = (AnsarEditText) v.findViewById(R.id.edittext0);
        secondPart = (AnsarEditText) v.findViewById(R.id.edittext1);
        thirdPart = (AnsarEditText) v.findViewById(R.id.edittext2);
        fourthPart = (AnsarEditText) v.findViewById(R.id.edittext3);

        // These caps equal the lengths the watchers below test for auto-advance, so a segment
        // hands focus on exactly when it reaches its maximum.
        firstPart.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        secondPart.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
        thirdPart.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        fourthPart.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});

        firstPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        secondPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        thirdPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        fourthPart.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        firstPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A rejected text loses its last character; the setText call re-fires this
                // watcher, so trimming repeats until the text passes or is empty.
                if (!isValidInput(s)) {
                    if (firstPart != null) {
                        if (firstPart.getText().toString().length() > 0) {
                            firstPart.setText(firstPart.getText().toString().substring(0, (firstPart.getText().toString().length() - 1)));
                            // The cursor is moved to the end because setText on an EditText puts
                            // it back at the start.
                            firstPart.setSelection(firstPart.getText().toString().length());
                        }
                    }
                } else if (s.length() >= 4) {
                    // A full four-character first segment passes focus to the second.
                    secondPart.requestFocus();
                }
            }
        });

        secondPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isValidInput(s)) {
                    if (secondPart != null) {
                        if (secondPart.getText().toString().length() > 0) {
                            secondPart.setText(secondPart.getText().toString().substring(0, (secondPart.getText().toString().length() - 1)));
                            secondPart.setSelection(secondPart.getText().toString().length());
                        }
                    }
                } else {
                    // Three characters is the second segment's cap, so reaching it moves on to the
                    // third.
                    if (s.length() >= 3)
                        thirdPart.requestFocus();

                    // Deleting the last character here returns to the end of the first segment so
                    // backspacing can carry on there.
                    if (s.length() <= 0) {
                        firstPart.requestFocus();
                        firstPart.setSelection(firstPart.getText().length());
                    }
                }
            }
        });

        thirdPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isValidInput(s)) {
                    if (thirdPart != null) {
                        if (thirdPart.getText().toString().length() > 0) {
                            thirdPart.setText(thirdPart.getText().toString().substring(0, (thirdPart.getText().toString().length() - 1)));
                            thirdPart.setSelection(thirdPart.getText().toString().length());
                        }
                    }
                } else {
                    // Eight characters fills the third segment and moves focus to the fourth.
                    if (s.length() >= 8)
                        fourthPart.requestFocus();

                    // An emptied third segment sends focus back to the end of the second.
                    if (s.length() <= 0) {
                        secondPart.requestFocus();
                        secondPart.setSelection(secondPart.getText().length());
                    }
                }
            }
        });

        fourthPart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isValidInput(s)) {
                    if (fourthPart != null) {
                        if (fourthPart.getText().toString().length() > 0) {
                            fourthPart.setText(fourthPart.getText().toString().substring(0, (fourthPart.getText().toString().length() - 1)));
                            fourthPart.setSelection(fourthPart.getText().toString().length());
                        }
                    }
                } else if (s.length() <= 0) {
                    thirdPart.requestFocus();
                    thirdPart.setSelection(thirdPart.getText().length());
                }
            }
        });

        addView(v);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is passed on to each segment, since the inner fields don't inherit it
        // from this layout.
        super.setEnabled(enabled);
        firstPart.setEnabled(enabled);
        secondPart.setEnabled(enabled);
        thirdPart.setEnabled(enabled);
        fourthPart.setEnabled(enabled);
    }

    /**
     * Only the fourth segment shows the error, and AnsarEditText.setError also gives it focus.
     */
    public void setError(String error) {
        fourthPart.setError(error);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setSelection(String value) {
        // split takes a regex, so a bare "." would match any character and the dot form is
        // escaped, while "-" is literal as written.
        String[] partsOfData = value.split(dashSeparator ? separator : "\\.");
        // A value that doesn't split into exactly four parts changes nothing.
        // "1234-567-12345678-901" fills every segment, but "1234-567" is ignored. Each setText
        // also runs that segment's watcher.
        if (partsOfData.length == 4) {
            firstPart.setText(partsOfData[0]);
            secondPart.setText(partsOfData[1]);
            thirdPart.setText(partsOfData[2]);
            fourthPart.setText(partsOfData[3]);
        }
    }

    /**
     * Sets the label shown with the segments, not the text of any segment.
     */
    public void setText(String text) {
        labelView.setText(text);
    }
}
