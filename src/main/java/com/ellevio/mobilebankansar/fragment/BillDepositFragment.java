/*
 * Lets the user queue utility bills by bill id and pay id, typed in or scanned from a barcode, and
 * pay the whole queue from one chosen deposit account. addToStack checks the two input fields,
 * works out each bill's type and amount from its ids, and adds it to billAdapter. billAdapter
 * backs the on-screen stack list and is the state the pay flow reads. The pay button opens a
 * confirmation dialog with the total. Submitting sends the queued bills to ServerCoordinator on a
 * worker thread, then shows per-bill results on the UI thread and empties the stack. reloadDeposit
 * fills the account spinner from the local database and shows the selected account's available
 * balance, and camera access for scanning goes through the generated permissions dispatcher.
 */
package com.ellevio.mobilebankansar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.ZBarScannerActivity;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.adapter.BillStatusAdapter;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher reads this annotation and generates
 * BillDepositFragmentPermissionsDispatcher. That class wraps openCamera in a runtime CAMERA
 * permission check and calls the annotated denied and never-ask-again methods below.
 */
@RuntimePermissions
public class BillDepositFragment extends BaseFragment {

    /**
     * Pay button. It is disabled while a confirmation dialog is open and enabled again by that
     * dialog's cancel button or after a successful payment. Its click handler does nothing while
     * it is disabled.
     */
    private AnsarButton button;
    private ImageView camera;
    private AnsarEditTextView billid;
    private AnsarEditTextView payid;
    private ListView confirmListView;

    /**
     * Views of the confirmation dialog. They are reassigned each time the pay button builds a new
     * dialog, so they refer to the most recently built one, which the server-error path
     * re-enables.
     */
    private AnsarButton confirmReturn;
    private AnsarButton confirmSubmit;
    private AnsarTextView confirmFrom;
    private AnsarTextView confirmAmount;

    private AnsarButton addToStackButton;
    private ListView stackListView;

    private AnsarTextView billDetailBillId;
    private AnsarTextView billDetailPayId;
    private AnsarTextView billDetailType;
    private AnsarTextView billDetailAmount;
    private AnsarButton billDetailDelete;
    private View billDetailView;
    private View confirmView;

    private AnsarSpinnerView deposit_spinner;
    /**
     * Type and amount of the bill most recently accepted by addToStack, or null when the latest
     * attempt was rejected.
     */
    private BillInfo billInfo;

    /**
     * Queued bills shown in stackListView. Null or an empty count means nothing is queued, and
     * both addToStack and the pay button test for that first. It is set back to null after a
     * successful payment.
     */
    private BillAdapter billAdapter;
    /**
     * Second adapter over the same List<Bill> as billAdapter, built for the confirmation dialog's
     * list with the row_bill2 layout.
     */
    private BillAdapter stackBillAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout, sets icons, hints and listeners on the views, and fills the deposit
        // spinner before the view is returned.
        View view = inflater.inflate(R.layout.fragment_bill_deposit, container, false);

        deposit_spinner = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        stackListView = (ListView) view.findViewById(R.id.stackListView);

        camera = (ImageView) view.findViewById(R.id.camera);
        billid = (AnsarEditTextView) view.findViewById(R.id.billid);
        payid = (AnsarEditTextView) view.findViewById(R.id.payid);
        button = (AnsarButton) view.findViewById(R.id.button);
        addToStackButton = (AnsarButton) view.findViewById(R.id.addToStack);

        deposit_spinner.setIcon(R.drawable.card_detail);
        deposit_spinner.setText(getString(R.string.from_deposit));

        billid.setIcon(R.drawable.billid);
        billid.setHint(getString(R.string.billid));
        // Both id fields accept numeric input with a limit of 13. addToStack later requires at
        // least 13 characters for the bill id and 5 for the pay id.
        billid.setInputType(InputType.TYPE_CLASS_NUMBER);
        billid.setMax(13);

        payid.setIcon(R.drawable.payid);
        payid.setHint(getString(R.string.payid));
        payid.setInputType(InputType.TYPE_CLASS_NUMBER);
        payid.setMax(13);

