/*
 * Lists the stored push messages in reverse of the order the DAO returns them, and lets the user
 * delete all of them through the toolbar clear item after a confirmation dialog. Loading runs on a
 * worker thread and swaps in a new PushAdapter on the UI thread. The adapter gets this fragment as
 * its ReloadListener, and deleting everything reruns the same load.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PushAdapter;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.model.PushMessage;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Collections;
import java.util.List;

public class MessagesFragment extends BaseFragment implements ReloadListener, OnMenuItemSelectedListener {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // Registers the clear icon as the menu item; taps on it arrive in selected().
        setOnBackPressedListener(null);
        setMenu(R.drawable.ic_clear);
        setOnMenuItemSelectedListener(this);

        reloadListView();

        return view;
    }

    /**
     * Each call starts a new thread that reads every message from the local DAO.
     */
    private void reloadListView() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                RuntimeExceptionDao<PushMessage, Integer> pushDao = HamrahBankAnsarApplication.getInstance()
                        .getDatabaseHelper().getPushMessageDataDao();
                List<PushMessage> oldPushes = pushDao.queryForAll();
                int size = oldPushes.size();
                // An empty table still gets an empty adapter, after a toast saying there are no
                // messages.
                if (size==0){
                    Utils.showToast(getActivity(), R.string.error_no_messages, Toast.LENGTH_LONG);
                }
                // Reverses the queryForAll list in place, so the last row returned is shown first.
                Collections.reverse(oldPushes);
                // This fragment is passed as the adapter's ReloadListener, so a reload from the
                // adapter runs reloadListView again.
                final PushAdapter pushAdapter = new PushAdapter(getActivity(), R.layout.row_push, oldPushes,MessagesFragment.this);

                // The new adapter is dropped if the fragment has been detached.
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(pushAdapter);
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void reload() {
        reloadListView();
    }

    @Override
    public void selected(int id) {
        // Id 0 is the clear item; other ids are ignored.
        switch (id){
            case 0:
                clearAll();
                break;
        }
    }

    /**
     * Asks for confirmation before removing every push message.
     */
    private void clearAll() {

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCancelable(true);

        if (null!=getActivity() && !getActivity().isFinishing())
        dialog.show();

        dialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.delete_message_title));
        AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.delete_all_message_body));

        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
        // The confirm label takes color8 from the resources.
        yes.setTextColor(getResources().getColor(R.color.color8));

        AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog, deletes every row returned by queryForAll on the UI thread,
                // then reloads, which shows the no-messages toast.
                dialog.dismiss();
                RuntimeExceptionDao<PushMessage, Integer> pushDao = HamrahBankAnsarApplication.getInstance()
                        .getDatabaseHelper().getPushMessageDataDao();
                pushDao.delete(pushDao.queryForAll());
                reloadListView();
            }
        });

        // Cancel only closes the dialog and leaves the messages in place.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
