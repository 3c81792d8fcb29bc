/*
 * Shows three card-service pages in a swipeable ViewPager with tabs under a custom action bar. The
 * pages are block, PIN change and card detail. The card and subtitle come from the launching
 * intent's extras, and getCard exposes the card to other code. The pages are added in the order
 * block, PIN change, detail, and the pager opens at index 2, the detail page. The up icon finishes
 * the screen, and selecting a tab hides the keyboard.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.cardservices.CardBlockFragment;
import com.ellevio.mobilebankansar.cardservices.CardDetailFragment;
import com.ellevio.mobilebankansar.cardservices.CardPinChangeFragment;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class CardDetailTabActivity extends BaseVoiceActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private ImageView menuIcon;
    private AnsarTextView subtitleView;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.5F);
    private CardRoom card;
    /**
     * Page index 2, the page shown first.
     */
    private CardDetailFragment cardInfoFragment;
    /**
     * Holds the PIN-change page at index 1, whatever the field name says.
     */
    private CardPinChangeFragment cardTransactionsFragment;
    /**
     * Page index 0.
     */
    private CardBlockFragment cardOptionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_tab);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        String subtitle = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // card stays null when the intent has no extras. In that case getCard
            // returns null.
            card = (CardRoom) bundle.getSerializable("card");
            subtitle = bundle.getString("subtitle");
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        actionBarView = (ViewGroup) inflater.inflate(R.layout.custom_actionbar_child, null);
        final AnsarTextView titleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(subtitle);
        actionBar.setCustomView(actionBarView);
        final ImageView upButton = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        menuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the selected tab in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboardDelayed(getCurrentFocus());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Index 2 is cardInfoFragment, the third page added in setupViewPager, so the screen opens
        // on card details.
        viewPager.setCurrentItem(2);
        AppUtils.applyTabTypeface(tabLayout);

        hideMenuIcon();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The layout's floating button is hidden and gets no click handler here.
        fab.hide();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so both the up icon and back play the enter/exit animations.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        cardInfoFragment = new CardDetailFragment();
        cardTransactionsFragment = new CardPinChangeFragment();
        cardOptionsFragment = new CardBlockFragment();
        // The order of the addFragment calls sets the page index: block is 0, PIN change is 1 and
        // detail is 2.
        adapter.addFragment(cardOptionsFragment, getString(R.string.card_detail_tab3));
        adapter.addFragment(cardTransactionsFragment, getString(R.string.card_detail_tab2));
        adapter.addFragment(cardInfoFragment, getString(R.string.card_detail_tab1));
        viewPager.setAdapter(adapter);
        // A limit of 3 covers both neighbours of any of the three pages, so no page is torn down
        // and rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Uses GONE, so the menu slot takes no space in the action bar.
     */
    public void hideMenuIcon() {
        assert menuIcon != null;
        menuIcon.setVisibility(View.GONE);
    }

    /**
     * Returns null when the activity was started without extras.
     */
    public CardRoom getCard() {
        return card;
    }

}
