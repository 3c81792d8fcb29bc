/*
 * Receives a CommentRoom together with an int code for the action on it.
 */
package com.ellevio.mobilebankansar.callback;

import com.ellevio.mobilebankansar.model.room.CommentRoom;

public interface CommentActionListener {

    void onCommentAction(CommentRoom comment, int action);
}
