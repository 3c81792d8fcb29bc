/*
 * Shows the card-services menu and gates it behind a card-service token kept in the application's
 * secure preferences. On creation it builds a fixed list of service rows, and a tap on a row opens
 * that row's fragment. If no token is stored, it runs a two-step dialog: a mobile number is
 * registered and an activation code requested, then the same dialog takes a six-digit code, which
 * is exchanged for the token. Once a token exists, openBillFromArguments routes any bill,
 * reminder, toll, destination or voice-command argument to its screen. An SMS receiver, registered
 * in onResume and unregistered in onPause, passes incoming codes to onTextEntered, which needs the
 * fields that showTokenDialog assigns. A background lookup may also append a public service string
 * to the screen title.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardServicesBillInquiryActivity;
import com.ellevio.mobilebankansar.activity.CardServicesPayBillActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.adapter.CardServiceAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.CardServiceBean;
import com.ellevio.mobilebankansar.model.CardServiceGetTokenBean;
import com.ellevio.mobilebankansar.model.CardServiceRegisterBean;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

/**
 * Acts as the text listener for SMS-delivered activation codes and as the position listener for
 * the toolbar menu.
 */
public final class CardServiceFragment extends BaseFragment implements TextEnteredListener, PositionListener {

    private ListView list;
    private CircularProgress progressBar;
    private RelativeLayout noDataLayout;
    /**
     * Created in onCreateView and only receives broadcasts between onResume and onPause.
     */
    private SMSCodeReceiver smsReceiver;
    private IntentFilter smsFilter;
    /**
     * Assigned only by showTokenDialog; onTextEntered writes into it, so it is null until the code
     * step has been shown once.
     */
    private AnsarEditTextView activationCodeInput;
    private AnsarButton confirmButton;

    public CardServiceFragment() {
        // Built once per instance; it matches the platform's incoming-SMS broadcast action, which
        // onResume uses when registering the receiver.
        smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    }

