/*
 * Lets the user pick a deposit, load its date range, adjust that range, and request loan
 * suggestions that are then shown in another fragment. Each onResume reloads the stored deposits
 * and keeps only those whose type code is 33. Tapping one fetches its dates in the background and
 * fills the from and to fields, and only then shows the fields, title, description and button. The
 * button converts both displayed dates to server format and sends them together with identifiers
 * from the loaded dates. The flow depends on this order, because the button reads rezvanDates and
 * is only shown once a load has succeeded. A single PersianDate object is reused to convert every
 * date, for both fields.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.RezvanDatesBean;
import com.ellevio.mobilebankansar.model.RezvanLoanSuggestionBean;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;

import java.util.ArrayList;
import java.util.List;

public final class RezvanWithDepositFragment extends MainBaseFragment {
    private ListView listView;
    private AnsarEditTextView fromDateField, toDateField;
    private CircularProgress progressBar;
    private AnsarButton getInfoButton;
    /**
     * This one object is shared by both calendar dialogs and by every conversion, so its value is
     * whatever date was set last, not the date of any particular field.
     */
    private PersianDate selectedDate;
    /**
     * Server-format dates, filled by the button handler just before the request.
     */
    private String toDateValue, fromDateValue;
    private TextView titleView, descView;
    /**
     * Written on a background thread when a deposit is tapped, then read by the button's request.
     * It holds the dates of the most recently tapped deposit.
     */
    private RezvanDatesBean rezvanDates;

    private View.OnClickListener fromDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog starts at the shared selectedDate, which may hold the to date if that was
            // the last one set.
            CalendarDialog calendarDialog = new CalendarDialog(getActivity(), selectedDate, new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    // The chosen date is copied into the shared object and shown in display form
                    // in the from field.
                    selectedDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    fromDateField.setText(date.getDisplayDate());
                }
            }, getString(R.string.from_date));

            // The dialog is built before this check, but it is shown only while the activity
            // exists and is not finishing.
            if (getActivity() == null || getActivity().isFinishing())
                return;

            calendarDialog.show();
        }
    };

    private View.OnClickListener toDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the from dialog, except the chosen date goes into the to field.
            CalendarDialog calendarDialog = new CalendarDialog(getActivity(), selectedDate, new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    selectedDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    toDateField.setText(date.getDisplayDate());
                }
            }, getString(R.string.to_date));
            if (getActivity() == null || getActivity().isFinishing())
                return;
            calendarDialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loanplan_rezvan_with_deposit, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        fromDateField = (AnsarEditTextView) view.findViewById(R.id.from_date);
        toDateField = (AnsarEditTextView) view.findViewById(R.id.to_date);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        getInfoButton = (AnsarButton) view.findViewById(R.id.button);
        titleView = (TextView) view.findViewById(R.id.title);
        descView = (TextView) view.findViewById(R.id.desc);

        // Only the deposit list is visible at first. Everything else waits until a deposit's dates
        // have loaded.
        progressBar.setVisibility(View.GONE);
        fromDateField.setVisibility(View.GONE);
        toDateField.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        getInfoButton.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);

        fromDateField.setHint(getString(R.string.from_date));
        toDateField.setHint(getString(R.string.to_date));

        fromDateField.setIcon(R.drawable.date);
        toDateField.setIcon(R.drawable.date);

        // The date fields are read-only, so a date can only be entered through the calendar
        // dialogs attached at the end of onCreateView.
        fromDateField.makeReadOnly();
        toDateField.makeReadOnly();

        // Created here before any listener can read it. The listeners overwrite it later with
        // setDate and setServerDate.
        selectedDate = new PersianDate();

        getInfoButton.setIcon(R.drawable.get_info);
        getInfoButton.setText(getString(R.string.get_info));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter set in loadDeposits holds DepositRoom objects, which this cast
                // expects.
                final DepositRoom deposit = (DepositRoom) listView.getAdapter().getItem(position);
                // The spinner stays on until one of the two activity-thread callbacks below hides
                // it.
                progressBar.setVisibility(View.VISIBLE);

                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // The stored number uses hyphens, and the service is sent the same
                            // number with dots, so 1-33-5 becomes 1.33.5.
                            final String depositNumber = deposit.getNumber().replace("-", ".");
                            rezvanDates = BankService.getService(getActivity()).getRezvanDates(depositNumber);

                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        // server dates come as day/month/year
                                        String[] parts = rezvanDates.getStartDate().split("/");
                                        // The server string is split as day/month/year, so
                                        // parts[2] is the year and parts[0] the day, passed to
                                        // setServerDate in year, month, day order. The display
                                        // form is then copied into the field.
                                        selectedDate.setServerDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
                                        fromDateField.setText(selectedDate.getDisplayDate());

                                        parts = rezvanDates.getEndDate().split("/");
                                        selectedDate.setServerDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
                                        toDateField.setText(selectedDate.getDisplayDate());

                                        // The inputs and the button become visible only after both
                                        // dates have parsed, so the button can only be reached
                                        // with rezvanDates loaded.
                                        fromDateField.setVisibility(View.VISIBLE);
                                        toDateField.setVisibility(View.VISIBLE);
                                        titleView.setVisibility(View.VISIBLE);
                                        getInfoButton.setVisibility(View.VISIBLE);
                                        descView.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        AppUtils.logException(e);
                                    }
                                }
                            });
                        } catch (final ServiceException serviceException) {
                            // When the service fails, the spinner is hidden and the error message
                            // is shown.
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    AppUtils.logException(serviceException);
                                    AppUtils.showMessage(getActivity(), serviceException.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        getInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getInfoButton.isEnabled())
                    return;

                // A from date later than the to date stops the request with an error message.
                if (AppUtils.isFirstDateAfter(fromDateField.getText(), toDateField.getText())) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_bill_date, Toast.LENGTH_LONG);
                    return;
                }

                try {
                    // Display text is year/month/day, the reverse of the server string. Each date
                    // is set on the shared object and read back in server format. A parse failure
                    // is only logged, and the server-format fields keep their earlier values.
                    String[] parts = fromDateField.getText().split("/");
                    selectedDate.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    fromDateValue = selectedDate.getServerDate();

                    parts = toDateField.getText().split("/");
                    selectedDate.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    toDateValue = selectedDate.getServerDate();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

                // The loading state lasts until showIcon runs in either callback below.
                getInfoButton.showLoadingKeepText();
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // Besides the two dates, the request carries two identifiers taken
                            // from the dates loaded for the tapped deposit.
                            final RezvanLoanSuggestionBean suggestion = BankService.getService(getActivity()).getRezvanLoanSuggestions(fromDateValue, toDateValue,
                                    rezvanDates.getId(), rezvanDates.getStartProcessInstanceId());
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    getInfoButton.showIcon();
                                    // A null response, a null list and an empty list are all
                                    // treated the same way, as no loan available.
                                    if (suggestion == null ||
                                            suggestion.getRezvanSugestionsResList() == null ||
                                            suggestion.getRezvanSugestionsResList().length == 0) {

                                        AppUtils.showMessageRes(getActivity(), R.string.error_no_rezvan_loan, Toast.LENGTH_LONG);
                                    } else {

                                        // The whole response is passed as a Parcelable argument
                                        // under the key "suggestions", which RezvanLoanFragment
                                        // must read with the same key.
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("suggestions", suggestion);
                                        RezvanLoanFragment fragment = new RezvanLoanFragment();
                                        fragment.setArguments(bundle);

                                        showFragment(fragment, getString(R.string.loan_plan_rezva_loans));
                                    }
                                }
                            });
                        } catch (final ServiceException serviceException) {
                            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    AppUtils.showMessage(getActivity(), serviceException.getMessage(), Toast.LENGTH_LONG);
                                    AppUtils.logException(serviceException);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Listeners go on both the wrapper and its inner EditText, so a tap on either part opens
        // the calendar.
        fromDateField.setOnClickListener(fromDateClickListener);
        fromDateField.getEditText().setOnClickListener(fromDateClickListener);
        toDateField.setOnClickListener(toDateClickListener);
        toDateField.getEditText().setOnClickListener(toDateClickListener);

        return view;
    }

    private void loadDeposits() {
        // Reads the stored deposits on the calling thread. Since onResume calls this method, that
        // is the activity thread.
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().select();
        // With no stored deposits, a dialog offers to open the deposits screen. The getActivity
        // check keeps it from being built when the fragment is detached.
        if (deposits.size() == 0 && getActivity() != null) {
            TaskRunner.runOnActivity(getActivity(), new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                    ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                    AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment depositsFragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            // The deposits screen receives the integer 2 under the key "position".
                            bundle.putInt("position", 2);
                            depositsFragment.setArguments(bundle);
                            showFragment(depositsFragment, getString(R.string.deposits));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }
        // only deposits of type code 33 take part in the Rezvan plan
        List<DepositRoom> rezvanDeposits = new ArrayList<>();
        for (DepositRoom deposit : deposits) {
            // The type code is the second hyphen-separated piece, so 0101-33-9 yields 33. A number
            // without any hyphen would throw here.
            String code = deposit.getNumber().split("-")[1];
            if (code.equals("33"))
                rezvanDeposits.add(deposit);
        }
        // With stored deposits but no Rezvan deposit, the user is offered to open one through the
        // deposit list.
        if (rezvanDeposits.size() == 0 && deposits.size() != 0) {
            // Built right away, unlike the empty-list dialog, which is posted through
            // runOnActivity.
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
            ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.error_no_rezvan_deposit));
            ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.error_no_rezvan_deposit_desc));
            AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
            yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
            yes.setText(getString(R.string.open_deposit));
            AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
            no.setText(getString(R.string.cancel));

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showDepositList(null, null);
                    AppUtils.dismissDialog(getActivity());
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dismissDialog(getActivity());
                }
            });
        }

        // The adapter is set even when the filtered list is empty, which replaces whatever list
        // was shown on the previous resume.
        DepositArrayAdapter adapter = new DepositArrayAdapter(getActivity(), R.layout.row_deposit, rezvanDeposits, null);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so deposits added on another screen appear when the user returns.
        // It can also show the no-deposit dialogs again on each return.
        loadDeposits();
    }
}
