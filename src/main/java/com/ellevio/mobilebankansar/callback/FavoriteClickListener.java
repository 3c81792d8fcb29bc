/*
 * Click and long-click callbacks for a FavoriteRoom, each passing the view, the favorite and an
 * ActionCallback.
 */
package com.ellevio.mobilebankansar.callback;

import android.view.View;

import com.ellevio.mobilebankansar.model.room.FavoriteRoom;

public interface FavoriteClickListener {

    void onFavoriteClick(View view, FavoriteRoom favorite, ActionCallback callback);

    void onFavoriteLongClick(View view, FavoriteRoom favorite, ActionCallback callback);
}
