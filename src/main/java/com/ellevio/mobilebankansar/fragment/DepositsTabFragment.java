/*
 * Hosts three deposit lists in a swipeable tab pager and owns the shared floating button, the
 * refresh menu action and the progress indicator. Each child list reports scroll direction back
 * through show and hide, and the selection tab calls reloadOthers after a toggle, which refreshes
 * only the other two tabs. The floating button opens a dialog that takes a deposit number, name
 * and type, rejects a number already in the database, then fetches the deposit from the server on
 * a worker thread and reloads every tab on success. The refresh menu item runs a server update in
 * the background with the progress indicator shown, then reloads all tabs or shows the error
 * message.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.DepositTypeAdapter;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class DepositsTabFragment extends BaseFragment implements OnMenuItemSelectedListener, ReloadListener, FabListener, ReloadOthersListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CircularProgress progressbar;
    private FloatingActionButton fab;

    /**
     * Held so reloadAll and reloadOthers can reach the child lists; they are created and wired in
     * setupViewPager.
     */
    private DepositsLegalFragment depositsLegalFragment;
    private DepositsActualFragment depositsActualFragment;
    private DepositsSelectionFragment depositsSelectionFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so the tab strip gets one tab per
        // page.
        setupViewPager(viewPager);
        progressbar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Together with the page change listener this keeps tabs and pages in step both ways: a
        // swipe moves the selected tab, a tab tap moves the pager.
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

        // Page index 1 is used when no arguments are passed; when arguments exist but lack
        // "position", Bundle.getInt returns 0, so the first page opens instead.
        int position = 1;
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        viewPager.setCurrentItem(position);

        Utils.changeTabsFont(tabLayout);
        /**
         * add deposit from manually value

         */
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_add_deposit);
                dialog.setCancelable(true);
                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_deposit_title));
                final AnsarSpinnerView deposite_type_spinner = (AnsarSpinnerView) dialog.findViewById(R.id.deposite_type_spinner);
                // These two raw strings are what the spinner offers, and the selected one is cast
                // back to String and sent to the server with the number and name.
                ArrayList<String> types = new ArrayList<>();
                types.add("actual");
                types.add("legal");
                DepositTypeAdapter depositTypeAdapter = new DepositTypeAdapter(getActivity(), R.layout.row_spinner, types);
                deposite_type_spinner.setAdapter(depositTypeAdapter);
                deposite_type_spinner.setIcon(R.drawable.deposit_detail_type);
                deposite_type_spinner.setText(getString(R.string.deposit_group));

                final AnsarEditTextView deposit_name = (AnsarEditTextView) dialog.findViewById(R.id.deposit_name);
                deposit_name.setIcon(R.drawable.deposit_detail_owner);
                deposit_name.setHint(getString(R.string.deposit_name));
                final AnsarDepositLoanEditTextView depositEditText = (AnsarDepositLoanEditTextView) dialog.findViewById(R.id.deposit_number);
                depositEditText.setIcon(R.drawable.deposite_detail_number);
                depositEditText.setText(getString(R.string.add_deposit_desc));
                final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.yes);
                submit.setText(getString(R.string.confirm));
                submit.setIcon(R.drawable.confirm);
                // Shown only while an activity is attached and not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) dialog.show();

                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null value from the number field leaves the dialog open with nothing
                        // done.
                        if (depositEditText.getValue() != null) {
                            // reject a deposit number that is already saved
                            RuntimeExceptionDao<Deposit, Integer> depositDao =
                                    HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                            // Every saved deposit is loaded and compared case-insensitively with
                            // the entered number; on the first match the field shows an error and
                            // the dialog stays open without contacting the server.
                            List<Deposit> oldDeposits = depositDao.queryForAll();

                            final String depositNumber = depositEditText.getValue();
                            for (Deposit dep : oldDeposits) {
                                if (dep.getNumber().equalsIgnoreCase(depositNumber)) {
                                    depositEditText.setError(getString(R.string.error_repeated_deposite_number));
                                    return;
                                }
                            }

                            // Disabled so the request cannot be sent twice while the worker thread
                            // runs; each path below enables it again.
                            submit.disable();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Runs off the UI thread because it blocks on the server;
                                        // only a CustomException is handled here, and any other
                                        // exception ends the thread.
                                        ServerCoordinator.getInstance(getActivity()).getDepositeDetail(depositNumber, (String) deposite_type_spinner.getSelectedItem(), deposit_name.getText());
                                        // If the fragment was detached during the request, the UI
                                        // is left alone.
                                        if (getActivity() == null) return;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                submit.enable();
                                                dialog.dismiss();
                                                // Refreshes all three tabs so the new deposit shows
                                                // up after a successful request.
                                                reloadAll();
                                            }
                                        });
                                    } catch (final CustomException e) {
                                        // On failure the dialog is closed as well and the
                                        // exception message is shown as a long toast.
                                        if (getActivity() == null) return;

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                submit.enable();
                                                dialog.dismiss();
                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);

                                            }
                                        });
                                    }

                                    // Reached after both the success and the CustomException
                                    // paths, so the button is enabled again either way.
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            submit.enable();
                                        }
                                    });
                                }
                            });
                            thread.start();


                        }
                    }
                });
            }
        });

        // Clears any back-press handler, shows a refresh icon as the menu action and routes its
        // selection to selected.
        setOnBackPressedListener(null);
        setMenu(R.drawable.ic_refresh);
        setOnMenuItemSelectedListener(this);

        return view;
    }

    /**
     * organize view pager with some tabs
     */
    private void setupViewPager(ViewPager viewPager) {
        // Child fragment manager because these pages are nested inside this fragment.
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());

        depositsActualFragment = new DepositsActualFragment();
        depositsActualFragment.setFabListener(this);
        depositsLegalFragment = new DepositsLegalFragment();
        depositsLegalFragment.setFabListener(this);
        depositsSelectionFragment = new DepositsSelectionFragment();
        depositsSelectionFragment.setFabListener(this);
        // Only the selection tab gets reload callbacks, since it alone changes data the other tabs
        // display.
        depositsSelectionFragment.setReloadListener(this);
        depositsSelectionFragment.setReloadOthersListener(this);

        // The order of these calls sets the page order and so the indexes used by setCurrentItem.
        adapter.addFragment(depositsLegalFragment, getString(R.string.deposits_tab3));
        adapter.addFragment(depositsActualFragment, getString(R.string.deposits_tab2));
        adapter.addFragment(depositsSelectionFragment, getString(R.string.deposits_tab1));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void selected(int id) {
        // Only id 0 starts the server update; any other id is ignored.
        switch (id) {
            case 0:
                updateInformation();
                break;
        }
    }

    /**
     * manually reload fragments
     */
    private void reloadAll() {
        // Each reference is null-checked, so calling this before setupViewPager has run does
        // nothing.
        if (depositsLegalFragment != null) {
            depositsLegalFragment.reload();
        }
        if (depositsActualFragment != null) {

            depositsActualFragment.reload();
        }

        if (depositsSelectionFragment != null) {
            depositsSelectionFragment.reload();
        }

    }

    /**
     * get some deposits from server and save it in db
     */
    private void updateInformation() {
        // Shown before the thread starts and hidden again on both success and failure.
        progressbar.setVisibility(View.VISIBLE);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call kept off the UI thread; the existing comment gives the meaning
                    // of the argument.
                    ServerCoordinator.getInstance(getActivity()).updateInformation("2");//2 = deposite


                    if (getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tabs reload only after the update has returned, so they read
                                // the fresh database contents.
                                reloadAll();
                                // Set to INVISIBLE here, while onCreateView starts it as GONE.
                                progressbar.setVisibility(View.INVISIBLE);
                                Utils.showToast(getActivity(), R.string.deposites_updated, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } catch (final CustomException e) {


                    // UI updates are skipped if the fragment was detached meanwhile.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.INVISIBLE);
                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);

                            }
                        });
                    }
                }

            }
        })).start();
    }

    @Override
    public void reload() {

        reloadAll();
    }

    @Override
    public void show() {
        // The isShown checks avoid calling show or hide again on a button already in that state as
        // scroll events repeat.
        if (fab != null && !fab.isShown()) {
            fab.show();
        }
    }

    @Override
    public void hide() {
        if (fab != null && fab.isShown()) {
            fab.hide();
        }
    }

    @Override
    public void reloadOthers() {

        // The selection tab is left out: it has already updated its own row, and it is the caller.
        if (depositsLegalFragment != null) {
            depositsLegalFragment.reload();
        }
        if (depositsActualFragment != null) {

            depositsActualFragment.reload();
        }
    }

}
