/*
 * Lists the transaction-log rows that selectLoans returns, and lets the user inspect, share, clear
 * or export them. loadLogs reads the rows on a background thread and attaches a new adapter on the
 * UI thread. setLogs, used by the tab host's search, swaps in a filtered adapter instead. getLogs
 * and the PDF dialog read whichever adapter is current. Each row's description is parsed as a JSON
 * array of TransactionLogBean; when that fails, the raw text and a newline-split date are shown
 * instead. PDF export goes through TransactionLogPermissions, which calls showPdfDialog back once
 * storage write permission is held.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.StringListAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogDetailAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogRoomAdapter;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.room.TransactionLogRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TransactionLogListFragment extends MainBaseFragment implements RetryListener {

    private ListView listView;
    /**
     * Holds the adapter currently on listView. loadLogs and setLogs replace it and getLogs reads
     * it, so a search filter stays in effect for export until the next reload.
     */
    private TransactionLogRoomAdapter adapter;

    private void loadLogs() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {

                // The query runs inside the background task, off the UI thread.
                final List<TransactionLogRoom> logs = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectLoans();

                // The adapter is built on the background thread and stored in the field before it
                // is attached. getLogs can therefore see the new rows a moment before the list
                // shows them.
                adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, logs);

                // Only the attach step is posted to the UI thread, because Android views must be
                // touched there.
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Shows a yes/no dialog. Yes deletes every row selectLoans returns, not only the filtered rows
     * on screen, and then reloads.
     */
    public void showClearDialog() {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
        title.setText(getActivity().getString(R.string.delete_log_title));

        AnsarTextView text = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
        text.setText(getString(R.string.transacation_log_clear_loan));

        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));

        final AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<TransactionLogRoom> logs = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectLoans();
                HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().delete(logs);

                // The reload after deleting replaces any filtered adapter set by setLogs with a
                // fresh read of the now-emptied category.
                loadLogs();
                AppUtils.dismissDialog(getActivity());
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Sets a filtered list from the search box. Later getLogs calls, such as the PDF export's,
     * return this subset.
     */
    public void setLogs(List<TransactionLogRoom> logs) {
        // Touches listView directly, so the caller must be on the UI thread, as the search watcher
        // is.
        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, logs);
        listView.setAdapter(adapter);
    }

    /**
     * Returns the adapter's rows when it holds at least one row; otherwise it rereads the full
     * category. A search that matched nothing therefore falls back to exporting every row, while a
     * non-empty filter exports only its matches.
     */
    public List<TransactionLogRoom> getLogs() {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() != 0)
            return adapter.getItems();
        else
            return HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectLoans();
    }

    public void exportPdf() {
        // Export needs API 19 (KITKAT) or later; older devices only get an error message. On newer
        // devices the permission helper either opens the dialog directly or asks for storage
        // permission first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            TransactionLogPermissions.requestStoragePermission(this);
        else
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, Toast.LENGTH_LONG);
    }

    public void showPdfDialog() {
        // The version check is repeated here because this method is also reached from the
        // permission result callback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);

            final AnsarButton share = dialog.findViewById(R.id.share);
            share.setText(getString(R.string.create_pdf));
            share.setIcon(R.drawable.ic_export);
            share.setBackground(R.attr.background_rect9);

            final ListView transactionDesc = dialog.findViewById(R.id.transaction_desc);

            // The share button passes the name "loan" and the dialog's list view to
            // exportListToPdfFile, then closes the dialog.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.exportListToPdfFile(getActivity(), "loan", transactionDesc);
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // Builds one text block per row. A JSON description gives one "type: value" line per
            // bean; for example, two beans give two lines, each ending in a newline. Any other
            // description gives labelled lines with the raw text and the two halves of the date.
            List<TransactionLogRoom> logs = getLogs();

            List<String> items = new ArrayList<>();
            for (TransactionLogRoom log : logs) {
                try {
                    // A description that is not a JSON array, or one for which Gson returns null
                    // so the loop throws, falls into the catch branch.
                    TransactionLogBean[] logBeans = new Gson().fromJson(log.getDescription(), TransactionLogBean[].class);

                    String item = "";
                    for (TransactionLogBean bean : logBeans)
                        item += bean.type.toString() + ": " + bean.value + "\n";

                    items.add(item);
                } catch (Exception e) {
                    String item = "توضیحات: " + log.getDescription() + "\n";
                    String date = log.getDate();
                    // Stored dates hold the day and the time on separate lines. The part before
                    // the first newline is used as the date and the part after it as the time.
                    item += "تاریخ: " + date.split("\n")[0] + "\n";
                    item += "ساعت: " + date.split("\n")[1];

                    items.add(item);
                }
            }

            // Every processed row adds one item, so this branch is taken when getLogs returned no
            // rows. The message is shown and the dialog is closed without being filled.
            if (items.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, Toast.LENGTH_SHORT);
                AppUtils.dismissDialog(getActivity());
                return;
            }

            // This local adapter shadows the field, so the list adapter used by getLogs is left as
            // it was.
            StringListAdapter adapter = new StringListAdapter(getActivity(), R.layout.row_transactionlog_pdf, items);
            transactionDesc.setAdapter(adapter);
        }
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = view.findViewById(R.id.listview);
        // Tapping a row opens a detail dialog. If the description parses as a bean array, the
        // dialog lists the beans and offers text and screenshot sharing. Otherwise it shows the
        // raw description with the date and time in separate fields.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TransactionLogRoom item = (TransactionLogRoom) listView.getAdapter().getItem(position);

                try {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);

                    TransactionLogBean[] logBeans = new Gson().fromJson(item.getDescription(), TransactionLogBean[].class);

                    dialog.setContentView(R.layout.dialog_report3);

                    TextView ok = dialog.findViewById(R.id.ok);
                    ok.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));

                    final ListView transactionDesc = (ListView) dialog.findViewById(R.id.transaction_desc);

                    // The parsed array is copied into one ArrayList, which both the detail adapter
                    // and the shared text read.
                    final List<TransactionLogBean> list = new ArrayList<>(Arrays.asList(logBeans));
                    TransactionLogDetailAdapter adapter = new TransactionLogDetailAdapter(getActivity(), R.layout.row_transactionloglist, list);
                    transactionDesc.setAdapter(adapter);

                    final AnsarButton share = dialog.findViewById(R.id.share);
                    share.setText(getString(R.string.share_text));
                    share.setBackground(R.attr.background_rect9);

                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AppUtils.shareText(getActivity(), getString(R.string.report), AppUtils.buildTransactionLogText(list));
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    final LinearLayout layout = dialog.findViewById(R.id.shareLayout);
                    final ImageView watermark = dialog.findViewById(R.id.watermark);

                    final AnsarButton shareScreenshot = dialog.findViewById(R.id.share_screenshot);
                    shareScreenshot.setText(getString(R.string.share_screenshot));
                    shareScreenshot.setBackground(R.attr.background_rect9);

                    shareScreenshot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Before the capture, the button row is hidden and the watermark
                            // shown, so the screenshot leaves out the buttons and includes the
                            // watermark.
                            layout.setVisibility(View.GONE);
                            watermark.setVisibility(View.VISIBLE);

                            // The captured bitmap is saved to the cache, and the resulting Uri is
                            // what gets shared.
                            Bitmap bitmap = AppUtils.captureDialogScreenshot(getActivity(), dialog);

                            Uri bmpUri = AppUtils.saveBitmapToCache(getActivity(), bitmap);

                            AppUtils.shareImageUri(getActivity(), bmpUri);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                } catch (Exception e) {

                    // Fallback dialog for descriptions that are not a bean array. It shows the raw
                    // description and splits the stored date at its newline into a date field and
                    // a time field.
                    final Dialog dialog2 = AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);

                    final AnsarTextView transactionDesc = dialog2.findViewById(R.id.transaction_desc);
                    transactionDesc.setText(item.getDescription());
                    transactionDesc.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                    AnsarButton share = dialog2.findViewById(R.id.share);
                    share.setText(getString(R.string.share));
                    share.setIcon(R.drawable.share);

                    share.setBackground(R.attr.background_rect9);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared text appends the unsplit date, so the time follows on its
                            // own line.
                            String text = item.getDescription() + "\n" + item.getDate();

                            AppUtils.shareText(getActivity(), getString(R.string.report), text);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    String date = item.getDate();
                    AnsarTextView rowTitle = dialog2.findViewById(R.id.date_tv);
                    rowTitle.setText(date.split("\n")[0]);
                    rowTitle.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                    AnsarTextView rowTitle2 = dialog2.findViewById(R.id.amount);
                    rowTitle2.setText("ساعت:");

                    AnsarTextView rowDetail2 = dialog2.findViewById(R.id.amount_tv);
                    rowDetail2.setText(date.split("\n")[1]);
                    rowDetail2.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                }
            }
        });

        // The no-data view and the progress bar are hidden from the start, so an empty result
        // shows as a blank list.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // listView is assigned above before this call, which matters because the UI-thread step of
        // loadLogs uses it.
        loadLogs();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission helper. On a matching request code, it opens the
        // PDF dialog, the denied dialog or a short notice.
        TransactionLogPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onRetry() {
        loadLogs();
    }
}
