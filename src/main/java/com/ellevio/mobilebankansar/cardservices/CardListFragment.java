/*
 * Shows the cards that the card table marks as chosen in a list, and opens a card's detail screen
 * when a row is tapped. loadCards reads the rows on a background task and hands the finished
 * adapter to the main thread. It runs on every onResume and on each reload call, so the list
 * reflects changes made elsewhere when the user comes back. Taps are refused for blocked cards and
 * for numbers that AppUtils.isAnsarCard rejects. Scroll direction is reported to an optional
 * NavigationListener.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.CardDetailTabActivity;
import com.ellevio.mobilebankansar.adapter.CardAdapter;
import com.ellevio.mobilebankansar.callback.NavigationListener;
import com.ellevio.mobilebankansar.model.room.CardRoom;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

final public class CardListFragment extends MainBaseFragment {

    private ListView listView;
    private NavigationListener scrollListener;

    /**
     * Builds the adapter off the main thread and swaps it into listView only on the main thread,
     * so listView must already be set by onCreateView. Each call replaces the previous adapter
     * with a fresh one.
     */
    private void loadCards() {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                List<CardRoom> list = HamrahBankAnsarApplication.getInstance().getDatabase().cardDao().selectChosen();
                AppUtils.logDebug("card size = " + list.size());
                final CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_card, list);
                TaskRunner.runOnMain(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    public void reload() {
        loadCards();
    }

    public void setScrollListener(NavigationListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CardRoom card = (CardRoom) listView.getAdapter().getItem(position);
                // Status is compared ignoring case, so BLOCKED or Blocked is refused too, and the
                // detail screen is not opened for such a card.
                if (card.getStatus().equalsIgnoreCase("blocked")) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_card_is_blocked, 1);
                    return;
                }
                // The stored PAN is reduced to its digits before the bank check, so separators
                // such as spaces or dashes in the saved value don't affect the result.
                String pan = AppUtils.extractDigits(card.getPan());
                if (!AppUtils.isAnsarCard(pan)) {
                    AppUtils.showMessageRes(getActivity(), R.string.error_card_not_ansar, 1);
                    return;
                }
                Intent cardDetailIntent = new Intent(getActivity(), CardDetailTabActivity.class);
                // The whole card row travels in the intent under the key card. The cast to
                // Parcelable selects the Parcelable overload of putExtra.
                cardDetailIntent.putExtra("card", (Parcelable) card);
                cardDetailIntent.putExtra("subtitle", getString(R.string.card_detail));
                AppUtils.startActivitySafely(getActivity(), cardDetailIntent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int previousFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                // Compares with the first visible position from the previous callback. Going from
                // 3 to 5 means the list moved toward later rows and onPrevious fires, 5 to 3 fires
                // onNext, and an unchanged position fires nothing.
                if (previousFirstVisible < firstVisibleItem && scrollListener != null) {
                    scrollListener.onPrevious();
                }
                if (previousFirstVisible > firstVisibleItem && scrollListener != null) {
                    scrollListener.onNext();
                }
                // Stored even when no listener is set, so a listener attached later compares
                // against the current position rather than a stale one.
                previousFirstVisible = firstVisibleItem;
            }
        });

        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCards();
    }
}
