/*
 * Drives the bank app's home screen: it builds five service tiles, a deposit pager, a loan pager
 * and a footer of transfer limits, then runs each service as a chain of dialogs. Every service
 * starts from DashboardSetting rows in the ORMLite database, which name the deposit (type "1") or
 * card (type "2") chosen for the dashboard. From there the user fills an input dialog, passes
 * local checks, gets a server preview or a locally built bill, answers a confirm dialog, and then
 * a worker thread submits and opens a result dialog with a share button. Server and database calls
 * run on new threads, and UI work is posted back through runOnUiThread after a null check on
 * getActivity(). Shared fields such as isCard, billid/payid, mobile and billAdapter carry state
 * between the dialogs, the camera or contact picker they launch, and onActivityResult.
 */
package com.ellevio.mobilebankansar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebankansar.Constants;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.activity.ZBarScannerActivity;
import com.ellevio.mobilebankansar.adapter.BillAdapter;
import com.ellevio.mobilebankansar.adapter.BillStatusAdapter;
import com.ellevio.mobilebankansar.adapter.DashboardDepositsFragmentAdapter;
import com.ellevio.mobilebankansar.adapter.DashboardLoansFragmentAdapter;
import com.ellevio.mobilebankansar.adapter.StringAdapter;
import com.ellevio.mobilebankansar.callback.OnMenuItemSelectedListener;
import com.ellevio.mobilebankansar.model.Bill;
import com.ellevio.mobilebankansar.model.BillInfo;
import com.ellevio.mobilebankansar.model.Card;
import com.ellevio.mobilebankansar.model.DashboardSetting;
import com.ellevio.mobilebankansar.model.Deposit;
import com.ellevio.mobilebankansar.model.Loan;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.CalendarTool;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarCardFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarDepositFavoriteEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The RuntimePermissions annotation makes the PermissionsDispatcher processor generate
 * DashboardFragmentPermissionsDispatcher, whose openCameraWithCheck and onRequestPermissionsResult
 * are called below. The class also registers itself in onCreateView as the
 * OnMenuItemSelectedListener, so its two menu actions arrive in selected.
 */
@RuntimePermissions
public class DashboardFragment extends BaseFragment implements OnMenuItemSelectedListener {

    /**
     * Pager of dashboard deposits, given its adapter by updateDepositsInfo and paired with
     * circlePageIndicator.
     */
    private ViewPager viewPager;
    /**
     * Pager of dashboard loans, given its adapter by updateLoansInfo and paired with
     * circlePageIndicator2.
     */
    private ViewPager viewPager2;
    private CirclePageIndicator circlePageIndicator;
    private CirclePageIndicator circlePageIndicator2;
    /**
     * Wraps the whole loan section; updateLoansInfo sets it to GONE when no chosen loan matches a
     * type "3" setting.
     */
    private RelativeLayout loans_rel;
    /**
     * Footer values. updateTransferInfo fills max from DAILY_PAYMENT_CONSTRAINT, month from
     * MONTHLY_TRANSFER_CONSTRAINT and today from DAILY_TRANSFER_CONSTRAINT in the shared
     * preferences.
     */
    private AnsarTextView max;
    private AnsarTextView month;
    private AnsarTextView today;
    /**
     * Service tiles. onCreateView wires each to its flow, and the settings loader hides a tile
     * whose DashboardSetting desc ("1" to "5") is not selected.
     */
    private RelativeLayout charge_rel;
    private RelativeLayout transfer_rel;
    private RelativeLayout card_rel;
    private RelativeLayout bill_rel;
    private RelativeLayout penalty_rel;

    /**
     * footer_lin and progress swap visibility while updateTransferInfo(true) waits on the server,
     * so only one of them shows at a time.
     */
    private LinearLayout footer_lin;
    private CircularProgress progress;

    /**
     * Bill and pay id inputs: billid and payid belong to the deposit tab of the bill dialog and to
     * the penalty dialog, billid_card and payid_card to the card tab. They are fields so that
     * onActivityResult can write scanned codes into them and the addToStack methods can read them.
     */
    private AnsarEditTextView billid, payid, billid_card, payid_card;
    /**
     * Mobile inputs of the top-up dialog's deposit and card tabs. onActivityResult writes a picked
     * contact number into the one chosen by isCard; both stay null until a top-up dialog has been
     * opened.
     */
    private AnsarEditTextView mobile, mobile_card;
    /**
     * Request code for the contact picker started from the top-up dialog; onActivityResult matches
     * it to fill a mobile field.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1000;
    /**
     * Request code for ZBarScannerActivity; onActivityResult matches it to split a scanned code
     * into bill and pay ids.
     */
    private static final int MY_PERMISSIONS_REQUEST2 = 1001;
    /**
     * Offscreen page limit for both pagers, so one page on each side of the current one stays
     * created.
     */
    private static final int offset_count = 1;
    /**
     * Holds the single bill built by addToStack or addToStackCard for the open bill dialog. Null
     * or empty means the next pay press must build it from the fields. It is reset to null when
     * the bill dialog opens and on each tab switch, so a bill typed in one tab is never paid from
     * the other.
     */
    private BillAdapter billAdapter;
    /**
     * Adapter of the confirm dialog's list, built over the same bill list that billAdapter holds.
     */
    private BillAdapter stackBillAdapter;
    /**
     * Set just before the contact picker or scanner starts, so that onActivityResult fills the
     * card-tab fields (true) or the deposit-tab fields (false). It is shared by the top-up and
     * bill dialogs, so the last launcher wins.
     */
    private boolean isCard;
    /**
     * Penalty bill built by addToStackPenalty. The submit thread and the result dialog read it
     * later, so it is the same object from confirmation through to the share text.
     */
    private Bill bill;
    /**
     * Type and amount of the bill being paid. It is returned by addToStack or addToStackCard and
     * passed to billPayByCard and the card result text. A null value makes the pay press show
     * error_no_bills_added.
     */
    private BillInfo billInfo;
    /**
     * Views of the current bill confirm dialog. They are reassigned each time such a dialog opens,
     * and the worker thread's error path re-enables confirmSubmit and confirmReturn through them.
     */
    private AnsarButton confirmReturn;
    private AnsarButton confirmSubmit;
    private AnsarTextView confirmFrom;
    private AnsarTextView confirmAmount;
    private ListView confirmListView;
    private View confirmView;

