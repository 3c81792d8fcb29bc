/*
 * Fragments are swapped into the container through showFragment, which also sets the action-bar
 * subtitle and records a Countly event named after the fragment's class. Fragments can register a
 * BackListener to take over the back key, and can show up to three action-bar icons that
 * hideMenuIcons hides again. onCreate must build the custom action bar before the first
 * showFragment call, because showFragment writes to subtitleView. onDestroy drops the back
 * handler.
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
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.cardservices.SayyadChequeServicesFragment;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import ly.count.android.sdk.Countly;

/**
 * Hosts the cheque screens in sayyad_cheque_container below a custom action bar, and opens on
 * SayyadChequeServicesFragment.
 */
public class SayyadChequeActivity extends BaseVoiceActivity {

    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private ImageView actionMenu;
    private ImageView actionMenu2;
    private ImageView actionMenu3;
    private AnsarTextView subtitleView;
    /**
     * One animation instance shared by the three icons; it fades a tapped icon from full to half
     * opacity.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1, 0.5f);

    private int selectedTab = 0;

    protected BackListener backHandler;
    protected PositionListener sayyadListener;

    /**
     * A null fragment is ignored. The new fragment replaces whatever is in the container and is
     * tagged with its canonical class name, so it can be looked up by that tag. The transaction is
     * not added to the back stack, so the back key never pops it; backHandler or finish handles
     * back instead.
     */
    public void showFragment(Fragment fragment, String subtitle) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            fragmentTransaction.replace(R.id.sayyad_cheque_container, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();
            AppUtils.hideKeyboardDelayed(getCurrentFocus());
            subtitleView.setText(subtitle);
            // The analytics event is recorded only once Countly is initialized; otherwise it is
            // skipped.
            if (Countly.sharedInstance().isInitialized())
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
        }
    }

    public void setBackHandler(BackListener backHandler) {
        this.backHandler = backHandler;
    }

    public void setSayyadListener(PositionListener sayyadListener) {
        this.sayyadListener = sayyadListener;
    }

    /**
     * The listener set here only plays the fade animation. The assert checks the field only when
     * assertions are enabled, and the field is assigned in onCreate, so call this after onCreate.
     */
    public void setActionMenuIcon(int icon) {
        assert actionMenu != null;
        actionMenu.setImageResource(icon);
        actionMenu.setVisibility(View.VISIBLE);
        actionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAnimation != null) {
                    actionMenu.startAnimation(clickAnimation);
                }
            }
        });
    }

    public void setActionMenu2Icon(int icon) {
        assert actionMenu2 != null;
        actionMenu2.setImageResource(icon);
        actionMenu2.setVisibility(View.VISIBLE);
        actionMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAnimation != null) {
                    actionMenu2.startAnimation(clickAnimation);
                }
            }
        });
    }

    public void setActionMenu3Icon(int icon) {
        assert actionMenu3 != null;
        actionMenu3.setImageResource(icon);
        actionMenu3.setVisibility(View.VISIBLE);
        actionMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickAnimation != null) {
                    actionMenu3.startAnimation(clickAnimation);
                }
            }
        });
    }


    /**
     * Called at the end of onCreate. commit is asynchronous, so the first fragment's views are
     * created after this hide runs.
     */
    public void hideMenuIcons() {
        assert actionMenu != null;
        actionMenu.setVisibility(View.GONE);
        assert actionMenu2 != null;
        actionMenu2.setVisibility(View.GONE);
        assert actionMenu3 != null;
        actionMenu3.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // A registered handler gets full control of the back key; without one, back simply closes
        // the activity.
        if (backHandler != null) {
            backHandler.doBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sayyad_cheque);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        AnsarTextView title = actionBarView.findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.app_name));
        title.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.sayyad_welcome_title));

        actionBar.setCustomView(actionBarView);

        ImageView upButton = actionBarView.findViewById(R.id.actionbar_up);
        upButton.setImageResource(R.drawable.logo2);
        // These padding values are raw pixels, not density-independent units.
        upButton.setPadding(8, 8, 8, 8);

        actionMenu = actionBarView.findViewById(R.id.actionbar_menu);
        actionMenu2 = actionBarView.findViewById(R.id.actionbar_menu2);
        actionMenu3 = actionBarView.findViewById(R.id.actionbar_menu3);

        showFragment(new SayyadChequeServicesFragment(), getString(R.string.card_services_tab22));

        hideMenuIcons();

        CGataTTS.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler stops the destroyed activity from keeping the fragment's listener
        // referenced.
        backHandler = null;
        super.onDestroy();
    }
}
