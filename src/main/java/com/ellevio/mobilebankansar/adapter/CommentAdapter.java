/*
 * Binds each stored comment to a row of a caller-supplied layout, showing its code in the date
 * field and its text and reply under fixed labels. The type view reports taps with the comment and
 * its position to the CommentActionListener. The context must be an Activity because inflation
 * casts it, and the listener is called without a null check, so a listener must always be
 * supplied.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.CommentActionListener;
import com.ellevio.mobilebankansar.model.room.CommentRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

/**
 * Adapter to populate ListView Comments
 **/
public final class CommentAdapter extends ArrayAdapter<CommentRoom> {

    /**
     * Cast to Activity in getView to reach its layout inflater.
     */
    Context context;
    /**
     * Used both by the superclass and for inflation; the layout must contain the date, comment,
     * reply and type ids.
     */
    int layoutRes;
    List<CommentRoom> comments = null;
    CommentActionListener listener;

    public CommentAdapter(Context context, int resLayout, List<CommentRoom> objects, CommentActionListener deleteListener) {
        super(context, resLayout, objects);
        this.layoutRes = resLayout;
        this.context = context;
        this.comments = objects;
        this.listener = deleteListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //convertView is automatically reusable, use it
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);

        // Final so the click listener below captures this row's comment; that listener is rebuilt
        // on every bind, so a recycled row never reports an older comment.
        final CommentRoom comment = comments.get(position);

        //get resources
        AnsarTextView date = (AnsarTextView) convertView.findViewById(R.id.date);
        // The date field is filled with the comment's code value.
        date.setText(comment.getCode());
        date.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        AnsarTextView commentText = (AnsarTextView) convertView.findViewById(R.id.comment);
        // Label and body are joined with a newline so the body starts on its own line.
        commentText.setText("متن نظر:\n" + comment.getText());
        commentText.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        AnsarTextView reply = (AnsarTextView) convertView.findViewById(R.id.reply);
        reply.setText("متن پاسخ:\n" + comment.getReply());
        // Colors are read from theme attributes on every bind so rows follow the active theme.
        reply.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));

        AnsarTextView type = (AnsarTextView) convertView.findViewById(R.id.type);
        type.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position is the adapter position at bind time and is passed along with the bean.
                listener.onCommentAction(comment, position);
            }

        });

        type.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.white_text));

        return convertView;
    }
}
