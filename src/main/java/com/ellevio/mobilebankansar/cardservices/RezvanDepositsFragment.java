/*
 * Lists the deposits passed in by the card step, and after the user picks one, loads that
 * deposit's allowed date range in the background and reveals the from/to date pickers and the info
 * button. Both the date range and the picked dates are held in one shared PersianDate. The info
 * button turns the shown dates into server-form strings and sends them with the loaded dates
 * bean's id and start-process-instance id. A non-empty suggestion result opens
 * RezvanLoansFragment, which receives the deposits bean too so its back action can rebuild this
 * screen. Each network call runs through TaskRunner on a background thread, and its result is
 * applied through a UI-thread runnable.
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
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.RezvanCardGetDatesBean;
import com.ellevio.mobilebankansar.model.RezvanCardGetSuggestionsBean;
import com.ellevio.mobilebankansar.model.RezvanDatesBean;
import com.ellevio.mobilebankansar.model.RezvanDepositBean;
import com.ellevio.mobilebankansar.model.RezvanLoanSuggestionBean;
import com.ellevio.mobilebankansar.model.RezvanWithCardResponseBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.PersianDate;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.ellevio.mobilebankansar.widget.calendar.CalendarDialog;

/**
 * کارت خدمات - خدمات دارندگان کارت - فراهم آوری تسهیلات رزوا
 *
 */
