/*
 * Hosts two tabs in a ViewPager, ChequesFragment for the chosen cheque books and
 * ChequesSelectionFragment for choosing them, plus a refresh menu item that fetches the cheque
 * book list from the server. It sets itself as the selection tab's ReloadListener, so a toggle
 * there comes back as reload and refreshes both tabs through reloadAll. The refresh runs on a
 * worker thread; on the UI thread it then hides the progress, reloads both children from the
 * database and reports whether the server returned any books.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public class ChequesTabFragment extends BaseFragment implements OnMenuItemSelectedListener, ReloadListener {


    private TabLayout tabLayout;
    private CircularProgress progressbar;
    private ViewPager viewPager;

    private FloatingActionButton fab;

    /**
     * Kept so reloadAll can reach the pages directly; both are created in setupViewPager.
     */
    private ChequesFragment chequesFragment;
    private ChequesSelectionFragment chequesSelectionFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, which builds the tabs and their
        // titles from it.
        setupViewPager(viewPager);

        progressbar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);


        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the selected tab in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // Tapping a tab moves the pager to the matching page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

        viewPager.setCurrentItem(0);


        // Applied only after setupWithViewPager has created the tabs whose font it changes.
        Utils.changeTabsFont(tabLayout);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        setOnBackPressedListener(null);
        setMenu(R.drawable.ic_refresh);
        // Passes this fragment as the OnMenuItemSelectedListener, whose selected(int) below
        // handles id 0.
        setOnMenuItemSelectedListener(this);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());
        chequesFragment = new ChequesFragment();
        chequesSelectionFragment = new ChequesSelectionFragment();
        // A toggle in the selection tab calls reloadOthers, which lands in this fragment's reload
        // and refreshes both tabs.
        chequesSelectionFragment.setReloadListener(this);

        // Pages are added in this order, so page 0, the one shown first, is the chosen-books list.
        adapter.addFragment(chequesFragment, getString(R.string.cheques_tab2));
        adapter.addFragment(chequesSelectionFragment, getString(R.string.cheques_tab1));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void selected(int id) {
        // Only id 0 starts a refresh; any other id is ignored.
        switch (id) {
            case 0:
                updateInformation();
                break;
        }
    }

    private void reloadAll() {
        // Both pages are created in setupViewPager during onCreateView, so the checks only matter
        // if this runs before that.
        if (chequesFragment != null)
            chequesFragment.reload();
        if (chequesSelectionFragment != null)
            chequesSelectionFragment.reload();
    }

    private void updateInformation() {
        progressbar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server call stays off the UI thread; its returned count is used only to
                    // pick the message below.
                    final int size = ServerCoordinator.getInstance(getActivity()).inqueryChequeStackList();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                // The children re-read the database, so they show whatever the
                                // request stored.
                                reloadAll();
                                // A count of 0 picks the check_stack_list_updated_0 message; any
                                // other count picks check_stack_list_updated.
                                if (size == 0)
                                    Utils.showToast(getActivity(), R.string.check_stack_list_updated_0, Toast.LENGTH_SHORT);
                                else
                                    Utils.showToast(getActivity(), R.string.check_stack_list_updated, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } catch (final CustomException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                // Only CustomException is handled; any other exception ends the
                                // worker with the progress still showing.
                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void reload() {
        // Reached from ChequesSelectionFragment through reloadOthers after each toggle.
        reloadAll();
    }
}
