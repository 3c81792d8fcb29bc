/*
 * Hosts the deposits screen: a three-tab pager (unsettled, all, selection), a button that adds a
 * deposit after checking the number, and paging of deposit fetches for the chosen status. Fetched
 * pages go into the local database, and refreshAll pushes the shared status string to all three
 * tabs. Paging state lives in offset, pageSize and defaultPageSize. loadDeposits requests a page,
 * and only after a successful fetch do advanceOffset and then updatePageSize run, in that order,
 * so the next request starts where the cache ends. The selection tab asks for more pages through
 * onDismiss and reports selection changes through onConfirm, while menu actions arrive in
 * onPosition.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.PersonTypeArrayAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.DepositStatus;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DepositsFragment extends MainBaseFragment implements RetryListener, ConfirmListener, DismissListener, NavigationListener , PositionListener
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private DepositsAllFragment allFragment;
    private DepositsUnsettledFragment unsettledFragment;
    private DepositsSelectionFragment selectionFragment;
    private CircularProgress progressBar;
    /**
     * Name of a DepositStatus constant, shared by every tab and by the fetch; the filter dialog
     * replaces it with an entry of the deposit_type_value array.
     */
    private String status = DepositStatus.OPEN.name();
    /**
     * Spinner position last picked in the filter dialog.
     */
    private int typeIndex = 0;
    /**
     * Row index where the next fetch starts; advanceOffset and the filter dialog keep it in step
     * with the cached deposits.
     */
    private int offset = 0;
    /**
     * Row count requested by the next fetch; updatePageSize trims it to what remains of the total.
     */
    private int pageSize = 10;
    /**
     * Step added to offset after each successful fetch; updatePageSize sets it to the same value
     * as pageSize.
     */
    private int defaultPageSize = 10;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        // The pager is filled before the tabs are bound to it, so setupWithViewPager creates one
        // tab per child fragment.
        setupViewPager(viewPager);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Only the selection tab (index 2) offers the filter and checkbox actions, and the
                // other two get refresh alone. Each case clears the old items first so icons from
                // the previous tab don't stay.
                switch (position) {
                    case 2: {
                        clearActionItems();
                        setPrimaryIcon(R.drawable.ic_refresh);
                        setSecondaryIcon(R.drawable.ic_filter);
                        setTertiaryIcon(R.drawable.ic_checkbox);
                        break;
                    }
                    case 0:
                    case 1: {
                        clearActionItems();
                        setPrimaryIcon(R.drawable.ic_refresh);
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        // Opens on the all tab (index 1) unless arguments are given; a Bundle without the
        // "position" key yields 0 from getInt, which is the unsettled tab.
        int position = 1;
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        viewPager.setCurrentItem(position);
        AppUtils.applyTabTypeface(tabLayout);
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The add dialog takes a person type from two fixed keys and a deposit number; the
                // number is checked locally before any network call.
                final Dialog addDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_deposit, true);
                AnsarTextView confName = addDialog.findViewById(R.id.delete_title);
                confName.setText(getString(R.string.add_deposit_title));
                final AnsarSpinnerView typeSpinner = addDialog.findViewById(R.id.deposite_type_spinner);
                ArrayList<String> types = new ArrayList<>();
                types.add("ACTUAL");
                types.add("LEGAL");
                PersonTypeArrayAdapter adapter = new PersonTypeArrayAdapter(getActivity(), R.layout.row_spinner, types);
                typeSpinner.setAdapter(adapter);
                typeSpinner.setIcon(R.drawable.deposit_detail_type);
                typeSpinner.setText(getString(R.string.deposit_group));
                final AnsarDepositLoanEditTextView numberView = addDialog.findViewById(R.id.deposit_number);
                numberView.setIcon(R.drawable.deposit_detail_number);
                numberView.setText(getString(R.string.add_deposit_desc));
                final AnsarButton confirmButton = addDialog.findViewById(R.id.yes);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty number does nothing and leaves the dialog open.
                        if (!"".equals(numberView.getValue())) {
                            List<DepositRoom> deposites = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().select();
                            final String value = numberView.getValue();
                            // A number already in the local table, compared ignoring case, is
                            // rejected with an error on the field and is not sent.
                            for (DepositRoom deposit : deposites) {
                                if (deposit.getNumber().equalsIgnoreCase(value)) {
                                    numberView.setError(getString(R.string.error_repeated_deposite_number));
                                    return;
                                }
                            }
                            SharedPreferences securePrefs = HamrahBankAnsarApplication.getInstance().getSecurePreferences();
                            final String customerName = securePrefs.getString("CUSTOMER_NAME", "");
                            String customerNationalNo = "";
                            try {
                                // If the national code can't be read, the exception is only logged
                                // and the dialog stays open with no message to the user.
                                BankService service = BankService.getService(getActivity());
                                customerNationalNo = service.getNationalCode();
                            } catch (Exception e) {
                                AppUtils.logException(e);
                                return;
                            }
                            // Ownership check: the third dash-separated part of the number must
                            // equal the customer's national code. For example, "a-b-X" passes only
                            // when the code is X; a number with fewer than three parts gives null,
                            // which never equals the code, so it is rejected.
                            String[] valueParts = value.split("-");
                            String customerNationalNoInChequeNumber = valueParts.length > 2 ? valueParts[2] : null;
                            if (!customerNationalNo.equals(customerNationalNoInChequeNumber)) {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_add_deposit_not_owner), Toast.LENGTH_LONG);
                                return;
                            }
                            // The loading state is undone on the success and ServiceException
                            // paths: each of those posts, and the final post, call showIcon.
                            confirmButton.showLoadingKeepText();
                            TaskRunner.execute(new BackgroundTask() {
                                @Override
                                public void run() {
                                    try {
                                        BankService service = BankService.getService(getActivity());
                                        // Runs off the UI thread; the selected spinner item is one
                                        // of the two type keys.
                                        service.addDeposit(value, (String) typeSpinner.getSelectedItem(), customerName);
                                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                confirmButton.showIcon();
                                                AppUtils.dismissDialog(getActivity());
                                                // Re-reading every tab makes the new deposit appear
                                                // without another fetch.
                                                refreshAll();
                                            }
                                        });
                                    } catch (final ServiceException se) {
                                        // On a service failure the dialog is closed as well, and
                                        // the server's message is shown.
                                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                            public void run() {
                                                confirmButton.showIcon();
                                                AppUtils.dismissDialog(getActivity());
                                                AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                    // Posted after either outcome, so showIcon runs a second time
                                    // after the success or failure post; an exception other than
                                    // ServiceException leaves the task before reaching this.
                                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            confirmButton.showIcon();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
        setBackHandler(null);
        // Menu actions of the host come back through onPosition.
        setMenuListener(this);
        updateTitle();
        // Fetches the first page only when the cache has no usable total for the current status.
        loadInitialIfNeeded();
        return rootView;
    }


    /**
     * Fetches one page of deposits, or only reports that the cache is complete. The cache counts
     * as complete when the stored total is no larger than the cached row count, so with no total
     * row (total 0) a call without force never fetches. The force flag skips that check and is
     * also passed to the service. The fetch reads the status field, while the cache check and the
     * paging updates use the status argument; every caller in this class passes the field.
     */
    private void loadDeposits(final int offset, final boolean force, final String status) {
        List<DepositRoom> oldDeposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(status);
        final List<DataTotalCountRoom> totalCountRows = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        int oldDepositsTotal = 0;
        if (totalCountRows.size() > 0) {
            oldDepositsTotal = totalCountRows.get(0).getTotalCount();
        }
        AppUtils.logDebug("DepositTab Test =  oldDeposits = " + oldDeposits + "  depositTotalCount = " + oldDepositsTotal);
        AppUtils.logDebug("DepositTab Test =  offset = " + offset + "   depositPageSize = " + pageSize);
        // For example, a stored total of 23 with 23 cached rows only shows the all-updated message
        // unless force is set.
        if ((oldDepositsTotal <= oldDeposits.size()) && !force) {
            AppUtils.showMessageRes(getActivity(), R.string.all_deposites_updated, Toast.LENGTH_LONG);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Blocks scroll-triggered paging in the selection tab until this fetch ends. The flag
            // is cleared whenever the fetch ends, whatever the outcome.
            HamrahBankAnsarApplication.getInstance().setInForeground(true);
            TaskRunner.execute(new BackgroundTask() {
                public void run() {
                    try {
                        // The offset argument was captured on the calling thread, while pageSize
                        // is read from the field when the task runs.
                        BankService.getService(getActivity()).fetchDeposits(DepositsFragment.this.status, offset, pageSize, force);
                        // If the fragment has left its activity, the busy flag is still cleared so
                        // scroll paging is not blocked afterwards.
                        if (getActivity() == null) {
                            HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                refreshAll();
                                AppUtils.showMessageRes(getActivity(), R.string.deposites_updated, Toast.LENGTH_SHORT);
                                // Order matters: advanceOffset must move past the rows just stored
                                // before updatePageSize measures what is left from the new offset.
                                advanceOffset(status);
                                updatePageSize(status);
                                progressBar.setVisibility(View.INVISIBLE);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            }
                        });
                    } catch (final ServiceException se) {
                        HamrahBankAnsarApplication.getInstance().setInForeground(false);
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                AppUtils.showMessage(getActivity(), se.getMessage(), Toast.LENGTH_LONG);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            }
                        });
                    } catch (final RuntimeException re) {
                        // Any other runtime failure clears the flag before it propagates, so a
                        // later scroll can ask again.
                        HamrahBankAnsarApplication.getInstance().setInForeground(false);
                        throw re;
                    }
                }
            });
        }
    }


    /**
     * Builds the tabs in the order unsettled, all, selection; the indexes in onTabSelected and the
     * position argument follow this order. All three report navigation to this fragment, and only
     * the selection tab also reports retry, confirm and dismiss events.
     */
    private void setupViewPager(ViewPager viewPager) {
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        allFragment = new DepositsAllFragment();
        allFragment.setNavigationListener(this);
        unsettledFragment = new DepositsUnsettledFragment();
        unsettledFragment.setNavigationListener(this);
        selectionFragment = new DepositsSelectionFragment();
        selectionFragment.setNavigationListener(this);
        selectionFragment.setRetryListener(this);
        selectionFragment.setConfirmListener(this);
        selectionFragment.setDismissListener(this);
        adapter.addFragment(unsettledFragment, getString(R.string.deposits_tab3));
        adapter.addFragment(allFragment, getString(R.string.deposits_tab2));
        adapter.addFragment(selectionFragment, getString(R.string.deposits_tab1));
        viewPager.setAdapter(adapter);
    }

    /**
     * Moves offset forward by one step once the cache has rows for the status, capped at the
     * stored total. With a total of 23 and steps of 10, offset goes 0, 10, 20, then min(30, 23) =
     * 23. With an empty cache offset stays where it is.
     */
    private void advanceOffset(String status) {
        List<DepositRoom> deposits = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(status);
        List<DataTotalCountRoom> totalCountRows = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        int oldTotalCount = 0;
        if (totalCountRows.size() > 0) {
            oldTotalCount = totalCountRows.get(0).getTotalCount();
        }
        if (deposits.size() > 0) {
            offset = Math.min(offset + defaultPageSize, oldTotalCount);
            AppUtils.logDebug("new Offset is = " + offset);
        }
    }

    // shrinks the next page to what is left of the total, falling back to 10
    private void updatePageSize(String status) {
        // Example with a total of 23: at offset 10 the page stays 10, at offset 20 it becomes 23 -
        // 20 = 3, and at offset 23 it comes out 0 and is reset to 10. A total of -1, or no total
        // row, gives a remainder of zero or less, so the page is 10.
        final List<DataTotalCountRoom> totalCountRows = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        int oldTotalCount = 0;
        if (totalCountRows.size() > 0) {
            oldTotalCount = totalCountRows.get(0).getTotalCount();
        }
        int oldDeposits = defaultPageSize;
        if ((offset + defaultPageSize) > oldTotalCount) {
            oldDeposits = (oldTotalCount - offset);
        }
        pageSize = oldDeposits;
        if (pageSize <= 0) {
            pageSize = 10;
        }
        int cheesPageSize = pageSize;
        // pageSize is positive here, so defaultPageSize always takes its value and the next
        // advanceOffset step matches the size of the next request.
        defaultPageSize = pageSize < 0 ? defaultPageSize : cheesPageSize;
    }

    /**
     * Pushes the current status to each tab that exists and refreshes the title; the selection tab
     * reloads its list from the database in setStatus.
     */
    private void refreshAll() {
        if (unsettledFragment != null) {
            unsettledFragment.setStatus(status);
        }
        if (allFragment != null) {
            allFragment.setStatus(status);
        }
        if (selectionFragment != null) {
            selectionFragment.setStatus(status);
        }
        updateTitle();
    }

    /**
     * Back to the first page with the default size of 10; each forced first-page fetch in this
     * class is preceded by this.
     */
    private void resetPaging() {
        offset = 0;
        defaultPageSize = 10;
        pageSize = 10;
    }

    /**
     * The title includes the status name, so it is refreshed wherever status may have changed.
     */
    private void updateTitle() {
        setScreenTitle(getString(R.string.deposits) + " - " + AppUtils.getAccountStatusName(status));
    }

    @Override
    public void onRetry() {
        refreshAll();
    }

    /**
     * Skips the fetch only when a total row exists with a count other than -1. No row, or a count
     * of -1, resets paging and forces the first page.
     */
    private void loadInitialIfNeeded(){
        List<DataTotalCountRoom> oldDepositsTotalNumber = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        if (oldDepositsTotalNumber.size() > 0) {
            AppUtils.logTagged("deposit_pagination", "DepositsTabFragment", "check oldDepositsTotal size = " + oldDepositsTotalNumber.size() + " status = " + oldDepositsTotalNumber.get(0).getStatus() + " count = " + oldDepositsTotalNumber.get(0).getTotalCount());
            if (oldDepositsTotalNumber.get(0).getTotalCount() != -1) {
                return;
            }
        } else {
            AppUtils.logTagged("deposit_pagination", "DepositsTabFragment", " first update needed");
        }
        resetPaging();
        loadDeposits(offset, true, status);
    }

    @Override
    public void onNext() {
        if (fab != null)
            if (!fab.isShown()) {
                fab.show();
            }
    }

    @Override
    public void onPrevious() {
        if (fab != null)
            if (fab.isShown()) {
                fab.hide();
            }
    }

    @Override
    public void onConfirm() {
        if (unsettledFragment != null) {
            unsettledFragment.setStatus(status);
        }
        if (allFragment != null) {
            allFragment.setStatus(status);
        }
    }

    @Override
    public void onDismiss() {
        AppUtils.logDebug("getMoreDeposit offset = " + offset);
        loadDeposits(offset, false, status);
    }

    @Override
    public void onPosition(int position) {
        switch (position){
            case 0:{
                resetPaging();
                loadDeposits(offset, true, status);
                break;
            }
            case 2:{
                // Relies on setupViewPager having created the selection tab during onCreateView.
                selectionFragment.confirmSelection();
                break;
            }
            case 1:{
                final Dialog filterDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_choose_deposit_type, true);
                AnsarTextView confName = filterDialog.findViewById(R.id.delete_title);
                confName.setText(getString(R.string.choose_deposit_status));
                final AnsarSpinnerView typeSpinner = filterDialog.findViewById(R.id.deposit_type);
                typeSpinner.setIcon(R.drawable.menu_deposit);
                typeSpinner.setText(getString(R.string.deposit_status));
                AnsarButton confirmButton = filterDialog.findViewById(R.id.confirm);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        // By now status already holds the value picked in the spinner, because the
                        // item listener below writes it on every selection.
                        List<DataTotalCountRoom> oldDepositsTotalNumber = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
                        if (oldDepositsTotalNumber.size() > 0) {
                            AppUtils.logTagged("deposit_pagination", "DepositsTabFragment", "change status to  = " + status + " old count = " + oldDepositsTotalNumber.get(0).getTotalCount());
                            // A count of -1 is handled like a missing row: paging resets and the
                            // first page is force-fetched.
                            if (oldDepositsTotalNumber.get(0).getTotalCount() == -1) {
                                resetPaging();
                                loadDeposits(offset, true, status);
                            } else {
                                // Otherwise paging resumes after the cached rows. With 20 cached
                                // rows and a total of 23, offset becomes 20 and the next page is
                                // 3, and nothing is fetched until the selection tab scrolls to its
                                // end.
                                resetPaging();
                                offset = HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().selectByStatus(status).size();
                                updatePageSize(status);
                            }
                        } else {
                            resetPaging();
                            loadDeposits(offset, true, status);
                        }
                        // Runs right away, so the tabs show the cached rows for the new status
                        // while any fetch started above is still running.
                        refreshAll();
                    }
                });
                // Keys label the spinner rows and values are the status names; the two arrays are
                // matched by index.
                final String[] types = getResources().getStringArray(R.array.deposit_type_key);
                final String[] values = getResources().getStringArray(R.array.deposit_type_value);
                typeSpinner.setAdapter(new StringAdapter(getActivity(), R.layout.row_spinner, Arrays.asList(types)));
                // Restores the last picked row before the listener is attached.
                if (selectionFragment != null) {
                    typeSpinner.getSpinner().setSelection(selectionFragment.selectedIndex);
                }

                // Picking a row changes status and the selection tab's index at once, before
                // confirm is pressed.
                typeSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        typeIndex = position;
                        if (selectionFragment != null) {
                            selectionFragment.setSelectedIndex(typeIndex);
                        }
                        status = values[typeIndex];
                        AppUtils.logDebug("depositType = " + status);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            }
        }
    }
}