public final class RezvanDepositsFragment extends BaseFragment {
    private ListView                depositsList;
    private CircularProgress        progressBar;
    private AnsarEditTextView       fromDate;
    private AnsarEditTextView       toDate;
    private TextView                titleView;
    private TextView                descView;
    private AnsarButton             getInfoButton;
    /**
     * Set by the background dates load of the last clicked deposit; its id and
     * start-process-instance id go into the suggestions request.
     */
    private RezvanDatesBean         datesBean;
    /**
     * Read from the "deposits" argument in onCreateView and forwarded unchanged to
     * RezvanLoansFragment.
     */
    private RezvanWithCardResponseBean  depositsBean;
    /**
     * Server-form dates computed on each info click; a parse failure leaves the values from the
     * previous click in place.
     */
    private String                  fromDateValue;
    private String                  toDateValue;
    /**
     * One date object is shared by both calendar pickers, the date-range load and the info-click
     * conversion, and each of them overwrites it. A picker therefore opens on whichever date was
     * last written, for example the end date right after a deposit's range loads.
     */
    private PersianDate              jalaliDate;
    /**
     * Opens a calendar titled with the from-date label and seeded with the shared date. A
     * selection copies the year, month and day back into the shared date and writes the display
     * form into the from-date field.
     */
    private View.OnClickListener    fromDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalendarDialog dialog = new CalendarDialog(getActivity(), jalaliDate, new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    jalaliDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    fromDate.setText(date.getDisplayDate());
                }
            }, getString(R.string.from_date));
            // The dialog is shown only while the fragment still has an activity that is not
            // finishing, because the background loads can end after the user has left.
            if (getActivity() != null && !getActivity().isFinishing()) dialog.show();
        }
    };
    /**
     * Mirrors the from-date listener, but titles the calendar with the to-date label and writes
     * into the to-date field.
     */
    private View.OnClickListener    toDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalendarDialog dialog = new CalendarDialog(getActivity(), jalaliDate, new CalendarDialog.CalendarDialogListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate date) {
                    dialog.dismiss();
                    jalaliDate.setDate(date.getYear(), date.getMonth(), date.getDay());
                    toDate.setText(date.getDisplayDate());
                }
            }, getString(R.string.to_date));
            if (getActivity() != null && !getActivity().isFinishing()) dialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loanplan_rezvan_with_deposit, container, false);
        depositsList = v.findViewById(R.id.listview);
        fromDate = v.findViewById(R.id.from_date);
        toDate = v.findViewById(R.id.to_date);
        progressBar = v.findViewById(R.id.progressbar);
        getInfoButton = v.findViewById(R.id.button);
        titleView = v.findViewById(R.id.title);
        descView = v.findViewById(R.id.desc);

        // Everything except the deposit list starts hidden; a successful dates load for a picked
        // deposit reveals these controls.
        progressBar.setVisibility(View.GONE);
        fromDate.setVisibility(View.GONE);
        toDate.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        getInfoButton.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);

        fromDate.setHint(getString(R.string.from_date));
        toDate.setHint(getString(R.string.to_date));
        // The date fields are read-only, so dates can be set only through the calendar listeners
        // attached further down to each field and to its inner EditText.
        fromDate.makeReadOnly();
        toDate.makeReadOnly();
        jalaliDate = new PersianDate();


        getInfoButton.setIcon(R.drawable.get_info);
        getInfoButton.setText(getString(R.string.get_info));

        depositsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked deposit is taken from the list's adapter, which holds the
                // depositsBean deposits set at the end of onCreateView.
                final RezvanDepositBean deposit = (RezvanDepositBean) depositsList.getAdapter().getItem(position);
                progressBar.setVisibility(View.VISIBLE);
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // The dates service gets the deposit number with every dash turned
                            // into a dot, for example "12-34-5" becomes "12.34.5".
                            String depoNumber = deposit.getDepoNumber().replace("-", ".");
                            datesBean = BankService.getInstance(getActivity()).getRezvanDates(new RezvanCardGetDatesBean(depoNumber));
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        String splitted[] = datesBean.getStartDate().split("/");
                                        // The server date's slash-separated parts go to
                                        // setServerDate in reverse order, third part first. A date
                                        // without three numeric parts throws here, is logged and
                                        // reported to the user, and the date fields, texts and
                                        // button stay hidden.
                                        jalaliDate.setServerDate(Integer.parseInt(splitted[2]), Integer.parseInt(splitted[1]), Integer.parseInt(splitted[0]));
                                        // After both range dates are parsed, the shared date is
                                        // left holding the end date.
                                        fromDate.setText(jalaliDate.getDisplayDate());
                                        splitted = datesBean.getEndDate().split("/");
                                        jalaliDate.setServerDate(Integer.parseInt(splitted[2]), Integer.parseInt(splitted[1]), Integer.parseInt(splitted[0]));
                                        toDate.setText(jalaliDate.getDisplayDate());
                                        fromDate.setVisibility(View.VISIBLE);
                                        toDate.setVisibility(View.VISIBLE);
                                        titleView.setVisibility(View.VISIBLE);
                                        descView.setVisibility(View.VISIBLE);
                                        getInfoButton.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        AppUtils.logException(e);
                                        AppUtils.showMessageRes(getActivity(), R.string.error_runtime, Toast.LENGTH_LONG);
                                    }
                                }
                            });
                        } catch (final ServiceException exception) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    AppUtils.logException(exception);
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });

                        }
                    }
                });
            }
        });

        getInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks while the button is disabled.
                if (!getInfoButton.isEnabled()) return;
                // A from date later than the to date stops the request with an error before
                // anything is parsed or sent.
                if (AppUtils.isFirstDateAfter(fromDate.getText(), toDate.getText())) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_bill_date, Toast.LENGTH_LONG);
                    return;
                }
                try {
                    // Display text is split on "/" and passed to setDate in field order (year,
                    // month, day). This is the reverse of the server-date parsing in the item
                    // click. getServerDate then gives the string the request needs.
                    String splitted[] = fromDate.getText().split("/");
                    jalaliDate.setDate(Integer.parseInt(splitted[0]), Integer.parseInt(splitted[1]), Integer.parseInt(splitted[2]));
                    fromDateValue = jalaliDate.getServerDate();
                    splitted = toDate.getText().split("/");
                    jalaliDate.setDate(Integer.parseInt(splitted[0]), Integer.parseInt(splitted[1]), Integer.parseInt(splitted[2]));
                    toDateValue = jalaliDate.getServerDate();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                // The loading state lasts until showIcon runs in either the success or the failure
                // runnable.
                getInfoButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            RezvanCardGetSuggestionsBean requestBean = new RezvanCardGetSuggestionsBean(
                                    fromDateValue,
                                    toDateValue,
                                    datesBean.getId(),
                                    datesBean.getStartProcessInstanceId()
                            );
                            final RezvanLoanSuggestionBean suggestions = BankService.getInstance(getActivity()).getRezvanSuggestions(requestBean);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    // A null result, a null suggestion list and an empty one all
                                    // lead to the same "no loan" message, so RezvanLoansFragment
                                    // only ever gets at least one suggestion.
                                    if (suggestions == null ||
                                            suggestions.getRezvanSugestionsResList() == null ||
                                            suggestions.getRezvanSugestionsResList().length == 0) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_no_rezvan_loan, Toast.LENGTH_LONG);
                                    } else {
                                        Bundle args = new Bundle();
                                        // The deposits bean travels with the suggestions so the
                                        // loans screen's back action can recreate this fragment
                                        // with the same list.
                                        args.putParcelable("suggestions", suggestions);
                                        args.putParcelable("deposits", depositsBean);
                                        RezvanLoansFragment fragment = new RezvanLoansFragment();
                                        fragment.setArguments(args);
                                        showFragment(fragment, getString(R.string.loan_plan_rezva_loans));
                                    }
                                }
                            });
                        } catch (final ServiceException exception) {
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    getInfoButton.showIcon();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                    AppUtils.logException(exception);
                                }
                            });
                        }
                    }
                });
            }
        });

        fromDate.setOnClickListener(fromDateClickListener);
        fromDate.getEditText().setOnClickListener(fromDateClickListener);
        toDate.setOnClickListener(toDateClickListener);
        toDate.getEditText().setOnClickListener(toDateClickListener);

        // The "deposits" argument is required here; it comes from RezvanWithCardFragment after a
        // successful lookup or from RezvanLoansFragment on back.
        depositsBean = getArguments().getParcelable("deposits");
        DepositAdapter adapter = new DepositAdapter(getActivity(), R.layout.row_deposit, depositsBean.getDepositBeans());
        depositsList.setAdapter(adapter);
        // The list height is set to its measured content height.
        AppUtils.setListViewHeight(depositsList, AppUtils.measureListViewHeight(depositsList));

        // Back leaves the deposit flow and opens the tab screen again, rather than returning to
        // this fragment's previous state.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new RezvanTabsFragment(), getString(R.string.card_services_loan_plan_rezvan));
            }
        });
        return v;
    }
}
