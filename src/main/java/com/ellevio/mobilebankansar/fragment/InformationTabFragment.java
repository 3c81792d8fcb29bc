/*
 * Shows four information tabs in a ViewPager: other apps, help, change log and about us. The
 * screen opens on the about-us tab and hides the floating action button. Selecting the other-apps
 * tab puts a refresh item in the menu. This fragment is registered as the menu-item listener, and
 * selected(0) asks the other-apps fragment to reload.
 */
package com.ellevio.mobilebankansar.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public class InformationTabFragment extends BaseFragment implements OnMenuItemSelectedListener {

    /**
     * Display
     */
    private FloatingActionButton fab;

    private CircularProgress progressbar;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Data
     */
    private AboutUsFragment aboutUsFragment;
    /**
     * Created in setupViewPager; only otherAppsFragment is used later, by updateInformation.
     */
    private ChangeLogFragment changeLogFragment;
    private HelpFragment helpFragment;
    private OtherAppsFragment otherAppsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager so the TabLayout can build its tabs from
        // the adapter's titles.
        setupViewPager(viewPager);

        progressbar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step when the pager is swiped; the listener below handles
        // taps and the menu.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the add order in setupViewPager: 0 other apps, 1 help, 2 change
                // log, 3 about us. Only position 0 gets the refresh item. The other positions
                // clear the menu.
                int position = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());

                switch (position) {
                    case 0:
                        setMenu(R.drawable.ic_refresh);
                        break;
                    case 1:
                        clearMenu();
                        break;
                    case 2:
                        clearMenu();
                        break;
                    case 3:
                        clearMenu();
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

        // Position 3 is the about-us page, the last one added in setupViewPager.
        int tabIndex = 3;
        viewPager.setCurrentItem(tabIndex);

        Utils.changeTabsFont(tabLayout);

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // This screen has no add action, so the button stays hidden.
        fab.setVisibility(View.GONE);

        // This runs after the initial tab is chosen. Position 3 has no menu item, so the menu is
        // cleared here.
        clearMenu();
        setOnBackPressedListener(null);
        // With this listener set, a tapped menu item arrives in selected with its id.
        setOnMenuItemSelectedListener(this);

        return v;
    }

    /**
     * Only the add order sets page positions; the creation order above does not matter. The titles
     * run from info_tab4 at position 0 to info_tab1 at position 3.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());

        aboutUsFragment = new AboutUsFragment();

        otherAppsFragment = new OtherAppsFragment();

        helpFragment = new HelpFragment();

        changeLogFragment = new ChangeLogFragment();

        adapter.addFragment(otherAppsFragment, getString(R.string.info_tab4));
        adapter.addFragment(helpFragment, getString(R.string.info_tab3));
        adapter.addFragment(changeLogFragment, getString(R.string.info_tab2));
        adapter.addFragment(aboutUsFragment, getString(R.string.info_tab1));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void selected(int id) {
        // Only id 0 triggers a reload; any other id is ignored.
        switch (id) {
            case 0:
                updateInformation();
                break;
        }
    }

    private void updateInformation() {
        // The null check skips the reload if setupViewPager has not yet created the fragment.
        if (otherAppsFragment != null) {
            otherAppsFragment.reload();
        }
    }
}
