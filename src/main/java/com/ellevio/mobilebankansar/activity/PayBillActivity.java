/*
 * Hosts a two-page bill screen: a ViewPager with a tab strip, holding a bill list fragment and a
 * bill pay fragment, which opens on the second page. onCreate builds the custom action bar and
 * reads an optional bill or bill-reminder notification from the launching Intent. It passes that
 * notification to both fragments as shared arguments, then wires the tabs and the pager so that
 * each one drives the other. Selecting a page asks that page's fragment to refresh, if it
 * implements Refreshable.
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

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.Refreshable;
import com.ellevio.mobilebankansar.cardservices.BillPayFragment;
import com.ellevio.mobilebankansar.cardservices.BillPaymentFragment;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

public class PayBillActivity extends BaseVoiceActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private ViewGroup actionBarView;
    private ImageView menuIcon;
    private ImageView menuIcon2;
    private ImageView menuIcon3;
    private AnsarTextView subtitleView;
    private CircularProgress progressBar;
    private Bundle fragmentArgs;
    private TabLayout tabLayout;
    private BillPaymentFragment listFragment;
    private BillPayFragment payFragment;
    protected BackListener billPresenter;
    protected PositionListener reminderPresenter;
    private BillNotification billNotification;
    private BillReminderNotification billReminderNotification;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);


    /**
     * The order of the addFragment calls fixes the page indices: the list fragment is page 0 and
     * the pay fragment is page 1, which setCurrentItem(1) in onCreate relies on. Both fragments
     * receive the same fragmentArgs Bundle when one exists. With no notification, neither fragment
     * gets arguments.
     */
    private void setupTabs(ViewPager viewPager) {

        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(
                getSupportFragmentManager());

        listFragment = new BillPaymentFragment();
        if (fragmentArgs != null)
            listFragment.setArguments(fragmentArgs);

        payFragment = new BillPayFragment();
        if (fragmentArgs != null)
            payFragment.setArguments(fragmentArgs);


        adapter.addFragment(listFragment, getString(R.string.bill_tab2));
        adapter.addFragment(payFragment, getString(R.string.bill_tab1));


        viewPager.setAdapter(adapter);
        // With two pages this is 2 - 1 = 1, so neither fragment is torn down while the other is
        // shown. Adding a page raises the limit with it.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        // refresh the page that becomes visible
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The fragment is looked up by position on every selection, so any page can opt
                // into refreshing by implementing Refreshable, and other pages are skipped.
                if (adapter.getItem(position) instanceof Refreshable) {
                    ((Refreshable) adapter.getItem(position)).onRefresh();
                }
            }
        });
    }

    /**
     * The asserts state the precondition that onCreate has already looked up the three action bar
     * icons. If this is called before that point, the failure comes from setVisibility on a null
     * view.
     */
    public void hideMenuIcons() {
        assert menuIcon != null;
        menuIcon.setVisibility(View.GONE);

        assert menuIcon2 != null;
        menuIcon2.setVisibility(View.GONE);

        assert menuIcon3 != null;
        menuIcon3.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The inherited field is set before super.onCreate, so anything the base onCreate reads
        // from it is already this instance.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);

        // The view is inflated without a parent and then installed as the action bar's custom
        // view. The title, subtitle, logo and menu icons below are all found inside it.
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        AnsarTextView mTitleTextView = actionBarView.findViewById(R.id.actionbar_title);
        mTitleTextView.setText(getString(R.string.app_name));
        mTitleTextView.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        ab.setCustomView(actionBarView);

        ImageView upView = actionBarView.findViewById(R.id.actionbar_up);
        upView.setImageResource(R.drawable.logo2);
        upView.setPadding(8, 8, 8, 8);
        menuIcon = actionBarView.findViewById(R.id.actionbar_menu);
        menuIcon2 = actionBarView.findViewById(R.id.actionbar_menu2);
        menuIcon3 = actionBarView.findViewById(R.id.actionbar_menu3);

        subtitleView.setText(R.string.pay_by_bill_id);

        if (getIntent().getExtras() != null) {
            billNotification = getIntent().getParcelableExtra("bill");
            billReminderNotification = getIntent().getParcelableExtra("bill_reminder");
            // The extras are cleared once they are read, so a later onCreate with this same Intent
            // builds the fragments without the notification.
            getIntent().replaceExtras((Bundle) null);
        }

        // A bill takes precedence: when both extras are present, only the bill is passed on. When
        // neither is present, fragmentArgs stays null.
        if (billNotification != null) {
            fragmentArgs = new Bundle();
            fragmentArgs.putParcelable("bill", billNotification);
        } else if (billReminderNotification != null) {
            fragmentArgs = new Bundle();
            fragmentArgs.putParcelable("bill_reminder", billReminderNotification);
        }

        viewPager = findViewById(R.id.viewpager);
        setupTabs(viewPager);

        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The keyboard is hidden for whichever view holds focus before the pager moves to
                // the tapped tab's position.
                AppUtils.hideKeyboardDelayed(PayBillActivity.this.getCurrentFocus());

                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Opens on page 1, the pay fragment. Changing the item fires onPageSelected, so that
        // fragment is refreshed if it is Refreshable.
        viewPager.setCurrentItem(1);
        AppUtils.applyTabTypeface(tabLayout);

        fab = findViewById(R.id.fab);
        fab.hide();

        hideMenuIcons();
        CGataTTS.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the presenter references lets them, and whatever they hold, be collected along
        // with the destroyed activity.
        billPresenter = null;
        reminderPresenter = null;
        super.onDestroy();
    }
}
