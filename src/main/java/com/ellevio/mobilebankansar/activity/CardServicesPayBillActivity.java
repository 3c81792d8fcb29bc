/*
 * Lets a user pay one bill from a card: the form collects card number, bill id, pay id, PIN, CVV2
 * and expiry date, validates them, and shows a confirmation dialog before a background call to
 * BankService pays the bill. buildBillInfo turns the bill and pay ids into a one-item list held in
 * billAdapter, which the dynamic-password request, the confirmation dialog and the payment task
 * all read, so it must run before any of them. The SMS receiver is registered in onResume and
 * unregistered in onPause, and it passes incoming codes to onTextEntered. The two scan buttons set
 * useCardScanner and ask for camera permission; startScanner then launches the card or barcode
 * scanner, and onActivityResult copies the result into the form.
 */
package com.ellevio.mobilebankansar.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gata.gatatts.CGataTTS;
import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.callback.ActionListener;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.CardServiceBillPayBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarBillFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.dynamicPass.AnsarButtonDynamicPass;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebankansar.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebankansar.widget.AnsarFavoriteEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TextEnteredListener so the SMS receiver built in onCreate can hand received codes to
 * onTextEntered.
 */
public class CardServicesPayBillActivity extends BaseVoiceActivity implements TextEnteredListener {
	
	/*****************************************
	*	variables
	*****************************************/

    private static final int REQ_CODE_CARD_SCAN = 51234;

	/**
	 * Cleared in onDestroy so the activity no longer holds a reference to it.
	 */
	protected BackListener presenter;

