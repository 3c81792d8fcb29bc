/*
 * Two FavoriteRoom callbacks: one for a favorite that was selected, one for a favorite that was
 * deleted.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.room.FavoriteRoom;

public interface FavoriteListener {

    void onFavoriteSelected(FavoriteRoom favorite);

    void onFavoriteDeleted(FavoriteRoom favorite);
}
