/*
 * Shows the summary page for opening a deposit, built from the extras the activity was started
 * with. onCreate sets up a custom action bar, hands all launch extras to the summary fragment, and
 * titles the page with the open-deposit string followed by the deposit's title. Back presses go to
 * a handler a fragment registers, or otherwise close the activity with a custom transition.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.cardservices.DepositSummaryFragment;
import com.ellevio.mobilebankansar.model.CustomerAddressBean;
import com.ellevio.mobilebankansar.model.OpenDepositBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

/**
 * Hosts one DepositSummaryFragment and passes all launch extras to it. The action bar has a single
 * menu icon, and hideMenuIcon keeps it hidden.
 */
public final class OpenDepositActivity extends BaseVoiceActivity {

    /**
     * Registered by the hosted fragment. When it is null, the back key finishes the activity.
     */
    protected BackListener backHandler;
    protected PositionListener navListener;
    private ImageView menuIcon;
    private AnsarTextView subtitleView;
    private ViewGroup actionBarView;
    private Toolbar toolbar;

    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.5F);
    private ArrayList<CustomerAddressBean> addresses = null;

    /**
     * Here the repeat check does not depend on any voice session. If a fragment of the same class
     * is already visible under its canonical-name tag, the call returns with no transaction,
     * subtitle change or analytics event. An empty fragmentName clears the subtitle.
     */
    public void showFragment(Fragment fragment, String fragmentName) {
        if (fragment != null) {
            final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
            if (fragmentByTag != null)
                if (fragmentByTag.isVisible()) {
                    return;
                }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            fragmentTransaction.replace(R.id.home_container, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();

            this.subtitleView.setText(fragmentName);

            // The event, named after the fragment's class, is recorded only once the analytics SDK
            // has been initialized.
            if (Countly.sharedInstance().isInitialized())
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
        }
    }

    public void setBackHandler(BackListener handler) {
        this.backHandler = handler;
    }

    /**
     * The animation override follows super.finish so that it applies to the closing transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void hideMenuIcon() {

        assert this.menuIcon != null;
        this.menuIcon.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (this.backHandler != null) {
            this.backHandler.doBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);

        // Toolbar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent and attached below through setCustomView.
        this.actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        AnsarTextView tv = (AnsarTextView) this.actionBarView.findViewById(R.id.actionbar_title);
        tv.setText(getString(R.string.app_name));
        tv.setTypeface(AppUtils.getBtitrTypeface(this));

        this.subtitleView = (AnsarTextView) this.actionBarView.findViewById(R.id.actionbar_subtitle);
        // subtitleView is assigned before showFragment runs, because showFragment writes the page
        // title into it.
        this.subtitleView.setText(getString(R.string.card_services));

        actionBar.setCustomView(this.actionBarView);

        ImageView imageView = (ImageView) this.actionBarView.findViewById(R.id.actionbar_up);
        imageView.setImageResource(R.drawable.logo2);
        imageView.setPadding(8, 8, 8, 8);

        this.menuIcon = (ImageView) this.actionBarView.findViewById(R.id.actionbar_menu);
        this.hideMenuIcon();

        DepositSummaryFragment fragment = new DepositSummaryFragment();
        // The "deposit" extra is required: without it, getTitle throws a NullPointerException and
        // onCreate fails. The whole extras bundle, deposit included, becomes the fragment's
        // arguments.
        OpenDepositBean deposit = getIntent().getParcelableExtra("deposit");
        fragment.setArguments(getIntent().getExtras());
        showFragment(fragment, getString(R.string.open_deposit) + " " + deposit.getTitle());
    }

    @Override
    protected void onDestroy() {
        // Dropping the listeners releases the activity's references to them.
        this.backHandler = null;
        this.navListener = null;
        super.onDestroy();
    }
}