    /**
     * Checks the arguments in a fixed priority: bill notification, then bill reminder, toll flag,
     * destination flag and finally voice id, and only the first match acts. It is called from
     * onCreateView when a token is already stored, and from the token dialog right after a token
     * is saved.
     */
    private void openBillFromArguments() {
        if (getArguments() == null) return;
        final BillNotification notify = getArguments().getParcelable("bill");
        boolean isPayToll = getArguments().getBoolean("isPayToll");
        boolean isDestination = getArguments().getBoolean("isDestination");
        BillReminderNotification billReminder = getArguments().getParcelable("bill_reminder");
        if (notify != null) {
            Intent intent = new Intent(getActivity(), CardServicesBillInquiryActivity.class);
            intent.putExtra("fragmentNumber", 0);
            intent.putExtra("bill", notify);
            AppUtils.startActivitySafely(getActivity(), intent);
        } else if (billReminder != null) {
            Intent intent;
            // A reminder with a nonzero inquiry flag opens the inquiry screen at fragmentNumber 0;
            // a zero flag opens the pay-bill screen with the reminder attached.
            if (billReminder.getIsInquiry() != 0) {
                intent = new Intent(getActivity(), CardServicesBillInquiryActivity.class);
                intent.putExtra("fragmentNumber", 0);
            } else
                intent = new Intent(getActivity(), CardServicesPayBillActivity.class);
            intent.putExtra("bill_reminder", billReminder);
            AppUtils.startActivitySafely(getActivity(), intent);
        } else if (isPayToll) {
            showFragment(new BillPaymentTabsFragment(), getString(R.string.card_services_tab17));
            return;
        } else if (isDestination) {
            showFragment(new SelectedDestinationFragment(), getString(R.string.selected_destinations));
            return;
        } else {
            // The default of -1 and the positive check mean a missing, zero or negative id does
            // nothing.
            int id = getArguments().getInt("voice_id", -1);
            if (id > 0)
                handleVoiceCommand(id);

            return;
        }
        // Only the two activity-launch branches reach this line, so the enter/exit animation
        // applies only to those transitions.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Builds a fresh row view from the adapter and calls performItemClick, so the item listener
     * set in onCreateView runs as if the user had tapped that row; position must be a row index of
     * the 14-item list.
     */
    private void clickListItem(int position) {
        list.performItemClick(
                list.getAdapter().getView(position, null, null),
                position,
                list.getAdapter().getItemId(position));
    }

    /**
     * Reuses the mobile-number dialog for the second step by relabelling its title, input and
     * button instead of creating a new dialog. The input and button are stored in fields so an SMS
     * code can fill and submit them.
     */
    private void showTokenDialog(final Dialog dialog, final String mobileNumber) {
        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.security_desc);
        title.setText(getString(R.string.verify_device_desc));
        activationCodeInput = (AnsarEditTextView) dialog.findViewById(R.id.mobile);
        activationCodeInput.setHint(getString(R.string.activation_code));
        activationCodeInput.setInfoVisible(false);
        activationCodeInput.setMax(6);
        activationCodeInput.setIcon(R.drawable.activation);
        // Clears the mobile number left in the shared input by the first step; the six-character
        // limit set above matches the length check on confirm.
        activationCodeInput.setText("");
        activationCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces the first step's key listener, so Back now dismisses this step and reopens a
        // fresh mobile-number dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    AppUtils.dismissDialog(getActivity());
                    showMobileNumberDialog();
                    return true;
                }
                return false;
            }
        });
        confirmButton = (AnsarButton) dialog.findViewById(R.id.exitYes);
        confirmButton.showIcon();
        confirmButton.setText(getString(R.string.enter));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmButton.isEnabled())
                    return;

                final String code = activationCodeInput.getText();
                // Empty and wrong-length codes get different errors; for example "12345" has
                // length 5 and gets the invalid-code error, so only exactly six characters reach
                // the server.
                if (code.length() == 0) {
                    activationCodeInput.setError(getString(R.string.error_empty));
                    return;
                }
                if (code.length() != 6) {
                    activationCodeInput.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }

                // The button stays in its loading state until one of the UI-thread callbacks below
                // restores the icon.
                confirmButton.showLoadingKeepText();
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            CardServiceGetTokenBean infoBean = new CardServiceGetTokenBean(mobileNumber, code);
                            // The server exchanges the mobile number and code for a token string.
                            // It is saved under the key that hasCardServiceToken reads, so later
                            // visits skip both dialogs; commit writes synchronously on this
                            // background thread.
                            String result = BankService.getInstance(getActivity()).requestCardServiceToken(infoBean);
                            SharedPreferences securePreferences = HamrahBankAnsarApplication.getInstance().getSecurePreferences();
                            SharedPreferences.Editor edit = securePreferences.edit();
                            edit.putString("CARD_SERVICE_TOKEN3", result);
                            edit.commit();
                            // Runs on the UI thread. It routes the pending arguments now, because
                            // onCreateView skipped routing while no token existed.
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    AppUtils.dismissDialog(getActivity());
                                    setScreenTitle(getString(R.string.card_services) + " - " + mobileNumber);
                                    openBillFromArguments();
                                }
                            });
                        } catch (final ServiceException ex) {
                            AppUtils.logException(ex);
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                    confirmButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Has a side effect: when the stored token is missing or empty, it opens the mobile-number
     * dialog before returning false.
     */
    private boolean hasCardServiceToken() {
        SharedPreferences securePreferences = HamrahBankAnsarApplication.getInstance().getSecurePreferences();
        String cardServiceToken = securePreferences.getString("CARD_SERVICE_TOKEN3", "");
        if (cardServiceToken.length() == 0) {
            showMobileNumberDialog();
            return false;
        }
        return true;
    }

    /**
     * Creates a new dialog on each call; it is reached from onCreateView, from the menu's position
     * 0 and from Back in the code step.
     */
    private void showMobileNumberDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_activate_device, false);

        AnsarTextView dialogTitle = (AnsarTextView) dialog.findViewById(R.id.cleardataTitle);
        Context context = getContext();
        // The title colour is resolved from a theme attribute rather than a fixed colour resource.
        dialogTitle.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.security_desc);
        title.setText(getString(R.string.login_desc));
        final AnsarEditTextView mobileInput = (AnsarEditTextView) dialog.findViewById(R.id.mobile);
        mobileInput.setHint(getString(R.string.mobile_number));
        mobileInput.setIcon(R.drawable.mobile);
        mobileInput.setInfoVisible(false);
        mobileInput.setMax(11);
        // The field is prefilled with "09" and the cursor is placed after it, so the user types
        // the remaining nine digits within the 11-character limit.
        mobileInput.setText("09");
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileInput.setSelection(mobileInput.getText().length());
        // Back on this first step leaves card services. If the "main" argument is true the
        // activity finishes; otherwise the login fragment is shown. Missing arguments count as
        // false.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    AppUtils.dismissDialog(getActivity());
                    boolean main = false;
                    if (getArguments() != null) {
                        main = getArguments().getBoolean("main");
                    }
                    if (main) {
                        getActivity().finish();
                    } else {
                        showFragment(new LoginFragment(), "");
                    }
                    return true;
                }
                return false;
            }
        });
        final AnsarButton sendButton = (AnsarButton) dialog.findViewById(R.id.exitYes);
        sendButton.setIcon(R.drawable.confirm);
        sendButton.setText(getString(R.string.send_activation));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sendButton.isEnabled())
                    return;

                final String text = mobileInput.getText();
                if (text.length() == 0) {
                    mobileInput.setError(getString(R.string.error_empty));
                } else if (text.length() == 11 && text.startsWith("09")) {
                    sendButton.showLoadingKeepText();
                    TaskRunner.execute(new BackgroundTask() {
                        @Override
                        public void run() {
                            try {
                                CardServiceRegisterBean serviceRegisterBean = new CardServiceRegisterBean(text);
                                // Registration must succeed: a ServiceException here skips the
                                // activation request and the move to the code step.
                                BankService.getInstance(getActivity()).registerCardService(serviceRegisterBean);
                                // A failure to request the activation code is only logged, so the
                                // success message still appears and the dialog still moves to the
                                // code step.
                                try {
                                    BankService.getInstance(getActivity()).requestActivationCode(text);
                                } catch (Exception e) {
                                    AppUtils.logException(e);
                                }
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.showIcon();
                                        AppUtils.showMessageRes(getActivity(), R.string.success_sent_activation_code, Toast.LENGTH_SHORT);
                                        // Passes the same dialog object, so the code step replaces
                                        // this step's contents in place.
                                        showTokenDialog(dialog, text);
                                    }
                                });
                            } catch (final ServiceException ex) {
                                AppUtils.logException(ex);
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                        sendButton.showIcon();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    mobileInput.setError(getString(R.string.error_mobile_num));
                }
            }
        });
    }

    // Maps a voice command id to the position of its service in the list
    private void handleVoiceCommand(int id) {
        // For example, ids 6 and 19 both click position 10, the row built for
        // CardServiceCardFragment. Ids without a case, such as 15, do nothing.
        switch (id) {
            case 6:
            case 19:
                clickListItem(10);
                break;
            case 7:
                clickListItem(0);
                break;
            case 8:
                clickListItem(1);
                break;
            case 9:
            case 22:
                clickListItem(2);
                break;
            case 10:
                clickListItem(5);
                break;
            case 11:
            case 23:
                clickListItem(6);
                break;
            case 12:
                clickListItem(3);
                break;
            case 13:
                clickListItem(4);
                break;
            case 14:
                clickListItem(13);
                break;
            case 16:
                clickListItem(11);
                break;
            case 17:
                clickListItem(9);
                break;
            case 18:
                clickListItem(7);
                break;
            case 20:
                clickListItem(8);
                break;
            case 21:
                clickListItem(12);
                break;
        }
    }

    @Override
    public void onTextEntered(String code) {
        assert activationCodeInput != null;
        activationCodeInput.setText(code);
        assert confirmButton != null;
        confirmButton.performClick();
        AppUtils.logDebug("sms code card service activation received");
    }

    @Override
    public void onPosition(int pos) {
        // Only position 0 has an action. It reopens the mobile-number dialog even when a token
        // exists, and a completed registration there overwrites the stored token.
        switch (pos) {
            case 0:
                showMobileNumberDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        showToolbar();
        View v = inflater.inflate(R.layout.fragment_listview, container,
                false);

        // The receiver reports codes of this type back to onTextEntered.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_CARD_SERVICES_SECURITY_TICKET);

        list = (ListView) v.findViewById(R.id.listview);
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        // The progress indicator and the empty-state layout are hidden because the list is built
        // locally and is never empty.
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        // The order of the rows here defines the positions used by handleVoiceCommand; the first
        // constructor number is not the position. For example, the row numbered 0 sits at position
        // 10, and reordering rows changes which service each voice id opens.
        ArrayList<CardServiceBean> cardServices = new ArrayList<>();
        cardServices.add(new CardServiceBean(1, getString(R.string.card_services_tab10), R.drawable.card_cardtransfer, CardServiceCardToCardFragment.class));
        cardServices.add(new CardServiceBean(2, getString(R.string.card_services_tab3), R.drawable.card_simcard, CardServiceTopupFragment.class));
        cardServices.add(new CardServiceBean(3, getString(R.string.bills), R.drawable.card_bill, BillServicesFragment.class));
        cardServices.add(new CardServiceBean(7, getString(R.string.card_services_tab13), R.drawable.card_data, CardServiceDataFragment.class));
        cardServices.add(new CardServiceBean(9, getString(R.string.card_services_tab14), R.drawable.menu_loan_plans, CardServiceLoanPlansFragment.class));
        cardServices.add(new CardServiceBean(5, getString(R.string.card_services_tab11), R.drawable.card_loan, CardServiceLoanPayFragment.class));
        cardServices.add(new CardServiceBean(6, getString(R.string.card_services_tab2), R.drawable.card_penalty, CardServicePenaltyFragment.class));
        cardServices.add(new CardServiceBean(12, getString(R.string.card_services_tab17), R.drawable.card_freeway_new, BillPaymentTabsFragment.class));
        cardServices.add(new CardServiceBean(11, getString(R.string.card_services_tab15), R.drawable.card_charity, CardServiceCharityFragment.class));
        cardServices.add(new CardServiceBean(10, getString(R.string.card_services_tab16), R.drawable.menu_card_block, BlockCardFragment.class));
        cardServices.add(new CardServiceBean(0, getString(R.string.card_services_tab12), R.drawable.card_cards, CardServiceCardFragment.class));
        cardServices.add(new CardServiceBean(13, getString(R.string.card_services_tab20), R.drawable.icon_chatbot, ChatBotFragment.class));
        cardServices.add(new CardServiceBean(15, getString(R.string.selected_destinations), R.drawable.menu_favorite, SelectedDestinationFragment.class));
        cardServices.add(new CardServiceBean(8, getString(R.string.card_services_tab9), R.drawable.card_logs, CardServiceTransactionLogFragment.class));
        CardServiceAdapter itemsAdapter = new CardServiceAdapter(
                getActivity(), R.layout.row_card_service, cardServices);

        list.setAdapter(itemsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                CardServiceBean bean = (CardServiceBean) arg0.getItemAtPosition(arg2);
                try {
                    // Instantiates the row's fragment class reflectively. If that fails, the
                    // exception is only logged and no screen changes.
                    Fragment fragment = (Fragment) bean.getFragment().newInstance();
                    // Only the chatbot fragment receives arguments, with "main" set to false;
                    // every other fragment starts with none.
                    if (fragment instanceof ChatBotFragment) {
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("main", false);
                        fragment.setArguments(arguments);
                        showFragment(fragment, bean.getTitle());
                        return;
                    }
                    showFragment(fragment, bean.getTitle());
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });

        // Copies "main" into the host activity's enabled field, which the back handler below
        // reads. This casts the host to LoginActivity, and without arguments the field keeps its
        // previous value.
        if (getArguments() != null)
            ((LoginActivity) getActivity()).enabled = getArguments().getBoolean("main");

        setPrimaryIcon(R.drawable.mobile3);
        setMenuListener(this);
        // Back mirrors the first dialog step: it finishes the activity when enabled is set and
        // shows the login fragment otherwise.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                LoginActivity activity = (LoginActivity) getActivity();
                if (activity.enabled) {
                    getActivity().finish();
                } else {
                    showFragment(new LoginFragment(), "");
                }
            }
        });

        // Without a token, the call shows the mobile-number dialog, and argument routing waits
        // until the token step succeeds.
        if (hasCardServiceToken())
            openBillFromArguments();

        // Fetches the public service string off the UI thread. A non-empty result is appended to
        // the title, which may replace the mobile-number title that the token step set, depending
        // on which finishes last.
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // keeps the checked catch below valid
                    if (false) {
                        throw (ServiceException) null;
                    }
                    final String publicService = BankService.getInstance(getActivity()).getPublicService();
                    AppUtils.logDebug("publicservice = " + publicService);
                    if (!publicService.equals("")) {
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                // The result arrives asynchronously, so a fragment that is no
                                // longer added is skipped before getString and setScreenTitle
                                // touch it.
                                if (!isAdded()) return;
                                setScreenTitle(getString(R.string.card_services) + " - " + publicService);
                            }
                        });
                    }
                } catch (ServiceException ex) {
                    AppUtils.logException(ex);
                }
            }
        });

        return v;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so codes are handled only while this fragment
        // is in the foreground.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }
}
