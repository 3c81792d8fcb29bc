/*
 * Shows a list of CardNumberBean entries in a RecyclerView, one row per bean, each with a bank
 * name, the bean's numbers joined into one line, and a bank logo. onCreateViewHolder inflates the
 * layout id given to the constructor and caches the three child views in CardNumberViewHolder.
 * onBindViewHolder then fills those views from the bean at that position. The bank name comes from
 * the first number and the logo from that name, so both depend on the same lookup.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.CardNumberBean;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

public class CardNumberAdapter extends RecyclerView.Adapter {

    public Context context = null;
    private Activity activity = null;
    private List<CardNumberBean> cardNumbers = null;
    private int layoutId = 0;




    /**
     * The context must be an Activity, because it is cast here and a ClassCastException is thrown
     * otherwise. The list is kept by reference, so later changes the caller makes to it show up in
     * getItemCount and binding.
     */
    public CardNumberAdapter( Context context, int layoutResourceId, List<CardNumberBean> cardNumbers) {

        this.context = context;
        this.activity = (Activity) context;
        this.layoutId = layoutResourceId;
        this.cardNumbers = cardNumbers;


    }

    @Override
    public int getItemCount() {
        return cardNumbers.size();
    }

    public CardNumberViewHolder createCardNumberViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CardNumberViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardNumberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCardNumber((CardNumberViewHolder) viewHolder, position);
    }

    public void bindCardNumber(CardNumberViewHolder viewHolder, int position) {
        CardNumberBean bean = cardNumbers.get(position);

        // With an empty number array the name falls back to an empty string, and that empty string
        // is also what the logo lookup receives.
        String bankName = bean.getCardNumber().length > 0 ? AppUtils.getBankNameFromCard(bean.getCardNumber()[0]) : "";
        viewHolder.nameView.setText(bankName);


        if (bean.getCardNumber().length > 0) {
            StringBuilder text = new StringBuilder();
            // Every number but the last is followed by a separator, and the last is appended
            // alone. So three numbers A, B and C become "A - B - C", and a single number shows
            // with no separator.
            for (int i = 0; i < bean.getCardNumber().length -1; i++) {
                text.append(bean.getCardNumber()[i]);
                text.append(" - ");
            }
            text.append(bean.getCardNumber()[bean.getCardNumber().length - 1]);
            viewHolder.numbersView.setText(text);
        }

        // A zero id means no logo is known, so the image is cleared.
        int logoImageId = AppUtils.getBankLogo(bankName);
        if (logoImageId != 0) {
            viewHolder.logoView.setImageResource(logoImageId);
        } else {
            viewHolder.logoView.setImageDrawable(null);
        }
    }

    public class CardNumberViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView numbersView;
        public ImageView logoView;


        public CardNumberViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name1);
            numbersView = (TextView) v.findViewById(R.id.numbers1);
            logoView = (ImageView) v.findViewById(R.id.logo1);
        }
    }


}
