/*
 * Builds the screen for a normal account-to-account transfer and runs it in three network steps.
 * It fills two deposit spinners from locally stored deposits flagged "choosen" and loads the
 * source account's withdrawable balance. It checks the form, then looks up the destination owner's
 * name and shows a confirmation dialog. Confirming calls the transfer service and shows a receipt
 * dialog that can be shared. Each server call runs on a new worker thread, and its result goes
 * back through runOnUiThread only while the fragment still has an activity.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

/**
 * A fragment whose whole behavior is wired in onCreateView, mostly through anonymous listeners and
 * threads that read the view fields below.
 */
public class TransferNormalFragment extends BaseFragment {

    /**
     * fromDeposit is the source account, and toDeposit is the destination when sending to one's
     * own deposits. Both share one adapter, so they list the same deposits.
     */
    private AnsarSpinnerView fromDeposit, toDeposit;
    /**
     * amount holds the transfer sum as text that may contain grouping commas, and every use strips
     * them first. src and destination are free-text notes passed to the transfer call; destination
     * is also the note in the shared report.
     */
    private AnsarEditTextView amount, src, destination;
    /**
     * Typed destination account number, used when the "to others" segment is checked.
     */
    private AnsarDepositFavoriteEditTextView dest_edittext;
    /**
     * Main confirm button; it is disabled while the owner lookup runs so repeated taps are ignored
     * by the isEnabled check in its click handler.
     */
    private AnsarButton button;
    /**
     * Two-way switch between sending to one's own deposit (toMe) and to someone else's (toOthers);
     * its checked id picks which destination widget is read.
     */
    private SegmentedGroup segmentedGroup;

