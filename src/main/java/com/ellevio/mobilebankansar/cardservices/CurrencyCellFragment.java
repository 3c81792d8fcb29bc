/*
 * Renders one dashboard cell for a currency. It inflates the cell layout, colors the name and the
 * buy and sell values with the theme's black and their labels with gray3, and fills the values
 * from the CurrencyBean passed in the arguments.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.CurrencyBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public final class CurrencyCellFragment extends MainBaseFragment {

    private AnsarTextView nameView, buyView, sellView, buyLabelView, rialLabelView, sellLabelView, rialLabel2View;
    private CurrencyBean currency;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cell_dashboard_currency, container, false);
        nameView = (AnsarTextView) rootView.findViewById(R.id.name);
        buyView = (AnsarTextView) rootView.findViewById(R.id.buy);
        sellView = (AnsarTextView) rootView.findViewById(R.id.sell);
        buyLabelView = (AnsarTextView) rootView.findViewById(R.id.buy_tv);
        rialLabelView = (AnsarTextView) rootView.findViewById(R.id.rial_tv);
        sellLabelView = (AnsarTextView) rootView.findViewById(R.id.sell_tv);
        rialLabel2View = (AnsarTextView) rootView.findViewById(R.id.rial_tv2);

        nameView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        buyView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));
        sellView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        buyLabelView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        rialLabelView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        sellLabelView.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));
        rialLabel2View.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.gray3));


        // The fragment must be created with arguments that hold a "currency" parcelable. Without
        // arguments, getArguments returns null and this line throws; if the entry is missing,
        // currency is null and the lines below throw.
        currency = getArguments().getParcelable("currency");

        // The name line combines the name and the code, so name Euro and code EUR give "Euro
        // (EUR)". The buy and sell values are shown as the bean returns them.
        nameView.setText(currency.getName() + " (" + currency.getCode() + ")");
        buyView.setText(currency.getBuy());
        sellView.setText(currency.getSell());
        return rootView;
    }
}
