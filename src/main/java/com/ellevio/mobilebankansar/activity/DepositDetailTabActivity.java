/*
 * Shows one deposit in a three-page tabbed pager: statement at 0, transactions at 1 and details at
 * 2. It opens on the details page. Two action-bar buttons change meaning with the current page.
 * Button 1 refreshes transactions on page 1 or the balance on page 2, and button 2 exports a PDF
 * on page 1 or the statement on page 0. The tab-selection listener hides both buttons and then
 * shows only those that apply to the new page. Fragments read the deposit through getDeposit.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.cardservices.DepositDetailFragment;
import com.ellevio.mobilebankansar.cardservices.DepositStatementFragment;
import com.ellevio.mobilebankansar.cardservices.TransactionListFragment;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

/**
 * Shows the details of a deposit in tabs.
 */
public final class DepositDetailTabActivity extends BaseVoiceActivity {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private DepositDetailFragment infoFragment;
    private TransactionListFragment listFragment;
    private DepositStatementFragment statementFragment;
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private DepositRoom deposit;
    private AnsarTextView subtitleView;
    private ImageView menuButton1, menuButton2;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.5F);


    /**
     * The order of addFragment calls fixes the indices: statement 0, transactions 1, details 2.
     * Both button switches and the tab switch depend on it.
     */
    private void setupViewPager(ViewPager viewPager) {
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        infoFragment = new DepositDetailFragment();
        statementFragment = new DepositStatementFragment();
        listFragment = new TransactionListFragment();
        adapter.addFragment(statementFragment, getString(R.string.deposits_detail_tab3));
        adapter.addFragment(listFragment, getString(R.string.deposits_detail_tab2));
        adapter.addFragment(infoFragment, getString(R.string.deposits_detail_tab1));
        viewPager.setAdapter(adapter);
    }

    /**
     * Each call replaces the click listener. The action is chosen by the page current at click
     * time.
     */
    public void showMenuButton1(int resId) {
        assert menuButton1 != null;
        menuButton1.setImageResource(resId);
        menuButton1.setVisibility(View.VISIBLE);
        menuButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) {
                    menuButton1.startAnimation(clickAnimation);
                }
                // Page 0 has no action here; the tab listener never shows button 1 on that page.
                switch (viewPager.getCurrentItem()) {
                    case 1:
                        listFragment.refreshTransactions();
                        break;
                    case 2:
                        infoFragment.refreshBalance();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void showMenuButton2(int resId) {
        assert menuButton2 != null;
        menuButton2.setImageResource(resId);
        menuButton2.setVisibility(View.VISIBLE);
        menuButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) {
                    menuButton2.startAnimation(clickAnimation);
                }
                // Page 2 has no export action; the tab listener shows only button 1 there.
                switch (viewPager.getCurrentItem()) {
                    case 1:
                        listFragment.requestPdfExport();
                        break;
                    case 0:
                        statementFragment.exportStatement();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Run at the start of each tab change, so buttons left from the previous tab disappear before
     * the new ones are shown.
     */
    public void hideMenuButtons() {
        assert menuButton1 != null;
        menuButton1.setVisibility(View.GONE);
        assert menuButton2 != null;
        menuButton2.setVisibility(View.GONE);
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
            // Missing "deposit" or "subtitle" keys leave deposit null and the subtitle null.
            this.deposit = (DepositRoom) bundle.getSerializable("deposit");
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
        menuButton1 = actionBarView.findViewById(R.id.actionbar_menu);
        menuButton2 = actionBarView.findViewById(R.id.actionbar_menu2);


        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);


        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Swipes update the selected tab through this listener, which in turn fires the tab
        // listener below and sets the buttons.
        final TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            int lastPosition = 0;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int newPosition = tab.getPosition();

                viewPager.setCurrentItem(newPosition);
                // Buttons per page: 0 shows export only, 1 shows refresh and export, and 2 shows
                // refresh only.
                switch (newPosition) {

                    case 0:
                        hideMenuButtons();
                        showMenuButton2(R.drawable.ic_export);
                        // The instanceof check guards the cast, so onShown runs only when the
                        // page-0 item is a DepositStatementFragment.
                        Fragment fragment = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(newPosition);
                        if (fragment instanceof DepositStatementFragment) {
                            ((DepositStatementFragment) fragment).onShown();
                        }
                        break;
                    case 1:
                        hideMenuButtons();
                        showMenuButton1(R.drawable.ic_refresh);
                        showMenuButton2(R.drawable.ic_export);
                        break;
                    case 2:
                        hideMenuButtons();
                        showMenuButton1(R.drawable.ic_refresh);
                        break;
                    default:
                        break;
                }
                lastPosition = newPosition;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Called after the listeners are attached, so the move to page 2 passes through them and
        // sets up that page's refresh button.
        viewPager.setCurrentItem(2);
        AppUtils.applyTabTypeface(tabLayout);
        fab = findViewById(R.id.fab);
        fab.hide();
    }

    public DepositRoom getDeposit() {
        return this.deposit;
    }
}
