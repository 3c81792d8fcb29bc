/*
 * Shows a two-tab charity screen and feeds both tabs with one list of charities fetched from the
 * bank service. onCreateView builds the pager through setupPager, links the tab strip to it and
 * opens the second tab. It then starts a background fetch whose result is handed to both child
 * fragments through loadCharities on the UI thread. Because the child fragments are created in
 * setupPager and kept in fields, setupPager has to run before the fetch is started. Either outcome
 * of the fetch hides the progress bar, and a failure is logged and shown as a long toast.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.CharityInfoBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public final class CharityFragment extends MainBaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private CharityCardFragment cardFragment;
    private CircularProgress progressBar;
    private CharityDepositFragment depositFragment;

    /**
     * Adds tabs to view pager
     *
     * @param viewPager view pager
     */
    private void setupPager(ViewPager viewPager) {
        // Tab order follows insertion order, so the card fragment is page 0 and the deposit
        // fragment is page 1. The assignment inside the call stores the card fragment so the
        // charity delivery below can reach it.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        depositFragment = new CharityDepositFragment();
        adapter.addFragment(cardFragment = new CharityCardFragment(), getString(R.string.charity_tab2));
        adapter.addFragment(depositFragment,
                getString(R.string.charity_tab1));

        viewPager.setAdapter(adapter);
        // With two pages the limit is 1, so the page that is off screen is kept instead of
        // destroyed and both child fragments stay alive to receive the charities.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each time a page becomes current, a page that implements Refreshable is asked to
                // refresh itself. Pages that don't implement it are left as they are.
                if (adapter.getItem(position) instanceof Refreshable)
                    ((Refreshable) adapter.getItem(position)).onRefresh();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        //setting progress bar
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);

        //setting tab layout
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step with swipes made directly on the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs first hides any keyboard still open from an input on the previous
                // page, then moves the pager to the chosen position.
                AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Opens on page 1, which is the deposit tab added second in setupPager.
        viewPager.setCurrentItem(1);

        AppUtils.hideKeyboardDelayed(tabLayout);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The shared tabbed layout includes a floating button that this screen does not use, so it
        // is hidden.
        fab.hide();

        //load charities in background
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread. A ServiceException here skips the success runnable
                    // and goes to the catch block below.
                    final CharityInfoBean[] charities = BankService.from(getActivity()).getCharities();

                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The progress bar is hidden before delivery. Both child fragments
                            // receive the same array, and each one is skipped if its field is
                            // null.
                            progressBar.setVisibility(View.GONE);
                            //set charities
                            if (depositFragment != null)
                                depositFragment.loadCharities(charities);
                            if (cardFragment != null)
                                cardFragment.loadCharities(charities);
                        }
                    });

                } catch (ServiceException e) {
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // On failure the exception is logged and its message is shown to the
                            // user.
                            AppUtils.logException(e);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });

        //hiding back
        setBackHandler((BackListener) null);

        clearActionItems();

        return view;
    }

}
