/*
 * Shows one deposit's details, taken from the host DepositDetailTabActivity, and then refreshes
 * its balances from the bank service. onCreateView binds the text views and fills them from the
 * cached deposit, looking up the branch name in the local branch table. It also makes the account
 * number and IBAN copyable, and its last step is refreshBalance. refreshBalance runs the service
 * update on a background task and posts the view changes back to the UI thread, so it needs the
 * views and the deposit that onCreateView sets.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.DepositDetailTabActivity;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.List;

public final class DepositDetailFragment extends MainBaseFragment {
    private CircularProgress progressBar ;
    /**
     * Shared with the host activity. refreshBalance passes it to updateDeposit and then reads from
     * this same object, so only changes made to this instance reach the views.
     */
    private DepositRoom deposit ;
    private AnsarTextView balanceView , accountNumberView, accountNameView, availableBalanceView ,depositTypeView,currencyView , branchView,openingDateView , shabaView , statusView ; 

/**
 * Call only after onCreateView has assigned progressBar, the text views and deposit, or they are
 * still null. The spinner is hidden again on both the success path and the ServiceException path.
 */
public void refreshBalance(){
    progressBar.setVisibility(View.VISIBLE);
    TaskRunner.execute(new BackgroundTask() {
          @Override
          public void run() {
              try{
                  // The service call runs inside the BackgroundTask, off the UI thread.
                  BankService.from(getActivity()).updateDeposit(deposit);
                  // Views may only be changed on the UI thread, so the results are posted back
                  // through runOnUiThread with the current activity.
                  TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                      @Override
                      public void run() {
                          progressBar.setVisibility(View.GONE);
                          balanceView.setText(AppUtils.formatAmountSuffixSign(deposit.getBalance())+" ریال");
                          availableBalanceView.setText(AppUtils.formatAmountSuffixSign(deposit.getAvailableBalance())+" ریال");
                          // Only balance, available balance and status are refreshed here; the
                          // other fields keep the values written in onCreateView.
                          statusView.setText(deposit.getStatus().toString());
                          AppUtils.showMessageRes(getActivity(), R.string.currency_updated, 0);
                      }
                  });
              }catch (final ServiceException exception){
                  // Only ServiceException is caught. The exception's message is shown with flag 1,
                  // whereas the success path passes 0.
                  TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                      @Override
                      public void run() {
                          progressBar.setVisibility(View.GONE);
                          AppUtils.showMessage(getActivity(), exception.getMessage(),1);
                      }
                  });
              }
          }
      });
}

 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_deposit_detail, container, false);

     balanceView = (AnsarTextView) view.findViewById(R.id.balanceReal);
     availableBalanceView = (AnsarTextView) view.findViewById(R.id.balanceCache);
     accountNumberView = (AnsarTextView) view.findViewById(R.id.accountNo);
     accountNameView = (AnsarTextView) view.findViewById(R.id.accountName);
     depositTypeView = (AnsarTextView) view.findViewById(R.id.depositType);
     currencyView = (AnsarTextView) view.findViewById(R.id.depositCurrency);
     branchView = (AnsarTextView) view.findViewById(R.id.depositBranch);
     openingDateView = (AnsarTextView) view.findViewById(R.id.depositDate);
     shabaView = (AnsarTextView) view.findViewById(R.id.shaba);
     statusView = (AnsarTextView) view.findViewById(R.id.depositStatus);
     progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
     // The spinner stays hidden until refreshBalance shows it at the end of this method.
     progressBar.setVisibility(View.GONE);

     // The cast requires the host to be a DepositDetailTabActivity; any other host throws
     // ClassCastException here.
     deposit = ((DepositDetailTabActivity) getActivity()).getDeposit();
     // A null or empty owner falls back to the unknown string, so the name field is never blank.
     String accountOwner = (deposit.getOwner() != null && deposit.getOwner().length() > 0)?deposit.getOwner() : getString(R.string.unknown);
     accountNameView.setText(accountOwner);
     // Each field is coloured with the theme's black attribute, resolved against the current
     // context.
     accountNameView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     balanceView.setText(AppUtils.formatAmountSuffixSign(deposit.getBalance())+" ریال");
     balanceView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     availableBalanceView.setText(AppUtils.formatAmountSuffixSign(deposit.getAvailableBalance())+" ریال");
     availableBalanceView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     accountNumberView.setText(deposit.getNumber());
     accountNumberView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     depositTypeView.setText(deposit.getType().toString());
     depositTypeView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     currencyView.setText(deposit.getCurrency().toString());
     currencyView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     HamrahBankAnsarApplication application = HamrahBankAnsarApplication.getInstance();

     // Synchronous query of the local branch table, using the deposit's opening branch code.
     List<BranchRoom> branchList = application.getDatabase().branchDao().selectById(deposit.openningBranch);
     // Only the first match is used. For a branch named X with code 123 the text is "X - 123";
     // with no match, only "123" is shown.
     if(branchList.size() != 0)
         branchView.setText(branchList.get(0).getName()+" - "+deposit.getOpenningBranch());
     else
         branchView.setText(deposit.getOpenningBranch());
     branchView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
    openingDateView.setText(deposit.getOpenningDate());
    openingDateView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     // The IBAN is derived locally from the account number rather than read from the deposit.
     shabaView.setText(AppUtils.buildIbanFromAccount(deposit.getNumber()));
     shabaView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));
     statusView.setText(deposit.getStatus().toString());
     statusView.setTextColor(AppUtils.getThemeAttrValue(getContext(),R.attr.black));

     AppUtils.styleAsLink(getContext(), accountNumberView);

     // Copies the text as it is displayed, not a value read from the deposit.
     accountNumberView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             AppUtils.copyToClipboard(accountNumberView.getText().toString());
             AppUtils.showMessageRes(getActivity(), R.string.copied, 0);
         }
     });

    AppUtils.styleAsLink(getContext(), shabaView);

     shabaView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             AppUtils.copyToClipboard(shabaView.getText().toString());
             AppUtils.showMessageRes(getActivity(), R.string.copied, 0);
         }
     });

     // Runs after every field is filled, so the cached values show first and the three refreshed
     // fields are overwritten when the service returns.
     refreshBalance();
return view;

    }

}
