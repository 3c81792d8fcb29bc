/*
 * Pays a loan installment from one of the user's stored cards. onCreateView binds the views, loads
 * every card row flagged "choosen" into the source spinner, and opens a dialog pointing to the
 * card settings if there are none. It then calls reload to show the loan's details and prefill the
 * amount. The confirm button opens a confirmation dialog. Its submit button calls
 * ServerCoordinator.payLoanCard on a new thread, and the result is posted back to the UI thread as
 * a report dialog or an error toast. The loan field is set only by reload and is read when the
 * confirmation dialog is built, so reload must run before the first confirm.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.LoanDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * Pays a loan installment from a selected source card.
 */
public class LoanPayCardFragment extends BaseFragment
{
	/**
	 * Read-only labels that reload fills: accountNo gets the customer name, balanceCache the loan
	 * number, depositCurrency the installment piece and penalty the penalty, each with the rial
	 * suffix where shown.
	 */
	private AnsarTextView accountNo, balanceCache, depositCurrency, penalty;
	/**
	 * cvv2 and expdate are prefilled from whichever card the spinner selects, and pin is typed
	 * fresh each time; all four are cleared after a successful payment.
	 */
	private AnsarEditTextView cvv2, expdate, amount, pin;
	private AnsarButton button;
	private AnsarSpinnerView fromCard;

	/**
	 * Taken from the host LoanDetailTabActivity in reload; its loan number becomes the payment
	 * destination shown in the confirmation dialog.
	 */
	private Loan loan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate layout
		View view = inflater.inflate(R.layout.fragment_loan_pay_card, container, false);

		// find views
		balanceCache = (AnsarTextView) view.findViewById(R.id.balanceCache);
		accountNo = (AnsarTextView) view.findViewById(R.id.accountNo);
		depositCurrency = (AnsarTextView) view.findViewById(R.id.depositCurrency);
		penalty = (AnsarTextView) view.findViewById(R.id.penalty);
		amount = (AnsarEditTextView) view.findViewById(R.id.amount);
		button = (AnsarButton) view.findViewById(R.id.button);
		fromCard = (AnsarSpinnerView) view.findViewById(R.id.card_spinner);
		pin = (AnsarEditTextView) view.findViewById(R.id.pin);
		cvv2 = (AnsarEditTextView) view.findViewById(R.id.cvv2);
		expdate = (AnsarEditTextView) view.findViewById(R.id.expdate);

		// set properties of views
		fromCard.setIcon(R.drawable.card_detail);
		fromCard.setText(getString(R.string.from_card));
		pin.setIcon(R.drawable.pin);
		pin.setHint(getString(R.string.pin));
		pin.setPassword();
		pin.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

		cvv2.setIcon(R.drawable.cvv2);
		cvv2.setHint(getString(R.string.cvv2));
		cvv2.setPassword();
		cvv2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
		cvv2.setInfo(getString(R.string.cvv2_info));
		cvv2.removeHintTypeface();
		cvv2.setMax(4);

		expdate.setIcon(R.drawable.expdate);
		expdate.setHint(getString(R.string.expdate));
		expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
		expdate.setInfo(getString(R.string.expdate_info));
		expdate.setExpDate();

		amount.setIcon(R.drawable.amount);
		amount.setHint(getString(R.string.pay_amount));
		amount.setAmount();
		amount.setInputType(InputType.TYPE_CLASS_NUMBER);
		amount.setHumanReadable(true);

		accountNo.setTextColor(getResources().getColor(android.R.color.black));
		balanceCache.setTextColor(getResources().getColor(android.R.color.black));
		depositCurrency.setTextColor(getResources().getColor(android.R.color.black));
		penalty.setTextColor(getResources().getColor(android.R.color.black));

