package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.CityAdapter;
import com.ellevio.mobilebankansar.adapter.ProvinceAdapter;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.Branch;
import com.ellevio.mobilebankansar.model.BranchRequestBean;
import com.ellevio.mobilebankansar.model.CityBean;
import com.ellevio.mobilebankansar.model.GetBranchResponseBean;
import com.ellevio.mobilebankansar.model.ProvinceBean;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.ellevio.mobilebankansar.model.room.CityRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.other.BranchLoader;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Branch search by place: the user picks a province and a city (those of the bundled branch list,
 * shoab.csv, and of the bank's branches kept in the database) and BranchListFragment shows the
 * branches, and the bank's ATMs and cashless points, of that city.
 */
public class BranchMenuFragment extends BaseFragment {
    private final Gson gson = new Gson();
    /**
     * The rows of shoab.csv as the branch service's fields (code, name, province, city, ...).
     */
    private final List<JsonObject> rows = new ArrayList<>();
    private final List<ProvinceBean> provinces = new ArrayList<>();
    private final List<CityBean> cities = new ArrayList<>();
    private AnsarSpinnerView provinceSpinner;
    private AnsarSpinnerView citySpinner;
    private AnsarButton showButton;

    private <T> T named(String name, Class<T> type) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        return gson.fromJson(item, type);
    }

    private void showCities(String province) {
        cities.clear();
        Set<String> seen = new HashSet<>();
        for (JsonObject row : rows) {
            String city = row.get("city").getAsString();
            if (row.get("province").getAsString().equals(province) && seen.add(city)) {
                cities.add(named(city, CityBean.class));
            }
        }
        citySpinner.setAdapter(new CityAdapter(getActivity(), R.layout.row_spinner, cities));
    }

    /**
     * A branch as BranchListFragment reads it; the fields it searches are never null.
     */
    private JsonObject branch(JsonObject fields) {
        for (String field : new String[]{"telephone", "fax", "address", "name", "managerName", "postalCode"}) {
            if (!fields.has(field) || fields.get(field).isJsonNull()) {
                fields.addProperty(field, "");
            }
        }
        return fields;
    }

    /**
     * The bank's branches, as the bank lists them now, as rows: in the province of a listed branch
     * of their city (else their city's name); a bank's branch takes the place of the listed one of
     * its code in its city.
     */
    private void addBankBranches(List<JsonObject> loaded) {
        HamrahBankAnsarDatabase db = HamrahBankAnsarApplication.getInstance().getDatabase();
        BankService bank = BankService.getInstance(HamrahBankAnsarApplication.getInstance());
        List<BranchRoom> rooms;
        // read before another refresh (the login screen's base data) empties the table again
        synchronized (bank) {
            try {
                bank.refreshBranches();
            } catch (ServiceException e) {
                AppUtils.logException(e);
            }
            rooms = db.branchDao().select();
        }
        for (BranchRoom room : rooms) {
            List<CityRoom> roomCity = db.cityDao().selectById(room.getCityId());
            if (roomCity.isEmpty()) {
                continue;
            }
            JsonObject row = gson.toJsonTree(room).getAsJsonObject();
            row.addProperty("city", roomCity.get(0).getName());
            row.addProperty("province", roomCity.get(0).getName());
            int listed = -1;
            for (int i = 0; i < loaded.size(); i++) {
                if (loaded.get(i).get("city").getAsString().equals(roomCity.get(0).getName())) {
                    row.add("province", loaded.get(i).get("province"));
                    if (loaded.get(i).get("code").getAsString().equals(String.valueOf(room.getCode()))) {
                        listed = i;
                    }
                }
            }
            if (listed >= 0) {
                loaded.set(listed, row);
            } else {
                loaded.add(row);
            }
        }
    }

    /**
     * The bank's ATMs or cashless points of the city, from its answer for the place of the city's
     * first branch.
     */
    private JsonArray cityPoints(String kind, JsonArray branches, String city) {
        JsonArray found = new JsonArray();
        try {
            for (JsonElement point : BankService.getInstance(HamrahBankAnsarApplication.getInstance())
                    .fetchNear(kind, gson.fromJson(branches.get(0), BranchRequestBean.class))) {
                if (city.equals(point.getAsJsonObject().get("city").getAsString())) {
                    found.add(point);
                }
            }
        } catch (ServiceException e) {
            AppUtils.logException(e);
        }
        return found;
    }

    private GetBranchResponseBean loadBranches(String province, String city) {
        JsonArray branches = new JsonArray();
        for (JsonObject row : rows) {
            if (row.get("province").getAsString().equals(province) && row.get("city").getAsString().equals(city)) {
                branches.add(branch(row.deepCopy()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("branches", branches);
        data.add("atMs", cityPoints("atms", branches, city));
        data.add("cashlesses", cityPoints("cashlesses", branches, city));
        JsonObject response = new JsonObject();
        response.add("data", data);
        return gson.fromJson(response, GetBranchResponseBean.class);
    }

    private void openList(View v) {
        int provinceIndex = provinceSpinner.getSelectedItemPosition();
        if (provinceIndex <= 0 || citySpinner.getSelectedItem() == null) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_empty), Toast.LENGTH_LONG);
            return;
        }
        final ProvinceBean province = provinces.get(provinceIndex);
        final CityBean city = (CityBean) citySpinner.getSelectedItem();
        showButton.showLoadingKeepText();
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final GetBranchResponseBean response = loadBranches(province.getName(), city.getName());
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        showButton.showText();
                        showFragment(new BranchListFragment(response, province, city), getString(R.string.branches));
                    }
                });
            }
        });
    }

    private void showProvinces() {
        provinces.clear();
        // Position 0 is the prompt; ProvinceAdapter does not let it be picked.
        provinces.add(named(getString(R.string.province), ProvinceBean.class));
        Set<String> seen = new HashSet<>();
        for (JsonObject row : rows) {
            if (seen.add(row.get("province").getAsString())) {
                provinces.add(named(row.get("province").getAsString(), ProvinceBean.class));
            }
        }
        provinceSpinner.setAdapter(new ProvinceAdapter(getActivity(), R.layout.row_spinner, provinces));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branch_menu, container, false);
        provinceSpinner = view.findViewById(R.id.province_spinner);
        provinceSpinner.setText(getString(R.string.province));
        citySpinner = view.findViewById(R.id.city_spinner);
        citySpinner.setText(getString(R.string.city));
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showCities(provinces.get(position).getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showButton = view.findViewById(R.id.button);
        showButton.setText(getString(R.string.search));
        final BranchMenuFragment mFragment = this;
        showButton.setOnClickListener(v -> mFragment.openList(v));

        // Inside BranchesFragment the host answers Back; on its own this menu goes back there.
        if (getParentFragment() == null) {
            setBackHandler(() -> mFragment.showFragment(new BranchesFragment(), getString(R.string.branches)));
        }

        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<JsonObject> loaded = new ArrayList<>();
                for (Branch branch : BranchLoader.getInstance(HamrahBankAnsarApplication.getInstance()).getBranches()) {
                    loaded.add(gson.toJsonTree(branch).getAsJsonObject());
                }
                addBankBranches(loaded);
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        rows.clear();
                        rows.addAll(loaded);
                        showProvinces();
                    }
                });
            }
        });
        return view;
    }
}
