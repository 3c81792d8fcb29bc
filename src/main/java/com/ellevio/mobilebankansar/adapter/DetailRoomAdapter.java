/*
 * Binds saved contact details to spinner rows and looks up each detail's owning contact in the
 * Room database. The row is titled with that contact's full name, or with the detail's own title
 * when no contact is found. Only the row_spinner3 layout is filled: it gets the value text, plus a
 * description and logo chosen by detail type through AppUtils lookups of a mobile operator icon,
 * or of a bank name and logo from a card number or an IBAN. The logo's original background and
 * padding are saved in its tag on first bind, so restoreLogoFrame can put them back after an
 * operator or bank icon cleared them on the same recycled view.
 */
package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.ContactRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter to populate ListView Detail rows
 **/
public class DetailRoomAdapter extends ArrayAdapter<ContactDetailRoom> {

    private Context context;
    private int layoutRes;
    private List<ContactDetailRoom> items;

    public DetailRoomAdapter(Context context, int resLayout, List<ContactDetailRoom> objects) {

        super(context, resLayout, objects);
        this.layoutRes = resLayout;
        this.context = context;
        this.items = objects;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //convertView is automatically reusable, use it
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, parent, false);

        // A database lookup runs on every bind for this detail's contact id.
        ContactDetailRoom item = items.get(position);

        //get contact for this id
        List<ContactRoom> contacts = HamrahBankAnsarApplication.getInstance().
                getDatabase().contactDao().selectById(item.getContactId());

        String title;

        // Only the first matching contact is used; with no match the detail's own title stands in.
        if (contacts.size() > 0)
            title = contacts.get(0).getName() + " " + contacts.get(0).getFamily();
        else
            title = item.getTitle();

        // Other layouts are returned as inflated, with no text set.
        if (layoutRes == R.layout.row_spinner3) {

            AnsarTextView textView = (AnsarTextView) convertView.findViewById(R.id.text1);
            textView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            AnsarTextView descView = (AnsarTextView) convertView.findViewById(R.id.text2);
            ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
            // The frame is saved only while the tag is empty, so it records the logo as inflated
            // and is never overwritten by a cleared frame. The tag holds the background Drawable
            // and an int array of left, top, right and bottom padding.
            if (logo.getTag(R.id.logo) == null)
                logo.setTag(R.id.logo, new Object[]{logo.getBackground(), new int[]{logo.getPaddingLeft(),
                        logo.getPaddingTop(), logo.getPaddingRight(), logo.getPaddingBottom()}});
            // The raw value is set first; the CARD case overwrites it with the grouped form.
            textView.setText(item.getValue());

            //set static text
            switch (item.getType()) {

                case MOBILE:
                    descView.setText(title);
                    // A result of 0 from getMobileOperatorIcon is treated as no icon, and the
                    // generic mobile icon is shown with the original frame restored.
                    if (item.getValue() != null && AppUtils.getMobileOperatorIcon(item.getValue()) != 0) {
                        logo.setImageResource(AppUtils.getMobileOperatorIcon(item.getValue()));
                        // Background and padding are cleared so the operator icon fills the frame;
                        // restoreLogoFrame undoes this for later rows.
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.mobile);
                        restoreLogoFrame(logo);
                    }
                    break;
                case CARD:
                    // Spaces are stripped for both the grouping and the bank lookup.
                    textView.setText(AppUtils.groupIntoFives(item.getValue().replaceAll(" ", "")));
                    String cardName = AppUtils.getBankNameFromCard(item.getValue().replaceAll(" ", ""));
                    // For example, with the title "Zed Roe" and a bank found, the text is "Zed Roe
                    // - " followed by the bank name; when no bank is found, only the title is
                    // shown.
                    descView.setText(cardName != null ? title + " - " + cardName : title);

                    // The generic card icon is used when either no bank matches the card or that
                    // bank has no logo (0).
                    if (cardName == null || AppUtils.getBankLogo(cardName) == 0) {
                        logo.setImageResource(R.drawable.card_detail);
                        restoreLogoFrame(logo);
                    } else {

                        logo.setImageResource(AppUtils.getBankLogo(cardName));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);

                    }

                    break;
                case IBAN:
                    // The IBAN is passed to the lookup as stored, without stripping spaces, unlike
                    // the card case.
                    String bankName = AppUtils.getBankNameFromCode(item.getValue());
                    descView.setText(bankName != null ? title + " - " + bankName : title);

                    if (bankName == null || AppUtils.getBankLogo(bankName) == 0) {
                        logo.setImageResource(R.drawable.deposit_detail_shaba);
                        restoreLogoFrame(logo);
                    } else {

                        logo.setImageResource(AppUtils.getBankLogo(bankName));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);

                    }
                    break;
                case DEPOSIT:
                case LOAN:
                    // DEPOSIT and LOAN share a fixed suffix and the app logo, and always restore
                    // the original frame.
                    descView.setText(title + " - سپه (انصار سابق)");
                    logo.setImageResource(R.drawable.logo);
                    restoreLogoFrame(logo);
                    break;

            }

            // applyTypeface runs after the texts are set, on both views, on every bind.
            textView.applyTypeface();
            descView.applyTypeface();

        }

        return convertView;

    }

    /**
     * Reverses the cleared background and zero padding using the frame saved in getView. It relies
     * on that tag being set, and getView sets it before the switch that calls this method.
     */
    private void restoreLogoFrame(ImageView logo) {
        Object[] frame = (Object[]) logo.getTag(R.id.logo);
        logo.setBackgroundDrawable((Drawable) frame[0]);
        int[] p = (int[]) frame[1];
        logo.setPadding(p[0], p[1], p[2], p[3]);
    }
}
