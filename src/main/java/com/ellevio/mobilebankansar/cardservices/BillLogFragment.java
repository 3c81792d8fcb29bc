/*
 * Lists the bill entries of the stored transaction log and lets the user view, share, clear or
 * export them to PDF. loadLogs queries the log table off the main thread and attaches a new
 * adapter on the activity thread. setLogs replaces that adapter directly, and getLogs reads the
 * rows back from it, or from the table when it holds none. Tapping a row opens a detail dialog
 * whose layout depends on whether the description parses as a JSON array of TransactionLogBean.
 * Export goes through BillPermissionHelper, which calls exportPdf either at once or after
 * onRequestPermissionsResult reports a grant.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public final class BillLogFragment extends MainBaseFragment implements RetryListener {

    /**
     * Set in onCreateView. loadLogs, setLogs and the row click handler all use it, so they need
     * the view to exist first.
     */
    private ListView listView;
    /**
     * Adapter last attached to listView, and the source getLogs prefers for the rows on screen.
     * loadLogs and setLogs replace it rather than updating it.
     */
    private TransactionLogRoomAdapter adapter;

    /**
     * The query and the adapter construction run in TaskRunner's background task. Only setAdapter
     * is posted back to the activity, because views must be touched on its thread.
     */
    private void loadLogs() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                final List<TransactionLogRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectBills();
                adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, list);
                TaskRunner.runOnActivity(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Builds a yes/no confirmation dialog. Its yes handler deletes every stored bill entry, not
     * only the rows on screen, and then reloads the list.
     */
    public void showClearConfirm() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getActivity().getString(R.string.delete_log_title));
        ((AnsarTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.transacation_log_clear_bill));
        AnsarTextView yes = (AnsarTextView) (dialog.findViewById(R.id.yes));
        yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        AnsarTextView no = (AnsarTextView) (dialog.findViewById(R.id.no));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-queries at click time so the delete also covers entries stored after the list
                // was loaded. This query and the delete run on the click's thread; only the reload
                // afterwards runs in the background.
                List<TransactionLogRoom> bills = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectBills();
                HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().delete(bills);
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
     * Replaces the list contents with the given entries. listView must already exist, so this only
     * works after onCreateView.
     */
    public void setLogs(List<TransactionLogRoom> transactionLogRooms) {
        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, transactionLogRooms);
        listView.setAdapter(adapter);
    }

    /**
     * Returns the adapter's items when there is at least one, otherwise queries the bill entries
     * again. So a list that is empty or not yet loaded still exports whatever is stored.
     */
    public List<TransactionLogRoom> getLogs() {
        List<TransactionLogRoom> list = null;
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() != 0)
            list = adapter.getItems();
        else {
            list = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectBills();
        }
        return list;
    }

    /**
     * Below KitKat (API 19) this only shows a version error. Otherwise the helper checks the
     * storage permission and calls exportPdf itself.
     */
    public void requestPdfExport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BillPermissionHelper.requestStoragePermission(this);
        } else {
            AppUtils.showMessageRes(getActivity(), R.string.error_android_version, 1);
        }
    }

    /**
     * Opens the PDF dialog, fills its list with one text block per log entry, and wires its button
     * to write that list to a PDF tagged "bill". Below KitKat it does nothing, matching the check
     * in requestPdfExport.
     */
    public void exportPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);
            AnsarButton ok = (AnsarButton) (dialog.findViewById(R.id.share));
            ok.setText(getString(R.string.create_pdf));
            ok.setIcon(R.drawable.ic_export);
            ok.setBackground(R.attr.background_rect9);
            final ListView descList = (ListView) (dialog.findViewById(R.id.transaction_desc));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The export reads the dialog's ListView, so the PDF holds exactly the text
                    // blocks built below.
                    AppUtils.exportListToPdfFile(getActivity(), "bill", descList);
                    AppUtils.dismissDialog(getActivity());
                }
            });


            // A description that is a JSON array of beans becomes one "type: value" line per bean.
            // For example, two beans with types A and B and values 1 and 2 give the block "A:
            // 1\nB: 2\n".
            List<TransactionLogRoom> logs = getLogs();
            List<String> descs = new ArrayList<>();
            for (TransactionLogRoom log : logs) {
                try {
                    // Gson throws on text that is not a JSON array. For a null description it
                    // returns null, which then fails in the loop. Both cases land in the catch.
                    TransactionLogBean[] charge = new com.google.gson.Gson().fromJson(log.getDescription(), TransactionLogBean[].class);
                    String desc = "";
                    for (TransactionLogBean chargeLog : charge) {
                        desc += chargeLog.type.toString() + ": " + chargeLog.value + "\n";
                    }
                    descs.add(desc);
                } catch (Exception e) {
                    // descriptions that are not a JSON list of beans are exported as plain text
                    String desc = "توضیحات: " + log.getDescription() + "\n";
                    // The fallback block has labelled lines for description, date and time. The
                    // stored date must hold the date and the time separated by a newline, because
                    // part 1 is read as the time.
                    String date = log.getDate();
                    desc += "تاریخ: " + date.split("\n")[0] + "\n";
                    desc += "ساعت: " + date.split("\n")[1];
                    descs.add(desc);
                }
            }

            // Each entry adds exactly one block, so this branch is taken only when getLogs
            // returned no entries. In that case the message replaces the dialog, which is
            // dismissed.
            if (descs.size() == 0) {
                AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, 0);
                AppUtils.dismissDialog(getActivity());
            } else {
                // This local adapter shadows the field, so the fragment's list adapter is left
                // unchanged.
                StringListAdapter adapter = new StringListAdapter(getActivity(), R.layout.row_transactionlog_pdf, descs);
                descList.setAdapter(adapter);
            }
        }
    }

    /**
     * Called by the helper when storage access was refused but the system would still show a
     * rationale.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    /**
     * Called by the helper when access was refused and the system reports no rationale to show.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Inflates the shared list layout, hides its empty-state and progress views, wires row taps
     * and starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from whichever adapter is attached now, so it reflects setLogs or
                // the latest loadLogs.
                final TransactionLogRoom item = (TransactionLogRoom) listView.getAdapter().getItem(position);
                try {
                    final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                    // Any exception in this block, including a parse failure or a null
                    // description, switches to the plain-text dialog in the catch.
                    TransactionLogBean[] charges = new com.google.gson.Gson().fromJson(item.getDescription(), TransactionLogBean[].class);
                    reportDialog.setContentView(R.layout.dialog_report3);
                    TextView ok = (TextView) (reportDialog.findViewById(R.id.ok));
                    ok.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    ListView list = (ListView) (reportDialog.findViewById(R.id.transaction_desc));
                    // Kept in a final list so the share handler builds its text from the same
                    // beans the dialog shows.
                    final ArrayList<TransactionLogBean> details = new ArrayList<>(Arrays.asList(charges));
                    TransactionLogDetailAdapter adapter = new TransactionLogDetailAdapter(getActivity(), R.layout.row_transactionloglist, details);
                    list.setAdapter(adapter);
                    AnsarButton share = (AnsarButton) reportDialog.findViewById(R.id.share);
                    share.setText(getString(R.string.share_text));
                    share.setBackground(R.attr.background_rect9);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String desc = AppUtils.buildTransactionLogText(details);

                            AppUtils.shareText(getActivity(), getString(R.string.report), desc);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });


                    final LinearLayout shareLayout = (LinearLayout) reportDialog.findViewById(R.id.shareLayout);
                    final ImageView watermark = (ImageView) reportDialog.findViewById(R.id.watermark);

                    final AnsarButton shareScreenShot = (AnsarButton) reportDialog.findViewById(R.id.share_screenshot);
                    shareScreenShot.setText(getString(R.string.share_screenshot));
                    shareScreenShot.setBackground(R.attr.background_rect9);
                    shareScreenShot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The buttons are hidden and the watermark shown before the capture.
                            // This way the shared image carries the watermark and none of the
                            // controls.
                            shareLayout.setVisibility(View.GONE);
                            watermark.setVisibility(View.VISIBLE);
                            Dialog dialog = Dialog.class.cast(reportDialog);
                            Bitmap screenShot = AppUtils.captureDialogScreenshot(getActivity(), dialog);
                            Uri path = AppUtils.saveBitmapToCache(getActivity(), screenShot);
                            AppUtils.shareImageUri(getActivity(), path);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } catch (Exception e) {
                    // descriptions that are not a JSON list of beans are shown as plain text
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);
                    // The plain-text dialog shows the raw description. It reuses the amount field
                    // for the time, relabelling it with the time label.
                    AnsarTextView desc = (AnsarTextView) (dialog.findViewById(R.id.transaction_desc));


                    desc.setText(item.getDescription());
                    desc.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

                    AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
                    share.setText(getString(R.string.share));
                    share.setIcon(R.drawable.share);
                    share.setBackground(R.attr.background_rect9);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares the description followed by the stored date text, with its
                            // embedded newline.
                            String desc = "";
                            desc += item.getDescription() + "\n";
                            desc += item.getDate();

                            AppUtils.shareText(getActivity(), getString(R.string.report), desc);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                    // The stored date is split on its newline: part 0 is shown as the date and
                    // part 1 as the time. This code is outside the try, so the date must contain a
                    // newline.
                    String date = item.getDate();
                    AnsarTextView date_tv = (AnsarTextView) (dialog.findViewById(R.id.date_tv));
                    date_tv.setText(date.split("\n")[0]);
                    date_tv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                    ((AnsarTextView) (dialog.findViewById(R.id.amount))).setText("ساعت:");
                    AnsarTextView amount_tv = (AnsarTextView) (dialog.findViewById(R.id.amount_tv));
                    amount_tv.setText(date.split("\n")[1]);
                    amount_tv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                }
            }
        });
        (v.findViewById(R.id.no_data)).setVisibility(View.GONE);
        (v.findViewById(R.id.progressbar)).setVisibility(View.GONE);
        // The first load runs only after listView is assigned, which the background task's
        // setAdapter relies on.
        loadLogs();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can match its request code and continue or abandon the export.
        BillPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onRetry() {
        // A retry simply re-runs the background query.
        loadLogs();
    }
}
