package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.DepositArrayAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarMobileFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;

import java.util.Arrays;
import java.util.List;

/**
 * The "other numbers" charge tab: tops up any mobile number, typed or picked from the phone's
 * contacts, from one of the chosen deposits.
 */
public final class ChargeOtherFragment extends MainBaseFragment implements Refreshable {

    private AnsarSpinnerView depositSpinner;
    private AnsarSpinnerView amountSpinner;
    private AnsarMobileFavoriteEditTextView mobileEditText;
    private AnsarButton payButton;

    @Override
    public void onRefresh() {
        if (depositSpinner.getSpinner().getAdapter() != null)
            return;
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectChosen();
        depositSpinner.setAdapter(new DepositArrayAdapter(getActivity(), R.layout.row_spinner, deposits, null));
        if (deposits.size() > 0)
            depositSpinner.setSelection(0);
    }

    /**
     * Called by ContactsPermissionHelper once READ_CONTACTS is held; the pick comes back with
     * request code 1000.
     */
    void openContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(intent, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 21 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openContactPicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null)
            return;
        if (cursor.moveToFirst()) {
            // Digits only, and an international 989... number in its local 09... form.
            String mobile = cursor.getString(0).replaceAll("[^\\d]", "");
            if (mobile.startsWith("989"))
                mobile = "09" + mobile.substring(3);
            if (mobile.startsWith("09") && mobile.length() == 11) {
                mobileEditText.setText(mobile);
            } else {
                AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                mobileEditText.setText("09");
            }
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_charge_other, container, false);
        depositSpinner = v.findViewById(R.id.deposit_spinner);
        amountSpinner = v.findViewById(R.id.amount_spinner);
        mobileEditText = v.findViewById(R.id.mobile);
        payButton = v.findViewById(R.id.button);
        AnsarButton contactsButton = v.findViewById(R.id.contacts);

        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setText(getString(R.string.from_deposit));
        amountSpinner.setIcon(R.drawable.amount2);
        amountSpinner.setText(getString(R.string.charge_amount));
        amountSpinner.enableDropdown();
        amountSpinner.setAdapter(new StringAdapter(getActivity(), R.layout.row_spinner,
                Arrays.asList("10,000", "20,000", "50,000", "100,000", "200,000")));
        amountSpinner.setSelection(0);
        mobileEditText.setIcon(R.drawable.mobile);
        mobileEditText.setHint(getString(R.string.mobile_number));
        mobileEditText.setMax(11);
        mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileEditText.setText("09");
        mobileEditText.enableFavorites();
        mobileEditText.setSelection(mobileEditText.getText().length());
        payButton.setIcon(R.drawable.confirm);
        payButton.setText(getString(R.string.pay));
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactsPermissionHelper.requestReadContacts(ChargeOtherFragment.this);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled())
                    return;
                String mobile = mobileEditText.getText();
                if (mobile.length() < 11 || !mobile.startsWith("09")) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }
                final DepositRoom deposit = (DepositRoom) depositSpinner.getSelectedItem();
                final String amount = amountSpinner.getSelectedItem().toString();
                BillPayFragment.showConfirmDialog(ChargeOtherFragment.this, payButton, deposit.getNumber(), mobile, amount + " " + getString(R.string.rial),
                        () -> BankService.getInstance(getActivity()).buyCharge(false, null, null, deposit, mobile, amount.replaceAll(",", "")),
                        () -> mobileEditText.setText("09"));
            }
        });
        onRefresh();
        return v;
    }
}
