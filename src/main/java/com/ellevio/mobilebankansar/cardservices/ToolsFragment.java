/*
 * Builds a screen with two sheba tools and wires all of their behaviour inside onCreateView. The
 * method inflates the layout, binds the views to fields, gives the inputs and buttons their icons
 * and captions, and attaches three click listeners. The calculate listener converts the deposit
 * number on the UI thread through AppUtils and shows the result, and tapping that result copies
 * it. The verify listener sends the sheba number to BankService on a background thread through
 * TaskRunner, then posts the reply or the error back to the UI thread. Every listener reads the
 * view fields set earlier in onCreateView, so those fields must be bound before any listener can
 * run.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.IbanAdapter;
import com.ellevio.mobilebankansar.model.IbanInfo;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarShabaFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;

/**
 * Two sheba tools. One computes the sheba locally from an Ansar deposit number and shows it;
 * tapping it copies it. The other verifies a sheba number with the server and lists what the
 * server returns.
 */
public class ToolsFragment extends MainBaseFragment {
    /**
     * The views are bound in onCreateView and read later by the click listeners, so they are null
     * until the view has been created.
     */
    private AnsarButton button;
    private AnsarButton verify;
    private AnsarDepositFavoriteEditTextView deposit;
    private AnsarShabaFavoriteEditTextView shaba2;
    private AnsarTextView shaba;
    private AnsarTextView title1, title2;
    private ListView listView;
    private AnsarTextView fromTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        deposit = (AnsarDepositFavoriteEditTextView) view.findViewById(R.id.deposit);
        button = (AnsarButton) view.findViewById(R.id.button);
        shaba = (AnsarTextView) view.findViewById(R.id.shaba);
        title1 = (AnsarTextView) view.findViewById(R.id.title1);
        title2 = (AnsarTextView) view.findViewById(R.id.title2);
        shaba2 = (AnsarShabaFavoriteEditTextView) view.findViewById(R.id.shaba2);
        verify = (AnsarButton) view.findViewById(R.id.verify);

        deposit.setIcon(R.drawable.deposite_detail_number);
        deposit.setText(getString(R.string.ansar_deposite_number));
        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.calculate_sheba));

        shaba2.setIcon(R.drawable.deposit_detail_shaba);
        shaba2.setText(getString(R.string.shaba_number));
        verify.setIcon(R.drawable.confirm);
        verify.setText(getString(R.string.confirm_sheba));

        fromTextView = (AnsarTextView) view.findViewById(R.id.fromTextView);
        listView = (ListView) view.findViewById(R.id.listview);

        shaba.setTextColor(getResources().getColor(android.R.color.black));
        title1.setTextColor(getResources().getColor(android.R.color.black));
        title2.setTextColor(getResources().getColor(android.R.color.black));

        shaba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever text the shaba view shows at the time of the tap, whether or not
                // a calculation has run yet.
                AppUtils.copyToClipboard(shaba.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null value and an empty value both lead to the error_empty message, and no
                // network call is made on this path.
                String value = deposit.getValue();
                if (value != null && value.length() != 0) {
                    String iban = AppUtils.buildIbanFromAccount(value);
                    // "-" is the value buildIbanFromAccount returns for a deposit number it cannot convert.
                    if (iban.equals("-")) {
                        deposit.setError(getString(R.string.error_invalid_deposit_number));
                    } else {
                        // Only a successful conversion replaces the shown sheba, so an invalid
                        // deposit number leaves the previous result on screen next to the error.
                        shaba.setText(iban);
                    }

                } else {
                    deposit.setError(getString(R.string.error_empty));
                }
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the thread starts and re-enabled on both the
                // success path and the error path, so only one verification runs at a time.
                if (verify.isEnabled()) {

                    // An empty field is rejected before the loading state is set and before the
                    // background task starts. In that case the button stays as it was.
                    if (shaba2.getValue() == null || shaba2.getValue().length() == 0) {
                        shaba2.setError(getString(R.string.error_empty));
                        return;
                    }
                    // Writes the entered sheba number to the debug log.
                    AppUtils.logDebug("shaba = " + shaba2.getValue());

                    // Puts the button into its loading state while keeping its caption, and
                    // showIcon in each UI-thread callback below switches it back.
                    verify.showLoadingKeepText();
                    TaskRunner.runInBackground(new BackgroundTask() {
                        @Override
                        public void run() {
                            try {
                                // The fragment can be detached both before and during the network
                                // call, so the check is repeated after the call returns.
                                if (getActivity() == null) return;
                                // This blocking call runs on the background thread and reads the
                                // field's value again there. A failure arrives as a
                                // ServiceException and is handled in the catch block.
                                final String[] result = BankService.getInstance(getActivity()).getIbanDetails(shaba2.getValue());
                                if (getActivity() == null) return;
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Index 2 of the reply is shown on its own. Entries from
                                        // index 3 on are read in pairs, so a reply of length 7
                                        // gives the pairs (3,4) and (5,6). Indices 0 and 1 are not
                                        // used here.
                                        fromTextView.setText(result[2]);
                                        // remaining entries come in pairs
                                        ArrayList<IbanInfo> ibanInfos = new ArrayList<IbanInfo>();
                                        for (int i = 3; i < result.length; i += 2) {
                                            ibanInfos.add(new IbanInfo(result[i], result[i + 1]));
                                        }
                                        // A new adapter is built for each reply, so the list shows
                                        // only the pairs from the latest verification and earlier
                                        // results are not kept.
                                        IbanAdapter ibanAdapter = new IbanAdapter(getActivity(), R.layout.row_iban, ibanInfos, listView);
                                        listView.setAdapter(ibanAdapter);
                                        verify.showIcon();
                                    }
                                });
                            } catch (final ServiceException e) {
                                // The error is shown only if the fragment is still attached. The
                                // toast uses the exception's own message and the long duration.
                                if (getActivity() != null) {
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            verify.showIcon();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });

        // Runs after all views are wired, so this screen sets no back handler and clears any
        // action items.
        setBackHandler(null);
        clearActionItems();

        return view;
    }
}
