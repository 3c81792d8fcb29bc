/*
 * Lists the saved Shaba favourites and lets the user edit one through a dialog that checks the
 * number before saving. onCreateView attaches an item-click listener that opens the edit dialog
 * and a scroll listener that hides or shows a floating action button through the FabListener set
 * by setFabListener, then calls reload. reload queries every ShabaFavorite row on a background
 * thread and posts a new adapter to the list on the UI thread. A valid submit replaces the old row
 * in the database and calls reload so the list reflects it.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ShabaFavoritAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.model.ShabaFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class FavoritesShabaFragment extends BaseFragment {

    /**
     * Supplied through setFabListener; it may be null, so the scroll callbacks check it before
     * each call.
     */
    private FabListener fabListener;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Model behind the tapped row; it prefills both fields and is the row removed when
                // the edit is saved.
                final ShabaFavorite oldshabaFavorite = (ShabaFavorite) parent.getItemAtPosition(position);


                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_add_card);
                dialog.setCancelable(true);

                final AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_shaba_title));

                final AnsarEditTextView card_number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
                card_number.setIcon(R.drawable.deposit_detail_shaba);
                card_number.setHint(getString(R.string.add_shaba_favorite_desc));
                // The number field accepts digits from the keyboard and is switched into its Shaba
                // mode before the old number is filled in.
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                card_number.setShaba();
                card_number.setText(oldshabaFavorite.getNumber());

                final AnsarEditTextView card_name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
                card_name.setIcon(R.drawable.deposit_detail_owner);
                card_name.setHint(getString(R.string.add_shaba_favourite_desc));
                card_name.setText(oldshabaFavorite.getName());

                final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.yes);
                submit.setText(getString(R.string.confirm));
                submit.setIcon(R.drawable.confirm);


                // The dialog is shown only while the activity exists and isn't finishing, since
                // showing it on a dead activity fails.
                if (getActivity() != null && !getActivity().isFinishing())
                    dialog.show();

                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A null text leaves the handler silently, before any length check could
                        // run on it.
                        if (card_number.getText() == null)
                            return;

                        String cardNumber = card_number.getText();

                        // Validation stops at the first failure and leaves the dialog open with an
                        // error on the field: an empty entry gets the empty-field error.
                        if (cardNumber.length() <= 0) {
                            card_number.setError(getString(R.string.error_empty));
                            return;
                        }

                        // Only exactly 26 characters pass; a 24-character entry, or a 27-character
                        // one, gets the invalid-number error and nothing is saved.
                        if (cardNumber.length() != 26) {
                            card_number.setError(getString(R.string.error_invalid_shab_number));
                            return;
                        }

                        RuntimeExceptionDao<ShabaFavorite, Integer> shabaFavoriteDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getShabaFavoritDataDao();

                        ShabaFavorite shabaFavorite = new ShabaFavorite(card_number.getText(), card_name.getText(), null);

                        // Saving is delete-then-create, so the edited favourite becomes a new row
                        // once the old one is gone.
                        shabaFavoriteDao.delete(oldshabaFavorite);
                        shabaFavoriteDao.create(shabaFavorite);

                        dialog.dismiss();

                        // Reload reads the table again so the list shows the replaced entry.
                        FavoritesShabaFragment.this.reload();
                    }
                });
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // Last seen first visible position, held in the listener so each scroll callback can
            // compare against it.
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Moving the first visible row forward, say from 2 to 6, hides the button; moving
                // back, say from 6 to 1, shows it; no change does nothing.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.hide();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (fabListener != null)
                        fabListener.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        // The no-data and progress views are hidden once here; reload leaves them alone, so an
        // empty table just shows an empty list.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        reload();

        return view;
    }


    public void setFabListener(FabListener fabListener) {
        this.fabListener = fabListener;
    }

    public void reload() {

        // Database work runs on a new thread so the UI thread isn't blocked; each reload replaces
        // the list's adapter with a fresh one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<ShabaFavorite, Integer> shabaFavoritesDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getShabaFavoritDataDao();

                final List<ShabaFavorite> oldShabas = shabaFavoritesDao.queryForAll();

                final Activity activity = getActivity();
                // A null activity means the fragment is detached; the rows are discarded and no UI
                // update is posted.
                if (activity==null)
                    return;

                final ShabaFavoritAdapter shabaFavoritAdapter = new ShabaFavoritAdapter(activity, R.layout.row_favourite, oldShabas);

                // The adapter is built off the UI thread, but setAdapter is posted to the UI
                // thread because views may only change there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(shabaFavoritAdapter);
                    }
                });
            }
        }).start();
    }
}
