/*
 * Lets the user pay a single utility bill by card. onCreateView sets up the card, bill id, pay id,
 * PIN, CVV2 and expiry fields, and the pay button validates them, builds a one-bill adapter
 * through addToStack and opens a confirmation dialog. Confirming sends the payment through
 * ServerCoordinator on a background thread. Back on the UI thread it shows a shareable receipt,
 * clears the form and offers to save the card through saveCard. The camera icon goes through the
 * permissions dispatcher to a barcode scanner, and onActivityResult fills the bill and pay ids
 * from the scan. billInfo and billAdapter are rebuilt on each valid pay click and read later by
 * the dialogs and the worker thread.
 */
package com.ellevio.mobilebankansar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.CardServicesTabActivity;
import com.ellevio.mobilebankansar.activity.ZBarScannerActivity;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation links openCamera, openCameraPermissionFailed and deniedAndNeverAskedChosen to the
 * camera permission. CardServicesBillFragmentPermissionsDispatcher calls them after checking or
 * requesting it.
 */
@RuntimePermissions
public class CardServicesBillFragment extends BaseFragment
{
	private AnsarCardFavoriteEditTextView fromCard;
	private AnsarEditTextView billid;
	private AnsarEditTextView payid;
	private AnsarEditTextView pin;
	private AnsarEditTextView cvv2;
	private AnsarEditTextView expdate;

	private ImageView camera;

	/**
	 * Type label and amount of the bill being paid. addToStack sets it on each pay click, and the
	 * payment call and the receipt text read it.
	 */
	private BillInfo billInfo;

	/**
	 * The pay button is disabled while the confirmation dialog is open, so the form cannot open a
	 * second dialog.
	 */
	private AnsarButton button;
	private AnsarButton confirmReturn;
	private AnsarButton confirmSubmit;
	private AnsarTextView confirmFrom;
	private AnsarTextView confirmAmount;
	private ListView confirmListView;

