/*
 * Lists the user's saved card-service destination cards and lets them add new ones. setupViewPager
 * puts a single CardServiceCardListFragment into a ViewPager with a hidden tab strip and registers
 * this fragment as its NavigationListener, so scrolling shows or hides the add button. The add
 * button opens a dialog whose card number is typed or filled in by the card scanner after the
 * camera permission flow. The number is checked for length and for duplicates in the Room
 * favorites tables before a CARDSERVICE_CARD row is inserted and the list is reloaded.
 * cardNumberInput and cardNameInput are rebound each time the dialog opens, so the scanner result
 * and the name filter act on the latest dialog.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectedDestinationFragment extends BaseFragment implements NavigationListener {

    private ViewPager viewPager;

    private CircularProgress progressBar;

    private FloatingActionButton fab;
    private TabLayout tabLayout;

    /**
     * Kept so the confirm handler can call loadCards on this list after inserting a new card.
     */
    private CardServiceCardListFragment favoriteCardsFragment;
    /**
     * Both inputs point at the fields of the most recently opened add-card dialog. They stay null
     * until the add button is first tapped, and onActivityResult writes into cardNumberInput.
     */
    private AnsarEditTextView cardNumberInput;
    private AnsarEditTextView cardNameInput;


    /**
     * Filters the card-name field. After each edit the whole text is tested against
     * AppUtils.getInputPattern(0), and if it no longer matches, characters are trimmed as
     * described below.
     */
    private TextWatcher cardNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // matches() requires the entire text, not just the newly typed character, to fit the
        // pattern.
        private boolean matchesInputPattern(CharSequence editable) {
            Pattern inputPattern = AppUtils.getInputPattern(0);
            Matcher matcher = inputPattern.matcher(editable);
            return matcher.matches();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text fails, the final character is removed and the cursor is placed after
            // what remains. An empty field, or a null cardNameInput, is left alone.
            if (!matchesInputPattern(s)) {
                if (cardNameInput != null) {
                    if (cardNameInput.getText().length() > 0) {
                        cardNameInput.setText(cardNameInput.getText().substring(0, cardNameInput.getText().length() - 1));
                        cardNameInput.setSelection(cardNameInput.getText().length());
                    }
                }
            }

        }
    };

    /**
     * Sets up one page, the favorites list, titled with favorites_tab2. Registering this fragment
     * as the page's scroll listener routes its onNext and onPrevious callbacks here.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        favoriteCardsFragment = new CardServiceCardListFragment();
        favoriteCardsFragment.setScrollListener(this);
        adapter.addFragment(favoriteCardsFragment, getString(R.string.favorites_tab2));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Sets the screen title 100 ms later through a Handler bound to the calling thread's looper,
     * instead of directly during view creation.
     */
    private void setTitleDelayed(final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setScreenTitle(title);
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_services_selected_destination, container, false);

        setTitleDelayed(getString(R.string.selected_destinations));
        viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is wired to the pager but hidden, because only one page is added.
        tabLayout.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        fab = view.findViewById(R.id.fab);

        // Each tap builds a fresh add-card dialog and rebinds cardNumberInput and cardNameInput to
        // its fields.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog addCardDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);

                AnsarTextView deleteTitle = addCardDialog.findViewById(R.id.delete_title);
                deleteTitle.setText(getString(R.string.add_card_title));
                cardNumberInput = addCardDialog.findViewById(R.id.card_number);
                cardNumberInput.setIcon(R.drawable.card_detail);
                cardNumberInput.setHint(getString(R.string.add_card_favorite_desc));
                // The number field accepts digits only, uses the card-number input mode and allows
                // at most 19 characters, which is the exact length the confirm check demands.
                cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberInput.enableCardNumberInput();
                cardNumberInput.setMax(19);

                cardNameInput = (addCardDialog.findViewById(R.id.card_name));
                cardNameInput.setIcon(R.drawable.deposit_detail_owner);
                cardNameInput.setHint(getString(R.string.card_favourite_name));
                cardNameInput.setMax(30);
                cardNameInput.getEditText().addTextChangedListener(cardNameWatcher);

                AnsarButton confirmButton = addCardDialog.findViewById(R.id.yes);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validation runs in this order: null text aborts silently, empty text
                        // shows error_empty, any length other than 19 shows
                        // error_invalid_card_number, and then duplicates are checked.
                        if (cardNumberInput.getText() == null)
                            return;
                        if (cardNumberInput.getText().length() <= 0) {
                            cardNumberInput.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (cardNumberInput.getText().length() != 19) {
                            cardNumberInput.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        // Both favorite card lists are read synchronously inside the click
                        // handler, and the insert below is done the same way.
                        List<FavoriteRoom> cards = HamrahBankAnsarApplication.getInstance().getDatabase()
                                .favoriteDao().selectCards();
                        List<FavoriteRoom> cardServiceCards = HamrahBankAnsarApplication.getInstance().getDatabase()
                                .favoriteDao().selectCardServiceCards();
                        // Numbers are compared on digits only via AppUtils.extractDigits, so a
                        // number already saved in either list is rejected as repeated, whatever
                        // separators were typed.
                        for (FavoriteRoom room : cards)
                            if (room.getNumber().equalsIgnoreCase(AppUtils.extractDigits(cardNumberInput.getText()))) {
                                cardNumberInput.setError(getString(R.string.error_repeated_card_number));
                                return;
                            }
                        for (FavoriteRoom room : cardServiceCards)
                            if (room.getNumber().equalsIgnoreCase(AppUtils.extractDigits(cardNumberInput.getText()))) {
                                cardNumberInput.setError(getString(R.string.error_repeated_card_number));
                                return;
                            }
                        // The stored number is the extracted digits and the name is the raw text
                        // of the name field. The third argument is null and the type is the
                        // CARDSERVICE_CARD name.
                        FavoriteRoom favoriteDestination = new FavoriteRoom(AppUtils.extractDigits(cardNumberInput.getText()),
                                cardNameInput.getText(), null, FavoriteRoom.Type.CARDSERVICE_CARD.name());
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(favoriteDestination);
                        // The dialog is dismissed and the list reloaded only after the insert;
                        // every failed check returns earlier with the dialog still open.
                        AppUtils.dismissDialog(getActivity());
                        favoriteCardsFragment.loadCards();
                    }
                });
                ImageView scan = addCardDialog.findViewById(R.id.camera);
                scan.setVisibility(View.VISIBLE);
                scan.setOnClickListener(new ScanButtonListener());

            }
        });
        AppUtils.applyTabTypeface(tabLayout);
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                showFragment(new CardServiceFragment(), getString(R.string.card_services));
            }
        });
        clearActionItems();
        return view;
    }

    /**
     * Tapping the camera icon only asks for camera permission, and CameraPermissionHelper decides
     * which of the callbacks below follows.
     */
    class ScanButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CameraPermissionHelper.requestCameraPermission(SelectedDestinationFragment.this);
        }
    }

    /**
     * Called by the list fragment while scrolling; shows the add button if it is hidden.
     */
    @Override
    public void onNext() {
        if (fab != null && !fab.isShown())
            fab.show();
    }

    /**
     * Hides the add button if it is shown. Both callbacks do nothing before the button is bound.
     */
    @Override
    public void onPrevious() {
        if (fab != null && fab.isShown())
            fab.hide();
    }

    // Called when the user is performing an action which requires the camera
    public void openCardScanner() {
        // Starts the scanner with request code 51234; onActivityResult recognizes the reply
        // through CardScanner.isScannerRequest.
        startActivityForResult(CardScanner.getScanIntent((android.support.v7.app.AppCompatActivity) getActivity()), 51234);
    }

    // Called when the camera permission has not been granted
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    // Called when camera permission has been permanently disabled
    public void openAppSettings() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        if (CardScanner.isScannerRequest(requestCode)) {
            if (responseCode == Activity.RESULT_OK && intent != null) {
                // You can get the ScanResult object directly from the
                // intent
                ScanResult result = CardScanner.getScanResult(intent);
                // Only a 16-character scan result is copied into the number field; any other
                // length is dropped without a message.
                if (result.cardNumber.length() == 16)
                    cardNumberInput.setText(result.cardNumber);
            } else if (responseCode == Activity.RESULT_CANCELED && intent != null &&
                    intent.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false)) {
                // An error occurred while scanning
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Forwards the permission outcome, together with this fragment, to CameraPermissionHelper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);

    }
}
