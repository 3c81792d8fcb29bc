/*
 * Hosts three loan tabs in a ViewPager and owns the floating action button and toolbar menu that
 * they share. setupViewPager creates the child fragments and wires this class into them as fab,
 * reload and reload-others listener, so the children never call each other directly. The button
 * opens a dialog that stores a new loan number locally after a duplicate check, then refreshes
 * every tab. The refresh menu item pulls fresh data from the server on a worker thread and then
 * does the same. The selected tab decides whether the button and the refresh item are shown.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarDepositLoanEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class LoansTabFragment extends BaseFragment implements OnMenuItemSelectedListener, ReloadOthersListener, FabListener , ReloadListener{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CircularProgress progressbar;
    private FloatingActionButton fab;
    /**
     * Kept so that reloadAll and reloadOthers can reach each child; all three are assigned in
     * setupViewPager, which onCreateView calls first.
     */
    private LoansFragment loansFragment;
    private LoansSelectionFragment loansSelectionFragment;
    private LoanOtherPayFragment loanOtherPayFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs,container,false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so that the tabs take their titles
        // from it.
        setupViewPager(viewPager);
        progressbar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step when pages are swiped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order in which setupViewPager adds the pages: 0 is
                // LoanOtherPayFragment, 1 is LoansFragment, 2 is LoansSelectionFragment.
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                switch (position){
                    // The first page gets neither the add button nor the refresh item.
                    case 0:
                        fab.setVisibility(View.GONE);
                        clearMenu();
                        break;
                    case 1:
                        fab.setVisibility(View.VISIBLE);
                        setMenu(R.drawable.ic_refresh);
                        break;
                    case 2:
                        fab.setVisibility(View.VISIBLE);
                        setMenu(R.drawable.ic_refresh);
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
        // fab is looked up after the tab listener is set; the listener reads the field only when a
        // tab is selected later.
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // Defaults to page 1 when no arguments were passed; if arguments exist without a
        // "position" key, getInt returns 0.
        int position = 1;
        if (null!=getArguments()) {
            position = getArguments().getInt("position");
        }
        viewPager.setCurrentItem(position);
        // The starting page's button visibility and menu are set directly here and further down,
        // matching what onTabSelected does for each position.
        if (position == 0) {
            fab.setVisibility(View.GONE);
        }
        Utils.changeTabsFont(tabLayout);


        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, and its views are looked up by id in
                // dialog_add_loan.
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_add_loan);
                dialog.setCancelable(true);

                final AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_loan_title));


                final AnsarDepositLoanEditTextView loanEditText = (AnsarDepositLoanEditTextView) dialog.findViewById(R.id.deposit_number);
                loanEditText.setIcon(R.drawable.loan_detail);

                loanEditText.setText(getString(R.string.add_loan_desc));


                final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.yes);
                submit.setText(getString(R.string.confirm));
                submit.setIcon(R.drawable.confirm);

                if (null!=getActivity() && !getActivity().isFinishing())
                dialog.show();

                // Width comes from Utils.dp2px; height wraps the content.
                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null value leaves the dialog open and changes nothing.
                        if (null!=loanEditText.getValue()){
                            RuntimeExceptionDao<Loan,Integer> loanDao = HamrahBankAnsarApplication.getInstance()
                                    .getDatabaseHelper().getLoanDataDao();

                            List<Loan> oldLoans = loanDao.queryForAll();
                            // Dashes become dots before comparing and storing, so "12-345" is
                            // checked and saved as "12.345".
                            String loanNumber = loanEditText.getValue().replaceAll("-",".");
                            // Scans every stored loan; a case-insensitive match puts an error on
                            // the field and keeps the dialog open without saving.
                            for (Loan o : oldLoans){
                                if (o.getLoanNumber().equalsIgnoreCase(loanNumber)){
                                    loanEditText.setError(LoansTabFragment.this.getString(R.string.error_repeated_loan_number));
                                    return;
                                }
                            }


                            // Only the loan number comes from the input; the other string fields
                            // are left empty.
                            Loan loan = new Loan(true, true, "0", "", "", "", "", "", "", "", "", loanNumber, "", "", "", "", "", "", "", "", "", "");

                            loanDao.create(loan);
                            dialog.dismiss();
                            // Refreshes all three tabs so that the new loan appears wherever it is
                            // listed.
                            reloadAll();
                        }
                    }
                });

            }
        });



        setOnBackPressedListener(null);
        // Menu icon follows the starting page chosen above: none for page 0, refresh otherwise.
        if (position == 0) {
            clearMenu();
        } else {
            setMenu(R.drawable.ic_refresh);
        }
        // Menu item taps come back through selected().
        setOnMenuItemSelectedListener(this);
        return view;
    }


    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages' lifecycle to this fragment.
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());


        loanOtherPayFragment= new LoanOtherPayFragment();

        loansFragment = new LoansFragment();
        loansFragment.setFabListener(this);

        loansSelectionFragment = new LoansSelectionFragment();
        // The selection tab gets this class for both reload hooks: a toggle there reloads the
        // other two tabs, and a forwarded reload refreshes all three.
        loansSelectionFragment.setReloadOthersListener(this);
        loansSelectionFragment.setReloadListener(this);
        loansSelectionFragment.setFabListener(this);



        // This adding order sets tab positions 0, 1 and 2, which onTabSelected relies on.
        adapter.addFragment(loanOtherPayFragment, getString(R.string.loans_tab3));
        adapter.addFragment(loansFragment, getString(R.string.loans_tab2));
        adapter.addFragment(loansSelectionFragment, getString(R.string.loans_tab1));

        viewPager.setAdapter(adapter);

    }

    @Override
    public void selected(int id) {
        // Id 0 is the refresh item set through setMenu; other ids are ignored.
        switch (id){
            case 0:
                updateInformation();
                break;
        }
    }
    /**
     * Each child's reload is guarded against a null reference.
     */
    private void reloadAll(){
        if (null!=loansFragment){
            loansFragment.reload();
        }
        if (null!=loanOtherPayFragment){
            loanOtherPayFragment.reload();
        }
        if (null!=loansSelectionFragment){
            loansSelectionFragment.reload();
        }
    }

    /**
     * The progress indicator is shown at once; the server call runs on a worker thread, and both
     * outcomes hide the indicator again on the UI thread.
     */
    private void updateInformation() {
        progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the server update finishes or throws CustomException; the fixed
                    // argument is passed through as is.
                    ServerCoordinator.getInstance(getActivity()).updateInformation("7");
                    if (null!= getActivity()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After the server refresh, each tab rereads its local table.
                                reloadAll();
                                progressbar.setVisibility(View.INVISIBLE);
                                Utils.showToast(getActivity(), R.string.loan_list_updated,Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } catch (final CustomException e) {
                    // On failure the tabs are not reloaded; the exception message is shown as a
                    // long toast.
                    if (null!=getActivity()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressbar.setVisibility(View.INVISIBLE);
                                Utils.showToast(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void reloadOthers() {
        if (null!=loansFragment){
            loansFragment.reload();
        }
        if (null!=loanOtherPayFragment){
            loanOtherPayFragment.reload();
        }
    }

    @Override
    public void reload() {
        reloadAll();
    }

    @Override
    public void show() {
        // Checks the current visibility first, so repeated scroll callbacks only act when the
        // state actually changes.
        if (null!=fab){
            if (!fab.isShown()){
                fab.show();
            }
        }
    }

    @Override
    public void hide() {
        if (null!=fab){
            if (fab.isShown()){
                fab.hide();
            }
        }
    }

}
