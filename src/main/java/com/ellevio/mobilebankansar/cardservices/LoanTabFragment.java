/*
 * Hosts four loan tabs in a ViewPager and drives the paged download of loans from the bank service
 * into the local database. loadLoans compares the stored loans of a status with the server's total
 * count; when more exist or a reload is forced, it requests the next page in the background, and
 * on success it refreshes every tab and advances offset and fetchCount. offset, pageSize and
 * fetchCount are shared paging state: resetPaging sets them back before a forced load, and after
 * each fetch updateOffset and then computeFetchCount must run in that order. The child fragments
 * call back through the listener interfaces this class implements, and menu positions arrive
 * through onPosition.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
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

public final class LoanTabFragment extends MainBaseFragment implements RetryListener, ConfirmListener, com.ellevio.mobilebankansar.callback.DismissListener, com.ellevio.mobilebankansar.callback.NavigationListener, com.ellevio.mobilebankansar.callback.PositionListener {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private Tab3Fragment tab3Fragment;

    private Tab4Fragment tab4Fragment;

    private LoanListFragment loanListFragment;

    private LoanPagedFragment loanPagedFragment;

    private CircularProgress progressBar;

    private FloatingActionButton fab;

    /**
     * Index of the first loan the next request asks for; updateOffset advances it after each
     * successful fetch, and resetPaging sets it back to 0.
     */
    private int offset = 0;

    /**
     * Status name used for the database queries and the service request; only the filter dialog
     * changes it.
     */
    private String status = LoanRoom.Status.ACTIVE.name();

    /**
     * Display text of the current status, which updateTitle appends to the screen title.
     */
    private String statusLabel = LoanRoom.Status.ACTIVE.toString();

    private int filterIndex = 0;

    /**
     * Number of loans the next request asks for, recomputed by computeFetchCount after each fetch.
     */
    private int fetchCount = 10;

    /**
     * Step by which offset advances; computeFetchCount sets it to fetchCount, so a short last page
     * also shrinks the step.
     */
    private int pageSize = 10;

    private void loadLoans(final int offset, final boolean force, final String status) {
        // These queries run on the calling thread, before any background work, to decide whether a
        // request is needed at all.
        List<LoanRoom> loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectByStatus(status);
        int total = 0;
        List<DataTotalCountRoom> result = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        if (result.size() > 0)
            total = result.get(0).getTotalCount();
        // A request is made when the server has reported more loans than are stored, or when force
        // is set, as it is for the first load, a refresh and a total of -1. Otherwise the user is
        // told that all loans are already up to date.
        if (total > loans.size() || force) {
            progressBar.setVisibility(View.VISIBLE);
            // Setting the application's foreground flag stops LoanPagedFragment's scroll listener
            // from asking for another page while this one is in flight; each exit path below
            // clears the flag.
            HamrahBankAnsarApplication.getInstance().setInForeground(true);
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public void run() {

                    try {
                        // The request sends the status field, while the checks above and the
                        // paging updates use the parameter; every caller in this class passes the
                        // field, so both hold the same value.
                        BankService.getInstance(getActivity()).requestLoans(LoanTabFragment.this.status, offset, fetchCount, force);
                        // If the fragment was detached during the request there is nothing left to
                        // update, so only the flag is cleared.
                        if (getActivity() == null) {
                            HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshTabs();
                                AppUtils.showMessageRes(getActivity(), R.string.loan_list_updated, Toast.LENGTH_SHORT);
                                // The offset has to advance before fetchCount is computed, because
                                // computeFetchCount reads the new offset.
                                updateOffset(status);
                                computeFetchCount(status);
                                progressBar.setVisibility(View.INVISIBLE);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            }
                        });
                    } catch (final ServiceException e) {
                        // On a service error the paging state stays as it was, so the next load
                        // asks for the same page again.
                        TaskRunner.runOnActivity(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);

                            }
                        });
                    }
                }
            });

        } else
            AppUtils.showMessageRes(getActivity(), R.string.all_loans_updated, Toast.LENGTH_LONG);

    }

    private void setupTabs(ViewPager viewPager) {

        // Tabs are added in this order, so positions 0 to 3 are Tab4Fragment, Tab3Fragment, the
        // chosen-loans list and the paged selection list; the tab handler and the default position
        // depend on that order.
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());

        tab4Fragment = new Tab4Fragment();
        tab3Fragment = new Tab3Fragment();
        loanListFragment = new LoanListFragment();
        // The list fragments report back to this fragment: scrolling, selection changes, reloads
        // and load-more requests from the paged list all arrive through the listener methods
        // below.
        loanListFragment.setScrollListener(this);
        loanPagedFragment = new LoanPagedFragment();
        loanPagedFragment.setSelectionListener(this);
        loanPagedFragment.setReloadListener(this);
        loanPagedFragment.setScrollListener(this);
        loanPagedFragment.setLoadMoreListener(this);


        adapter.addFragment(tab4Fragment, getString(R.string.loans_tab4));
        adapter.addFragment(tab3Fragment, getString(R.string.loans_tab3));
        adapter.addFragment(loanListFragment, getString(R.string.loans_tab2));
        adapter.addFragment(loanPagedFragment, getString(R.string.loans_tab1));

        // Keeping all other pages alive offscreen means every child keeps its view, so refreshTabs
        // can reload each one even when it is not shown.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);

        viewPager.setAdapter(adapter);
    }

    private void updateOffset(String status) {
        List<LoanRoom> loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectByStatus(status);
        int total = 0;
        List<DataTotalCountRoom> result = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        if (result.size() > 0)
            total = result.get(0).getTotalCount();
        // With no stored loans the offset stays where it is; otherwise it moves one page on,
        // capped at the total. For example, offset 10, pageSize 10 and total 25 give 20, and
        // offset 20 then gives 25.
        if (loans.size() > 0) {
            offset = Math.min(offset + pageSize, total);
            AppUtils.logDebug("new Offset is = " + offset);
        }
    }

    // size of the next request, limited by the loans that are left to fetch
    private void computeFetchCount(String status) {
        // Example: offset 20, pageSize 10 and total 25 give 30 > 25, so fetchCount is 5 and
        // pageSize becomes 5. With offset 25 and total 25 the difference is 0, which falls back to
        // 10. A missing total row counts as 0, which also leads to 10.
        int total = 0;
        List<DataTotalCountRoom> result = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
        if (result.size() > 0)
            total = result.get(0).getTotalCount();
        fetchCount = (offset + pageSize) > total ? (total - offset) : pageSize;
        fetchCount = fetchCount <= 0 ? 10 : fetchCount;
        // After the line above fetchCount is always positive, so pageSize takes its value here.
        pageSize = fetchCount < 0 ? pageSize : fetchCount;
    }

    private void resetPaging() {
        // Paging restarts from the first loan with the default page of 10; this runs before each
        // forced reload.
        offset = 0;
        pageSize = 10;
        fetchCount = 10;
    }

    private void refreshTabs() {
        // Both list tabs are given the current status again, which also makes them reload from the
        // database.
        if (loanListFragment != null)
            loanListFragment.setStatus(status);
        if (tab3Fragment != null) {
            tab3Fragment.refresh();
        }
        if (tab4Fragment != null) {
            tab4Fragment.refresh();
        }
        if (loanPagedFragment != null) {
            loanPagedFragment.setStatus(status);
        }
        updateTitle();
    }

    private void updateTitle() {
        setScreenTitle(getString(R.string.loans) + " - " + statusLabel);

    }

    // a total count of -1 for the active loans means they have to be loaded again
    private void loadInitialIfNeeded() {
        // Only the ACTIVE total decides this. A missing row means nothing was ever fetched, so
        // both that case and a total of -1 force a first load from offset 0 with the current
        // status.
        List<DataTotalCountRoom> oldLoansTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(LoanRoom.Status.ACTIVE.name());

        if (oldLoansTotal.size() > 0)  {
            AppUtils.logTagged("loan_pagination", "LoanTabFragment", "check oldLoansTotal size = " + oldLoansTotal.size() + " status = " + oldLoansTotal.get(0).getStatus() + " count = " + oldLoansTotal.get(0).getTotalCount());
            if (oldLoansTotal.get(0).getTotalCount() == -1) {
                resetPaging();
                loadLoans(offset, true, status);
            }
       }
        else {
            AppUtils.logTagged("loan_pagination", "LoansTabFragment", " first update needed");
            resetPaging();
            loadLoans(offset, true, status);
        }
    }

    @Override
    public void onRetry() {
        // Reached from LoanPagedFragment after its adapter confirms, so every tab reloads and the
        // title is updated.
        refreshTabs();
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onPrevious() {

    }

    @Override
    public void onConfirm() {
        // Reached when the paged list toggles selection; the paged list reloads itself, so only
        // the other tabs are refreshed here.
        if (loanListFragment != null)
            loanListFragment.setStatus(status);
        if (tab3Fragment != null) {
            tab3Fragment.refresh();
        }
        if (tab4Fragment != null) {
            tab4Fragment.refresh();
        }
    }

    @Override
    public void onDismiss() {
        // Reached from LoanPagedFragment's load-more request. The load is not forced, so loadLoans
        // only fetches when the server total exceeds the stored count.
        AppUtils.logDebug("getMoreLoan offset = " + offset);
        loadLoans(offset, false, status);
    }

    @Override
    public void onPosition(int position) {
        // Position 0 forces a full reload from the first loan, 1 opens the status filter, and 2
        // toggles selection on the paged list.
        switch (position) {
            case 0:
                resetPaging();
                loadLoans(offset, true, status);
                break;
            case 1:
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_filter, true);
                final AnsarSpinnerView spinner = (AnsarSpinnerView) dialog.findViewById(R.id.spinnerview);
                spinner.setIcon(R.drawable.loan_status);
                spinner.setText(getString(R.string.status));
                // Labels and enum names are filled in the same order, so the spinner index picks
                // matching entries from both lists.
                List<LoanRoom.Status> statuses = Arrays.asList(LoanRoom.Status.values());
                final List<String> statusLabels = new ArrayList<>();
                final List<String> statusNames = new ArrayList<>();

                for (LoanRoom.Status s : statuses) {
                    statusLabels.add(s.toString());
                    statusNames.add(s.name());
                }
                StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_spinner, statusLabels);
                spinner.setAdapter(adapter);
                // The spinner starts on the status chosen last time, which the paged fragment
                // keeps.
                if (loanPagedFragment != null)
                    spinner.setSelection(loanPagedFragment.statusIndex);

                AnsarButton yesBtn = (AnsarButton) dialog.findViewById(R.id.exitYes);
                yesBtn.setText(getString(R.string.confirm));
                yesBtn.setIcon(R.drawable.confirm);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterIndex = spinner.getSelectedItemPosition();
                        if (loanPagedFragment != null) {
                            loanPagedFragment.setStatusIndex(filterIndex);
                        }
                        status = statusNames.get(filterIndex);
                        statusLabel = statusLabels.get(filterIndex);
                        AppUtils.logDebug("loanType = " + status);

                        AppUtils.dismissDialog(getActivity());
                        // A total of -1, or no row at all, means the new status has to be fetched
                        // from the start. Otherwise paging resumes after the loans already stored,
                        // with no request: for example, 15 stored and a total of 40 give offset 15
                        // and fetchCount 10.
                        List<DataTotalCountRoom> result = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(status);
                        if (result.size() > 0)  {
                            AppUtils.logTagged("loan_pagination", "LoansTabFragment", "change status to  = " + status + " old count = " + result.get(0).getTotalCount() );
                            if (result.get(0).getTotalCount() == -1) {
                                resetPaging();
                                loadLoans(offset, true, status);
                            } else {
                                resetPaging();
                                offset = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().selectByStatus(status).size();
                                computeFetchCount(status);
                            }
                        }
                        else {
                            resetPaging();
                            loadLoans(offset, true, status);
                        }
                        // Refreshing here shows the stored loans of the new status, and its label
                        // in the title, even before any fetch finishes.
                        refreshTabs();
                    }
                });
                break;
            case 2:
                // Flips the chosen flag of every loan on the paged list, which then reports back
                // through onConfirm.
                loanPagedFragment.toggleSelection();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_with_tabs, container, false /* attachToRoot */);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupTabs(viewPager);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The page-change listener keeps the tab strip in step with swipes, and the tab handler
        // below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentActivity activity = getActivity();
                AppUtils.hideKeyboardDelayed(activity.getCurrentFocus());

                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // The action icons follow the tab: the first two tabs clear them, the chosen list
                // gets refresh, and the paged list gets refresh, filter and checkbox. The floating
                // button is hidden on every tab.
                switch (position) {
                    case 0:
                    case 1:
                        fab.hide();
                        clearActionItems();
                        break;
                    case 2:
                        fab.hide();
                        setPrimaryIcon(R.drawable.ic_refresh);
                        break;
                    case 3:
                        fab.hide();
                        setPrimaryIcon(R.drawable.ic_refresh);
                        setSecondaryIcon(R.drawable.ic_filter);
                        setTertiaryIcon(R.drawable.ic_checkbox);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // don't do anything for the moment
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // fab is looked up before the pager's current item is set below, because selecting a page
        // selects a tab and the tab handler calls fab.hide.
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // Without arguments the screen opens on position 2, the chosen-loans list.
        int position = 2;
        if (getArguments() != null)
            position = getArguments().getInt("position");
        viewPager.setCurrentItem(position);

        AppUtils.applyTabTypeface(tabLayout);
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_loan, true);
                AnsarTextView tv = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                tv.setText(getString(R.string.add_loan_title));
                final AnsarDepositLoanEditTextView addEditTxt = (AnsarDepositLoanEditTextView) dialog.findViewById(R.id.deposit_number);
                addEditTxt.setIcon(R.drawable.loan_detail);
                addEditTxt.setText(getString(R.string.add_loan_desc));

                final AnsarButton addBtn = (AnsarButton) dialog.findViewById(R.id.yes);
                addBtn.setText(getString(R.string.confirm));
                addBtn.setIcon(R.drawable.confirm);
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                /* ** Validation *************************/
                        if (addEditTxt.getValue() == null)
                            return;

                        List<LoanRoom> loans = HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().select();
                        // Dashes in the entered number become dots before the comparison and
                        // before storage, and the duplicate check ignores case, so the same number
                        // cannot be added twice in different spellings.
                        String carNumber = addEditTxt.getValue().replaceAll("-", ".");
                        for (LoanRoom loan : loans) {
                            if (loan.getLoanNumber().equalsIgnoreCase(carNumber)) {
                                addEditTxt.setError(getString(R.string.error_repeated_loan_number));
                                return;
                            }
                        }
                        // Apart from the entered number, the fields of the new loan are filled
                        // with constants.
                        LoanRoom newLoan = new LoanRoom(true, "0", "", "","", "", "","", "", "", carNumber, "", "", "", "", "", "", "", "", "", "","");
                        HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().insert(newLoan);
                        AppUtils.dismissDialog(getActivity());
                        // After the insert, all tabs reload so the new loan appears in the lists.
                        refreshTabs();

                    }
                });
            }
        });

        setBackHandler(null);
        setMenuListener(this);

        updateTitle();

        // Runs last, after the progress bar and the tabs exist, because a first load shows the
        // progress bar and refreshes the tabs.
        loadInitialIfNeeded();
        return rootView;
    }

}