	private AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0.5f);
	private Toolbar toolbar;
	private ViewGroup actionBarView;
	private AnsarTextView subtitleView;
	private ImageView menuIcon1;
	private ImageView menuIcon2;
	private ImageView menuIcon3;

	private AnsarCardFavoriteEditTextView cardInput;
	private ImageView cameraButton;
	private AnsarBillFavoriteEditTextView billIdInput;
	private AnsarEditTextView payIdInput;
	private AnsarEditTextView pinInput;
	private AnsarEditTextView cvv2Input;
	private AnsarEditTextView expDateInput;
	private AnsarButton payButton;
	private AnsarButtonDynamicPass dynamicPassButton;

	private int retryCount = 0;	
	/**
	 * Total of the bill amounts last sent for a dynamic password. It is kept so a request-code-100
	 * result in onActivityResult can repeat the request with the same total.
	 */
	private int amountSum = 0;
	/**
	 * Created once in onCreate, then registered and unregistered in step with onResume and
	 * onPause.
	 */
	private SMSCodeReceiver smsReceiver;
	
	/**
	 * Rebuilt on each pay click. The bill adapter's action listener dismisses it only when it is
	 * non-null.
	 */
	private Dialog confirmDialog = null;
	private AnsarButton confirmButton;
	private AnsarButton cancelButton;
	private ListView confirmListView ;
	/**
	 * Replaced on every buildBillInfo call; it is null until that method has succeeded once.
	 */
	private BillAdapter billAdapter ;
	private AnsarTextView fromTextView ;
	private AnsarTextView amountTextView ;
	private BillInfo billInfo;

    private boolean isSubmitting = false;
	private boolean isLoading = false;
	private boolean isReady = false;

	private IntentFilter smsReceivedFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");


    /**
     * Set from the launching intent's "bill" and "bill_reminder" extras. Either one pre-fills the
     * bill id and hides the barcode button.
     */
    private BillNotification billNotification;
    private BillReminderNotification billReminder;
    /**
     * Chooses the scanner startScanner launches: true for the card scanner, false for the bill
     * barcode scanner.
     */
    private boolean useCardScanner = true;
	
	/*****************************************
	*	methods
	*****************************************/

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_services_pay_bill);
	
		// set toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
        setSupportActionBar(toolbar);
        
        //customize toolbars
	    ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
		actionBarView = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
		AnsarTextView title = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
		title.setText(getString(R.string.app_name));
		title.setTypeface(AppUtils.getBtitrTypeface(this));
		subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
		subtitleView.setText(getString(R.string.card_services));
        actionBar.setCustomView(actionBarView);
        ImageView logo = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        logo.setImageResource(R.drawable.logo2);
        logo.setPadding(8,8,8,8);
        menuIcon1 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        menuIcon2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        menuIcon3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);
		// Must come after the three menu icon lookups above, because hideActionBarMenus uses those
		// fields.
		hideActionBarMenus();

		//initialize tts engine
		CGataTTS.getInstance().init(CardServicesPayBillActivity.this);

		//get sms receiver
		smsReceiver = new SMSCodeReceiver();
		// Codes the receiver picks up are delivered to onTextEntered, which writes them into the
		// PIN field.
		smsReceiver.setListener(CardServicesPayBillActivity.this);
		smsReceiver.setCodeType(com.ellevio.mobilebankansar.model.SMSCodeType.SMS_OTP);

		setSubtitle(getString(R.string.pay_by_bill_id));

        if (getIntent().getExtras() != null) {
            billNotification = getIntent().getParcelableExtra("bill");
            billReminder = getIntent().getParcelableExtra("bill_reminder");
            // Clearing the extras after reading them means a later getIntent() in this activity no
            // longer carries the bill.
            getIntent().replaceExtras((Bundle) null);
        }

		cardInput = (AnsarCardFavoriteEditTextView) findViewById(R.id.card_edittext);
        cameraButton = (ImageView) findViewById(R.id.camera);
		billIdInput = (AnsarBillFavoriteEditTextView) findViewById(R.id.billid);
		payIdInput = (AnsarEditTextView) findViewById(R.id.payid);
		pinInput = (AnsarEditTextView) findViewById(R.id.pin);
		cvv2Input = (AnsarEditTextView) findViewById(R.id.cvv2);
		expDateInput = (AnsarEditTextView) findViewById(R.id.expdate);
		payButton = (AnsarButton) findViewById(R.id.button);
		dynamicPassButton = (AnsarButtonDynamicPass) findViewById(R.id.dynamicPass);

		cardInput.setIcon(R.drawable.card_detail);
		cardInput.setText(getString(R.string.from_card));
		cardInput.showInfo();
		cardInput.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);

		billIdInput.setIcon(R.drawable.billid);
		billIdInput.setHint(getString(R.string.billid));
		billIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Bill ids can be typed at up to 13 digits; buildBillInfo pads shorter ones to 13.
		billIdInput.setMax(13);
		billIdInput.setType(AnsarFavoriteEditText.TYPE_BILL);
		
		// A notification takes precedence over a reminder. Either one locks the bill id field, but
		// only a notification also supplies and locks the pay id below.
		if (billNotification != null) {
			billIdInput.setText(billNotification.getBillId());
			billIdInput.disableFocus();
			billIdInput.resetType();
		} else if (billReminder != null) {

			billIdInput.setText(billReminder.getBillId());
			billIdInput.disableFocus();
			billIdInput.resetType();
		}
		
		payIdInput.setIcon(R.drawable.payid);
		payIdInput.setHint(getString(R.string.payid));
		payIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		payIdInput.setMax(13);

		if (billNotification != null) {
			payIdInput.setText(billNotification.getPayId());
			payIdInput.makeReadOnly();
		}
		
		pinInput.setIcon(R.drawable.pin);
		pinInput.setHint(getString(R.string.pin));
		pinInput.maskText();
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pinInput.setContextDisabled(false);
		
		cvv2Input.setContextDisabled(true);
		cvv2Input.setIcon(R.drawable.cvv2);
		cvv2Input.setHint(getString(R.string.cvv2));
		cvv2Input.maskText();
		cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cvv2Input.setInfo(getString(R.string.cvv2_info));
		cvv2Input.resetInputLayoutFont();
		cvv2Input.setMax(4);
		
		expDateInput.setIcon(R.drawable.expdate);
		expDateInput.setHint(getString(R.string.expdate));
		expDateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		expDateInput.setInfo(getString(R.string.expdate_info));
		expDateInput.enableDateInput();
		expDateInput.setText("0000");

		// dynamic pass button facilities
		dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
		dynamicPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the button is disabled.
				if (!dynamicPassButton.isEnabled()) {
					return;
				}
				if (cardInput.getValue().length() <= 0) {
					cardInput.setError(getString(R.string.error_empty));
					return;
				} else {
					// The card field holds the number in groups of four separated by spaces, so 16
					// digits appear as 19 characters, for example "1234 5678 9012 3456". The
					// spaces are removed before the number is sent.
					if (cardInput.getValue().length() != 19) {
						cardInput.setError(getString(R.string.error_invalid_card_number));
						return;
					}
				}
				// Besides validating the inputs, this replaces billAdapter, whose items the loop
				// below sums.
				billInfo = buildBillInfo();
				if (billInfo == null) {
					AppUtils.showMessageRes(CardServicesPayBillActivity.this, R.string.error_no_bills_added, Toast.LENGTH_LONG);
					return;
				}
				// Resets the field rather than a local so the total is kept for a later retry from
				// onActivityResult. One unparsable amount stops the request with an input error.
				amountSum = 0;
				List<Bill> bills = billAdapter.getItems();
				int amount = 0;
				for (int i=0; i<bills.size(); i++) {
					try {
						amount = Integer.parseInt(bills.get(i).getAmount());
						amountSum += amount;
					}catch(Exception e) {
						AppUtils.logException(e);
						AppUtils.showMessageRes(CardServicesPayBillActivity.this, R.string.error_input, Toast.LENGTH_LONG);
						return;
					}
				}
				requestDynamicPass(amountSum);
			}
		});
		
		payButton.setIcon(R.drawable.card);
		payButton.setText(getString(R.string.pay));
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!payButton.isEnabled()) {
					return;
				}
				if (cardInput.getValue().length() <= 0) {
					cardInput.setError(getString(R.string.error_empty));
					return;
				} else {
					if (cardInput.getValue().length() != 19) {
						cardInput.setError(getString(R.string.error_invalid_card_number));
						return;
					}
				}
				if (cvv2Input.getText().length() < 3) {
					cvv2Input.setError(getString(R.string.error_cvv2));
					return;
				}					
				if (expDateInput.getText().length() <= 0) {
					expDateInput.setError(getString(R.string.error_empty));
					return;
				}

				if (pinInput.getText().length() < 5) {
					pinInput.setError(getString(R.string.error_password_length));
					return;
				}
				billInfo = buildBillInfo();
				if (billInfo == null) {
					AppUtils.showMessageRes(CardServicesPayBillActivity.this, R.string.error_no_bills_added, Toast.LENGTH_LONG);
					return;
				}
				// The dialog and its views are created again on every click, so the listeners
				// below always refer to the current dialog.
				confirmDialog = AppUtils.createDialog(CardServicesPayBillActivity.this, R.layout.dialog_bill_confirm, false);
				cancelButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
				confirmButton = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
				fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
				amountTextView = (AnsarTextView) confirmDialog.findViewById(R.id.amount);
				confirmListView = (ListView) confirmDialog.findViewById(R.id.confirmListView);
				cancelButton.setText(getString(R.string.cancel));
				cancelButton.setBackground(R.attr.background_rect11);
				confirmButton.setText(getString(R.string.confirm));
				confirmButton.setIcon(R.drawable.confirm);
				
				LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
				// The save-card option in the shared confirmation layout is hidden on this screen.
				saveCardLayout.setVisibility(View.GONE);
				
				confirmListView.setAdapter(billAdapter);
				
				// This local shadows the field, so the total shown in the dialog does not change
				// the stored amountSum.
				int amountSum = 0;
				List<Bill> bills = billAdapter.getItems();
				for (int i=0; i<bills.size(); i++) {
					try {
						amountSum += Integer.parseInt(bills.get(i).getAmount());
					}catch(Exception e) {
						AppUtils.logException(e);
						AppUtils.showMessageRes(CardServicesPayBillActivity.this, R.string.error_input, Toast.LENGTH_LONG);
						return;
					}
				}
				
				// For example, a total of 1250000 is shown with thousands separators followed by
				// the rial label.
				amountTextView.setText(AppUtils.formatWithThousandsSeparator(amountSum+"") + " " + getString(R.string.rial));
				fromTextView.setText(cardInput.getValue());
				
				// The pay button shows a loading state while the dialog is open. Cancel restores
				// its icon, and confirm moves the loading state onto the confirm button.
				payButton.showLoadingKeepText();
					
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						payButton.showIcon();
					}
				});
				
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!confirmButton.isEnabled()) {
							return;
						}
						payButton.showIcon();
						confirmButton.showLoadingKeepText();
						
						// The bank call runs off the UI thread; every view update afterwards is
						// posted back with runOnUiThread.
						TaskRunner.runInBackground(new BackgroundTask() {
							@Override
							public void run() {
						
								List<Bill> bills = billAdapter.getItems();
								// buildBillInfo always builds a one-bill list. Any other size ends
								// the task without sending a request.
								if (bills.size() != 1) {
									return;
								}
								String cardNo = cardInput.getValue().replaceAll(" ", "");
								String billId = bills.get(0).getBillId();
								String payId = bills.get(0).getPayId();
								String billType = bills.get(0).getType();
								try {
									CardServiceBillPayBean bean = new CardServiceBillPayBean(
										cardNo,
										pinInput.getText(),
										cvv2Input.getText().replaceAll("[^\\d]", ""),
										expDateInput.getText().replaceAll("[^\\d]", ""),
										billId,
										payId
									);
									final Pair pair = BankService.getInstance(CardServicesPayBillActivity.this).payCardServiceBill(bean);
									// Reached only after payCardServiceBill returns without
									// throwing, so the card is stored as a favorite only after a
									// payment succeeds.
									saveCardFavorite(cardNo);
									TaskRunner.runOnUiThread(CardServicesPayBillActivity.this, new Runnable() {
										@Override
										public void run() {
											AppUtils.dismissDialog(CardServicesPayBillActivity.this);
											final Dialog transactionSuccess = AppUtils.createDialog(CardServicesPayBillActivity.this, R.layout.dialog_report3, true);
											// The second element of the service's result pair is
											// passed as the list that fills the shareable receipt.
											AppUtils.setupShareDialog(CardServicesPayBillActivity.this, transactionSuccess, (List) pair.second);
											// Returning true consumes every key. Back dismisses
											// through AppUtils, and other keys do nothing.
											transactionSuccess.setOnKeyListener(new DialogInterface.OnKeyListener() {
												@Override
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK) {
														AppUtils.dismissDialog(CardServicesPayBillActivity.this);
													}
													return true;
												}
											});
											
											// If the lookup throws, the error is logged and the
											// empty list stays, so the bill is still inserted as a
											// favorite.
											List<FavoriteRoom> selectedRows = new ArrayList<>();
											try {
												selectedRows = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectBillById(billId);
											}catch(Exception e) {
												AppUtils.logException(e);
											}
											// Inserts a bill favorite only when none exists for
											// this bill id, so paying the same bill again adds no
											// duplicate row.
											if (selectedRows.size() == 0) {
												//add favorite
												HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(new FavoriteRoom(billId,billType,"",FavoriteRoom.Type.BILL.name()));
											}
											// Clears every field and resets the dynamic-password
											// button so the next payment starts from an empty
											// form.
											billIdInput.setText("");
											payIdInput.setText("");
											pinInput.setText("");
											cardInput.clearText();
											cvv2Input.setText("");
											expDateInput.setText("");
											dynamicPassButton.reset();
											return ;
										}
									});
									return ;
								}catch(final ServiceException e) {
									TaskRunner.runOnUiThread(CardServicesPayBillActivity.this, new Runnable() {
										@Override
										public void run() {
											AppUtils.showMessage(CardServicesPayBillActivity.this, e.getMessage(), Toast.LENGTH_LONG);
											cancelButton.setEnabled(true);
											confirmButton.showIcon();
										}
									});
									return ;
								}
							}
						});
					}
				});
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera button opens the bill barcode scanner; the scan-card button below
				// sets the flag to true for the card scanner.
				useCardScanner = false;
				PayBillPermissionHelper.requestCameraPermission(CardServicesPayBillActivity.this);
			}
		});


        // A bill supplied by a notification or reminder is already filled in, so barcode scanning
        // is hidden.
        if (billNotification != null || billReminder != null)
            cameraButton.setVisibility(View.GONE);

		ImageView scanCardButton = (ImageView) findViewById(R.id.scan_card);
		scanCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useCardScanner = true;
				PayBillPermissionHelper.requestCameraPermission(CardServicesPayBillActivity.this);
			}
		});
    }

	@Override
	protected void onDestroy() {
		presenter = null;
		super.onDestroy();
	} 

    @Override
    public void onPause() {
		super.onPause();
		// Mirrors the registerReceiver call in onResume, so SMS codes are listened for only while
		// the screen is in the foreground.
		unregisterReceiver(smsReceiver);	
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are handed to PayBillPermissionHelper, which also started the camera
		// permission request.
		PayBillPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
	}

    @Override
    public void onResume() {
		super.onResume();
		registerReceiver(smsReceiver,smsReceivedFilter);
	}

	@Override
    public void	onBackPressed() {
		// Back always closes the activity.
		finish();
	}

    public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
	}

	@Override 
	public void onTextEntered(String message) {
		assert pinInput != null;
		// The received SMS code goes into the PIN field, where it is sent as the PIN when the user
		// pays.
		pinInput.setText(message);
		AppUtils.logDebug("sms code card service pay bill received");
	}

	@Override
	public void showPermissionSettings() {
		AppUtils.showPermissionDeniedDialog(this);
	}

	// starts either the card scanner or the bill barcode scanner
	public void startScanner() {
		if (useCardScanner) {
			startActivityForResult(CardScanner.getScanIntent(this), REQ_CODE_CARD_SCAN);
		} else {
			startActivityForResult(new Intent(this, BarcodeScannerActivity.class), 0);
			overridePendingTransition(R.anim.enter, R.anim.exit);
		}
	}

	public void	showPermissionNeeded() {
		AppUtils.showMessageRes(CardServicesPayBillActivity.this, R.string.permission_needed, Toast.LENGTH_LONG);
	}

	public void	hideActionBarMenus() {
		assert menuIcon1 != null;
		menuIcon1.setVisibility(View.GONE);
		assert menuIcon2 != null;
		menuIcon2.setVisibility(View.GONE);
		assert menuIcon3 != null;
		menuIcon3.setVisibility(View.GONE);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request code 100 repeats the dynamic-password request with the
		// total stored in amountSum.
		if (requestCode == 100  &&  resultCode == RESULT_OK) {
			requestDynamicPass(amountSum);
		}

        if (CardScanner.isScanRequest(requestCode)) {
            if (resultCode == RESULT_OK  && data != null) {
                ScanResult result = CardScanner.getScanResult(data);
                // Only a 16-digit scanned number is accepted; anything else leaves the card field
                // unchanged.
                if (result.cardNumber.length() == 16) {
					cardInput.setSelection(result.cardNumber);
                }
            } else if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra(CardScanner.EXTRA_ERROR, false)) {
				AppUtils.showMessage(CardServicesPayBillActivity.this, getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        } else {
			// Any request code that is not a card scan or 100 is treated as a barcode scanner result,
			// which startScanner launches with request code 0.
			if (requestCode != 100 && resultCode == RESULT_OK && data != null) {
				// the barcode holds the 13-digit bill id followed by the pay id
				String contents = data.getStringExtra("SCAN_RESULT");
				// A 26-character result gives a 13-character bill id and a 13-character pay id; a
				// 30-character one gives a 17-character pay id. Shorter results are ignored.
				if (contents != null && contents.length() >= 26) {
					AppUtils.logDebug("onActivityResult ok");
					String billId = contents.substring(0,13);
					String payId = contents.substring(13);
					billIdInput.setText(billId);
					payIdInput.setText(payId);
				}
			}
		}
    }

	/******************************************
	* other methods
	******************************************/
	private void requestDynamicPass(int amountSum) {
		// The bill type comes from the first bill in the adapter and is left as an empty string
		// when there is no bill or its type is null.
		String type = "";
		if (billAdapter.getItems().size() != 0) {
			if (billAdapter.getItems().get(0).getType() != null)
				type = billAdapter.getItems().get(0).getType();
		}
		// Sends the card number without spaces and the total as a decimal string, for example
		// 1250000 as "1250000".
		dynamicPassButton.requestDynamicPass(cardInput.getValue().replaceAll(" ", ""), String.valueOf(amountSum), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), type,new DynamicPassCallback() {
			@Override
			public void onSuccess() {
				// Called without runOnUiThread here, unlike onError, which posts its message to
				// the UI thread.
				AppUtils.showTitledMessage(CardServicesPayBillActivity.this, getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
			}

			@Override
			public void onError(final ServiceException exception) {
				TaskRunner.runOnUiThread(CardServicesPayBillActivity.this, new Runnable() {
					@Override
					public void run() {
						AppUtils.showMessage(CardServicesPayBillActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
					}
				});
			}
		}, true);
	}

	/**
	 * Stores the card as a card-service favorite marked as a source card, unless a row with this
	 * number already exists. The input's type is then set again.
	 */
	private void saveCardFavorite(String value) {
		List<FavoriteRoom> cards = HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(value);
		if (cards.size() > 0) return ;
		FavoriteRoom row = new FavoriteRoom(value,"","", FavoriteRoom.Type.CARDSERVICE_CARD.name());
		row.setSrc(true);
		HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(row);
		cardInput.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
	}
	
	/**
	 * Validates the bill and pay ids in order and stops at the first failure, setting an error on
	 * the field or showing a message and returning null. On success it builds a one-bill list,
	 * replaces billAdapter with an adapter whose action closes any open confirmation dialog, and
	 * returns the bill title with the value parsed from the pay id.
	 */
	private BillInfo buildBillInfo() {
		List<Bill> bills = new ArrayList<Bill>();

		if (billIdInput.getValue().length() == 0) {
			billIdInput.setError(getString(R.string.error_billId));
			return null;
		}
		// The padded id is written back into the field, so the validity checks and the Bill built
		// below read the 13-digit value.
		if (billIdInput.getValue().length() < 13) {
			billIdInput.setText(AppUtils.padWithZerosTo13(billIdInput.getValue()));
		}
		if (!AppUtils.isValidBillId(billIdInput.getValue())) {
			billIdInput.setError(getString(R.string.error_billId));
			return null;
		}
		// Pay ids shorter than 5 characters are rejected before the check that pairs them with the
		// bill id.
		if (payIdInput.getText().length() < 5) {
			payIdInput.setError(getString(R.string.error_payId));
			return null;
		}
		if (!AppUtils.isValidBillNumber(billIdInput.getValue(), payIdInput.getText())) {
			payIdInput.setError(getString(R.string.error_payId));
			return null;
		}
		final String title = AppUtils.getBillTitle(billIdInput.getValue(), getBaseContext());

		long billTimestamp = AppUtils.parseBillTimestamp(payIdInput.getText());
		// parseBillTimestamp returning 0 is treated as a failure to read the pay id.
		if (billTimestamp == 0) {
			AppUtils.showMessageRes(CardServicesPayBillActivity.this, R.string.error_input, Toast.LENGTH_LONG);
			return null;
		}

		// The value parsed from the pay id is stored as the Bill's fourth constructor argument and
		// also returned in the BillInfo.
		bills.add(0,new Bill(billIdInput.getValue(),payIdInput.getText(),title,billTimestamp+""));
		billAdapter = new BillAdapter(this, R.layout.row_bill,bills,null,new ActionListener() {
			@Override
			public void onAction() {								
				if (confirmDialog != null) {
					confirmDialog.dismiss();
					payButton.showIcon();
				}
			}
		});
		return new BillInfo(title,billTimestamp+"");
	}


}