        addToStackButton.setIcon(R.drawable.add_to_stack);
        addToStackButton.setBackground(R.drawable.background_rect11);
        addToStackButton.setText(getString(R.string.add_to_stack));
        addToStackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the new bill's type and amount, or null when a check failed. The fields
                // are cleared only when the bill was accepted.
                billInfo = addToStack();
            }
        });

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.isEnabled()) {
                    // When nothing is queued yet, the bill in the fields is queued first, so a
                    // single bill can be paid without pressing add to stack. The second check
                    // below tells whether that attempt was accepted.
                    if (billAdapter == null || billAdapter.getCount() <= 0)
                        billInfo = addToStack();

                    if (billAdapter == null || billAdapter.getCount() <= 0)
                        Utils.showToast(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                    else {
                        // The selected item comes from reloadDeposit's adapter. It is null when no
                        // chosen deposit exists, which leads to the deposit-not-selected toast at
                        // the end of this branch.
                        Deposit selectedDeposit = (Deposit) deposit_spinner.getSelectedItem();
                        if (selectedDeposit != null) {
                            // show dialog for confirmtion
                            final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            confirmDialog.setContentView(R.layout.dialog_bill_confirm);
                            confirmDialog.setCancelable(false);
                            // The dialog is shown only while the activity exists and is not
                            // finishing. Showing a dialog on a finishing activity fails.
                            if(getActivity()!=null && !getActivity().isFinishing())
                                confirmDialog.show();
                            confirmDialog.getWindow ().setLayout (Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            confirmDialog.getWindow().setGravity(Gravity.CENTER);

                            confirmReturn = confirmDialog.findViewById(R.id.returnButton);
                            confirmSubmit = confirmDialog.findViewById(R.id.submitButton);
                            confirmFrom = confirmDialog.findViewById(R.id.fromTextView);
                            confirmAmount = confirmDialog.findViewById(R.id.amount);
                            confirmListView = confirmDialog.findViewById(R.id.confirmListView);

                            confirmReturn.setText(getString(R.string.cancel));
                            confirmReturn.setBackground(R.drawable.background_rect11);
                            confirmSubmit.setText(getString(R.string.confirm));
                            confirmSubmit.setIcon(R.drawable.confirm);


                            confirmFrom.setText(selectedDeposit.getNumber());
                            // The dialog's list is given the same List<Bill> that billAdapter
                            // holds, so it shows exactly the queued bills.
                            stackBillAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getBills(), confirmListView);
                            confirmListView.setAdapter(stackBillAdapter);

                            List<Bill> bills = billAdapter.getBills();
                            // Amounts are summed as long. An amount that does not parse shows
                            // error_input and returns before the dialog buttons get listeners.
                            long totalAmount = 0;
                            // Example: queued amounts "12345000" and "500000" give a total of
                            // 12845000, which Utils.amountFormater then formats for the amount
                            // view.
                            for (int i = 0; i < bills.size(); i++) {
                                try {
                                    totalAmount = totalAmount + Long.parseLong(bills.get(i).getAmount());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                            confirmAmount.setText(Utils.amountFormater("" + totalAmount));

                            // Cancel closes the dialog and enables pay again. The queued bills
                            // stay in place, so the user can add more or pay again.
                            confirmReturn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    confirmDialog.dismiss();
                                    button.enable();
                                }
                            });
                            // Pay stays disabled while this dialog is open, so a second tap cannot
                            // stack another confirmation dialog on top of it.
                            button.disable();
                            confirmSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Submit is disabled before the thread starts so repeated taps
                                    // send one request. Only the CustomException path below
                                    // enables it again.
                                    if (confirmSubmit.isEnabled()) {
                                        confirmSubmit.disable();
                                        // The server call runs off the UI thread. Every view
                                        // change after it is posted back through runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Copies the queue into four parallel arrays in
                                                // which index i is the same bill. The share handler
                                                // reuses these arrays and the deposit number to
                                                // build its report.
                                                final String deposite_number = selectedDeposit.getNumber();
                                                List<Bill> bills = billAdapter.getBills();
                                                final String billIds[] = new String[bills.size()];
                                                final String payIds[] = new String[bills.size()];
                                                final String types[] = new String[bills.size()];
                                                final String amounts[] = new String[bills.size()];
                                                for (int i = 0; i < bills.size(); i++) {
                                                    billIds[i] = bills.get(i).getBillId();
                                                    payIds[i] = bills.get(i).getPayId();
                                                    types[i] = bills.get(i).getType();
                                                    amounts[i] = bills.get(i).getAmount();
                                                }
                                                try {
                                                    // The share handler reads results.get(i).getPayId()
                                                    // as the reference for bill i and treats null as not
                                                    // paid, so results is indexed in the same order as
                                                    // the arrays.
                                                    final List<Bill> results = ServerCoordinator.getInstance(getActivity()).billStackPayByDeposite(billIds, payIds, deposite_number, types, amounts);
                                                    // If the activity is gone when the server answers,
                                                    // the result is dropped and no dialog or reset
                                                    // happens.
                                                    if (getActivity() != null)
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // The confirmation dialog is closed only on success.
                                                                // On a CustomException it stays open so the user can
                                                                // cancel or submit again.
                                                                confirmDialog.dismiss();

                                                                final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                resultDialog.setContentView(R.layout.dialog_bill_result);
                                                                resultDialog.setCancelable(true);

                                                                ListView listView = resultDialog.findViewById(R.id.bills_listview);

                                                                BillStatusAdapter billStatusAdapter = new BillStatusAdapter(getActivity(), R.layout.row_bill3, results);
                                                                listView.setAdapter(billStatusAdapter);
                                                                Utils.setTotalHeightofListView(listView, Utils.getTotalHeightofListView(listView));

                                                                AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);

                                                                // Back closes the result dialog. The listener
                                                                // returns true for every key, so no key reaches the
                                                                // dialog's default handling.
                                                                resultDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                                                         KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            resultDialog.dismiss();
                                                                        }
                                                                        return true;
                                                                    }
                                                                });
                                                                // Same guard as the confirmation dialog: show only
                                                                // on a live, non-finishing activity.
                                                                if(getActivity()!=null && !getActivity().isFinishing())
                                                                    resultDialog.show();
                                                                resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                resultDialog.getWindow().setGravity(Gravity.CENTER);


                                                                share.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {

                                                                        // Builds the report from a header string, then each
                                                                        // bill's id, pay id, type and amount with a fixed
                                                                        // suffix. A null result pay id adds a fixed not-paid
                                                                        // line, otherwise a fixed label with the reference.
                                                                        // The deposit number, a success line and
                                                                        // CalendarTool's current date and time follow at the
                                                                        // end.
                                                                        String message = getString(R.string.report_bill_pay_stack);
                                                                        // The loop runs over the bills list captured when
                                                                        // the thread started, so index i lines up with the
                                                                        // four arrays and with results.
                                                                        for (int i = 0; i < bills.size(); i++) {
                                                                            message = message + "\n" + getString(R.string.report_bill_id) + "\n" + billIds[i];
                                                                            message = message + "\n" + getString(R.string.report_pay_id) + "\n" + payIds[i];
                                                                            message = message + "\n" + getString(R.string.report_card_type) + "\n" + types[i];
                                                                            message = message + "\n" + getString(R.string.report_card_amount) + "\n" + amounts[i] + " \u0631\u06cc\u0627\u0644";
                                                                            String ref = results.get(i).getPayId();
                                                                            if (ref == null)
                                                                                message = message + "\n\u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0634\u062f\u0647";
                                                                            else {
                                                                                message = message + "\n" + String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", ref);
                                                                            }
                                                                        }

                                                                        message = message + "\n" + getString(R.string.report_deposite_number) + "\n" + deposite_number;
                                                                        message = message + "\n" + getString(R.string.success_transaction);
                                                                        message = message + "\n" + new CalendarTool().getIranianDateTime();

                                                                        // Hands the report to Utils.shareTextUrl with the
                                                                        // report title, then closes the result dialog.
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), message);
                                                                        resultDialog.dismiss();
                                                                    }
                                                                });
                                                                // After a successful payment the input fields and the
                                                                // stack are cleared.
                                                                billid.setText("");
                                                                payid.setText("");
                                                                // Setting billAdapter to null marks the stack as
                                                                // empty for addToStack and the pay button. The next
                                                                // bill then creates a fresh list and adapter.
                                                                billAdapter = null;
                                                                stackListView.setAdapter(null);
                                                                // Pay is enabled again here because the confirmation
                                                                // dialog that disabled it has been closed.
                                                                button.enable();

                                                            }
                                                        });
                                                } catch (final CustomException e) {
                                                    // On a server error the message is toasted and the
                                                    // dialog's buttons become usable again. The pay
                                                    // button stays disabled until the user presses
                                                    // cancel.
                                                    if (getActivity() != null)
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                confirmReturn.setEnabled(true);
                                                                confirmSubmit.enable();
                                                            }
                                                        });
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        } else {

                            // Reached when the spinner has no selected Deposit, for example when
                            // no deposit is marked as chosen.
                            Utils.showToast(getActivity(), R.string.error_deposit_not_selected, Toast.LENGTH_LONG);
                        }

                    }
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the generated dispatcher, which calls openCamera once CAMERA
                // permission is granted and otherwise requests it.
                BillDepositFragmentPermissionsDispatcher.openCameraWithCheck(BillDepositFragment.this);
            }
        });

        // Fills the spinner before the view is returned, so the pay flow can read a selected
        // deposit.
        reloadDeposit();

        return view;
    }

    /**
     * Loads the deposits marked as chosen into the spinner and attaches the listener that shows
     * the selected one's balance. When none is chosen it also offers a dialog leading to the
     * deposits tab.
     */
    public void reloadDeposit() {

        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // ORMLite's queryForEq returns every Deposit whose choosen column equals true, as a list
        // that is empty when none match.
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);

        // The no-deposit dialog is posted through the activity's UI thread. The adapter below is
        // still set even when the list is empty.
        if (oldDeposits.size() == 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final Dialog noDepositDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                    // Reuses the delete dialog layout and changes only its title, description and
                    // the yes button's colour.
                    noDepositDialog.setContentView(R.layout.dialog_delete);
                    noDepositDialog.setCancelable(true);
                    if(getActivity()!=null && !getActivity().isFinishing())
                        noDepositDialog.show();
                    noDepositDialog.getWindow ().setLayout (Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    noDepositDialog.getWindow().setGravity(Gravity.CENTER);
                    AnsarTextView title = noDepositDialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = noDepositDialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    AnsarTextView yes = noDepositDialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = noDepositDialog.findViewById(R.id.no);
                    // Yes closes the dialog and opens DepositsTabFragment through BaseFragment's
                    // fragmentTransaction, with position 2 in its arguments and the deposits
                    // title.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noDepositDialog.dismiss();
                            DepositsTabFragment depositsTabFragment = new DepositsTabFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position",2);
                            depositsTabFragment.setArguments(bundle);
                            fragmentTransaction(depositsTabFragment ,getString(R.string.deposits));
                        }
                    });
                    // No only closes the dialog, leaving the spinner empty.
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noDepositDialog.dismiss();
                        }
                    });
                }
            });
        }

        // With an empty list the spinner has no item, so getSelectedItem gives no Deposit and
        // paying shows the deposit-not-selected toast.
        DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        deposit_spinner.setAdapter(depositAdapter);
        // Selects the first deposit whenever at least one exists.
        if (depositAdapter.getCount() > 0) {
            deposit_spinner.setSelection(0);
        }

        deposit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only Deposit items are handled; any other item object is ignored.
                final Object object = parent.getItemAtPosition(position);
                if (object instanceof Deposit) {
                    final Deposit deposit = (Deposit) object;

                    // In INTERNET mode the balance is requested from the server on a worker thread
                    // before it is shown. In any other mode the balance already stored on the
                    // Deposit is shown at once.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing is requested when the activity is already gone.
                                if (getActivity() != null)
                                    try {
                                        // After this call the text is built from the same Deposit
                                        // object's getAvailableBalance.
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The info text is a fixed prefix, the available
                                                    // balance and a fixed suffix, in the same format as
                                                    // the offline branch below.
                                                    String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                                                    txt = txt + deposit.getAvailableBalance();
                                                    txt = txt + " \u0631\u06cc\u0627\u0644";
                                                    deposit_spinner.setInfo(txt);
                                                }
                                            });
                                    } catch (final CustomException e) {
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On failure the info line is cleared so no earlier
                                                    // balance stays visible, and the error message is
                                                    // toasted.
                                                    deposit_spinner.setInfo("");
                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                    }
                            }
                        }).start();
                    }
                    else {
                        // Offline branch: the text is built directly from the stored balance,
                        // already on the UI thread.
                        String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                        txt = txt + deposit.getAvailableBalance();
                        txt = txt + " \u0631\u06cc\u0627\u0644";
                        deposit_spinner.setInfo(txt);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only on RESULT_OK and does not check the request code. The scanner's text arrives
        // in the SCAN_RESULT extra.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            String ret = intent.getStringExtra("SCAN_RESULT");
            // first 13 digits are the bill id, the rest is the pay id
            if (ret.length() >= 26) {
                Utils.log("Tag", "onActivityResult ok");
                String ret_bill = ret.substring(0, 13);
                String ret_pay = ret.substring(13);
                billid.setText(ret_bill);
                payid.setText(ret_pay);
            }
        }
    }

    /**
     * Checks the two fields and queues one bill, returning its type and amount, or null after an
     * error on a field or a toast. The first branch creates a new list and adapter when nothing is
     * queued. The second adds to the existing adapter after an SMS-mode limit and a duplicate
     * check.
     */
    private BillInfo addToStack() {
        String type;
        String amount;

        if (billAdapter == null || billAdapter.getCount() <= 0) {
            List<Bill> bills = new ArrayList<>();
            // At least 13 characters are required so that substring(11, 12) below exists. The pay
            // id needs at least 5.
            if (billid.getText().length() < 13) {
                billid.setError(getString(R.string.error_billId));
                return null;
            }
            if (payid.getText().length() < 5) {
                payid.setError(getString(R.string.error_payId));
                return null;
            }

            // The type comes from the character at index 11 of the bill id: 1 water, 2
            // electricity, 3 gas, 4 telephone, 5 mobile, 6 city, anything else unknown. Example:
            // bill id 1234567890123 has 2 at index 11, so it becomes an electricity bill.
            if (billid.getText().substring(11, 12).equalsIgnoreCase("1"))
                type = getString(R.string.water_bill);
            else if (billid.getText().substring(11, 12).equalsIgnoreCase("2"))
                type = getString(R.string.elec_bill);
            else if (billid.getText().substring(11, 12).equalsIgnoreCase("3"))
                type = getString(R.string.gas_bill);
            else if (billid.getText().substring(11, 12).equalsIgnoreCase("4"))
                type = getString(R.string.tel_bill);
            else if (billid.getText().substring(11, 12).equalsIgnoreCase("5"))
                type = getString(R.string.mobile_bill);
            else if (billid.getText().substring(11, 12).equalsIgnoreCase("6"))
                type = getString(R.string.city_bill);
            else
                type = getString(R.string.unknown);

            // A pay id that is not a number throws here. Then the
            // bill is rejected with error_input and the fields keep their text.
            long payNumber;
            try {
                payNumber = Long.parseLong(payid.getText());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }

            // Integer division drops the pay id's last five digits before multiplying by 1000.
            // Example: pay id 1234500012 gives 12345, then 12345000. A five-digit pay id such as
            // 99999 gives 0.
            amount = "" + (payNumber / 100000) * 1000;
            bills.add(0, new Bill(billid.getText(), payid.getText(), type, amount));
            // A new adapter with the row_bill layout replaces whatever stackListView showed, and
            // the list height is then recomputed through Utils.
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, stackListView);
            stackListView.setAdapter(billAdapter);
            Utils.setTotalHeightofListView(stackListView, Utils.getTotalHeightofListView(stackListView));
        } else {
            // In SMS mode the stack holds at most two bills. A third is refused before the fields
            // are checked, and the typed text stays in place.
            if (Constants.CONNECTION_MODE == Constants.ConnectionMode.SMS && billAdapter.getCount() >= 2) {
                Utils.showToast(getActivity(), R.string.error_deposite_stack_sms_pay, Toast.LENGTH_LONG);
                return null;
            }
            String billid2 = billid.getText();
            String payid2 = payid.getText();

            if (billid2.length() < 13) {
                billid.setError(getString(R.string.error_billId));
                return null;
            }

            if (payid2.length() < 5) {
                payid.setError(getString(R.string.error_payId));
                return null;
            }
            // Duplicates are found by exact String equality on the bill id only. A repeated bill
            // id is rejected even with a different pay id.
            boolean exist = false;
            List<Bill> bills = billAdapter.getBills();
            for (Bill bill : bills) {
                if (bill.getBillId().equals(billid2)) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                Utils.showToast(getActivity(), R.string.error_bill_repeated, Toast.LENGTH_SHORT);
                return null;
            }
            // Same type mapping as the first branch, applied to the character at index 11 of
            // billid2.
            if (billid2.substring(11, 12).equalsIgnoreCase("1"))
                type = getString(R.string.water_bill);
            else if (billid2.substring(11, 12).equalsIgnoreCase("2"))
                type = getString(R.string.elec_bill);
            else if (billid2.substring(11, 12).equalsIgnoreCase("3"))
                type = getString(R.string.gas_bill);
            else if (billid2.substring(11, 12).equalsIgnoreCase("4"))
                type = getString(R.string.tel_bill);
            else if (billid2.substring(11, 12).equalsIgnoreCase("5"))
                type = getString(R.string.mobile_bill);
            else if (billid2.substring(11, 12).equalsIgnoreCase("6"))
                type = getString(R.string.city_bill);
            else
                type = getString(R.string.unknown);

            long payNumber;
            try {
                payNumber = Long.parseLong(payid.getText());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }
            // Same amount rule as the first branch, for example pay id 500012 gives 5, then 5000.
            amount = "" + (payNumber / 100000) * 1000;
            // The bill is appended after the existing ones. notifyDataSetChanged redraws the list
            // before its height is recomputed.
            billAdapter.add(new Bill(billid2, payid2, type, amount));
            billAdapter.notifyDataSetChanged();
            Utils.setTotalHeightofListView(stackListView, Utils.getTotalHeightofListView(stackListView));
        }
        // Reached only after a bill was accepted. Every rejection returns earlier, so the typed
        // text is kept for correction.
        if (billid != null) {
            billid.setText("");
        }
        if (payid != null) {
            payid.setText("");
        }
        return new BillInfo(type, amount);
    }

    /**
     * Called through the dispatcher once CAMERA permission is held. It starts the scanner with
     * request code 0, and the scan comes back in onActivityResult.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera() {
        Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * After a denial the user is told the permission is needed, and the check runs again at once.
     * The prompt therefore repeats until the permission is granted or permanently refused.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void openCameraPermissionFailed() {
        Utils.showToast(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
        BillDepositFragmentPermissionsDispatcher.openCameraWithCheck(this);
    }

    /**
     * Called when the user has chosen never to be asked again; Utils shows its permission-denied
     * dialog instead of another request.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void deniedAndNeverAskedChosen() {
        Utils.showPermissionDeniedDialog(getActivity());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the dispatcher so it can call openCamera or the denied
        // handlers. Without this, granting the permission would not open the scanner.
        BillDepositFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
