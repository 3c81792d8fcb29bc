/*
 * Builds a five-tab pager of about-us, change log, help, comments and branch locations pages, and
 * speaks the name of each selected tab through text-to-speech. setupTabs creates the child
 * fragments and hands the locations page arguments copied from this fragment's own. onCreateView
 * links the TabLayout and ViewPager in both directions and picks the start tab from an optional
 * voice id; onViewCreated can later move to the locations tab for branch mode. Selecting the
 * locations tab shows filter, refresh and, on Android N and later, AR icons, while every other tab
 * clears them. Several calls cast the host to LoginActivity, so this fragment must be hosted
 * there.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gata.gatatts.CGataTTS;
import com.google.ar.core.ArCoreApk;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public final class CardServicesTabsFragment extends BaseFragment
{
    private TabLayout tabLayout;
    private CircularProgress progressBar;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private BranchesFragment locationsFragment;
    private CommentsFragment commentsFragment;
    private AboutUsFragment aboutUsFragment;
    private HelpListFragment helpListFragment;
    private ChangeLogFragment changeLogFragment;
    /**
     * Set from the "isBranch" argument in onViewCreated; when true, the pager moves to tab 4 after
     * 100 ms.
     */
    private boolean branchMode = false;
    /**
     * Filled from AppUtils.checkArCoreAvailability in onCreateView, and filled again in the
     * delayed locations-tab callback if it is still null.
     */
    private ArCoreApk.Availability arAvailability = null;

    @Override
    public void setBackHandler(BackListener listener) {
        // Before the listener is forwarded, a new LoginFragment is shown through the host under an
        // empty tag, so every back-handler registration from this fragment also swaps the screen.
        showFragment(new LoginFragment(), "");
        super.setBackHandler(listener);
    }

    /**
     * Page positions follow the order of the addFragment calls: 0 about us, 1 change log, 2 help,
     * 3 comments, 4 locations. onTabSelected and tabIndexForVoiceId depend on these positions, so
     * reordering the calls means updating both.
     */
    private void setupTabs(ViewPager pager) {
        FragmentPagerAdapter sectionsPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
        aboutUsFragment = new AboutUsFragment();
        helpListFragment = new HelpListFragment();
        locationsFragment = new BranchesFragment();
        Bundle locationArgument = new Bundle();
        if (this.getArguments() != null) {
            // isNearest is the inverse of isSearch, which defaults to false, so the locations page
            // lists nearest places unless a search was requested.
            if (this.getArguments().getBoolean("isSearch", false)) {
                locationArgument.putBoolean("isNearest", false);
            } else {
                locationArgument.putBoolean("isNearest", true);
            }
            locationArgument.putParcelable("locations", this.getArguments().getParcelable("locations"));
            locationArgument.putParcelable("branch", this.getArguments().getParcelable("branch"));
            locationArgument.putParcelable("atm", this.getArguments().getParcelable("atm"));
            locationArgument.putParcelable("cashless", this.getArguments().getParcelable("cashless"));
            locationArgument.putParcelable("segmentedGroupId", this.getArguments().getParcelable("cashless"));
            // getInt returns 0 when the caller passed no segmentedGroupId.
            locationArgument.putInt("segmentedGroupId", this.getArguments().getInt("segmentedGroupId"));
        } else {
            // Without arguments the locations page receives only isNearest true and main false.
            locationArgument.putBoolean("isNearest", true);
        }
        // main is always false for the locations page, whatever this fragment received.
        locationArgument.putBoolean("main", false);
        locationsFragment.setArguments(locationArgument);
        changeLogFragment = new ChangeLogFragment();
        commentsFragment = new CommentsFragment();
        sectionsPagerAdapter.addFragment(aboutUsFragment, getString(R.string.card_services_tab6));
        sectionsPagerAdapter.addFragment(changeLogFragment, getString(R.string.card_services_tab8));
        sectionsPagerAdapter.addFragment(helpListFragment, getString(R.string.card_services_tab7));
        sectionsPagerAdapter.addFragment(commentsFragment, getString(R.string.info_tab5));
        sectionsPagerAdapter.addFragment(locationsFragment, getString(R.string.card_services_tab5));
        pager.setAdapter(sectionsPagerAdapter);
        // A limit of 6 is more than the five pages, so every child fragment stays alive once
        // created and keeps its state while the user swipes.
        pager.setOffscreenPageLimit(6);
    }

    // Maps a voice command id to the position of its tab
    private int tabIndexForVoiceId(int voiceId) {
        // Examples: voice id 3 gives tab 1 (change log), 4 gives 4 (locations), 5 gives 2 (help),
        // 2 gives 3 (comments); 1 or any other value gives 0 (about us).
        switch(voiceId) {
            case 3:
                return 1;
            case 4:
                return 4;
            case 5:
                return 2;
            case 2:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showToolbar();

        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupTabs(viewPager);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's titles. The page-change listener
        // added next and the setCurrentItem call in onTabSelected keep swipes and tab taps in
        // step.
        tabLayout.setupWithViewPager(viewPager);

        arAvailability = AppUtils.checkArCoreAvailability(getContext());

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                AppUtils.hideKeyboardDelayed(getActivity().getCurrentFocus());
                int position = tab.getPosition();
                // Moves the pager to match the tapped tab before the icons and the spoken title
                // are chosen for that position.
                viewPager.setCurrentItem(position);
                switch (position)
                {
                    case 0:
                        clearActionItems();
                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab6));
                        break;
                    case 1:
                        clearActionItems();
                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab8));
                        break;
                    case 2:
                        clearActionItems();
                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab7));
                        break;
                    case 3:
                        clearActionItems();
                        CGataTTS.getInstance().speak(getString(R.string.info_tab5));
                        break;
                    case 4:
                        clearActionItems();
                        // The icons are posted on a Handler of the current (UI) thread and applied
                        // 100 ms later. setPrimaryIcon clears first and the other two setters then
                        // add to it, so all the icons remain.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (arAvailability == null) {
                                    arAvailability = AppUtils.checkArCoreAvailability(getContext());
                                }
                                // The AR icon is offered only from API 24 (Android N); older
                                // devices get filter and refresh only.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    setPrimaryIcon(R.drawable.ic_filter);
                                    setSecondaryIcon(R.drawable.ic_refresh);
                                    setTertiaryIcon(R.drawable.icon_ar_new);
                                }
                                else {
                                    setPrimaryIcon(R.drawable.ic_filter);
                                    setSecondaryIcon(R.drawable.ic_refresh);
                                }
                            }
                        }, 100);

                        CGataTTS.getInstance().speak(getString(R.string.card_services_tab5));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }
        });
        // Copies the "main" argument into LoginActivity's enabled field; a missing key gives
        // false.
        if (this.getArguments() != null) {
            ((LoginActivity) getActivity()).enabled = this.getArguments().getBoolean("main");
        }
        // The start tab defaults to 4 (locations). voice_id defaults to -1, and only a positive id
        // overrides it, so 0 or no id keeps tab 4; for example, voice_id 5 starts on tab 2.
        int tabIndex = 4;
        if (this.getArguments() != null) {
            int voiceId = this.getArguments().getInt("voice_id", -1);
            if (voiceId > 0) {
                tabIndex = tabIndexForVoiceId(voiceId);
            }
        }
        viewPager.setCurrentItem(tabIndex);
        AppUtils.applyTabTypeface(tabLayout);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();
        // Clears the LoginActivity navigation listener so the menu does not call back into an
        // earlier fragment.
        setMenuListener(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getArguments() != null) {
            branchMode = this.getArguments().getBoolean("isBranch", false);
            // Branch mode wins over a voice-selected tab: with voice_id 3 and isBranch true, the
            // pager first shows tab 1 and moves to tab 4 after 100 ms.
            if (branchMode) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(4);
                    }
                }, 100);
            }
        }
    }
}
