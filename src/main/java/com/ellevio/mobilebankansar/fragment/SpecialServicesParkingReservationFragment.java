/*
 * Builds an airport parking reservation form and sends the reservation when the pay button is
 * pressed. The form has spinners for the start hour and minute and for the length in days and
 * hours, a Jalali date field set through a picker dialog, and mobile, PIN, CVV2 and expiry inputs.
 * The pay handler checks the inputs in a fixed order, converts the date and time with
 * Utils.jalaliToGer, and passes them to ServerCoordinator.reserveAirport with a duration in hours.
 * Cards come from local database rows flagged "choosen" (reloadCard), and terminals come from a
 * background call (getTerminals). One shared CalendarTool carries the picked date between the
 * dialog and the field.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.adapter.TerminalAdapter;
import com.ellevio.mobilebankansar.model.AirportBean;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.calendar.DatePickerJalaliDialog;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * All view fields are assigned in onCreateView before reloadCard and getTerminals run, and every
 * listener in this class reads them, so those two calls must stay after the findViewById block.
 */
public class SpecialServicesParkingReservationFragment extends BaseFragment {

    private AnsarButton button;
    private AnsarEditTextView from_date, mobile, pin, cvv2, expdate;
    private AnsarSpinnerView card_spinner, terminal_spinner, from_hours_spinner, from_minutes_spinner, to_days_spinner, to_hours_spinner;

