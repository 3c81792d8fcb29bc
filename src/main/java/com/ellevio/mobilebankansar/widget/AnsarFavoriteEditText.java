package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.callback.ValueChangedListener;
import com.ellevio.mobilebankansar.model.room.ContactDetailRoom;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.model.room.HamrahBankAnsarDatabase;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit text that offers saved numbers of its type. A tap on the empty field lists them; the one
 * picked goes to the favorite selection listener with the type. Type -1 offers nothing.
 */
public class AnsarFavoriteEditText extends AppCompatEditText {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_DEPOSIT = 0;
    public static final int TYPE_CARD = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_CARD_SERVICE_CARD = 3;
    public static final int TYPE_BILL = 4;
    public static final int TYPE_CARD_SERVICE_DEST_CARD = 5;
    public static final int TYPE_IBAN = 6;
    public static final int TYPE_BARCODE = 8;

    private int type = TYPE_NONE;
    private ValueChangedListener favoriteSelectionListener;

    public AnsarFavoriteEditText(Context context) {
        super(context);
        init();
    }

    public AnsarFavoriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnsarFavoriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode())
            return;
        setTypeface(AppUtils.getSansTypeface(getContext()));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getText().length() == 0)
                    showFavorites();
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFavoriteSelectionListener(ValueChangedListener listener) {
        favoriteSelectionListener = listener;
    }

    private void showFavorites() {
        final int shownType = type;
        if (shownType == TYPE_NONE || favoriteSelectionListener == null)
            return;
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<String> values = loadFavorites(HamrahBankAnsarApplication.getInstance().getDatabase(), shownType);
                TaskRunner.runOnUiThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        if (values.isEmpty() || getWindowToken() == null || shownType != type)
                            return;
                        final ListPopupWindow popup = new ListPopupWindow(getContext());
                        popup.setAnchorView(AnsarFavoriteEditText.this);
                        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, values));
                        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                popup.dismiss();
                                favoriteSelectionListener.onValueChanged(values.get(position), shownType);
                            }
                        });
                        popup.show();
                    }
                });
            }
        });
    }

    /**
     * The saved numbers of a type: contacts' details for deposits, cards (the logged-in field),
     * mobiles and IBANs; the favorites table for cards (destination cards as CardServiceCardListFragment lists
     * them, or the card-services cards marked source), bills and fine barcodes.
     */
    static List<String> loadFavorites(HamrahBankAnsarDatabase database, int type) {
        List<String> values = new ArrayList<String>();
        ContactDetailRoom.ContactDetailType detailType = null;
        List<FavoriteRoom> favorites = null;
        switch (type) {
            case TYPE_DEPOSIT:
                detailType = ContactDetailRoom.ContactDetailType.DEPOSIT;
                break;
            case TYPE_CARD:
                detailType = ContactDetailRoom.ContactDetailType.CARD;
            case TYPE_CARD_SERVICE_DEST_CARD:
                favorites = new ArrayList<FavoriteRoom>(database.favoriteDao().selectCards());
                for (FavoriteRoom card : database.favoriteDao().selectCardServiceCards())
                    if (!card.isSrc())
                        favorites.add(card);
                break;
            case TYPE_MOBILE:
                detailType = ContactDetailRoom.ContactDetailType.MOBILE;
                break;
            case TYPE_IBAN:
                detailType = ContactDetailRoom.ContactDetailType.IBAN;
                break;
            case TYPE_CARD_SERVICE_CARD:
                favorites = new ArrayList<FavoriteRoom>();
                for (FavoriteRoom card : database.favoriteDao().selectCardServiceCards())
                    if (card.isSrc())
                        favorites.add(card);
                break;
            case TYPE_BILL:
                favorites = database.favoriteDao().selectBills();
                break;
            case TYPE_BARCODE:
                favorites = database.favoriteDao().selectBarcodes();
                break;
        }
        if (detailType != null) {
            for (ContactDetailRoom detail : database.contactDetailDao().select())
                if (detail.getType() == detailType && !values.contains(detail.getValue()))
                    values.add(detail.getValue());
        }
        if (favorites != null) {
            for (FavoriteRoom favorite : favorites)
                if (!values.contains(favorite.getNumber()))
                    values.add(favorite.getNumber());
        }
        return values;
    }
}