	/**
	 * Adapter holding the single bill built by addToStack. It is replaced on each successful call
	 * and shown in the confirmation dialog's list.
	 */
	private BillAdapter billAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_card_service_bill, container, false);

		fromCard = (AnsarCardFavoriteEditTextView) view.findViewById(R.id.card_edittext);
		camera = (ImageView) view.findViewById(R.id.camera);
		billid = (AnsarEditTextView) view.findViewById(R.id.billid);
		payid = (AnsarEditTextView) view.findViewById(R.id.payid);
		pin = (AnsarEditTextView) view.findViewById(R.id.pin);
		cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
		expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);
		button = (AnsarButton) view.findViewById(R.id.button);

		fromCard.setIcon(R.drawable.card_detail);
		fromCard.setText(getString(R.string.from_card));
		fromCard.enableCardCheck();
		fromCard.setType(3, getActivity());

		billid.setIcon(R.drawable.billid);
		billid.setHint(getString(R.string.billid));
		billid.setInputType(InputType.TYPE_CLASS_NUMBER);
		// addToStack also requires at least 13 characters, so only bill ids of exactly 13 digits
		// pass.
		billid.setMax(13);

		payid.setIcon(R.drawable.payid);
		payid.setHint(getString(R.string.payid));
		payid.setInputType(InputType.TYPE_CLASS_NUMBER);
		// addToStack rejects fewer than 5 digits, so pay ids range from 5 to 13 digits.
		payid.setMax(13);

		pin.setIcon(R.drawable.pin);
		pin.setHint(getString(R.string.pin));
		pin.setPassword();
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		cvv2.setIcon(R.drawable.cvv2);
		cvv2.setHint(getString(R.string.cvv2));
		cvv2.setPassword();
		cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cvv2.setInfo(getString(R.string.cvv2_info));
		cvv2.removeHintTypeface();
		cvv2.setMax(4);

		expdate.setIcon(R.drawable.expdate);
		expdate.setHint(getString(R.string.expdate));
		expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
		expdate.setInfo(getString(R.string.expdate_info));
		expdate.setExpDate();

		button.setIcon(R.drawable.card);
		button.setText(getString(R.string.pay));
		button.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						// The isEnabled check ignores clicks while the button is disabled behind
						// an open confirmation dialog.
						if (button.isEnabled())
						{
							// Checks run in order and stop at the first failure: empty card, a
							// card value that is not 19 characters, then a PIN shorter than 5.
							// Spaces are removed from the card value before sending. Bill and pay
							// ids are checked next, inside addToStack.
							if (fromCard.getValue().length() <= 0)
							{
								fromCard.setError(getString(R.string.error_empty));
							}
							else if (fromCard.getValue().length() != 19)
							{
								fromCard.setError(getString(R.string.error_invalid_card_number));
							}
							else if (pin.getText().length() < 5)
							{
								pin.setError(getString(R.string.error_password_length));
							}
							else
							{
								// A null result means addToStack has already flagged a field error
								// or shown a toast. The else branch below then adds the no-bills
								// toast.
								billInfo = addToStack();

								if(billInfo != null)
								{
									final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
									view.setContentView(R.layout.dialog_bill_confirm);
									view.setCancelable(false);
									if(getActivity() != null && !getActivity().isFinishing())
									view.show();

									view.getWindow().setLayout(
											Utils.dp2px(getActivity()),
											ViewGroup.LayoutParams.WRAP_CONTENT);

									view.getWindow().setGravity(Gravity.CENTER);

									confirmReturn = (AnsarButton) view.findViewById(R.id.returnButton);
									confirmSubmit = (AnsarButton) view.findViewById(R.id.submitButton);
									confirmFrom = (AnsarTextView) view.findViewById(R.id.fromTextView);
									confirmAmount = (AnsarTextView) view.findViewById(R.id.amount);
									confirmListView = (ListView) view.findViewById(R.id.confirmListView);

									confirmReturn.setText(getString(R.string.cancel));
									confirmReturn.setBackground(R.drawable.background_rect11);
									confirmSubmit.setText(getString(R.string.confirm));
									confirmSubmit.setIcon(R.drawable.confirm);
									confirmListView.setAdapter(billAdapter);

									List<Bill> bills = billAdapter.getBills();

									// The total is summed as long from the amount strings built in
									// addToStack. An amount that does not parse aborts the dialog
									// setup with an input-error toast.
									long total = 0;
									for(int i = 0; i < bills.size(); i++)
									{
										try
										{
											total += Long.parseLong(bills.get(i).getAmount());
										}

										catch (Exception e)
										{
											e.printStackTrace();
											Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
											return;
										}
									}

									// Example: one bill of 123000 gives a total of 123000, which
									// is passed through amountFormater and followed by the rial
									// label.
									confirmAmount.setText(Utils.amountFormater("" + total) + " " + getString(R.string.rial));

									confirmFrom.setText(fromCard.getValue());

									// Stays disabled until the dialog's cancel button or a confirm
									// click re-enables it.
									button.disable();

									confirmReturn.setOnClickListener(
											new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													view.dismiss();
													button.enable();
												}
											});

									confirmSubmit.setOnClickListener(
											new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													// The isEnabled check plus the immediate disable
													// stop a second tap from starting another payment
													// thread while one runs.
													if (confirmSubmit.isEnabled())
													{
														button.enable();
														confirmSubmit.disable();

														// The server call runs off the UI thread. Every
														// later view change is posted back with
														// runOnUiThread and skipped if the fragment no
														// longer has an activity.
														new Thread(
																new Runnable()
																{
																	@Override
																	public void run()
																	{
																		List<Bill> bills = billAdapter.getBills();

																		// addToStack always builds a one-element list, so
																		// this branch is the one taken; any other count does
																		// nothing.
																		if(bills.size() == 1)
																		{
																			// Before sending, spaces are removed from the card
																			// value and non-digits from CVV2 and expiry; the PIN
																			// is sent as typed. The token is read from shared
																			// preferences under CARD_SERVICE_TOKEN, with an
																			// empty default.
																			final String pan = fromCard.getValue().replaceAll(" ", "");
																			final String billId = bills.get(0).getBillId();
																			final String payId = bills.get(0).getPayId();
																			try
																			{
																				final String result = ServerCoordinator.getInstance(getActivity()).cardServiceBillPayByCard(
																						billId,
																						payId,
																						pan,
																						pin.getText(),
																						cvv2.getText().replaceAll("[^\\d]", ""),
																						expdate.getText().replaceAll("[^\\d]", ""),
																						billInfo,
																						ServerCoordinator.getInstance(getActivity()).getSharedPreferences().getString("CARD_SERVICE_TOKEN", ""));

																				if(getActivity() != null)
																				getActivity().runOnUiThread(
																						new Runnable()
																						{
																							@Override
																							public void run()
																							{
																								// Closes the confirmation dialog, then asks the host
																								// activity to reload its logs. The cast requires
																								// this fragment to sit in a CardServicesTabActivity.
																								view.dismiss();

																								((CardServicesTabActivity) getActivity()).reloadLogs();

																								// This receipt dialog shadows the confirmation
																								// dialog's variable. Its text lists the bill id, pay
																								// id, formatted card, bill type, amount, the server
																								// result and the current Iranian date-time.
																								final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
																								view.setContentView(R.layout.dialog_result);
																								view.setCancelable(true);
																								if(getActivity() != null && !getActivity().isFinishing())
																								view.show();

																								view.getWindow().setLayout(
																										Utils.dp2px(getActivity()),
																										ViewGroup.LayoutParams.WRAP_CONTENT);

																								view.getWindow().setGravity(Gravity.CENTER);

																								final AnsarTextView bodyTextView = ((AnsarTextView) view.findViewById(R.id.transaction_desc));

																								String shareMessage = getString(R.string.report_bill_id) + "\n";
																								shareMessage += billId;
																								shareMessage += "\n" + getString(R.string.report_pay_id) + "\n";
																								shareMessage += payId;
																								shareMessage += "\n" + getString(R.string.report_card_pan) + "\n";
																								shareMessage += Utils.cardFormater(pan);
																								shareMessage += "\n" + getString(R.string.report_card_type) + "\n";
																								shareMessage += billInfo.type;
																								shareMessage += "\n" + getString(R.string.report_card_amount) + "\n";
																								shareMessage += billInfo.amount;
																								shareMessage += " ریال";
																								shareMessage += "\n" + String.format("\n شماره پیگیری: %s", result);
																								shareMessage += "\n" + new CalendarTool().getIranianDateTime();
																								final AnsarButton share = (AnsarButton) view.findViewById(R.id.share);
																								share.setText(getString(R.string.share));
																								share.setIcon(R.drawable.share);
																								share.setBackground(R.drawable.background_rect9);
																								// Share sends the reshaped text, because it reads
																								// bodyTextView rather than shareMessage.
																								bodyTextView.setText(PersianReshape.reshape(shareMessage));

																								view.setOnKeyListener(
																										new DialogInterface.OnKeyListener()
																										{
																											@Override
																											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
																											{
																												// Back dismisses the receipt and offers to save the
																												// card. Returning true consumes every key, so no key
																												// falls through to default dialog handling.
																												if (keyCode == KeyEvent.KEYCODE_BACK)
																												{
																													view.dismiss();
																													saveCard(pan);
																												}
																												return true;
																											}
																										});

																								share.setOnClickListener(
																										new View.OnClickListener()
																										{
																											@Override
																											public void onClick(View v)
																											{
																												view.dismiss();
																												Utils.shareTextUrl(getActivity(), getString(R.string.report), bodyTextView.getText().toString());
																												saveCard(pan);
																											}
																										});

																								// The form is cleared once the receipt is built. pan
																								// was captured earlier, so saveCard still receives
																								// the card number.
																								billid.setText("");
																								payid.setText("");
																								pin.setText("");
																								fromCard.setText("");
																								cvv2.setText("");
																								expdate.setText("");
																							}
																						});
																			}

																			catch (final CustomException e)
																			{
																				// On a server error the message is shown as a toast
																				// and the confirmation buttons are re-enabled, so
																				// the user can retry from the still-open dialog.
																				if(getActivity() != null)
																				getActivity().runOnUiThread(
																						new Runnable()
																						{
																							@Override
																							public void run()
																							{
																								Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);

																								confirmReturn.setEnabled(true);
																								confirmSubmit.enable();
																							}
																						});
																			}
																		}
																	}
																}).start();
													}
												}
											});
								}

								else
									Utils.showToast(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
							}
						}
					}
				});

		camera.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CardServicesBillFragmentPermissionsDispatcher.openCameraWithCheck(CardServicesBillFragment.this);
					}
				});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Any request code is accepted; openCamera is the only caller that starts an activity for
		// a result. A scan of 26 or more characters is split at index 13: the first 13 become the
		// bill id and the rest the pay id, so 26 characters give 13 and 13.
		if (resultCode == Activity.RESULT_OK)
		{
			String scanContent = intent.getStringExtra("SCAN_RESULT");
			if(scanContent.length() >= 26)
			{
				Utils.log("Tag", "onActivityResult ok");
				
				String ret_bill = scanContent.substring(0, 13);
				String ret_pay = scanContent.substring(13);

				billid.setText(ret_bill);
				payid.setText(ret_pay);
			}
		}
	}
	
	/**
	 * Validates the bill and pay ids. If both pass, it builds a one-bill list and a new
	 * billAdapter and returns the BillInfo; after a field error or a parse failure it returns
	 * null.
	 */
	private BillInfo addToStack()
	{
		BillInfo info = null;
		
		List<Bill> bills = new ArrayList<>();

		if (billid.getText().length() < 13)
		{
			billid.setError(getString(R.string.error_billId));
		}

		else if (payid.getText().length() < 5)
		{
			payid.setError(getString(R.string.error_payId));
		}

		else
		{
			String type;
			// The 12th character (index 11) of the bill id selects the type: 1 water, 2
			// electricity, 3 gas, 4 telephone, 5 mobile, 6 city, anything else unknown. Example:
			// bill id 1234567890123 has 2 there and gets the electricity label.
			if (billid.getText().substring(11,12).equalsIgnoreCase("1"))
			{
				type = getString(R.string.water_bill);
			}

			else if (billid.getText().substring(11,12).equalsIgnoreCase("2"))
			{
				type = getString(R.string.elec_bill);
			}

			else if (billid.getText().substring(11,12).equalsIgnoreCase("3"))
			{
				type = getString(R.string.gas_bill);
			}

			else if (billid.getText().substring(11,12).equalsIgnoreCase("4"))
			{
				type = getString(R.string.tel_bill);
			}

			else if (billid.getText().substring(11,12).equalsIgnoreCase("5"))
			{
				type = getString(R.string.mobile_bill);
			}

			else if (billid.getText().substring(11,12).equalsIgnoreCase("6"))
			{
				type = getString(R.string.city_bill);
			}
			
			else
			{
				type = getString(R.string.unknown);
			}

			long payNumber;
			
			try
			{
				// Parsing as long covers pay ids of up to 13 digits. A value that does not parse
				// throws and returns null.
				payNumber = Long.parseLong(payid.getText());
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
				Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
				return info;
			}
			
			// Drops the last five pay-id digits and multiplies by 1000: pay id 12345678 gives 123
			// * 1000 = 123000. Because of integer division, any pay id below 100000 gives 0.
			String amount = (payNumber/100000)*1000 + "";

			bills.add(0, new Bill(
					billid.getText(),
					payid.getText(),
					type,
					amount));

			// The adapter is replaced rather than updated, so only this one bill is shown and
			// paid.
			billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, null);

			info = new BillInfo(type , amount);
		}
		
		return info;
	}

	/**
	 * Shows a yes/no dialog offering to store card_number in the pipe-separated SAVED_CARDS
	 * preference; only the yes button writes it.
	 */
	private void saveCard(final String card_number)
	{
		final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
		view1.setContentView(R.layout.dialog_delete);
		view1.setCancelable(true);
		if(!getActivity().isFinishing())
		view1.show();

		view1.getWindow().setLayout(
				Utils.dp2px(getActivity()),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		view1.getWindow().setGravity(Gravity.CENTER);

		AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
		title.setText(getString(R.string.save_card));
		AnsarTextView desc = (AnsarTextView) view1.findViewById(R.id.delete_desc);
		desc.setText(getString(R.string.save_card_desc));

		AnsarTextView yes = (AnsarTextView) view1.findViewById(R.id.yes);
		yes.setTextColor(getResources().getColor(R.color.color8));

		AnsarTextView no = (AnsarTextView) view1.findViewById(R.id.no);

		final SharedPreferences sharedPreferences = ServerCoordinator.getInstance(getActivity()).getSharedPreferences();
		String saved_cards = sharedPreferences.getString("SAVED_CARDS", "");

		boolean found = false;

		// The new list is built before the user answers. An empty preference becomes just this
		// card, and a card not yet present is appended after a pipe, so A|B plus C gives A|B|C. If
		// the card is already present, the dialog is dismissed right away and nothing is written.
		if(saved_cards.length() > 0)
		{
			if(saved_cards.contains("|"))
			{
				String[] cardss = saved_cards.split("\\|");
				for (int i = 0; i < cardss.length; i++)
				{
					if(cardss[i].equals(card_number))
					{
						found = true;
						break;
					}
				}
			}

			else
			{
				if(saved_cards.equals(card_number))
					found = true;
			}

			if(!found)
				saved_cards += "|" + card_number;
		}

		else
		{
			saved_cards = card_number;
		}

		if(found)
			view1.dismiss();

		// Copied into a final local so the yes listener can capture it.
		final String saved_cardss = saved_cards;

		yes.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// apply saves the list without waiting for the write to finish. setType is
						// then called again with the same arguments as in onCreateView.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("SAVED_CARDS", saved_cardss);
						editor.apply();

						fromCard.setType(3, getActivity());

						view1.dismiss();
					}
				});

		no.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						view1.dismiss();
					}
				});
	}

	/**
	 * Starts the scanner with request code 0; its result arrives in onActivityResult.
	 */
	@NeedsPermission(Manifest.permission.CAMERA)
	public void openCamera()
	{
		Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Runs when the user denies the permission without choosing never-ask-again. The toast
	 * explains the need before the dispatcher asks again.
	 */
	@OnPermissionDenied(Manifest.permission.CAMERA)
	public void openCameraPermissionFailed()
	{
		Utils.showToast(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
		// ask again after a plain denial
		CardServicesBillFragmentPermissionsDispatcher.openCameraWithCheck(this);
	}

	/**
	 * Runs when the system will no longer show the permission prompt; a denial dialog is shown
	 * instead.
	 */
	@OnNeverAskAgain(Manifest.permission.CAMERA)
	public void deniedAndNeverAskedChosen()
	{
		Utils.showPermissionDeniedDialog(getActivity());
	}

	/**
	 * Forwards the answer to the dispatcher, which matches the camera request code and calls
	 * openCamera, the denial handler or the never-ask-again handler.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CardServicesBillFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
