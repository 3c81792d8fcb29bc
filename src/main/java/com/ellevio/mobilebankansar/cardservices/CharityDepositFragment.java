/*
 * Lets the user donate to a charity from a saved deposit account. onCreateView reads the chosen
 * deposits from the local database and fills the deposit spinner, and loadCharities fills the
 * charity spinner. Each deposit selection refreshes that deposit's balance in the background and
 * shows the available amount under the spinner. Pay checks only the amount, shows a confirmation
 * dialog and runs payCharityByDeposit on a background task. Unlike the card flow, there is no PIN,
 * password or SMS step, and the deposit list is loaded once per view rather than by onRefresh.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CharityInfoAdapter;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.error.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Refreshable with an empty onRefresh. All loading happens in onCreateView, and
 * loadCharities must be called after it, because the spinners are assigned there.
 */
public final class CharityDepositFragment extends MainBaseFragment implements Refreshable {
    private AnsarEditTextView amountField;
    private AnsarSpinnerView charitySpinner;
    private AnsarSpinnerView depositSpinner;
    private AnsarButton payButton;

    /**
     * The deposit list is built in onCreateView, so a refresh changes nothing here.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Copies the array into a mutable list for the adapter and selects the first charity.
     */
    public void loadCharities(final CharityInfoBean[] charities) {
        AppUtils.logDebug("setcharities1");
        List<CharityInfoBean> charityInfos = new ArrayList<>();
        charityInfos.addAll(Arrays.asList(charities));
        CharityInfoAdapter adapter = new CharityInfoAdapter(getActivity(), R.layout.row_spinner, charityInfos);
        charitySpinner.setAdapter(adapter);
        charitySpinner.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_charity_deposit, container, false);

