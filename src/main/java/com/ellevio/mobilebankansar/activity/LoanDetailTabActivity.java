/*
 * Shows one loan in a tabbed pager whose pages depend on the loan's status. For ACTIVE,
 * SARRESID_GOZASHTE and SUSPEND there are four pages: payments card 0, pay 1, installments 2 and
 * info 3. Any other status gets the info page alone. The loan must be set before setupViewPager
 * runs, because its status chooses the pages. A refresh button serves pages 2 and 3.
 * refreshFragments lets other code re-populate the pay and payments fragments.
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
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.cardservices.LoanInfoFragment;
import com.ellevio.mobilebankansar.cardservices.LoanInstallmentsFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPayCardFragment;
import com.ellevio.mobilebankansar.cardservices.LoanPayFragment;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

/**
 * Shows the details of a loan in tabs.
 */
public final class LoanDetailTabActivity extends BaseVoiceActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private LoanInfoFragment infoFragment;
    private LoanPayFragment installmentFragment;
    private LoanPayCardFragment paymentsFragment;
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private LoanRoom loan;
    private AnsarTextView subtitleView;
    private ImageView menuButton;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.5F);
    private LoanInstallmentsFragment receiptFragment;


    private void setupViewPager(ViewPager viewPager) {
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        infoFragment = new LoanInfoFragment();
        installmentFragment = new LoanPayFragment();
        paymentsFragment = new LoanPayCardFragment();
        receiptFragment = new LoanInstallmentsFragment();
        // Reads the status of the loan from the extras, so a null loan fails here. Example: ACTIVE
        // gives four pages with info at index 3, while any other status gives one page with info
        // at index 0.
        if (loan.getStatus() == LoanRoom.Status.ACTIVE || loan.getStatus() == LoanRoom.Status.SARRESID_GOZASHTE || loan.getStatus() == LoanRoom.Status.SUSPEND) {
            adapter.addFragment(paymentsFragment, getString(R.string.loan_detail_tab3));
            adapter.addFragment(installmentFragment, getString(R.string.loan_detail_tab2));
            adapter.addFragment(receiptFragment, getString(R.string.loan_detail_tab4));
        }
        adapter.addFragment(infoFragment, getString(R.string.loan_detail_tab1));


        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive whichever one is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Each time page 0 or 1 is selected, a Refreshable fragment there reloads through
                // onRefresh. In the single-page case, page 0 is the info fragment, which runs only
                // if that fragment is Refreshable.
                if ((i == 0 || i == 1) && adapter.getItem(i) instanceof Refreshable) {
                    ((Refreshable) adapter.getItem(i)).onRefresh();
                }
            }
        });
        // Opens on the last page, which is always info: index 3 with four pages, 0 with one.
        viewPager.setCurrentItem(adapter.getCount() - 1);
    }

    /**
     * Replaces what getLoan returns. The pages chosen in setupViewPager are not rebuilt.
     */
    public void setLoan(LoanRoom loan) {
        this.loan = loan;
    }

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
                // The indices assume the four-page layout, where 2 is installments and 3 is info.
                switch (viewPager.getCurrentItem()) {
                    case 2:
                        receiptFragment.syncInstallments();
                        break;
                    case 3:
                        infoFragment.refresh();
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


    public void hideMenuButton() {
        assert menuButton != null;
        menuButton.setVisibility(View.GONE);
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
            this.loan = (LoanRoom) bundle.getSerializable("loan");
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
        tabLayout.setupWithViewPager(viewPager);


        final TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int newPosition = tab.getPosition();
                viewPager.setCurrentItem(newPosition);
                // Pages 0 and 1 hide the refresh button and pages 2 and 3 show it. Any other index
                // leaves the button unchanged.
                switch (newPosition) {
                    case 0:
                    case 1:
                        hideMenuButton();
                        break;
                    case 2:
                    case 3:
                        showMenuButton(R.drawable.ic_refresh);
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
        // The opening page was chosen in setupViewPager before the tab listener existed, so the
        // button state is set here by hand. With four pages the start is 3 and the button shows;
        // with one page the start is 0 and it stays hidden.
        if (viewPager.getCurrentItem() == 3) {
            showMenuButton(R.drawable.ic_refresh);
        } else {
            hideMenuButton();
        }
        AppUtils.applyTabTypeface(tabLayout);
        fab = findViewById(R.id.fab);
        fab.hide();

    }


    public LoanRoom getLoan() {
        return this.loan;
    }


    /**
     * Both fragments are created in setupViewPager even when the loan's status leaves them off the
     * pager. The null checks only cover calls made before that.
     */
    public void refreshFragments() {
        if (installmentFragment != null) {
            installmentFragment.populateLoanInfo();
        }

        if (paymentsFragment != null) {
            paymentsFragment.showLoanDetails();
        }
    }
}