    /**
     * Inflates the layout, configures every widget, loads deposits from the local database, and
     * installs the listeners that drive balance lookup and the transfer flow; returns the inflated
     * root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_normal, container, false);
        fromDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        toDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_dest);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.radioType);
        amount = (AnsarEditTextView) view.findViewById(R.id.amount);
        src = (AnsarEditTextView) view.findViewById(R.id.src);
        destination = (AnsarEditTextView) view.findViewById(R.id.destination);
        button = (AnsarButton) view.findViewById(R.id.button);
        dest_edittext = (AnsarDepositFavoriteEditTextView) view.findViewById(R.id.deposit_dest_edittext);

        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();

        dest_edittext.setIcon(R.drawable.deposite_detail_number);
        dest_edittext.setText(getString(R.string.dest_deposit));

        toDeposit.setIcon(R.drawable.deposite_detail_number);
        toDeposit.setText(getString(R.string.dest_deposit));

        amount.setIcon(R.drawable.amount);
        amount.setHint(getString(R.string.amount));
        amount.setAmount();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);

        src.setIcon(R.drawable.note);
        src.setHint(getString(R.string.src));

        destination.setIcon(R.drawable.note);
        destination.setHint(getString(R.string.destination));

        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.confirm_destination));

        segmentedGroup.setTintColor(getResources().getColor(R.color.color21));
        // check runs before the change listener is attached below, so the initial toOthers state
        // does not trigger the visibility swap. The starting visibility of the two destination
        // widgets comes from the layout.
        segmentedGroup.check(R.id.toOthers);

        // Shows exactly one destination widget: the spinner of own deposits for toMe, or the
        // typed-number field for toOthers. INVISIBLE keeps the hidden one's space in the layout.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.toMe:
                        dest_edittext.setVisibility(View.INVISIBLE);
                        toDeposit.setVisibility(View.VISIBLE);
                        break;
                    case R.id.toOthers:
                        dest_edittext.setVisibility(View.VISIBLE);
                        toDeposit.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // Queries the database synchronously on the calling thread, and the result list is shared
        // by both spinners' adapter.
        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        List<Deposit> oldDeposits = depositDao.queryForEq("choosen", true);
        // With no chosen deposits, a dialog offers to open the deposits screen. The spinners are
        // still set up below with the empty list, so the form stays visible but has no source.
        if (oldDeposits.size() == 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                    view.setContentView(R.layout.dialog_delete);
                    view.setCancelable(true);
                    // The dialog is only shown while the activity is alive and not finishing. Its
                    // window size and gravity are applied after show.
                    if (getActivity() != null && !getActivity().isFinishing())
                        view.show();
                    view.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                    view.getWindow().setGravity(Gravity.CENTER);
                    final AnsarTextView title = (AnsarTextView) view.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    final AnsarTextView desc = (AnsarTextView) view.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    final AnsarTextView yes = (AnsarTextView) view.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final AnsarTextView no = (AnsarTextView) view.findViewById(R.id.no);
                    // "Yes" closes the dialog and swaps in DepositsTabFragment with 2 under the
                    // "position" key, titled with the deposits string.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.dismiss();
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
        }

        // One adapter backs both spinners. With three deposits, toDeposit starts at index 1 and
        // fromDeposit at index 0, so source and destination begin on different accounts. With a
        // single deposit only fromDeposit gets an explicit selection.
        final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, oldDeposits, null);
        toDeposit.setAdapter(depositAdapter);
        if (depositAdapter.getCount() > 1)
            toDeposit.setSelection(1);
        fromDeposit.setAdapter(depositAdapter);
        if (depositAdapter.getCount() > 0)
            fromDeposit.setSelection(0);

        // Each source selection refreshes the withdrawable-balance line under the spinner. In
        // INTERNET mode it first calls getDepositBalance on a worker thread; otherwise it shows
        // the stored balance at once.
        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    try {
                                        // After this call the label reads getAvailableBalance from
                                        // the same Deposit object. A CustomException from the call
                                        // is swallowed, so the label simply stays as it was.
                                        ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Reference comparison against the current
                                                    // selection. If the user picked another deposit
                                                    // while this lookup was running, the late result is
                                                    // dropped instead of labelling the wrong account.
                                                    if (fromDeposit.getSelectedItem() != deposit)
                                                        return;
                                                    // Label text: the withdrawable-balance caption, the
                                                    // balance string as stored, then the rial unit.
                                                    String txt = "موجودی قابل برداشت: ";
                                                    txt += deposit.getAvailableBalance();
                                                    txt += " ریال";
                                                    fromDeposit.setInfo(txt);
                                                }
                                            });
                                    } catch (CustomException ignored) {
                                    }

                            }
                        }).start();
                    else {
                        // Offline branch: same label built from whatever balance the Deposit
                        // already holds, without a server call.
                        String txt = "موجودی قابل برداشت: ";
                        txt += deposit.getAvailableBalance();
                        txt += " ریال";
                        fromDeposit.setInfo(txt);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Confirm flow: validate the destination and amount, disable the button, fetch the owner
        // name on a worker thread, then show the confirmation dialog that performs the actual
        // transfer.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.isEnabled()) {
                    // Sending to others needs a non-empty typed number that differs from the
                    // source number, compared case-insensitively. For example, source 123-456 with
                    // 123-456 typed shows error_dest_host and stops. This branch also returns
                    // silently when the own-deposit spinner has no selection.
                    if (segmentedGroup.getCheckedRadioButtonId() == R.id.toOthers) {
                        if (toDeposit.getSelectedItem() == null)
                            return;
                        if (dest_edittext.getValue() == null || dest_edittext.getValue().length() <= 0) {
                            Utils.showToast(getActivity(), getString(R.string.error_empty_destination),
                                    Toast.LENGTH_LONG);
                            return;
                        } else if (dest_edittext.getValue().equalsIgnoreCase(((Deposit) fromDeposit.getSelectedItem()).getNumber())) {
                            Utils.showToast(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                            return;
                        }
                    } else if (segmentedGroup.getCheckedRadioButtonId() == R.id.toMe) {
                        if (toDeposit.getSelectedItem() == null)
                            return;
                        if (((Deposit) toDeposit.getSelectedItem()).getNumber().equalsIgnoreCase(((Deposit) fromDeposit.getSelectedItem()).getNumber())) {
                            Utils.showToast(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    // An empty amount only marks the field with an error; nothing is sent.
                    if (amount.getText().length() <= 0) {
                        amount.setError(getString(R.string.error_empty));
                    } else {
                        // Balance check against the stored source balance. For example,
                        // "1,250,000.00" is cut at the dot to "1,250,000", then becomes 1250000.
                        // An amount "2,000,000" becomes 2000000, which is larger, so the field
                        // shows amount_not_available. indexOf > 0 means a string starting with "."
                        // is not cut.
                        try {
                            Deposit from = (Deposit) fromDeposit.getSelectedItem();
                            String available = from.getAvailableBalance();
                            if (available.indexOf(".") > 0)
                                available = available.substring(0, available.indexOf("."));
                            available = available.replaceAll(",", "");
                            String amounts = amount.getText().replaceAll(",", "");
                            long lavailable = Long.parseLong(available);
                            long lamount = Long.parseLong(amounts);
                            if (lavailable < lamount) {
                                amount.setError(getString(R.string.amount_not_available));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Disabled until the owner lookup returns. It is re-enabled on the UI
                        // thread in both the success and CustomException paths.
                        button.disable();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The destination is re-read on the worker thread from whichever
                                // segment is checked now. The final local is captured by the later
                                // dialog, transfer and share closures.
                                final String toDepositt;
                                if (segmentedGroup.getCheckedRadioButtonId() == R.id.toMe)
                                    toDepositt = ((Deposit) toDeposit.getSelectedItem()).getNumber();
                                else
                                    toDepositt = dest_edittext.getValue();
                                if (toDepositt == null || toDepositt.length() <= 0) {
                                    Utils.showToast(getActivity(), getString(R.string.error_empty_destination),
                                            Toast.LENGTH_LONG);
                                    return;
                                }
                                try {
                                    // Resolves the destination account's owner name; a
                                    // CustomException jumps to the handler that re-enables the
                                    // button and toasts the message.
                                    final String result = ServerCoordinator.getInstance(getActivity()).getDepositOwner(toDepositt);
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                button.enable();
                                                // The confirmation dialog is not cancelable, so it
                                                // closes only through the cancel or confirm buttons.
                                                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                view.setContentView(R.layout.dialog_confirm_with_name);
                                                view.setCancelable(false);
                                                if (getActivity() != null && !getActivity().isFinishing())
                                                    view.show();
                                                view.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                                                view.getWindow().setGravity(Gravity.CENTER);
                                                final AnsarTextView fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
                                                final AnsarTextView toTextView = (AnsarTextView) view.findViewById(R.id.toTextView);
                                                final AnsarTextView toNameTextView = (AnsarTextView) view.findViewById(R.id.toNameTextView);
                                                final AnsarTextView amounttv = (AnsarTextView) view.findViewById(R.id.amount);

                                                // The source number shown here is what the transfer
                                                // later sends, because the worker reads it back from
                                                // fromTextView rather than from the spinner.
                                                Deposit deposit = (Deposit) fromDeposit.getSelectedItem();
                                                fromTextView.setText(deposit.getNumber());
                                                toTextView.setText(toDepositt);
                                                toNameTextView.setText(result);
                                                // Shows the amount exactly as typed, with grouping
                                                // commas, plus the rial unit.
                                                amounttv.setText(amount.getText() + " " + getString(R.string.rial));
                                                final AnsarButton returnButton = (AnsarButton) view.findViewById(R.id.returnButton);
                                                returnButton.setBackground(R.drawable.background_rect11);
                                                returnButton.setText(getString(R.string.cancel));
                                                returnButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        view.dismiss();
                                                    }
                                                });
                                                final AnsarButton submit = (AnsarButton) view.findViewById(R.id.submitButton);
                                                submit.setIcon(R.drawable.confirm);
                                                submit.setText(getString(R.string.confirm));
                                                // Confirm disables itself, then calls normalTransfer
                                                // on a new thread. The isEnabled guard blocks a
                                                // second transfer from repeated taps while one is in
                                                // flight.
                                                submit.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (submit.isEnabled()) {
                                                            submit.disable();
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // This local shadows the fromDeposit field and holds
                                                                    // the source number captured in the dialog.
                                                                    final String fromDeposit = fromTextView.getText().toString();
                                                                    final String samount = amount.getText().replaceAll(",", "");
                                                                    try {
                                                                        // Sends source number, destination, comma-free
                                                                        // amount, the owner name shown in the dialog, and
                                                                        // the two notes. The returned array's third element
                                                                        // is later shown as the tracking number.
                                                                        final String[] result = ServerCoordinator.getInstance(getActivity()).normalTransfer(
                                                                                fromDeposit, toDepositt,
                                                                                samount,
                                                                                toNameTextView.getText().toString(),
                                                                                src.getText(),
                                                                                destination.getText());
                                                                        if (getActivity() != null)
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {


                                                                                    Utils.showToast(getActivity(),
                                                                                            R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                                    // This still refers to the confirmation dialog,
                                                                                    // because the new local named view below only comes
                                                                                    // into scope at its declaration.
                                                                                    view.dismiss();
                                                                                    // Receipt dialog for the completed transfer; it
                                                                                    // shows the current Iranian date-time, the formatted
                                                                                    // amount and the tracking number.
                                                                                    final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                                    view.setContentView(R.layout.dialog_report2);
                                                                                    view.setCancelable(true);
                                                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                                                        view.show();
                                                                                    view.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                                    view.getWindow().setGravity(Gravity.CENTER);
                                                                                    final AnsarTextView bodyTextView = (AnsarTextView) view.findViewById(R.id.transaction_desc);
                                                                                    final AnsarTextView date = (AnsarTextView) view.findViewById(R.id.date_tv);
                                                                                    // This local shadows the amount field, which is why
                                                                                    // the form field is cleared below through
                                                                                    // TransferNormalFragment.this.amount.
                                                                                    final AnsarTextView amount = (AnsarTextView) view.findViewById(R.id.amount_tv);
                                                                                    date.setText(new CalendarTool().getIranianDateTime());
                                                                                    amount.setText(Utils.amountFormater(samount) + " ریال");

                                                                                    final AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
                                                                                    share.setIcon(R.drawable.share);
                                                                                    share.setBackground(R.drawable.background_rect9);
                                                                                    share.setText(getString(R.string.share));

                                                                                    String s = getString(R.string.success_transaction);
                                                                                    // Appends the tracking number, result[2], on a new
                                                                                    // line under the success text.
                                                                                    s += String.format("\n شماره پیگیری: %s", result[2]);
                                                                                    bodyTextView.setText(s);

                                                                                    // Every key event is consumed because the listener
                                                                                    // returns true; only BACK acts, and it dismisses the
                                                                                    // receipt.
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

                                                                                    // Builds a plain-text report: reshaped labels with
                                                                                    // the source, destination, owner name, formatted
                                                                                    // amount, note, success text, tracking number and
                                                                                    // date. It hands the report to the system share
                                                                                    // helper, then closes the receipt.
                                                                                    share.setOnClickListener(new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            String shareMessage = PersianReshape.reshape(getString(R.string.report_transfer_normal));
                                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" +
                                                                                                    fromDeposit;
                                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" +
                                                                                                    toDepositt;
                                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + "\n" +
                                                                                                    toNameTextView.getText().toString();
                                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(samount);
                                                                                            shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_note)) + destination.getText();
                                                                                            shareMessage += "\n" + getString(R.string.success_transaction);
                                                                                            shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                                            shareMessage += "\n" + (new CalendarTool().getIranianDateTime());
                                                                                            Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);

                                                                                            view.dismiss();

                                                                                        }
                                                                                    });

                                                                                    // Clears the destination, both notes and the amount
                                                                                    // after a successful transfer so the form starts
                                                                                    // empty for the next one. The spinners keep their
                                                                                    // selections.
                                                                                    dest_edittext.setText("");
                                                                                    src.setText("");
                                                                                    destination.setText("");
                                                                                    TransferNormalFragment.this.amount.setText("");
                                                                                }
                                                                            });
                                                                    } catch (final CustomException e) {
                                                                        if (getActivity() != null)
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Utils.showToast(getActivity(), e.getMessage(),
                                                                                            Toast.LENGTH_LONG);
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
                                        });
                                } catch (final CustomException e) {
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                button.enable();
                                                Utils.showToast(getActivity(), e.getMessage(),
                                                        Toast.LENGTH_LONG);
                                            }
                                        });
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        // The returned root is the same view inflated at the top; the dialogs created here are
        // separate windows and not part of it.
        return view;
    }
}
