/*
 * Shows the saved favourite cards and lets the user edit one through a dialog, replacing its
 * database row. reload reads every favourite on a background thread and attaches a new adapter on
 * the UI thread; it runs when the view is created and after each saved edit. Scroll direction is
 * passed to an optional FabListener to hide or show a floating button.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardFavoritAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.model.CardFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class FavoritesCardFragment extends BaseFragment {

    private ListView listView;
    private FabListener fabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // edit a favourite card in a dialog on click:
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so this is the same object later deleted when
                // the edit is saved.
                final CardFavorite oldcardFavorite = (CardFavorite) parent.getItemAtPosition(position);

                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_add_card);
                dialog.setCancelable(true);
                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_card_title));
                final AnsarEditTextView cardNumber = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                cardNumber.setIcon(R.drawable.card_detail);
                cardNumber.setHint(getString(R.string.add_card_favorite_desc));
                // The number field accepts digits only, is limited to 19 characters, and starts
                // with the card's current number and name.
                cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumber.setCard();
                cardNumber.setMax(19);
                cardNumber.setText(oldcardFavorite.getNumber());
                final AnsarEditTextView cardName = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                cardName.setIcon(R.drawable.deposit_detail_owner);
                cardName.setHint(getString(R.string.card_favourite_name));
                cardName.setText(oldcardFavorite.getName());
                AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.yes);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                // Shown only while an activity is attached and not finishing; the width then comes
                // from Utils.dp2px and the dialog is centred.
                if (getActivity() != null && !getActivity().isFinishing()) dialog.show();

                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // A null text leaves the dialog open with nothing saved.
                        if (cardNumber.getText() != null) {

                            // Empty input gets its own error before the length check, so the user
                            // sees which rule failed.
                            if (cardNumber.getText().length() <= 0) {
                                cardNumber.setError(getString(R.string.error_empty));
                                return;
                            }

                            // The number must be exactly 19 characters, the same limit passed to
                            // setMax; 18 or fewer characters is rejected and the dialog stays
                            // open.
                            if (cardNumber.getText().length() != 19) {
                                cardNumber.setError(getString(R.string.error_invalid_card_number));
                                return;
                            }

                            RuntimeExceptionDao<CardFavorite, Integer> cardFavoriteDao =
                                    HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardFavoritDataDao();

                            // The edit is saved as a delete of the old row followed by the create
                            // of a new one, not as an update in place.
                            CardFavorite cardFavorite = new CardFavorite(cardNumber.getText(), cardName.getText(), null);
                            cardFavoriteDao.delete(oldcardFavorite);
                            cardFavoriteDao.create(cardFavorite);

                            dialog.dismiss();
                            // Closes the dialog first, then rereads the whole list from the
                            // database so the edited card appears.
                            reload();

                        }
                    }
                });


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The first visible index rising, e.g. from 2 to 4, means scrolling down and hides
                // the button; falling shows it; no change does nothing.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.hide();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.show();
                }
                // Stored on every callback so the next comparison is against the latest position.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Both placeholders are hidden up front; the list stays empty until the background load
        // finishes.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);


        // Called after listView is assigned, because the background thread later sets its adapter.
        reload();

        return view;
    }


    //fab callback
    public void setFabListener(FabListener fabListener) {
        this.fabListener = fabListener;
    }


    //reload list
    public void reload() {
        (new Thread(new Runnable() {
            @Override
            public void run() {


                RuntimeExceptionDao<CardFavorite, Integer> cardFavoritesDao =
                        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardFavoritDataDao();

                // Runs off the UI thread; all favourites are read in the order the DAO returns
                // them.
                List<CardFavorite> oldCards = cardFavoritesDao.queryForAll();


                // If the fragment was detached while reading, getActivity returns null and the
                // list is not updated.
                final Activity activity = getActivity();
                if (activity != null) {
                    final CardFavoritAdapter cardFavoritAdapter = new CardFavoritAdapter(activity, R.layout.row_favourite, oldCards);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setAdapter touches the view, so it runs on the UI thread while the
                            // adapter itself was built on the worker.
                            listView.setAdapter(cardFavoritAdapter);
                        }
                    });
                }

            }
        })).start();

    }
}
