/*
 * Extends the text input so that a flag can switch off the selection and copy-paste menu while
 * taps still open the keyboard. With the flag on, selection and long press are off and a touch
 * listener handles taps. An action mode callback refuses to start any menu, and getSelectionStart
 * and isSuggestionsEnabled report no selection or suggestions to the platform's menu checks. Each
 * touch down forces the soft keyboard open at once and again 25 ms later.
 */
package com.ellevio.mobilebankansar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

public class AnsarEditTextViewWithContextDisabled extends TextInputEditText {
    /**
     * Set only by setContextDisabled. It is read on every getSelectionStart and
     * isSuggestionsEnabled call and before each delayed keyboard post.
     */
    private boolean contextDisabled = false;

    public AnsarEditTextViewWithContextDisabled(Context context) {
        super(context);
    }

    public AnsarEditTextViewWithContextDisabled(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    /**
     * Takes focus, then toggles the soft input with SHOW_FORCED through the system input method
     * service of the given context.
     */
    private void showKeyboard(Context context) {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * lastTapTime records the time of the latest down that was not part of a double tap. A down
     * within the platform double-tap timeout of it deselects the field.
     */
    private class DoubleTapTouchListener implements View.OnTouchListener {
        private final InputMethodManager inputMethodManager;
        private long lastTapTime = 0L;


        DoubleTapTouchListener(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the down, so the view's own onTouchEvent never receives it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showKeyboard(v.getContext());
                // Checking for double taps, and deselecting if so.
                long now = System.currentTimeMillis();
                // After a double tap lastTapTime stays at the first tap, so a third down within
                // the timeout of that first tap also deselects.
                if (lastTapTime != 0L && now - lastTapTime < ViewConfiguration.getDoubleTapTimeout())
                    setSelected(false);
                else
                    lastTapTime = now;
                showKeyboardDelayed(inputMethodManager);
                return true;
            }
            // A drag deselects and asks for the keyboard again, but returns false so the view
            // still handles the move itself.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setSelected(false);
                // Show the keyboard after a short delay.
                showKeyboardDelayed(inputMethodManager);
            }
            return false;
        }

    }


    /**
     * Posts only while the flag is on. The Handler is bound to the calling thread's looper, which
     * for touch events is the UI thread, and runs 25 ms later.
     */
    private void showKeyboardDelayed(InputMethodManager inputMethodManager) {
        if (contextDisabled) {
            new Handler().postDelayed(() -> showKeyboardNow(inputMethodManager), 25);
        }
    }

    /**
     * Marks the view selected, takes focus as if from touch, and asks for the keyboard with
     * SHOW_FORCED.
     */
    private void showKeyboardNow(InputMethodManager inputMethodManager) {
        setSelected(true);
        requestFocusFromTouch();
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setContextDisabled(Context context, boolean contextDisabled) {
        this.contextDisabled = contextDisabled;
        // Turning the flag off makes text selectable again and removes the touch listener and
        // selection callback installed earlier.
        if (contextDisabled && !isInEditMode()) {
            // Remove the highlighting
            setTextIsSelectable(false);
            // Get input manager, needed to open keyboard
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Disable long touch
            setLongClickable(false);
            // Replaces any touch listener set earlier on this view.
            setOnTouchListener(new DoubleTapTouchListener(inputMethodManager));
            // onCreateActionMode returns false, so no selection menu starts; onPrepareActionMode
            // also empties the menu.
            setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    menu.clear();
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {
                }
            });

        } else {
            setOnTouchListener(null);
            setCustomSelectionActionModeCallback(null);
            setTextIsSelectable(true);
        }
    }

    @Override
    public int getSelectionStart() {
        // While the context menu is disabled, report no selection to the paste/copy/cut/select-all
        // and suggestion checks found on the call stack.
        if (contextDisabled)
            for (StackTraceElement elem : Thread.currentThread().getStackTrace()) {
                // While the flag is on, every frame's method name is logged at error level on each
                // call.
                Log.e("Element", elem.getMethodName());
                if (elem.getMethodName().equals("canPaste") ||
                        elem.getMethodName().equals("canCopy") ||
                        elem.getMethodName().equals("canSelectAllText") ||
                        elem.getMethodName().equals("canCut") ||
                        elem.getMethodName().equals("canSuggest"))
                    return -1;
            }
        // With the flag off, or with none of the listed checks on the stack, the normal selection
        // start is returned.
        return super.getSelectionStart();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Suggestions are off while the context menu is disabled.
        return !contextDisabled;
    }

}
