/*
 * Runs the app's main screen. It sets up a custom action bar, picks a first page from the launch
 * intent extras, and swaps fragments into one container through showFragment, which also sets the
 * action-bar subtitle and records an analytics event. Voice navigation cycles through the
 * PageActionListener methods: onTop loads numbered spoken commands into the shared recognizer,
 * onItemRemoved turns a command number into a page, and onBottom brings back the voice button. The
 * application-wide sessionActive flag ties these together: the voice button methods set it, and
 * showFragment reads it to decide whether to skip a repeated page. Fragments supply their own back
 * and menu-icon behaviour through setBackHandler and setNavListener.
 */
package com.ellevio.mobilebankansar.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.PageActionListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.cardservices.BranchesFragment;
import com.ellevio.mobilebankansar.cardservices.CardServiceFragment;
import com.ellevio.mobilebankansar.cardservices.BaseFragment;
import com.ellevio.mobilebankansar.cardservices.CardServicesTabsFragment;
import com.ellevio.mobilebankansar.cardservices.ChatBotFragment;
import com.ellevio.mobilebankansar.cardservices.LoginFragment;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.VoiceCommandBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.VoiceCommandRecognizer;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public final class LoginActivity extends BaseVoiceActivity implements PageActionListener {

    /**
     * Set by the current fragment. When it is null, the back key closes the activity.
     */
    protected BackListener backHandler;
    /**
     * Receives the position (0, 1 or 2) of whichever action-bar menu icon is tapped. While it is
     * null, a tap only plays the fade.
     */
    protected PositionListener navListener;

    private ImageView menuIcon1;
    private ImageView menuIcon2;
    private ImageView menuIcon3;
    private AnsarTextView subtitleView;
    private FloatingActionButton voiceButton;
    private ViewGroup actionBarView;
    private Toolbar toolbar;

    public boolean enabled = false;

    /**
     * Fade from full to half opacity, played on a menu icon when it is tapped.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0F, 0.5F);

    /**
     * Bill reminder taken from the launch intent in onCreate. If it is present and no bill
     * notification is, onCreate shows the reminder page.
     */
    private BillReminderNotification billReminder;

    /**
     * Replaces whatever is in home_container with the given fragment, tagged with its class's
     * canonical name, so lookups find pages by class. fragmentName becomes the subtitle, and an
     * empty string clears it.
     */
    public void showFragment(Fragment fragment, String fragmentName) {
        if (fragment != null) {

            boolean sessionActive = HamrahBankAnsarApplication.getInstance().sessionActive;

            // With no voice session active, a request for a page whose class is already visible is
            // dropped. For example, showing a LoginFragment while one is on screen returns here
            // with no transaction, subtitle change or analytics event. With a session active, the
            // same page is replaced anyway.
            if (!sessionActive) {
                final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
                if (fragmentByTag != null)
                    if (fragmentByTag.isVisible()) {
                        return;
                    }
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Animations are set before replace so that they apply to it.
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
            fragmentTransaction.replace(R.id.home_container, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();

            // Hides any soft keyboard left open by the previous page's focused view.
            AppUtils.hideKeyboardDelayed(getCurrentFocus());

            this.subtitleView.setText(fragmentName);

            // The event name is the fragment's class name, and it is sent only after the analytics
            // SDK has been initialized.
            if (Countly.sharedInstance().isInitialized())
                Countly.sharedInstance().recordEvent(fragment.getClass().getCanonicalName());
        }
    }

    public void setBackHandler(BackListener handler) {
        this.backHandler = handler;
    }

    public void setNavListener(PositionListener listener) {
        this.navListener = listener;
    }

    /**
     * Puts the message in the action-bar subtitle.
     */
    public void setSubtitle(String str) {
        this.subtitleView.setText(str);
    }

    /**
     * Shows the first action-bar icon with drawable resource r and sends its taps to position 0.
     * showMenuIcon2 and showMenuIcon3 do the same for positions 1 and 2, and hideMenuIcons hides
     * all three again.
     */
    public void showMenuIcon1(int r) {
        assert this.menuIcon1 != null;
        this.menuIcon1.setImageResource(r);
        this.menuIcon1.setVisibility(View.VISIBLE);
        this.menuIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null)
                    menuIcon1.startAnimation(clickAnimation);

                // navListener is read at tap time, so a later setNavListener call takes effect
                // without rewiring the icon.
                if (navListener != null)
                    navListener.onPosition(0);
            }
        });
    }

    public void showMenuIcon2(int r) {
        assert this.menuIcon2 != null;
        this.menuIcon2.setImageResource(r);
        this.menuIcon2.setVisibility(View.VISIBLE);
        this.menuIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) {
                    menuIcon2.startAnimation(clickAnimation);
                }

                if (navListener != null)
                    navListener.onPosition(1);
            }
        });
    }

    public void showMenuIcon3(int r) {
        assert this.menuIcon3 != null;
        this.menuIcon3.setImageResource(r);
        this.menuIcon3.setVisibility(View.VISIBLE);
        this.menuIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAnimation != null) {
                    menuIcon3.startAnimation(clickAnimation);
                }

                if (navListener != null)
                    navListener.onPosition(2);
            }
        });
    }

    /**
     * Maps a voice command number from onTop's list to a page. Numbers 1 to 5 open
     * CardServicesTabsFragment with the information title, and 15 opens a LoginFragment with no
     * arguments and an empty subtitle. Every other number, including 20 to 22 and any unknown
     * value, opens CardServiceFragment with the card services title. Every page except the login
     * one gets the number as its "voice_id" argument. For example, 21 reaches the default branch
     * and yields a CardServiceFragment whose arguments hold voice_id 21.
     */
    @Override
    public void onItemRemoved(int voice_id) {
        BaseFragment fragment = null;

        // Initial value only, since every branch assigns its own title.
        String title = "";
        Bundle bundle = new Bundle();
        bundle.putInt("voice_id", voice_id);

        switch (voice_id) {
            case 1: {
                fragment = new CardServicesTabsFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.information);
                break;
            }

            case 2: {
                fragment = new CardServicesTabsFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.information);
                break;
            }

            case 3: {
                fragment = new CardServicesTabsFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.information);
                break;
            }

            case 4: {
                fragment = new CardServicesTabsFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.information);
                break;
            }

            case 5: {
                fragment = new CardServicesTabsFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.information);
                break;
            }

            case 6: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 7: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 8: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 9: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 10: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 11: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 12: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 13: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 14: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 15: {
                fragment = new LoginFragment();
                title = "";
                break;
            }

            case 16: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 17: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            case 18: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }

            default: {
                fragment = new CardServiceFragment();
                fragment.setArguments(bundle);
                title = getString(R.string.card_services);
                break;
            }
        }

        // fragment is never null here, because every branch, including default, assigns one.
        showFragment(fragment, title);
    }

    /**
     * Hides the whole toolbar. showToolbar makes it visible again.
     */
    public void hideToolbar() {

        assert toolbar != null;
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Lets the current fragment decide what back means. With no handler, the activity finishes.
     */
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
        // Assigned before super.onCreate, so the field inherited from BaseVoiceActivity already
        // points at this activity while the superclass sets up.
        activity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Toolbar
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so that only the custom view set below shows text.
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);

        AppUtils.checkGooglePlayServices(this);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent. The action bar attaches it through setCustomView below.
        this.actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);

        AnsarTextView tv = (AnsarTextView) this.actionBarView.findViewById(R.id.actionbar_title);
        tv.setText(getString(R.string.app_name));
        tv.setTypeface(AppUtils.getBtitrTypeface(this));

        this.subtitleView = (AnsarTextView) this.actionBarView.findViewById(R.id.actionbar_subtitle);
        // subtitleView must be assigned before any showFragment call, because showFragment writes
        // to it. This default text is overwritten by the first page shown.
        this.subtitleView.setText(getString(R.string.card_services));

        actionBar.setCustomView(this.actionBarView);

        ImageView imageView = (ImageView) this.actionBarView.findViewById(R.id.actionbar_up);
        imageView.setImageResource(R.drawable.logo2);
        imageView.setPadding(8, 8, 8, 8);

        this.menuIcon1 = (ImageView) this.actionBarView.findViewById(R.id.actionbar_menu);
        this.menuIcon2 = (ImageView) this.actionBarView.findViewById(R.id.actionbar_menu2);
        this.menuIcon3 = (ImageView) this.actionBarView.findViewById(R.id.actionbar_menu3);

        this.voiceButton = (FloatingActionButton) findViewById(R.id.voice);
        // Stays hidden until onBottom or showVoiceButton runs. Tapping it marks the voice session
        // active and reloads the command list through onTop.
        this.voiceButton.hide();
        this.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HamrahBankAnsarApplication.getInstance().sessionActive = true;
                onTop();
            }
        });

        // Launch extras choose the first page. With no extras at all, the login page is shown.
        if (getIntent().getExtras() != null) {
            BillNotification billNotification = getIntent().getParcelableExtra("bill");
            boolean isCard = getIntent().getBooleanExtra("isCard", false);
            boolean isBranch = getIntent().getBooleanExtra("isBranch", false);
            getIntent().getBooleanExtra("isSayadCheque", false);
            boolean isChatbot = getIntent().getBooleanExtra("isChatbot", false);
            boolean isExpired = getIntent().getBooleanExtra("isExpired", false);

            billReminder = getIntent().getParcelableExtra("bill_reminder");
            // Removing the reminder from the intent means later getIntent() reads in this activity
            // no longer find it.
            getIntent().removeExtra("bill_reminder");

            // A bill notification takes priority over a reminder. isCard decides whether it goes
            // to CardServiceFragment with the card services title or to LoginFragment with an
            // empty subtitle, in both cases under the "bill" argument.
            if (billNotification != null) {

                if (isCard) {
                    Fragment fragment = new CardServiceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bill", billNotification);
                    fragment.setArguments(bundle);
                    showFragment(fragment, getString(R.string.card_services));
                } else {
                    Fragment fragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bill", billNotification);
                    fragment.setArguments(bundle);
                    showFragment(fragment, "");
                }
            } else if (billReminder != null) {

                // The same choice as above, made for a reminder passed in the "bill_reminder"
                // argument. The title stays empty on the login branch.
                BaseFragment fragment;
                String title = "";
                if (isCard) {
                    fragment = new CardServiceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bill_reminder", billReminder);
                    fragment.setArguments(bundle);
                    title = getString(R.string.card_services);
                } else {
                    fragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bill_reminder", billReminder);
                    fragment.setArguments(bundle);
                }

                showFragment(fragment, title);
            }

            // Runs after the bill branches, not instead of them. With isCard set, a
            // CardServiceFragment is shown here only when no bill page was shown above, so the
            // bill page stays in the container.
            if (isCard) {
                CardServiceFragment fragment = new CardServiceFragment();

                // isPayToll wins over isDestination: when both are set, only "isPayToll" goes into
                // the arguments, while "main" is always true.
                boolean isPayToll = getIntent().getBooleanExtra("isPayToll", false);
                boolean isDestination = getIntent().getBooleanExtra("isDestination", false);

                Bundle bundle = new Bundle();
                bundle.putBoolean("main", true);

                if (isPayToll)
                    bundle.putBoolean("isPayToll", true);
                else if (isDestination)
                    bundle.putBoolean("isDestination", true);

                fragment.setArguments(bundle);

                String title = getString(R.string.card_services);
                if (billNotification == null && billReminder == null)
                    showFragment(fragment, title);

            } else if (isBranch) {
                // Branch launches open the branch list with both "isNearest" and "main" set.
                BranchesFragment fragment = new BranchesFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNearest", true);
                bundle.putBoolean("main", true);
                fragment.setArguments(bundle);

                String title = getString(R.string.branches);
                showFragment(fragment, title);

            } else if (isChatbot) {
                // Chatbot launches open ChatBotFragment with "main" set and the
                // card_services_tab20 title.
                ChatBotFragment fragment = new ChatBotFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("main", true);
                fragment.setArguments(bundle);

                String title = getString(R.string.card_services_tab20);
                showFragment(fragment, title);

            } else if (isExpired) {
                // The expired case is posted rather than run at once, so the message and the login
                // page come after onCreate has returned. If extras exist but carry no bill,
                // reminder or handled flag, onCreate shows no page.
                TaskRunner.post(this, new Runnable() {
                    @Override
                    public void run() {

                        AppUtils.showMessage(LoginActivity.this, getString(R.string.error_expired), 1);
                        showFragment(new LoginFragment(), "");
                    }
                });
            }
        } else {
            showFragment(new LoginFragment(), "");
        }

        // All three icons start hidden. Fragments reveal the ones they need through showMenuIcon1
        // to showMenuIcon3.
        this.hideMenuIcons();

        // Initialises the text-to-speech engine with this activity.
        CGataTTS.getInstance().init(this);

        // Loads base data and then extra data off the main thread. A ServiceException from either
        // call is only logged, and if fetchBaseData throws, fetchExtraData is skipped.
        TaskRunner.execute(new BackgroundTask() {
            public void run() {
                try {
                    BankService.getInstance(getBaseContext()).fetchBaseData();
                    BankService.getInstance(getBaseContext()).fetchExtraData();
                } catch (ServiceException e) {
                    AppUtils.logException(e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping the fragment-supplied listeners releases the activity's references to them.
        this.backHandler = null;
        this.navListener = null;
        super.onDestroy();
    }

    /**
     * Makes the toolbar visible again.
     */
    public void showToolbar() {
        this.toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so hidden icons take no space in the action bar.
     */
    public void hideMenuIcons() {
        assert this.menuIcon1 != null;
        this.menuIcon1.setVisibility(View.GONE);
        assert this.menuIcon2 != null;
        this.menuIcon2.setVisibility(View.GONE);
        assert this.menuIcon3 != null;
        this.menuIcon3.setVisibility(View.GONE);
    }

    /**
     * Marks the voice session active before showing the button. From then on, showFragment no
     * longer skips a page that is already visible.
     */
    public void showVoiceButton() {
        HamrahBankAnsarApplication.getInstance().sessionActive = true;
        this.voiceButton.show();
    }

    /**
     * Clearing the session flag restores showFragment's skip of an already visible page.
     */
    public void hideVoiceButton() {
        HamrahBankAnsarApplication.getInstance().sessionActive = false;
        this.voiceButton.hide();
    }

    /**
     * Rebuilds the command list on every call: 21 pairs of a number and a spoken phrase, numbered
     * 1 to 18 and 20 to 22. These numbers are the ones onItemRemoved switches on. The recognizer
     * is a shared singleton, so this replaces any list and listener set on it earlier, and
     * attachRecognitionListener then connects it to this activity.
     */
    @Override
    public void onTop() {
        List<VoiceCommandBean> list = new ArrayList<>();
        list.add(new VoiceCommandBean(1, "درباره"));
        list.add(new VoiceCommandBean(2, "نظرات"));
        list.add(new VoiceCommandBean(3, "تغییرات"));
        list.add(new VoiceCommandBean(4, "شعب"));
        list.add(new VoiceCommandBean(5, "راهنما"));
        list.add(new VoiceCommandBean(6, "کارت ها"));
        list.add(new VoiceCommandBean(7, "کارت به کارت"));
        list.add(new VoiceCommandBean(8, "شارژ"));
        list.add(new VoiceCommandBean(9, "قبض"));
        list.add(new VoiceCommandBean(10, "اقساط"));
        list.add(new VoiceCommandBean(11, "جرائم"));
        list.add(new VoiceCommandBean(12, "بسته"));
        list.add(new VoiceCommandBean(13, "طرح ها"));
        list.add(new VoiceCommandBean(14, "بایگانی"));
        list.add(new VoiceCommandBean(15, "ورود"));
        list.add(new VoiceCommandBean(16, "ربات پاسخگو"));
        list.add(new VoiceCommandBean(17, "انسداد"));
        list.add(new VoiceCommandBean(18, "عوارض"));
        list.add(new VoiceCommandBean(20, "خیریه"));
        list.add(new VoiceCommandBean(21, "مقاصد"));
        list.add(new VoiceCommandBean(22, "خلافی"));

        VoiceCommandRecognizer recognizer = VoiceCommandRecognizer.getInstance();
        recognizer.setVoiceCommands(list);
        recognizer.setListener((PageActionListener) this);
        this.attachRecognitionListener(recognizer);
    }

    /**
     * Shows the voice button, which also marks the session active.
     */
    @Override
    public void onBottom() {
        this.showVoiceButton();
    }
}
