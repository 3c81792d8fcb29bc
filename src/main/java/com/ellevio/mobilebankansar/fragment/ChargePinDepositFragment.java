/*
 * Builds the screen for buying a prepaid mobile charge code paid from a bank deposit, with
 * spinners for the source deposit, operator and amount and a pay button. The deposits come from
 * the local database, and picking one shows its available balance, either fetched on a background
 * thread or read straight from the stored record, depending on the connection mode. Picking an
 * operator swaps the amount list. Paying opens a confirm dialog, then a background server call
 * whose result array fills a report dialog that can be shared as text. All UI changes from worker
 * threads go through runOnUiThread and are skipped once the fragment has no activity.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose whole behaviour is wired up in onCreateView; the only state kept across callbacks
 * is the four widget fields.
 */
public class ChargePinDepositFragment extends BaseFragment {

    /**
     * Spinners shared by the listeners below: the pay handler reads the selected item of all
     * three, and the deposit listener writes balance text into fromDeposit's info line.
     */
    private AnsarSpinnerView fromDeposit, amount, type;
    private AnsarButton button;

    /**
     * Inflates the layout, labels the widgets, fills the spinners and attaches every listener,
     * returning the inflated view; the listeners capture locals such as operatorList and deposits,
     * so they stay alive for as long as the views do.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_pin_deposit, container, false);
        fromDeposit = view.findViewById(R.id.deposit_spinner);
        amount = view.findViewById(R.id.amount_spinner);
        type = view.findViewById(R.id.type_spinner);
        button = view.findViewById(R.id.button);
        amount.setIcon(R.drawable.amount2);
        amount.setText(getString(R.string.charge_amount));
        amount.setNumber();
        type.setIcon(R.drawable.sim);
        type.setText(getString(R.string.charge_type));
        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();
        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));

        // The deposit DAO comes from the application-wide database helper, so the query below runs
        // on the calling thread when the view is created.
        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // Only deposits whose "choosen" column is true are offered as payment sources; an empty
        // result leaves the spinner empty, and the pay button then refuses to continue.
        final List<Deposit> deposits = depositDao.queryForEq("choosen", true);
        // With no chosen deposit, a prompt is posted so the user can go and pick one; the adapter
        // is still built from the empty list afterwards.
        if (deposits.size() == 0 && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reuses the delete-dialog layout as a yes/no prompt, relabelling its title
                    // and description.
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    // show is skipped when the activity is gone or finishing, since showing a
                    // dialog on a dead window fails.
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);
                    AnsarTextView title = view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    AnsarTextView yes = view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = view.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            // The yes button dismisses the prompt and opens the deposits tab
                            // screen, passing the integer 2 under the "position" key as its
                            // argument.
                            DepositsTabFragment depositsTabFragment = new DepositsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            depositsTabFragment.setArguments(bundle);
                            fragmentTransaction(depositsTabFragment, getString(R.string.deposits));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                        }
                    });
                }
            });

        // The fourth constructor argument is passed as null here.
        DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        fromDeposit.setAdapter(depositAdapter);
        // Selecting index 0 only when there is at least one row avoids an out-of-range selection
        // on an empty adapter.
        if (depositAdapter.getCount()>0)
            fromDeposit.setSelection(0);
        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The instanceof check ignores any non-deposit row, so only a real Deposit
                // triggers a balance display.
                Object object = adapterView.getItemAtPosition(i);
                if (object instanceof Deposit) {
                    final Deposit deposit = (Deposit) object;
                    // In internet mode the balance request runs off the UI thread; in any other
                    // mode the balance already held in the Deposit object is shown with no network
                    // call.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is checked again before and after the request
                                // because the fragment can be detached while the thread waits on
                                // the server.
                                if (getActivity() != null)
                                    try {
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The info line is a fixed prefix, the available
                                                    // balance value and a fixed currency suffix,
                                                    // concatenated in that order.
                                                    String txt = "موجودی قابل برداشت: ";
                                                    txt = txt + deposit.getAvailableBalance();
                                                    txt = txt + " ریال";
                                                    fromDeposit.setInfo(txt);
                                                }
                                            });
                                        }
                                    } catch (final CustomException e) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fromDeposit.setInfo("");
                                                    Utils.showToast(getActivity(), e.getMessage(), 1);
                                                }
                                            });
                                        }
                                    }
                            }
                        }).start();
                    } else {
                        // Same text format as the internet branch, built synchronously on the UI
                        // thread.
                        String txt = "موجودی قابل برداشت: ";
                        txt = txt + deposit.getAvailableBalance();
                        txt = txt + " ریال";
                        fromDeposit.setInfo(txt);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Display name of each operator paired with the code sent to the server
        final List<Pair<String, String>> operatorList = new ArrayList<>();
        // Initial amount list, identical to the list used for operator index 0, which is the
        // operator selected first below.
        List<String> amountList = new ArrayList<>();
        amountList.add("20,000");
        amountList.add("50,000");
        amountList.add("100,000");
        amountList.add("200,000");
        StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
        amount.setAdapter(amountAdapter);
        amount.setSelection(0);
        // The three pairs are in the order the type spinner shows them, so spinner position i
        // matches operatorList entry i and the case numbers in the listener below.
        operatorList.add(new Pair<>("همراه اول", "TCI"));
        operatorList.add(new Pair<>("ایرانسل", "IRANCELL"));
        operatorList.add(new Pair<>("رایتل", "RIGHTEL"));
        ArrayList<String> types = new ArrayList<>();
        // The spinner shows only the display names; the matching server code is found again by
        // name when paying.
        for (Pair<String, String> pair : operatorList) {
            types.add(pair.first);
        }
        StringAdapter operatorAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, types);
        type.setAdapter(operatorAdapter);
        type.setSelection(0);
        // Each operator has its own set of allowed amounts, so a new adapter replaces the amount
        // list and resets its selection to the first entry.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions outside 0 to 2 fall through the switch and leave the amount list as it
                // is.
                switch (i) {
                    case 0:
                        List<String> amountList = new ArrayList<>();
                        amountList.add("20,000");
                        amountList.add("50,000");
                        amountList.add("100,000");
                        amountList.add("200,000");
                        StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
                        amount.setAdapter(amountAdapter);
                        amount.setSelection(0);
                        break;
                    // Operator index 1 adds a lower 10,000 option, making five entries.
                    case 1:
                        List<String> amountList2 = new ArrayList<>();
                        amountList2.add("10,000");
                        amountList2.add("20,000");
                        amountList2.add("50,000");
                        amountList2.add("100,000");
                        amountList2.add("200,000");
                        StringAdapter amountAdapter2 = new StringAdapter(getActivity(), R.layout.row_spinner, amountList2);
                        amount.setAdapter(amountAdapter2);
                        amount.setSelection(0);
                        break;
                    // Operator index 2 adds a higher 500,000 option, making five entries.
                    case 2:
                        List<String> amountList3 = new ArrayList<>();
                        amountList3.add("20,000");
                        amountList3.add("50,000");
                        amountList3.add("100,000");
                        amountList3.add("200,000");
                        amountList3.add("500,000");
                        StringAdapter amountAdapter3 = new StringAdapter(getActivity(), R.layout.row_spinner, amountList3);
                        amount.setAdapter(amountAdapter3);
                        amount.setSelection(0);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Pay flow: check the selected deposit, lock the button, show a confirm dialog, and on
        // confirm run the charge request on a worker thread.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops early with a toast when the deposits list is empty or the selection is not
                // a Deposit, so the casts below always succeed.
                if (!(fromDeposit.getSelectedItem() instanceof Deposit)) {
                    Utils.showToast(getActivity(), getString(R.string.deposit_select), 1);
                    return;
                }
                // The isEnabled check followed by disable keeps repeated taps from opening several
                // confirm dialogs; the cancel and submit handlers turn the button back on.
                if (button.isEnabled()) {
                    button.disable();
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_confirm);
                    // The confirm dialog cannot be dismissed by back or an outside touch, so the
                    // user must choose cancel or confirm, and both paths re-enable the pay button.
                    view.setCancelable(false);
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);
                    AnsarTextView fromTextView = view.findViewById(R.id.fromTextView);
                    AnsarTextView toTextView = view.findViewById(R.id.toTextView);
                    final AnsarTextView amounttv = view.findViewById(R.id.amount);
                    fromTextView.setText(((Deposit) fromDeposit.getSelectedItem()).getNumber());
                    // Maps the shown operator name back to its server code by scanning
                    // operatorList; with no match the code stays an empty string, and since names
                    // are distinct at most one pair matches.
                    String first = (String) type.getSelectedItem();
                    String operator = "";
                    for (Pair<String, String> pair : operatorList) {
                        if (pair.first.equals(first))
                            operator = pair.second;
                    }
                    toTextView.setText(first);
                    // The amount label becomes the spinner text plus the currency string, for
                    // example "20,000" followed by a space and the rial label; this same text is
                    // read back when sending and when sharing.
                    amounttv.setText(((String) amount.getSelectedItem()) + " " + getString(R.string.rial));
                    final AnsarButton returnButton = view.findViewById(R.id.returnButton);
                    returnButton.setText(getString(R.string.cancel));
                    returnButton.setBackground(R.drawable.background_rect11);
                    // Cancelling closes the dialog and unlocks the pay button so another payment
                    // can be started.
                    returnButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            button.enable();
                        }
                    });
                    final AnsarButton submit = view.findViewById(R.id.submitButton);
                    submit.setText(getString(R.string.confirm));
                    submit.setIcon(R.drawable.confirm);
                    // A final copy is needed because the operator local is reassigned in the loop
                    // and cannot be captured by the anonymous class.
                    final String finalOperator = operator;
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The submit button disables itself while the request is in flight; it
                            // is re-enabled only on failure, so a successful charge cannot be
                            // resent from the same dialog.
                            if (submit.isEnabled()) {
                                button.enable();
                                submit.disable();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Deposit deposit = (Deposit) fromDeposit.getSelectedItem();
                                        try {
                                            // Sends the operator code, the deposit and the confirm
                                            // dialog's amount text with its commas removed; this
                                            // blocking call is why it runs on a worker thread.
                                            final String[] result = ServerCoordinator.getInstance(getActivity()).chargeMobilePinDeposit(finalOperator, deposit, amounttv.getText().toString().replaceAll(",", ""));
                                            // The result array is used from the UI thread below;
                                            // the report reads entries 2, 3 and 4, so it needs at
                                            // least five elements.
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.dismiss();
                                                        // This report dialog shadows the confirm dialog's
                                                        // name; the confirm dialog has already been
                                                        // dismissed on the line before.
                                                        final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                        view.setContentView(R.layout.dialog_report2);
                                                        view.setCancelable(true);
                                                        if (getActivity() != null && !getActivity().isFinishing())
                                                            view.show();
                                                        view.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        view.getWindow().setGravity(Gravity.CENTER);
                                                        AnsarTextView bodyTextView = view.findViewById(R.id.transaction_desc);
                                                        AnsarTextView date = view.findViewById(R.id.date_tv);
                                                        AnsarTextView amount = view.findViewById(R.id.amount_tv);
                                                        // The report date is taken on the device when the
                                                        // result arrives, not from the server response.
                                                        date.setText(new CalendarTool().getIranianDateTime());
                                                        // Utils.amountFormater gets the text's digits only
                                                        // and formats them again for the report.
                                                        amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll("[^\\d]", "")) + " ریال");
                                                        AnsarButton share = view.findViewById(R.id.share);
                                                        share.setText(getString(R.string.share));
                                                        share.setIcon(R.drawable.share);
                                                        share.setBackground(R.drawable.background_rect9);
                                                        String s = getString(R.string.success_transaction);
                                                        // Appends the tracking number, the charge code and
                                                        // the guide text from result entries 2, 3 and 4,
                                                        // each on its own line after the success message.
                                                        s = s + String.format("\n شماره پیگیری: %s", result[2]);
                                                        s = s + String.format("\n کد شارژ: %s", result[3]);
                                                        s = s + String.format("\n راهنما: %s", result[4]);
                                                        bodyTextView.setText(s);
                                                        // The key listener returns true for every key, so
                                                        // all key events are consumed; back dismisses the
                                                        // dialog, and any other key does nothing.
                                                        view.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                            @Override
                                                            public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                 KeyEvent event) {
                                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                    view.dismiss();
                                                                }
                                                                return true;
                                                            }
                                                        });
                                                        share.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Builds a plain-text receipt from reshaped label
                                                                // strings, the deposit number, the amount text, the
                                                                // same three result entries and a fresh device
                                                                // timestamp, then hands it to the share helper and
                                                                // closes the report.
                                                                String shareMessage = PersianReshape.reshape(getString(R.string.report_charge));
                                                                shareMessage = shareMessage + "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + deposit.getNumber();
                                                                shareMessage = shareMessage + "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                shareMessage = shareMessage + "\n" + getString(R.string.success_transaction);
                                                                shareMessage = shareMessage + "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                shareMessage = shareMessage + "\n" + String.format(" کد شارژ: %s", result[3]);
                                                                shareMessage = shareMessage + "\n" + String.format(" راهنما: %s", result[4]);
                                                                shareMessage = shareMessage + "\n" + new CalendarTool().getIranianDateTime();
                                                                Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                view.dismiss();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        } catch (final CustomException e) {
                                            // On a failed charge the error message is shown and
                                            // submit is re-enabled so the user can retry or cancel
                                            // from the still-open confirm dialog.
                                            if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Utils.showToast(getActivity(), e.getMessage(), 1);
                                                        submit.enable();
                                                        returnButton.setEnabled(true);
                                                    }
                                                });
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                }
            }
        });
        // Returns the view inflated at the start.
        return view;
    }
}
