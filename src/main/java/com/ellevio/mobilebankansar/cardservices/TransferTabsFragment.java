/*
 * Hosts two tabs in a ViewPager, PayaFragment first and AutoTransferListFragment second, linked to
 * a TabLayout. setupViewPager builds the adapter, reusing tab fragments that the child fragment
 * manager still holds and creating only those it lacks. onCreateView wires the tabs and the pager,
 * opens on the second tab and registers this fragment as menu listener next to a refresh icon.
 * Both page selection and onPosition refresh a tab: the first through Refreshable, the second by
 * going on the current page.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;

public final class TransferTabsFragment extends MainBaseFragment implements PositionListener {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private PayaFragment payaFragment;
    private AutoTransferListFragment autoTransferFragment;
    private CircularProgress progressBar;

    private void setupViewPager(final ViewPager viewPager) {
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        // Reset first, so the fields end up holding either a restored instance or a new one, never
        // one left over from a previous view.
        payaFragment = null;
        autoTransferFragment = null;
        // Reuse tab fragments that the child fragment manager restored, so the shown ones are used.
        List<Fragment> restored = getChildFragmentManager().getFragments();
        // getFragments can return null, so the scan is guarded.
        if (restored != null) {
            for (Fragment fragment : restored) {
                if (fragment instanceof PayaFragment) {
                    payaFragment = (PayaFragment) fragment;
                } else if (fragment instanceof AutoTransferListFragment) {
                    autoTransferFragment = (AutoTransferListFragment) fragment;
                }
            }
        }
        if (payaFragment == null) {
            payaFragment = new PayaFragment();
        }
        if (autoTransferFragment == null) {
            autoTransferFragment = new AutoTransferListFragment();
        }
        adapter.addFragment(payaFragment, getString(R.string.paya));
        adapter.addFragment(autoTransferFragment, getString(R.string.auto_transfer));
        viewPager.setAdapter(adapter);
        // Each page change refreshes the newly shown tab when its fragment implements Refreshable.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adapter.getItem(position) instanceof Refreshable) {
                    ((Refreshable) adapter.getItem(position)).onRefresh();
                }
            }
        });
    }

    /**
     * Ignores the position argument and goes by the pager's current page: page 0 refreshes Paya,
     * and page 1 syncs auto transfers.
     */
    @Override
    public void onPosition(int position) {
        switch (viewPager.getCurrentItem()) {
            case 0: {
                if (viewPager.getCurrentItem() == 0 ) {
                    payaFragment.onRefresh();
                }
                break;
            }
            case 1: {
                if (viewPager.getCurrentItem() == 1) {
                    autoTransferFragment.syncAutoTransfers();
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        this.progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step with swipes, while the tab listener below moves the
        // pager on taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens on the auto-transfer tab, index 1 in the adapter's order.
        viewPager.setCurrentItem(1);
        AppUtils.applyTabTypeface(tabLayout);
        this.fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();
        setPrimaryIcon(R.drawable.ic_refresh);
        setMenuListener(this);
        return view;
    }
}
