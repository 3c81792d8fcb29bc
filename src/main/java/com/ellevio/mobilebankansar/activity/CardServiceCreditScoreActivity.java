/*
 * Hosts the credit score screen. It sets up the custom toolbar, reads the launching intent's
 * extras and shows CreditScoreFragment2 in the container with those extras as its arguments.
 * showFragment also keeps the toolbar subtitle in step with the fragment shown and records a
 * Countly event named after the fragment's class.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.cardservices.CreditScoreFragment2;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ly.count.android.sdk.Countly;

public class CardServiceCreditScoreActivity extends BaseVoiceActivity {

    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private AnsarTextView subtitleView;
    protected BackListener listener;
    private String subtitle = "";
    private Bundle extras;
    private String amount;
    private String factorId;

    /**
     * readExtras must run before showFragment in onCreate because the whole bundle becomes the
     * fragment's arguments. amount and factorId are copied out of that bundle but not used
     * anywhere else in this class.
     */
    private void readExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            amount = extras.getString("amount");
            factorId = extras.getString("factorId");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_score);

        setupToolbar();
        readExtras();

        showFragment(new CreditScoreFragment2(), getString(R.string.credit_score), extras);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.custom_actionbar_child, null);
        AnsarTextView title = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));

        subtitleView = (AnsarTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.credit_score));
        actionBar.setCustomView(actionBarView);

        ImageView up = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        up.setImageResource(R.drawable.logo2);
        up.setPadding(8, 8, 8, 8);
    }


    /**
     * Does nothing when fragment is null, or when a fragment of the same class is already visible
     * under its tag, so repeated calls don't reload the same screen. Otherwise it replaces the
     * container's content and tags the fragment with its canonical class name, which is the tag
     * the visibility check looks up.
     */
    public void showFragment(Fragment fragment, String title, Bundle extras) {
        if (fragment != null) {
            Fragment visibleFragment = d()
                    .findFragmentByTag(fragment.getClass().getCanonicalName());
            if (visibleFragment != null) {
                if (visibleFragment.isVisible()) {
                    return;
                }
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);

            // A null extras bundle leaves the fragment's arguments unset.
            if (extras != null) {
                fragment.setArguments(extras);
            }

            fragmentTransaction.replace(R.id.container, fragment,
                    fragment.getClass().getCanonicalName());

            fragmentTransaction.commit();
            subtitleView.setText(title);

            // The Countly event is recorded only when the SDK has been initialized, and the
            // fragment's class name serves as the event key.
            if (Countly.sharedInstance().isInitialized()) {
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
            }
        }
    }

    public void setListener(BackListener listener) {
        this.listener = listener;
    }
}