		// get chosen cards from DB to fill fromCard
		final RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
		// Only cards whose "choosen" column is true are offered. An empty result still reaches the
		// adapter below, so the spinner ends up with no selected item.
		final List<Card> oldCards = cardDao.queryForEq("choosen", true);
		if (oldCards.size() == 0)
		{
			if (getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						// Reuses the delete-dialog layout, overwriting its title and description
						// with the no-card text.
						final Dialog noCardDialog = new Dialog(getActivity(), R.style.Theme_Dialog);

						noCardDialog.setContentView(R.layout.dialog_delete);

						noCardDialog.setCancelable(true);
						// Shown only while the activity is alive, but the window layout and views
						// below are still set up either way.
						if (getActivity() != null && !getActivity().isFinishing())
						{
							noCardDialog.show();
						}
						noCardDialog.getWindow().setLayout(Utils.dp2px(getActivity()), LayoutParams.WRAP_CONTENT);
						noCardDialog.getWindow().setGravity(Gravity.CENTER);

						AnsarTextView title = (AnsarTextView) noCardDialog.findViewById(R.id.delete_title);
						title.setText(getString(R.string.no_card_title));

						AnsarTextView desc = (AnsarTextView) noCardDialog.findViewById(R.id.delete_desc);
						desc.setText(getString(R.string.card_select));

						AnsarTextView yes = (AnsarTextView) noCardDialog.findViewById(R.id.yes);

						yes.setTextColor(getResources().getColor(R.color.color8));

						AnsarTextView no = (AnsarTextView) noCardDialog.findViewById(R.id.no);

						// Dismisses the dialog and switches to CardsTabFragment through
						// BaseFragment.fragmentTransaction, passing "position" 1 as its argument.
						yes.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View view)
							{
								noCardDialog.dismiss();
								// load card settings
								CardsTabFragment cardsTabFragment = new CardsTabFragment();

								Bundle bundle = new Bundle();
								bundle.putInt("position", 1);
								cardsTabFragment.setArguments(bundle);

								fragmentTransaction(cardsTabFragment, getString(R.string.cards));

							}
						});

						no.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								noCardDialog.dismiss();
							}
						});

					}
				});

			}
		}
		CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, oldCards);
		fromCard.setAdapter(cardAdapter);

		fromCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The instanceof check skips anything that is not a Card. For a card, its saved
				// CVV2 and expiry are copied into the fields, and an info line is built from its
				// last recorded available balance.
				Object o = parent.getItemAtPosition(position);
				if (o instanceof Card)
				{
					Card card = (Card) o;
					cvv2.setText(card.getCvv2());
					expdate.setText(card.getDBExpireDate());
					String txt = "آخرین موجودی ثبت شده: ";
					txt += card.getAvailableBalance();
					txt += " ریال";
					fromCard.setInfo(txt);

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Reload
		reload();

		// handle onClick
		button.setIcon(R.drawable.confirm);
		button.setText(getString(R.string.confirm_destination));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button is disabled while a confirmation is pending, so a second tap cannot
				// open another dialog.
				if (button.isEnabled())
				{
					// Only emptiness is checked here; any non-empty amount goes on to the
					// confirmation step.
					if (amount.getText().length() <= 0)
					{
						amount.setError(getString(R.string.error_empty));
					}
					else
					{
						// show confirmation dialog
						button.disable();
						final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
						confirmDialog.setContentView(R.layout.dialog_confirm);

						confirmDialog.setCancelable(false);
						if (getActivity() != null && !getActivity().isFinishing())
						{
							confirmDialog.show();
						}
						confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), LayoutParams.WRAP_CONTENT);
						confirmDialog.getWindow().setGravity(Gravity.CENTER);

						AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
						AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
						AnsarTextView amountTextView = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

						final Card card = (Card) fromCard.getSelectedItem();
						// With no selected card there is nothing to pay from, so the dialog is
						// closed again and the confirm button is re-enabled.
						if (card == null)
						{
							confirmDialog.dismiss();
							button.enable();
							return;
						}
						fromTextView.setText(card.getPan());
						// The destination and amount are read back from these dialog labels when
						// the request is built, not from the loan or the amount field.
						toTextView.setText(loan.getLoanNumber());
						amountTextView.setText(amount.getText() + " " + getString(R.string.rial));

						final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
						returnButton.setText(getString(R.string.cancel));
						returnButton.setBackground(R.drawable.background_rect11);
						// Cancelling closes the dialog and re-enables the main button, returning
						// the screen to its idle state.
						returnButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								confirmDialog.dismiss();
								button.enable();
							}
						});

						final AnsarButton submitButton = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
						submitButton.setText(getString(R.string.confirm));
						submitButton.setIcon(R.drawable.confirm);
						submitButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(final View v)
							{
								// Guards against double submission: submit stays disabled until a
								// failure re-enables it, while the main button is released at
								// once.
								if (submitButton.isEnabled())
								{
									button.enable();
									submitButton.disable();
									// The server call runs off the UI thread, and every view
									// change it leads to is posted back with runOnUiThread.
									new Thread(new Runnable()
									{

										@Override
										public void run()
										{
											// The selected card's in-memory CVV2 and expiry are
											// overwritten with what the user typed, so the request
											// carries those values rather than the stored ones.
											Card selectedCard = (Card) fromCard.getSelectedItem();
											selectedCard.setCvv2(cvv2.getText());
											selectedCard.setExpireDate(expdate.getText());

											try
											{
												// result[2] is later shown and shared as the
												// transaction's tracking number, so the code needs
												// at least three entries in the result.
												final String[] result = ServerCoordinator.getInstance(getActivity()).payLoanCard(selectedCard,
														toTextView.getText().toString(), pin.getText(),
														amountTextView.getText().toString().replaceAll(",", ""));

												// Updating dialog:
												if (getActivity() != null)
												{
													getActivity().runOnUiThread(new Runnable()
													{
														@Override
														public void run()
														{
															confirmDialog.dismiss();
															Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);

															final Dialog reportDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
															reportDialog.setContentView(R.layout.dialog_report2);
															reportDialog.setCancelable(true);
															if (getActivity() != null && !getActivity().isFinishing())
															{
																reportDialog.show();
															}
															reportDialog.getWindow().setLayout(Utils.dp2px(getActivity()), LayoutParams.WRAP_CONTENT);
															reportDialog.getWindow().setGravity(Gravity.CENTER);

															AnsarTextView bodyTextView = (AnsarTextView) reportDialog.findViewById(R.id.transaction_desc);
															AnsarTextView date = (AnsarTextView) reportDialog.findViewById(R.id.date_tv);
															AnsarTextView amount = (AnsarTextView) reportDialog.findViewById(R.id.amount_tv);

															CalendarTool calendarTool = new CalendarTool();

															date.setText(calendarTool.getIranianDateTime());

															// Commas are stripped and the amount is re-formatted
															// with Utils.amountFormater for display.
															amount.setText(Utils.amountFormater(amountTextView.getText().toString().replaceAll(",", "")));

															AnsarButton share = (AnsarButton) reportDialog.findViewById(R.id.share);
															share.setIcon(R.drawable.share);
															share.setText(getString(R.string.share));
															share.setBackground(R.drawable.background_rect9);

															String s = getString(R.string.success_transaction);
															s += String.format("\n شماره پیگیری: %s", result[2]);
															bodyTextView.setText(s);

															// Every key event is consumed by returning true;
															// only the back key does anything, and it closes the
															// report.
															reportDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
															{
																@Override
																public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
																{
																	if (keyCode == KeyEvent.KEYCODE_BACK)
																	{
																		reportDialog.dismiss();
																	}
																	return true;
																}
															});
															share.setOnClickListener(new View.OnClickListener()
															{

																@Override
																public void onClick(View v)
																{
																	// The label strings pass through PersianReshape
																	// before sharing, while the card PAN, destination
																	// and date are appended as they are.
																	String shareMessage = PersianReshape.reshape(getString(R.string.report_loan_other));
																	shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + selectedCard.getPan();
																	shareMessage += "\n" + PersianReshape.reshape(getString(R.string.report_to))
																			+ toTextView.getText().toString();
																	shareMessage += "\n"
																			+ PersianReshape.reshape(getString(R.string.report_amount))
																			+ Utils.amountFormater(amountTextView.getText().toString()
																					.replaceAll(",", "").replaceAll("[^\\d]", ""));
																	shareMessage += "\n" + getString(R.string.success_transaction);
																	shareMessage += "\n" + String.format(" شماره پیگیری: %s", result[2]);
																	shareMessage += "\n" + new CalendarTool().getIranianDateTime();

																	Utils.shareTextUrl(getActivity(), getString(R.string.report), shareMessage);

																	reportDialog.dismiss();
																}
															});

															// set after all
															// transaction done:
															pin.setText("");
															cvv2.setText("");
															expdate.setText("");
															LoanPayCardFragment.this.amount.setText("");

															RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance()
																	.getDatabaseHelper().getCardDataDao();
															// The card row is updated here so the expiry the
															// user entered becomes the prefill for next time; the
															// CVV2 is not kept.
															selectedCard.setCvv2("");
															cardDao.update(selectedCard);

														}
													});
												}

											}
											catch (final CustomException e)
											{
												// Only CustomException is handled. Cancel and submit
												// are re-enabled so the user can retry or back out,
												// and the exception message is shown as a long
												// toast.
												if (getActivity() != null)
												{
													getActivity().runOnUiThread(new Runnable()
													{
														@Override
														public void run()
														{
															returnButton.setEnabled(true);
															Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
															submitButton.enable();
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

				}

			}
		});
		return view;
	}

	/**
	 * Expects the host activity to be a LoanDetailTabActivity; the cast fails otherwise. Can be
	 * called again to refresh the labels and reset the amount.
	 */
	public void reload()
	{
		loan = ((LoanDetailTabActivity) getActivity()).getLoan();

		// set customer name
		String customer_name = ServerCoordinator.getInstance(getActivity()).getSharedPreferences().getString("CUSTOMER_NAME", "");
		// The customer name comes from shared preferences and falls back to an empty string when
		// none is saved.
		accountNo.setText(customer_name);

		// set loan no
		balanceCache.setText(loan.getLoanNumber());

		// Piece and penalty are displayed as received, with the rial suffix appended; only the
		// amount prefill below parses them.
		depositCurrency.setText(loan.getPiece() + " ریال");

		penalty.setText(loan.getPenalty() + " ریال");

		String spiece;
		int ipeice;
		String spenalty;
		int ipenalty;
		try
		{
			// Each value goes through Utils.clear and Integer.parseInt, and the two are summed as
			// long so the addition cannot overflow int. For example, 1500000 plus 25000 gives
			// 1525000, which is then formatted.
			spiece = Utils.clear(loan.getPiece());
			ipeice = Integer.parseInt(spiece);
			spenalty = Utils.clear(loan.getPenalty());
			ipenalty = Integer.parseInt(spenalty);
			// The raw sum set here is immediately replaced by the formatted version on the next
			// line.
			amount.setText(((long) ipeice + ipenalty) + "");
			amount.setText(Utils.amountFormater(((long) ipeice + ipenalty) + ""));
		}
		catch (Exception e)
		{
		}

	}

}
