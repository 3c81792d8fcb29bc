/*
 * Lists the stored push messages in the reverse of the order the DAO's select returns, and lets
 * the user delete them all. onCreateView puts a clear icon in the host's primary slot and
 * registers this fragment as the menu listener. A tap at position 0 opens a confirmation dialog
 * whose yes button deletes every row and reloads. loadMessages reads the Room table in a
 * BackgroundTask, builds the adapter there, then passes it to TaskRunner with the activity to set
 * on the ListView. onRetry reloads the same way.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PushMessageAdapter;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.model.room.PushMessageRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.Collections;
import java.util.List;

public final class PushMessageListFragment extends MainBaseFragment implements RetryListener, PositionListener
{
    private ListView messageList;

    @Override
    public void onPosition(int position)
    {
        // Position 0 is the clear icon set through setPrimaryIcon; other positions are ignored.
        if (position == 0) {
            showDeleteConfirmation();
        }
    }

    private void showDeleteConfirmation()
    {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.delete_message_title));
        ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.delete_all_message_body));
        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
        // The confirm button takes its colour from the theme's green2 attribute.
        yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.dismissDialog(getActivity());
                // The delete runs in the click handler on the UI thread, not in a BackgroundTask.
                // The reload that follows finds an empty table, shows the no-messages notice and
                // sets an empty adapter.
                HamrahBankAnsarApplication.getInstance().getDatabase().pushMessageDao().deleteAll();
                loadMessages();
            }
        });
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    private void loadMessages()
    {
        TaskRunner.execute(new BackgroundTask()
        {
            @Override
            public void run()
            {
                List<PushMessageRoom> messages = HamrahBankAnsarApplication.getInstance().getDatabase().pushMessageDao().select();
                // An empty result still reaches the adapter below, so the list is cleared as well
                // as the notice being shown.
                if (messages.size() == 0) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_no_messages, Toast.LENGTH_LONG);
                } else {
                    // Reverses the DAO's list in place: if select returns a, b, c, the list shows
                    // c, b, a.
                    Collections.reverse(messages);
                }
                final PushMessageAdapter adapter = new PushMessageAdapter(getActivity(), R.layout.row_push, messages, PushMessageListFragment.this);
                // Setting the adapter goes through the activity-taking TaskRunner.execute overload
                // instead of happening inside the background task.
                TaskRunner.execute(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messageList.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    public void onRetry()
    {
        loadMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        messageList = (ListView) view.findViewById(R.id.listview);
        // The layout's no-data and progress views stay hidden; an empty list is reported by the
        // message in loadMessages instead.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        setBackHandler(null);
        setPrimaryIcon(R.drawable.ic_clear);
        setMenuListener(this);
        loadMessages();
        return view;
    }
}
