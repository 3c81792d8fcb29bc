/*
 * Builds a form for buying a charge PIN paid from a deposit, with spinners for the deposit, the
 * operator and the amount, and a pay button that opens a confirmation dialog. onCreateView binds
 * the views, fills the operator and amount lists, wires a two-step submit, and then calls
 * onRefresh. onRefresh fills the deposit spinner from the locally stored chosen deposits, and on
 * each pick it fetches that deposit's balance in the background. Confirming calls
 * BankService.buyChargePinFromDeposit off the UI thread, then shows a share report or an error
 * message back on the UI thread. The outer pay button shows loading while the dialog is open and
 * goes back to its icon when the dialog is cancelled or confirmed.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public final class ChargeDepositFragment extends MainBaseFragment implements Refreshable {

    /**
     * These views are bound in onCreateView, and onRefresh and the click handlers read them, so
     * onRefresh must not run before they are set.
     */
    private AnsarSpinnerView depositSpinner;
    private AnsarSpinnerView amountSpinner;
    private AnsarSpinnerView typeSpinner;

    private AnsarButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_pin_deposit, container, false);
        depositSpinner = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        amountSpinner = (AnsarSpinnerView) view.findViewById(R.id.amount_spinner);
        typeSpinner = (AnsarSpinnerView) view.findViewById(R.id.type_spinner);
        submitButton = (AnsarButton) view.findViewById(R.id.button);

        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.enableInfo();

        typeSpinner.setIcon(R.drawable.sim);
        typeSpinner.setText(getString(R.string.charge_type));

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.enableInfo();

        submitButton.setIcon(R.drawable.card);
        submitButton.setText(getString(R.string.pay));

        // These defaults equal the list that the type listener builds for position 0, so the
        // amount spinner is already filled before any operator selection fires.
        final List<String> topUpAmount = new ArrayList<>();
        topUpAmount.add("20,000");
        topUpAmount.add("50,000");
        topUpAmount.add("100,000");
        topUpAmount.add("200,000");

        StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, topUpAmount);
        amountSpinner.setAdapter(adapter);
        amountSpinner.setSelection(0);

        // Each pair holds the label shown in the type spinner (first) and an operator code
        // (second). Only the labels are shown, and the submit handler matches the selected label
        // back to its pair to get the code.
        final List<Pair<String, String>> chargeTypeList = new ArrayList<>();
        chargeTypeList.add(new Pair<>("\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644", "TCI"));
        chargeTypeList.add(new Pair<>("\u0627\u06cc\u0631\u0627\u0646\u0633\u0644", "IRANCELL"));
        chargeTypeList.add(new Pair<>("\u0631\u0627\u06cc\u062a\u0644", "RIGHTEL"));

        List<String> chargeStringList = new ArrayList<>();
        for (Pair<String, String> item : chargeTypeList) {
            chargeStringList.add(item.first);
        }

        adapter = new StringAdapter(getActivity(), R.layout.row_spinner, chargeStringList);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setSelection(0);
        // Each operator change rebuilds the amount list and resets it to its first entry.
        // Positions 0 and 1 offer four amounts, and position 2 adds a fifth, "500,000". Any other
        // position returns without touching the amount spinner.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                StringAdapter adapter;
                switch (position) {
                    case 0:
                        List<String> topUpAmount = new ArrayList<>();
                        topUpAmount.add("20,000");
                        topUpAmount.add("50,000");
                        topUpAmount.add("100,000");
                        topUpAmount.add("200,000");

                        adapter = new StringAdapter(getActivity(), R.layout.row_spinner, topUpAmount);
                        break;
                    case 1:
                        topUpAmount = new ArrayList<>();
                        topUpAmount.add("20,000");
                        topUpAmount.add("50,000");
                        topUpAmount.add("100,000");
                        topUpAmount.add("200,000");

                        adapter = new StringAdapter(getActivity(), R.layout.row_spinner, topUpAmount);
                        break;
                    case 2:
                        topUpAmount = new ArrayList<>();
                        topUpAmount.add("20,000");
                        topUpAmount.add("50,000");
                        topUpAmount.add("100,000");
                        topUpAmount.add("200,000");
                        topUpAmount.add("500,000");

                        adapter = new StringAdapter(getActivity(), R.layout.row_spinner, topUpAmount);
                        break;
                    default:
                        return;
                }

                amountSpinner.setAdapter(adapter);
                amountSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A disabled button is treated as a request already under way, so repeated taps do
                // nothing.
                if (!submitButton.isEnabled()) {
                    return;
                }

                // With no selected deposit, for example when the list is empty, no dialog opens
                // and the button stays as it is.
                if (depositSpinner.getSelectedItem() == null) {
                    return;
                }

                // The outer button stays in its loading state until the dialog's cancel or confirm
                // resets it to its icon.
                submitButton.showLoadingKeepText();

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView fromTextView = (AnsarTextView) dialog.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = (AnsarTextView) dialog.findViewById(R.id.toTextView);
                final AnsarTextView amount = (AnsarTextView) dialog.findViewById(R.id.amount);

                fromTextView.setText(((DepositRoom) depositSpinner.getSelectedItem()).getNumber());

                // Finds the pair whose label equals the selected label. For example, selecting the
                // second entry yields the pair with code "IRANCELL". If no label matches, previous
                // stays null, and that null is passed on to the service.
                String item = (String) typeSpinner.getSelectedItem();
                Pair<String, String> previous = null;
                for (Pair<String, String> chargeType : chargeTypeList) {
                    if (chargeType.first.equals(item)) {
                        previous = chargeType;
                        break;
                    }
                }

                toTextView.setText(item);

                // The amount line is the selected amount string, a space, and the rial label. The
                // confirm handler later reads this same text back.
                amount.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));

                final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
                returnButton.setText(getString(R.string.cancel));

                LinearLayout saveLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);

                // The save-card option is unchecked and hidden, so it is neither shown nor
                // selected in this flow.
                checkBox.setChecked(false);
                saveLayout.setVisibility(View.GONE);

                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog and returns the outer button from loading to
                        // its icon.
                        AppUtils.dismissDialog(getActivity());
                        submitButton.showIcon();
                    }
                });

                // finalSubmitButton keeps a reference to the outer button. From the next local
                // declaration on, the name submitButton refers to the dialog's confirm button,
                // which shadows the field.
                final AnsarButton finalSubmitButton = submitButton;
                final Pair<String, String> finalPrevious = previous;
                final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // if not enabled, it means the service call is already in the middle and the user is pressing the button multiple times!
                        if (!submitButton.isEnabled()) {
                            return;
                        }

                        // set the big button back too
                        finalSubmitButton.showIcon();
                        // From here on, the dialog's own button guards against double taps through
                        // its enabled state.
                        submitButton.showLoadingKeepText();

                        // The bank call runs on a background thread. Results go back through
                        // runOnUiThread because only the UI thread may touch the views.
                        TaskRunner.runInBackground(new BackgroundTask() {
                            @Override
                            public void run() {
                                // The deposit is read again at confirm time, so a change made
                                // while the dialog was open would be the one charged.
                                DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();

                                try {
                                    // The call receives the operator pair chosen at dialog time,
                                    // the deposit, and the dialog's amount text with every comma
                                    // removed.
                                    final android.util.Pair pair = BankService.getInstance(getActivity())
                                            .buyChargePinFromDeposit(finalPrevious, deposit, amount.getText().toString().replaceAll(",", ""));
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // close the confirm dialog
                                            AppUtils.dismissDialog(getActivity());

                                            // On success, the confirm dialog is replaced by a
                                            // report dialog filled from the list carried in the
                                            // result pair's second element.
                                            Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) pair.second);
                                        }
                                    });
                                } catch (final ServiceException e) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure, the service message is shown and the
                                            // dialog's buttons are restored. The dialog stays
                                            // open, so the user can retry or cancel.
                                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                            submitButton.showIcon();
                                            returnButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        // Fills the deposit spinner right after the views are bound, since the submit guard needs
        // a selected deposit.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        // The deposit spinner is filled only once. After it has an adapter, later refreshes return
        // at once, so the list does not change until the view is created again.
        if (depositSpinner.getSpinner().getAdapter() != null) {
            return;
        }

        // The chosen deposits are read from the local Room database synchronously, on whatever
        // thread calls onRefresh.
        final List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        // With no chosen deposits, a dialog offers to open the deposits screen. The empty adapter
        // is still set below, and the submit guard then blocks payment.
        if (deposits.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    final AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));

                    final AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));

                    AnsarTextView yesButton = (AnsarTextView) dialog.findViewById(R.id.yes);
                    yesButton.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));

                    AnsarTextView noButton = (AnsarTextView) dialog.findViewById(R.id.no);

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());

                            // Yes opens DepositsFragment, passing the value 2 under the argument
                            // key "position".
                            DepositsFragment fragment = new DepositsFragment();
                            Bundle args = new Bundle();
                            args.putInt("position", 2);
                            fragment.setArguments(args);

                            showFragment(fragment, getString(R.string.deposits));
                        }
                    });

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        DepositArrayAdapter adapter = new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null);
        depositSpinner.setAdapter(adapter);

        // A selection is set only when at least one deposit exists, because an empty adapter has
        // no item 0.
        if (adapter.getCount() > 0) {
            depositSpinner.setSelection(0);
        }

        // Each selection refreshes that deposit's balance through BankService in the background.
        // It then writes the available balance, a label and a currency suffix into the spinner's
        // info line.
        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                final DepositRoom deposit = (DepositRoom) adapterView.getItemAtPosition(position);
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshBalance(deposit);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    String balance = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: " + deposit.getAvailableBalance();
                                    balance += " \u0631\u06cc\u0627\u0644";

                                    depositSpinner.setInfo(balance);
                                }
                            });
                        } catch (ServiceException e) {
                            // silent
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
