/*
 * Builds a PIN-change form for the card held by the hosting CardDetailTabActivity and pre-fills
 * its CVV2 and expiry fields from that card. On a tap it checks field lengths on the UI thread and
 * then calls ServerCoordinator.changePin on a new worker thread. Results return to the UI thread
 * through runOnUiThread. On success the card is written through the ORMLite card DAO; on a
 * CustomException the message is shown in a toast. The card object and the button's enabled state
 * are shared between the UI thread and the worker.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The host activity must be a CardDetailTabActivity, because onCreateView casts getActivity() to
 * it to obtain the card.
 */
public class CardChangePinFragment extends BaseFragment
{
    private AnsarTextView card_number;
    /**
     * Same Card instance the activity returns; the worker thread copies CVV2 and expiry into it
     * before the server call, and the success path blanks its CVV2 and saves it.
     */
    private Card card;
    private AnsarEditTextView pin,newpin,newpin2,cvv2,expdate;
    /**
     * Its enabled state acts as the busy flag for the single in-flight request.
     */
    private AnsarButton button;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false so the fragment machinery attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_card_change_pin, container, false);

        card_number = (AnsarTextView) rootView.findViewById(R.id.card_number);
        card_number = (AnsarTextView) rootView.findViewById(R.id.card_number);
        pin = (AnsarEditTextView) rootView.findViewById(R.id.pin);
        newpin = (AnsarEditTextView) rootView.findViewById(R.id.newpin);
        newpin2 = (AnsarEditTextView) rootView.findViewById(R.id.newpin2);
        cvv2 = (AnsarEditTextView) rootView.findViewById(R.id.cvv2);
        expdate = (AnsarEditTextView) rootView.findViewById(R.id.expdate);
        button = (AnsarButton) rootView.findViewById(R.id.button);
        // getActivity() is non-null during onCreateView, so the cast and getCard() run before any
        // listener can fire.
        card = ((CardDetailTabActivity)getActivity()).getCard();
        card_number.setText(card.getPan());
        card_number.setTextColor(getResources().getColor(android.R.color.black));
        pin.setIcon(R.drawable.pin);
        pin.setHint(getString(R.string.pin));
        pin.setPassword();
        // TYPE_CLASS_NUMBER selects numeric input; the three PIN fields and CVV2 all use this same
        // flag combination.
        pin.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
        newpin.setIcon(R.drawable.pin);
        newpin.setHint(getString(R.string.newpin));
        newpin.setPassword();
        newpin.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
        newpin2.setIcon(R.drawable.pin);
        newpin2.setHint(getString(R.string.newpin2));
        newpin2.setPassword();
        newpin2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
        cvv2.setIcon(R.drawable.cvv2);
        cvv2.setHint(getString(R.string.cvv2));
        cvv2.setPassword();
        cvv2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
        // Pre-filled from the card; the success path saves the card with an empty CVV2, so a
        // reopened screen shows whatever the loaded card holds.
        cvv2.setText(card.getCvv2());
        cvv2.setInfo(getString(R.string.cvv2_info));
        cvv2.removeHintTypeface();
        cvv2.setMax(4);
        expdate.setIcon(R.drawable.expdate);
        expdate.setHint(getString(R.string.expdate));
        expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The click check demands exactly 5 characters here, so the pre-filled value must have
        // that length to pass without editing.
        expdate.setText(card.getDBExpireDate());
        expdate.setInfo(getString(R.string.expdate_info));
        expdate.setExpDate();
        button.setIcon(R.drawable.confirm);
        button.setText(getString(R.string.change_pin));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps count only while isEnabled() is true; disable() is called before the worker
                // starts and enable() is called in both result paths.
                if(button.isEnabled())
                {
                    // Checks run in this order and stop at the first failure, so one error shows
                    // per tap: current PIN at least 5, CVV2 at least 3, expiry exactly 5, both new
                    // PINs at least 5, then the new PINs must match; e.g. a 4-digit current PIN is
                    // flagged even if the new PINs also differ.
                    if(pin.getText().length()<5)
                        pin.setError(getString(R.string.error_password_length));
                    else if(cvv2.getText().length()<3)
                        cvv2.setError(getString(R.string.error_cvv2));
                    else if(expdate.getText().length()!=5)
                        expdate.setError(getString(R.string.error_expdate));
                    else if(newpin.getText().length()<5)
                        newpin.setError(getString(R.string.error_password_length));
                    else if(newpin2.getText().length()<5)
                        newpin2.setError(getString(R.string.error_password_length));
                    else if(!newpin.getText().equals(newpin2.getText()))
                        newpin2.setError(getString(R.string.error_repeate_pass));
                    else
                    {
                        button.disable();
                        // changePin is a blocking call, so it runs off the UI thread; the views
                        // and card are touched again only inside runOnUiThread blocks.
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Copied before the call so changePin receives the CVV2 and expiry
                                // as typed, not the pre-filled values.
                                card.setCvv2(cvv2.getText());
                                card.setExpireDate(expdate.getText());
                                try
                                {
                                    // The fragment can detach while the call blocks, so
                                    // getActivity() is checked both before the call and before
                                    // posting back.
                                    if(getActivity()!=null)
                                    {
                                        // Only CustomException is caught below; it is how failures
                                        // reach the toast.
                                        ServerCoordinator.getInstance(getActivity()).changePin(card,pin.getText(), newpin.getText());
                                        if(getActivity()!=null)
                                        {
                                            getActivity().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    button.enable();
                                                    // The saved row includes the expiry taken from the
                                                    // form.
                                                    RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                    // The card is saved without its CVV2.
                                                    card.setCvv2("");
                                                    cardDao.update(card);
                                                    Utils.showToast(getActivity(),R.string.card_updated, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }
                                }
                                catch (final CustomException e)
                                {
                                    // On failure the card keeps the typed CVV2 and expiry in
                                    // memory, but nothing is written to the database.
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
                        // One new thread per accepted tap; no executor or cancellation is
                        // involved.
                        thread.start();
                    }
                }
            }
        });
        return rootView;
    }
}
