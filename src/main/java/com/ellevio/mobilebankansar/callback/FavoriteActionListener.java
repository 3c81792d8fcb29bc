/*
 * Tap and hold callbacks for a FavoriteRoom, each given the touched view, the favorite and an
 * ActionCallback.
 */
package com.ellevio.mobilebankansar.callback;

import android.view.View;

import com.ellevio.mobilebankansar.model.room.FavoriteRoom;

public interface FavoriteActionListener {

    void onFavoriteTap(View view, FavoriteRoom favorite, ActionCallback callback);

    void onFavoriteHold(View view, FavoriteRoom favorite, ActionCallback callback);
}
