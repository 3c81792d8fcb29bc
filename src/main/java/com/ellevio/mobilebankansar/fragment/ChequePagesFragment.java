/*
 * Shows the cheques of one cheque book, taken from the host ChequeDetailTabActivity, as an
 * expandable list built from rows in the local database. onCreateView wires the views and fills
 * the list straight from stored rows, with no network call. Tapping the no-data panel calls
 * reload, which asks the server for this book's cheques on a worker thread and then, on the UI
 * thread, re-reads the database through reloadListView. The progress indicator is shown before the
 * worker starts and hidden again whether the request succeeds or throws CustomException.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.ChequePageAdapter;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.Cheque;
import com.ellevio.mobilebankansar.model.ChequeBookList;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.List;

public class ChequePagesFragment extends BaseFragment {

    /**
     * Cheque book being shown; its number filters the "serial" column and, with its deposit
     * number, keys the server request.
     */
    private ChequeBookList chequeBookList;

    private ListView listView;
    private CircularProgress progress;

    private RelativeLayout nodata;

    private ReloadListener reloadListener;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_listview, container, false);

        // Requires the host to be ChequeDetailTabActivity; any other activity makes this cast
        // throw ClassCastException.
        chequeBookList = ((ChequeDetailTabActivity) getActivity()).getChequeStack();

        listView = (ListView) view.findViewById(R.id.listview);

        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        // Stays hidden until a reload begins.
        progress.setVisibility(View.GONE);

        nodata = (RelativeLayout) view.findViewById(R.id.no_data);
        // The empty-state panel doubles as a retry control, so a book with no stored cheques can
        // be fetched from the server.
        nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });


        // Initial fill uses only stored rows, so the list appears without waiting on the network.
        reloadListView();

        return view;
    }


    public void reload() {
        // Set on the UI thread before the worker starts; each outcome below posts a runnable that
        // hides it again.
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getActivity returns null once the fragment is detached, so the worker checks
                // before the request and again before posting back, because the request can
                // outlive the screen.
                if (getActivity() != null)
                    try {
                        // Kept off the UI thread because it is a server round trip; only
                        // CustomException is caught, so any other exception ends the worker
                        // without hiding the progress.
                        ServerCoordinator.getInstance(getActivity()).inqueryChequeList(chequeBookList.getDeposite_number(), chequeBookList.getNumber());
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-reads the database so rows stored by the request are
                                    // shown, then hides the progress and confirms.
                                    reloadListView();
                                    progress.setVisibility(View.INVISIBLE);
                                    Utils.showToast(getActivity(), R.string.cheque_book_updated, Toast.LENGTH_SHORT);
                                }
                            });
                    } catch (final CustomException e) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.INVISIBLE);
                                    // The exception's own message is shown to the user as-is.
                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                    }
            }
        }).start();
    }


    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void reloadListView() {
        try {
            // Selects the cheques of this book by matching the Cheque "serial" column against the
            // book's number.
            final RuntimeExceptionDao<Cheque, Integer> chequeDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getChequeDataDao();
            final List<Cheque> oldCheques = chequeDao.queryForEq("serial", chequeBookList.getNumber());
            // With no rows only the no-data panel is made visible; an adapter set by an earlier
            // call stays on the list.
            if (oldCheques.size() > 0) {
                Utils.log("Tag", "oldCheques size =" + oldCheques.size());
                nodata.setVisibility(View.GONE);
                ChequePageAdapter chequePageAdapter = new ChequePageAdapter(getActivity(), R.layout.row_cheque_page, oldCheques);
                // Wraps the row adapter so each row can expand and collapse, using the given
                // toggle, expandable and arrow view ids.
                listView.setAdapter(new SlideExpandableListAdapter(chequePageAdapter, R.id.toggle, R.id.expandable, R.id.arrow));
            } else
                nodata.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure, including a database error, ends in a generic toast; this touches
            // views, so it must run on the UI thread, as both callers do.
            Utils.showToast(getActivity(), R.string.error_runtime, Toast.LENGTH_SHORT);
        }
    }

}
