/*
 * Hosts CreditScoreFragment in a single container under a custom action bar. onCreate sets up the
 * action bar, then reads the optional "amount" and "factorId" extras. It passes the whole extras
 * Bundle to the fragment as its arguments. showFragment returns early when a fragment of the same
 * class is already visible. Otherwise it replaces the container content, sets the subtitle and
 * records a Countly event named after the fragment class.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.cardservices.CreditScoreFragment;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ly.count.android.sdk.Countly;

public class CreditScoreActivity extends BaseVoiceActivity {

    private ViewGroup actionBarView;
    private AnsarTextView subtitleView;
    private Toolbar toolbar;
    protected BackListener backHandler;
    /**
     * Copied from the extras by readExtras; both stay null when the intent has no extras.
     */
    private String amount, factorId;
    /**
     * This same Bundle becomes the fragment's arguments in onCreate.
     */
    private Bundle extras;

    private void readExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            amount = extras.getString("amount");
            factorId = extras.getString("factorId");
        }
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        final AnsarTextView title = actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.credit_score));
        actionBar.setCustomView(actionBarView);
        ImageView backButton = actionBarView.findViewById(R.id.actionbar_up);
        backButton.setImageResource(R.drawable.logo2);
        backButton.setPadding(8, 8, 8, 8);
    }

    public void showFragment(Fragment fragment, String subtitle, Bundle bundle) {
        if (fragment != null) {
            // Looks the fragment up by its canonical class name, the same tag that replace uses
            // below.
            final Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
            if (fragment1 != null) {
                // When a same-class fragment is already on screen, nothing changes: there is no
                // transaction, no subtitle update and no event. If it exists but is hidden, the
                // replace goes ahead.
                if (fragment1.isVisible())
                    return;
            }
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            // Arguments are attached before the commit; a null bundle leaves any arguments the
            // fragment already had.
            if (bundle != null)
                fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();
            subtitleView.setText(subtitle);
            if (Countly.sharedInstance().isInitialized())
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
        }
    }

    public void setBackHandler(BackListener handler) {
        this.backHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_score);
        // The action bar comes first because showFragment writes to subtitleView.
        setupActionBar();
        // Extras are read before the fragment is shown, so they can go in as its arguments.
        readExtras();
        CreditScoreFragment fragment = new CreditScoreFragment();
        showFragment(fragment, getString(R.string.credit_score), extras);
    }
}
