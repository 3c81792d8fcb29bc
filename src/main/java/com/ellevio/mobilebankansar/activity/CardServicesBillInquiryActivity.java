/*
 * Hosts the card-services bill flow inside one fragment container. onCreate builds a custom action
 * bar and reads the intent extras once, then clears them. It then shows a CardServicesFragment,
 * handing on any bill reminder as its arguments. Later screens come in through showFragment, which
 * swaps the container content, updates the subtitle and records a Countly event named after the
 * fragment class. Back presses go to a BackListener that a fragment registers with setBackHandler;
 * with none registered, the activity finishes.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.cardservices.CardServicesFragment;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ly.count.android.sdk.Countly;

public class CardServicesBillInquiryActivity extends BaseVoiceActivity {

    /**
     * Registered by the current fragment and cleared in onDestroy; while null, the back key simply
     * closes the activity.
     */
    protected BackListener backHandler;
    private ViewGroup actionBarView;
    private ImageView menuButton1, menuButton2, menuButton3;
    private AnsarTextView subtitleView;
    private Toolbar toolbar;
    private BillNotification billNotification;
    private BillReminderNotification billReminderNotification;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.5F);
    /**
     * Stays 0 when the intent carries no extras or no "fragmentNumber" key.
     */
    private int fragmentNumber = 0;

    /**
     * Displays a specific fragment on the screen which is defined by param {@code fragment}
     *
     * @param fragment Fragment to display on the screen
     * @param subtitle The subtitle shown in the action bar
     */
    public void showFragment(Fragment fragment, String subtitle) {
        // A null fragment does nothing at all: no transaction, and the subtitle keeps its old
        // text.
        if (fragment != null) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            // replace drops whatever fragment the container held, so only the new one remains.
            // Tagging it with its canonical class name lets it be found later by class.
            fragmentTransaction.replace(R.id.bill_inquiry_container2, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();
            // Hides a keyboard that the previous screen's focused view may have left open.
            AppUtils.hideKeyboardDelayed(getCurrentFocus());
            subtitleView.setText(subtitle);
            // Events are recorded only once Countly has been initialized; before that the
            // navigation goes untracked.
            if (Countly.sharedInstance().isInitialized())
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
        }
    }

    public void setBackHandler(BackListener handler) {
        this.backHandler = handler;
    }


    public void setSubtitle(String text) {
        subtitleView.setText(text);
    }

    public void hideMenuButtons() {
        assert menuButton1 != null;
        menuButton1.setVisibility(View.GONE);
        assert menuButton2 != null;
        menuButton2.setVisibility(View.GONE);
        assert menuButton3 != null;
        menuButton3.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The registered fragment decides what back means, for example stepping back inside the
        // flow instead of leaving the activity.
        if (backHandler != null) {
            backHandler.doBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while
        // BaseVoiceActivity.onCreate runs.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_services_bill_inquiry);
        toolbar = findViewById(R.id.toolbar);
        // The empty toolbar title keeps the default title from showing beside the custom action
        // bar view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        // Inflated without a parent; it is attached as the action bar's custom view further down.
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        final AnsarTextView title = actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.card_services));

        actionBar.setCustomView(actionBarView);
        ImageView backButton = actionBarView.findViewById(R.id.actionbar_up);
        backButton.setImageResource(R.drawable.logo2);
        backButton.setPadding(8, 8, 8, 8);

        menuButton1 = actionBarView.findViewById(R.id.actionbar_menu);
        menuButton2 = actionBarView.findViewById(R.id.actionbar_menu2);
        menuButton3 = actionBarView.findViewById(R.id.actionbar_menu3);

        if (getIntent().getExtras() != null) {
            billReminderNotification = getIntent().getParcelableExtra("bill_reminder");
            billNotification = getIntent().getParcelableExtra("bill");
            fragmentNumber = getIntent().getIntExtra("fragmentNumber", 0);
            // Clears the extras once they have been copied into fields, so later reads of
            // getIntent() here see no bill or reminder.
            getIntent().replaceExtras((Bundle) null);
        }

        CardServicesFragment fragment = new CardServicesFragment();
        // Arguments are attached only when a reminder arrived; otherwise the fragment starts with
        // no arguments.
        if (billReminderNotification != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bill_reminder", billReminderNotification);
            fragment.setArguments(bundle);
        }
        // The subtitle becomes inquiry_and_pay, overwriting the card_services text set while the
        // action bar was built.
        showFragment(fragment, getString(R.string.inquiry_and_pay));
        // All three action-bar menu buttons start hidden on this screen.
        hideMenuButtons();
        CGataTTS.getInstance().init(this);
    }


    @Override
    protected void onDestroy() {
        // Drops the reference to the fragment's listener before the activity is torn down.
        backHandler = null;
        super.onDestroy();
    }
}
