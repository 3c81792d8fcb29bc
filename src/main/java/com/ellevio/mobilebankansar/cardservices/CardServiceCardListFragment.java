/*
 * Lists the user's saved cards for card services and lets each one be edited. loadCards reads all
 * card rows plus the card-service rows not flagged isSrc off the UI thread, then attaches the
 * adapter on the UI thread. An edit replaces the row: it deletes the old row, inserts a new one
 * and reloads. The shared cardNameField links the open edit dialog to cardNameWatcher, which trims
 * the name until it fits the allowed pattern.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.FavoriteRoomAdapter;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.model.room.FavoriteRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.ArrayList;
import java.util.List;

public final class CardServiceCardListFragment extends BaseFragment {
    private ListView listView;
    /**
     * Optional listener, set through setScrollListener. It is called as the first visible row
     * moves up or down.
     */
    private NavigationListener scrollListener;

    /**
     * Name field of the edit dialog most recently opened. It is assigned on each item click and
     * read by cardNameWatcher.
     */
    private AnsarEditTextView cardNameField;

    public void loadCards() {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                final List<FavoriteRoom> cards = HamrahBankAnsarApplication.getInstance().
                        getDatabase().favoriteDao().selectCards();

                // A copy of the list, so the card-service rows appended below are not added to the
                // list returned by selectCards.
                final List<FavoriteRoom> rooms = new ArrayList<>(cards);

                List<FavoriteRoom> cardServiceRooms = HamrahBankAnsarApplication.getInstance()
                        .getDatabase().favoriteDao().selectCardServiceCards();

                for (FavoriteRoom room : cardServiceRooms) {
                    // Card-service rows flagged isSrc are left out. Every row from selectCards is
                    // kept.
                    if (!room.isSrc())
                        rooms.add(room);
                }

                // The adapter is built on the background thread but attached only on the UI
                // thread.
                final FavoriteRoomAdapter adapter = new FavoriteRoomAdapter(getActivity(), R.layout.row_favourite, rooms);
                TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = view.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                final FavoriteRoom r = (FavoriteRoom) adapterView.getItemAtPosition(i);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);

                AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_card_title));

                // nameField holds the card number here: numeric input with card-number input
                // enabled and at most 19 characters.
                final AnsarEditTextView nameField = dialog.findViewById(R.id.card_number);
                nameField.setIcon(R.drawable.card_detail);
                nameField.setHint(getString(R.string.add_card_favorite_desc));
                nameField.setInputType(InputType.TYPE_CLASS_NUMBER);
                nameField.enableCardNumberInput();
                nameField.setMax(19);
                nameField.setText(r.getNumber());

                cardNameField = dialog.findViewById(R.id.card_name);
                cardNameField.setIcon(R.drawable.deposit_detail_owner);
                cardNameField.setHint(getString(R.string.card_favourite_name));
                cardNameField.setMax(30);

                // Disallowed characters in the stored name are replaced by spaces before display.
                // The watcher is added only after setText, so this prefill is not trimmed by it.
                String fixedName = AppUtils.replaceNonAllowedWithSpace(r.getName(), "NAME");

                cardNameField.setText(fixedName);
                cardNameField.getEditText().addTextChangedListener(cardNameWatcher);

                AnsarButton btn = (AnsarButton) dialog.findViewById(R.id.yes);
                btn.setText(getString(R.string.confirm));
                btn.setIcon(R.drawable.confirm);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nameField.getText() == null) return;
                        if (nameField.getText().length() <= 0) {
                            nameField.setError(getString(R.string.error_empty));
                            return;
                        }
                        // Only text of exactly 19 characters passes. extractDigits then keeps just
                        // its digits for storage.
                        if (nameField.getText().length() != 19) {
                            nameField.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        // The replacement row always has type CARDSERVICE_CARD and a null third
                        // argument, whatever the original row's type was.
                        FavoriteRoom room = new FavoriteRoom(
                                AppUtils.extractDigits(nameField.getText()),
                                cardNameField.getText(), null,
                                FavoriteRoom.Type.CARDSERVICE_CARD.name());

                        // The delete comes before the insert, so the old row is gone before the
                        // replacement exists. The new row is built only from the number, the name
                        // and the type.
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().delete(r);
                        HamrahBankAnsarApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        AppUtils.dismissDialog(getActivity());
                        loadCards();
                    }
                });
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i2, int i3, int i4) {
                // Compares the first visible position with the one from the last call. A larger
                // position calls onPrevious, a smaller one calls onNext, and an equal one calls
                // neither; for example, moving from 3 to 5 calls onPrevious.
                if (this.lastFirstVisibleItem < i2 && scrollListener != null)
                    scrollListener.onPrevious();
                if (this.lastFirstVisibleItem > i2 && scrollListener != null)
                    scrollListener.onNext();
                this.lastFirstVisibleItem = i2;
            }
        });
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        loadCards();

        return view;
    }

    public void setScrollListener(NavigationListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * A single watcher is attached to the name field of each edit dialog, and it always edits
     * cardNameField, the latest dialog's field.
     */
    private TextWatcher cardNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // drop the last typed character when the text no longer matches the allowed pattern
            if (!matchesInputPattern(editable)) {
                // setText inside afterTextChanged fires this watcher again, so characters are
                // removed from the end one per pass until the text matches or is empty. The
                // character removed is the final one, not necessarily the one just typed.
                if (cardNameField != null)
                    if (cardNameField.getText() != null) {
                        if (cardNameField.getText().length() > 0) {
                            cardNameField.setText(cardNameField.getText().substring(0, cardNameField.getText().length() - 1));
                            // The cursor is moved to the end after each trim.
                            cardNameField.setSelection(cardNameField.getText().length());
                        }
                    }
            }
        }

        private boolean matchesInputPattern(CharSequence charSequence) {
            // Uses matches(), so the entire text must fit pattern 0, not just a part of it.
            return AppUtils.getInputPattern(0).matcher(charSequence).matches();
        }
    };
}
