/*
 * Lists the card-service entries of the transaction log and lets the user narrow them by type,
 * search them and clear them. Tapping an entry opens a detail dialog that can be shared as text or
 * as an image. Three lists are kept: transactionLogs holds the rows from the last read,
 * filteredLogs holds the result of the last type filter, and the adapter holds the rows on screen.
 * filter and the search box both rebuild the adapter through showTransactions, and the search
 * always starts from filteredLogs. onPosition, registered through setMenuListener, opens the type
 * dialog for position 0 and the clear dialog for position 1.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogDetailAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogRoomAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.TransactionLogType;
import com.ellevio.mobilebankansar.model.room.TransactionLogRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final public class CardServiceTransactionLogFragment extends BaseFragment implements PositionListener {


    private ListView listView;
    /**
     * Rows from the last database read, or the list on screen when currentTransactionLogs returns
     * that instead. Resetting the type filter and short searches both return to this list.
     */
    private List<TransactionLogRoom> transactionLogs;
    /**
     * Base list for the text search: the result of the last applied type filter.
     */
    private List<TransactionLogRoom> filteredLogs;
    private AnsarEditTextView searchEditText;
    /**
     * Adapter of the list currently shown. showTransactions replaces it on each call, and
     * currentTransactionLogs reads its items.
     */
    private TransactionLogRoomAdapter adapter;
    /**
     * Spinner position of the last applied type filter, used to preselect the same entry when the
     * dialog opens again.
     */
    private int filterIndex = 0;

    /**
     * Sets the screen title after 100 milliseconds through a Handler bound to the calling thread's
     * looper. When called from onCreateView, that looper is the main thread's.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    public void showClearDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        AnsarTextView deleteTitle = (AnsarTextView) dialog.findViewById(R.id.delete_title);
        deleteTitle.setText(getActivity().getString(R.string.delete_log_title));
        AnsarTextView deleteDesc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
        deleteDesc.setText(getString(R.string.transacation_log_clear_card_services));
        AnsarTextView yes = (AnsarTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
        AnsarTextView no = (AnsarTextView) dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs on the main thread inside the click handler: all card-service
                // rows are selected and passed to delete together.
                final List<TransactionLogRoom> roomList = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectCardServices();
                HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().delete(roomList);
                // Queries the database again so the deleted rows are no longer listed.
                transactionLogs = HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectCardServices();
                // Resetting filteredLogs keeps later searches from running over rows that no
                // longer exist.
                filteredLogs = transactionLogs;
                showTransactions(transactionLogs);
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
     * Keeps the rows whose description contains the chosen entry's text, with a case-sensitive
     * match. The first spinner entry, the same literal added in onPosition, shows every row
     * instead. Example: choosing the CHARGE entry keeps rows whose description includes
     * TransactionLogType.CHARGE.toString().
     */
    public void filter(String filter, int position) {
        filterIndex = position;
        if (filter.equals("همه")) {
            filteredLogs = transactionLogs;
            showTransactions(transactionLogs);
        } else {
            List<TransactionLogRoom> items = new ArrayList<>();
            for (TransactionLogRoom room : transactionLogs) {
                if (room.getDescription().contains(filter)) {
                    items.add(room);
                }
            }
            filteredLogs = items;
            showTransactions(items);
        }
    }

    public void showTransactions(List<TransactionLogRoom> items) {
        // A new adapter is built on every call rather than updating the old one, so the field
        // always matches what is on screen.
        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, items);
        listView.setAdapter(adapter);
        listView.requestFocus();
    }

    /**
     * Returns the rows on screen when the adapter holds at least one, and otherwise reads the
     * card-service rows from the database. The adapter field outlives the view, so onCreateView on
     * a recreated view starts from the last shown list, which may be a filtered or searched
     * subset.
     */
    public List<TransactionLogRoom> currentTransactionLogs() {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() != 0) {
            return adapter.getItems();
        }
        return HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectCardServices();
    }

    @Override
    public void onPosition(int position) {
        switch (position) {
            case 0:
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_filter, true);
                final AnsarSpinnerView spinner = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
                spinner.setIcon(R.drawable.loan_status);
                spinner.setText(getString(R.string.type));
                // The order here fixes the positions that filterIndex stores and setSelection
                // restores: position 0 is the show-all entry, and positions 1 to 8 follow the type
                // list below.
                List<String> names = new ArrayList<>();
                names.add("همه");
                names.add(TransactionLogType.CARD_TRN.toString());
                names.add(TransactionLogType.CHARGE.toString());
                names.add(TransactionLogType.BILL.toString());
                names.add(TransactionLogType.CHARITY.toString());
                names.add(TransactionLogType.LOAN.toString());
                names.add(TransactionLogType.BILL_FINE.toString());
                names.add(TransactionLogType.DATA.toString());
                names.add(TransactionLogType.BLOCK_CARD.toString());
                StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, names);
                spinner.setAdapter(adapter);
                spinner.setSelection(filterIndex);
                AnsarButton exitYes = (AnsarButton) dialog.findViewById(R.id.exitYes);
                exitYes.setText(getString(R.string.confirm));
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected entry's text and its position go to filter together, so the
                        // text match and the stored index stay in step.
                        String key = (String) spinner.getSelectedItem();
                        filter(key, spinner.getSelectedItemPosition());
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                break;
            case 1:
                showClearDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_service_transaction_log, container, false);
        showTitleDelayed(getString(R.string.card_services_tab9));

        listView = (ListView) view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TransactionLogRoom item = (TransactionLogRoom) listView.getAdapter().getItem(position);
                try {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                    // Entries written as a JSON array of TransactionLogBean get the itemised
                    // dialog. Any exception thrown while parsing or building it, such as one from
                    // a description that isn't such JSON, falls through to the plain dialog in the
                    // catch block.
                    TransactionLogBean[] logs = new com.google.gson.Gson().fromJson(item.getDescription(), TransactionLogBean[].class);
                    TextView ok = (TextView) dialog.findViewById(R.id.ok);
                    ok.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.green2));
                    // This local listView is the dialog's list, and inside this block it hides the
                    // fragment's field of the same name.
                    ListView listView = (ListView) dialog.findViewById(R.id.transaction_desc);
                    final ArrayList<TransactionLogBean> beans = new ArrayList<>(Arrays.asList(logs));
                    TransactionLogDetailAdapter adapter = new TransactionLogDetailAdapter(getActivity(), R.layout.row_transactionloglist, beans);
                    listView.setAdapter(adapter);
                    AnsarButton shareButton = (AnsarButton) dialog.findViewById(R.id.share);
                    shareButton.setText(getString(R.string.share_text));
                    shareButton.setBackground(R.attr.background_rect9);
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String reportText = AppUtils.buildTransactionLogText(beans);
                            AppUtils.shareText(getActivity(), getString(R.string.report), reportText);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                    final LinearLayout shareLayout = (LinearLayout) dialog.findViewById(R.id.shareLayout);
                    final ImageView watermark = (ImageView) dialog.findViewById(R.id.watermark);

                    AnsarButton shareScreenshotButton = (AnsarButton) dialog.findViewById(R.id.share_screenshot);
                    shareScreenshotButton.setText(getString(R.string.share_screenshot));
                    shareScreenshotButton.setBackground(R.attr.background_rect9);
                    shareScreenshotButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The share buttons are hidden and the watermark is shown before
                            // capture, so the image holds the report with the watermark and
                            // without the buttons.
                            shareLayout.setVisibility(View.GONE);
                            watermark.setVisibility(View.VISIBLE);
                            Dialog screenDialog = Dialog.class.cast(dialog);
                            // The capture is saved to the cache and shared by its Uri, and then
                            // the dialog is dismissed.
                            Bitmap bitmap = AppUtils.captureDialogScreenshot(getActivity(), screenDialog);
                            Uri uri = AppUtils.saveBitmapToCache(getActivity(), bitmap);
                            AppUtils.shareImageUri(getActivity(), uri);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } catch (Exception ex) {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);
                    AnsarTextView textView = (AnsarTextView) dialog.findViewById(R.id.transaction_desc);
                    textView.setText(item.getDescription());
                    textView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                    AnsarButton shareButton = (AnsarButton) dialog.findViewById(R.id.share);
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Plain entries are shared as their description followed by the date
                            // on a new line.
                            String reportText = item.getDescription() + "\n" + item.getDate();
                            AppUtils.shareText(getActivity(), getString(R.string.report), reportText);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                    // The date must hold a date and a time separated by a newline: the first part
                    // fills the date field and the second the time field. A date without a newline
                    // makes the index 1 lookup throw, and nothing here catches it.
                    String date = item.getDate();
                    AnsarTextView dateTv = (AnsarTextView) dialog.findViewById(R.id.date_tv);
                    dateTv.setText(date.split("\n")[0]);
                    dateTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                    AnsarTextView timeLabel = (AnsarTextView) dialog.findViewById(R.id.amount);
                    timeLabel.setText("ساعت:");
                    AnsarTextView timeTv = (AnsarTextView) dialog.findViewById(R.id.amount_tv);
                    timeTv.setText(date.split("\n")[1]);
                    timeTv.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
                }
            }
        });

        searchEditText = (AnsarEditTextView) view.findViewById(R.id.search_edittext);
        searchEditText.setHint(getString(R.string.search));
        searchEditText.setIcon(R.drawable.log_search);
        searchEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fewer than two characters restores the full list. Longer text matches against
                // either date or description among the items of the active type filter. Results
                // therefore narrow from any active type filter, not from an earlier search.
                String text = searchEditText.getText();
                if (text.length() < 2) {
                    // Resetting filteredLogs also drops the active type filter, so a later search
                    // of two or more characters runs over every row.
                    filteredLogs = transactionLogs;
                    showTransactions(transactionLogs);
                } else {
                    // The result is shown but not stored in filteredLogs. Example: if a type
                    // filter leaves 5 rows, typing ab searches those 5, and typing abc searches
                    // the same 5 again.
                    List<TransactionLogRoom> list = filteredLogs;
                    List<TransactionLogRoom> result = new ArrayList<>();
                    for (TransactionLogRoom log : list) {
                        if (log.getDate().contains(text) || log.getDescription().contains(text)) {
                            result.add(log);
                        }
                    }
                    showTransactions(result);
                }
                // showTransactions moves focus to the list, so focus and the keyboard are returned
                // to the search box after each change.
                searchEditText.focusAndShowKeyboard();
            }
        });

        // Reads the starting list and makes it the base for both filtering and searching before
        // the first display.
        transactionLogs = currentTransactionLogs();
        filteredLogs = transactionLogs;
        showTransactions(transactionLogs);

        setPrimaryIcon(R.drawable.ic_filter);
        setSecondaryIcon(R.drawable.ic_clear);
        // Registers onPosition as the handler for the menu actions whose icons are set just above.
        setMenuListener(this);
        // Back navigation replaces this screen with CardServiceFragment under the card services
        // title.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });

        return view;
    }

}
