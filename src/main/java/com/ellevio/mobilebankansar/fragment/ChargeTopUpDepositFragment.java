/*
 * Builds the mobile top-up screen, where the user picks a source deposit, a fixed charge amount
 * and an 11-digit mobile number, then confirms and sends the charge request. Deposits marked as
 * chosen are read from the local database; if there are none, a dialog offers to open the deposits
 * screen. Picking a deposit shows its available balance, fetched from the server on a worker
 * thread in internet mode or read from the stored deposit otherwise. The pay button validates the
 * number, opens a confirmation dialog, and on submit calls ServerCoordinator.chargeMobile off the
 * UI thread, then shows a shareable report dialog or an error toast. A contact picker result is
 * normalised to the 09 format and written into the mobile field.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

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
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class ChargeTopUpDepositFragment extends BaseFragment {

    private AnsarSpinnerView fromDeposit;
    private AnsarSpinnerView amount;
    private AnsarEditTextView mobile;
    private AnsarButton button;
    private AnsarButton contacts;
    /**
     * Prefixes the pay button rejects with a separate error message; they are tested with
     * startsWith, so "092" blocks every number beginning 092x.
     */
    private String[] invalidNumbers = new String[]{"0932","0931","0934","092"};
    /**
     * Request code passed to startActivityForResult by the contacts button and matched in
     * onActivityResult to recognise the picker's reply.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_deposit, container,
                false);
        fromDeposit = (AnsarSpinnerView) view.findViewById(R.id.deposit_spinner);
        amount = (AnsarSpinnerView) view.findViewById(R.id.amount_spinner);
        mobile=(AnsarEditTextView) view.findViewById(R.id.mobile);
        button=(AnsarButton) view.findViewById(R.id.button);
        contacts=(AnsarButton) view.findViewById(R.id.contacts);

        amount.setIcon(R.drawable.amount2);
        amount.setText(getString(R.string.charge_amount));
        amount.setNumber();

        mobile.setIcon(R.drawable.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        // The field allows at most 11 digits and starts prefilled with "09", with the cursor
        // placed after it, so the user types only the remaining nine digits.
        mobile.setMax(11);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setText("09");
        mobile.setSelection(mobile.getText().length());

        fromDeposit.setIcon(R.drawable.deposite_detail_number);
        fromDeposit.setText(getString(R.string.from_deposit));
        fromDeposit.setNumber();

        button.setIcon(R.drawable.card);
        button.setText(getString(R.string.pay));

        contacts.removeIcon();
        contacts.setText(getString(R.string.contacts));
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                // Only launch the picker if some app can handle it
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, MY_PERMISSIONS_REQUEST);
                }
            }
        });

        // populate deposits
        RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // Only deposits whose "choosen" column is true are offered, and this list feeds the
        // spinner adapter below. It may be empty, which triggers the prompt that follows.
        final List<Deposit> oldDeposits=depositDao.queryForEq("choosen",true);

        // With no chosen deposit, a dialog built on the delete-dialog layout asks the user to
        // select one. Its yes button opens the deposits screen; its no button only closes it.
        if(oldDeposits.size()==0&&getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog deleteDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                    deleteDialog.setContentView(R.layout.dialog_delete);
                    deleteDialog.setCancelable(true);

                    // The dialog is shown only while the activity is alive and not finishing.
                    if(getActivity()!=null&&!getActivity().isFinishing()){
                        deleteDialog.show();
                    }
                    deleteDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                    deleteDialog.getWindow().setGravity(Gravity.CENTER);

                    AnsarTextView title = (AnsarTextView) deleteDialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));

                    AnsarTextView desc = (AnsarTextView) deleteDialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    final AnsarTextView yes = (AnsarTextView) deleteDialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    AnsarTextView no = (AnsarTextView) deleteDialog.findViewById(R.id.no);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();

                            DepositsTabFragment fragment = new DepositsTabFragment();
                            Bundle bundle = new Bundle();
                            // The deposits screen receives position 2 in its arguments and is
                            // opened through BaseFragment's fragmentTransaction.
                            bundle.putInt("position", 2);
                            fragment.setArguments(bundle);
                            fragmentTransaction(fragment, getString(R.string.deposits));
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });

                }
            });
        }

        final DepositAdapter depositAdapter=new DepositAdapter(getActivity(),R.layout.row_spinner,oldDeposits,null);
        fromDeposit.setAdapter(depositAdapter);
        // The first deposit is selected only when the adapter has at least one item.
        if(depositAdapter.getCount()>0) {
            fromDeposit.setSelection(0);
        }

        fromDeposit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                // Items that are not Deposit instances are ignored, so the info line stays
                // unchanged.
                if (o instanceof Deposit) {
                    final Deposit deposit = (Deposit) o;
                    // Internet mode refreshes the balance over the network first. Other modes show
                    // the balance already stored on the deposit.
                    if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may detach before or during the network call.
                                // getActivity() is checked again before each UI post, and the
                                // thread returns silently when it is null.
                                if (getActivity() == null) {
                                    return;
                                }
                                try {
                                    // The text built below reads the available balance from this
                                    // deposit after the call returns. If the call fails, the info
                                    // line is cleared and the error shown.
                                    ServerCoordinator.getInstance(getActivity()).getDepositBalance(deposit);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                                            txt += deposit.getAvailableBalance();
                                            txt += " \u0631\u06cc\u0627\u0644";
                                            fromDeposit.setInfo(txt);
                                        }
                                    });
                                } catch (final CustomException e) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the info line is blanked, so no stale
                                            // balance stays visible, and the server's message is
                                            // shown as a long toast.
                                            fromDeposit.setInfo("");
                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    } else {
                        // This branch already runs on the UI thread inside the listener, so the
                        // fixed label, balance and unit are written straight to the info line.
                        String txt = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: ";
                        txt += deposit.getAvailableBalance();
                        txt += " \u0631\u06cc\u0627\u0644";
                        fromDeposit.setInfo(txt);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // populate amounts
        List<String> amountList=new ArrayList<>();
        // Amounts are comma-grouped display strings. The selected one is copied, with the rial
        // label, into the confirmation dialog, and the request later reads it from there.
        amountList.add("10,000");
        amountList.add("20,000");
        amountList.add("50,000");
        amountList.add("100,000");
        amountList.add("200,000");
        final StringAdapter amountAdapter=new StringAdapter(getActivity(),R.layout.row_spinner,amountList);
        amount.setAdapter(amountAdapter);
        amount.setSelection(0);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay button is disabled while a confirmation is pending and re-enabled by the
                // cancel button or by submit, so repeated taps cannot stack dialogs.
                if(!button.isEnabled()){
                    return;
                }
                final String smobile=mobile.getText();
                // The checks run in order: exactly 11 characters, a 09 prefix, no blocked prefix,
                // then a selected deposit. For example, "09201234567" passes the first two checks
                // but matches "092" and gets the second error message.
                if(smobile.length()<11){
                    mobile.setError(getString(R.string.error_mobile_num));
                }else if(!smobile.startsWith("09")){
                    mobile.setError(getString(R.string.error_mobile_num));
                }else{
                    boolean invalid=false;
                    for (String number:invalidNumbers){
                        if(smobile.startsWith(number)){
                            invalid=true;
                            break;
                        }
                    }

                    if(invalid){
                        mobile.setError(getString(R.string.error_mobile_num2));
                        return;
                    }else{
                        if(fromDeposit.getSelectedItem()==null){
                            Utils.showToast(getActivity(), R.string.deposit_select, Toast.LENGTH_SHORT);
                            return;
                        }
                        // From here the pay button stays disabled until cancel or submit
                        // re-enables it.
                        button.disable();
                        final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        confirmDialog.setContentView(R.layout.dialog_confirm);
                        // The dialog cannot be cancelled, so the pay button is re-enabled only
                        // through one of its two buttons.
                        confirmDialog.setCancelable(false);

                        if(getActivity()!=null&&!getActivity().isFinishing()){
                            confirmDialog.show();
                        }
                        confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                        confirmDialog.getWindow().setGravity(Gravity.CENTER);

                        final AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                        final AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                        final AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

                        // The selected spinner item comes from DepositAdapter and is cast to
                        // Deposit; its number is shown as the source.
                        fromTextView.setText(((Deposit)fromDeposit.getSelectedItem()).getNumber());
                        toTextView.setText(smobile);
                        // The amount is shown with the rial label appended, so this text view
                        // carries both the amount and the unit.
                        amounttv.setText((String)amount.getSelectedItem()+" "+getString(R.string.rial));

                        final AnsarButton ret=(AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                        ret.setText(getString(R.string.cancel));
                        ret.setBackground(R.drawable.background_rect11);
                        ret.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                button.enable();
                            }
                        });

                        final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                        submit.setText(getString(R.string.confirm));
                        submit.setIcon(R.drawable.confirm);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Submit is disabled before the request starts to block duplicate
                                // charges. Only the error path at the end re-enables it.
                                if(!submit.isEnabled()){
                                    return;
                                }
                                // The main pay button is re-enabled at once, while the
                                // confirmation dialog stays open until the request succeeds.
                                button.enable();
                                submit.disable();

                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The deposit is read again on the worker thread; the
                                        // share message uses this same instance later.
                                        final Deposit deposit = (Deposit) fromDeposit.getSelectedItem();
                                        try {
                                            // The mobile number and amount are read back from the
                                            // confirmation dialog's text views, with commas
                                            // removed from the amount text. Element 2 of the
                                            // returned array is used below as the tracking value.
                                            final String[] result=ServerCoordinator.getInstance(getActivity()).chargeMobile(false,null,null,deposit, toTextView.getText().toString(),amounttv.getText().toString().replaceAll(",",""));
                                            if(getActivity()!=null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Success path: the confirmation dialog closes and a
                                                        // report dialog shows the date, the amount and the
                                                        // tracking value.
                                                        confirmDialog.dismiss();
                                                        final Dialog reportDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                        reportDialog.setContentView(R.layout.dialog_report2);
                                                        reportDialog.setCancelable(true);

                                                        if(getActivity()!=null&&!getActivity().isFinishing()){
                                                            reportDialog.show();
                                                        }
                                                        reportDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        reportDialog.getWindow().setGravity(Gravity.CENTER);

                                                        AnsarTextView bodyTextView = (AnsarTextView) reportDialog.findViewById(R.id.transaction_desc);
                                                        AnsarTextView date = (AnsarTextView) reportDialog.findViewById(R.id.date_tv);
                                                        AnsarTextView amount = (AnsarTextView) reportDialog.findViewById(R.id.amount_tv);
                                                        date.setText(new CalendarTool().getIranianDateTime());
                                                        // Every non-digit is stripped before the amount is
                                                        // formatted again with a fixed unit, so "20,000"
                                                        // reduces to "20000" first.
                                                        amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll("[^\\d]",""))+" \u0631\u06cc\u0627\u0644");

                                                        AnsarButton share = (AnsarButton) reportDialog.findViewById(R.id.share);
                                                        share.setText(getString(R.string.share));
                                                        share.setIcon(R.drawable.share);
                                                        share.setBackground(R.drawable.background_rect9);

                                                        String s = getString(R.string.success_transaction);
                                                        // result[2] is appended after a fixed label on a new
                                                        // line under the success message.
                                                        s += String.format("\n \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s",result[2]);
                                                        bodyTextView.setText(s);

                                                        // The listener returns true for every key, consuming
                                                        // all key events; only the back key also dismisses
                                                        // the report.
                                                        reportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                            @Override
                                                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                    reportDialog.dismiss();
                                                                }
                                                                return true;
                                                            }
                                                        });

                                                        share.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Each label passes through PersianReshape.reshape
                                                                // before being joined with newlines, while the
                                                                // success line is added without it. The text goes to
                                                                // Utils.shareTextUrl and the report then closes.
                                                                String shareMessage = PersianReshape.reshape(getString(R.string.report_charge));
                                                                shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + deposit.getNumber();
                                                                shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                shareMessage += "\n" + getString(R.string.success_transaction);
                                                                shareMessage += "\n" + String.format(" \u0634\u0645\u0627\u0631\u0647 \u067e\u06cc\u06af\u06cc\u0631\u06cc: %s", result[2]);
                                                                shareMessage += "\n" + new CalendarTool().getIranianDateTime();
                                                                Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);
                                                                reportDialog.dismiss();
                                                            }
                                                        });
                                                        // After a successful charge the mobile field is
                                                        // cleared completely, unlike the contact-picker
                                                        // error path, which resets it to "09".
                                                        mobile.setText("");
                                                    }
                                                });
                                            }
                                        } catch (final CustomException e) {
                                            if(getActivity()!=null){
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // On failure, submit and cancel are re-enabled and
                                                        // the confirmation dialog stays open, so the user
                                                        // can retry or back out.
                                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                        submit.enable();
                                                        ret.setEnabled(true);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                thread.start();
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the contact picker's reply: it reads the picked phone number, reduces it to
        // digits, converts a 989 prefix to 09, and accepts the result only at 11 digits.
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes and cancelled picks are ignored, leaving the mobile field as it was.
        if (requestCode == MY_PERMISSIONS_REQUEST && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                Uri contactUri = intent.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                // Only the phone-number column of the picked contact Uri is requested.
                Cursor cursor = getActivity().getContentResolver()
                        .query(contactUri, projection,
                                null, null,
                                null);

                // Only the first row is read, and a null or empty cursor leaves the field
                // unchanged.
                if (cursor!=null && cursor.moveToFirst()) {
                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberColumnIndex);
                    // Spaces, plus signs and dashes are removed first. For example, "+98 912 123
                    // 4567" becomes "989121234567", the 989 branch drops the first three digits
                    // and adds 09, giving "09121234567", which has 11 digits and is accepted.
                    number=number.replaceAll("[^\\d]","");
                    if (number.startsWith("09")||number.startsWith("989")){
                        if(number.startsWith("989")){
                            number=number.substring(3);
                            number="09"+number;
                        }
                        // Any other length shows the mobile-number error and resets the field to
                        // the bare "09" prefix.
                        if(number.length()==11){
                            mobile.setText(number);
                        }else{
                            Utils.showToast(getActivity(), R.string.error_mobile_num,Toast.LENGTH_SHORT);
                            mobile.setText("09");
                        }
                    } else {
                        Utils.showToast(getActivity(), R.string.error_mobile_num,Toast.LENGTH_SHORT);
                        mobile.setText("09");
                    }
                }
                // The cursor is closed whether or not a row was read.
                if (cursor!=null) {
                    cursor.close();
                }
            }
        }
    }
}
