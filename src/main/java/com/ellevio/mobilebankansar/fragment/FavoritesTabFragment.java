/*
 * Shows saved favorite shaba numbers, card numbers and deposit numbers on three tabs of a
 * ViewPager, with a floating action button that adds a new entry to whichever tab is showing. The
 * button's click handler checks the pager position and opens an add dialog for that kind of entry.
 * When the dialog is submitted, the input is checked, compared against every stored row of that
 * kind through an ORMLite DAO, and inserted if it is new. The dialog then closes and the matching
 * child fragment reloads. The three child fragments are built in setupViewPager and get this
 * fragment as their FabListener, so show and hide are the calls they can use to toggle the button.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.model.CardFavorite;
import com.ellevio.mobilebankansar.model.DepositFavorite;
import com.ellevio.mobilebankansar.model.ShabaFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Iterator;
import java.util.List;

public class FavoritesTabFragment extends BaseFragment implements FabListener {

    /**
     * Display
     */
    private ViewPager viewPager;

    private TabLayout tabLayout;

    private CircularProgress progressbar;

    /**
     * Set in onCreateView; show and hide check it for null so they do nothing if called before the
     * view exists.
     */
    private FloatingActionButton fab;

    /**
     * Assigned in setupViewPager; the add dialogs call reload on them after each insert, so they
     * must exist before the button can be clicked.
     */
    private FavoritesCardFragment favoritesCardFragment;
    private FavoritesShabaFragment favoritesShabaFragment;
    private FavoritesDepositFragment favoritesDepositFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // The adapter has to be attached before setupWithViewPager below, because the TabLayout
        // builds its tabs from the adapter's pages and titles.
        setupViewPager(viewPager);

        progressbar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Swiping the pager moves the tab indicator, and the listener below moves the pager when a
        // tab is tapped, so both stay on the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Position 2 is the deposit tab, the third page added in setupViewPager, so the screen
        // opens on deposits.
        int tabIndex = 2;
        viewPager.setCurrentItem(tabIndex);

        Utils.changeTabsFont(tabLayout);

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Positions follow the add order in setupViewPager: 0 shaba, 1 card, 2 deposit.
                // Any other value opens no dialog.
                switch (viewPager.getCurrentItem()) {
                    case 2:
                        final Dialog depositDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        depositDialog.setContentView(R.layout.dialog_add_deposit_favorite);
                        depositDialog.setCancelable(true);

                        AnsarTextView title = (AnsarTextView) depositDialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.add_deposit_title));

                        final AnsarEditTextView owner = (AnsarEditTextView) depositDialog.findViewById(R.id.deposite_owner);
                        owner.setHint(getString(R.string.deposit_owner));
                        owner.setIcon(R.drawable.deposit_detail_owner);

                        final AnsarDepositLoanEditTextView depositEditText = (AnsarDepositLoanEditTextView) depositDialog.findViewById(R.id.deposit_number);
                        depositEditText.setIcon(R.drawable.deposite_detail_number);
                        depositEditText.setText(getString(R.string.add_deposit_favorite_desc));

                        AnsarButton submit = (AnsarButton) depositDialog.findViewById(R.id.yes);
                        submit.setText(getString(R.string.confirm));
                        submit.setIcon(R.drawable.confirm);

                        // The dialog is shown only while the activity is alive and not finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            depositDialog.show();
                        }

                        // Width comes from Utils.dp2px for this activity, height wraps the
                        // content, and the dialog is centered.
                        depositDialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                        depositDialog.getWindow().setGravity(Gravity.CENTER);

                        submit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A null value from the deposit field does nothing and leaves the
                                // dialog open; no length check is made here.
                                if (depositEditText.getValue() != null) {
                                    RuntimeExceptionDao<DepositFavorite, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositFavoritDataDao();

                                    // Every saved deposit is loaded and compared
                                    // case-insensitively. If the number already exists, the field
                                    // shows an error and the method returns, so nothing is
                                    // inserted and the dialog stays open.
                                    List<DepositFavorite> oldDeposits = depositDao.queryForAll();

                                    String depositNumber = depositEditText.getValue();
                                    for (DepositFavorite dep : oldDeposits) {
                                        if (dep.getNumber().equalsIgnoreCase(depositNumber)) {
                                            depositEditText.setError(getString(R.string.error_repeated_deposite_number));
                                            return;
                                        }
                                    }

                                    // The owner text is taken as typed and may be empty; the third
                                    // argument is passed as null.
                                    DepositFavorite deposit = new DepositFavorite(depositNumber, owner.getText(), null);

                                    // The row is inserted first, then the dialog closes, then the
                                    // deposit tab reloads so its list includes the new row.
                                    depositDao.create(deposit);
                                    depositDialog.dismiss();

                                    favoritesDepositFragment.reload();
                                }
                            }
                        });
                        break;
                    case 1:
                        final Dialog cardDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        cardDialog.setContentView(R.layout.dialog_add_card);
                        cardDialog.setCancelable(true);

                        AnsarTextView cardTitle = (AnsarTextView) cardDialog.findViewById(R.id.delete_title);
                        cardTitle.setText(getString(R.string.add_card_title));

                        final AnsarEditTextView card_number = (AnsarEditTextView) cardDialog.findViewById(R.id.card_number);
                        card_number.setIcon(R.drawable.card_detail);
                        card_number.setHint(getString(R.string.add_card_favorite_desc));
                        card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                        card_number.setCard();
                        // The same 19 is required below: text of any other length, for example 16
                        // characters, is rejected with the invalid card number error.
                        card_number.setMax(19);

                        final AnsarEditTextView card_name = (AnsarEditTextView) cardDialog.findViewById(R.id.card_name);
                        card_name.setIcon(R.drawable.deposit_detail_owner);
                        card_name.setHint(getString(R.string.card_favourite_name));

                        AnsarButton cardSubmit = (AnsarButton) cardDialog.findViewById(R.id.yes);
                        cardSubmit.setText(getString(R.string.confirm));
                        cardSubmit.setIcon(R.drawable.confirm);

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            cardDialog.show();
                        }

                        cardDialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                        cardDialog.getWindow().setGravity(Gravity.CENTER);

                        cardSubmit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Null text does nothing. Empty text gets the empty error, and any
                                // length other than 19 gets the invalid error. Each case returns
                                // and leaves the dialog open.
                                if (card_number.getText() != null) {
                                    if (card_number.getText().length() <= 0) {
                                        card_number.setError(getString(R.string.error_empty));
                                        return;
                                    }

                                    if (card_number.getText().length() != 19) {
                                        card_number.setError(getString(R.string.error_invalid_card_number));
                                        return;
                                    }

                                    RuntimeExceptionDao<CardFavorite, Integer> cardFavoriteDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardFavoritDataDao();

                                    List<CardFavorite> oldFavoriteCards = cardFavoriteDao.queryForAll();

                                    // Duplicate check: a number that matches a stored card,
                                    // ignoring case, is rejected and nothing is written.
                                    for (CardFavorite card : oldFavoriteCards) {
                                        if (card.getNumber().equalsIgnoreCase(card_number.getText())) {
                                            card_number.setError(getString(R.string.error_repeated_card_number));
                                            return;
                                        }
                                    }

                                    // The card name is not checked and may be empty; the third
                                    // argument is passed as null.
                                    CardFavorite cardFavorite = new CardFavorite(card_number.getText(), card_name.getText(), null);

                                    cardFavoriteDao.create(cardFavorite);
                                    cardDialog.dismiss();

                                    // Reloads the card tab after the insert so the new card
                                    // appears.
                                    favoritesCardFragment.reload();
                                }
                            }
                        });

                        break;
                    case 0:
                        final Dialog shabaDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        // The shaba dialog reuses the card layout; only the title, icons and hints
                        // differ.
                        shabaDialog.setContentView(R.layout.dialog_add_card);
                        shabaDialog.setCancelable(true);

                        AnsarTextView shabaTitle = (AnsarTextView) shabaDialog.findViewById(R.id.delete_title);
                        shabaTitle.setText(getString(R.string.add_shaba_title));

                        final AnsarEditTextView card_number_shaba = (AnsarEditTextView) shabaDialog.findViewById(R.id.card_number);
                        card_number_shaba.setIcon(R.drawable.deposit_detail_shaba);
                        card_number_shaba.setHint(getString(R.string.add_shaba_favorite_desc));
                        card_number_shaba.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // No setMax call is made here, unlike the card field; the 26-character
                        // check below is what limits the length.
                        card_number_shaba.setShaba();

                        final AnsarEditTextView card_name_shaba = (AnsarEditTextView) shabaDialog.findViewById(R.id.card_name);
                        card_name_shaba.setIcon(R.drawable.deposit_detail_owner);
                        card_name_shaba.setHint(getString(R.string.add_shaba_favourite_desc));

                        AnsarButton shabaSubmit = (AnsarButton) shabaDialog.findViewById(R.id.yes);
                        shabaSubmit.setText(getString(R.string.confirm));
                        shabaSubmit.setIcon(R.drawable.confirm);

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            shabaDialog.show();
                        }

                        shabaDialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                        shabaDialog.getWindow().setGravity(Gravity.CENTER);

                        shabaSubmit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (card_number_shaba.getText() != null) {
                                    // Null text does nothing. Empty text gets the empty error, and
                                    // any length other than 26 gets the invalid shaba error, so 24
                                    // characters are rejected. Each case returns and keeps the
                                    // dialog open.
                                    if (card_number_shaba.getText().length() <= 0) {
                                        card_number_shaba.setError(getString(R.string.error_empty));
                                        return;
                                    }

                                    if (card_number_shaba.getText().length() != 26) {
                                        card_number_shaba.setError(getString(R.string.error_invalid_shab_number));
                                        return;
                                    }

                                    RuntimeExceptionDao<ShabaFavorite, Integer> shabaFavoriteDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getShabaFavoritDataDao();

                                    List<ShabaFavorite> oldFavoriteshabas = shabaFavoriteDao.queryForAll();

                                    // A stored shaba with the same number, ignoring case, blocks
                                    // the insert and shows the repeated number error.
                                    for (ShabaFavorite shaba : oldFavoriteshabas) {
                                        if (shaba.getNumber().equalsIgnoreCase(card_number_shaba.getText())) {
                                            card_number_shaba.setError(getString(R.string.error_repeated_shaba_number));
                                            return;
                                        }
                                    }

                                    ShabaFavorite shabaFavorite = new ShabaFavorite(card_number_shaba.getText(), card_name_shaba.getText(), null);

                                    // Inserts the row, closes the dialog, and reloads the shaba
                                    // tab so the list shows the new row.
                                    shabaFavoriteDao.create(shabaFavorite);
                                    shabaDialog.dismiss();

                                    favoritesShabaFragment.reload();
                                }
                            }
                        });

                        break;
                }
            }
        });

        // This screen sets no back-press listener and leaves the menu empty.
        setOnBackPressedListener(null);
        clearMenu();

        return v;
    }

    /**
     * The add order fixes the page positions used by the button's switch: shaba 0, card 1, deposit
     * 2. Each child gets this fragment as its FabListener and is stored in a field so the dialogs
     * can reload it.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());

        favoritesShabaFragment = new FavoritesShabaFragment();
        favoritesShabaFragment.setFabListener(this);

        favoritesCardFragment = new FavoritesCardFragment();
        favoritesCardFragment.setFabListener(this);

        favoritesDepositFragment = new FavoritesDepositFragment();
        favoritesDepositFragment.setFabListener(this);

        adapter.addFragment(favoritesShabaFragment, getString(R.string.favorites_tab3));
        adapter.addFragment(favoritesCardFragment, getString(R.string.favorites_tab2));
        adapter.addFragment(favoritesDepositFragment, getString(R.string.favorites_tab1));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void show() {
        // Calls fab.show only when the button exists and is not already shown.
        if (fab != null && !fab.isShown()) {
            fab.show();
        }
    }

    @Override
    public void hide() {
        // Calls fab.hide only when the button exists and is currently shown.
        if (fab != null && fab.isShown()) {
            fab.hide();
        }
    }
}