        depositSpinner = (AnsarSpinnerView) rootView.findViewById(R.id.deposit_spinner);
        charitySpinner = (AnsarSpinnerView) rootView.findViewById(R.id.charity_spinner);
        amountField = (AnsarEditTextView) rootView.findViewById(R.id.amount);
        payButton = (AnsarButton) rootView.findViewById(R.id.button);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));

        charitySpinner.setIcon(R.drawable.charity);
        charitySpinner.setText(getString(R.string.to_charity));

        amountField.setIcon(R.drawable.amount);
        amountField.setHint(getString(R.string.amount));
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.enableAmountInput();
        amountField.setHumanReadable(true);

        // The deposit query runs on the thread that calls onCreateView.
        final HamrahBankAnsarApplication application = HamrahBankAnsarApplication.getInstance();
        List<DepositRoom> deposits = application.getDatabase().depositDao().selectChosen();

        // When no deposit is chosen and the fragment is attached, posts a dialog to the UI thread
        // offering to open the deposit list. The empty adapter is still installed below.
        if (deposits.size() == 0 && getActivity() != null) {
            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog noDepositDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    ((AnsarTextView) noDepositDialog.findViewById(R.id.delete_title)).setText(CharityDepositFragment.this.getString(R.string.no_deposit_title));
                    ((AnsarTextView) noDepositDialog.findViewById(R.id.delete_desc)).setText(CharityDepositFragment.this.getString(R.string.deposit_select));

                    AnsarTextView yesTv = (AnsarTextView) noDepositDialog.findViewById(R.id.yes);
                    yesTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    AnsarTextView noTv = (AnsarTextView) noDepositDialog.findViewById(R.id.no);

                    yesTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());

                            final DepositsFragment fragment = new DepositsFragment();
                            final Bundle args = new Bundle();
                            // The deposit list is opened with position 2 in its arguments.
                            args.putInt("position", 2);
                            fragment.setArguments(args);
                            showFragment(fragment, getString(R.string.deposits));
                        }
                    });
                    noTv.setOnClickListener(new View.OnClickListener() {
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

        // The first deposit is selected only when the list is non-empty. That selection triggers
        // the listener below, which loads its balance.
        if (adapter.getCount() > 0)
            depositSpinner.setSelection(0);

        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                final DepositRoom depositRoom = (DepositRoom) adapterView.getItemAtPosition(i);
                // refreshDepositBalance updates the given DepositRoom, and the label then reads
                // the new available balance from it. A ServiceException is swallowed, so the label
                // keeps whatever text it had before.
                TaskRunner.executeDetached(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshDepositBalance(depositRoom);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the label from a fixed prefix, the available balance
                                    // exactly as returned with no digit grouping, and a unit
                                    // suffix.
                                    String t = "موجودی قابل برداشت: " + depositRoom.getAvailableBalance();
                                    t += " ریال";
                                    depositSpinner.setInfo(t);

                                }
                            });
                        } catch (ServiceException ignored) {
                        }
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled()) return;
                // The amount is the only field checked. Nothing in this form needs a PIN or
                // password.
                if (amountField.getText().length() <= 0) {
                    amountField.setError(getString(R.string.error_empty));
                    return;
                }

                payButton.showLoadingKeepText();

                final Dialog confirmDialog2 = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                final AnsarTextView fromTextView = (AnsarTextView) confirmDialog2.findViewById(R.id.fromTextView);
                final AnsarTextView toTextView = (AnsarTextView) confirmDialog2.findViewById(R.id.toTextView);
                final AnsarTextView amount = (AnsarTextView) confirmDialog2.findViewById(R.id.amount);
                final AnsarButton returnButton = (AnsarButton) confirmDialog2.findViewById(R.id.returnButton);
                returnButton.setBackground(R.attr.background_rect11);
                returnButton.setText(getString(R.string.cancel));
                LinearLayout chkLayout = (LinearLayout)confirmDialog2.findViewById(R.id.saveCardLayout);
                CheckBox saveCardCheckBox = (CheckBox) confirmDialog2.findViewById(R.id.checkBox);
                saveCardCheckBox.setChecked(false);
                chkLayout.setVisibility(View.GONE);

                // Only the deposit is checked for null here. The charity title is read from the
                // spinner selection on the next lines.
                DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                if (deposit == null) {
                    AppUtils.dismissDialog(getActivity());
                    payButton.showIcon();
                    return;
                }

                // The deposit number shown here is read back from this text view at payment time
                // and sent as the source account.
                fromTextView.setText(deposit.getNumber());
                toTextView.setText(((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle());
                amount.setText(amountField.getText() + " " + CharityDepositFragment.this.getString(R.string.rial));

                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        AppUtils.dismissDialog(getActivity());
                        payButton.showIcon();
                    }
                });

                final AnsarButton submitButton = (AnsarButton) confirmDialog2.findViewById(R.id.submitButton);
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setText(getString(R.string.confirm));

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the disabled confirm button does nothing. Otherwise the pay
                        // button is restored and the confirm button shows loading until the
                        // request ends.
                        if (!submitButton.isEnabled()) return;

                        payButton.showIcon();
                        submitButton.showLoadingKeepText();

                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {

                                // The charity is read again from the spinner when the task runs,
                                // not taken from the dialog.
                                String charityId = ((CharityInfoBean) charitySpinner.getSelectedItem()).getChrId();
                                String charityTitle = ((CharityInfoBean) charitySpinner.getSelectedItem()).getTitle();

                                try {
                                    // Sends the charity id, the amount with commas removed (for
                                    // example "250,000" becomes "250000"), the displayed deposit
                                    // number and the charity title. The returned Pair's second
                                    // element fills the report.
                                    final Pair report = BankService.getInstance(getActivity()).payCharityByDeposit(charityId, amountField.getText().replaceAll(",", ""),
                                            fromTextView.getText().toString(), charityTitle);


                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());

                                            final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                            AppUtils.setupShareDialog(getActivity(), reportDialog, (List) report.second);

                                            // Only the amount is cleared after a successful
                                            // payment. The deposit and charity selections stay for
                                            // the next payment.
                                            amountField.setText("");
                                        }
                                    });

                                } catch (final ServiceException exception) {
                                    // On failure the confirmation dialog stays open with its
                                    // message shown, and both buttons are usable again for a retry
                                    // or cancel.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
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
        setBackHandler(null);

        clearActionItems();
        return rootView;
    }
}
