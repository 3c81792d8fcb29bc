/*
 * Builds a settings screen with four tabbed child fragments and a floating button that adds one
 * loan, card or deposit to the dashboard. setupViewPager creates and keeps the child fragments,
 * and the button handler uses them to check how many items each tab already holds. Each add method
 * loads the user's chosen items and the saved DashboardSetting rows of the matching type, then
 * keeps only items not yet saved. If nothing is left, a dialog offers to open the screen where
 * items are chosen. Otherwise a picker dialog saves the selected item as a DashboardSetting row
 * and reloads that tab.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.adapter.DepositAdapter;
import com.ellevio.mobilebankansar.adapter.LoanAdapter;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.OnBackPressedListener;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages by index: 0 services, 1 loans, 2 cards, 3 deposits; the FAB and click handlers depend
 * on this order from setupViewPager.
 */
public class DashboardSettingsTabFragment extends BaseFragment
{
	/**
	 * Hidden on the services tab and shown on the other three; it is assigned in onCreateView
	 * after the tab listener that toggles it is registered.
	 */
	private FloatingActionButton fab;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * The four page fragments are kept as fields so the FAB handler can call getSize and the add
	 * dialogs can call reload on the same instances the adapter shows.
	 */
	private DashboardSettingsServicesFragment dashboardSettingsServicesFragment;
	private DashboardSettingsLoanFragment dashboardSettingsLoanFragment;
	private DashboardSettingsCardFragment dashboardSettingsCardFragment;
	private DashboardSettingsDepositFragment dashboardSettingsDepositFragment;
	/**
	 * Found and hidden at once; no code here shows it again.
	 */
	private CircularProgress progressbar;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates a shared tab layout that holds the pager, the tab strip, the progress view and
		// the FAB.
		View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Must run before the TabLayout is linked, because setupWithViewPager reads the tab titles
		// from the adapter set here.
		setupViewPager(viewPager);
		progressbar = (CircularProgress) view.findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);

		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Moves the tab indicator when the user swipes, so the tab strip and the pager stay on the
		// same page.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// The tab position equals the pager index, so 0 is the services page and 1 to 3
				// are the pages that allow adding items.
				int position = tab.getPosition();
				viewPager.setCurrentItem(position);
				switch (position)
				{
					case 0:
						fab.setVisibility(View.GONE);
						break;
					case 1:
						fab.setVisibility(View.VISIBLE);
						break;
					case 2:
						fab.setVisibility(View.VISIBLE);
						break;
					case 3:
						fab.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dispatches on the visible page, not the last tapped tab, so a swipe also decides
				// which add flow runs.
				switch (viewPager.getCurrentItem())
				{
					case 0:
						break;

					case 1:
						// Each category allows at most one dashboard item: with a size of 1 or
						// more the user gets an error toast and no dialog opens.
						if (dashboardSettingsLoanFragment.getSize() >= 1)
							Utils.showToast(getActivity(), R.string.error_dashboard_loans_max, Toast.LENGTH_LONG);
						else
							addLoan();
						break;

					case 2:
						if (dashboardSettingsCardFragment.getSize() >= 1)
							Utils.showToast(getActivity(), R.string.error_dashboard_cards_max, Toast.LENGTH_LONG);
						else
							addCard();
						break;

					case 3:
						if (dashboardSettingsDepositFragment.getSize() >= 1)
							Utils.showToast(getActivity(), R.string.error_dashboard_deposits_max, Toast.LENGTH_LONG);
						else
							addDeposit();
						break;
				}
			}
		});

		// Opens on the last page, the deposits tab, rather than on the services tab.
		viewPager.setCurrentItem(3);

		Utils.changeTabsFont(tabLayout);

		// Back leaves the settings and returns to the main dashboard instead of popping the back
		// stack.
		setOnBackPressedListener(new OnBackPressedListener()
		{
			@Override
			public void doBack()
			{
				fragmentTransaction(new DashboardFragment(), getString(R.string.dashboard));
			}
		});
		clearMenu();

		// The hint can be long, so the snackbar text view is allowed up to five centred lines and
		// given the app typeface.
		Snackbar snackbar = Snackbar
				.make(view, R.string.dashboard_setting_snackbar, Snackbar.LENGTH_LONG);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setMaxLines(5);
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(HamrahBankAnsarApplication.getInstance().getTypeface());
		snackbar.show();

		return view;
	}

	/**
	 * Pages are added in order services, loans, cards, deposits, which fixes the indexes used by
	 * the tab and FAB handlers; the tab title keys are numbered in reverse of that order.
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());
		dashboardSettingsServicesFragment = new DashboardSettingsServicesFragment();
		dashboardSettingsLoanFragment = new DashboardSettingsLoanFragment();
		dashboardSettingsCardFragment = new DashboardSettingsCardFragment();
		dashboardSettingsDepositFragment = new DashboardSettingsDepositFragment();

		adapter.addFragment(dashboardSettingsServicesFragment, getString(R.string.dashboad_settings_tab4));
		adapter.addFragment(dashboardSettingsLoanFragment, getString(R.string.dashboad_settings_tab3));
		adapter.addFragment(dashboardSettingsCardFragment, getString(R.string.dashboad_settings_tab2));
		adapter.addFragment(dashboardSettingsDepositFragment, getString(R.string.dashboad_settings_tab1));

		viewPager.setAdapter(adapter);
	}

	/**
	 * Collects the chosen deposits not yet on the dashboard. With none, it shows a dialog that
	 * links to the deposits screen; otherwise it shows a spinner picker that saves the pick. Any
	 * exception during the queries is printed and the method returns without showing a dialog.
	 */
	private void addDeposit()
	{
		RuntimeExceptionDao<Deposit, Integer> depositDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
		final List<Deposit> newDeposits = new ArrayList<>();
		List<Deposit> oldDeposits = new ArrayList<>();
		final RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
		QueryBuilder<DashboardSetting, Integer> dashboradqueryBuilder = dashboardDao.queryBuilder();
		List<DashboardSetting> oldDashboards;
		QueryBuilder<Deposit, Integer> queryBuilder = depositDao.queryBuilder();

		try
		{
			// Loads only the dashboard rows stored under type "1", the deposit category, so card
			// or loan numbers are never compared with deposit numbers.
			dashboradqueryBuilder.where().eq("type", "1");
			PreparedQuery<DashboardSetting> dashboardpreparedQuery = dashboradqueryBuilder.prepare();
			oldDashboards = dashboardDao.query(dashboardpreparedQuery);

			// Only deposits the user has marked as chosen are offered.
			queryBuilder.where().eq("choosen", true);
			PreparedQuery<Deposit> preparedQuery = queryBuilder.prepare();
			oldDeposits = depositDao.query(preparedQuery);

			// Keeps each chosen deposit whose number has no match in the saved rows. Example:
			// chosen deposits A and B with a saved row for A leaves [B]; with rows for both, the
			// list is empty.
			for (Deposit deposit : oldDeposits)
			{
				boolean found = false;
				for (DashboardSetting dashboardSetting : oldDashboards)
				{
					if (dashboardSetting.getNumber().equals(deposit.getNumber()))
					{
						found = true;
						break;
					}
				}
				if (!found)
					newDeposits.add(deposit);
			}
			// With no chosen deposits the new list is also empty, so either test leads to the
			// dialog that sends the user to choose deposits first.
			if (oldDeposits.size() == 0 || newDeposits.size() == 0)
			{
				// The dialog needs an attached activity for its context and resources, so it is
				// built only while getActivity() is non-null.
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
							view1.setContentView(R.layout.dialog_delete);
							view1.setCancelable(true);
							// Showing a dialog on a finishing activity throws a window error, so
							// show is skipped in that case.
							if (getActivity() != null && !getActivity().isFinishing())
								view1.show();
							// Window size is set after show, with the width taken from Utils.dp2px
							// and the height wrapping the content.
							view1.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
							view1.getWindow().setGravity(Gravity.CENTER);

							AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
							title.setText(getString(R.string.no_deposit_title));

							AnsarTextView desc = (AnsarTextView) view1.findViewById(R.id.delete_desc);
							desc.setText(getString(R.string.deposit_select));

							AnsarTextView yes = (AnsarTextView) view1.findViewById(R.id.yes);
							yes.setTextColor(getResources().getColor(R.color.color8));
							AnsarTextView no = (AnsarTextView) view1.findViewById(R.id.no);


							yes.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									view1.dismiss();

									DepositsTabFragment depositsTabFragment = new DepositsTabFragment();

									Bundle arguments = new Bundle();
									// Opens the deposits screen on its page at index 2.
									arguments.putInt("position", 2);
									depositsTabFragment.setArguments(arguments);

									fragmentTransaction(depositsTabFragment, getString(R.string.deposits));

								}
							});

							no.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									view1.dismiss();
								}
							});
						}
					});

					// Ends the method here so the picker dialog below is not built as well.
					return;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		// Reached when at least one chosen deposit is not yet on the dashboard; the picker lists
		// only those deposits.
		final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
		view1.setContentView(R.layout.dialog_add_deposit_dashboard);
		view1.setCancelable(true);
		AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
		title.setText(getString(R.string.choose_deposit_title));
		title.setTextColor(getResources().getColor(android.R.color.black));

		final AnsarSpinnerView deposite_spinner = (AnsarSpinnerView) view1.findViewById(R.id.deposite_spinner);
		deposite_spinner.setIcon(R.drawable.deposite_detail_number);
		deposite_spinner.setText(getString(R.string.choose_deposit_title));

		// The adapter gets newDeposits, which is non-empty here, so selecting index 0 gives the
		// spinner a default pick.
		final DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, newDeposits, null);
		deposite_spinner.setAdapter(depositAdapter);
		if (depositAdapter.getCount() > 0)
			deposite_spinner.setSelection(0);

		AnsarButton submit = (AnsarButton) view1.findViewById(R.id.yes);
		submit.setText(getString(R.string.confirm));
		submit.setIcon(R.drawable.confirm);
		if (getActivity() != null && !getActivity().isFinishing())
			view1.show();
		view1.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
		view1.getWindow().setGravity(Gravity.CENTER);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean selected = false;
				// The new row is flagged as selected only when the deposit tab holds no items yet;
				// the FAB limit of one means this is normally true.
				if (dashboardSettingsDepositFragment.getSize() == 0)
					selected = true;

				Deposit deposit = (Deposit) deposite_spinner.getSelectedItem();
				// createOrUpdate stores the row under code 1 with the deposit's number and type,
				// then reload shows it in the deposit tab.
				HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().createOrUpdate(new DashboardSetting(1, deposit.getNumber(), deposit.getType(), selected));
				view1.dismiss();
				dashboardSettingsDepositFragment.reload();
			}
		});
	}

	/**
	 * Works like addDeposit for cards: it matches on the PAN, uses type "2" and links to the cards
	 * screen when no card is left to add.
	 */
	private void addCard()
	{
		RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
		final List<Card> newCards = new ArrayList<>();
		List<Card> oldCards;
		QueryBuilder<Card, Integer> queryBuilder = cardDao.queryBuilder();
		final RuntimeExceptionDao<DashboardSetting, Integer> dashboradDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
		QueryBuilder<DashboardSetting, Integer> dashboradqueryBuilder = dashboradDao.queryBuilder();
		List<DashboardSetting> oldDashboards;
		try
		{

			dashboradqueryBuilder.where().eq("type", "2");
			PreparedQuery<DashboardSetting> dashboardpreparedQuery = dashboradqueryBuilder.prepare();
			oldDashboards = dashboradDao.query(dashboardpreparedQuery);

			// Besides needing to be chosen, a card with status "blocked" is left out of the
			// picker.
			queryBuilder.where().eq("choosen", true).and().ne("status", "blocked");
			PreparedQuery<Card> preparedQuery = queryBuilder.prepare();
			oldCards = cardDao.query(preparedQuery);

			for (Card card : oldCards)
			{
				boolean found = false;
				for (DashboardSetting dashboardSetting : oldDashboards)
				{
					// A card is already on the dashboard when a saved number equals its PAN, since
					// card rows store the PAN in the number field.
					if (dashboardSetting.getNumber().equals(card.getPan()))
					{
						found = true;
						break;
					}
				}
				if (!found)
					newCards.add(card);
			}

			if (oldCards.size() == 0 || newCards.size() == 0)
			{
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
							view1.setContentView(R.layout.dialog_delete);
							view1.setCancelable(true);
							if (getActivity() != null && !getActivity().isFinishing())
								view1.show();
							view1.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
							view1.getWindow().setGravity(Gravity.CENTER);

							AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
							title.setText(getString(R.string.no_card_title));

							AnsarTextView desc = (AnsarTextView) view1.findViewById(R.id.delete_desc);
							desc.setText(getString(R.string.card_select));

							AnsarTextView yes = (AnsarTextView) view1.findViewById(R.id.yes);
							yes.setTextColor(getResources().getColor(R.color.color8));
							AnsarTextView no = (AnsarTextView) view1.findViewById(R.id.no);


							yes.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									view1.dismiss();

									CardsTabFragment cardsTabFragment = new CardsTabFragment();

									Bundle arguments = new Bundle();
									// Opens the cards screen on its page at index 1.
									arguments.putInt("position", 1);

									cardsTabFragment.setArguments(arguments);

									fragmentTransaction(cardsTabFragment, getString(R.string.cards));

								}
							});

							no.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									view1.dismiss();
								}
							});
						}
					});
					// Ends the method so the card picker below is not also shown.
					return;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
		view1.setContentView(R.layout.dialog_add_deposit_dashboard);
		view1.setCancelable(true);
		AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
		title.setText(getString(R.string.choose_card_title));
		title.setTextColor(getResources().getColor(android.R.color.black));

		final AnsarSpinnerView deposite_spinner = (AnsarSpinnerView) view1.findViewById(R.id.deposite_spinner);
		deposite_spinner.setIcon(R.drawable.card_detail);
		deposite_spinner.setText(getString(R.string.choose_card_title));

		// newCards is non-empty at this point, so the spinner starts on the first card.
		CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, newCards);
		deposite_spinner.setAdapter(cardAdapter);
		if (cardAdapter.getCount() > 0)
			deposite_spinner.setSelection(0);

		AnsarButton submit = (AnsarButton) view1.findViewById(R.id.yes);
		submit.setText(getString(R.string.confirm));
		submit.setIcon(R.drawable.confirm);
		if (getActivity() != null && !getActivity().isFinishing())
			view1.show();
		view1.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
		view1.getWindow().setGravity(Gravity.CENTER);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean selected = false;
				// As with deposits, the saved row is selected only when the card tab was empty
				// before this add.
				if (dashboardSettingsCardFragment.getSize() == 0)
					selected = true;

				Card card = (Card) deposite_spinner.getSelectedItem();
				// Saves under code 2 with the card's PAN as its number; reload then refreshes the
				// card tab.
				HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().createOrUpdate(new DashboardSetting(2, card.getPan(), card.getType(), selected));
				view1.dismiss();
				dashboardSettingsCardFragment.reload();
			}
		});
	}

	/**
	 * Works like addDeposit for loans, matching loanNumber against rows of type "3". It catches
	 * only SQLException, so a runtime error from the DAO calls is not caught here.
	 */
	private void addLoan()
	{
		RuntimeExceptionDao<Loan, Integer> loanDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao();
		final List<Loan> newLoans = new ArrayList<>();
		List<Loan> oldLoans = new ArrayList<>();
		QueryBuilder<Loan, Integer> queryBuilder = loanDao.queryBuilder();
		try
		{
			queryBuilder.where().eq("choosen", true);
			PreparedQuery<Loan> preparedQuery = queryBuilder.prepare();
			oldLoans = loanDao.query(preparedQuery);
			final RuntimeExceptionDao<DashboardSetting, Integer> dashboardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
			QueryBuilder<DashboardSetting, Integer> dashboradqueryBuilder = dashboardDao.queryBuilder();
			dashboradqueryBuilder.where().eq("type", "3");
			PreparedQuery<DashboardSetting> dashboardpreparedQuery = dashboradqueryBuilder.prepare();
			// Unlike the other two methods, the dashboard query runs after the loan query and
			// inside the try.
			List<DashboardSetting> oldDashboards = dashboardDao.query(dashboardpreparedQuery);
			for (Loan loan : oldLoans)
			{
				boolean found = false;
				for (DashboardSetting dashboardSetting : oldDashboards)
				{
					if (dashboardSetting.getNumber().equals(loan.getLoanNumber()))
					{
						found = true;
						break;
					}
				}
				if (!found)
					newLoans.add(loan);
			}
			// Either an empty chosen list or no unsaved loans leads to the dialog pointing to the
			// loans screen.
			if (newLoans.size() == 0 || oldLoans.size() == 0)
			{
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
							view1.setContentView(R.layout.dialog_delete);
							view1.setCancelable(true);
							if (getActivity() != null && !getActivity().isFinishing())
								view1.show();
							view1.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
							view1.getWindow().setGravity(Gravity.CENTER);

							AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
							title.setText(getString(R.string.no_loan_title));

							AnsarTextView desc = (AnsarTextView) view1.findViewById(R.id.delete_desc);
							desc.setText(getString(R.string.loan_select));

							AnsarTextView yes = (AnsarTextView) view1.findViewById(R.id.yes);
							yes.setTextColor(getResources().getColor(R.color.color8));
							AnsarTextView no = (AnsarTextView) view1.findViewById(R.id.no);


							yes.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									view1.dismiss();

									LoansTabFragment loansTabFragment = new LoansTabFragment();

									Bundle arguments = new Bundle();
									// Opens the loans screen on its page at index 1.
									arguments.putInt("position", 1);

									loansTabFragment.setArguments(arguments);

									fragmentTransaction(loansTabFragment, getString(R.string.loans));

								}
							});

							no.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									view1.dismiss();
								}
							});
						}
					});
					// Ends the method so the loan picker is not shown after the dialog.
					return;
				}
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}
		final Dialog view1 = new Dialog(getActivity(), R.style.Theme_Dialog);
		view1.setContentView(R.layout.dialog_add_deposit_dashboard);
		view1.setCancelable(true);
		AnsarTextView title = (AnsarTextView) view1.findViewById(R.id.delete_title);
		title.setText(getString(R.string.choose_loan_title));
		title.setTextColor(getResources().getColor(android.R.color.black));

		final AnsarSpinnerView deposite_spinner = (AnsarSpinnerView) view1.findViewById(R.id.deposite_spinner);
		deposite_spinner.setIcon(R.drawable.loan_detail);
		deposite_spinner.setText(getString(R.string.choose_loan_title));

		// Lists only loans not yet on the dashboard, with the first one selected by default.
		LoanAdapter loanAdapter = new LoanAdapter(getActivity(), R.layout.row_spinner, newLoans);
		deposite_spinner.setAdapter(loanAdapter);
		if (loanAdapter.getCount() > 0)
			deposite_spinner.setSelection(0);

		AnsarButton submit = (AnsarButton) view1.findViewById(R.id.yes);
		submit.setText(getString(R.string.confirm));
		submit.setIcon(R.drawable.confirm);
		if (getActivity() != null && !getActivity().isFinishing())
			view1.show();
		view1.getWindow().setLayout(Utils.dp2px(getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
		view1.getWindow().setGravity(Gravity.CENTER);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Loan loan = (Loan) deposite_spinner.getSelectedItem();
				// Saves under code 3 with the loan number; unlike cards and deposits, the selected
				// flag is always false, whatever the tab holds.
				HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao().createOrUpdate(new DashboardSetting(3, loan.getLoanNumber(), loan.getType(), false));
				view1.dismiss();
				dashboardSettingsLoanFragment.reload();
			}
		});
	}
}
