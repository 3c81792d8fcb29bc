/*
 * Shows cheque books in two tabs, a list tab and a selection tab, and pages cheque data from the
 * bank service into the local database that both tabs read. fetchCheques runs the service call off
 * the UI thread. Back on the UI thread it advances offset, recomputes limit from the stored total
 * and refreshes both tabs. The fields offset, limit and pageSize carry paging state from one call
 * to the next, and resetPaging runs before each forced reload from the first row. onCreateView
 * binds the views before loadInitialCheques runs, because fetching uses progressBar.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;

public final class ChequesTabFragment extends MainBaseFragment implements RetryListener, DismissListener, PositionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;

    private ChequeBookListFragment chequesFragment;
    private ChequeBookSelectionFragment pendingChequesFragment;

    private CircularProgress progressBar;
    /**
     * offset is the index of the next row to request, limit is how many rows the next request asks
     * for, and pageSize is how far offset advances after a successful fetch.
     */
    private int offset = 0;
    private int limit = 10;
    private int pageSize = 10;

    /**
     * Returns paging to the first page of 10 rows; callers run it before each forced reload so the
     * request starts at row 0.
     */
    private void resetPaging() {
        offset = 0;
        pageSize = 10;
        limit = pageSize;
    }

    /**
     * Reads the cached rows and the stored cheque total, and calls the service only when the total
     * exceeds the cached count or showDialog forces a reload. For example, a total of 25 with 20
     * cached rows fetches, while 25 with 25 does nothing. The offset parameter shadows the field,
     * but limit is read from the field.
     */
    private void fetchCheques(final int offset, final boolean showDialog) {
        final List<ChequeBookRoom> oldChequesList = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();

        List<DataTotalCountRoom> oldChequesTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.name());

        // A missing total row counts as 0, so without a forced reload nothing is fetched.
        int oldChequeTotal = oldChequesTotal.size() > 0 ? oldChequesTotal.get(0).getTotalCount() : 0;

        if (oldChequeTotal > oldChequesList.size() || showDialog) {

            progressBar.setVisibility(View.VISIBLE);
            // Marks the app as in the foreground for the length of the request; the success branch
            // and the failure branch both set it back to false.
            HamrahBankAnsarApplication.getInstance().setInForeground(true);

            TaskRunner.runInBackground(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        // A result of 0 selects the _0 variant of the updated message below; any
                        // other value selects the plain one.
                        final int result = BankService.get(getActivity()).fetchCheques(offset, limit, showDialog);

                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                // updateOffset must run before updateLimit, because the new limit
                                // is computed from the advanced offset.
                                updateOffset();

                                updateLimit();

                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                                // Both tabs re-read the database only after offset and limit are
                                // updated.
                                refreshTabs();
                                AppUtils.showMessageRes(getActivity(), result == 0 ? R.string.check_stack_list_updated_0 : R.string.check_stack_list_updated, 0);
                            }
                        });
                    } catch (final ServiceException e) {

                        TaskRunner.runOnUi(getActivity(), new Runnable() {
                            @Override
                            public void run() {

                                // On failure the paging fields stay unchanged, so the next fetch
                                // asks for the same window again.
                                progressBar.setVisibility(View.GONE);
                                AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            }
                        });
                    }
                }
            });
        }
    }

    private void setupTabs(ViewPager viewPager) {
        // Page 0 is the list tab and page 1 is the selection tab; onPosition and the tab listener
        // in onCreateView rely on this order.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        chequesFragment = new ChequeBookListFragment();
        pendingChequesFragment = new ChequeBookSelectionFragment();
        // The selection tab calls back into this fragment through both of these listeners.
        pendingChequesFragment.setListener(this);
        pendingChequesFragment.setLoadMoreListener(this);

        adapter.addFragment(chequesFragment, getString(R.string.cheques_tab2));
        adapter.addFragment(pendingChequesFragment, getString(R.string.cheques_tab1));

        viewPager.setAdapter(adapter);
    }

    private void refreshTabs() {
        if (chequesFragment != null) {
            chequesFragment.onRetry();
        }
        if (pendingChequesFragment != null) {
            pendingChequesFragment.onRetry();
        }
    }

    private void updateOffset() {
        final List<ChequeBookRoom> newChequesList = HamrahBankAnsarApplication.getInstance().getDatabase().chequeBookDao().select();

        List<DataTotalCountRoom> newChequesTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.name());

        int newChequeTotal = newChequesTotal.size() > 0 ? newChequesTotal.get(0).getTotalCount() : 0;
        // Offset advances only when the cache holds rows, and it is capped at the stored total;
        // for example, offset 20, pageSize 10 and total 25 give 25.
        if (newChequesList.size() > 0) {
            offset = Math.min(offset + pageSize, newChequeTotal);
            AppUtils.logDebug("new Offset is = " + offset);
        }
    }

    private void updateLimit() {
        List<DataTotalCountRoom> oldChequesTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.name());

        int oldChequeTotal = oldChequesTotal.size() > 0 ? oldChequesTotal.get(0).getTotalCount() : 0;
        // Shrinks the last page to the rows that are left: offset 20, pageSize 10 and total 25
        // give limit 5. When nothing is left (offset 25, total 25 gives 0), limit falls back to
        // 10.
        limit = offset + pageSize > oldChequeTotal ? oldChequeTotal - offset : pageSize;

        // After this line limit is at least 1. In the example above the next page size becomes 5,
        // and it returns to 10 once offset reaches the total.
        if (limit <= 0) limit = 10;
        // the next page size follows the computed limit
        pageSize = limit < 0 ? pageSize : limit;
    }

    @Override
    public void onRetry() {
        if (chequesFragment != null) {
            chequesFragment.onRetry();
        }
    }

    private void loadInitialCheques() {
        final List<DataTotalCountRoom> oldChequesTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(DataTotalCountRoom.DataStatus.CHEQUE.name());
        // There are three cases. No stored total row means a first load. A total of -1 means a
        // forced reload from row 0. Any other total keeps the cached data and makes no request.
        if (oldChequesTotal.size() > 0) {
            AppUtils.logTagged("cheque_pagination", "ChequeTabFragment", "check oldChequeTotal size = " +
                    oldChequesTotal.size() + " status = " + DataTotalCountRoom.DataStatus.CHEQUE.name() + " count = " +
                    oldChequesTotal.get(0).getTotalCount());
            // a stored total of -1 means the cached cheques must be reloaded
            if (oldChequesTotal.get(0).getTotalCount() == -1) {

                resetPaging();
                fetchCheques(offset, true);
            }
        } else {
            AppUtils.logTagged("cheque", "ChequesTabFragment", " first update needed");
            resetPaging();
            fetchCheques(offset, true);
        }
    }

    @Override
    public void onDismiss() {
        // Fetches the next window from the current offset without forcing, so the service is
        // called only while the stored total exceeds the cached rows.
        AppUtils.logDebug("getMoreDeposit offset = " + pageSize);
        fetchCheques(offset, false);
    }

    @Override
    public void onPosition(int position) {
        int prevPosition = viewPager.getCurrentItem();
        // Position 0 while another page is showing toggles all entries in the selection tab.
        // Position 0 while page 0 is already showing has no break, so it falls through to case 1
        // and reloads from the first page, as position 1 does. Other positions are ignored.
        switch (position) {
            case 0:
                if (prevPosition != position) {
                    pendingChequesFragment.toggleAll();
                    break;
                }
            case 1:
                resetPaging();
                fetchCheques(offset, true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupTabs(viewPager);

        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                viewPager.setCurrentItem(pos);
                // Swaps the action icons for each tab: the selection tab (1) gets a checkbox and a
                // refresh icon, and the list tab (0) gets only refresh.
                switch (pos) {
                    case 1:
                        clearActionItems();
                        setPrimaryIcon(R.drawable.ic_checkbox);
                        setSecondaryIcon(R.drawable.ic_refresh);
                        break;
                    case 0:
                        clearActionItems();
                        setPrimaryIcon(R.drawable.ic_refresh);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The starting tab comes from the optional "position" argument and defaults to 0.
        int pos = getArguments() != null ? getArguments().getInt("position", 0) : 0;

        // For tab 0 the pager is first moved to page 1, so the following move to page 0 is a real
        // page change and not a no-op on the pager's current page.
        if (pos == 0) {
            viewPager.setCurrentItem(1);
        }
        viewPager.setCurrentItem(pos);

        AppUtils.applyTabTypeface(tabLayout);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.hide();

        setBackHandler((BackListener) null);
        // Back from this screen shows the cheque service menu.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new ChequeServiceMenuFragment(), getString(R.string.cheques));
            }
        });

        setMenuListener(this);

        // Runs last because fetchCheques uses progressBar and the tab fragments created above.
        loadInitialCheques();

        return rootView;
    }
}
