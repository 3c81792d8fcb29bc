/*
 * Lists the saved deposit favourites and lets the user edit one through a dialog. onCreateView
 * wires an item-click listener that opens the edit dialog and a scroll listener that hides or
 * shows a floating action button through the FabListener given to setFabListener, then calls
 * reload. reload reads every DepositFavorite row on a background thread and gives the list a new
 * adapter on the UI thread. The dialog's submit handler writes to the database and then calls
 * reload again, so the list shows the change.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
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
import com.ellevio.mobilebankansar.adapter.DepositFavoritAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.model.DepositFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class FavoritesDepositFragment extends BaseFragment {

    /**
     * Set from outside through setFabListener and may stay null, so every use is guarded and
     * scrolling then changes nothing.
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
                // The tapped row's model, taken from the current adapter; it fills the dialog
                // fields and is the row deleted on submit.
                final DepositFavorite old_depositFavorite = (DepositFavorite) parent.getItemAtPosition(position);


                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_add_deposit_favorite);
                dialog.setCancelable(true);

                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_deposit_title));

                final AnsarEditTextView owner = (AnsarEditTextView) dialog.findViewById(R.id.deposite_owner);
                owner.setHint(getString(R.string.deposit_owner));
                owner.setIcon(R.drawable.deposit_detail_owner);
                owner.setText(old_depositFavorite.getName());

                final AnsarDepositLoanEditTextView depositEditText = (AnsarDepositLoanEditTextView) dialog.findViewById(R.id.deposit_number);
                depositEditText.setIcon(R.drawable.deposite_detail_number);
                depositEditText.setText(getString(R.string.add_deposit_favorite_desc));
                // Hands the stored deposit number to the widget's setSelection so the edit starts
                // from the existing value.
                depositEditText.setSelection(old_depositFavorite.getNumber(),true);

                final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.yes);
                submit.setText(getString(R.string.confirm));
                submit.setIcon(R.drawable.confirm);


                // Showing a dialog on a detached or finishing activity fails, so it is shown only
                // while the activity is live.
                if (getActivity() != null && !getActivity().isFinishing())
                    dialog.show();

                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With no value from the deposit widget the click is ignored and the
                        // dialog stays open for another try.
                        if (depositEditText.getValue() == null)
                            return;

                        RuntimeExceptionDao<DepositFavorite, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositFavoritDataDao();

                        String depositNumber = depositEditText.getValue();
                        DepositFavorite deposit = new DepositFavorite(depositNumber, owner.getText(), null);

                        // An edit is stored as delete-then-create rather than an update, so the
                        // edited favourite is written as a new row after the old one is removed.
                        depositDao.delete(old_depositFavorite);
                        depositDao.create(deposit);

                        dialog.dismiss();

                        // Rebuilds the list from the database so the replaced row appears in place
                        // of the old one.
                        FavoritesDepositFragment.this.reload();
                    }
                });
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // Previous first visible position, kept inside the listener so it carries over between
            // scroll callbacks.
            private int mLastFirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Compares against the last position: moving from 3 to 5 hides the button, from 5
                // to 2 shows it, and staying at 5 does neither.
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

        // Both placeholders are hidden up front and reload never touches them, so an empty table
        // shows just an empty list.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        reload();

        return view;
    }


    public void setFabListener(FabListener fabListener) {
        this.fabListener = fabListener;
    }

    public void reload() {

        // The query runs off the main thread; only setAdapter is posted back, since views may only
        // be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<DepositFavorite, Integer> depositFavoritesDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositFavoritDataDao();

                final List<DepositFavorite> oldDeposits = depositFavoritesDao.queryForAll();

                final android.app.Activity activity = getActivity();
                // getActivity returns null once the fragment is detached; the loaded rows are then
                // dropped and the list is left as it was.
                if (activity==null)
                    return;

                final DepositFavoritAdapter depositFavoritAdapter = new DepositFavoritAdapter(activity, R.layout.row_favourite, oldDeposits);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(depositFavoritAdapter);
                    }
                });
            }
        }).start();
    }
}