    /**
     * Builds the screen synchronously and returns it with empty pagers and footer. A background
     * thread then applies the dashboard settings, loads both pagers and shows the limits.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container; the fragment manager attaches
        // the returned view.
        View returnedView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        viewPager = (ViewPager) returnedView.findViewById(R.id.deposit_pager);
        circlePageIndicator = (CirclePageIndicator) returnedView.findViewById(R.id.indicator);
        viewPager2 = (ViewPager) returnedView.findViewById(R.id.loan_pager);
        circlePageIndicator2 = (CirclePageIndicator) returnedView.findViewById(R.id.indicator2);
        loans_rel = (RelativeLayout) returnedView.findViewById(R.id.loans_rel);

        // Each tile finds the same child ids, service_image and service_tv, inside its own
        // container. Only the icon, the label and the click target differ from tile to tile. This
        // one opens charge_deposit_card, the mobile top-up dialog.
        charge_rel = (RelativeLayout) returnedView.findViewById(R.id.dashboard_charge);
        ImageView imageView = (ImageView) charge_rel.findViewById(R.id.service_image);
        imageView.setImageResource(R.drawable.dashboard_services_charge);
        AnsarTextView ansarTextView = (AnsarTextView) charge_rel.findViewById(R.id.service_tv);
        ansarTextView.setText(R.string.dashboard_charge);
        ansarTextView.setTextColor(getResources().getColor(android.R.color.white));
        charge_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge_deposit_card();
            }
        });

        // Transfer tile; opens normal_transfer, which sends money from the dashboard deposit to
        // another deposit.
        transfer_rel = (RelativeLayout) returnedView.findViewById(R.id.dashboard_transfer);
        ImageView imageView2 = (ImageView) transfer_rel.findViewById(R.id.service_image);
        imageView2.setImageResource(R.drawable.dashboard_services_transfer);
        AnsarTextView ansarTextView2 = (AnsarTextView) transfer_rel.findViewById(R.id.service_tv);
        ansarTextView2.setText(R.string.dashboard_transfer);
        ansarTextView2.setTextColor(getResources().getColor(android.R.color.white));
        transfer_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normal_transfer();
            }
        });

        // Card tile; opens card_to_card, which needs exactly one selected type "2" setting that
        // matches a stored card.
        card_rel = (RelativeLayout) returnedView.findViewById(R.id.dashboard_card);
        ImageView imageView3 = (ImageView) card_rel.findViewById(R.id.service_image);
        imageView3.setImageResource(R.drawable.dashboard_services_card);
        AnsarTextView ansarTextView3 = (AnsarTextView) card_rel.findViewById(R.id.service_tv);
        ansarTextView3.setText(R.string.dashboard_card);
        ansarTextView3.setTextColor(getResources().getColor(android.R.color.white));
        card_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_to_card();
            }
        });

        // Bill tile; opens bill_deposit_card, whose dialog has a deposit tab and, when a dashboard
        // card exists, a card tab.
        bill_rel = (RelativeLayout) returnedView.findViewById(R.id.dashboard_bill);
        ImageView imageView4 = (ImageView) bill_rel.findViewById(R.id.service_image);
        imageView4.setImageResource(R.drawable.dashboard_services_bill);
        AnsarTextView ansarTextView4 = (AnsarTextView) bill_rel.findViewById(R.id.service_tv);
        ansarTextView4.setText(R.string.dashboard_bill);
        ansarTextView4.setTextColor(getResources().getColor(android.R.color.white));
        bill_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bill_deposit_card();
            }
        });

        // Penalty tile; opens penalty_card, which pays only from the dashboard card.
        penalty_rel = (RelativeLayout) returnedView.findViewById(R.id.dashboard_penalty);
        ImageView imageView5 = (ImageView) penalty_rel.findViewById(R.id.service_image);
        imageView5.setImageResource(R.drawable.dashboard_services_car);
        AnsarTextView ansarTextView5 = (AnsarTextView) penalty_rel.findViewById(R.id.service_tv);
        ansarTextView5.setText(R.string.dashboard_penalty);
        ansarTextView5.setTextColor(getResources().getColor(android.R.color.white));
        penalty_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penalty_card();
            }
        });
        // Label and title colours are set in code, so the layout's own text colours are
        // overridden.
        AnsarTextView ansarTextView6 = (AnsarTextView) returnedView.findViewById(R.id.services_tv);
        ansarTextView6.setTextColor(getResources().getColor(android.R.color.black));

        ((AnsarTextView) returnedView.findViewById(R.id.footer_tv)).setTextColor(getResources().getColor(android.R.color.white));
        ((AnsarTextView) returnedView.findViewById(R.id.max_tv)).setTextColor(getResources().getColor(R.color.color1));
        ((AnsarTextView) returnedView.findViewById(R.id.month_tv)).setTextColor(getResources().getColor(R.color.color1));
        ((AnsarTextView) returnedView.findViewById(R.id.day_tv)).setTextColor(getResources().getColor(R.color.color1));
        // Value views of the footer. They stay empty until updateTransferInfo posts text into
        // them.
        max = (AnsarTextView) returnedView.findViewById(R.id.max);
        month = (AnsarTextView) returnedView.findViewById(R.id.month);
        today = (AnsarTextView) returnedView.findViewById(R.id.day);
        max.setTextColor(getResources().getColor(android.R.color.white));
        month.setTextColor(getResources().getColor(android.R.color.white));
        today.setTextColor(getResources().getColor(android.R.color.white));

        // footer_lin is hidden while a server refresh of the limits runs.
        footer_lin = (LinearLayout) returnedView.findViewById(R.id.footer_lin);
        progress = (CircularProgress) returnedView.findViewById(R.id.progressbar);
        // The spinner starts hidden and only appears during updateTransferInfo(true).
        progress.setVisibility(View.GONE);

        //load dashboard settings (filling defaults when empty) and hide disabled services
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ORMLite queries run on this worker thread. RuntimeExceptionDao turns SQL
                // failures into unchecked exceptions, while builder.prepare() can still throw the
                // checked SQLException caught below.
                RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
                QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
                try {
                    final List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
                    // Seeding runs only while the fragment is attached, because
                    // ServerCoordinator.getInstance needs the activity.
                    if (olddashboards.size() == 0 && getActivity() != null) {
                        ServerCoordinator.getInstance(getActivity()).fillDashboardSettingsItems();
                    }
                    // A detached fragment ends the thread here, before it touches any view. The
                    // deposit, loan and limit loads further down are skipped too, because return
                    // leaves run().
                    if (getActivity() == null) {
                        return;
                    }
                    // The table is queried again so that rows inserted by the seeding call are
                    // included.
                    final List<DashboardSetting> updateddashboards = dashboardsettingDataDao.query(builder.prepare());
                    // View changes are posted to the UI thread; the list is final so the runnable
                    // can read it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Settings can only hide tiles: a selected row, or no row at all,
                            // leaves the tile as the layout made it. Matching is on getDesc(), so
                            // a row with desc "4" and selected false hides the bill tile.
                            for (DashboardSetting dashboard : updateddashboards) {
                                String type = dashboard.getDesc();
                                if (type.equals("1")) {
                                    if (!dashboard.isSelected()) {
                                        charge_rel.setVisibility(View.GONE);
                                    }
                                }
                                if (type.equals("2")) {
                                    if (!dashboard.isSelected()) {
                                        transfer_rel.setVisibility(View.GONE);
                                    }
                                }
                                if (type.equals("3")) {
                                    if (!dashboard.isSelected()) {
                                        card_rel.setVisibility(View.GONE);
                                    }
                                }
                                if (type.equals("4")) {
                                    if (!dashboard.isSelected()) {
                                        bill_rel.setVisibility(View.GONE);
                                    }
                                }
                                if (type.equals("5")) {
                                    if (!dashboard.isSelected()) {
                                        penalty_rel.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                } catch (SQLException e) {
                    // A query failure leaves every tile visible but still lets the pager and limit
                    // loads below run.
                    e.printStackTrace();
                }
                // Both pagers load from the database without forcing a refresh (doUpdate false),
                // on this same worker thread, deposits first.
                updateDepositsInfo(false);
                updateLoansInfo(false);
                // An empty DAILY_TRANSFER_CONSTRAINT means no limits are stored yet, so they are
                // fetched from the server with the spinner showing. Otherwise the stored values
                // are shown without a network call.
                if (ServerCoordinator.getInstance(getActivity()).
                        getSharedPreferences().getString("DAILY_TRANSFER_CONSTRAINT", "").equals("")) {
                    updateTransferInfo(true);
                } else
                    updateTransferInfo(false);
            }
        }).start();

        // Installs two menu icons through the base fragment and sends their presses to selected.
        // It then passes null as the back-press listener.
        setMenu(R.drawable.ic_refresh);
        setMenu2(R.drawable.ic_settings);
        setOnMenuItemSelectedListener(this);
        setOnBackPressedListener(null);
        return returnedView;
    }


    /**
     * Builds the deposit pager from deposits flagged choosen that also have a type "1"
     * DashboardSetting with the same number, in the order the setting rows come back. It is called
     * on a worker thread and posts only the view changes. doUpdate goes to
     * DashboardDepositsFragmentAdapter unchanged: false when the screen opens, true from the
     * refresh action.
     */
    private void updateDepositsInfo(boolean doUpdate) {
        final ArrayList<Deposit> selectedDeposits = new ArrayList<>();
        //fetch Choosen deposits info
        RuntimeExceptionDao<Deposit, Integer> mDaoExceptionDeposit = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
        // queryForEq is a RuntimeExceptionDao call, so it fails with an unchecked exception rather
        // than reaching the catch below.
        final List<Deposit> oldDeposits = mDaoExceptionDeposit.queryForEq("choosen", true);
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            // Only type "1" settings count here; the same table also holds card rows ("2") and
            // loan rows ("3").
            builder.where().eq("type", "1");
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            // The nested loop keeps one deposit per setting. The break stops at the first deposit
            // whose number equals the setting's number. Two settings with the same number
            // therefore add that deposit twice, and a chosen deposit with no setting is left out.
            for (DashboardSetting dashboard : olddashboards) {
                for (Deposit deposit : oldDeposits) {
                    if (dashboard.getNumber().equals(deposit.getNumber())) {
                        selectedDeposits.add(deposit);
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // When the fragment has detached nothing is shown. The adapter is built on this worker
        // thread with getChildFragmentManager, so its pages are child fragments of this one.
        if (getActivity() != null) {
            final DashboardDepositsFragmentAdapter dashboardDepositAdapter = new DashboardDepositsFragmentAdapter
                    (getChildFragmentManager(), getActivity(), selectedDeposits, doUpdate);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces any previous adapter, so a refresh rebuilds every deposit page.
                    viewPager.setAdapter(dashboardDepositAdapter);
                    viewPager.setOffscreenPageLimit(offset_count);
                    //setting indecator
                    final float density = getResources().getDisplayMetrics().density;
                    // The indicator must be bound to the pager after the adapter is set so it can
                    // read the page count.
                    circlePageIndicator.setViewPager(viewPager);
                    circlePageIndicator.setSnap(true);
                    circlePageIndicator.setRadius(4 * density);
                    circlePageIndicator.setPageColor(getResources().getColor(R.color.color9));
                    circlePageIndicator.setFillColor(getResources().getColor(android.R.color.white));
                    circlePageIndicator.setStrokeWidth(0);
                    // All three callbacks are empty, so page changes trigger no extra work.
                    circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the same matching as updateDepositsInfo, but for loans: chosen loans whose
     * getLoanNumber equals the number of a type "3" setting. When nothing matches, the whole loan
     * section is hidden instead of showing an empty pager.
     */
    private void updateLoansInfo(boolean doUpdate) {
        final ArrayList<Loan> selectedLoans = new ArrayList<>();
        //fetch Choosen loans info
        RuntimeExceptionDao<Loan, Integer> mDaoExceptionLoan = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getLoanDataDao();
        final List<Loan> oldLoans = mDaoExceptionLoan.queryForEq("choosen", true);
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            // Loans are matched against type "3" settings, while deposits use "1" and cards "2".
            builder.where().eq("type", "3");
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            for (DashboardSetting dashboard : olddashboards) {
                for (Loan loan : oldLoans) {
                    if (dashboard.getNumber().equals(loan.getLoanNumber())) {
                        selectedLoans.add(loan);
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Both the empty check and the adapter creation happen inside the UI runnable, unlike the
        // deposit path.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The section is hidden, not just emptied. The branch that finds loans sets a
                    // new adapter but never sets loans_rel back to VISIBLE.
                    if (selectedLoans.size() == 0)
                        loans_rel.setVisibility(View.GONE);
                    else {
                        final DashboardLoansFragmentAdapter dashboardLoansAdapter = new DashboardLoansFragmentAdapter(getChildFragmentManager(), getActivity(),
                                selectedLoans, doUpdate);

                        // The loan pager keeps the same one-page offscreen limit as the deposit
                        // pager.
                        viewPager2.setAdapter(dashboardLoansAdapter);
                        viewPager2.setOffscreenPageLimit(offset_count);
                        //setting indecator
                        final float density = getResources().getDisplayMetrics().density;
                        circlePageIndicator2.setViewPager(viewPager2);
                        circlePageIndicator2.setSnap(true);
                        circlePageIndicator2.setRadius(4 * density);
                        // The loan indicator uses color11 and colorPrimary where the deposit
                        // indicator uses color9 and white.
                        circlePageIndicator2.setPageColor(getResources().getColor(R.color.color11));
                        circlePageIndicator2.setFillColor(getResources().getColor(R.color.colorPrimary));
                        circlePageIndicator2.setStrokeWidth(0);
                        circlePageIndicator2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * With doUpdate false it only copies the three stored limits into the footer. With true it
     * blocks the calling thread on getinfoTransfer, so callers run it on a worker thread, as the
     * loader in onCreateView and the refresh case do. In that mode the spinner replaces the footer
     * until the call returns.
     */
    private void updateTransferInfo(boolean doUpdate) {
        if (!doUpdate) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The preferences are read on the UI thread at posting time, so the footer
                        // shows whatever values are stored when the runnable runs.
                        SharedPreferences sharedPreferences = ServerCoordinator.getInstance(getActivity()).
                                getSharedPreferences();
                        // A missing key yields an empty string, which is passed to
                        // Utils.amountFormater as it is.
                        String today_amount = sharedPreferences.getString("DAILY_TRANSFER_CONSTRAINT", "");
                        String month_amount = sharedPreferences.getString("MONTHLY_TRANSFER_CONSTRAINT", "");
                        String max_amount = sharedPreferences.getString("DAILY_PAYMENT_CONSTRAINT", "");
                        today.setText(Utils.amountFormater(today_amount));
                        month.setText(Utils.amountFormater(month_amount));
                        max.setText(Utils.amountFormater(max_amount));
                    }
                });
            }
        } else if (getActivity() != null) {
            // The spinner is posted first, so it shows while the worker thread is blocked in
            // getinfoTransfer.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    footer_lin.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);
                }
            });
            try {
                // A CustomException is ignored. The spinner is still removed and the footer is
                // refilled from the same preference keys, so it shows whatever the call left in
                // them, which may be nothing.
                ServerCoordinator.getInstance(getActivity()).getinfoTransfer();
            } catch (CustomException e) {}
            // The second attach check matters because the network call may outlast the fragment.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        footer_lin.setVisibility(View.VISIBLE);
                        SharedPreferences sharedPreferences = ServerCoordinator.getInstance(getActivity()).
                                getSharedPreferences();
                        String today_amount = sharedPreferences.getString("DAILY_TRANSFER_CONSTRAINT", "");
                        String month_amount = sharedPreferences.getString("MONTHLY_TRANSFER_CONSTRAINT", "");
                        String max_amount = sharedPreferences.getString("DAILY_PAYMENT_CONSTRAINT", "");
                        today.setText(Utils.amountFormater(today_amount));
                        month.setText(Utils.amountFormater(month_amount));
                        max.setText(Utils.amountFormater(max_amount));
                    }
                });
            }
        }
    }

    /**
     * Menu callback from the base fragment. Id 0 reloads deposits, loans and limits with doUpdate
     * true, in that order, on one new worker thread, and only in INTERNET connection mode; in any
     * other mode it shows error_dashboard_update_sms. Id 1 opens DashboardSettingsTabFragment. Any
     * other id does nothing.
     */
    @Override
    public void selected(int id) {
        switch (id) {
            case 0:
                if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The three updates run one after another on the same thread, so the
                            // limit fetch starts only after both pagers are posted.
                            updateDepositsInfo(true);
                            updateLoansInfo(true);
                            updateTransferInfo(true);
                        }
                    }).start();
                } else {
                    Utils.showToast(getActivity(), R.string.error_dashboard_update_sms, Toast.LENGTH_LONG);
                }
                break;
            case 1:
                // Opens the settings screen through the base fragment's transaction helper, titled
                // with dashboard_settings.
                fragmentTransaction(new DashboardSettingsTabFragment(), getString(R.string.dashboard_settings));
                break;

        }
    }


    /**
     * Card-to-card transfer from the dashboard card. The lookup needs exactly one selected type
     * "2" setting and exactly one Card with that PAN; zero or several matches at either step show
     * error_card_not_selected_dashboard. The first dialog collects the destination, amount, PIN,
     * CVV2 and expiry. A first cardTransfer call (sixth argument true) returns the recipient name
     * in result[2], and the confirm dialog's second call (false plus that name) sends the
     * transfer.
     */
    private void card_to_card() {
        Card fromCard = null;
        //find the card selected on the dashboard
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = null;
        dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance()
                .getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            // and() requires both conditions, so a card setting that exists but is not selected is
            // ignored.
            builder.where().eq("type", "2").and().eq("selected", true);
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            // Exactly one selected card must exist; with two selected card settings the flow
            // treats it as none.
            if (olddashboards.size() == 1) {
                DashboardSetting dashboard = olddashboards.get(0);
                String cardPan = dashboard.getNumber();
                // The stored number passes through Utils.clear before it filters the pan column.
                cardPan = Utils.clear(cardPan);
                RuntimeExceptionDao<Card, Integer> mDaoExceptionTransfer = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                QueryBuilder<Card, Integer> transferBuilder = mDaoExceptionTransfer.queryBuilder();
                transferBuilder.where().eq("pan", cardPan);
                final List<Card> oldTransfer = mDaoExceptionTransfer.query(transferBuilder.prepare());
                // A PAN that matches no card, or more than one, leaves fromCard null.
                if (oldTransfer.size() == 1)
                    fromCard = oldTransfer.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs on the UI thread from the tile click, so the database lookup above blocks it
        // briefly.
        if (fromCard == null) {
            Utils.showToast(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
        } else {
            final Card fromCardFinal = fromCard;

            // The dialog is shown only while the activity is alive, but the window setup below
            // runs either way. Its width comes from Utils.dp2px and its height wraps the content.
            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_dashboard_card_to_card);
            // Cancelable, so back or an outside touch drops the whole input.
            dialog.setCancelable(true);
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
            dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

            AnsarTextView from = (AnsarTextView) dialog.findViewById(R.id.from);
            from.setText(fromCard.getPan());
            AnsarTextView balance = (AnsarTextView) dialog.findViewById(R.id.balance);
            from.setTextColor(getResources().getColor(android.R.color.black));
            balance.setTextColor(getResources().getColor(android.R.color.black));
            // Appends a fixed four-character suffix to the stored balance. The card balance is not
            // refreshed from the server here, unlike the deposit flows.
            String ballabs = fromCard.getAvailableBalance();
            ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
            balance.setText(ballabs);

            // The one button moves the flow forward. Its isEnabled state guards against a second
            // press while the first call is running.
            final AnsarButton button = (AnsarButton) dialog.findViewById(R.id.submit);
            button.setIcon(R.drawable.confirm);
            button.setText(getString(R.string.confirm_destination));
            //set fields
            final AnsarCardFavoriteEditTextView dest_card = (AnsarCardFavoriteEditTextView) dialog.findViewById(R.id.dest_card);
            final AnsarEditTextView pin = (AnsarEditTextView) dialog.findViewById(R.id.pin);
            final AnsarEditTextView cvv2 = (AnsarEditTextView) dialog.findViewById(R.id.cvv2);
            final AnsarEditTextView expdate = (AnsarEditTextView) dialog.findViewById(R.id.expdate);
            final AnsarEditTextView amount_ = (AnsarEditTextView) dialog.findViewById(R.id.amount);

            dest_card.setIcon(R.drawable.card_detail);
            dest_card.setText(getString(R.string.dest_card));
            dest_card.enableCardCheck();

            amount_.setIcon(R.drawable.amount);
            amount_.setHint(getString(R.string.amount));
            amount_.setAmount();
            amount_.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The amount is later sent with every comma removed, so "1,500,000" goes out as
            // "1500000".
            amount_.setHumanReadable(true);

            pin.setIcon(R.drawable.pin);
            pin.setHint(getString(R.string.pin));
            pin.setPassword();
            // PIN and CVV2 use number input with the password variation, which masks the typed
            // digits.
            pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            cvv2.setIcon(R.drawable.cvv2);
            cvv2.setHint(getString(R.string.cvv2));
            cvv2.setPassword();
            cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            cvv2.setInfo(getString(R.string.cvv2_info));
            cvv2.removeHintTypeface();
            // CVV2 and expiry are prefilled from the Card row. The success path writes an empty
            // CVV2 back to that row, so after one success the CVV2 field opens blank.
            cvv2.setText(fromCard.getCvv2());
            // setMax(4) caps the CVV2 at four characters, while the submit check asks for at least
            // three.
            cvv2.setMax(4);

            expdate.setIcon(R.drawable.expdate);
            expdate.setHint(getString(R.string.expdate));
            expdate.setInputType((InputType.TYPE_CLASS_NUMBER));
            expdate.setInfo(getString(R.string.expdate_info));
            expdate.setExpDate();
            // The expiry comes from getDBExpireDate, the stored form, and is written back through
            // setExpireDate on submit.
            expdate.setText(fromCard.getDBExpireDate());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order and stop at the first failure, marking that field:
                    // CVV2 at least 3 characters, expiry not empty, PIN at least 5, amount not
                    // empty, then the destination rules.
                    if (button.isEnabled()) {
                        if (cvv2.getText().length() < 3) {
                            cvv2.setError(getString(R.string.error_cvv2));
                            return;
                        }
                        if (expdate.getText().length() <= 0) {
                            expdate.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (pin.getText().length() < 5) {
                            pin.setError(getString(R.string.error_password_length));
                            return;
                        }
                        if (amount_.getText().length() <= 0) {
                            amount_.setError(getString(R.string.error_empty));
                            return;
                        }
                        // Spaces are removed so a formatted PAN such as "1234 5678 9012 3456" is
                        // compared and sent as sixteen digits.
                        final String destination = dest_card.getValue().replace(" ", "");
                        if (destination == null || destination.length() <= 0) {
                            Utils.showToast(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                            return;
                        }
                        // The destination is compared, ignoring case, with getDBPan, the stored
                        // form of the source card; a match shows error_dest_host.
                        if (destination.equalsIgnoreCase(fromCardFinal.getDBPan())) {
                            Utils.showToast(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                            return;
                        }
                        // Disabled before the thread starts; both the success and the failure
                        // paths enable it again.
                        button.disable();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The typed CVV2 and expiry are written onto the Card object the
                                // request uses. Until the success path saves the row they exist
                                // only in memory.
                                fromCardFinal.setCvv2(cvv2.getText());
                                fromCardFinal.setExpireDate(expdate.getText());
                                final String s_pin2 = pin.getText();
                                // PIN and amount are read on the worker thread from views of the
                                // still-open input dialog.
                                final String s_amount = amount_.getText().replaceAll(",", "");
                                try {
                                    // The first call, with true as its sixth argument. Its result
                                    // array must have at least three elements, because result[2]
                                    // is shown as the recipient name.
                                    String[] result = ServerCoordinator.getInstance(getActivity()).cardTransfer(fromCardFinal, true,
                                            destination, s_amount, s_pin2, true, "");
                                    // A detached fragment drops the result silently; the server
                                    // call has already finished.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The input dialog closes only after the first call
                                                // succeeds. A failure leaves the typed values in
                                                // place with the button enabled again.
                                                button.enable();
                                                dialog.dismiss();
                                                final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                confirmDialog.setContentView(R.layout.dialog_confirm_with_name);
                                                // Not cancelable, so the user leaves it only through
                                                // the cancel or confirm button.
                                                confirmDialog.setCancelable(false);
                                                if (getActivity() != null && !getActivity().isFinishing())
                                                    confirmDialog.show();
                                                confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                confirmDialog.getWindow().setGravity(Gravity.CENTER);

                                                AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                                                AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                                                final AnsarTextView toNameTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toNameTextView);
                                                final AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

                                                fromTextView.setText(fromCardFinal.getPan());
                                                // The destination is shown through
                                                // Utils.cardFormater, while the request uses the
                                                // space-free string.
                                                toTextView.setText(Utils.cardFormater(destination));
                                                toNameTextView.setText(result[2]);
                                                // The amount text keeps its commas here. The submit
                                                // path sends s_amount, which was captured before the
                                                // first call, not this view.
                                                amounttv.setText(amount_.getText() + " " + getString(R.string.rial));

                                                // Cancel only closes this dialog. The input dialog
                                                // is already dismissed, so the user starts again
                                                // from the tile.
                                                final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                                                returnButton.setBackground(R.drawable.background_rect11);
                                                returnButton.setText(getString(R.string.cancel));
                                                returnButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        confirmDialog.dismiss();
                                                    }
                                                });

                                                final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                                                submit.setIcon(R.drawable.confirm);
                                                submit.setText(getString(R.string.confirm));
                                                submit.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Disabled for the duration of the second call and
                                                        // enabled again only on failure.
                                                        if (submit.isEnabled()) {
                                                            submit.disable();
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // The second call, with false and the recipient name
                                                                        // shown in the dialog. This reply's result[2]
                                                                        // becomes the tracking value.
                                                                        String[] result = ServerCoordinator.getInstance(getActivity()).cardTransfer(fromCardFinal, true,
                                                                                destination, s_amount, s_pin2, false, toNameTextView.getText().toString());
                                                                        if (getActivity() != null) {
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                                    confirmDialog.dismiss();
                                                                                    // The result dialog reuses dialog_report2 and shows
                                                                                    // the success text, the device date and the amount
                                                                                    // from the confirm dialog.
                                                                                    final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                                    resultDialog.setContentView(R.layout.dialog_report2);
                                                                                    resultDialog.setCancelable(true);
                                                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                                                        resultDialog.show();
                                                                                    resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                                    resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                                                    AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);
                                                                                    AnsarTextView date = (AnsarTextView) resultDialog.findViewById(R.id.date_tv);
                                                                                    AnsarTextView amount = (AnsarTextView) resultDialog.findViewById(R.id.amount_tv);
                                                                                    // The date is taken on the device when the dialog
                                                                                    // opens, through CalendarTool.
                                                                                    date.setText(new CalendarTool().getIranianDateTime());
                                                                                    amount.setText(amounttv.getText().toString());

                                                                                    AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                                    share.setIcon(R.drawable.share);
                                                                                    share.setBackground(R.drawable.background_rect9);
                                                                                    share.setText(getString(R.string.share));
                                                                                    String s = getString(R.string.success_transaction);
                                                                                    // A fixed label followed by result[2] forms the
                                                                                    // tracking line under the success message.
                                                                                    s = s + String.format("\n شماره پیگیری: %s", result[2]);
                                                                                    bodyTextView.setText(s);
                                                                                    // The key listener returns true for every key, so it
                                                                                    // consumes them all; only BACK dismisses the dialog.
                                                                                    resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                                        @Override
                                                                                        public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                                             KeyEvent event) {
                                                                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                                resultDialog.dismiss();
                                                                                            }
                                                                                            return true;
                                                                                        }
                                                                                    });

                                                                                    share.setOnClickListener(new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            // The share text is built line by line: each label
                                                                                            // goes through PersianReshape.reshape and its value
                                                                                            // follows on the next line. The success message and
                                                                                            // the tracking line are added without reshaping.
                                                                                            String s = PersianReshape.reshape(getString(R.string.report_transfer_card));
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + fromCardFinal.getPan();
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" + Utils.cardFormater(destination);
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + "\n" + toNameTextView.getText().toString();
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                                            s += "\n" + getString(R.string.success_transaction);
                                                                                            s += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                                            s += "\n" + new CalendarTool().getIranianDateTime();
                                                                                            Utils.shareTextUrl(getActivity(), getString(R.string.report), s);
                                                                                            resultDialog.dismiss();
                                                                                        }
                                                                                    });

                                                                                    // Clears the fields of the input dialog, which was
                                                                                    // already dismissed after the first call.
                                                                                    dest_card.setText("");
                                                                                    pin.setText("");
                                                                                    cvv2.setText("");
                                                                                    expdate.setText("");
                                                                                    amount_.setText("");

                                                                                    //update expire date in db; the CVV2 is not kept
                                                                                    RuntimeExceptionDao<Card, Integer> mDaoExceptionCard = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                                    fromCardFinal.setCvv2("");
                                                                                    mDaoExceptionCard.update(fromCardFinal);
                                                                                }
                                                                            });
                                                                        }
                                                                    } catch (final CustomException e) {
                                                                        // Failure of the second call: the message is shown
                                                                        // as a toast and submit is enabled again, while the
                                                                        // confirm dialog stays open for a retry.
                                                                        if (getActivity() != null) {
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                                    submit.enable();
                                                                                    returnButton.setEnabled(true);
                                                                                }
                                                                            });
                                                                        }

                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }
                                } catch (final CustomException e) {
                                    // Failure of the first call: the input dialog stays open and
                                    // its button is enabled again.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                button.enable();
                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Deposit-to-deposit transfer from the dashboard deposit, which must be exactly one selected
     * type "1" setting matching exactly one Deposit. The balance is shown from the database in
     * non-internet mode, or after getDepositBalance in internet mode. The button checks the
     * destination and amount, then getDepositOwner supplies the owner name for the confirm dialog.
     * Confirming calls normalTransfer with that name and the src and destination text fields.
     */
    private void normal_transfer() {
        Deposit fromDeposit = null;
        //find the deposit selected on the dashboard
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = null;
        dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance()
                .getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            // Same lookup shape as card_to_card, but on type "1" and the number column. The
            // Utils.log calls trace both match counts.
            builder.where().eq("type", "1").and().eq("selected", true);
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            Utils.log("tag", "olddashboardsize = " + olddashboards.size());
            if (olddashboards.size() == 1) {
                DashboardSetting dashboard = olddashboards.get(0);
                String depositNumber = dashboard.getNumber();
                Utils.log("tag", "number = " + depositNumber);
                RuntimeExceptionDao<Deposit, Integer> mDaoExceptionTransfer = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                QueryBuilder<Deposit, Integer> transferBuilder = mDaoExceptionTransfer.queryBuilder();
                transferBuilder.where().eq("number", depositNumber);
                final List<Deposit> oldTransfer = mDaoExceptionTransfer.query(transferBuilder.prepare());
                Utils.log("tag", "deposits size = " + oldTransfer.size());
                // Exactly one deposit with that number must exist; otherwise the flow shows
                // error_deposit_not_selected_dashboard.
                if (oldTransfer.size() == 1)
                    fromDeposit = oldTransfer.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (fromDeposit == null) {
            Utils.showToast(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
        } else {
            final Deposit fromDepositFinal = fromDeposit;

            // The dialog is set up on the UI thread; only the balance refresh below runs on a
            // worker thread.
            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_dashboard_normal_transfer);
            dialog.setCancelable(true);
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
            dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

            AnsarTextView from = (AnsarTextView) dialog.findViewById(R.id.from);
            from.setText(fromDeposit.getNumber());
            final AnsarTextView balance = (AnsarTextView) dialog.findViewById(R.id.balance);
            from.setTextColor(getResources().getColor(android.R.color.black));
            balance.setTextColor(getResources().getColor(android.R.color.black));
            // In internet mode the balance view starts empty and is filled once getDepositBalance
            // returns; a failure leaves it empty. The value is read back from fromDepositFinal,
            // the object passed to the call, and the later balance check reads the same object.
            if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            try {
                                ServerCoordinator.getInstance(getActivity()).getDepositBalance(fromDepositFinal);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String ballabs = fromDepositFinal.getAvailableBalance();
                                            ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                                            balance.setText(ballabs);
                                        }
                                    });
                                }
                            } catch (CustomException e) {
                            }
                        }
                    }
                }).start();
            } else {
                // Outside internet mode the stored balance is shown at once.
                String ballabs = fromDeposit.getAvailableBalance();
                ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                balance.setText(ballabs);
            }

            final AnsarButton button = (AnsarButton) dialog.findViewById(R.id.submit);
            button.setIcon(R.drawable.confirm);
            button.setText(getString(R.string.confirm_destination));
            //set fields
            final AnsarDepositFavoriteEditTextView dest_deposit = (AnsarDepositFavoriteEditTextView) dialog.findViewById(R.id.dest_deposit);
            final AnsarEditTextView amount = (AnsarEditTextView) dialog.findViewById(R.id.amount);
            final AnsarEditTextView src = (AnsarEditTextView) dialog.findViewById(R.id.src);
            final AnsarEditTextView destination = (AnsarEditTextView) dialog.findViewById(R.id.destination);

            dest_deposit.setIcon(R.drawable.deposite_detail_number);
            dest_deposit.setText(getString(R.string.dest_deposit));
            // Focus starts on the destination field.
            dest_deposit.requestFocus();

            amount.setIcon(R.drawable.amount);
            amount.setHint(getString(R.string.amount));
            amount.setAmount();
            amount.setInputType(InputType.TYPE_CLASS_NUMBER);
            amount.setHumanReadable(true);

            src.setIcon(R.drawable.note);
            src.setHint(getString(R.string.src));

            destination.setIcon(R.drawable.note);
            destination.setHint(getString(R.string.destination));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button.isEnabled()) {
                        // A null or empty destination stops here. The destination is then compared
                        // with the source number, ignoring case.
                        if (dest_deposit.getValue() == null || dest_deposit.getValue().length() <= 0) {
                            Utils.showToast(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                            return;
                        }
                        if (dest_deposit.getValue().equalsIgnoreCase(fromDepositFinal.getNumber())) {
                            Utils.showToast(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                            return;
                        }
                        // An empty amount is marked on its field, before any parsing is tried.
                        if (amount.getText().length() <= 0) {
                            amount.setError(getString(R.string.error_empty));
                            return;
                        }
                        // A local balance check in whole units: the part from the first dot is
                        // dropped and commas are removed from both values. A balance of
                        // "1,250,000.50" becomes 1250000 and an amount of "2,000,000" becomes
                        // 2000000, so amount_not_available is shown. A dot at index 0 is not
                        // stripped. If either string fails Long.parseLong, the exception is
                        // printed and the transfer goes on without the check.
                        try {
                            String avaPre = fromDepositFinal.getAvailableBalance();
                            if (avaPre.indexOf(".") > 0)
                                avaPre = avaPre.substring(0, avaPre.indexOf("."));
                            avaPre = avaPre.replaceAll(",", "");

                            String pre = amount.getText().replaceAll(",", "");
                            long avaLong = Long.parseLong(avaPre);
                            long am = Long.parseLong(pre);
                            if (avaLong < am) {
                                amount.setError(getString(R.string.amount_not_available));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Disabled while getDepositOwner runs; both outcomes enable it again.
                        button.disable();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String toDeposit = dest_deposit.getValue();
                                try {
                                    // The returned string is shown as the destination owner's name
                                    // and later passed to normalTransfer.
                                    final String result = ServerCoordinator.getInstance(getActivity()).getDepositOwner(toDeposit);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The input dialog closes after the name lookup. The
                                                // amount, src and destination views stay readable,
                                                // because their references are final captures.
                                                button.enable();
                                                dialog.dismiss();
                                                final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                confirmDialog.setContentView(R.layout.dialog_confirm_with_name);
                                                // Not cancelable, so only cancel or confirm closes
                                                // it.
                                                confirmDialog.setCancelable(false);
                                                if (getActivity() != null && !getActivity().isFinishing())
                                                    confirmDialog.show();
                                                confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                confirmDialog.getWindow().setGravity(Gravity.CENTER);

                                                final AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                                                final AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                                                final AnsarTextView toNameTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toNameTextView);
                                                final AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

                                                fromTextView.setText(fromDepositFinal.getNumber());
                                                toTextView.setText(toDeposit);
                                                toNameTextView.setText(result);
                                                // The amount is shown with its commas plus the rial
                                                // string; the request strips the commas again.
                                                amounttv.setText(amount.getText() + " " + getString(R.string.rial));

                                                final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                                                returnButton.setBackground(R.drawable.background_rect11);
                                                returnButton.setText(getString(R.string.cancel));
                                                // Cancel only closes the confirm dialog; the input
                                                // dialog is already gone.
                                                returnButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        confirmDialog.dismiss();
                                                    }
                                                });

                                                final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                                                submit.setIcon(R.drawable.confirm);
                                                submit.setText(getString(R.string.confirm));
                                                submit.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (submit.isEnabled()) {
                                                            // Guards against a double press while normalTransfer
                                                            // runs.
                                                            submit.disable();
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The source number is read back from the confirm
                                                                    // dialog's view, which holds
                                                                    // fromDepositFinal.getNumber().
                                                                    String fromDepositNumber = fromTextView.getText().toString();
                                                                    try {
                                                                        String samount = amount.getText().replaceAll(",", "");
                                                                        // Arguments: source number, destination, comma-free
                                                                        // amount, the displayed owner name, then the src and
                                                                        // destination field texts. result[2] becomes the
                                                                        // tracking value.
                                                                        String[] result = ServerCoordinator.getInstance(getActivity()).normalTransfer(fromDepositNumber, toDeposit, samount, toNameTextView.getText().toString(), src.getText(), destination.getText());
                                                                        if (getActivity() != null) {
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // On success the confirm dialog closes and the
                                                                                    // result dialog opens in its place.
                                                                                    Utils.showToast(getActivity(), R.string.success_transaction, Toast.LENGTH_SHORT);
                                                                                    confirmDialog.dismiss();
                                                                                    submit.enable();
                                                                                    returnButton.setEnabled(true);
                                                                                    final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                                    resultDialog.setContentView(R.layout.dialog_report2);
                                                                                    resultDialog.setCancelable(true);
                                                                                    if (getActivity() != null && !getActivity().isFinishing())
                                                                                        resultDialog.show();
                                                                                    resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                                    resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                                                    AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);
                                                                                    AnsarTextView date = (AnsarTextView) resultDialog.findViewById(R.id.date_tv);
                                                                                    AnsarTextView amount = (AnsarTextView) resultDialog.findViewById(R.id.amount_tv);
                                                                                    date.setText(new CalendarTool().getIranianDateTime());
                                                                                    // The amount line is formatted from the comma-free
                                                                                    // samount with a fixed suffix.
                                                                                    amount.setText(Utils.amountFormater(samount) + " ریال");
                                                                                    AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                                    share.setIcon(R.drawable.share);
                                                                                    share.setBackground(R.drawable.background_rect9);
                                                                                    share.setText(getString(R.string.share));
                                                                                    String s = getString(R.string.success_transaction);
                                                                                    s = s + String.format("\n شماره پیگیری: %s", result[2]);
                                                                                    bodyTextView.setText(s);
                                                                                    resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                                        @Override
                                                                                        public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                                             KeyEvent event) {
                                                                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                                resultDialog.dismiss();
                                                                                            }
                                                                                            return true;
                                                                                        }
                                                                                    });

                                                                                    share.setOnClickListener(new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            // Share text: labels are reshaped, the values are
                                                                                            // raw. The amount follows its label on the same
                                                                                            // line, while the other values start a new line.
                                                                                            String s = PersianReshape.reshape(getString(R.string.report_transfer_normal));
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromDepositNumber;
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_to)) + "\n" + toDeposit;
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_toName)) + "\n" + toNameTextView.getText().toString();
                                                                                            s += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + Utils.amountFormater(samount);
                                                                                            s += "\n" + getString(R.string.success_transaction);
                                                                                            s += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                                            s += "\n" + new CalendarTool().getIranianDateTime();
                                                                                            Utils.shareTextUrl(getActivity(), getString(R.string.report), s);
                                                                                            resultDialog.dismiss();
                                                                                        }
                                                                                    });

                                                                                    // Only the destination and the two text fields are
                                                                                    // cleared; the amount keeps its value.
                                                                                    dest_deposit.setText("");
                                                                                    src.setText("");
                                                                                    destination.setText("");
                                                                                }
                                                                            });
                                                                        }
                                                                    } catch (final CustomException e) {
                                                                        // Failure of normalTransfer: toast, then submit is
                                                                        // enabled again so the user can retry from the same
                                                                        // confirm dialog.
                                                                        if (getActivity() != null) {
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                                    submit.enable();
                                                                                    returnButton.setEnabled(true);
                                                                                }
                                                                            });
                                                                        }

                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }

                                } catch (final CustomException e) {
                                    // Failure of getDepositOwner: the input dialog stays open and
                                    // its button is enabled again.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                button.enable();
                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Mobile top-up dialog with two tabs. The deposit tab is always set up; the card tab is set up
     * only when a dashboard card is also found. Each tab checks the mobile number, opens a confirm
     * dialog showing source, number and amount, and its confirm button calls chargeMobile on a
     * worker thread: with false and the deposit for the deposit tab, or with true, the card and
     * the PIN for the card tab.
     */
    private void charge_deposit_card() {
        Deposit fromDeposit = null;
        //find the deposit selected on the dashboard
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = null;
        dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance()
                .getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            builder.where().eq("type", "1").and().eq("selected", true);
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            Utils.log("tag", "olddashboardsize = " + olddashboards.size());
            // Exactly one selected deposit setting is needed before the dialog opens at all.
            if (olddashboards.size() == 1) {
                DashboardSetting dashboard = olddashboards.get(0);
                String depositNumber = dashboard.getNumber();
                Utils.log("tag", "number = " + depositNumber);
                RuntimeExceptionDao<Deposit, Integer> mDaoExceptionTransfer = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                QueryBuilder<Deposit, Integer> transferBuilder = mDaoExceptionTransfer.queryBuilder();
                transferBuilder.where().eq("number", depositNumber);
                final List<Deposit> oldTransfer = mDaoExceptionTransfer.query(transferBuilder.prepare());
                Utils.log("tag", "deposits size = " + oldTransfer.size());
                if (oldTransfer.size() == 1)
                    fromDeposit = oldTransfer.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (fromDeposit == null) {
            Utils.showToast(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
        } else {
            final Deposit fromDepositFinal = fromDeposit;

            // One dialog holds both tabs; the card lookup further down decides whether the card
            // tab gets wired.
            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_dashboard_charge_deposit_card);
            dialog.setCancelable(true);
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
            dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

            AnsarTextView from = (AnsarTextView) dialog.findViewById(R.id.from);
            from.setText(fromDeposit.getNumber());
            final AnsarTextView balance = (AnsarTextView) dialog.findViewById(R.id.balance);
            from.setTextColor(getResources().getColor(android.R.color.black));
            balance.setTextColor(getResources().getColor(android.R.color.black));
            // Uses the same balance refresh as normal_transfer, which fills the view when
            // getDepositBalance returns.
            if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            try {
                                ServerCoordinator.getInstance(getActivity()).getDepositBalance(fromDepositFinal);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String ballabs = fromDepositFinal.getAvailableBalance();
                                            ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                                            balance.setText(ballabs);
                                        }
                                    });
                                }
                            } catch (CustomException e) {
                            }
                        }
                    }
                }).start();
            } else {
                String ballabs = fromDeposit.getAvailableBalance();
                ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                balance.setText(ballabs);
            }

            // Deposit-tab controls. The card tab uses the same ids with a 2 suffix.
            final AnsarButton button = (AnsarButton) dialog.findViewById(R.id.submit);
            final AnsarButton contacts = (AnsarButton) dialog.findViewById(R.id.contacts);
            final AnsarSpinnerView amount_spinner = (AnsarSpinnerView) dialog.findViewById(R.id.amount_spinner);
            // Assigned to the field so onActivityResult can write a picked contact number into it.
            mobile = (AnsarEditTextView) dialog.findViewById(R.id.mobile);

            button.setIcon(R.drawable.confirm);
            button.setText(getString(R.string.buy));

            contacts.removeIcon();
            contacts.setText(getString(R.string.contacts));
            // Contact picker for phone entries. It starts only if some activity resolves the
            // intent. isCard false sends the result to this tab's field.
            contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        isCard = false;
                        startActivityForResult(intent, MY_PERMISSIONS_REQUEST);
                    }
                }
            });

            amount_spinner.setIcon(R.drawable.amount2);
            amount_spinner.setText(getString(R.string.charge_amount));
            amount_spinner.setNumber();

            mobile.setIcon(R.drawable.mobile);
            mobile.setHint(getString(R.string.mobile_number));
            // The field is capped at 11 characters and prefilled with "09", with the cursor after
            // it, matching the length and prefix checks on submit.
            mobile.setMax(11);
            mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
            mobile.setText("09");
            mobile.setSelection(mobile.getText().length());

            // Fixed top-up amounts. The chosen string, commas included, becomes the confirm
            // dialog's amount text.
            List<String> amountList = new ArrayList<>();
            amountList.add("10,000");
            amountList.add("20,000");
            amountList.add("50,000");
            amountList.add("100,000");
            amountList.add("200,000");

            StringAdapter amountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, amountList);
            amount_spinner.setAdapter(amountAdapter);
            // The first entry, "10,000", is selected when the dialog opens.
            amount_spinner.setSelection(0);

            // Prefixes refused for top-up with error_mobile_num2. They are checked after the
            // length and "09" rules, so "09211234567" passes those but fails here on "092".
            final String[] invalidNumbers = {"0932", "0931", "0934", "092"};
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button.isEnabled()) {
                        String smobile = mobile.getText();
                        // A number shorter than 11 characters, or not starting with "09", shows
                        // error_mobile_num.
                        if (smobile.length() < 11) {
                                mobile.setError(getString(R.string.error_mobile_num));
                                return;
                        }
                        if (!smobile.startsWith("09")) {
                                mobile.setError(getString(R.string.error_mobile_num));
                                return;
                        }
                        boolean invalid = false;
                        // The loop stops at the first matching prefix; any one match is enough to
                        // refuse.
                        for (String s : invalidNumbers)
                            if (smobile.startsWith(s)) {
                                invalid = true;
                                break;
                            }
                        if (invalid) {
                                mobile.setError(getString(R.string.error_mobile_num2));
                                return;
                        }
                        // The input dialog closes before confirmation. Cancel in the confirm
                        // dialog enables the button again, but the input dialog stays dismissed.
                        button.disable();
                        dialog.dismiss();
                        final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        confirmDialog.setContentView(R.layout.dialog_confirm);
                        confirmDialog.setCancelable(false);
                        if (getActivity() != null && !getActivity().isFinishing())
                            confirmDialog.show();
                        confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                        confirmDialog.getWindow().setGravity(Gravity.CENTER);


                        final AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                        final AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                        final AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

                        fromTextView.setText(fromDepositFinal.getNumber());
                        toTextView.setText(smobile);
                        // The amount text is the spinner string, a space and the rial string, e.g.
                        // "20,000" followed by the label.
                        amounttv.setText((String) amount_spinner.getSelectedItem() + " " + getString(R.string.rial));

                        final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                        returnButton.setText(getString(R.string.cancel));
                        returnButton.setBackground(R.drawable.background_rect11);
                        // Cancel closes the confirm dialog and enables the buy button of the
                        // dismissed input dialog.
                        returnButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                button.enable();
                            }
                        });

                        final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                        submit.setText(getString(R.string.confirm));
                        submit.setIcon(R.drawable.confirm);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (submit.isEnabled()) {
                                    // The outer button is enabled again as soon as submit is
                                    // pressed, while submit stays disabled for the duration of the
                                    // call.
                                    button.enable();
                                    submit.disable();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Deposit-tab call: false, no card, no PIN, the
                                                // deposit, the number from the confirm view and the
                                                // amount text with commas removed. result[2] becomes
                                                // the tracking value.
                                                String[] result = ServerCoordinator.getInstance(getActivity()).chargeMobile(false,
                                                        null, null, fromDepositFinal, toTextView.getText().toString(), amounttv.getText().toString().replaceAll(",", ""));
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Success closes the confirm dialog and opens the
                                                            // report dialog.
                                                            confirmDialog.dismiss();
                                                            submit.enable();
                                                            returnButton.setEnabled(true);
                                                            final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                            resultDialog.setContentView(R.layout.dialog_report2);
                                                            resultDialog.setCancelable(true);
                                                            if (getActivity() != null && !getActivity().isFinishing())
                                                                resultDialog.show();
                                                            resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                            resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                            AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);
                                                            AnsarTextView date = (AnsarTextView) resultDialog.findViewById(R.id.date_tv);
                                                            AnsarTextView amount = (AnsarTextView) resultDialog.findViewById(R.id.amount_tv);
                                                            date.setText(new CalendarTool().getIranianDateTime());
                                                            // Strips commas and then every non-digit character
                                                            // from the confirm text, so "20,000" plus the label
                                                            // becomes "20000" before formatting.
                                                            amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", "")) + " ریال");
                                                            AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                            share.setText(getString(R.string.share));
                                                            share.setIcon(R.drawable.share);
                                                            share.setBackground(R.drawable.background_rect9);
                                                            // The body is the success message plus the tracking
                                                            // line built from result[2].
                                                            String s = getString(R.string.success_transaction);
                                                            s = s + String.format("\n شماره پیگیری: %s", result[2]);
                                                            bodyTextView.setText(s);
                                                            resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                @Override
                                                                public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                     KeyEvent event) {
                                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                        resultDialog.dismiss();
                                                                    }
                                                                    return true;
                                                                }
                                                            });

                                                            // Share text lists the deposit number and the
                                                            // confirm dialog's amount text, with each label
                                                            // reshaped.
                                                            share.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    String s = PersianReshape.reshape(getString(R.string.report_charge));
                                                                    s += "\n" + PersianReshape.reshape(getString(R.string.report_deposite_number)) + "\n" + fromDepositFinal.getNumber();
                                                                    s += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                    s += "\n" + getString(R.string.success_transaction);
                                                                    s += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                    s += "\n" + new CalendarTool().getIranianDateTime();
                                                                    Utils.shareTextUrl(getActivity(), getString(R.string.report), s);
                                                                    resultDialog.dismiss();
                                                                }
                                                            });

                                                            // Clears the deposit tab's number.
                                                            mobile.setText("");

                                                        }
                                                    });
                                                }
                                            } catch (final CustomException e) {
                                                // Failure: submit and cancel are enabled again and
                                                // the error message is shown, while the confirm
                                                // dialog stays open.
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            submit.enable();
                                                            returnButton.setEnabled(true);
                                                            Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                        }
                                                    });

                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                }
            });
            // Card-tab lookup with the same type "2" selection and PAN match as card_to_card. If
            // it fails, a toast appears over the visible dialog and only the deposit tab is wired.
            Card fromCard = null;
            //find the card selected on the dashboard
            RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao2 = null;
            dashboardsettingDataDao2 = HamrahBankAnsarApplication.getInstance()
                    .getDatabaseHelper().getDashboardSettingDataDao();
            QueryBuilder<DashboardSetting, Integer> builder2 = dashboardsettingDataDao2.queryBuilder();
            try {
                builder2.where().eq("type", "2").and().eq("selected", true);
                List<DashboardSetting> olddashboards = dashboardsettingDataDao2.query(builder2.prepare());
                // Exactly one selected card setting and one matching card are needed, as in
                // card_to_card.
                if (olddashboards.size() == 1) {
                    DashboardSetting dashboard = olddashboards.get(0);
                    String cardPan = dashboard.getNumber();
                    cardPan = Utils.clear(cardPan);
                    RuntimeExceptionDao<Card, Integer> mDaoExceptionTransfer = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                    QueryBuilder<Card, Integer> transferBuilder = mDaoExceptionTransfer.queryBuilder();
                    transferBuilder.where().eq("pan", cardPan);
                    final List<Card> oldTransfer = mDaoExceptionTransfer.query(transferBuilder.prepare());
                    if (oldTransfer.size() == 1)
                        fromCard = oldTransfer.get(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The dialog was already shown above, so it stays open even when no card is found.
            if (fromCard == null) {
                Utils.showToast(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
            } else {
                final Card fromCardFinal = fromCard;
                final RelativeLayout by_card = (RelativeLayout) dialog.findViewById(R.id.by_card);
                final ImageView card_line = (ImageView) dialog.findViewById(R.id.card_line);
                final RelativeLayout by_deposit = (RelativeLayout) dialog.findViewById(R.id.by_deposit);
                final ImageView deposit_line = (ImageView) dialog.findViewById(R.id.deposit_line);
                final RelativeLayout deposit = (RelativeLayout) dialog.findViewById(R.id.deposit);
                final RelativeLayout card = (RelativeLayout) dialog.findViewById(R.id.card);
                // Tab switch: by_card shows the card panel and underlines its tab with
                // colorPrimary while clearing the other underline; by_deposit does the reverse.
                by_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deposit.setVisibility(View.GONE);
                        card.setVisibility(View.VISIBLE);
                        card_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        deposit_line.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                });

                by_deposit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deposit.setVisibility(View.VISIBLE);
                        card.setVisibility(View.GONE);
                        deposit_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        card_line.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                });


                // The card balance is the stored value with the same suffix; it is not refreshed
                // from the server.
                AnsarTextView cardFrom = (AnsarTextView) dialog.findViewById(R.id.from2);
                cardFrom.setText(fromCard.getPan());
                AnsarTextView cardBalance = (AnsarTextView) dialog.findViewById(R.id.balance2);
                cardFrom.setTextColor(getResources().getColor(android.R.color.black));
                cardBalance.setTextColor(getResources().getColor(android.R.color.black));
                String cardBallabs = fromCard.getAvailableBalance();
                cardBallabs = cardBallabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                cardBalance.setText(cardBallabs);

                // Card-tab controls, found by ids with a 2 suffix in the same dialog.
                final AnsarButton cardButton = (AnsarButton) dialog.findViewById(R.id.submit2);
                final AnsarButton cardContacts = (AnsarButton) dialog.findViewById(R.id.contacts2);
                final AnsarSpinnerView cardAmountSpinner = (AnsarSpinnerView) dialog.findViewById(R.id.amount_spinner2);
                // This is the field onActivityResult writes to when isCard is true.
                mobile_card = (AnsarEditTextView) dialog.findViewById(R.id.mobile2);

                cardButton.setIcon(R.drawable.confirm);
                cardButton.setText(getString(R.string.buy));

                cardContacts.removeIcon();
                cardContacts.setText(getString(R.string.contacts));
                cardContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // isCard true sends the picked number to mobile_card.
                            isCard = true;
                            startActivityForResult(intent, MY_PERMISSIONS_REQUEST);
                        }
                    }
                });

                cardAmountSpinner.setIcon(R.drawable.amount2);
                cardAmountSpinner.setText(getString(R.string.charge_amount));
                cardAmountSpinner.setNumber();

                mobile_card.setIcon(R.drawable.mobile);
                mobile_card.setHint(getString(R.string.mobile_number));
                mobile_card.setMax(11);
                mobile_card.setInputType(InputType.TYPE_CLASS_NUMBER);
                mobile_card.setText("09");
                // The cursor position comes from the deposit tab's mobile field. Both fields were
                // just set to "09", so both lengths are 2.
                mobile_card.setSelection(mobile.getText().length());

                // Same fixed amounts as the deposit tab, in their own list and adapter.
                List<String> cardAmountList = new ArrayList<>();
                cardAmountList.add("10,000");
                cardAmountList.add("20,000");
                cardAmountList.add("50,000");
                cardAmountList.add("100,000");
                cardAmountList.add("200,000");

                StringAdapter cardAmountAdapter = new StringAdapter(getActivity(), R.layout.row_spinner, cardAmountList);
                cardAmountSpinner.setAdapter(cardAmountAdapter);
                cardAmountSpinner.setSelection(0);

                // pin, cvv2 and expdate belong to this dialog. bill_deposit_card and penalty_card
                // look up views with the same ids in their own dialogs.
                final AnsarEditTextView pin = (AnsarEditTextView) dialog.findViewById(R.id.pin);
                final AnsarEditTextView cvv2 = (AnsarEditTextView) dialog.findViewById(R.id.cvv2);
                final AnsarEditTextView expdate = (AnsarEditTextView) dialog.findViewById(R.id.expdate);

                pin.setIcon(R.drawable.pin);
                pin.setHint(getString(R.string.pin));
                pin.setPassword();
                pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                cvv2.setIcon(R.drawable.cvv2);
                cvv2.setHint(getString(R.string.cvv2));
                cvv2.setPassword();
                cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                cvv2.setInfo(getString(R.string.cvv2_info));
                cvv2.removeHintTypeface();
                // CVV2 and expiry are prefilled from the stored card, as in card_to_card.
                cvv2.setText(fromCard.getCvv2());
                cvv2.setMax(4);

                expdate.setIcon(R.drawable.expdate);
                expdate.setHint(getString(R.string.expdate));
                expdate.setInputType((InputType.TYPE_CLASS_NUMBER));
                expdate.setInfo(getString(R.string.expdate_info));
                expdate.setExpDate();
                expdate.setText(fromCard.getDBExpireDate());

                cardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Card-tab checks: the mobile rules of the deposit tab, then a CVV2 of at
                        // least 3 characters, a non-empty expiry and a PIN of at least 5.
                        if (cardButton.isEnabled()) {
                            String smobile = mobile_card.getText();
                            if (smobile.length() < 11) {
                                mobile_card.setError(getString(R.string.error_mobile_num));
                                return;
                            }
                            if (!smobile.startsWith("09")) {
                                mobile_card.setError(getString(R.string.error_mobile_num));
                                return;
                            }
                            boolean invalid = false;
                            for (String s : invalidNumbers)
                                if (smobile.startsWith(s)) {
                                    invalid = true;
                                    break;
                                }
                            if (invalid) {
                                mobile_card.setError(getString(R.string.error_mobile_num2));
                                return;
                            }
                            if (cvv2.getText().length() < 3) {
                                cvv2.setError(getString(R.string.error_cvv2));
                                return;
                            }
                            if (expdate.getText().length() <= 0) {
                                expdate.setError(getString(R.string.error_empty));
                                return;
                            }
                            if (pin.getText().length() < 5) {
                                pin.setError(getString(R.string.error_password_length));
                                return;
                            }
                            // Disabled and the input dialog dismissed before confirmation; cancel
                            // in the confirm dialog enables it again.
                            cardButton.disable();
                            dialog.dismiss();
                            final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            confirmDialog.setContentView(R.layout.dialog_confirm);
                            confirmDialog.setCancelable(false);
                            if (getActivity() != null && !getActivity().isFinishing())
                                confirmDialog.show();
                            confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            confirmDialog.getWindow().setGravity(Gravity.CENTER);


                            final AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                            final AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                            final AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

                            // The confirm dialog shows the card PAN as the source.
                            fromTextView.setText(fromCardFinal.getPan());
                            toTextView.setText(smobile);
                            // The amount text is the card spinner's string plus the rial string.
                            amounttv.setText((String) cardAmountSpinner.getSelectedItem() + " " + getString(R.string.rial));

                            final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                            returnButton.setText(getString(R.string.cancel));
                            returnButton.setBackground(R.drawable.background_rect11);
                            returnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    cardButton.enable();
                                }
                            });

                            final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                            submit.setText(getString(R.string.confirm));
                            submit.setIcon(R.drawable.confirm);
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (submit.isEnabled()) {
                                        // The card button is enabled again as soon as submit is
                                        // pressed; submit stays disabled while chargeMobile runs.
                                        cardButton.enable();
                                        submit.disable();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Card-tab call: true, the card, the typed PIN, no
                                                    // deposit, then the number and the comma-free amount
                                                    // text. result[2] becomes the tracking value.
                                                    String[] result = ServerCoordinator.getInstance(getActivity()).chargeMobile(true,
                                                            fromCardFinal, pin.getText(), null, toTextView.getText().toString(), amounttv.getText().toString().replaceAll(",", ""));
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                confirmDialog.dismiss();
                                                                submit.enable();
                                                                returnButton.setEnabled(true);
                                                                final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                resultDialog.setContentView(R.layout.dialog_report2);
                                                                resultDialog.setCancelable(true);
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    resultDialog.show();
                                                                resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                                AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);
                                                                AnsarTextView date = (AnsarTextView) resultDialog.findViewById(R.id.date_tv);
                                                                AnsarTextView amount = (AnsarTextView) resultDialog.findViewById(R.id.amount_tv);
                                                                date.setText(new CalendarTool().getIranianDateTime());
                                                                // Keeps only the digits of the confirm text before
                                                                // formatting, as on the deposit tab.
                                                                amount.setText(Utils.amountFormater(amounttv.getText().toString().replaceAll(",", "").replaceAll("[^\\d]", "")) + " ریال");
                                                                AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);
                                                                String s = getString(R.string.success_transaction);
                                                                s = s + String.format("\n شماره پیگیری: %s", result[2]);
                                                                bodyTextView.setText(s);
                                                                resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                         KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            resultDialog.dismiss();
                                                                        }
                                                                        return true;
                                                                    }
                                                                });

                                                                share.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Share text names the card PAN instead of a deposit
                                                                        // number.
                                                                        String s = PersianReshape.reshape(getString(R.string.report_charge));
                                                                        s += "\n" + PersianReshape.reshape(getString(R.string.report_card_pan)) + "\n" + fromCardFinal.getPan();
                                                                        s += "\n" + PersianReshape.reshape(getString(R.string.report_amount)) + "\n" + amounttv.getText().toString();
                                                                        s += "\n" + getString(R.string.success_transaction);
                                                                        s += "\n" + String.format(" شماره پیگیری: %s", result[2]);
                                                                        s += "\n" + new CalendarTool().getIranianDateTime();
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), s);
                                                                        resultDialog.dismiss();
                                                                    }
                                                                });

                                                                // Success clears mobile, the deposit tab's field,
                                                                // along with this tab's pin, cvv2 and expdate.
                                                                mobile.setText("");
                                                                pin.setText("");
                                                                cvv2.setText("");
                                                                expdate.setText("");

                                                            }
                                                        });
                                                    }
                                                } catch (final CustomException e) {
                                                    // Failure: submit and cancel are enabled again and
                                                    // the message is shown.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                submit.enable();
                                                                returnButton.setEnabled(true);
                                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                            }
                                                        });

                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });

                        }
                    }
                });
                // Selects the deposit tab when the dialog opens, which also sets both underline
                // colours.
                by_deposit.performClick();
            }
        }
    }

    /**
     * Bill payment dialog with a deposit tab and, when a dashboard card exists, a card tab. Bill
     * and pay ids are typed or scanned. addToStack or addToStackCard turns them into a one-bill
     * BillAdapter and a BillInfo. The confirm dialog lists the bill and sums its amount, and
     * submit pays through billStackPayByDeposite or billPayByCard on a worker thread.
     */
    private void bill_deposit_card() {
        Deposit fromDeposit = null;
        //find the deposit selected on the dashboard
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = null;
        dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance()
                .getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            builder.where().eq("type", "1").and().eq("selected", true);
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            Utils.log("tag", "olddashboardsize = " + olddashboards.size());
            // Exactly one selected deposit setting must match exactly one deposit before the
            // dialog opens.
            if (olddashboards.size() == 1) {
                DashboardSetting dashboard = olddashboards.get(0);
                String depositNumber = dashboard.getNumber();
                Utils.log("tag", "number = " + depositNumber);
                RuntimeExceptionDao<Deposit, Integer> mDaoExceptionTransfer = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositDataDao();
                QueryBuilder<Deposit, Integer> transferBuilder = mDaoExceptionTransfer.queryBuilder();
                transferBuilder.where().eq("number", depositNumber);
                final List<Deposit> oldTransfer = mDaoExceptionTransfer.query(transferBuilder.prepare());
                Utils.log("tag", "deposits size = " + oldTransfer.size());
                if (oldTransfer.size() == 1)
                    fromDeposit = oldTransfer.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (fromDeposit == null) {
            Utils.showToast(getActivity(), R.string.error_deposit_not_selected_dashboard, Toast.LENGTH_LONG);
        } else {
            final Deposit fromDepositFinal = fromDeposit;

            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_dashboard_bill_deposit);
            // Cleared so a bill left over from an earlier dialog is not reused; the tab clicks
            // below clear it again.
            billAdapter = null;
            dialog.setCancelable(true);
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
            dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

            final AnsarButton button = (AnsarButton) dialog.findViewById(R.id.submit);
            button.setIcon(R.drawable.confirm);
            button.setText(getString(R.string.pay));

            AnsarTextView from = (AnsarTextView) dialog.findViewById(R.id.from);
            from.setText(fromDeposit.getNumber());

            final AnsarTextView balance = (AnsarTextView) dialog.findViewById(R.id.balance);
            from.setTextColor(getResources().getColor(android.R.color.black));
            balance.setTextColor(getResources().getColor(android.R.color.black));
            // Uses the same internet-mode balance refresh as normal_transfer.
            if (Constants.CONNECTION_MODE == Constants.ConnectionMode.INTERNET) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            try {
                                ServerCoordinator.getInstance(getActivity()).getDepositBalance(fromDepositFinal);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String ballabs = fromDepositFinal.getAvailableBalance();
                                            ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                                            balance.setText(ballabs);
                                        }
                                    });
                                }
                            } catch (CustomException e) {
                            }
                        }
                    }
                }).start();
            } else {
                String ballabs = fromDeposit.getAvailableBalance();
                ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                balance.setText(ballabs);
            }

            // Assigned to the shared fields so a scan result can fill them.
            billid = (AnsarEditTextView) dialog.findViewById(R.id.billid);
            payid = (AnsarEditTextView) dialog.findViewById(R.id.payid);
            ImageView camera = (ImageView) dialog.findViewById(R.id.camera);

            billid.setIcon(R.drawable.billid);
            billid.setHint(getString(R.string.billid));
            billid.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Both ids are capped at 13 characters. addToStack refuses a bill id shorter than 13
            // and a pay id shorter than 5.
            billid.setMax(13);

            payid.setIcon(R.drawable.payid);
            payid.setHint(getString(R.string.payid));
            payid.setInputType(InputType.TYPE_CLASS_NUMBER);
            payid.setMax(13);

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCard = false;
                    // Camera permission goes through the generated dispatcher, and openCamera runs
                    // only when it is granted. isCard false sends the scan to billid and payid.
                    DashboardFragmentPermissionsDispatcher.openCameraWithCheck(DashboardFragment.this);
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button.isEnabled()) {
                        // The bill is built from the fields only when none is held; otherwise the
                        // billInfo from the last build is kept.
                        if (billAdapter == null || billAdapter.getCount() <= 0) {
                            billInfo = addToStack();
                        }
                        // A null billInfo covers both a failed check in addToStack, which marks
                        // the field, and a parse failure, which shows a toast. Either way
                        // error_no_bills_added is shown as well.
                        if (billInfo != null) {
                            dialog.dismiss();

                            // The confirm dialog for bills has its own layout with a list and a
                            // total.
                            final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            confirmDialog.setContentView(R.layout.dialog_bill_confirm);
                            confirmDialog.setCancelable(false);
                            if (getActivity() != null && !getActivity().isFinishing())
                                confirmDialog.show();
                            confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            confirmDialog.getWindow().setGravity(Gravity.CENTER);

                            // Stored in fields so the worker thread's error path can reach the
                            // current dialog's buttons.
                            confirmReturn = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                            confirmSubmit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                            confirmFrom = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                            confirmAmount = (AnsarTextView) confirmDialog.findViewById(R.id.amount);
                            confirmListView = (ListView) confirmDialog.findViewById(R.id.confirmListView);


                            confirmReturn.setText(getString(R.string.cancel));
                            confirmReturn.setBackground(R.drawable.background_rect11);
                            confirmSubmit.setText(getString(R.string.confirm));
                            confirmSubmit.setIcon(R.drawable.confirm);
                            confirmFrom.setText(fromDepositFinal.getNumber());
                            // The confirm list uses row_bill2 over the same bill list object that
                            // billAdapter holds.
                            stackBillAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getBills(), confirmListView);
                            confirmListView.setAdapter(stackBillAdapter);
                            List<Bill> bills = billAdapter.getBills();
                            // The total is the sum of the parsed bill amounts. A non-numeric
                            // amount shows error_input and returns while the confirm dialog is
                            // open and the input dialog already dismissed. A single bill of
                            // "12000" gives a total of 12000, shown formatted with a fixed suffix.
                            int total_amount = 0;
                            for (int i = 0; i < bills.size(); i++) {
                                try {
                                    int amount = Integer.parseInt(bills.get(i).getAmount());
                                    total_amount += amount;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                            confirmAmount.setText(Utils.amountFormater(total_amount + "") + " ریال");
                            // The pay button stays disabled until cancel enables it; success does
                            // not enable it.
                            button.disable();


                            confirmReturn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    button.enable();
                                }
                            });

                            confirmSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Guards against a second payment while billStackPayByDeposite
                                    // runs.
                                    if (confirmSubmit.isEnabled()) {
                                        confirmSubmit.disable();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String deposite_number = fromDepositFinal.getNumber();
                                                // Parallel arrays built from the held list, so index
                                                // i of each array belongs to bill i.
                                                List<Bill> bills = billAdapter.getBills();
                                                String[] billIds = new String[bills.size()];
                                                String[] payIds = new String[bills.size()];
                                                String[] types = new String[bills.size()];
                                                String[] amounts = new String[bills.size()];
                                                for (int i = 0; i < bills.size(); i++) {
                                                    billIds[i] = bills.get(i).getBillId();
                                                    payIds[i] = bills.get(i).getPayId();
                                                    types[i] = bills.get(i).getType();
                                                    amounts[i] = bills.get(i).getAmount();
                                                }
                                                try {
                                                    // Sends the parallel arrays with the deposit number
                                                    // and gets back a Bill list, which BillStatusAdapter
                                                    // shows row by row.
                                                    final List<Bill> results = ServerCoordinator.getInstance(getActivity()).
                                                            billStackPayByDeposite(billIds, payIds, deposite_number, types
                                                                    , amounts);
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Success replaces the confirm dialog with the
                                                                // result list dialog.
                                                                confirmDialog.dismiss();
                                                                final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                resultDialog.setContentView(R.layout.dialog_bill_result);
                                                                resultDialog.setCancelable(true);
                                                                ListView listView = (ListView) resultDialog.findViewById(R.id.bills_listview);
                                                                BillStatusAdapter billStatusAdapter = new BillStatusAdapter(getActivity(), R.layout.row_bill3, results);
                                                                listView.setAdapter(billStatusAdapter);
                                                                // Sizes the list to the height that
                                                                // Utils.getTotalHeightofListView reports for it.
                                                                Utils.setTotalHeightofListView(listView, Utils.getTotalHeightofListView(listView));

                                                                AnsarTextView date = (AnsarTextView) resultDialog.findViewById(R.id.date_tv);
                                                                date.setText(new CalendarTool().getIranianDateTime());
                                                                AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);
                                                                resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                         KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            resultDialog.dismiss();
                                                                        }
                                                                        return true;
                                                                    }
                                                                });

                                                                // Here the dialog is filled before show(), and its
                                                                // window layout is set afterwards.
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    resultDialog.show();
                                                                resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                resultDialog.getWindow().setGravity(Gravity.CENTER);

                                                                share.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        String s = "";
                                                                        // Share text repeats the id, pay id, type and amount
                                                                        // for each returned bill. A null pay id adds a fixed
                                                                        // note; otherwise the pay id follows the tracking
                                                                        // label.
                                                                        for (Bill b : results) {
                                                                            s += "\n" + getString(R.string.report_bill_id) + "\n" + b.getBillId();
                                                                            s += "\n" + getString(R.string.report_pay_id) + "\n" + b.getPayId();
                                                                            s += "\n" + getString(R.string.report_card_type) + "\n" + b.getType();
                                                                            s += "\n" + getString(R.string.report_card_amount) + "\n" + b.getAmount() + " ریال";
                                                                            String result = b.getPayId();
                                                                            if (result == null) {
                                                                                s += "\nپرداخت نشده";
                                                                            } else {
                                                                                s += "\n" + String.format("\n شماره پیگیری: %s", result);
                                                                            }
                                                                        }
                                                                        // The deposit number, the success message and the
                                                                        // device time close the text once, after all the
                                                                        // bills.
                                                                        s += "\n" + getString(R.string.report_deposite_number) + "\n" + deposite_number;
                                                                        s += "\n" + getString(R.string.success_transaction);
                                                                        s += "\n" + new CalendarTool().getIranianDateTime();
                                                                        Utils.shareTextUrl(getActivity(), getString(R.string.report), s);
                                                                        resultDialog.dismiss();
                                                                    }
                                                                });

                                                                // Clears the deposit-tab id fields of the dismissed
                                                                // input dialog.
                                                                billid.setText("");
                                                                payid.setText("");

                                                            }
                                                        });
                                                    }
                                                } catch (final CustomException e) {
                                                    // Failure: the confirm buttons are enabled again
                                                    // through the shared fields and the message is
                                                    // shown.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                confirmSubmit.enable();
                                                                confirmReturn.setEnabled(true);
                                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                            }
                                                        });

                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        } else {
                            Utils.showToast(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                        }
                    }
                }
            });
            // Card-tab lookup, identical to the one in charge_deposit_card; without a card only
            // the deposit tab is wired.
            Card fromCard = null;
            //find the card selected on the dashboard
            RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao2 = null;
            dashboardsettingDataDao2 = HamrahBankAnsarApplication.getInstance()
                    .getDatabaseHelper().getDashboardSettingDataDao();
            QueryBuilder<DashboardSetting, Integer> builder2 = dashboardsettingDataDao2.queryBuilder();
            try {
                builder2.where().eq("type", "2").and().eq("selected", true);
                List<DashboardSetting> olddashboards = dashboardsettingDataDao2.query(builder2.prepare());
                if (olddashboards.size() == 1) {
                    DashboardSetting dashboard = olddashboards.get(0);
                    String cardPan = dashboard.getNumber();
                    cardPan = Utils.clear(cardPan);
                    RuntimeExceptionDao<Card, Integer> mDaoExceptionTransfer = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                    QueryBuilder<Card, Integer> transferBuilder = mDaoExceptionTransfer.queryBuilder();
                    transferBuilder.where().eq("pan", cardPan);
                    final List<Card> oldTransfer = mDaoExceptionTransfer.query(transferBuilder.prepare());
                    if (oldTransfer.size() == 1)
                        fromCard = oldTransfer.get(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (fromCard == null) {
                Utils.showToast(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
            } else {
                final Card fromCardFinal = fromCard;
                final RelativeLayout by_card = (RelativeLayout) dialog.findViewById(R.id.by_card);
                final ImageView card_line = (ImageView) dialog.findViewById(R.id.card_line);
                final RelativeLayout by_deposit = (RelativeLayout) dialog.findViewById(R.id.by_deposit);
                final ImageView deposit_line = (ImageView) dialog.findViewById(R.id.deposit_line);
                final RelativeLayout deposit = (RelativeLayout) dialog.findViewById(R.id.deposit);
                final RelativeLayout card = (RelativeLayout) dialog.findViewById(R.id.card);
                by_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching tabs drops the held bill, so the next pay press builds it from
                        // the visible tab's fields.
                        billAdapter = null;
                        deposit.setVisibility(View.GONE);
                        card.setVisibility(View.VISIBLE);
                        card_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        deposit_line.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                });

                by_deposit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        billAdapter = null;
                        deposit.setVisibility(View.VISIBLE);
                        card.setVisibility(View.GONE);
                        deposit_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        card_line.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                });

                // Card-tab pay button; it has its own validation before the bill is built.
                final AnsarButton cardButton = (AnsarButton) dialog.findViewById(R.id.submit2);
                cardButton.setIcon(R.drawable.confirm);
                cardButton.setText(getString(R.string.pay));

                AnsarTextView cardFrom = (AnsarTextView) dialog.findViewById(R.id.from2);
                cardFrom.setText(fromCard.getPan());
                AnsarTextView cardBalance = (AnsarTextView) dialog.findViewById(R.id.balance2);
                cardFrom.setTextColor(getResources().getColor(android.R.color.black));
                cardBalance.setTextColor(getResources().getColor(android.R.color.black));
                // The stored card balance is shown with the same fixed suffix and is not
                // refreshed.
                String cardBallabs = fromCard.getAvailableBalance();
                cardBallabs = cardBallabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
                cardBalance.setText(cardBallabs);

                // Assigned to the fields that onActivityResult fills when isCard is true.
                billid_card = (AnsarEditTextView) dialog.findViewById(R.id.billid2);
                payid_card = (AnsarEditTextView) dialog.findViewById(R.id.payid2);
                ImageView cardCamera = (ImageView) dialog.findViewById(R.id.camera2);

                billid_card.setIcon(R.drawable.billid);
                billid_card.setHint(getString(R.string.billid));
                billid_card.setInputType(InputType.TYPE_CLASS_NUMBER);
                billid_card.setMax(13);

                payid_card.setIcon(R.drawable.payid);
                payid_card.setHint(getString(R.string.payid));
                payid_card.setInputType(InputType.TYPE_CLASS_NUMBER);
                payid_card.setMax(13);

                cardCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCard true sends the scan into billid_card and payid_card.
                        isCard = true;
                        DashboardFragmentPermissionsDispatcher.openCameraWithCheck(DashboardFragment.this);
                    }
                });

                final AnsarEditTextView pin = (AnsarEditTextView) dialog.findViewById(R.id.pin);
                final AnsarEditTextView cvv2 = (AnsarEditTextView) dialog.findViewById(R.id.cvv2);
                final AnsarEditTextView expdate = (AnsarEditTextView) dialog.findViewById(R.id.expdate);

                pin.setIcon(R.drawable.pin);
                pin.setHint(getString(R.string.pin));
                pin.setPassword();
                pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                cvv2.setIcon(R.drawable.cvv2);
                cvv2.setHint(getString(R.string.cvv2));
                cvv2.setPassword();
                cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                cvv2.setInfo(getString(R.string.cvv2_info));
                cvv2.removeHintTypeface();
                // CVV2 and expiry are prefilled from the Card row, as in the other card flows.
                cvv2.setText(fromCard.getCvv2());
                cvv2.setMax(4);

                expdate.setIcon(R.drawable.expdate);
                expdate.setHint(getString(R.string.expdate));
                expdate.setInputType((InputType.TYPE_CLASS_NUMBER));
                expdate.setInfo(getString(R.string.expdate_info));
                expdate.setExpDate();
                expdate.setText(fromCard.getDBExpireDate());

                cardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardButton.isEnabled()) {
                            // The card tab checks CVV2, expiry and PIN before it builds the bill
                            // from billid_card and payid_card.
                            if (cvv2.getText().length() < 3) {
                                cvv2.setError(getString(R.string.error_cvv2));
                                return;
                            }
                            if (expdate.getText().length() <= 0) {
                                expdate.setError(getString(R.string.error_empty));
                                return;
                            }
                            if (pin.getText().length() < 5) {
                                pin.setError(getString(R.string.error_password_length));
                                return;
                            }
                            // The bill is built only when none is held; tab switches guarantee
                            // that a held bill came from this tab.
                            if (billAdapter == null || billAdapter.getCount() <= 0) {
                                billInfo = addToStackCard();
                            }
                            if (billInfo != null) {
                                dialog.dismiss();
                                final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                confirmDialog.setContentView(R.layout.dialog_bill_confirm);
                                confirmDialog.setCancelable(false);
                                if (getActivity() != null && !getActivity().isFinishing())
                                    confirmDialog.show();
                                confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                confirmDialog.getWindow().setGravity(Gravity.CENTER);
                                // The shared confirm fields are rebound to this dialog, replacing
                                // any earlier confirm dialog's views.
                                confirmReturn = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                                confirmSubmit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                                confirmFrom = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                                confirmAmount = (AnsarTextView) confirmDialog.findViewById(R.id.amount);
                                confirmListView = (ListView) confirmDialog.findViewById(R.id.confirmListView);

                                confirmReturn.setText(getString(R.string.cancel));
                                confirmReturn.setBackground(R.drawable.background_rect11);
                                confirmSubmit.setText(getString(R.string.confirm));
                                confirmSubmit.setIcon(R.drawable.confirm);
                                confirmFrom.setText(fromCardFinal.getPan());
                                // The confirm list and total are built as on the deposit tab, with
                                // the card PAN as the source.
                                stackBillAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getBills(), confirmListView);
                                confirmListView.setAdapter(stackBillAdapter);
                                List<Bill> bills = billAdapter.getBills();
                                int total_amount = 0;
                                for (int i = 0; i < bills.size(); i++) {
                                    try {
                                        int amount = Integer.parseInt(bills.get(i).getAmount());
                                        total_amount += amount;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                        return;
                                    }
                                }
                                // Here the total is formatted without a suffix.
                                confirmAmount.setText(Utils.amountFormater("" + total_amount));
                                // button is the deposit tab's pay button; cancel below enables it
                                // again.
                                button.disable();
                                confirmReturn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        button.enable();
                                    }
                                });

                                confirmSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (confirmSubmit.isEnabled()) {
                                            confirmSubmit.disable();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    List<Bill> bills = billAdapter.getBills();
                                                    // Only a single held bill is paid by card, and
                                                    // addToStackCard builds lists of exactly one bill.
                                                    if (bills.size() == 1) {

                                                        // The typed CVV2 and expiry go onto the card object
                                                        // before billPayByCard. The database update after
                                                        // success stores the expiry, not the CVV2.
                                                        fromCardFinal.setCvv2(cvv2.getText());
                                                        // The typed expiry goes onto the card object here;
                                                        // the success path then saves that object.
                                                        fromCardFinal.setExpireDate(expdate.getText());
                                                        String billId = bills.get(0).getBillId();
                                                        String payId = bills.get(0).getPayId();
                                                        try {
                                                            // billInfo supplies type and amount to the request
                                                            // and to the result text; result[2] is the tracking
                                                            // value.
                                                            String[] result = ServerCoordinator.getInstance(getActivity()).billPayByCard(billId, payId, fromCardFinal, pin.getText(), billInfo);
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        confirmDialog.dismiss();
                                                                        final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                        resultDialog.setContentView(R.layout.dialog_result);
                                                                        resultDialog.setCancelable(true);
                                                                        if (getActivity() != null && !getActivity().isFinishing())
                                                                            resultDialog.show();
                                                                        resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                        resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                                        AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);

                                                                        // The result body is the same text that gets shared:
                                                                        // ids, PAN, type, amount, tracking line and device
                                                                        // time, reshaped once as a whole.
                                                                        String shareMsg = getString(R.string.report_bill_id) + "\n" + billId;
                                                                        shareMsg = shareMsg + "\n" + getString(R.string.report_pay_id) + "\n" + payId;
                                                                        shareMsg = shareMsg + "\n" + getString(R.string.report_card_pan) + "\n" + fromCardFinal.getPan();
                                                                        shareMsg = shareMsg + "\n" + getString(R.string.report_card_type) + "\n" + billInfo.type;
                                                                        shareMsg = shareMsg + "\n" + getString(R.string.report_card_amount) + "\n" + billInfo.amount + " ریال";
                                                                        shareMsg = shareMsg + "\n" + String.format("\n شماره پیگیری: %s", result[2]);
                                                                        shareMsg = shareMsg + "\n" + new CalendarTool().getIranianDateTime();

                                                                        AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                        share.setText(getString(R.string.share));
                                                                        share.setIcon(R.drawable.share);
                                                                        share.setBackground(R.drawable.background_rect9);
                                                                        bodyTextView.setText(PersianReshape.reshape(shareMsg));
                                                                        resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                            @Override
                                                                            public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                                 KeyEvent event) {
                                                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                                    resultDialog.dismiss();
                                                                                }
                                                                                return true;
                                                                            }
                                                                        });

                                                                        share.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                resultDialog.dismiss();
                                                                                // Shares the dialog's displayed text after
                                                                                // dismissing the dialog.
                                                                                Utils.shareTextUrl(getActivity()
                                                                                        , getString(R.string.report), bodyTextView.getText().toString());
                                                                            }
                                                                        });

                                                                        // billid and payid are the deposit-tab fields; the
                                                                        // card-tab id fields keep their values.
                                                                        billid.setText("");
                                                                        payid.setText("");
                                                                        pin.setText("");
                                                                        cvv2.setText("");
                                                                        expdate.setText("");

                                                                        //update expire date in db; the CVV2 is not kept
                                                                        RuntimeExceptionDao<Card, Integer> mDaoExceptionCard = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                        fromCardFinal.setCvv2("");
                                                                        mDaoExceptionCard.update(fromCardFinal);
                                                                    }
                                                                });

                                                            }
                                                        } catch (final CustomException e) {
                                                            // Failure: the confirm buttons are enabled again and
                                                            // the error message is shown.
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        confirmSubmit.enable();
                                                                        confirmReturn.setEnabled(true);
                                                                        Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                });
                            } else {
                                // Shown when addToStackCard returned null after a failed check.
                                Utils.showToast(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
                by_deposit.performClick();
            }
        }
    }

    /**
     * Pays a penalty bill from the dashboard card in one dialog: bill and pay ids (typed or
     * scanned), mobile, an email that is not checked, PIN, CVV2 and expiry. addToStackPenalty
     * builds a Bill with the penalty type and a formatted amount. The confirm dialog shows its
     * type and amount, and submit calls penaltyCard on a worker thread.
     */
    private void penalty_card() {
        Card fromCard = null;
        //find the card selected on the dashboard
        RuntimeExceptionDao<DashboardSetting, Integer> dashboardsettingDataDao = null;
        dashboardsettingDataDao = HamrahBankAnsarApplication.getInstance()
                .getDatabaseHelper().getDashboardSettingDataDao();
        QueryBuilder<DashboardSetting, Integer> builder = dashboardsettingDataDao.queryBuilder();
        try {
            builder.where().eq("type", "2").and().eq("selected", true);
            List<DashboardSetting> olddashboards = dashboardsettingDataDao.query(builder.prepare());
            Utils.log("tag", "olddashboardsize = " + olddashboards.size());
            // Card lookup as in card_to_card, with log lines tracing both match counts.
            if (olddashboards.size() == 1) {
                DashboardSetting dashboard = olddashboards.get(0);
                String cardPan = dashboard.getNumber();
                cardPan = Utils.clear(cardPan);
                Utils.log("tag", "number = " + cardPan);
                RuntimeExceptionDao<Card, Integer> mDaoExceptionCard = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                QueryBuilder<Card, Integer> transferBuilder = mDaoExceptionCard.queryBuilder();
                transferBuilder.where().eq("pan", cardPan);
                final List<Card> oldTransfer = mDaoExceptionCard.query(transferBuilder.prepare());
                Utils.log("tag", "cards size = " + oldTransfer.size());
                if (oldTransfer.size() == 1)
                    fromCard = oldTransfer.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (fromCard == null) {
            Utils.showToast(getActivity(), R.string.error_card_not_selected_dashboard, Toast.LENGTH_LONG);
        } else {
            final Card fromCardFinal = fromCard;

            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_dashboard_penalty_card);
            dialog.setCancelable(true);
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
            dialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

            AnsarTextView from = (AnsarTextView) dialog.findViewById(R.id.from);
            from.setText(fromCard.getPan());
            AnsarTextView balance = (AnsarTextView) dialog.findViewById(R.id.balance);
            from.setTextColor(getResources().getColor(android.R.color.black));
            balance.setTextColor(getResources().getColor(android.R.color.black));
            // The card balance shown is the stored value plus the fixed suffix.
            String ballabs = fromCard.getAvailableBalance();
            ballabs = ballabs + " " + '\u0631' + '\u06cc' + '\u0627' + '\u0644';
            balance.setText(ballabs);

            // Not declared final, but the inner listeners can still read it because it is never
            // reassigned.
            AnsarButton button = (AnsarButton) dialog.findViewById(R.id.button);
            button.setIcon(R.drawable.confirm);
            button.setText(getString(R.string.pay));
            ImageView camera = (ImageView) dialog.findViewById(R.id.camera);
            // Rebinds the shared billid and payid fields to this dialog's views, so a scan and
            // addToStackPenalty use them.
            billid = (AnsarEditTextView) dialog.findViewById(R.id.billid);
            payid = (AnsarEditTextView) dialog.findViewById(R.id.payid);

            final AnsarEditTextView pin = (AnsarEditTextView) dialog.findViewById(R.id.pin);
            final AnsarEditTextView cvv2 = (AnsarEditTextView) dialog.findViewById(R.id.cvv2);
            final AnsarEditTextView expdate = (AnsarEditTextView) dialog.findViewById(R.id.expdate);
            // This local mobile hides the field of the same name. onActivityResult writes contact
            // numbers to the field, never to this view.
            final AnsarEditTextView mobile = (AnsarEditTextView) dialog.findViewById(R.id.mobile);
            final AnsarEditTextView email = (AnsarEditTextView) dialog.findViewById(R.id.email);

            billid.setIcon(R.drawable.billid);
            billid.setHint(getString(R.string.billid));
            billid.setInputType(InputType.TYPE_CLASS_NUMBER);
            billid.setMax(13);

            payid.setIcon(R.drawable.payid);
            payid.setHint(getString(R.string.payid));
            payid.setInputType(InputType.TYPE_CLASS_NUMBER);
            payid.setMax(13);

            mobile.setIcon(R.drawable.mobile);
            mobile.setHint(getString(R.string.mobile_number));
            mobile.setMax(11);
            mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
            mobile.setText("09");
            mobile.setSelection(mobile.getText().length());

            email.setIcon(R.drawable.email);
            email.setHint(getString(R.string.email));
            // The email is limited to 50 characters and sent as typed, even when empty.
            email.setMax(50);
            email.removeTextTypeface();
            email.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));

            pin.setIcon(R.drawable.pin);
            pin.setHint(getString(R.string.pin));
            pin.setPassword();
            pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            cvv2.setIcon(R.drawable.cvv2);
            cvv2.setHint(getString(R.string.cvv2));
            cvv2.setPassword();
            cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            cvv2.setInfo(getString(R.string.cvv2_info));
            cvv2.removeHintTypeface();
            cvv2.setText(fromCard.getCvv2());
            cvv2.setMax(4);

            expdate.setIcon(R.drawable.expdate);
            expdate.setHint(getString(R.string.expdate));
            expdate.setInputType((InputType.TYPE_CLASS_NUMBER));
            expdate.setInfo(getString(R.string.expdate_info));
            expdate.setExpDate();
            expdate.setText(fromCard.getDBExpireDate());

            // isCard false sends a scan to billid and payid, which now point at this dialog's
            // views.
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCard = false;
                    DashboardFragmentPermissionsDispatcher.openCameraWithCheck(DashboardFragment.this);
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button.isEnabled()) {
                        // Mobile gets only the length and "09" checks; the top-up prefix list is
                        // not applied here.
                        String smobile = mobile.getText();
                        if (smobile.length() < 11) {
                            mobile.setError(getString(R.string.error_mobile_num));
                            return;
                        }
                        if (!smobile.startsWith("09")) {
                            mobile.setError(getString(R.string.error_mobile_num));
                            return;
                        }
                        if (cvv2.getText().length() < 3) {
                            cvv2.setError(getString(R.string.error_cvv2));
                            return;
                        }
                        if (expdate.getText().length() <= 0) {
                            expdate.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (pin.getText().length() < 5) {
                            pin.setError(getString(R.string.error_password_length));
                            return;
                        }
                        // Kept in the bill field so the submit thread and the result dialog use
                        // the same object.
                        bill = addToStackPenalty();
                        if (bill != null) {
                            dialog.dismiss();
                            final Dialog confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                            confirmDialog.setContentView(R.layout.dialog_confirm);
                            confirmDialog.setCancelable(false);
                            if (getActivity() != null && !getActivity().isFinishing())
                                confirmDialog.show();
                            confirmDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            confirmDialog.getWindow().setGravity(Gravity.CENTER);


                            final AnsarTextView fromTextView = (AnsarTextView) confirmDialog.findViewById(R.id.fromTextView);
                            final AnsarTextView toTextView = (AnsarTextView) confirmDialog.findViewById(R.id.toTextView);
                            final AnsarTextView amounttv = (AnsarTextView) confirmDialog.findViewById(R.id.amount);

                            fromTextView.setText(fromCardFinal.getPan());
                            // The confirm dialog's destination line shows the bill type, and its
                            // amount line the formatted amount with the rial string.
                            toTextView.setText(bill.getType());
                            amounttv.setText(bill.getAmount() + " " + getString(R.string.rial));

                            final AnsarButton returnButton = (AnsarButton) confirmDialog.findViewById(R.id.returnButton);
                            returnButton.setText(getString(R.string.cancel));
                            returnButton.setBackground(R.drawable.background_rect11);
                            // Cancel closes the confirm dialog and enables the pay button of the
                            // dismissed input dialog.
                            returnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    button.enable();
                                }
                            });

                            final AnsarButton submit = (AnsarButton) confirmDialog.findViewById(R.id.submitButton);
                            submit.setText(getString(R.string.confirm));
                            submit.setIcon(R.drawable.confirm);
                            // The pay button stays disabled while the confirm dialog is open;
                            // cancel or confirm enables it again.
                            button.disable();
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (submit.isEnabled()) {
                                        button.enable();
                                        submit.disable();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The typed CVV2 and expiry go onto the card object
                                                // before the request. The database update after
                                                // success stores the expiry, not the CVV2.
                                                fromCardFinal.setCvv2(cvv2.getText());
                                                fromCardFinal.setExpireDate(expdate.getText());
                                                String billId = bill.getBillId();
                                                String payId = bill.getPayId();
                                                // The email is read on the worker thread and sent
                                                // even when empty.
                                                String semail = email.getText();
                                                try {
                                                    // Sends the ids, mobile, email, card, PIN and the
                                                    // Bill; result[2] is the tracking value.
                                                    String[] result = ServerCoordinator.getInstance(getActivity()).
                                                            penaltyCard(billId, payId, smobile, semail, fromCardFinal, pin.getText(), bill);
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                confirmDialog.dismiss();
                                                                final Dialog resultDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                                                resultDialog.setContentView(R.layout.dialog_result);
                                                                resultDialog.setCancelable(true);
                                                                if (getActivity() != null && !getActivity().isFinishing())
                                                                    resultDialog.show();
                                                                resultDialog.getWindow().setLayout(Utils.dp2px(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                resultDialog.getWindow().setGravity(Gravity.CENTER);
                                                                AnsarTextView bodyTextView = (AnsarTextView) resultDialog.findViewById(R.id.transaction_desc);

                                                                // As in the card bill flow, the result body doubles
                                                                // as the share text and is reshaped once.
                                                                String shareMsg = getString(R.string.report_bill_id) + "\n" + billId;
                                                                shareMsg = shareMsg + "\n" + getString(R.string.report_pay_id) + "\n" + payId;
                                                                shareMsg = shareMsg + "\n" + getString(R.string.report_card_pan) + "\n" + fromCardFinal.getPan();
                                                                shareMsg = shareMsg + "\n" + getString(R.string.report_card_type) + "\n" + bill.getType();
                                                                shareMsg = shareMsg + "\n" + getString(R.string.report_card_amount) + "\n" + bill.getAmount() + " ریال";
                                                                shareMsg = shareMsg + "\n" + String.format("\n شماره پیگیری: %s", result[2]);
                                                                shareMsg = shareMsg + "\n" + new CalendarTool().getIranianDateTime();

                                                                AnsarButton share = (AnsarButton) resultDialog.findViewById(R.id.share);
                                                                share.setText(getString(R.string.share));
                                                                share.setIcon(R.drawable.share);
                                                                share.setBackground(R.drawable.background_rect9);
                                                                bodyTextView.setText(PersianReshape.reshape(shareMsg));
                                                                resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                                    @Override
                                                                    public boolean onKey(DialogInterface arg0, int keyCode,
                                                                                         KeyEvent event) {
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            resultDialog.dismiss();
                                                                        }
                                                                        return true;
                                                                    }
                                                                });

                                                                share.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        resultDialog.dismiss();
                                                                        Utils.shareTextUrl(getActivity()
                                                                                , getString(R.string.report), bodyTextView.getText().toString());
                                                                    }
                                                                });
                                                                // Success clears every input of the dismissed
                                                                // penalty dialog.
                                                                billid.setText("");
                                                                payid.setText("");
                                                                mobile.setText("");
                                                                email.setText("");
                                                                pin.setText("");
                                                                cvv2.setText("");
                                                                expdate.setText("");

                                                                //update expire date in db; the CVV2 is not kept
                                                                RuntimeExceptionDao<Card, Integer> mDaoExceptionCard = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getCardDataDao();
                                                                fromCardFinal.setCvv2("");
                                                                mDaoExceptionCard.update(fromCardFinal);
                                                            }
                                                        });

                                                    }
                                                } catch (final CustomException e) {
                                                    // Failure: toast, and submit and cancel are enabled
                                                    // again for a retry.
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                submit.enable();
                                                                returnButton.setEnabled(true);
                                                            }
                                                        });

                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the bar-code scanner. It is reached through openCameraWithCheck once camera
     * permission is held, and its result arrives in onActivityResult under
     * MY_PERMISSIONS_REQUEST2.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera() {
        Intent intent = new Intent(getActivity(), ZBarScannerActivity.class);
        startActivityForResult(intent, MY_PERMISSIONS_REQUEST2);
    }

    /**
     * After a plain denial, shows permission_needed and requests again at once through the
     * dispatcher, so the prompt returns until the permission is granted or denied with
     * never-ask-again.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void openCameraPermissionFailed() {
        Utils.showToast(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
        DashboardFragmentPermissionsDispatcher.openCameraWithCheck(this);
    }

    /**
     * Called when the user has chosen not to be asked again; Utils.showPermissionDeniedDialog
     * handles that case.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void deniedAndNeverAskedChosen() {
        Utils.showPermissionDeniedDialog(getActivity());
    }

    /**
     * Forwards the grant results to the generated dispatcher, which then calls openCamera or one
     * of the two handlers above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DashboardFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Handles results from both launched activities; any result code other than RESULT_OK is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MY_PERMISSIONS_REQUEST2) {
                // billid and payid exist only after a bill or penalty dialog has been opened. The
                // code is split at index 13: the first 13 characters are the bill id and the rest
                // the pay id, so a 26-character code gives two 13-character parts. Shorter codes
                // are ignored.
                if (billid != null && payid != null) {
                    String scanContent = intent.getStringExtra("SCAN_RESULT");
                    if (scanContent.length() >= 26) {
                        Utils.log("Tag", "onActivityResult ok");
                        String ret_bill = scanContent.substring(0, 13);
                        String ret_pay = scanContent.substring(13);
                        // isCard picks the card-tab fields, which are set only once a bill
                        // dialog's card tab has been built.
                        if (isCard) {
                            billid_card.setText(ret_bill);
                            payid_card.setText(ret_pay);
                        } else {
                            billid.setText(ret_bill);
                            payid.setText(ret_pay);
                        }
                    }
                }
            } else {
                if (requestCode == MY_PERMISSIONS_REQUEST) {
                    // Needs a contact URI and a mobile field that has already been bound.
                    if (null != intent && intent.getData() != null && mobile != null) {
                        Uri contactUri = intent.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null,
                                null, null);
                        // An empty cursor is closed without changing any field.
                        if (cursor != null && !cursor.moveToFirst()) {
                            cursor.close();
                        } else if (cursor != null) {
                            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String number = cursor.getString(numberIndex);
                            // Keeps only the digits, so spaces, dashes and a leading plus vanish
                            // before the prefix checks.
                            number = number.replaceAll("[^\\d]", "");
                            // A number that starts with neither "09" nor "989" is refused, and the
                            // chosen field is reset to "09".
                            if (!number.startsWith("09") && !number.startsWith("989")) {
                                Utils.showToast(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                                if (isCard) {
                                    mobile_card.setText("09");
                                } else {
                                    mobile.setText("09");
                                }
                            } else {
                                // The international form becomes local: "+98 912 000 1111" turns
                                // into "989120001111", then "09" plus "120001111" gives
                                // "09120001111", 11 digits, which is accepted.
                                if (number.startsWith("989")) {
                                    number = number.substring(3);
                                    number = "09" + number;
                                }
                                // Any other length shows error_mobile_num and resets the chosen
                                // field to "09".
                                if (number.length() == 11) {
                                    if (isCard) {
                                        mobile_card.setText(number);
                                    } else {
                                        mobile.setText(number);
                                    }
                                } else {
                                    Utils.showToast(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                                    if (isCard) {
                                        mobile_card.setText("09");
                                    } else {
                                        mobile.setText("09");
                                    }
                                }
                            }
                            // The cursor is closed after reading, on every path that opened it.
                            cursor.close();

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the held bill from billid and payid when none is held. The bill id must be at least
     * 13 characters, and the pay id at least 5 and parseable as an int. The type comes from the
     * character at index 11 of the bill id: 1 to 6 map to water_bill, elec_bill, gas_bill,
     * tel_bill, mobile_bill and city_bill, anything else to unknown. Returns null after a failed
     * check. When a bill is already held it returns a BillInfo with an empty type and amount.
     */
    private BillInfo addToStack() {
        BillInfo billInfo = null;
        String amount = "";
        String type = "";
        if (billAdapter == null || billAdapter.getCount() <= 0) {
            List<Bill> bills = new ArrayList<>();
            if (billid.getText().length() < 13) {
                billid.setError(getString(R.string.error_billId));
                return billInfo;
            }
            if (payid.getText().length() < 5) {
                payid.setError(getString(R.string.error_payId));
                return billInfo;
            }
            // Bill id "1234567890123" has "2" at index 11, which gives elec_bill.
            if (billid.getText().substring(11, 12).equalsIgnoreCase("1")) {
                type = getString(R.string.water_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("2")) {
                type = getString(R.string.elec_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("3")) {
                type = getString(R.string.gas_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("4")) {
                type = getString(R.string.tel_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("5")) {
                type = getString(R.string.mobile_bill);
            } else if (billid.getText().substring(11, 12).equalsIgnoreCase("6")) {
                type = getString(R.string.city_bill);
            } else
                type = getString(R.string.unknown);
            int payValue;
            try {
                // Integer.parseInt fails above 2147483647, so a pay id of more than ten digits
                // ends in error_input.
                payValue = Integer.parseInt(payid.getText());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return billInfo;
            }
            // Integer division truncates: pay id "1250000" gives 1250000 / 100000 = 12, times 1000
            // = "12000". Any pay id below 100000 gives "0".
            amount = (payValue / 100000) * 1000 + "";
            // The held list always has exactly one bill, the one just typed.
            bills.add(0, new Bill(billid.getText(), payid.getText(), type, amount));
            // The held adapter passes null where the confirm adapter passes its ListView.
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, null);
        }
        billInfo = new BillInfo(type, amount);
        return billInfo;
    }

    /**
     * Same as addToStack but reads billid_card and payid_card, so it serves the card tab.
     */
    private BillInfo addToStackCard() {
        BillInfo billInfo = null;
        String amount = "";
        String type = "";
        if (billAdapter == null || billAdapter.getCount() <= 0) {
            List<Bill> bills = new ArrayList<>();
            if (billid_card.getText().length() < 13) {
                billid_card.setError(getString(R.string.error_billId));
                return billInfo;
            }
            if (payid_card.getText().length() < 5) {
                payid_card.setError(getString(R.string.error_payId));
                return billInfo;
            }
            if (billid_card.getText().substring(11, 12).equalsIgnoreCase("1")) {
                type = getString(R.string.water_bill);
            } else if (billid_card.getText().substring(11, 12).equalsIgnoreCase("2")) {
                type = getString(R.string.elec_bill);
            } else if (billid_card.getText().substring(11, 12).equalsIgnoreCase("3")) {
                type = getString(R.string.gas_bill);
            } else if (billid_card.getText().substring(11, 12).equalsIgnoreCase("4")) {
                type = getString(R.string.tel_bill);
            } else if (billid_card.getText().substring(11, 12).equalsIgnoreCase("5")) {
                type = getString(R.string.mobile_bill);
            } else if (billid_card.getText().substring(11, 12).equalsIgnoreCase("6")) {
                type = getString(R.string.city_bill);
            } else
                type = getString(R.string.unknown);
            int payValue;
            try {
                payValue = Integer.parseInt(payid_card.getText());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return billInfo;
            }
            // The same truncating formula as addToStack: "350000" gives 3 * 1000 = "3000".
            amount = (payValue / 100000) * 1000 + "";
            bills.add(0, new Bill(billid_card.getText(), payid_card.getText(), type, amount));
            billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, null);
        }
        billInfo = new BillInfo(type, amount);
        return billInfo;
    }

    /**
     * Checks billid and payid as addToStack does and builds a fresh Bill each time, never held in
     * billAdapter, with the type penalty_bill. The amount uses the same formula but goes through
     * Utils.amountFormater, so pay id "350000" gives "3000" before formatting. Returns null after
     * a failed check.
     */
    private Bill addToStackPenalty() {
        Bill bill = null;
        if (billid.getText().length() < 13) {
            billid.setError(getString(R.string.error_billId));
            return bill;
        }
        if (payid.getText().length() < 5) {
            payid.setError(getString(R.string.error_payId));
            return bill;
        }
        String type = getString(R.string.penalty_bill);
        int payValue;
        try {
            payValue = Integer.parseInt(payid.getText());
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
            return bill;
        }
        // Integer division drops any remainder below 100000 before multiplying by 1000.
        String amount = (payValue / 100000) * 1000 + "";
        bill = new Bill(billid.getText(), payid.getText(), type, Utils.amountFormater(amount));
        return bill;
    }

}
