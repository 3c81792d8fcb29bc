/*
 * Runs a screen for paying a penalty bill by card. It checks the card, bill id, pay id, contact
 * and card secret fields and builds a Bill, then, after a confirmation dialog, sends a
 * CardServicePenaltyBean to BankService on a background task. The Bill from buildBill is kept in
 * the bill field and is shared by the dynamic-password request and the payment. An SMS receiver,
 * registered in onResume and unregistered in onPause, passes received one-time codes into the PIN
 * field through onTextEntered. The card scanner or barcode scanner can fill the card and bill
 * fields via onActivityResult, and arguments can prefill the bill from a car inquiry.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BarcodeScannerActivity;
import com.ellevio.mobilebankansar.activity.CardServicesBillInquiryActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.TextEnteredListener;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.CardServicePenaltyBean;
import com.ellevio.mobilebankansar.model.OTPParameterType;
import com.ellevio.mobilebankansar.model.SMSCodeType;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.service.SMSCodeReceiver;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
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

import java.util.List;

public final class CardServicePenaltyFragment extends BaseFragment implements TextEnteredListener {
	
	/**
	 * Filter for incoming SMS broadcasts; onResume registers smsCodeReceiver with it so codes can
	 * arrive while the screen is visible.
	 */
	private IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	private SMSCodeReceiver smsCodeReceiver;
	private AnsarCardFavoriteEditTextView cardField;
	private AnsarBillFavoriteEditTextView billIdField;
	private AnsarEditTextView payIdField;
	private AnsarEditTextView mobileField;
	private AnsarEditTextView emailField;
	private AnsarEditTextView pinField;
	private AnsarEditTextView cvv2Field;
	private AnsarEditTextView expDateField;
	private AnsarButton payButton;
	private AnsarButtonDynamicPass dynamicPassButton;
	/**
	 * Last Bill built by buildBill. requestDynamicPass reads it, so it must be set before a
	 * dynamic password is requested.
	 */
	private Bill bill;
	/**
	 * Set from the "isFromCarInquiry" argument. Together with billNotification, it decides whether
	 * back returns to the car inquiry screen.
	 */
	private boolean isFromCarInquiry = false;
	private BillNotification billNotification;
	private ImageView cameraButton;
	/**
	 * Picks the scanner in startCardScan. The scan_card button sets it to true and the camera
	 * button sets it to false before each permission request.
	 */
	private boolean useCardScanner = true;
	
	/**
	 * Adds the card as a CARDSERVICE_CARD favorite unless one with this number already exists.
	 * Afterwards cardField type is set to TYPE_CARD_SERVICE_CARD, as in onCreateView.
	 */
	private void saveCardToFavorites(String card) {
		// This runs inside the payment's background task, after the service call succeeds, so the
		// database query is off the UI thread.
		List<FavoriteRoom> favoriteRooms =  HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(card);
		if(favoriteRooms.size() > 0)
			return;
		FavoriteRoom favoriteRoom = new FavoriteRoom(card, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
		favoriteRoom.setSrc(true);
		HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
		cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
	}
	
	private void requestDynamicPass() {
		// Spaces are removed from the card value and commas from the amount before sending, e.g.
		// "1,250,000" becomes "1250000". bill must be non-null here.
		dynamicPassButton.requestDynamicPass(cardField.getValue().replaceAll(" ", ""), bill.getAmount().replaceAll(",",""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), bill.getType(), new DynamicPassCallback() {
			@Override
			public void onSuccess() {
				AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
			}

			@Override
			public void onError(final ServiceException exception) {
				// onError is marshalled onto the UI thread before it shows the message, while
				// onSuccess shows its message directly.
				TaskRunner.runOnUi(getContext(), new Runnable() {
					@Override
					public void run() {
						AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
					}
				});
			}
		}, true);
	}
	
	private void showTitleDelayed(final String title) {
		// The Handler is created on the calling thread (the UI thread from onCreateView), so the
		// title is set there 100 ms later instead of during view creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setScreenTitle(title);
			}
		}, 100);
	}
	
	/**
	 * Validates bill id and pay id in order and puts an error on the first failing field. It
	 * returns null on any failure, and callers stop when they get null.
	 */
	private Bill buildBill() {
		if(billIdField.getValue().length() == 0) {
			billIdField.setError(getString(R.string.error_billId));
			return null;
		}
		// A bill id shorter than 13 characters is written back padded to 13 before validation,
		// e.g. "12345" is replaced by its padded 13-character form. Validation then checks the
		// padded value.
		if(billIdField.getValue().length() < 13) {
			billIdField.setText(AppUtils.padWithZerosTo13(billIdField.getValue()));
		}
		if(!AppUtils.isValidBillId(billIdField.getValue())) {
			billIdField.setError(getString(R.string.error_billId));
			return null;
		}
		// Pay ids shorter than 5 characters are rejected before the combined bill id and pay id
		// check runs.
		if(payIdField.getText().length() < 5) {
			payIdField.setError(getString(R.string.error_payId));
			return null;
		}
		if(!AppUtils.isValidBillNumber(billIdField.getValue(), payIdField.getText())) {
			payIdField.setError(getString(R.string.error_payId));
			return null;
		}
		
		String type = getString(R.string.penalty_bill);
		String amount;
		// The amount comes from what parseBillTimestamp returns for the pay id. A result of 0
		// aborts with a generic input error.
		long persianDate = AppUtils.parseBillTimestamp(payIdField.getText());
		if(persianDate == 0) {
			AppUtils.showMessageRes(getActivity(), R.string.error_input, 1);
			return null;
		}
		amount = persianDate + "";
		// The number is formatted with thousands separators. requestDynamicPass strips the commas
		// again before sending.
		amount = AppUtils.formatWithThousandsSeparator(amount);
		return new Bill(billIdField.getValue(), payIdField.getText(), type, amount);
	}
	
	/**
	 * Launches the scanner selected by useCardScanner. The card scanner uses request code 51234,
	 * and the barcode activity uses request code 0 with a custom transition.
	 */
	public void startCardScan() {
		if(useCardScanner) {
			Intent scanIntent = CardScanner.createScanIntent((AppCompatActivity) getActivity());
			startActivityForResult(scanIntent, 51234);
		} else {
			Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.enter,
					R.anim.exit);
		}
	}
	
	@Override
	public void onTextEntered(final String code) {
		// pinField is assigned in onCreateView. The receiver is registered only in onResume, which
		// comes after the view exists.
		assert pinField != null;
		pinField.setText(code);
		AppUtils.logDebug("sms code card service penalty received");
	}
	
	/**
	 * Both methods show platform dialogs on the host activity. One reports that a permission is
	 * needed, and the other shows the permission-denied dialog.
	 */
	public void showPermissionNeeded() {
		AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
	}
	
	public void openAppSettings() {
		AppUtils.showPermissionDeniedDialog(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 with RESULT_OK re-issues the dynamic-password request, using whatever
		// bill was last built.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				requestDynamicPass();
			}
		}
		// Card scanner results go here. Only a 16-digit scanned number is put into cardField, and
		// a cancelled scan reports an error only when the scanner flagged one.
		if(CardScanner.isScanRequest(requestCode)) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				ScanResult scanResult = CardScanner.getScanResult(data);
				if(scanResult.cardNumber.length() == 16)
					cardField.setSelection(scanResult.cardNumber);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if(data != null && data.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false)) {
					AppUtils.showMessage(getActivity(), getString(R.string.scan_error), 1);
				}
			}
		} else if (requestCode != 100 && resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("SCAN_RESULT");
			if(result.length() >= 26) {
				AppUtils.logDebug("onActivityResult ok");
				String billId = result.substring(0, 13);
				String payId = result.substring(13);
				billIdField.setText(billId);
				payIdField.setText(payId);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedState) {
		View view = inflator.inflate(R.layout.fragment_card_service_penalty, container, false);
		
		showTitleDelayed(getString(R.string.card_services_tab2));
		
		// The receiver is created and configured here for SMS_OTP codes, but it only receives
		// broadcasts between onResume and onPause.
		smsCodeReceiver = new SMSCodeReceiver();
		smsCodeReceiver.setListener(this);
		smsCodeReceiver.setCodeType(SMSCodeType.SMS_OTP);
		
		cardField = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_edittext);
		cameraButton = (ImageView) view.findViewById(R.id.camera);
		billIdField = (AnsarBillFavoriteEditTextView) view.findViewById(R.id.billid);
		payIdField = (AnsarEditTextView) view.findViewById(R.id.payid);
		mobileField = (AnsarEditTextView) view.findViewById(R.id.mobile);
		emailField = (AnsarEditTextView) view.findViewById(R.id.email);
		pinField = (AnsarEditTextView) view.findViewById(R.id.pin);
		cvv2Field = (AnsarEditTextView) view.findViewById(R.id.cvv2);
		expDateField = (AnsarEditTextView) view.findViewById(R.id.expdate);
		payButton = (AnsarButton) view.findViewById(R.id.button);
		dynamicPassButton = (AnsarButtonDynamicPass) view.findViewById(R.id.dynamicPass);
		
		cardField.setIcon(R.drawable.card_detail);
		cardField.setText(getString(R.string.from_card));
		cardField.showInfo();
		cardField.setType(AnsarFavoriteEditText.TYPE_CARD_SERVICE_CARD);
		
		billIdField.setIcon(R.drawable.billid);
		billIdField.setHint(getString(R.string.billid));
		billIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
		billIdField.setMax(13);
		
		payIdField.setIcon(R.drawable.payid);
		payIdField.setHint(getString(R.string.payid));
		payIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
		payIdField.setMax(13);
		
		mobileField.setIcon(R.drawable.mobile);
		mobileField.setHint(getString(R.string.mobile_number));
		mobileField.setMax(11);
		mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The mobile field is prefilled with "09" and the cursor placed after it. The pay handler
		// requires the number to start with "09" and have at least 11 characters.
		mobileField.setText("09");
		mobileField.enableMobileInput();
		mobileField.setSelection(mobileField.getText().length());
		
		emailField.setIcon(R.drawable.email);
		emailField.setHint(getString(R.string.email));
		emailField.setMax(50);
		emailField.resetFont();
		emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		
		cvv2Field.setContextDisabled(true);
		cvv2Field.setIcon(R.drawable.cvv2);
		cvv2Field.setHint(getString(R.string.cvv2));
		cvv2Field.maskText();
		cvv2Field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		cvv2Field.setInfo(getString(R.string.cvv2_info));
		cvv2Field.resetInputLayoutFont();
		cvv2Field.setMax(4);
		
		expDateField.setIcon(R.drawable.expdate);
		expDateField.setHint(getString(R.string.expdate));
		expDateField.setInputType(InputType.TYPE_CLASS_NUMBER);
		expDateField.setInfo(getString(R.string.expdate_info));
		expDateField.enableDateInput();
		// The expiry field starts as "0000". Non-digits are stripped from it before sending.
		expDateField.setText("0000");
		
		pinField.setIcon(R.drawable.pin);
		pinField.setHint(getString(R.string.pin));
		pinField.maskText();
		pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		pinField.setContextDisabled(false);
		
		dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
		dynamicPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dynamic-password button needs only a valid card and bill. It checks for an
				// empty card first, then requires the formatted value to be 19 characters, e.g.
				// "1234 5678 9012 3456" (16 digits and 3 spaces).
				if(!dynamicPassButton.isEnabled())
					return;
				if (cardField.getValue().length() <= 0) {
					cardField.setError(getString(R.string.error_empty));
					return;
				} else if (cardField.getValue().length() != 19) {
					cardField.setError(getString(R.string.error_invalid_card_number));
					return;
				}
				bill = buildBill();
				if(bill == null)
					return;
				requestDynamicPass();
			}
		});
		
		payButton.setIcon(R.drawable.card);
		payButton.setText(getString(R.string.pay));
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!payButton.isEnabled())
					return;
				// Checks run in a fixed order: mobile, optional email, card, CVV2 of at least 3
				// characters, non-empty expiry, PIN of at least 5 characters. Only the first
				// failing field gets an error.
				final String mobile = mobileField.getText();
				String email = emailField.getText();
				if (mobile.length() < 11) {
					mobileField.setError(getString(R.string.error_mobile_num));
					return;
				} else if (!mobile.startsWith("09")) {
					mobileField.setError(getString(R.string.error_mobile_num));
					return;
				} else if (email.length() > 0 && !AppUtils.isValidEmail(email)) {
					emailField.setError(getString(R.string.error_email_invalid));
					return;
				} else if (cardField.getValue().length() <= 0) {
					cardField.setError(getString(R.string.error_empty));
					return;
				} else if (cardField.getValue().length() != 19) {
					cardField.setError(getString(R.string.error_invalid_card_number));
					return;
				} else if (cvv2Field.getText().length() < 3) {
					cvv2Field.setError(getString(R.string.error_cvv2));
					return;
				} else if (expDateField.getText().length() <= 0) {
					expDateField.setError(getString(R.string.error_empty));
					return;
				} else if (pinField.getText().length() < 5) {
					pinField.setError(getString(R.string.error_password_length));
					return;
				}
				
				// The bill is rebuilt on each pay tap, so edits made after a dynamic-password
				// request are picked up.
				bill = buildBill();
				if(bill == null)
					return;
				
				final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);
				AnsarTextView fromText = (AnsarTextView) dialog.findViewById(R.id.fromTextView);
				AnsarTextView toText = (AnsarTextView) dialog.findViewById(R.id.toTextView);
				AnsarTextView amountText = (AnsarTextView) dialog.findViewById(R.id.amount);
				
				fromText.setText(cardField.getValue());
				toText.setText(bill.getType());
				amountText.setText(bill.getAmount() + " " + getString(R.string.rial));
				
				LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
				// The save-card option of the shared confirm dialog is hidden. saveCardToFavorites
				// is called unconditionally after a successful payment.
				saveCardLayout.setVisibility(View.GONE);
				
				final AnsarButton cancelButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
				cancelButton.setText(getString(R.string.cancel));
				cancelButton.setBackground(R.attr.background_rect11);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(getActivity());
						payButton.showIcon();
					}
				});
				
				final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
				submitButton.setText(getString(R.string.confirm));
				submitButton.setIcon(R.drawable.confirm);
				
				// The pay button shows loading while the confirm dialog is open. The cancel and
				// submit buttons both restore its icon.
				payButton.showLoadingKeepText();
				submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!submitButton.isEnabled())
							return;
						payButton.showIcon();
						submitButton.showLoadingKeepText();
						TaskRunner.execute(new BackgroundTask() {
							@Override
							public void run() {
								String billId = bill.getBillId();
								String payId = bill.getPayId();
								// Spaces are removed from the card number, and non-digits are
								// removed from CVV2 and expiry, before the bean is built. The same
								// spaceless number is later saved to favorites.
								final String cardNumber = cardField.getValue().replaceAll(" ", "");
								String email = emailField.getText();
								try {
									CardServicePenaltyBean data = new CardServicePenaltyBean(billId, payId, mobile, email, cardNumber, pinField.getText(), cvv2Field.getText().replaceAll("[^\\d]", ""), expDateField.getText().replaceAll("[^\\d]", ""));
									
									// If this call throws ServiceException, the favorite is not
									// saved and no fields are cleared. The catch block re-enables
									// the dialog buttons on the UI thread instead.
									final Pair result = BankService.getInstance(getActivity()).payCardServicePenalty(data);
									
									saveCardToFavorites(cardNumber);
									
									TaskRunner.runOnUi(getActivity(), new Runnable() {
										@Override
										public void run() {
											AppUtils.dismissDialog(getActivity());
											Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
											// result.second is cast to a raw List and passed to
											// the share dialog setup. The rest of the Pair is not
											// used here.
											AppUtils.setupShareDialog(getActivity(), dialog, (List) result.second);
											
											// The listener returns true for every key, so the
											// report dialog consumes all key events and only back
											// dismisses it.
											dialog.setOnKeyListener(new Dialog.OnKeyListener() {
												@Override
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													if((keyCode ==  KeyEvent.KEYCODE_BACK))
													{
														AppUtils.dismissDialog(getActivity());
													}
													return true;
												}
											});
											
											// After success every input is cleared and the
											// dynamic-password button reset, so a second payment
											// needs full re-entry.
											billIdField.setText("");
											payIdField.setText("");
											mobileField.setText("");
											emailField.setText("");
											pinField.setText("");
											cvv2Field.setText("");
											expDateField.setText("");
											dynamicPassButton.reset();
											
											cardField.clearText();
										}
									});
								} catch (final ServiceException e) {
									TaskRunner.runOnUi(getActivity(), new Runnable() {
										@Override
										public void run() {
											AppUtils.showMessage(getActivity(), e.getMessage(), 1);
											submitButton.showIcon();
											cancelButton.setEnabled(true);
										}
									});
								}
							}
						});
					}
				});
			}
		});
		
		// The camera and scan_card buttons differ only in the scanner flag they set before asking
		// for camera permission.
		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useCardScanner = false;
				CameraPermissionHelper.requestCameraPermission(CardServicePenaltyFragment.this);
			}
		});
		
		ImageView scanCardButton = (ImageView) view.findViewById(R.id.scan_card);
		scanCardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				useCardScanner = true;
				CameraPermissionHelper.requestCameraPermission(CardServicePenaltyFragment.this);
			}
		});
		
		// When opened from a car inquiry, the bill id and pay id are prefilled from the "bill"
		// Parcelable. It must be present when "isFromCarInquiry" is true.
		if(getArguments() != null) {
			isFromCarInquiry = getArguments().getBoolean("isFromCarInquiry");
			if(isFromCarInquiry) {
				billNotification = getArguments().getParcelable("bill");
				billIdField.setText(billNotification.getBillId());
				payIdField.setText(billNotification.getPayId());
			}
		}
		
		// Inside CardServicesBillInquiryActivity, a back handler is set here only for the
		// car-inquiry case. In any other activity, back returns to CardServiceFragment.
		if(getActivity() instanceof CardServicesBillInquiryActivity) {
			if(billNotification != null && isFromCarInquiry) {
				setBackHandler(new BackListener() {
					@Override
					public void doBack() {
						showFragment(new CarBillInquiryFragment(), getString(R.string.card_services_cars_penalty));
					}
				});
			}
		} else {
			setBackHandler(new BackListener() {
				@Override
				public void doBack() {
					showFragment(new CardServiceFragment(), getString(R.string.card_services));
				}
			});
		}
		
		clearActionItems();
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// This unregister pairs with the register in onResume. Moving either call would leave the
		// receiver unregistered twice or leaked.
		getActivity().unregisterReceiver(smsCodeReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded to CameraPermissionHelper together with this fragment,
		// after the superclass handles them.
		CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(smsCodeReceiver, smsIntentFilter);
	}
	
}
