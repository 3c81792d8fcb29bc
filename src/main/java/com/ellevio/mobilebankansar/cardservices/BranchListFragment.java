/*
 * Lists the branches, ATMs and cashless points carried in a GetBranchResponseBean in one ListView,
 * with a segmented selector choosing which of the three kinds is shown and a search box narrowing
 * them. The three-argument constructor stamps every item with the chosen province and city names,
 * and onCreateView wires the views and shows the full list for the checked segment. Pressing the
 * keyboard's search action runs applyFilter, which rebuilds all three filtered lists and sets
 * searchActive. Later segment changes read that flag to pick showList or showFilteredList. Tapping
 * a row copies its details to the clipboard, while the adapters' LocationSelectedListener routes
 * to openDetails, which opens a detail fragment chosen by the host LoginActivity's enabled flag.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.adapter.AtmAdapter;
import com.ellevio.mobilebankansar.adapter.BranchAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.callback.LocationSelectedListener;
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.model.CityBean;
import com.ellevio.mobilebankansar.model.GetBranchResponseBean;
import com.ellevio.mobilebankansar.model.ProvinceBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class BranchListFragment extends BaseFragment {
    private SegmentedGroup typeSelector;
    /**
     * The three source lists start empty, so a fragment built with the no-argument constructor has
     * nothing to show or search.
     */
    private ArrayList<BranchBean> branches = new ArrayList<>();
    /**
     * The filtered lists are cleared at the start of every applyFilter call and keep the last
     * search result until the next one.
     */
    private ArrayList<BranchBean> filteredBranches = new ArrayList<>();
    private ArrayList<AtmBean> atms = new ArrayList<>();
    private ArrayList<AtmBean> cashlessItems = new ArrayList<>();
    private ArrayList<AtmBean> filteredAtms = new ArrayList<>();
    private ArrayList<AtmBean> filteredCashless = new ArrayList<>();
    private ListView listView;
    private AnsarEditTextView searchBox;
    private CircularProgress progressView;
    /**
     * Kept only so onCreateView can tell whether data was supplied; it stays null after the
     * no-argument constructor.
     */
    private GetBranchResponseBean response;
    /**
     * Updated only inside applyFilter, so editing the text without pressing search leaves segment
     * switches on the previous result.
     */
    private boolean searchActive;

    /**
     * Leaves response null and all lists empty, so onCreateView sets no initial adapter.
     */
    public BranchListFragment() {
    }

    /**
     * The casts require the response to hold ArrayList instances; the items are the response's own
     * objects, so the names set below change them in place.
     */
    public BranchListFragment(GetBranchResponseBean mResponse, ProvinceBean province, CityBean city) {
        response = mResponse;

        branches = (ArrayList<BranchBean>) mResponse.getData().getBranches();

        // The response items carry no city or province, so each one gets the caller's names here;
        // applyFilter searches these fields and the row click copies them.
        for (BranchBean branch : branches) {
            branch.setCity(city.getName());
            branch.setProvince(province.getName());
        }

        atms = (ArrayList<AtmBean>) mResponse.getData().getAtMs();

        for (AtmBean atm : atms) {
            atm.setCity(city.getName());
            atm.setProvince(province.getName());
        }

        cashlessItems = (ArrayList<AtmBean>) mResponse.getData().getCashlesses();

        for (AtmBean atm : cashlessItems) {
            atm.setCity(city.getName());
            atm.setProvince(province.getName());
        }
    }

    /**
     * All three kinds are filtered at once, whatever segment is checked, so switching segments
     * afterwards only swaps adapters and never filters again.
     */
    private void applyFilter() {
        filteredBranches.clear();
        filteredAtms.clear();
        filteredCashless.clear();

        int selectedType = typeSelector.getCheckedRadioButtonId();
        String query = searchBox.getText();
        // An empty query shows the full list for the segment, and searchActive becomes false so
        // later segment switches also use the full lists.
        searchActive = query.length() != 0;

        if (query.length() == 0) {
            showList(selectedType);
            return;
        }

        // The digit conversion happens only after the empty check; code and postal code become
        // strings via + "" so they match by substring, e.g. query "12" matches code 1203 because
        // "1203" contains "12".
        query = AppUtils.persianToEnglishDigits(query);

        // Matching is a case-sensitive substring test over eight fields; the || chain stops at the
        // first hit, so a branch is added at most once.
        for (BranchBean branch : branches) {
            if (((branch.getCode() + "").contains(query)) ||
                    branch.getTelephone().contains(query) ||
                    branch.getFax().contains(query) ||
                    ((branch.getPostalCode() + "").contains(query)) ||
                    branch.getCity().contains(query) ||
                    branch.getProvince().contains(query) ||
                    branch.getAddress().contains(query) ||
                    branch.getName().contains(query)) {
                filteredBranches.add(branch);
            }
        }

        // ATMs are matched on four fields only: city, province, address and name.
        for (AtmBean atm : atms) {
            if (atm.getCity().contains(query) ||
                    atm.getProvince().contains(query) ||
                    atm.getAddress().contains(query) ||
                    atm.getName().contains(query)) {
                filteredAtms.add(atm);
            }
        }

        // Cashless items use the same four-field test as ATMs.
        for (AtmBean atm : cashlessItems) {
            if (atm.getCity().contains(query) ||
                    atm.getProvince().contains(query) ||
                    atm.getAddress().contains(query) ||
                    atm.getName().contains(query)) {
                filteredCashless.add(atm);
            }
        }

        showFilteredList(selectedType);

        // Focus and keyboard are requested here, but the editor listener then calls
        // hideKeyboardDelayed after this method returns.
        searchBox.focusAndShowKeyboard();
    }

    /**
     * Builds a fresh adapter over the full list for the given segment id; an id matching none of
     * the three cases changes nothing. AtmAdapter gets true for ATMs and false for cashless items.
     */
    private void showList(int selectedType) {
        switch (selectedType) {
            case R.id.branch: {
                // Each callback passes null for the other kind, which is how openDetails tells a
                // branch from an ATM.
                BranchAdapter branchAdapter = new BranchAdapter(getActivity(), branches, new LocationSelectedListener() {
                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }

                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }
                });
                // The adapter is built here, but it is attached to the list through
                // TaskRunner.runOnUiThread with the fragment's context.
                TaskRunner.runOnUiThread(getContext(), new BackgroundTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(branchAdapter);
                    }
                });
                break;
            }
            case R.id.atm: {
                AtmAdapter atmAdapter = new AtmAdapter(getActivity(), atms, true, new LocationSelectedListener() {
                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }

                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }
                });
                TaskRunner.runOnUiThread(getContext(), new BackgroundTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(atmAdapter);
                    }
                });
                break;
            }
            case R.id.cashless: {
                AtmAdapter atmAdapter = new AtmAdapter(getActivity(), cashlessItems, false, new LocationSelectedListener() {
                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }

                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }
                });
                TaskRunner.runOnUiThread(getContext(), new BackgroundTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(atmAdapter);
                    }
                });
                break;
            }
        }
    }

    /**
     * Both destinations put the chosen item as a Parcelable under the key given by title and set
     * isSearch to true; when both item arguments are null, no item is added. The cast requires the
     * host activity to be a LoginActivity.
     */
    private void openDetails(String title, BranchBean branch, AtmBean atm) {
        BaseFragment fragment;
        int titleRes;

        // When enabled is true it opens BranchesFragment with main true and the branches title;
        // otherwise it opens CardServicesTabsFragment with main false, isBranch true and the
        // information title.
        if (((LoginActivity) getActivity()).enabled) {
            fragment = new BranchesFragment();
            Bundle args = new Bundle();
            args.putBoolean("main", true);
            args.putBoolean("isSearch", true);

            if (branch != null) {
                // The key is the title string from the adapter callback, so the receiving fragment
                // must read the item under that same string.
                args.putParcelable(title, branch);
            } else if (atm != null) {
                args.putParcelable(title, atm);
            }

            fragment.setArguments(args);

            titleRes = R.string.branches;
        } else {
            fragment = new CardServicesTabsFragment();
            Bundle args = new Bundle();

            args.putBoolean("main", false);
            args.putBoolean("isBranch", true);
            args.putBoolean("isSearch", true);

            if (branch != null) {
                args.putParcelable(title, branch);
            } else if (atm != null) {
                args.putParcelable(title, atm);
            }

            fragment.setArguments(args);

            titleRes = R.string.information;
        }

        showFragment(fragment, getString(titleRes));
    }

    /**
     * Same as showList but over the filtered lists; it is called from applyFilter and from segment
     * changes while searchActive is true.
     */
    private void showFilteredList(int selectedType) {
        switch (selectedType) {
            case R.id.branch: {
                BranchAdapter branchAdapter = new BranchAdapter(getActivity(), filteredBranches, new LocationSelectedListener() {
                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }

                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }
                });
                TaskRunner.runOnUiThread(getContext(), new BackgroundTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(branchAdapter);
                    }
                });
                break;
            }
            case R.id.atm: {
                AtmAdapter atmAdapter = new AtmAdapter(getActivity(), filteredAtms, true, new LocationSelectedListener() {
                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }

                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }
                });

                TaskRunner.runOnUiThread(getContext(), new BackgroundTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(atmAdapter);
                    }
                });
                break;
            }
            case R.id.cashless: {
                AtmAdapter atmAdapter = new AtmAdapter(getActivity(), filteredCashless, false, new LocationSelectedListener() {
                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }

                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }
                });
                TaskRunner.runOnUiThread(getContext(), new BackgroundTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(atmAdapter);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_branches_list, container, false);
        clearActionItems();
        listView = (ListView) root.findViewById(R.id.listview);
        // The list stays empty until showList or showFilteredList attaches an adapter.
        listView.setAdapter(null);
        progressView = (CircularProgress) root.findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);

        // Every layout pass of the list hides the progress view, so it never stays visible once
        // the list has been laid out.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int b, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                progressView.setVisibility(View.GONE);
            }
        });
        // Any item that is not a BranchBean is cast to AtmBean, which covers both the ATM and
        // cashless segments. Branch text is code, name, province, city, address, telephone, postal
        // code and fax, one per line; ATM text is name, province, city and address, with a
        // trailing newline.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Object item = arg0.getItemAtPosition(position);

                if (item instanceof BranchBean) {
                    BranchBean branch = (BranchBean) item;

                    String details = branch.getCode() + "\n";
                    details += branch.getName() + "\n";
                    details += branch.getProvince() + "\n";
                    details += branch.getCity() + "\n";
                    details += branch.getAddress() + "\n";
                    details += branch.getTelephone() + "\n";
                    details = details + branch.getPostalCode() + "\n";
                    details += branch.getFax();

                    AppUtils.copyToClipboard(details);
                    AppUtils.showMessageRes(getActivity(), R.string.branch_copied, Toast.LENGTH_SHORT);
                } else {
                    AtmBean atm = (AtmBean) item;

                    String details = atm.getName() + "\n";
                    details += atm.getProvince() + "\n";
                    details += atm.getCity() + "\n";
                    details += atm.getAddress() + "\n";

                    AppUtils.copyToClipboard(details);
                    AppUtils.showMessageRes(getActivity(), R.string.atm_copied, Toast.LENGTH_SHORT);
                }
            }
        });

        searchBox = (AnsarEditTextView) root.findViewById(R.id.search_edittext);
        searchBox.setHint(getString(R.string.search));
        searchBox.setIcon(R.drawable.log_search);

        // Filtering runs only on the search action, not on every keystroke; returning true
        // consumes that action.
        searchBox.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        searchBox.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    applyFilter();
                    AppUtils.hideKeyboardDelayed(root);
                    return true;
                }
                return false;
            }
        });

        typeSelector = (SegmentedGroup) root.findViewById(R.id.radioType);
        // The default segment is checked before the listener is attached, so this check does not
        // trigger a list; the list is shown explicitly at the end of onCreateView.
        typeSelector.check(R.id.branch);

        typeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Without an active search the full lists are shown
                if (!searchActive) {
                    showList(checkedId);
                } else {
                    showFilteredList(checkedId);
                }
            }
        });

        // Back goes forward to a new BranchMenuFragment titled branches, instead of returning to
        // the previous screen.
        setBackHandler(new BackListener() {
            @Override
            public void doBack() {
                BranchMenuFragment fragment = new BranchMenuFragment();
                showFragment(fragment, getString(R.string.branches));
            }
        });

        // Without a response, nothing is listed until a search is run.
        if (response != null) {
            int selectedType = typeSelector.getCheckedRadioButtonId();
            showList(selectedType);
        }
        return root;
    }
}
