/*
 * Shows LoanRoom records in a RecyclerView, each row with the loan number, type, status, a
 * selection checkbox and a remove icon. Tapping a row flips the loan's chosen flag and saves it
 * with the loan DAO. Confirming removal deletes the loan from the database and from the backing
 * list. Both actions then rebind every row and notify the optional ConfirmListener. Stable ids
 * come from the loan ids.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.LoanRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public class LoanRecyclerAdapter extends RecyclerView.Adapter<LoanRecyclerAdapter.LoanViewHolder> {


    Context context ;
    int layoutId ;
    List<LoanRoom> loans = null;
    private ConfirmListener changeListener;


    /**
     * The context must be an Activity, because onCreateViewHolder casts it to get an inflater.
     * changeListener may be null, and both actions check it before calling.
     */
    public LoanRecyclerAdapter(Context context, int resource, List<LoanRoom> data,ConfirmListener changeListener) {
        this.layoutId=resource;
        this.context=context;
        this.loans =data;
        this.changeListener = changeListener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return loans.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids require each loan id in the list to be unique.
        return loans.get(position).getId();
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);

        return  new LoanViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final LoanViewHolder holder, final int position) {

        final LoanRoom loan = loans.get(position);
        holder.numberView.setText(loan.getLoanNumber());
        holder.numberView.setTextColor(AppUtils.getThemeAttrValue(context,R.attr.black));
        // A null type gives an empty label, and the type icon is hidden.
        holder.typeView.setText(loan.getType() == null ? "" : loan.getType().toString());

        if (loan.getType() == null)
            holder.typeIcon.setVisibility(View.GONE);

        // getStatus() must not be null, because toString is called on it directly.
        holder.statusView.setText(loan.getStatus().toString());

        holder.selectCheckBox.setChecked(loan.isChoosen() ? true:false);



        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the chosen flag in memory, mirrors it on the checkbox, and then writes the
                // whole loan back with update. For example, a loan with chosen false becomes true
                // and checked, and the database row stores true.
                loan.setChoosen(!loan.isChoosen());
                holder.selectCheckBox.setChecked(loan.isChoosen());
                HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().update(loan);
                // Every row is rebound, not just this one, so all checkboxes re-read their stored
                // flags.
                notifyDataSetChanged();

                if (changeListener != null) {
                    changeListener.onConfirm();
                }



            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the loan-specific title, unlike the deposit title used in the
                // LoanAdapter dialog.
                final Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);
                AnsarTextView title = (AnsarTextView)dialog.findViewById(R.id.delete_title);
                title.setText(context.getString(R.string.delete_loan_title));
                AnsarTextView desc = (AnsarTextView)dialog.findViewById(R.id.delete_desc);
                desc.setText("آیا میخواهید تسهیلات\n" + loan.getLoanNumber() + "\nحذف گردد؟");

                AnsarTextView yesButton = (AnsarTextView)dialog.findViewById(R.id.yes);
                yesButton.setTextColor(AppUtils.getThemeAttrValue(context,R.attr.green2));
                AnsarTextView noButton = (AnsarTextView)dialog.findViewById(R.id.no);

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The database row is deleted first, then the list entry is removed and
                        // the rows are redrawn. Only after that does the listener run and AppUtils
                        // close the dialog through the context.
                        HamrahBankAnsarApplication.getInstance().getDatabase().loanDao().delete(loan);
                        loans.remove(loan);
                        notifyDataSetChanged();
                        if (changeListener != null) {
                            changeListener.onConfirm();
                        }

                        AppUtils.dismissDialog(context);

                    }
                });

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.dismissDialog(context);

                    }
                });


            }
        });


    }

    /**
     * Holds the row views looked up once per holder. The rootView id must be a RelativeLayout,
     * because the cast requires it.
     */
    public final class LoanViewHolder extends RecyclerView.ViewHolder{

        AnsarTextView numberView;
        AnsarTextView typeView;
        AnsarTextView statusView;
        final CheckBox selectCheckBox;
        final ImageView removeButton;
        final RelativeLayout rootLayout;
        ImageView typeIcon;


        public LoanViewHolder(View view) {
            super(view);
            numberView = (AnsarTextView) view.findViewById(R.id.textView1);
            typeView = (AnsarTextView) view.findViewById(R.id.textView3);
            statusView = (AnsarTextView) view.findViewById(R.id.textView2);
            selectCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
            removeButton = (ImageView) view.findViewById(R.id.removeButton);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootView);
            typeIcon = (ImageView) view.findViewById(R.id.imageView16);
        }
    }

}
