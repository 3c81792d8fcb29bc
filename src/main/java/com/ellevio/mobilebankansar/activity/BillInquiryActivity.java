/*
 * Builds a custom action bar with the app title, a subtitle and three hidden icon slots, then
 * shows the bill inquiry menu fragment in the container. The optional "bill_reminder" extra is
 * passed on to that fragment as an argument. After that, the hosted fragment drives the screen
 * through the public setters. setMenuIcon1 to setMenuIcon3 make a slot visible and report taps as
 * positions 0, 1 and 2 to the current menuListener. setSubtitle and showFragment change the
 * subtitle text. Both listeners are cleared in onDestroy.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.cardservices.BillInquiryMenuFragment;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ly.count.android.sdk.Countly;

/**
 * Hosts a single BillInquiryMenuFragment. Back presses and taps on the three action-bar icons go to
 * listeners that the current fragment sets.
 */
public class BillInquiryActivity extends BaseVoiceActivity {

    /**
     * When this is null, a back press simply finishes the activity.
     */
    protected BackListener backHandler;
    /**
     * Receives the index of the tapped icon (0, 1 or 2). When it is null, taps only animate the
     * icon.
     */
    protected PositionListener menuListener;
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private ImageView actionMenuIcon1, actionMenuIcon2, actionMenuIcon3;
    private AnsarTextView subtitleView;
    private BillReminderNotification reminder;
    /**
     * One fade to half opacity, shared by all three icons.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.5F);
    /**
     * Read from the "fragmentNumber" extra and stays 0 when that extra is absent.
     */
    private int fragmentNumber = 0;

    /**
     * Does nothing for a null fragment. Otherwise it swaps the container's content, hides the
     * keyboard, sets the subtitle to title and records an analytics event named after the fragment
     * class.
     */
    public void showFragment(Fragment fragment, String title) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            // replace, not add, keeps at most one fragment in the container. The canonical class
            // name as tag lets it be looked up with findFragmentByTag.
            transaction.replace(R.id.bill_inquiry_container, fragment, fragment.getClass().getCanonicalName());
            transaction.commit();
            AppUtils.hideKeyboardDelayed(getCurrentFocus());
            subtitleView.setText(title);
            // Events are recorded only once Countly has been initialized elsewhere.
            if (Countly.sharedInstance().isInitialized())
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
        }
    }

    public void setBackHandler(BackListener backHandler) {
        this.backHandler = backHandler;
    }

    public void setMenuListener(PositionListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * Each call installs a new click listener, so calling it again changes the icon but keeps the
     * position 0 report. The tap goes to whichever menuListener is set at click time.
     */
    public void setMenuIcon1(int iconRes) {
        assert actionMenuIcon1 != null;
        actionMenuIcon1.setImageResource(iconRes);
        actionMenuIcon1.setVisibility(View.VISIBLE);
        actionMenuIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null)
                    actionMenuIcon1.startAnimation(clickAnimation);
                if (menuListener != null)
                    menuListener.onPosition(0);
            }
        });
    }

    public void setMenuIcon2(int iconRes) {
        assert actionMenuIcon2 != null;
        actionMenuIcon2.setImageResource(iconRes);
        actionMenuIcon2.setVisibility(View.VISIBLE);
        actionMenuIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null)
                    actionMenuIcon2.startAnimation(clickAnimation);
                if (menuListener != null)
                    menuListener.onPosition(1);
            }
        });
    }

    public void setMenuIcon3(int iconRes) {
        assert actionMenuIcon3 != null;
        actionMenuIcon3.setImageResource(iconRes);
        actionMenuIcon3.setVisibility(View.VISIBLE);
        actionMenuIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null)
                    actionMenuIcon3.startAnimation(clickAnimation);
                if (menuListener != null)
                    menuListener.onPosition(2);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so hidden slots take no space. A later setMenuIcon call shows a
     * slot again.
     */
    public void hideMenuIcons() {
        assert actionMenuIcon1 != null;
        actionMenuIcon1.setVisibility(View.GONE);
        assert actionMenuIcon2 != null;
        actionMenuIcon2.setVisibility(View.GONE);
        assert actionMenuIcon3 != null;
        actionMenuIcon3.setVisibility(View.GONE);
    }

    /**
     * Lets the current fragment handle back, for example to step back inside its own flow, before
     * the activity would close.
     */
    @Override
    public void onBackPressed() {
        if (backHandler != null)
            backHandler.doBack();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_inquiry);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        actionBarView = (ViewGroup) inflater.inflate(R.layout.custom_actionbar_child, null);
        final AnsarTextView titleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        actionBar.setCustomView(actionBarView);
        final ImageView upButton = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        upButton.setImageResource(R.drawable.logo2);
        upButton.setPadding(8, 8, 8, 8);

        actionMenuIcon1 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        actionMenuIcon2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        actionMenuIcon3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);

        // The extras are read once and then cleared at the replaceExtras call. Later getIntent()
        // calls therefore see no reminder, number or subtitle.
        Bundle bundle = getIntent().getExtras();
        String subtitle = "";
        if (getIntent().getExtras() != null) {
            reminder = getIntent().getParcelableExtra("bill_reminder");
            fragmentNumber = getIntent().getIntExtra("fragmentNumber", 0);
            // This is null if the key is missing, and setText then receives null.
            subtitle = bundle.getString("subtitle");
            getIntent().replaceExtras((Bundle) null);
        }
        subtitleView.setText(subtitle);

        BillInquiryMenuFragment fragment = new BillInquiryMenuFragment();

        if (reminder != null) {
            Bundle args = new Bundle();
            args.putParcelable("bill_reminder", reminder);
            fragment.setArguments(args);
        }

        // showFragment sets the subtitle again to the inquiry_and_pay string, so the intent's
        // subtitle set above is replaced right away.
        showFragment(fragment, getString(R.string.inquiry_and_pay));


        // All three slots start hidden. A fragment must call setMenuIcon1 to setMenuIcon3 to show
        // any of them.
        hideMenuIcons();

        // Initializes the shared text-to-speech instance with this activity.
        CGataTTS tts = CGataTTS.getInstance();
        tts.init(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment-supplied listeners, so this activity keeps no reference to them after
        // it is destroyed.
        this.backHandler = null;
        this.menuListener = null;
        super.onDestroy();
    }
}
