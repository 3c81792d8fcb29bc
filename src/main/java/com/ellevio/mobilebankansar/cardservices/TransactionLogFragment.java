/*
 * Hosts four transaction-log pages in a ViewPager, with a search box and two menu actions.
 * setupPager builds the child fragments and keeps them in fields. onPosition, the tab listener and
 * the search watcher all route calls to whichever page viewPager.getCurrentItem() reports.
 * Selecting a tab reloads that page, and typing two or more characters replaces its rows with a
 * filtered read from the transaction-log DAO. onCreateView runs setupPager before any listener is
 * registered, because every listener dereferences those page fields.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.model.room.TransactionLogRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public final class TransactionLogFragment extends MainBaseFragment implements PositionListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AnsarEditTextView searchEditText;
    private CircularProgress progressBar;

    private ChargeLogFragment chargeFragment;
    private BillLogFragment billFragment;
    private TransactionLogListFragment logFragment;
    private TransferLogFragment transferFragment;

    /**
     * Returns a new list of the rows whose date or normalized description contains text as a
     * plain, case-sensitive substring, and leaves the input list unchanged. An empty input gives
     * an empty result. For example, query "12" keeps any row whose date string has "12" anywhere
     * in it.
     */
    private List<TransactionLogRoom> filterLogs(List<TransactionLogRoom> logs, String text) {
        List<TransactionLogRoom> filtered = new ArrayList<>();
        for (TransactionLogRoom log : logs) {
            // Arabic-form yeh and kaf in the description are replaced by their Persian forms
            // before matching. The query text and the date are compared as they are.
            String description = log.getDescription().replace("ي", "ی").replace("ك", "ک");
            if (log.getDate().contains(text) || description.contains(text)) {
                filtered.add(log);
            }
        }

        return filtered;
    }

    /**
     * The order pages are added here fixes the index every switch in this class relies on: 0
     * charge, 1 bill, 2 list, 3 transfer. Adding or reordering a page means updating onPosition,
     * the tab listener and the search watcher to match.
     */
    private void setupPager(ViewPager pager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());

        chargeFragment = new ChargeLogFragment();
        billFragment = new BillLogFragment();
        logFragment = new TransactionLogListFragment();
        transferFragment = new TransferLogFragment();

        // Titles are added in reverse of their resource numbering, so page 0 carries log_tab4 and
        // page 3 carries log_tab1.
        adapter.addFragment(chargeFragment, getString(R.string.log_tab4));
        adapter.addFragment(billFragment, getString(R.string.log_tab3));
        adapter.addFragment(logFragment, getString(R.string.log_tab2));
        adapter.addFragment(transferFragment, getString(R.string.log_tab1));
        pager.setAdapter(adapter);
        // With four pages, the limit is 3, so no page falls outside the offscreen range and none
        // is torn down when the user swipes away from it. This lets the search watcher and menu
        // actions call into pages that are not visible.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
    }

    @Override
    public void onPosition(int position) {
        // Receives the index of a tapped menu item. Position 0 asks the visible page to clear its
        // logs and position 1 starts its PDF export. Any other position, or a page index outside 0
        // to 3, does nothing.
        switch (position) {
            case 0:
                // The four page classes name the same action differently, so each page index is
                // dispatched to its own method.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        chargeFragment.showClearConfirm();
                        break;

                    case 1:
                        billFragment.showClearConfirm();
                        break;

                    case 2:
                        logFragment.showClearDialog();
                        break;

                    case 3:
                        transferFragment.showClearDialog();
                        break;
                }
                break;

            case 1:
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        chargeFragment.requestPdfExport();
                        break;

                    case 1:
                        billFragment.requestPdfExport();
                        break;

                    case 2:
                        logFragment.exportPdf();
                        break;

                    case 3:
                        transferFragment.startPdfExport();
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_log, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the keyboard for the currently focused view before the page changes.
                AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());

                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Calls onRetry on the newly selected page. In TransactionLogListFragment that
                // reloads the full list from the database, replacing any rows an earlier search
                // had narrowed.
                switch (position) {
                    case 0:
                        chargeFragment.onRetry();
                        break;

                    case 1:
                        billFragment.onRetry();
                        break;

                    case 2:
                        logFragment.onRetry();
                        break;

                    case 3:
                        transferFragment.onRetry();
                        break;
                }
            }
        });

        searchEditText = view.findViewById(R.id.search_edittext);
        searchEditText.setHint(getString(R.string.search));
        searchEditText.setIcon(R.drawable.log_search);
        searchEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = searchEditText.getText();
                // Fewer than two characters, including an emptied box, restores the full list. Two
                // or more filter the current tab's full list, not the rows already narrowed, so a
                // shorter query shows again what a longer one hid.
                if (text.length() < 2) {
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            chargeFragment.onRetry();
                            break;

                        case 1:
                            billFragment.onRetry();
                            break;

                        case 2:
                            logFragment.onRetry();
                            break;

                        case 3:
                            transferFragment.onRetry();
                            break;
                    }
                } else {
                    // Each case reads the page's whole category from the DAO on the UI thread
                    // (TextWatcher callbacks run there), filters it, and hands the result to the
                    // page, which swaps in a new adapter. Typing "ab" and then "abc" therefore
                    // runs two full reads.
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            chargeFragment.setLogs(filterLogs(HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectCharges(), text));
                            break;

                        case 1:
                            billFragment.setLogs(filterLogs(HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectBills(), text));
                            break;

                        case 2:
                            // The list page gets rows from selectLoans, the same query its own
                            // loadLogs uses, so filtering and reloading cover the same set.
                            logFragment.setLogs(filterLogs(HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectLoans(), text));
                            break;

                        case 3:
                            // The fourth tab uses setTransfers instead of setLogs.
                            transferFragment.setTransfers(filterLogs(HamrahBankAnsarApplication.getInstance().getDatabase().transactionLogDao().selectTransfers(), text));
                            break;
                    }
                }

                // Keeps the search box focused with the keyboard up after every change, in both
                // the reload and the filter case.
                searchEditText.focusAndShowKeyboard();
            }
        });

        // Opens on the last tab, the TransferLogFragment page.
        viewPager.setCurrentItem(3);

        AppUtils.applyTabTypeface(tabLayout);

        // Null is passed typed as a BackListener, so the setBackHandler overload taking that type
        // is the one called.
        setBackHandler((BackListener) null);
        setPrimaryIcon(R.drawable.ic_clear);
        setSecondaryIcon(R.drawable.ic_export);
        // Makes this fragment's onPosition the receiver for taps on the two menu icons set just
        // above.
        setMenuListener(this);

        return view;
    }
}
