/*
 * Shows a card's number and balances for the card held by the hosting CardDetailTabActivity, and
 * copies the number to the clipboard on tap. After a PIN, CVV2 and expiry are entered, a worker
 * thread calls ServerCoordinator.getCardBalance with the card. On success it reads the balances
 * back from that same card object on the UI thread, saves the card through the ORMLite DAO and
 * refreshes both balance views. On a CustomException it shows the message instead. The button's
 * enabled state and the card object are shared between the UI thread and the worker.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.CardDetailTabActivity;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * The host must be a CardDetailTabActivity; onCreateView casts getActivity() to it.
 */
public class CardDetailFragment extends BaseFragment
{
    private AnsarTextView card_number,total,avail;
    /**
     * Mutated by the worker (CVV2, expiry) and later read back for balances, then saved with CVV2
     * blanked.
     */
    private Card card;
    private AnsarEditTextView pin,cvv2,expdate;
    private AnsarButton button;
    private RelativeLayout info_rel;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_card_detail, container, false);
        info_rel = (RelativeLayout) rootView.findViewById(R.id.info_rel);
        total = (AnsarTextView) rootView.findViewById(R.id.realbalance);
        avail = (AnsarTextView) rootView.findViewById(R.id.availbalance);
        card_number = (AnsarTextView) rootView.findViewById(R.id.card_number);
        card_number = (AnsarTextView) rootView.findViewById(R.id.card_number);
        pin = (AnsarEditTextView) rootView.findViewById(R.id.pin);
        cvv2 = (AnsarEditTextView) rootView.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) rootView.findViewById(R.id.expdate);
        button = (AnsarButton) rootView.findViewById(R.id.button);
        card = ((CardDetailTabActivity)getActivity()).getCard();
        card_number.setText(card.getPan());
        card_number.setTextColor(getResources().getColor(android.R.color.black));
        // Copies the displayed number, which equals card.getPan() as set just above.
        card_number.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String num = card_number.getText().toString();
                Utils.copyToClipboard(num);
                Utils.showToast(getActivity(),R.string.copied, Toast.LENGTH_SHORT);
            }
        });
        // The total is shown as returned, while the available balance gets a currency suffix
        // appended; the refresh after a query repeats this same formatting.
        total.setText(card.getBalance());
        total.setTextColor(getResources().getColor(android.R.color.black));
        AnsarTextView realrial = (AnsarTextView)rootView. findViewById(R.id.realrial);
        realrial.setTextColor(getResources().getColor(android.R.color.black));
        avail.setText(card.getAvailableBalance()+" ریال");
        avail.setTextColor(getResources().getColor(android.R.color.black));
        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        pin.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
        // Pre-filled from the card; saved cards have an empty CVV2, so this may start empty.
        cvv2.setText(card.getCvv2());
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        cvv2.setMax(4);
        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Must yield exactly 5 characters to pass the click check without editing.
        expdate.setText(card.getDBExpireDate());
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();
        button.setIcon(R.drawable.get_info);
        button.setText(getString(R.string.get_info));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap is ignored while the button is disabled, which holds from disable()
                // until either result path calls enable().
                if(button.isEnabled())
                {
                    // Checks stop at the first failure: PIN at least 5, CVV2 at least 3, expiry
                    // exactly 5; e.g. a 3-digit CVV2 with a 6-character expiry is flagged on
                    // expiry.
                    if(pin.getText().length()<5)
                        pin.setError(getString(R.string.error_password_length));
                    else if(cvv2.getText().length()<3)
                        cvv2.setError(getString(R.string.error_cvv2));
                    else if(expdate.getText().length()!=5)
                        expdate.setError(getString(R.string.error_expdate));
                    else
                    {
                        button.disable();
                        // getCardBalance blocks, so it runs on a new thread, and UI work is posted
                        // back with runOnUiThread.
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Set before the call so the query uses the typed CVV2 and expiry.
                                card.setCvv2(cvv2.getText());
                                card.setExpireDate(expdate.getText());
                                try
                                {
                                    // Checked again after the call because the fragment may detach
                                    // while it blocks.
                                    if(getActivity()!=null)
                                    {
                                        ServerCoordinator.getInstance(getActivity()).getCardBalance(card,pin.getText());
                                        if(getActivity()!=null)
                                        {
                                            getActivity().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    button.enable();
                                                    RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                    // The card is saved without its CVV2.
                                                    card.setCvv2("");
                                                    cardDao.update(card);
                                                    // The balances are read from the card object passed
                                                    // to getCardBalance, after the card has been saved.
                                                    total.setText(card.getBalance());
                                                    avail.setText(card.getAvailableBalance()+" ریال");
                                                    Utils.showToast(getActivity(),R.string.card_updated, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }
                                }
                                catch (final CustomException e)
                                {
                                    // On failure the in-memory card keeps the typed values, but
                                    // the database and balance views are left as they were.
                                    if(getActivity()!=null)
                                    {
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                button.enable();
                                                Utils.showToast(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        // Each accepted tap starts its own thread.
                        thread.start();
                    }
                }
            }
        });
        return rootView;
    }
}