    /**
     * One CalendarTool serves both the field's starting text and the picker dialog. OnDoneButton
     * writes the chosen date back into it, so reopening the picker starts at the last picked date.
     */
    private CalendarTool jalaliCalendarUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_reservation, container, false);
        from_date = (AnsarEditTextView) view.findViewById(R.id.from_date);
        mobile = (AnsarEditTextView) view.findViewById(R.id.mobile);
        button = (AnsarButton) view.findViewById(R.id.button);
        card_spinner = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
        terminal_spinner = (AnsarSpinnerView) view.findViewById(R.id.terminal_spinner);
        from_hours_spinner = (AnsarSpinnerView) view.findViewById(R.id.from_hours_spinner);
        from_minutes_spinner = (AnsarSpinnerView) view.findViewById(R.id.from_minutes_spinner);
        to_hours_spinner = (AnsarSpinnerView) view.findViewById(R.id.to_hours_spinner);
        to_days_spinner = (AnsarSpinnerView) view.findViewById(R.id.to_days_spinner);
        pin = (AnsarEditTextView) view.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);

        card_spinner.setIcon(R.drawable.card_detail);
        card_spinner.setText(getString(R.string.from_card));

        terminal_spinner.setIcon(R.drawable.terminal);
        terminal_spinner.setText(getString(R.string.for_terminal));

        from_hours_spinner.setIcon(R.drawable.time2);
        from_hours_spinner.setText(getString(R.string.from_hours));
        // Each item's position equals its number, which lets the pay handler read
        // getSelectedItemPosition() as the hour instead of parsing the item text.
        List<String> from_hours_List = new ArrayList<String>();
        for (int i = 0; i <= 23; i++) {
            from_hours_List.add("" + i);
        }
        StringAdapter from_hoursAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, from_hours_List);
        from_hours_spinner.setAdapter(from_hoursAdapter);
        from_hours_spinner.setSelection(0);

        from_minutes_spinner.setIcon(R.drawable.time2);
        from_minutes_spinner.setText(getString(R.string.from_minutes));
        List<String> from_minutes_List = new ArrayList<String>();
        // Minutes 0..59 follow the same rule: the position is the minute.
        for (int i = 0; i <= 59; i++) {
            from_minutes_List.add("" + i);
        }
        StringAdapter from_minutesAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, from_minutes_List);
        from_minutes_spinner.setAdapter(from_minutesAdapter);
        from_minutes_spinner.setSelection(0);

        to_days_spinner.setIcon(R.drawable.deposit_detail_date);
        to_days_spinner.setText(getString(R.string.to_days));
        List<String> to_days_list = new ArrayList<String>();
        // Days run from 0 to 14. With hours up to 23, the longest duration is 14*24+23 = 359
        // hours.
        for (int i = 0; i <= 14; i++) {
            to_days_list.add("" + i);
        }
        StringAdapter to_daysAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, to_days_list);
        to_days_spinner.setAdapter(to_daysAdapter);
        to_days_spinner.setSelection(0);

        to_hours_spinner.setIcon(R.drawable.time2);
        to_hours_spinner.setText(getString(R.string.to_hours));
        List<String> to_hours_list = new ArrayList<String>();
        for (int i = 0; i <= 23; i++) {
            to_hours_list.add("" + i);
        }
        StringAdapter to_hoursAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, to_hours_list);
        to_hours_spinner.setAdapter(to_hoursAdapter);
        to_hours_spinner.setSelection(0);

        mobile.setIcon(R.drawable.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        // The 11-digit limit matches the length check in the pay handler. The text starts as "09"
        // with the cursor at the end, so the user types the remaining nine digits.
        mobile.setMax(11);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setText("09");
        mobile.setSelection(mobile.getText().length());

        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // The number class combined with the password variation gives a numeric keypad while
        // keeping the value masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();

        // CVV2 accepts at most 4 characters, and the pay handler rejects fewer than 3.
        cvv2.setMax(4);

        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();

        from_date.setIcon(R.drawable.deposit_detail_date);
        from_date.setHint(getString(R.string.from_date));

        jalaliCalendarUtil = new CalendarTool();

        // The field starts on today's Jalali date. disableEdit leaves the picker as the only way
        // to change it, so the text stays in the format the picker produces.
        from_date.setText(jalaliCalendarUtil.getIranianDate());
        from_date.disableEdit();

        from_date.setOnClickListener(onClickListener);
        // The listener is set on both the wrapper and its inner EditText, so a tap on either one
        // opens the picker.
        from_date.getEditText().setOnClickListener(onClickListener);

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled just before the request, so this guard ignores taps while
                // a reservation is pending.
                if (button.isEnabled()) {

                    String smobile = mobile.getText();

                    // Checks run in this order: mobile length, "09" prefix, CVV2, PIN, card,
                    // terminal. The first failure shows an error or toast and returns. For
                    // example, "0912345678" has 10 digits and stops here.
                    if (smobile.length() < 11) {
                        mobile.setError(getString(R.string.error_mobile_num));
                        return;
                    }

                    if (!smobile.startsWith("09")) {
                        mobile.setError(getString(R.string.error_mobile_num));
                        return;

                    }

                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                        return;
                    }

                    // The PIN must be at least 5 characters. No upper limit is set on this field.
                    if (pin.getText().length() < 5) {
                        pin.setError(getString(R.string.error_password_length));
                        return;

                    }

                    final Card card = (Card) card_spinner.getSelectedItem();

                    // getSelectedItem() is null when the spinner has no items, for example when no
                    // card is flagged as chosen in the database.
                    if (card == null) {
                        Utils.showToast(getActivity(), R.string.error_card_not_selected, 1);
                        return;
                    }

                    final AirportBean airport = (AirportBean) terminal_spinner.getSelectedItem();
                    if (airport == null) {
                        // This toast reuses the terminal field's label string as its message.
                        Utils.showToast(getActivity(), R.string.for_terminal, 1);
                        return;
                    }
                    final int terminal = airport.getId();
                    // Position doubles as value because the hour and minute lists are 0-based
                    // ranges.
                    final int from_hour = from_hours_spinner.getSelectedItemPosition();
                    final int from_minute = from_minutes_spinner.getSelectedItemPosition();

                    // The Jalali text from the field is combined with the chosen hour, the minute
                    // and a trailing 0 into the start string sent to the server.
                    String from = Utils.jalaliToGer(from_date.getText(), from_hour, from_minute, 0);
                    Utils.log("Tag", "from = " + from);

                    int to_days = to_days_spinner.getSelectedItemPosition();
                    int to_hours = to_hours_spinner.getSelectedItemPosition();

                    // reservation length in hours
                    final int duration = to_days * 24 + to_hours;

                    Utils.log("Tag", "duration = " + duration);

                    // In this class the button is re-enabled only in the catch below, when
                    // reserveAirport throws CustomException.
                    button.disable();
                    try {
                        ServerCoordinator.getInstance(getActivity()).reserveAirport(card, pin.getText(), mobile.getText(), terminal, from, duration, true);
                    } catch (CustomException e) {
                        e.printStackTrace();
                        // The button is re-enabled so the user can retry, and the exception's
                        // message is shown as a toast.
                        button.enable();
                        Utils.showToast(getActivity(), e.getMessage(), 1);
                    }
                }
            }
        });

        setOnBackPressedListener(null);
        clearMenu();

        reloadCard();
        getTerminals();
        return view;
    }

    /**
     * Opens the Jalali date picker, seeded with the shared CalendarTool and titled with the
     * from-date label.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            DatePickerJalaliDialog dp = new DatePickerJalaliDialog(getActivity(), jalaliCalendarUtil, new DatePickerJalaliDialog.DatePickerListner() {
                @Override
                public void OnDoneButton(Dialog datedialog, CalendarTool c) {
                    datedialog.dismiss();
                    // The picked year, month and day are copied into the shared tool before the
                    // field is updated, so the next dialog opens on this date.
                    jalaliCalendarUtil.setIranianDate(c.getIranianYear(), c.getIranianMonth(), c.getIranianDay());
                    from_date.setText(c.getIranianDate());
                }

                @Override
                public void OnCancelButton(Dialog datedialog) {
                    datedialog.dismiss();
                }
            }, getString(R.string.from_date));

            // The dialog is shown only while the activity exists and is not finishing, because
            // showing a window for a finishing activity fails.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dp.show();
            }

        }
    };

    /**
     * Loads the terminal list on a new thread so the server call stays off the UI thread, then
     * posts the adapter update back to the UI thread. getActivity() is checked because the
     * fragment may be detached when the response arrives.
     */
    private void getTerminals() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<AirportBean> results = ServerCoordinator.getInstance(getActivity()).getTerminals();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TerminalAdapter terminalAdapter = new TerminalAdapter(getActivity(), R.layout.row_spinner, results);
                                terminal_spinner.setAdapter(terminalAdapter);
                                // The first terminal is preselected, so the pay handler's null
                                // check fails only if the list is empty.
                                terminal_spinner.setSelection(0);
                            }
                        });
                    }

                } catch (final CustomException e) {
                    e.printStackTrace();
                    // Errors are reported the same way as results: posted to the UI thread, and
                    // only if the fragment is still attached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(getActivity(), e.getMessage(), 1);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Reads cards with "choosen" = true from the local DAO on the calling thread and binds them to
     * the card spinner. When none exist, a dialog offers to open the cards screen. The adapter is
     * still set with the empty list, and the pay handler's null check covers that case.
     */
    public void reloadCard() {
        final RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
        final List<Card> oldCards = cardDao.queryForEq("choosen", (Boolean) true);

        if (oldCards.size() == 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog reuses the dialog_delete layout, replacing its title and
                        // description with the no-card texts.
                        final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
                        view1.setContentView(R.layout.dialog_delete);
                        view1.setCancelable(true);

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            view1.show();
                        }
                        // The window is sized after show() to a width from Utils.dp2px and
                        // wrap-content height, and centered.
                        view1.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                        view1.getWindow().setGravity(Gravity.CENTER);

                        final AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.no_card_title));

                        AnsarTextView desc = (AnsarTextView) view1.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.card_select));

                        final AnsarTextView yes = (AnsarTextView) view1.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));

                        AnsarTextView no = (AnsarTextView) view1.findViewById(R.id.no);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view1.dismiss();
                                CardsTabFragment cardsTabFragment = new CardsTabFragment();
                                Bundle bundle = new Bundle();
                                // CardsTabFragment receives position 1 in its arguments, so it
                                // opens on that tab instead of its default.
                                bundle.putInt("position", 1);
                                cardsTabFragment.setArguments(bundle);

                                // The fragment transaction replaces this form, labelled with the
                                // cards string.
                                fragmentTransaction(cardsTabFragment, getString(R.string.cards));
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view1.dismiss();
                            }
                        });
                    }
                });
            }
        }

        CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
        card_spinner.setAdapter(cardAdapter);
        // Choosing a card copies its stored CVV2 and expiry date into the form, replacing anything
        // the user typed there.
        card_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Object o = parent.getItemAtPosition(position);
                // The instanceof check skips items that are not Card objects instead of failing on
                // the cast.
                if (o instanceof Card) {
                    Card card = (Card) o;
                    cvv2.setText(card.getCvv2());
                    expdate.setText(card.getDBExpireDate());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
