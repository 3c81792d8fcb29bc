/*
 * Turns stored FavoriteRoom entries into list or spinner rows and, in one layout, lets the user
 * delete them. getView picks one of two bindings by the layout id given at construction:
 * row_spinner3 shows the number, a label and a logo, while row_favourite adds a remove button
 * whose dialog deletes the entry. The same favorites list is handed to ArrayAdapter and kept here,
 * so a deletion removes it from the Room table, then from that list, then calls
 * notifyDataSetChanged. Rows are recycled, so each bind first resets the logo's background and
 * padding through restoreLogoFrame before a bank, bill or operator logo may clear them again.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class FavoriteRoomAdapter extends ArrayAdapter<FavoriteRoom> {
    /**
     * Decides which branch of getView fills the row; a layout other than row_spinner3 or
     * row_favourite is inflated and returned with nothing bound.
     */
    private int layoutResource;
    private Context context;
    /**
     * The same list instance given to super, so removing an item here also changes what the
     * adapter counts and returns.
     */
    private List<FavoriteRoom> favorites;

    public FavoriteRoomAdapter(Context context, int layoutResource, List<FavoriteRoom> favorites) {
        super(context, layoutResource, favorites);
        this.layoutResource = layoutResource;
        this.context = context;
        this.favorites = favorites;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // A new row is inflated only when there is no recycled view, so every field set below
            // must be set again on each bind or it keeps the last item's value.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResource, parent, false);
        }

        // Captured by the delete listeners below; it is the item bound at this moment, not at
        // click time.
        FavoriteRoom favorite = favorites.get(position);

        // Spinner row: shows number, name and logo, with no delete action.
        if (layoutResource == R.layout.row_spinner3) {
            AnsarTextView deposittxt = row.findViewById(R.id.text1);
            // The text colour comes from the theme attribute each time, matching the favourite-row
            // branch.
            deposittxt.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            AnsarTextView name = row.findViewById(R.id.text2);
            ImageView logo = row.findViewById(R.id.logo);
            // Must run before any case below, because an earlier bind of this recycled view may
            // have zeroed the logo's background and padding.
            restoreLogoFrame(logo);
            // Default text for every type; CARD and CARDSERVICE_CARD overwrite it with the
            // AppUtils.groupIntoFives form of the number.
            deposittxt.setText(favorite.getNumber());
            // Switching on an enum value that is null throws NullPointerException here.
            switch (favorite.getType()) {
                case CARD:
                    deposittxt.setText(AppUtils.groupIntoFives(favorite.getNumber()));
                    // A null bank name leaves the plain favorite name with no " - " suffix and
                    // falls back to the generic card icon.
                    String cardNameFav = AppUtils.getBankNameFromCard(favorite.getNumber());
                    name.setText(cardNameFav != null ? (favorite.getName() + " - " + cardNameFav) : favorite.getName());
                    // A logo id of 0 is treated as no logo. Only a real bank logo clears
                    // background and padding so it fills the view; the fallback icon keeps the
                    // layout's.
                    if (cardNameFav != null && AppUtils.getBankLogo(cardNameFav) != 0) {
                        logo.setImageResource(AppUtils.getBankLogo(cardNameFav));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.card_detail);
                    }
                    break;
                case DEPOSIT:
                    // Deposits show the fixed bank suffix and the app logo, with no lookup by
                    // number.
                    name.setText(favorite.getName() + " - بانک نمونه (نمونه سابق)");
                    logo.setImageResource(R.drawable.logo);
                    break;
                case IBAN:
                    // IBANs are resolved with getBankNameFromCode, not getBankNameFromCard, and
                    // fall back to deposit_detail_shaba when no bank or logo is found.
                    String bankNameIban = AppUtils.getBankNameFromCode(favorite.getNumber());
                    name.setText(bankNameIban != null ? (favorite.getName() + " - " + bankNameIban) : favorite.getName());
                    if (bankNameIban != null && AppUtils.getBankLogo(bankNameIban) != 0) {
                        logo.setImageResource(AppUtils.getBankLogo(bankNameIban));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.deposit_detail_shaba);
                    }
                    break;
                case BILL:
                    String billNumber = favorite.getNumber();
                    // A null bill number skips the lookup and shows billid2; getBillIconRes is
                    // called a second time to set the icon.
                    if (billNumber != null && AppUtils.getBillIconRes(billNumber, context) != 0) {
                        logo.setImageResource(AppUtils.getBillIconRes(billNumber, context));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.billid2);
                    }
                    // Resets the raw number and the bare name, without a bank suffix, for bills.
                    deposittxt.setText(favorite.getNumber());
                    name.setText(favorite.getName());
                    break;
                // Bound exactly like CARD: grouped number, bank suffix when known, bank logo or
                // card_detail.
                case CARDSERVICE_CARD:
                    deposittxt.setText(AppUtils.groupIntoFives(favorite.getNumber()));
                    String cardServiceBankName = AppUtils.getBankNameFromCard(favorite.getNumber());
                    name.setText(cardServiceBankName != null ? (favorite.getName() + " - " + cardServiceBankName) : favorite.getName());
                    if (cardServiceBankName != null && AppUtils.getBankLogo(cardServiceBankName) != 0) {
                        logo.setImageResource(AppUtils.getBankLogo(cardServiceBankName));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.card_detail);
                    }
                    break;
                // In this layout a mobile entry always gets the generic mobile icon; no operator
                // lookup is made, unlike the row_favourite branch.
                case MOBILE:
                    name.setText(favorite.getName());
                    logo.setImageResource(R.drawable.mobile);
                    break;
                case LOAN:
                    name.setText(favorite.getName() + " - بانک نمونه (نمونه سابق)");
                    logo.setImageResource(R.drawable.logo);
                    break;
            }
            // Both text views get refresh after their final text is set for this item.
            deposittxt.refresh();
            name.refresh();


        } else if (layoutResource == R.layout.row_favourite) {
            // This layout uses different view ids (textView1, textView3, imageView) from the
            // spinner row.
            AnsarTextView deposittxt = row.findViewById(R.id.textView1);
            deposittxt.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
            AnsarTextView name = row.findViewById(R.id.textView3);
            ImageView logo = row.findViewById(R.id.imageView);
            restoreLogoFrame(logo);
            ImageView removeBtn = row.findViewById(R.id.removeButton);
            // Made visible on every bind because a recycled row last bound as a CARD would still
            // have it hidden.
            removeBtn.setVisibility(View.VISIBLE);
            deposittxt.setText(favorite.getNumber());
            // Stays null only if no case below matches; then the button's listener is left as it
            // was.
            View.OnClickListener onClickListener = null;
            switch (favorite.getType()) {
                case CARD:
                    deposittxt.setText(AppUtils.groupIntoFives(favorite.getNumber()));
                    String bankName = AppUtils.getBankNameFromCard(favorite.getNumber());
                    name.setText(bankName != null ? (favorite.getName() + " - " + bankName) : favorite.getName());
                    if (bankName != null && AppUtils.getBankLogo(bankName) != 0) {
                        logo.setImageResource(AppUtils.getBankLogo(bankName));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.card_detail);
                    }
                    // CARD rows hide the remove button, yet the delete listener built below is
                    // still attached to it.
                    removeBtn.setVisibility(View.GONE);
                    // Opens a confirm dialog; "yes" deletes the entry, "no" only closes the
                    // dialog.
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            // The message shows the raw stored number, not the grouped form used
                            // in the row.
                            delDesc.setText("آیا میخواهید کارت \n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes from the Room table first, then from the shared list
                                    // by List.remove(Object), which drops the first element equal
                                    // to favorite, and notifyDataSetChanged redraws without it.
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    // The dialog is closed through AppUtils with the context, not
                                    // through the local dialog reference.
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
                case DEPOSIT:
                    name.setText(favorite.getName() + " - بانک نمونه (نمونه سابق)");
                    logo.setImageResource(R.drawable.logo);
                    // Unlike the spinner row, deposit rows here always clear the logo's background
                    // and padding for the app logo.
                    logo.setBackgroundResource(0);
                    logo.setPadding(0, 0, 0, 0);
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            // The delete flow is the same as for cards; only this message text
                            // differs by type.
                            delDesc.setText("آیا میخواهید سپرده\n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
                case LOAN:
                    // Loans are shown and deleted the same way as deposits, with only the confirm
                    // message changed.
                    name.setText(favorite.getName() + " - بانک نمونه (نمونه سابق)");
                    logo.setImageResource(R.drawable.logo);
                    logo.setBackgroundResource(0);
                    logo.setPadding(0, 0, 0, 0);
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            delDesc.setText("آیا می\u200cخواهید تسهیلات\n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
                case IBAN:
                    String bankNameIban = AppUtils.getBankNameFromCode(favorite.getNumber());
                    name.setText(bankNameIban != null ? (favorite.getName() + " - " + bankNameIban) : favorite.getName());
                    if (bankNameIban != null && AppUtils.getBankLogo(bankNameIban) != 0) {
                        logo.setImageResource(AppUtils.getBankLogo(bankNameIban));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        // The IBAN fallback here is the shaba drawable, not deposit_detail_shaba
                        // as in the spinner row.
                        logo.setImageResource(R.drawable.shaba);
                    }
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            delDesc.setText("آیا می\u200cخواهید شبای\n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
                case BILL:
                    name.setText(favorite.getName());
                    // Same bill-icon lookup as the spinner row; the number text keeps the raw
                    // value set before the switch.
                    String billNum = favorite.getNumber();
                    if (billNum != null && AppUtils.getBillIconRes(billNum, context) != 0) {
                        logo.setImageResource(AppUtils.getBillIconRes(billNum, context));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.billid2);
                    }
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            delDesc.setText("آیا می\u200cخواهید قبض\n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
                case MOBILE:
                    name.setText(favorite.getName());
                    // The operator icon is looked up from the number; a null number or a result of
                    // 0 falls back to the generic mobile icon.
                    if (favorite.getNumber() != null && AppUtils.getMobileOperatorIcon(favorite.getNumber()) != 0) {
                        logo.setImageResource(AppUtils.getMobileOperatorIcon(favorite.getNumber()));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.mobile);
                    }
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            delDesc.setText("آیا می\u200cخواهید موبایل\n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
                case CARDSERVICE_CARD:
                    // Bound like CARD, but the remove button stays visible, so card-service cards
                    // can be deleted from this row.
                    deposittxt.setText(AppUtils.groupIntoFives(favorite.getNumber()));
                    String bankNameCard = AppUtils.getBankNameFromCard(favorite.getNumber());
                    name.setText(bankNameCard != null ? (favorite.getName() + " - " + bankNameCard) : favorite.getName());
                    if (bankNameCard != null && AppUtils.getBankLogo(bankNameCard) != 0) {
                        logo.setImageResource(AppUtils.getBankLogo(bankNameCard));
                        logo.setBackgroundResource(0);
                        logo.setPadding(0, 0, 0, 0);
                    } else {
                        logo.setImageResource(R.drawable.card_detail);
                    }
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);

                            AnsarTextView delTitle = dialog.findViewById(R.id.delete_title);
                            delTitle.setText(context.getString(R.string.delete_deposit_title));
                            AnsarTextView delDesc = dialog.findViewById(R.id.delete_desc);
                            delDesc.setText("آیا میخواهید کارت \n" + favorite.getNumber() + "\nحذف گردد؟");
                            AnsarTextView yes = dialog.findViewById(R.id.yes);
                            yes.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
                            AnsarTextView no = dialog.findViewById(R.id.no);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                                    favorites.remove(favorite);
                                    notifyDataSetChanged();
                                    AppUtils.dismissDialog(context);
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(context);
                                }
                            });
                        }
                    };
                    break;
            }
            // Only a matched type replaces the button's listener.
            if (onClickListener != null) {
                removeBtn.setOnClickListener(onClickListener);
            }
        }


        // The row is returned even for an unrecognised layout, in which case it keeps whatever the
        // inflated or recycled view held.
        return row;
    }

    /** Gives the logo back the background and padding of the layout, kept on the view at its first bind. */
    private void restoreLogoFrame(ImageView logo) {
        // The tag keyed by R.id.logo is written only once per view, before any bind has changed
        // it, so it keeps the layout's own frame. For example, padding 8,8,8,8 is stored, a bank
        // logo bind sets 0,0,0,0, and the next bind puts 8,8,8,8 back.
        if (logo.getTag(R.id.logo) == null)
            logo.setTag(R.id.logo, new Object[]{logo.getBackground(), new int[]{logo.getPaddingLeft(),
                    logo.getPaddingTop(), logo.getPaddingRight(), logo.getPaddingBottom()}});
        // The cast relies on the tag always being the two-element array written above: a Drawable,
        // then four paddings in left, top, right, bottom order.
        Object[] frame = (Object[]) logo.getTag(R.id.logo);
        // A null stored background is set back as null, so a layout without a background stays
        // without one.
        logo.setBackgroundDrawable((Drawable) frame[0]);
        int[] p = (int[]) frame[1];
        logo.setPadding(p[0], p[1], p[2], p[3]);
    }
}
