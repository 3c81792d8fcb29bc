/*
 * Renders a chat transcript of ChatBot messages in a RecyclerView, with every row inflated from
 * row_chatbot and holding one text view. Binding sets the message text, then picks a theme
 * background, side margins and parent alignment based on whether the message is a question. This
 * places questions and answers as bubbles on opposite sides. getBots exposes the live list, so
 * callers that add messages through it must also notify the adapter.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ChatBot;
import com.ellevio.mobilebankansar.utils.AppUtils;

import java.util.List;

public class ChatBotAdapter extends RecyclerView.Adapter {

    private Activity activity = null;
    private List<ChatBot> bots = null;

    public ChatBotAdapter(Activity activity, List<ChatBot> objects) {
        this.activity = activity;
        bots = objects;

    }

    @Override
    public int getItemCount() {
        return bots.size();
    }

    public ChatBotViewHolder createChatBotViewHolder(ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chatbot, parent, false);

        return new ChatBotViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatBotViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBot((ChatBotViewHolder) viewHolder, position);
    }

    public void bindBot(ChatBotViewHolder viewHolder, int position) {
        ChatBot bean = bots.get(position);

        viewHolder.messageView.setText(bean.getMessage());
        // A new LayoutParams is built on every bind because addRule accumulates. Reusing a
        // recycled row's params would leave the previous side's alignment rule in place next to
        // the new one.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        int align_attribute;
        // Only a value of 1 counts as a question; any other value is drawn as an answer. A
        // question gets 40dp on the left and 5dp on the right and sits against the right edge, and
        // an answer mirrors this.
        if (bean.isQuestion() == 1) {
            viewHolder.messageView.setBackgroundResource(AppUtils.getThemeAttrResourceId(activity, R.attr.background_chatbot_question));
            lp.setMargins(AppUtils.dpToPx(activity,40.0f),0,AppUtils.dpToPx(activity,5.0f),0);
            align_attribute = RelativeLayout.ALIGN_PARENT_RIGHT;
        } else {
            viewHolder.messageView.setBackgroundResource(AppUtils.getThemeAttrResourceId(activity, R.attr.background_chatbot_answer));
            lp.setMargins(AppUtils.dpToPx(activity,5.0f),0,AppUtils.dpToPx(activity,40.0f),0);
            align_attribute = RelativeLayout.ALIGN_PARENT_LEFT;
        }
        lp.addRule(align_attribute);

        viewHolder.messageView.setLayoutParams(lp);

    }

    public class ChatBotViewHolder extends RecyclerView.ViewHolder {
        private TextView messageView;


        public ChatBotViewHolder(View v) {
            super(v);
            messageView = (TextView) v.findViewById(R.id.textView1);
        }
    }


    public List<ChatBot> getBots() {
        return bots;
    }
}
