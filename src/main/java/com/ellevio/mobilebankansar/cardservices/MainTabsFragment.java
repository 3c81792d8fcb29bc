/*
 * Hosts three tabs, info, change log and help, in a ViewPager kept in step with a TabLayout. It
 * picks the starting tab from an optional "voice_id" argument. setupTabs gives the pager its
 * adapter before the TabLayout is linked to it. A tab tap hides the keyboard and moves the pager,
 * while a swipe updates the tab strip through the page change listener. The fragment also hides
 * its spinner and floating button and clears the action items, back handler and menu listener.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public final class MainTabsFragment extends MainBaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ChangeLogFragment messagesFragment;
    private AboutUsFragment infoFragment;
    private HelpListFragment helpFragment;
    private FloatingActionButton fab;
    private CircularProgress progressBar;

    /**
     * Maps a voice id to a tab position: 30 gives 1 (change log), 31 gives 2 (help), and any other
     * id gives 0 (info).
     */
    private int tabForVoiceId(int id) {
        int index = 0;
        switch (id) {
            case 30:
                index = 1;
                break;
            case 31:
                index = 2;
                break;
        }
        return index;
    }

    /**
     * Only selection does any work; unselect and reselect are left empty.
     */
    private TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Hides the keyboard for whichever view has focus before the page changes.
            AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        setupTabs(viewPager);
        setLoading(false);

        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(listener);

        // a positive voice id selects its tab, otherwise the help tab is shown
        int selectedTab;
        // Example: voice_id 30 opens tab 1, while voice_id 5 falls to tabForVoiceId's default and
        // opens tab 0. A missing key reads as -1 and, like 0, opens tab 2.
        if (getArguments() != null && (selectedTab = getArguments().getInt("voice_id", -1)) > 0) {
            selectedTab = tabForVoiceId(selectedTab);
        } else {
            selectedTab = 2;
        }

        viewPager.setCurrentItem(selectedTab);

        AppUtils.applyTabTypeface(tabLayout);

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // The floating button in this shared layout is not used on these tabs.
        fab.hide();

        clearActionItems();

        setBackHandler(null);
        setMenuListener(null);

        return v;
    }

    private void setupTabs(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());

        infoFragment = new AboutUsFragment();
        helpFragment = new HelpListFragment();
        messagesFragment = new ChangeLogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("main", true);

        adapter.addFragment(infoFragment, getString(R.string.info_tab1));
        adapter.addFragment(messagesFragment, getString(R.string.info_tab2));
        adapter.addFragment(helpFragment, getString(R.string.info_tab3));

        viewPager.setAdapter(adapter);
        // A limit of 3 exceeds the largest distance between any two of the three pages, so all
        // three child fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(3);
    }


}
