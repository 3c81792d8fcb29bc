/*
 * Lets the user pick a bank branch from the locally stored branch table and returns its code to
 * the caller as a string extra named code with RESULT_OK. Rows are read from the database on
 * create. An empty table triggers a network refresh, which updates locations and then branches in
 * two chained background steps before the list is reread from the database. Text typed in the
 * search box filters the in-memory list, and the refresh button repeats the network refresh at any
 * time.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.BranchRoomAdapter;
import com.ellevio.mobilebankansar.callback.LocationSelectedListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public final class SelectBranchOldActivity extends BaseVoiceActivity {
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private AnsarTextView subtitleView;
    private ImageView refreshButton;
    private ListView listView;
    private AnsarEditTextView searchView;
    private CircularProgress progressView;
    /**
     * Source list for the search filter, first loaded in onCreate. showBranches replaces it only
     * when the database returns rows, so an empty reread leaves the previous list in place.
     */
    private List<BranchRoom> branches;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.5F);
    /**
     * Reused for every search: it is cleared and refilled on each text change.
     */
    private ArrayList<BranchRoom> filteredBranches = new ArrayList<>();

    /**
     * An empty branch table means nothing has been fetched yet, so only that case goes to the
     * network; otherwise the stored rows are shown without a refresh.
     */
    private void loadBranches() {
        AppUtils.logDebug("sizeeeeeeeeeee 1 = " + branches.size());
        if (branches.size() == 0) {
            this.refreshBranches();
        } else
            this.showBranches();
    }

    /**
     * Runs two service calls in strict order, locations first and branches second, each on its own
     * background task. The list is redrawn only after both succeed; either failure is logged and
     * only hides the progress indicator.
     */
    private void refreshBranches() {
        progressView.setVisibility(View.VISIBLE);
        TaskRunner.runInBackground((new BackgroundTask() {
            @Override
            public void run() {
                try {
                    if (false) {
                        throw (ServiceException) null;
                    } else {
                        BankService.getInstance(activity).refreshLocations();
                        TaskRunner.runOnUi(activity, new Runnable() {
                            @Override
                            public void run() {
                                // The branch refresh is queued from the UI thread only after
                                // refreshLocations has returned without throwing, and that is what
                                // orders the two calls.
                                TaskRunner.runInBackground(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (false) {
                                                throw (ServiceException) null;
                                            } else {
                                                BankService.getInstance(activity).refreshBranches();
                                                TaskRunner.runOnUi(activity, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Progress hides first; showBranches then posts its
                                                        // own UI task that reads the rows the refresh has
                                                        // just stored.
                                                        progressView.setVisibility(View.GONE);
                                                        SelectBranchOldActivity.this.showBranches();
                                                    }
                                                });
                                            }
                                        } catch (ServiceException e) {
                                            AppUtils.logException(e);
                                            TaskRunner.runOnUi(activity, new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressView.setVisibility(View.GONE);
                                                }
                                            });
                                        }

                                    }
                                });
                            }
                        });
                    }
                } catch (ServiceException e) {
                    AppUtils.logException(e);
                    TaskRunner.runOnUi(activity, new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }));
    }

    /**
     * Rereads every branch row inside a UI-thread task and installs a new adapter over them. When
     * the table is empty, the current adapter and list stay untouched.
     */
    private void showBranches() {
        TaskRunner.runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                List<BranchRoom> branches = HamrahBankAnsarApplication.getInstance().getDatabase().branchDao().select();
                if (branches.size() != 0) {
                    // keep the search source in step with the list on screen
                    SelectBranchOldActivity.this.branches = branches;
                    // The adapter's selection callbacks are left empty because picking a branch is
                    // handled by the list's item click listener.
                    BranchRoomAdapter adapter = new BranchRoomAdapter(activity, (ArrayList) branches, new LocationSelectedListener() {
                        @Override
                        public void onAtmSelected(String id, AtmBean atmBean) {
                        }

                        @Override
                        public void onBranchSelected(String id, BranchBean branchBean) {
                        }
                    });
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is assigned before super.onCreate so it is set before onStart, where the base
        // class passes it to Countly, and before the TaskRunner calls here use it.
        this.activity = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_branch_old);
        this.toolbar = this.findViewById(R.id.toolbar);
        // The toolbar title is blank because the custom action bar view supplies the app name and
        // the subtitle.
        this.toolbar.setTitle("");
        this.setSupportActionBar(this.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        this.actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, (ViewGroup) null);
        AnsarTextView titleView = this.actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(this.getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        this.subtitleView = this.actionBarView.findViewById(R.id.actionbar_subtitle);
        this.subtitleView.setText(this.getString(R.string.select_branch));
        actionBar.setCustomView(this.actionBarView);
        ImageView upButton = this.actionBarView.findViewById(R.id.actionbar_up);
        upButton.setImageResource(R.drawable.logo2);
        upButton.setPadding(8, 8, 8, 8);
        this.refreshButton = this.actionBarView.findViewById(R.id.actionbar_menu);
        this.refreshButton.setImageResource(R.drawable.ic_refresh);
        this.refreshButton.setVisibility(View.VISIBLE);
        // Forces a network refresh even when rows are already stored.
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectBranchOldActivity.this.refreshBranches();
            }
        });
        // Loaded before the search listener and loadBranches run, so the filter and the size check
        // always have a list, possibly an empty one.
        this.branches = HamrahBankAnsarApplication.getInstance().getDatabase().branchDao().select();
        AppUtils.logDebug("sizeeeeeeeeeee 0 = " + branches.size());
        this.progressView = this.findViewById(R.id.progress);
        // Hidden until a refresh starts.
        this.progressView.setVisibility(View.GONE);
        this.listView = this.findViewById(R.id.listview);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The item comes from whichever adapter is current, full or filtered, so a
                // position maps to the right branch in both.
                BranchRoom branchBean = (BranchRoom) parent.getItemAtPosition(i);
                Intent intent = new Intent();
                intent.putExtra("code", String.valueOf(branchBean.getCode()));
                SelectBranchOldActivity.this.setResult(RESULT_OK, intent);
                SelectBranchOldActivity.this.finish();
            }
        });
        this.searchView = this.findViewById(R.id.search_edittext);
        this.searchView.setHint(this.getString(R.string.search));
        this.searchView.setIcon(R.drawable.log_search);
        this.searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                SelectBranchOldActivity.this.filteredBranches.clear();
                // A branch is kept when its address, its name or its decimal code contains the
                // query as a case-sensitive substring. Example: the query 12 keeps a branch whose
                // code is 512.
                String word = AppUtils.persianToEnglishDigits(SelectBranchOldActivity.this.searchView.getText());

                for (int i = 0; i < SelectBranchOldActivity.this.branches.size(); ++i) {
                    if (SelectBranchOldActivity.this.branches.get(i).getAddress().contains(word) || SelectBranchOldActivity.this.branches.get(i).getName().contains(word) || String.valueOf(SelectBranchOldActivity.this.branches.get(i).getCode()).contains(word)) {
                        SelectBranchOldActivity.this.filteredBranches.add(SelectBranchOldActivity.this.branches.get(i));
                    }
                }

                // A new adapter is built over the shared filtered list on every text change,
                // replacing the full list on screen.
                BranchRoomAdapter listAdapter = new BranchRoomAdapter(SelectBranchOldActivity.this.activity, SelectBranchOldActivity.this.filteredBranches, new LocationSelectedListener() {
                    @Override
                    public void onAtmSelected(String id, AtmBean atmBean) {
                    }

                    @Override
                    public void onBranchSelected(String id, BranchBean branchBean) {
                    }
                });
                SelectBranchOldActivity.this.listView.setAdapter(listAdapter);
            }
        });
        // Called last, after listView and progressView are assigned, because showBranches and the
        // refresh path both use them.
        this.loadBranches();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the menu key's key-up keeps it from reaching default handling.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        // BaseVoiceActivity.onStop starts the session-timeout watcher (closeSession) once.
        super.onStop();
    }
}
