/*
 * Shows a two-tab card screen whose pages are fed from the local database and topped up from the
 * server one page at a time. loadCards starts a background fetch; on success it refreshes both
 * tabs and then moves the paging window with updateOffset followed by updatePageSize, so the next
 * call fetches the following slice. The tab fragments call back into the listener methods here to
 * show or hide the add button, reload, toggle selection or ask for the next page. The add button
 * opens a dialog that checks a typed or camera-scanned card number and inserts it straight into
 * the local card table. onCreateView triggers the first server load only when no usable stored
 * total exists.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.creditcardscanner.CardScanner;
import com.ellevio.creditcardscanner.ScanResult;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.callback.DismissListener;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.callback.PositionListener;
import com.ellevio.mobilebankansar.callback.RetryListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DataTotalCountRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;

import static com.ellevio.mobilebankansar.model.room.DataTotalCountRoom.DataStatus.CARD;

public final class CardsTabFragment
        extends MainBaseFragment
        implements RetryListener, ConfirmListener, DismissListener,
        NavigationListener, PositionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private CardListFragment firstTab;
    private CardSelectionFragment secondTab;
    private CircularProgress progressBar;
    private AnsarEditTextView cardNumberInput;

    /**
     * Paging window shared by loadCards, updateOffset and updatePageSize: offset is the server
     * index to fetch from next, fetchCount is how many to ask for, and pageSize is the step offset
     * advances by after a successful fetch. resetPaging puts all three back to 0/10/10.
     */
    private int offset = 0;
    private int fetchCount = 10;
    private int pageSize = 10;

    /**
     * Loads cards from the server starting at the given offset.
     *
     * @param off   offset
     * @param force load even if all cards are already stored
     */
    private void loadCards(final int off, boolean force) {
        // Compares how many cards are stored locally with the server total saved in the CARD count
        // row; with no row the total counts as 0, so an unforced call with no row only shows the
        // "all updated" message.
        List<CardRoom> cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select();
        int cardsCount = cards.size();

        List<DataTotalCountRoom> oldCardTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(CARD.name());
        int cardTotal = oldCardTotal.size() > 0 ? oldCardTotal.get(0).getTotalCount() : 0;

        if (cardTotal <= cardsCount && !force) {
            AppUtils.showMessageRes(getActivity(), R.string.all_cards_updated, Toast.LENGTH_LONG);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The foreground flag stays true for the whole request and is cleared on every exit
            // path below: success, detached activity, or a ServiceException.
            HamrahBankAnsarApplication.getInstance().setInForeground(true);
            TaskRunner.execute(new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        BankService httpRequest = BankService.getInstance(getActivity());
                        httpRequest.fetchCards(off, fetchCount, false);
                        // The fragment may have been detached while the request ran; returning
                        // here skips every UI update but still clears the flag.
                        if (getActivity() == null) {
                            HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshTabs();
                                AppUtils.showMessageRes(getActivity(), R.string.cards_updated, Toast.LENGTH_SHORT);
                                // updateOffset must run before updatePageSize, because the page
                                // size is derived from the offset that updateOffset has just
                                // advanced.
                                updateOffset();
                                updatePageSize();
                                progressBar.setVisibility(View.INVISIBLE);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            }
                        });

                    } catch (final ServiceException exception) {
                        TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                HamrahBankAnsarApplication.getInstance().setInForeground(false);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The tab order set by addFragment decides positions: CardListFragment is page 0 and
     * CardSelectionFragment is page 1, which onPosition and the tab icon switch depend on. Both
     * tabs report scrolling back to this fragment; only the second also receives the reload,
     * selection and pagination callbacks.
     */
    private void setupPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        firstTab = new CardListFragment();
        firstTab.setScrollListener(this);
        secondTab = new CardSelectionFragment();
        secondTab.setReloadListener(this);
        secondTab.setScrollListener(this);
        secondTab.setSelectionListener(this);
        secondTab.setPaginationListener(this);
        adapter.addFragment(firstTab, getString(R.string.cards_tab2));
        adapter.addFragment(secondTab, getString(R.string.cards_tab1));

        viewPager.setAdapter(adapter);
    }

    private void resetPaging() {
        offset = 0;
        pageSize = 10;
        fetchCount = 10;
    }

    /**
     * Advances offset by pageSize but clamps it to the stored total, and leaves it unchanged when
     * the local table is empty. With a total of 23 and pageSize 10, successive calls give 10, 20
     * and then min(30, 23) = 23.
     */
    private void updateOffset() {
        List<CardRoom> cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select();
        List<DataTotalCountRoom> newCardsTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(CARD.name());
        int totalCount = newCardsTotal.size() > 0 ? newCardsTotal.get(0).getTotalCount() : 0;
        if (cards.size() > 0) {
            offset = Math.min(offset + pageSize, totalCount);
            AppUtils.logDebug("new Offset is = " + offset);
        }
    }

    /**
     * Sizes the next request so it does not run past the total. Tracing a total of 23: at offset
     * 10 the request stays 10; at offset 20, 20 + 10 > 23 gives fetchCount 3; at offset 23 the
     * count becomes 0 and is reset to 10. pageSize follows fetchCount, so the step after a short
     * page is that short size.
     */
    private void updatePageSize() {
        List<DataTotalCountRoom> oldCardTotal = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(CARD.name());
        int cardTotal = oldCardTotal.size() > 0 ? oldCardTotal.get(0).getTotalCount() : 0;

        if (offset + pageSize > cardTotal) {
            fetchCount = cardTotal - offset;
        } else {
            fetchCount = pageSize;
        }
        if (fetchCount <= 0) {
            fetchCount = 10;
        }
        pageSize = fetchCount < 0 ? pageSize : fetchCount;
    }

    /**
     * A stored total of -1 is treated the same as having no CARD row: both cases reset the window
     * and force a load from offset 0. Any other stored total means cards were loaded before, and
     * no request is made here.
     */
    private void checkInitialLoad() {
        List<DataTotalCountRoom> oldTotalCounts = HamrahBankAnsarApplication.getInstance().getDatabase().dataTotalCountDao().selectByStatus(CARD.name());
        if (oldTotalCounts.size() > 0) {
            AppUtils.logTagged("card_pagination", "CardTabFragment", "check oldCardTotal size = " + oldTotalCounts.size() + " status = " + CARD.name() + " count = " + oldTotalCounts.get(0).getTotalCount());
            if (oldTotalCounts.get(0).getTotalCount() != -1) {
                return;
            }
        } else {
            AppUtils.logTagged("card_pagination", "CardsTabFragment", " first update needed");
        }
        resetPaging();
        loadCards(offset, true);
    }

    @Override
    public void onNext() {
        // Scroll callbacks from the tabs: moving on shows the add button and moving back hides it;
        // the isShown checks keep repeated calls from restarting the animation.
        if (fab != null && !fab.isShown()) {
            fab.show();
        }
    }

    @Override
    public void onPrevious() {
        if (fab != null && fab.isShown()) {
            fab.hide();
        }
    }

    @Override
    public void onConfirm() {
        if (firstTab != null) {
            firstTab.reload();
        }
    }

    /**
     * Requests the next page at the current offset without forcing, so once the local card count
     * reaches the stored total only the "all updated" message appears.
     */
    @Override
    public void onDismiss() {
        AppUtils.logDebug("getMoreDCard offset = " + offset);
        loadCards(offset, false);
    }

    public void startCardScanner() {
        //start card scanner here
        startActivityForResult(CardScanner.createScanIntent((AppCompatActivity) getActivity()), 51234);

    }

    /**
     * Positions are the toolbar action slots set in onTabSelected. On the selection tab slot 0
     * holds the checkbox icon and toggles select-all; on the list tab slot 0 holds refresh and
     * falls through to the same full reload as slot 1, which restarts paging from offset 0 and
     * forces the fetch.
     */
    @Override
    public void onPosition(int position) {
        switch (position) {
            case 0:
                int tabIndex = viewPager.getCurrentItem();
                if (tabIndex != 0) {
                    secondTab.toggleSelectAll();
                    return;
                }
                // on the first tab this reloads like case 1
            case 1:
                resetPaging();
                loadCards(offset, true);
                break;
        }
    }

    public void showPermissionDenied() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showCameraError() {
        AppUtils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Refreshes both tabs from what is currently stored; called after a fetch, after a manual
     * insert, on resume and on retry.
     */
    public void refreshTabs() {
        if (firstTab != null) {
            firstTab.reload();
        }
        if (secondTab != null) {
            secondTab.onRetry();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (CardScanner.isScanRequest(requestCode)) {

            if (resultCode == Activity.RESULT_OK && intent != null) {
                ScanResult result = CardScanner.getScanResult(intent);
                // Only a 16-digit scan is copied into the dialog's number field; other lengths are
                // dropped silently. The field exists only after the add dialog has been opened.
                if (result.cardNumber.length() == 16) {
                    cardNumberInput.setText(result.cardNumber);
                }
            } else if (resultCode == Activity.RESULT_CANCELED && intent != null && intent.getBooleanExtra(CardScanner.EXTRA_SCAN_ERROR, false)) {
                AppUtils.showMessage(getActivity(), getString(R.string.scan_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContent = inflater.inflate(com.ellevio.mobilebankansar.R.layout.fragment_with_tabs, container, false);

        viewPager = fragmentContent.findViewById(R.id.viewpager);
        setupPager(viewPager);

        progressBar = fragmentContent.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = fragmentContent.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab selection first clears the toolbar actions, then installs that tab's
                // icons: refresh alone for the list, checkbox plus refresh for the selection tab.
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                switch (position) {
                    case 0:
                        clearActionItems();
                        setPrimaryIcon(R.drawable.ic_refresh);
                        break;
                    case 1:
                        clearActionItems();
                        setPrimaryIcon(R.drawable.ic_checkbox);
                        setSecondaryIcon(R.drawable.ic_refresh);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        // TabLayout only reports a selection when it changes, and page 0 is already current after
        // setAdapter. Moving to page 1 and back makes onTabSelected run for position 0 so its
        // toolbar icon is set.
        if (position == 0) {
            viewPager.setCurrentItem(1);
        }
        viewPager.setCurrentItem(position);
        AppUtils.applyTabTypeface(tabLayout);
        fab = fragmentContent.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_card_title));
                cardNumberInput = dialog.findViewById(R.id.card_number);
                cardNumberInput.setIcon(R.drawable.card_detail);
                cardNumberInput.setHint(getString(R.string.add_card_number));
                cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberInput.enableCardNumberInput();
                // The formatted number is expected to be 19 characters long, counting the spaces
                // the field inserts; those spaces are removed before the card is stored.
                cardNumberInput.setMax(19);

                final AnsarEditTextView cardNameInput = dialog.findViewById(R.id.card_name);
                cardNameInput.setIcon(R.drawable.deposit_detail_owner);
                cardNameInput.setHint(getString(R.string.card_name));

                AnsarButton addCardAction = dialog.findViewById(R.id.yes);
                addCardAction.setText(getString(R.string.confirm));
                addCardAction.setIcon(R.drawable.confirm);

                addCardAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order and stop at the first failure: null text is ignored
                        // silently, empty text gets the empty error, and any length other than 19
                        // gets the invalid-number error.
                        if (cardNumberInput.getText() == null) {
                            return;
                        }

                        if (cardNumberInput.getText().length() <= 0) {
                            cardNumberInput.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (cardNumberInput.getText().length() != 19) {
                            cardNumberInput.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }

                        TaskRunner.execute(new BackgroundTask() {
                            @Override
                            public void run() {
                                // The background task only posts back to the UI thread, so the
                                // duplicate check, the insert and the dialog dismissal all run on
                                // the UI thread.
                                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        List<CardRoom> cards = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().select();
                                        for (CardRoom card : cards) {
                                            // A duplicate is found by formatting each stored PAN
                                            // with groupIntoFives and comparing the result with
                                            // the typed text, ignoring case; a match leaves the
                                            // dialog open with an error and inserts nothing.
                                            if (AppUtils.groupIntoFives(card.getPan()).equalsIgnoreCase(cardNumberInput.getText())) {
                                                cardNumberInput.setError(getString(R.string.error_repeated_card_number));
                                                return;
                                            }
                                        }

                                        // The new card stores the number with all spaces removed
                                        // and the typed name; the boolean is set to true and every
                                        // remaining field is an empty string.
                                        CardRoom roomCard = new CardRoom(true,
                                                cardNumberInput.getText().replaceAll(" ", ""),
                                                cardNameInput.getText(),
                                                "", "", "", "",
                                                "", "", "");
                                        HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().insert(roomCard);

                                        AppUtils.dismissDialog(getActivity());
                                        refreshTabs();
                                    }
                                });
                            }
                        });
                    }
                });

                ImageView scanCardButton = dialog.findViewById(R.id.camera);
                scanCardButton.setVisibility(View.VISIBLE);
                scanCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Permission results come back through onRequestPermissionsResult, which
                        // passes them to CameraPermissionHelper.
                        CameraPermissionHelper.requestCamera(CardsTabFragment.this);
                    }
                });
            }
        });

        setBackHandler(null);
        setMenuListener(this);
        // Runs after the pager, progress bar and button are set up, because a forced load makes
        // the progress bar visible straight away.
        checkInitialLoad();
        return fragmentContent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
    }

    @Override
    public void onRetry() {
        refreshTabs();
    }
}
