/*
 * Shows one cheque book in a two-page tabbed pager. onCreate reads the ChequeBookRoom and a
 * subtitle from the extras and builds the action bar. It puts ChequePageListFragment at page 0 and
 * ChequeDetailFragment at page 1, then opens on page 1. A single refresh button in the action bar
 * acts on whichever page is current. onRetry, reached through RetryListener from both fragments,
 * refreshes both, and the fragments can read the book through getChequeBook.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.cardservices.ChequeDetailFragment;
import com.ellevio.mobilebankansar.cardservices.ChequePageListFragment;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

/**
 * Shows the details of a cheque book in tabs.
 */
public final class ChequeDetailTabActivity extends BaseVoiceActivity implements RetryListener {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    /**
     * Holds the ChequeDetailFragment, which sits at page 1 of the pager.
     */
    private ChequeDetailFragment listFragment;
    private ChequePageListFragment requestFragment;
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private ChequeBookRoom chequeBook;
    private AnsarTextView subtitleView;
    private ImageView menuButton;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.5F);


    /**
     * The order of addFragment calls fixes the page indices: requestFragment is 0 and listFragment
     * is 1. The refresh switch and the opening setCurrentItem(1) rely on that order.
     */
    private void setupViewPager(ViewPager viewPager) {
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        listFragment = new ChequeDetailFragment();
        // Both fragments report retries to this activity, which then lands in onRetry.
        listFragment.setListener(this);
        requestFragment = new ChequePageListFragment();
        requestFragment.setListener(this);
        adapter.addFragment(requestFragment, getString(R.string.cheque_detail_tab2));
        adapter.addFragment(listFragment, getString(R.string.cheque_detail_tab1));
        viewPager.setAdapter(adapter);
    }

    /**
     * Each call installs a fresh click listener, replacing the previous one rather than adding to
     * it.
     */
    public void showMenuButton(int resId) {
        assert menuButton != null;
        menuButton.setImageResource(resId);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) {
                    menuButton.startAnimation(clickAnimation);
                }
                // The page is read at click time, so the same button refreshes whichever tab is
                // showing: 0 reloads from the server, 1 refreshes the cheques.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        requestFragment.refreshFromServer();
                        break;
                    case 1:
                        listFragment.refreshCheques();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish, so closing plays the enter/exit
        // animations.
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public ChequeBookRoom getChequeBook() {
        return this.chequeBook;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_tab);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        String subtitle = "";
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras lack "chequebooklist", chequeBook stays null for getChequeBook
            // callers.
            this.chequeBook = (ChequeBookRoom) bundle.getSerializable("chequebooklist");
            // A missing "subtitle" key returns null here, replacing the empty default.
            subtitle = bundle.getString("subtitle");
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        final AnsarTextView title = actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(subtitle);

        actionBar.setCustomView(actionBarView);
        ImageView backButton = actionBarView.findViewById(R.id.actionbar_up);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        menuButton = actionBarView.findViewById(R.id.actionbar_menu);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);


        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page, titled with the strings passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);


        // Swipes move the tab indicator through this listener, and taps move the pager through the
        // tab listener below, so the two stay in step both ways.
        final TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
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
        // Opens on the ChequeDetailFragment page with a smooth scroll.
        viewPager.setCurrentItem(1, true);
        AppUtils.applyTabTypeface(tabLayout);
        // The refresh button is shown once here and stays visible on both pages.
        showMenuButton(R.drawable.ic_refresh);
        fab = findViewById(R.id.fab);
        fab.hide();
    }


    @Override
    public void onRetry() {
        // Both fragments are created in setupViewPager during onCreate, so these checks only
        // matter if a retry arrives before that.
        if (requestFragment != null) {
            requestFragment.refreshFromServer();
        }
        if (listFragment != null) {
            listFragment.refreshCheques();

        }
    }
}
