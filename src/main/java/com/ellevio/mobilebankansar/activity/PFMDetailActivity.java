/*
 * Shows one deposit's transactions as a pie chart and an expandable list, grouped by their
 * category in the app's Room database. loadTransactions builds the groups on a background thread,
 * swaps them in on the UI thread and reapplies the saved filter through filterByType, which hands
 * the matching groups to populateChart. The two action bar icons report positions through
 * PositionListener to onPosition, which opens either the category dialog or the filter dialog.
 * Adding, deleting or reassigning categories writes to the database, and every path that changes
 * which category a transaction belongs to calls loadTransactions so the chart and list are
 * rebuilt.
 */
package com.ellevio.mobilebankansar.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PfmCategoryAdapter;
import com.ellevio.mobilebankansar.adapter.PfmCategoryTransactionAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.PfmCategoryListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.PFM;
import com.ellevio.mobilebankansar.model.PFMTransaction;
import com.ellevio.mobilebankansar.model.room.PFMCategoryRoom;
import com.ellevio.mobilebankansar.model.room.TransactionRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Activity for a single deposit. It is its own PositionListener for the menu icons and its own
 * PfmCategoryListener for row actions in the category and transaction adapters.
 */
public final class PFMDetailActivity extends BaseVoiceActivity implements PositionListener, PfmCategoryListener {
    private PieChart chart;
    private PFM pfm;
    private AnsarTextView titleView;
    private CircularProgress progressBar;
    /**
     * Current category groups, each holding a category, its transactions and their summed size.
     * loadTransactions replaces the whole list, and with the ALL filter populateChart prunes it in
     * place.
     */
    private List<PFMTransaction> transactions = new ArrayList<>();
    private ListView transactionList;
    /**
     * Index chosen in the filter dialog: 0 ALL, 1 IN, 2 OUT, 3 UNKNOWN. It is kept between reloads
     * so edits don't reset the filter.
     */
    private int filterPosition = 0;
    private Toolbar toolbar;
    /**
     * Receives taps on the two menu icons. onCreate sets it to this activity, and it stays null
     * until then.
     */
    protected PositionListener listener;
    private ImageView firstMenuIcon;
    private ImageView secondMenuIcon;
    private ViewGroup actionBarView;
    private AnsarTextView subtitleView;
    /**
     * One animation shared by both menu icons. It fades an icon from full to half opacity on each
     * tap.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.5f);

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes a category chosen from the category dialog's rows. The database work runs off the UI
     * thread, and only the reload is posted back.
     */
    @Override
    public void onCategorySelected(PFMCategoryRoom category) {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                PFMCategoryRoom unknownCategory = HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().selectUnknownCategory();
                // Without an unknown category there is nowhere to move the transactions, so
                // nothing is changed or deleted.
                if (unknownCategory == null) {
                    return;
                }
                // Move the category's transactions to the unknown category before deleting it
                List<TransactionRoom> defaultTransactions = HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().selectByPfmCategory(category.getId());
                // The move has to come first because loadTransactions only groups transactions
                // whose category id matches an existing category. Any transaction left pointing at
                // the deleted id would drop out of the chart and list.
                for (TransactionRoom transactionRoom : defaultTransactions) {
                    transactionRoom.setPfm_id(unknownCategory.getId());
                    HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().update(transactionRoom);
                }
                HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().delete(category);
                // loadTransactions changes the progress bar's visibility, so it must run on the UI
                // thread.
                TaskRunner.runOnUiThread(PFMDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        loadTransactions();
                    }
                });
            }
        });
    }

    /**
     * Opens a dialog that assigns a category to one transaction. The spinner offers only
     * categories whose type matches the sign of the amount.
     */
    @Override
    public void onTransactionSelected(TransactionRoom transaction) {
        Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_filter, true);
        AnsarButton exitYes = (AnsarButton) dialog.findViewById(R.id.exitYes);
        TextView cleardataTitle = (TextView) dialog.findViewById(R.id.cleardataTitle);
        ImageView imageView48 = (ImageView) dialog.findViewById(R.id.imageView48);
        imageView48.setImageResource(R.drawable.pfm_add);
        cleardataTitle.setText(getString(R.string.pfm_add_category));
        final AnsarSpinnerView spinnerView = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
        spinnerView.setIcon(R.drawable.loan_status);
        spinnerView.setText(getString(R.string.type));
        List<PFMCategoryRoom> categories = new ArrayList<>();
        // An amount such as "-15000" starts with "-" and gets the OUT categories. Any other text
        // gets the IN categories, so UNKNOWN categories are never offered here.
        categories.addAll(transaction.getAmount().startsWith("-") ? HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.OUT.name()) : HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.IN.name()));
        PfmCategoryAdapter adapterSpinner = new PfmCategoryAdapter(this, R.layout.row_spinner, categories);
        spinnerView.setAdapter(adapterSpinner);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PFMCategoryRoom category = (PFMCategoryRoom) parent.getItemAtPosition(position);
                // Selection events only log. The confirm button saves the selected category.
                AppUtils.logDebug("onItemSelected id =  " + category.getId());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Preselects the first category, so confirming without touching the spinner assigns that
        // one.
        spinnerView.setSelection(0);
        exitYes.setText(getString(R.string.confirm));
        exitYes.setIcon(R.drawable.confirm);
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = spinnerView.getSelectedItemPosition();
                // getSelectedItemPosition gives -1 when nothing is selected, for example when the
                // category list is empty. In that case nothing is written, but the reload and
                // dismiss still run.
                if (position >= 0) {
                    transaction.setPfm_id(categories.get(position).getId());
                    HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().update(transaction);
                }
                // The reload rebuilds the groups and the chart so they reflect the category
                // written above.
                loadTransactions();
                AppUtils.dismissDialog(PFMDetailActivity.this);
            }
        });
    }

    /**
     * Same dialog and save path as onTransactionSelected, with a different title. The chosen
     * category again comes only from the spinner's position in the list built below.
     */
    @Override
    public void onTransactionCategorized(TransactionRoom transaction, PFMCategoryRoom category) {
        Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_filter, true);
        AnsarButton exitYes = (AnsarButton) dialog.findViewById(R.id.exitYes);
        TextView cleardataTitle = (TextView) dialog.findViewById(R.id.cleardataTitle);
        ImageView imageView48 = (ImageView) dialog.findViewById(R.id.imageView48);
        imageView48.setImageResource(R.drawable.pfm_add);
        cleardataTitle.setText(getString(R.string.pfm_change_category));
        final AnsarSpinnerView spinnerView = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
        spinnerView.setIcon(R.drawable.loan_status);
        spinnerView.setText(getString(R.string.type));
        List<PFMCategoryRoom> categories = new ArrayList<>();
        // Same sign rule as onTransactionSelected: a leading "-" selects OUT categories, and
        // anything else selects IN.
        categories.addAll(transaction.getAmount().startsWith("-") ? HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.OUT.name()) : HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.IN.name()));

        PfmCategoryAdapter adapterSpinner = new PfmCategoryAdapter(this, R.layout.row_spinner, categories);
        spinnerView.setAdapter(adapterSpinner);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PFMCategoryRoom category = (PFMCategoryRoom) parent.getItemAtPosition(position);
                AppUtils.logDebug("onItemSelected id =  " + category.getId());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerView.setSelection(0);
        exitYes.setText(getString(R.string.confirm));
        exitYes.setIcon(R.drawable.confirm);
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position indexes the same list that backs the spinner adapter, so the id
                // written is the id of the row the user sees.
                int position = spinnerView.getSelectedItemPosition();
                if (position >= 0) {
                    transaction.setPfm_id(categories.get(position).getId());
                    HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().update(transaction);
                }
                loadTransactions();
                AppUtils.dismissDialog(PFMDetailActivity.this);
            }
        });
    }

    /**
     * Narrows the groups to one category type and hands them to populateChart, which also sets the
     * chart title from that type.
     */
    private void filterByType(PFMCategoryRoom.Type type) {
        List<PFMTransaction> finalTransactions = new ArrayList<>();
        if (type == PFMCategoryRoom.Type.ALL) {
            // ALL passes the activity's own list, not a copy, so the pruning in populateChart
            // edits this.transactions directly. Every other type gets a fresh list.
            finalTransactions = transactions;
        } else {
            for (PFMTransaction pfmTransaction : transactions) {
                // Matching is by category type. For example, the UNKNOWN filter keeps only groups
                // whose category has type UNKNOWN.
                if (pfmTransaction.getCategory().getType() == type) {
                    finalTransactions.add(pfmTransaction);
                }
            }
        }
        populateChart(finalTransactions, type);
    }

    /**
     * Turns groups into one pie slice and one list row each, in the same order. All view updates
     * are deferred to a single UI-thread runnable.
     */
    private void populateChart(List<PFMTransaction> transactions, final PFMCategoryRoom.Type type) {
        PieData pieData;
        final PfmCategoryTransactionAdapter transactionAdapter;
        // Removes groups that have no transactions, so they get neither a zero-size slice nor an
        // empty row. The removal is made on the list that was passed in.
        for (Iterator<PFMTransaction> iterator = transactions.iterator(); iterator.hasNext(); ) {
            PFMTransaction t = iterator.next();
            if (t.getTransactions().size() == 0) {
                iterator.remove();
            }
        }
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int index = 0;
        for (PFMTransaction transaction : transactions) {
            // A category with an empty color string uses the theme's yellow3. Otherwise the stored
            // string, such as "#3366CC", is parsed.
            colors.add(transaction.getCategory().getColor().length() == 0 ? AppUtils.getThemeAttrValue(this, R.attr.yellow3) : Color.parseColor(transaction.getCategory().getColor()));
            // The slice value is the group's total and the x index is its position. With
            // usePercentValues on, totals of 300000 and 100000 are drawn as 75 and 25 percent.
            Entry entry = new Entry(transaction.getTotal_amount(), index);
            // The group is attached to the entry so the chart's selection listener can recover its
            // title and total.
            entry.setData(transaction);
            entries.add(entry);
            // One empty label per entry keeps labels and entries equal in number while leaving
            // slices without label text.
            labels.add("");
            index++;
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setDrawValues(true);
        dataSet.setValueTypeface(AppUtils.getSansTypeface(this));
        dataSet.setValueTextColor(AppUtils.getThemeAttrValue(this, R.attr.white_text));
        dataSet.setValueTextSize(12f);
        pieData = new PieData(labels, dataSet);
        pieData.setDrawValues(true);
        pieData.setValueTypeface(AppUtils.getSansTypeface(this));
        pieData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values arrive as percentages and are cut to whole numbers, so 33.7 is shown as
                // "%33".
                return "%" + String.format(Locale.US, "%d", (int) value);
            }
        });
        pieData.setValueTextColor(AppUtils.getThemeAttrValue(this, R.attr.white_text));
        pieData.setValueTextSize(12f);
        // Passing this as the listener lets row actions call back into onTransactionSelected and
        // onTransactionCategorized.
        transactionAdapter = new PfmCategoryTransactionAdapter(this, R.layout.row_pfmtransaction, transactions, this);
        // View changes are posted to the UI thread because this may be called from a background
        // thread.
        TaskRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                // The title is a fixed prefix followed by the type's toString. Hiding the progress
                // bar here ends the spinner that loadTransactions showed.
                titleView.setText("نمودار " + type.toString());
                progressBar.setVisibility(View.GONE);
                // Wraps the row adapter so that tapping the row's toggle view slides its
                // expandable view open, with the arrow view as the indicator.
                transactionList.setAdapter(new com.tjerkw.slideexpandable.library.SlideExpandableListAdapter(transactionAdapter, R.id.toggle, R.id.expandable, R.id.arrow));
                chart.setData(pieData);
                chart.invalidate();
                // Replays the slice animation over 1000 ms each time data is set.
                chart.animateX(1000);
            }
        });
    }

    /**
     * Reloads the deposit's transactions and regroups them by category. It shows the progress bar
     * right away, and populateChart hides it again.
     */
    private void loadTransactions() {
        // Groups are built into a new list and swapped in on the UI thread, so old groups are never
        // merged with the new ones.
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // Reads every PFM transaction of this deposit once. The category loop below then
                // scans this list once per category.
                List<TransactionRoom> allPfmDeposit = HamrahBankAnsarApplication.getInstance().getDatabase().transactionDao().selectForPfm(pfm.getDeposit_number());
                final List<PFMTransaction> loaded = new ArrayList<>();
                for (PFMCategoryRoom category : HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().select()) {
                    List<TransactionRoom> transactions = new ArrayList<>();
                    long totalAmount = 0L;
                    for (TransactionRoom transaction : allPfmDeposit) {
                        if (category.getId() == transaction.getPfm_id()) {
                            transactions.add(transaction);
                            // Each amount is parsed from its digits. The next line adds the
                            // absolute value, so for example amounts of 5000 and -2000 in one
                            // category give a total of 7000.
                            long single = Long.parseLong(AppUtils.extractDigits(transaction.getAmount()));
                            totalAmount += (single < 0) ? -single : single;
                        }
                    }
                    // Categories with no transactions for this deposit get no group at all. A
                    // newly added category only appears once a transaction is assigned to it.
                    if (transactions.size() == 0) continue;
                    PFMTransaction pfmTransaction = new PFMTransaction();
                    pfmTransaction.setCategory(category);
                    pfmTransaction.setTotal_amount(totalAmount);
                    pfmTransaction.setTransactions(transactions);
                    loaded.add(pfmTransaction);
                }
                // Swapping the list and filtering on the UI thread means the filter and chart
                // always read a fully built list.
                TaskRunner.runOnUiThread(PFMDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        PFMDetailActivity.this.transactions = loaded;
                        // The case order must match the order of types listed in showFilterDialog,
                        // since both read filterPosition as the same index.
                        switch (filterPosition) {
                            case 0:
                                filterByType(PFMCategoryRoom.Type.ALL);
                                break;
                            case 1:
                                filterByType(PFMCategoryRoom.Type.IN);
                                break;
                            case 2:
                                filterByType(PFMCategoryRoom.Type.OUT);
                                break;
                            case 3:
                                filterByType(PFMCategoryRoom.Type.UNKNOWN);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists the categories that can be managed, with a link to add a new one. Deleting goes
     * through the adapter's row action to onCategorySelected.
     */
    private void showCategoriesDialog() {
        Dialog dialog;
        dialog = AppUtils.createDialog(this, R.layout.dialog_pfm_categories, true);
        ListView categoriesList = (ListView) dialog.findViewById(R.id.listview);
        List<PFMCategoryRoom> selectedCategories = HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().select();
        // Hide the unknown category from the list
        for (Iterator<PFMCategoryRoom> iterator = selectedCategories.iterator(); iterator.hasNext(); ) {
            PFMCategoryRoom category = iterator.next();
            // The loop stops at the first UNKNOWN match, so only one unknown category is hidden.
            if (category.getType() == PFMCategoryRoom.Type.UNKNOWN) {
                iterator.remove();
                break;
            }
        }
        PfmCategoryAdapter pfmCategoryAdapter = new PfmCategoryAdapter(this, R.layout.row_pfm_category, selectedCategories);
        // The adapter gets the dialog and this activity so its row actions can close the dialog
        // and call onCategorySelected.
        pfmCategoryAdapter.setDialog(dialog);
        pfmCategoryAdapter.setActions(this);
        categoriesList.setAdapter(pfmCategoryAdapter);
        TextView addCategory = (TextView) dialog.findViewById(R.id.add_category);
        addCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dismissDialog(PFMDetailActivity.this);
                // The list dialog is closed before the add dialog opens, so only one of them shows
                // at a time.
                showAddCategoryDialog();
            }
        });
    }

    /**
     * Collects a title, a type and a color for a new category and inserts it. It does not reload,
     * which leaves the chart unchanged because loadTransactions skips categories without
     * transactions.
     */
    private void showAddCategoryDialog() {
        Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_pfm_add_category, true);
        AnsarSpinnerView spinnerView = (AnsarSpinnerView) dialog.findViewById(R.id.category_spinner);
        spinnerView.setIcon(R.drawable.loan_status);
        spinnerView.setText(getString(R.string.type));
        List<String> types = new ArrayList<>();
        types.add(PFMCategoryRoom.Type.IN.toString());
        types.add(PFMCategoryRoom.Type.OUT.toString());
        StringAdapter adapterSpinner = new StringAdapter(this, R.layout.row_spinner, types);
        spinnerView.setAdapter(adapterSpinner);
        spinnerView.setSelection(0);
        final AnsarEditTextView categoryTitle = (AnsarEditTextView) dialog.findViewById(R.id.name);
        categoryTitle.setIcon(R.drawable.pfm_name);
        categoryTitle.setHint(getString(R.string.pfm_new_category));
        categoryTitle.setMax(50);
        final ColorSeekBar colorBar = (ColorSeekBar) dialog.findViewById(R.id.color_seek_bar);
        final AnsarButton exitYes = (AnsarButton) dialog.findViewById(R.id.exitYes);
        exitYes.setText(getString(R.string.pfm_add_category));
        exitYes.setIcon(R.drawable.confirm);
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty title shows an error and leaves the dialog open, and nothing is
                // inserted.
                if (categoryTitle.getText().length() == 0) {
                    categoryTitle.setError(getString(R.string.error_empty));
                } else {
                    // Masking keeps only the RGB bits, so a color of 0xFF3366CC is stored as
                    // "#3366CC", the form populateChart later parses.
                    String hexColor = String.format("#%06X", (0xFFFFFF & colorBar.getColor()));
                    PFMCategoryRoom.Type selectedType = PFMCategoryRoom.Type.UNKNOWN;
                    // Positions follow the types list above: 0 is IN and 1 is OUT. Any other
                    // position, such as -1, keeps UNKNOWN.
                    switch (spinnerView.getSelectedItemPosition()) {
                        case 0:
                            selectedType = PFMCategoryRoom.Type.IN;
                            break;
                        case 1:
                            selectedType = PFMCategoryRoom.Type.OUT;
                            break;
                        default:
                            break;
                    }
                    PFMCategoryRoom newCategory = new PFMCategoryRoom(categoryTitle.getText(), selectedType.name(), hexColor);
                    HamrahBankAnsarApplication.getInstance().getDatabase().pfmCategoryDao().insert(newCategory);
                    AppUtils.showMessageRes(PFMDetailActivity.this, R.string.pfm_category_added, Toast.LENGTH_SHORT);
                    AppUtils.dismissDialog(PFMDetailActivity.this);
                }
            }
        });
    }

    /**
     * Picks which category type the chart shows. It filters the groups already loaded, with no
     * database read.
     */
    private void showFilterDialog() {
        Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_filter, true);
        final AnsarSpinnerView spinnerView = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
        spinnerView.setIcon(R.drawable.loan_status);
        spinnerView.setText(getString(R.string.type));
        List<String> types = new ArrayList<>();
        types.add(PFMCategoryRoom.Type.ALL.toString());
        types.add(PFMCategoryRoom.Type.IN.toString());
        types.add(PFMCategoryRoom.Type.OUT.toString());
        types.add(PFMCategoryRoom.Type.UNKNOWN.toString());
        StringAdapter adapterSpinner = new StringAdapter(this, R.layout.row_spinner, types);
        spinnerView.setAdapter(adapterSpinner);
        // Opens with the current filter selected, so confirming without a change reapplies it.
        spinnerView.setSelection(filterPosition);
        final AnsarButton exitYes = (AnsarButton) dialog.findViewById(R.id.exitYes);
        exitYes.setText(getString(R.string.confirm));
        exitYes.setIcon(R.drawable.confirm);
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the index first lets later reloads, after category edits, reapply the
                // same filter.
                filterPosition = spinnerView.getSelectedItemPosition();
                switch (filterPosition) {
                    case 0:
                        filterByType(PFMCategoryRoom.Type.ALL);
                        break;
                    case 1:
                        filterByType(PFMCategoryRoom.Type.IN);
                        break;
                    case 2:
                        filterByType(PFMCategoryRoom.Type.OUT);
                        break;
                    case 3:
                        filterByType(PFMCategoryRoom.Type.UNKNOWN);
                        break;
                    default:
                        break;
                }
                AppUtils.dismissDialog(PFMDetailActivity.this);
            }
        });
    }

    /**
     * Shows the first icon and, on tap, plays the fade and reports position 0. onPosition maps
     * that to the category dialog.
     */
    public void setFirstMenuIcon(int resId) {
        assert firstMenuIcon != null;
        firstMenuIcon.setImageResource(resId);
        firstMenuIcon.setVisibility(View.VISIBLE);
        firstMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null)
                    firstMenuIcon.startAnimation(clickAnimation);
                // Before setListener runs, taps only animate the icon.
                if (listener != null)
                    listener.onPosition(0);
            }
        });
    }

    /**
     * Like setFirstMenuIcon, but it reports position 1, which onPosition maps to the filter
     * dialog.
     */
    public void setSecondMenuIcon(int resId) {

        assert secondMenuIcon != null;
        secondMenuIcon.setImageResource(resId);
        secondMenuIcon.setVisibility(View.VISIBLE);
        secondMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null)
                    secondMenuIcon.startAnimation(clickAnimation);
                if (listener != null)
                    listener.onPosition(1);
            }
        });
    }

    /**
     * Routes menu icon positions: 0 opens the category dialog and 1 opens the filter dialog. Other
     * values are ignored.
     */
    @Override
    public void onPosition(int position) {
        switch (position) {
            case 0:
                showCategoriesDialog();
                break;
            case 1:
                showFilterDialog();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the given enter and exit animations replace the default
        // closing transition.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Hides both menu icons. onCreate calls this before the set methods, which make each icon
     * visible again.
     */
    public void hideMenuIcons() {
        assert firstMenuIcon != null;
        firstMenuIcon.setVisibility(View.GONE);
        assert secondMenuIcon != null;
        secondMenuIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        // The "pfm" extra must be present, because its deposit number is used for the subtitle and
        // by loadTransactions.
        pfm = getIntent().getParcelableExtra("pfm");
        setContentView(R.layout.activity_pfm_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_main, null);
        AnsarTextView actionbarTitle = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(getString(R.string.app_name));
        actionbarTitle.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(pfm.getDeposit_number());
        actionBar.setCustomView(actionBarView);

        titleView = (AnsarTextView) findViewById(R.id.title);
        chart = (PieChart) findViewById(R.id.chart1);
        transactionList = (ListView) findViewById(R.id.listview);
        progressBar = (CircularProgress) findViewById(R.id.progressbar);
        // The progress bar starts hidden, and loadTransactions shows it while data loads.
        progressBar.setVisibility(View.GONE);
        chart.setExtraOffsets(0, 0, 0, 0);
        chart.setDescription("");
        chart.setDrawHoleEnabled(false);
        chart.getLegend().setEnabled(false);
        // Makes slice values percentages of the total, which the formatter in populateChart
        // prints.
        chart.setUsePercentValues(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The data is the group attached in populateChart. The toast shows its category
                // title and its total with thousands separators and the rial label.
                PFMTransaction transaction = (PFMTransaction) e.getData();
                String title = transaction.getCategory().getTitle();
                String amountStr = AppUtils.formatWithThousandsSeparator(transaction.getTotal_amount() + "");
                AppUtils.showMessage(PFMDetailActivity.this, title + "\n" + amountStr + " " + getString(R.string.rial), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Runs after the chart, list, title and progress bar are found, because loading and
        // populateChart use all four.
        loadTransactions();
        ImageView actionbarUp = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        actionbarUp.setImageResource(R.drawable.logo2);
        actionbarUp.setPadding(8, 8, 8, 8);
        firstMenuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        secondMenuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        hideMenuIcons();
        setFirstMenuIcon(R.drawable.ic_list);
        setSecondMenuIcon(R.drawable.ic_filter);
        // Set last, so that from here on icon taps reach onPosition on this activity.
        setListener(this);
    }
}
