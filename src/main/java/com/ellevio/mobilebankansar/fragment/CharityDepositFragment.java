/*
 * Builds a form for donating from one of the user's chosen deposits to one of four fixed
 * charities, then runs a confirm-and-submit flow. onCreateView wires the views and the pay button,
 * then calls reloadDeposit, which fills the deposit spinner from local database rows flagged
 * "choosen" and offers to open the deposits tab when there are none. Selecting a deposit shows its
 * available balance, fetched from the server on a worker thread in internet mode or read from the
 * stored object otherwise. The pay button opens a confirmation dialog. Confirming sends the
 * donation on a worker thread and then, on the UI thread, either replaces the dialog with a
 * shareable receipt or shows the error as a toast.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.CharityAdapter;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class CharityDepositFragment extends BaseFragment {
    /**
     * The view fields are kept so that reloadDeposit and the click handlers can reach the widgets
     * after onCreateView returns.
     */
    private AnsarSpinnerView deposit_spinner;
    private AnsarSpinnerView charity_spinner;
    private AnsarEditTextView amount;
    private AnsarButton button;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_charity_deposit, container, false);
        // These fields must be assigned before reloadDeposit runs at the end of this method,
        // because it uses deposit_spinner.
        deposit_spinner = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        charity_spinner = (AnsarSpinnerView) view.findViewById(R.id.charity_spinner);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        button = (AnsarButton) view.findViewById(R.id.button);

        deposit_spinner.setIcon(R.drawable.deposite_detail_number);
        deposit_spinner.setText(getString(R.string.from_deposit));

        charity_spinner.setIcon(R.drawable.charity);
        charity_spinner.setText(getString(R.string.to_charity));

        // The charity list is built in code: four entries, each with a display string and a code
        // string from "0" to "3". The submit step reads getNumber and getName from the selected
        // entry.
        List<CharityInfoBean> amountList = new ArrayList<>();
        amountList.add(new CharityInfoBean("\u06a9\u0645\u064a\u062a\u0647 \u0627\u0645\u062f\u0627\u062f", "0"));
        amountList.add(new CharityInfoBean("\u0628\u0647\u0632\u064a\u0633\u062a\u064a", "1"));
        amountList.add(new CharityInfoBean("\u0628\u0627\u0632\u0633\u0627\u0632\u064a \u0639\u062a\u0628\u0627\u062a \u0639\u0627\u0644\u064a\u0627\u062a", "2"));
        amountList.add(new CharityInfoBean("\u06a9\u0648\u062f\u06a9\u0627\u0646 \u0633\u0631\u0637\u0627\u0646\u064a-\u0645\u062d\u06a9", "3"));

        final CharityAdapter charityAdapter = new CharityAdapter(getActivity(), R.layout.row_spinner, amountList);
        charity_spinner.setAdapter(charityAdapter);
        // Selecting index 0 means the charity spinner always has a selected item, which the
        // confirm and submit code casts and uses without a null check.
        charity_spinner.setSelection(0);

        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount field takes digits only. The submit step strips commas from the text before
        // sending, so separators added for display are never sent.
        amount.setMax(11);
        amount.setAmount();
        amount.setHumanReadable(true);

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isEnabled check, together with disable() below, stops repeated taps from
                // opening a second dialog. Cancel, the no-deposit branch and confirm each
                // re-enable the button.
                if (button.isEnabled()) {
                    // Only emptiness is checked here. No range or zero check is done before the
                    // confirmation dialog.
                    if (amount.getText().length() <= 0) {
                        amount.setError(getString(R.string.error_empty));
                    } else {
                        button.disable();
                        final Dialog view = new Dialog(getActivity(),
                                R.style.Theme_Dialog);
                        view.setContentView(R.layout.dialog_confirm);
                        // The dialog cannot be cancelled from outside, so it is left only through
                        // the return or submit buttons.
                        view.setCancelable(false);
                        // The dialog is shown only while the host activity exists and is not
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing())
                            view.show();
                        // Width comes from Utils.dp2px for the activity, and height wraps the
                        // content.
                        view.getWindow().setLayout(Utils.dp2px(getActivity()),
                                LayoutParams.WRAP_CONTENT);
                        view.getWindow().setGravity(Gravity.CENTER);

                        final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                        final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                        final AnsarTextView confirmamount = (AnsarTextView) view.findViewById(R.id.amount);

                        final AnsarButton confirmReturn = (AnsarButton) view.findViewById(R.id.returnButton);
                        confirmReturn.setBackground(R.drawable.background_rect11);
                        confirmReturn.setText(getString(R.string.cancel));

                        // This is null when the deposit spinner is empty, in which case the else
                        // branch closes the dialog and re-enables the pay button.
                        final Deposit deposit = (Deposit) deposit_spinner.getSelectedItem();
                        if (deposit != null) {
                            fromTextView.setText(deposit.getNumber());
                            final String name = ((CharityInfoBean) charity_spinner.getSelectedItem()).getName();
                            toTextView.setText(name);
                            // The amount is shown as typed, including any separators, followed by
                            // the rial string.
                            confirmamount.setText(amount.getText() + " " + getString(R.string.rial));

                            // Cancel closes the confirmation and gives the pay button back, so the
                            // user can edit and retry.
                            confirmReturn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.dismiss();
                                    button.enable();
                                }
                            });
                            final AnsarButton confirmSubmit = (AnsarButton) view.findViewById(R.id.submitButton);
                            confirmSubmit.setIcon(R.drawable.confirm);
                            confirmSubmit.setText(getString(R.string.confirm));
                            confirmSubmit.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // confirmSubmit stays disabled after a tap until a
                                    // CustomException re-enables it, so one confirmation sends one
                                    // request.
                                    if (confirmSubmit.isEnabled()) {
                                        button.enable();
                                        confirmSubmit.disable();
                                        // The server call runs off the UI thread. Every UI update
                                        // afterwards is posted back through runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Destination and name are read from the charity
                                                // spinner again at send time. The destination is the
                                                // selected entry's getNumber value.
                                                final String destination = ((CharityInfoBean) charity_spinner.getSelectedItem()).getNumber();
                                                final String name = ((CharityInfoBean) charity_spinner.getSelectedItem()).getName();
                                                try {
                                                    // The source deposit is taken from the confirmation
                                                    // dialog's from text, which is the deposit number
                                                    // shown at confirm time. The amount is sent with
                                                    // commas removed, for example "1,500,000" becomes
                                                    // "1500000".
                                                    final String[] result = ServerCoordinator.getInstance(getActivity()).charityDeposit(destination, amount.getText().replaceAll(",", ""), fromTextView.getText().toString(), name);

                                                    // getActivity is null once the fragment is detached.
                                                    // In that case the result is dropped and no dialog
                                                    // is touched.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // This closes the confirmation dialog. From the next
                                                                // line on, the name view refers to the new result
                                                                // dialog declared here, not the confirmation.
                                                                view.dismiss();

                                                                final Dialog view = new Dialog(getActivity(),
                                                                        R.style.Theme_Dialog);
                                                                view.setContentView(R.layout.dialog_result);
                                                                view.setCancelable(true);
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    view.show();
                                                                view.getWindow().setLayout(Utils.dp2px(getActivity()),
                                                                        LayoutParams.WRAP_CONTENT);
                                                                view.getWindow().setGravity(Gravity.CENTER);

                                                                final AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                // The receipt is built line by line: charity title,
                                                                // charity name, deposit label and number, amount
                                                                // label with the typed amount and a unit literal,
                                                                // success text, a formatted line holding result[2],
                                                                // and the current Iranian date and time from
                                                                // CalendarTool.
                                                                String shareMessage = getString(R.string.report_charity);
                                                                shareMessage = shareMessage + "\n" + name;
                                                                shareMessage = shareMessage + "\n" + getString(R.string.report_deposite_number) + "\n" + deposit.getNumber();
                                                                shareMessage = shareMessage + "\n" + getString(R.string.report_amount) + "\n" + amount.getText() + " " + "\u0631\u06cc\u0627\u0644";
                                                                shareMessage = shareMessage + "\n" + getString(R.string.success_transaction);
                                                                shareMessage = shareMessage + String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", result[2]);
                                                                shareMessage = shareMessage + "\n" + new CalendarTool().getIranianDateTime();

                                                                AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);
                                                                // The body is passed through PersianReshape before
                                                                // display. Sharing later sends this reshaped text as
                                                                // read back from bodyTextView.
                                                                bodyTextView.setText(PersianReshape.reshape(shareMessage));
                                                                // The listener returns true for every key, so all
                                                                // key events are consumed. Only back dismisses the
                                                                // dialog.
                                                                view.setOnKeyListener(new Dialog.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                         KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            view.dismiss();
                                                                        }
                                                                        return true;
                                                                    }
                                                                });
                                                                share.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        view.dismiss();
                                                                        // The dialog is dismissed first, then the receipt
                                                                        // text is handed to Utils.shareTextUrl with the
                                                                        // report title.
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), bodyTextView.getText().toString());
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                } catch (final CustomException e) {
                                                    // On a CustomException the confirmation dialog stays
                                                    // open. Submit and return are re-enabled so the user
                                                    // can retry or cancel, and the message is shown as a
                                                    // long toast.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                confirmSubmit.enable();
                                                                confirmReturn.setEnabled(true);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        } else {
                            // With no deposit there is nothing to confirm, so the dialog closes
                            // and the pay button works again.
                            view.dismiss();
                            button.enable();
                        }
                    }
                }
            }
        });
        setOnBackPressedListener(null);
        clearMenu();

        // This runs after the views are bound, so the deposit spinner exists when its adapter is
        // set.
        reloadDeposit();

        return view;
    }

    /**
     * Loads the deposits flagged "choosen" into the deposit spinner and installs the balance
     * listener. Being public, it can be called again to refresh the list.
     */
    public void reloadDeposit() {
        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);
        // With no chosen deposits, a dialog offers to open the deposits tab. The adapter below is
        // still set, but with the empty list, so the pay flow then takes its no-deposit branch.
        if (oldDeposits.size() == 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(),
                            R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    view.getWindow().setLayout(Utils.dp2px(getActivity()),
                            LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);
                    yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                            DepositsTabFragment depositsTabFragment = new DepositsTabFragment();
                            Bundle bundle = new Bundle();
                            // DepositsTabFragment receives position 2 in its arguments, and
                            // fragmentTransaction shows it under the deposits title.
                            bundle.putInt("position", 2);
                            depositsTabFragment.setArguments(bundle);
                            fragmentTransaction(depositsTabFragment, getString(R.string.deposits));
                        }
                    });
                    no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
                        }
                    });
                }
            });
        }

        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        deposit_spinner.setAdapter(depositAdapter);
        // The first deposit is selected only when one exists. Selecting it fires onItemSelected,
        // which shows that deposit's balance.
        if (depositAdapter.getCount() > 0) {
            deposit_spinner.setSelection(0);
        }
        deposit_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Object o = parent.getItemAtPosition(position);
                // The instanceof check skips any item that is not a Deposit.
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;
                    // In internet mode the balance is fetched on a worker thread. The text then
                    // uses deposit.getAvailableBalance(), read on the same object after
                    // getDepositBalance returns.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    try {
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);

                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                                                    txt += deposit.getAvailableBalance();
                                                    txt += " " + "\u0631\u06cc\u0627\u0644";
                                                    deposit_spinner.setInfo(txt);
                                                }
                                            });
                                        }
                                    } catch (final CustomException e) {
                                        // balance stays unshown when the inquiry fails
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On failure the balance line is cleared, so no
                                                    // stale balance stays next to the newly selected
                                                    // deposit, and the error is shown as a toast.
                                                    deposit_spinner.setInfo("");
                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }).start();
                    } else {
                        // In any other connection mode the stored balance is shown at once. No
                        // thread is needed because this listener already runs on the UI thread.
                        String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                        txt += deposit.getAvailableBalance();
                        txt += " " + "\u0631\u06cc\u0627\u0644";
                        deposit_spinner.setInfo(txt);
                    }
                }
            }

            // When nothing is selected, the current info text is left as it is.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
