/*
 * Hosts a two-page tab screen for cards and ties its parts together. The pager holds a
 * CardsFragment and a CardsSelectionFragment. Both are created once in setupViewPager and kept in
 * fields, so reloadAll can refresh them after any change. The floating button opens a dialog that
 * checks a typed card number, rejects numbers already in the local Card table and stores a new
 * Card. The refresh menu item runs a blocking server update on a worker thread and then reloads
 * both pages. The child pages call back through the reload and fab listener methods.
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
import android.view.WindowManager;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.adapter.TabsViewPagerAdapter;
import com.ellevio.mobilebankansar.callback.FabListener;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.callback.ReloadListener;
import com.ellevio.mobilebankansar.callback.ReloadOthersListener;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class CardsTabFragment extends BaseFragment implements OnMenuItemSelectedListener, ReloadListener, ReloadOthersListener, FabListener {

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private CircularProgress progressbar;

	private FloatingActionButton fab;

	/**
	 * Kept after setupViewPager so the reload and listener methods can reach the child pages; the
	 * null checks in reloadAll cover calls made before onCreateView.
	 */
	private CardsSelectionFragment cardsSelectionFragment;
	private CardsFragment cardsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_with_tabs, container, false);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The adapter is set before the tab layout is bound to the pager, so the tabs can be built
		// from the adapter's page titles.
		setupViewPager(viewPager);

		progressbar = (CircularProgress) rootView.findViewById(R.id.progressbar);
		// Stays hidden until updateInformation starts a refresh.
		progressbar.setVisibility(View.GONE);

		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// The first page comes from the optional "position" argument. With no arguments, or no
		// such key, getInt yields 0, so the CardsFragment page is shown.
		int pos = 0;
        if(getArguments() != null)
		    pos = getArguments().getInt("position");
		viewPager.setCurrentItem(pos);

		Utils.changeTabsFont(tabLayout);

		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
				dialog.setContentView(R.layout.dialog_add_card);
				dialog.setCancelable(true);
				AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
				title.setText(getString(R.string.add_card_title));

				final AnsarEditTextView card_number = (AnsarEditTextView) dialog.findViewById(R.id.card_number);
				card_number.setIcon(R.drawable.card_detail);
				card_number.setHint(getString(R.string.add_card_desc));
				card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
				card_number.setCard();
				// The 19-character cap matches the exact-length check in the submit handler. That
				// check counts the raw text, while spaces are removed only when comparing and
				// storing.
				card_number.setMax(19);

				final AnsarEditTextView card_name = (AnsarEditTextView) dialog.findViewById(R.id.card_name);
				card_name.setIcon(R.drawable.deposit_detail_owner);
				card_name.setHint(getString(R.string.card_name));

				final AnsarButton submit = (AnsarButton) dialog.findViewById(R.id.yes);
				submit.setText(getString(R.string.confirm));
				submit.setIcon(R.drawable.confirm);

				// The dialog is shown only while the host activity is alive and not finishing.
				if(getActivity() != null && !getActivity().isFinishing())
					dialog.show();

				//noinspection ConstantConditions
				dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setGravity(Gravity.CENTER);

				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Checks run in order. Empty text gets the empty error, any other length
						// besides 19 gets the invalid-number error, and only a 19-character entry
						// goes on to be saved. The dialog stays open on every error.
						if(card_number.getText() == null)
						{}
						else if(card_number.getText().length() <= 0)
						{
							card_number.setError(getString(R.string.error_empty));
						}
						else if(card_number.getText().length() != 19)
						{
							card_number.setError(getString(R.string.error_invalid_card_number));
						}
						else
						{
							new Thread(new Runnable() {
								@Override
								public void run() {

									// The DAO is fetched on a worker thread. The duplicate check
									// and the insert then run on the UI thread, where they can
									// touch the dialog views and the child pages.
									final RuntimeExceptionDao<Card, Integer> cardDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();

									//noinspection ConstantConditions
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {

											List<Card> oldCards = cardDao.queryForAll();
											// Each stored pan is compared, ignoring case, with the
											// entered text stripped of spaces, so a number typed
											// with spaces still matches the same digits stored
											// without them. A match sets an error and returns
											// before any insert.
											for(Card dep : oldCards)
												if(dep.getDBPan().equalsIgnoreCase(card_number.getText().replaceAll(" ",""))) {
													card_number.setError(getString(R.string.error_repeated_card_number));
													return;
												}

											// Only the number (spaces removed) and the name are
											// filled in; the remaining fields are left null here.
											Card card = new Card(
													true,
													card_number.getText().replaceAll(" ",""),
													card_name.getText(),
													null,
													null,
													null,
													null,
													null,
													null,
													null
											);
											cardDao.create(card);

											dialog.dismiss();
											// Once the row is written, both pages reload so the
											// new card shows in each.
											reloadAll();
										}
									});
								}
							}).start();
						}

					}
				});
			}
		});

		// Registers with the base fragment: no back-press handler, a refresh icon as the menu
		// item, and this class as the menu listener that receives selected.
		setOnBackPressedListener(null);
		setMenu(R.drawable.ic_refresh);
		setOnMenuItemSelectedListener(this);

		return rootView;
	}

	private void setupViewPager(ViewPager viewPager) {
		TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getChildFragmentManager());
		cardsFragment = new CardsFragment();
		cardsFragment.setFabListener(this);
		cardsSelectionFragment = new CardsSelectionFragment();
		cardsSelectionFragment.setReloadListener(this);
		cardsSelectionFragment.setFabListener(this);
		cardsSelectionFragment.setReloadOthersListener(this);
		adapter.addFragment(cardsFragment, getString(R.string.cards_tab2));
		// Page order is CardsFragment at index 0, then CardsSelectionFragment at index 1; the
		// "position" argument uses these indexes.
		adapter.addFragment(cardsSelectionFragment, getString(R.string.cards_tab1));
		viewPager.setAdapter(adapter);
	}

	@Override
	public void selected(int item_id) {
		// Only item id 0 starts a server refresh; all other ids are ignored.
		switch (item_id)
		{
			case 0:
				updateInformation();
				break;
			default:
				break;
		}
	}

	public void reloadAll(){
		if(cardsFragment != null)
			cardsFragment.reload();
		if(cardsSelectionFragment != null)
			cardsSelectionFragment.reload();
	}

	private void updateInformation() {
		progressbar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This is a blocking server call, which is why it runs on a worker thread. A
					// CustomException thrown here goes to the catch branch, which shows its
					// message and skips the reload.
					ServerCoordinator.getInstance(getActivity()).updateInformation("3");
					//noinspection ConstantConditions
					if(getActivity() !=null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							progressbar.setVisibility(View.INVISIBLE);
							Utils.showToast(getActivity(), R.string.cards_updated, Toast.LENGTH_SHORT);
							reloadAll();
						}
					});
				} catch (final CustomException e) {
					//noinspection ConstantConditions
					if(getActivity() !=null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							progressbar.setVisibility(View.INVISIBLE);
							Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void reload() {
		reloadAll();
	}

	@Override
	public void reloadOthers() {
		if(cardsFragment != null)
			cardsFragment.reload();
	}

	@Override
	public void show() {
		// show and hide act only when the button's visibility actually changes, so repeated calls
		// from the child pages do nothing extra.
		if(fab != null && !fab.isShown())
			fab.show();
	}

	@Override
	public void hide() {
		if(fab != null && fab.isShown())
			fab.hide();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume brings in card changes made while another screen was in front.
		reloadAll();
	}
}
