package com.ellevio.mobilebankansar.cardservices;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FragmentPagerAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard settings: one page each for services, loans, cards and deposits. The floating button
 * puts one chosen deposit, card or loan on the dashboard; each kind holds at most one entry.
 * Argument isFromDashboard decides where back goes: the dashboard or the settings screen.
 */
public final class SettingsFragment extends MainBaseFragment {
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private DashboardLoanSettingFragment loanFragment;
    private DashboardCardSettingFragment cardFragment;
    private DashboardDepositSettingFragment depositFragment;

    private void setupPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        loanFragment = new DashboardLoanSettingFragment();
        cardFragment = new DashboardCardSettingFragment();
        depositFragment = new DashboardDepositSettingFragment();
        // Page order: 0 services, 1 loans, 2 cards, 3 deposits.
        adapter.addFragment(new DashboardServiceSettingFragment(), getString(R.string.dashboad_settings_tab4));
        adapter.addFragment(loanFragment, getString(R.string.dashboad_settings_tab3));
        adapter.addFragment(cardFragment, getString(R.string.dashboad_settings_tab2));
        adapter.addFragment(depositFragment, getString(R.string.dashboad_settings_tab1));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = v.findViewById(R.id.viewpager);
        setupPager(viewPager);
        CircularProgress progressBar = v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        fab = v.findViewById(R.id.fab);
        final TabLayout tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Services are switched on their own page; nothing to add there.
                if (position == 0) fab.hide();
                else fab.show();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewPager.getCurrentItem()) {
                    case 1:
                        if (loanFragment.getCount() >= 1)
                            AppUtils.showMessageRes(getActivity(), R.string.error_dashboard_loans_max, Toast.LENGTH_LONG);
                        else
                            addLoan();
                        break;
                    case 2:
                        if (cardFragment.getCount() >= 1)
                            AppUtils.showMessageRes(getActivity(), R.string.error_dashboard_cards_max, Toast.LENGTH_LONG);
                        else
                            addCard();
                        break;
                    case 3:
                        if (depositFragment.getCount() >= 1)
                            AppUtils.showMessageRes(getActivity(), R.string.error_dashboard_deposits_max, Toast.LENGTH_LONG);
                        else
                            addDeposit();
                        break;
                }
            }
        });
        viewPager.setCurrentItem(3);
        AppUtils.applyTabTypeface(tabLayout);

        final boolean fromDashboard = getArguments() != null && getArguments().getBoolean("isFromDashboard");
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                if (fromDashboard)
                    showFragment(new DashboardFragment(), getString(R.string.dashboard));
                else
                    showFragment(new AppSettingsFragment(), getString(R.string.settings));
            }
        });
        clearActionItems();
        return v;
    }

    private HamrahBankAnsarDatabase database() {
        return HamrahBankAnsarApplication.getInstance().getDatabase();
    }

    /**
     * Numbers already on the dashboard under the given type.
     */
    private List<String> dashboardNumbers(DashboardSettingRoom.Type type) {
        List<DashboardSettingRoom> rooms;
        if (type == DashboardSettingRoom.Type.DEPOSIT)
            rooms = database().dashboardSettingDao().selectChosenDeposits();
        else if (type == DashboardSettingRoom.Type.CARD)
            rooms = database().dashboardSettingDao().selectChosenCards();
        else
            rooms = database().dashboardSettingDao().selectChosenLoans();
        List<String> numbers = new ArrayList<>();
        for (DashboardSettingRoom room : rooms)
            numbers.add(room.getNumber());
        return numbers;
    }

    private void addDeposit() {
        List<String> used = dashboardNumbers(DashboardSettingRoom.Type.DEPOSIT);
        List<String> numbers = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (DepositRoom deposit : database().depositDao().selectChosen()) {
            if (!used.contains(deposit.getNumber())) {
                numbers.add(deposit.getNumber());
                types.add(String.valueOf(deposit.getType()));
            }
        }
        choose(DashboardSettingRoom.Type.DEPOSIT, getString(R.string.choose_deposit_title), numbers, types, depositFragment);
    }

    private void addCard() {
        List<String> used = dashboardNumbers(DashboardSettingRoom.Type.CARD);
        List<String> numbers = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (CardRoom card : database().cardDao().selectChosen()) {
            if (!used.contains(card.getPan())) {
                numbers.add(card.getPan());
                types.add(String.valueOf(card.getType()));
            }
        }
        choose(DashboardSettingRoom.Type.CARD, getString(R.string.choose_card_title), numbers, types, cardFragment);
    }

    private void addLoan() {
        List<String> used = dashboardNumbers(DashboardSettingRoom.Type.LOAN);
        List<String> numbers = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (LoanRoom loan : database().loanDao().selectChosen()) {
            if (!used.contains(loan.getLoanNumber())) {
                numbers.add(loan.getLoanNumber());
                types.add(String.valueOf(loan.getType()));
            }
        }
        choose(DashboardSettingRoom.Type.LOAN, getString(R.string.choose_loan_title), numbers, types, loanFragment);
    }

    /**
     * Offers the candidates in a list; the pick is stored as a selected dashboard entry and the
     * page reloads. With no candidate the user is told there is nothing to add.
     */
    private void choose(final DashboardSettingRoom.Type type, String title, final List<String> numbers,
                        final List<String> types, final com.ellevio.mobilebankansar.callback.RetryListener page) {
        if (numbers.isEmpty()) {
            AppUtils.showMessage(getActivity(), getString(R.string.no_deposit_title), Toast.LENGTH_LONG);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(numbers.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        database().dashboardSettingDao().insert(new DashboardSettingRoom(type.name(), numbers.get(which), types.get(which), true));
                        page.onRetry();
                    }
                })
                .show();
    }
}
