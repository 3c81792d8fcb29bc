/*
 * Shows stored cheque books in a RecyclerView and lets the user toggle each book's chosen flag or
 * delete the book, writing each change straight to the database through the application
 * singleton's chequeBookDao. onCreateViewHolder delegates to inflateViewHolder, and
 * onBindViewHolder delegates to bindViewHolder, which fills the holder and attaches both click
 * handlers for that position's record. The chequeBooks list is shared state: getItemCount,
 * getItemId and the handlers all read it, and a deletion removes from it before the adapter is
 * notified. The optional ConfirmListener is called after every toggle and every confirmed
 * deletion.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Provides cheque book list.
 */
public class ChequeBookRecyclerAdapter extends RecyclerView.Adapter {

    Context context;

    int layoutResId;

    List<ChequeBookRoom> chequeBooks = null;

    private ConfirmListener listener = null;

    public ChequeBookRecyclerAdapter(Context context, int layoutResId,
                              List<ChequeBookRoom> chequeBooks, ConfirmListener listener) {
        super();
        this.layoutResId = layoutResId;
        this.context = context;
        this.chequeBooks = chequeBooks;
        this.listener = listener;
        // With stable ids, getItemId must give each record a distinct id, taken from
        // ChequeBookRoom.getId(). Two books with the same id would confuse RecyclerView's change
        // tracking.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because size() is called on it
        // directly.
        return chequeBooks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the record, not the position, so after a deletion shifts positions
        // each row keeps its own id.
        return chequeBooks.get(position).getId();
    }

    public ChequeBookViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // As elsewhere, context must be an Activity for this cast. viewType is ignored because
        // every row uses the single layout given to the constructor.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(this.layoutResId, parent, false);
        return new ChequeBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((ChequeBookViewHolder) vh, position);
    }

    /**
     * Holders are recycled, so both listeners are replaced on every bind. Each handler captures
     * this position's chequeBook as final, so a click always acts on the record most recently
     * bound to that row.
     */
    public void bindViewHolder(final ChequeBookViewHolder holder, int position) {

        final ChequeBookRoom chequeBook = chequeBooks.get(position);

        holder.numberView.setText(chequeBook.getNumber());
        holder.numberView.setTextColor(AppUtils.getThemeAttrValue(context,
                R.attr.black));
        holder.numberView.applyStyle();

        holder.depositView.setText(chequeBook.getDeposite_number());
        holder.depositView.setTextColor(AppUtils.getThemeAttrValue(context,
                R.attr.black));

        // The ternary gives the same value as isChoosen(); the checkbox only mirrors the stored
        // flag.
        holder.checkBox.setChecked(chequeBook.isChoosen() ? true : false);

        // A tap anywhere on the row flips the flag in memory, mirrors it in the checkbox, then
        // persists the record with update. For example, a book with isChoosen false becomes true
        // and is saved as true. The listener is called after the update call returns.
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chequeBook.setChoosen(!chequeBook.isChoosen());
                holder.checkBox.setChecked(chequeBook.isChoosen());
                HamrahBankAnsarApplication.getInstance().getDatabase()
                        .chequeBookDao()
                        .update(chequeBook);

                if (ChequeBookRecyclerAdapter.this.listener != null) {
                    ChequeBookRecyclerAdapter.this.listener.onConfirm();
                }
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a confirmation dialog from dialog_general. The message is fixed text from
                // the source with the book's number on its own line in the middle.
                Dialog dialog = AppUtils.createDialog(context,
                        R.layout.dialog_general, true);
                AnsarTextView title = (AnsarTextView) dialog
                        .findViewById(R.id.delete_title);
                title.setText(context.getString(R.string.delete_cheque_title));
                AnsarTextView desc = (AnsarTextView) dialog
                        .findViewById(R.id.delete_desc);
                desc.setText("آیا می خواهید دسته چک\n"
                        + chequeBook.getNumber() + "\n"
                        + "حذف گردد؟");
                AnsarTextView approve = (AnsarTextView) dialog
                        .findViewById(R.id.yes);
                approve.setTextColor(AppUtils
                        .getThemeAttrValue(context, R.attr.green2));
                AnsarTextView close = (AnsarTextView) dialog
                        .findViewById(R.id.no);
                // Approval deletes the record from the database first. It then removes the same
                // object from the in-memory list so the count and ids match the stored data.
                // Finally it refreshes the whole list with notifyDataSetChanged rather than a
                // positional removal.
                approve.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HamrahBankAnsarApplication application = HamrahBankAnsarApplication
                                .getInstance();
                        application.getDatabase().chequeBookDao()
                                .delete(chequeBook);
                        chequeBooks.remove(chequeBook);
                        ChequeBookRecyclerAdapter.this.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        AppUtils.dismissDialog(context);
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(context);
                    }
                });

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding needs no
     * repeated findViewById. The layout given to the adapter must contain all five ids, or binding
     * fails when it touches the missing view.
     */
    public final class ChequeBookViewHolder extends RecyclerView.ViewHolder {
        AnsarTextView numberView;

        AnsarTextView depositView;

        final RelativeLayout rootView;
        final CheckBox checkBox;
        final ImageView removeButton;

        public ChequeBookViewHolder(View row) {
            super(row);
            numberView = (AnsarTextView) row
                    .findViewById(R.id.textView1);
            depositView = (AnsarTextView) row
                    .findViewById(R.id.textView2);
            checkBox = (CheckBox) row.findViewById(R.id.checkBox);
            removeButton = (ImageView) row
                    .findViewById(R.id.removeButton);
            rootView = (RelativeLayout) row.findViewById(R.id.rootView);
        }
    }
}
