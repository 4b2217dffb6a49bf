/*
 * Lists tickets from ItemList entries and opens a chat screen for the one that is tapped. Each row
 * shows a prefixed id, a title, a date and a state badge. onBindViewHolder reads item_list at the
 * position and picks the badge background from the numeric state. It also attaches a click
 * listener that starts ChatNewActivity with the ticket's id, title and state passed as extras.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.ChatNewActivity;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.HolderItems> {

    private Activity mContext;
    private List<ItemList> item_list;

    public ChatListAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderItems holder, int position) {
        final ItemList itemList = item_list.get(position);
        // setText followed by append builds a fixed prefix with the id after it. For example, id
        // 42 gives the prefix followed by "42".
        holder.ticket_id.setText("شماره تیکت: ");
        holder.ticket_id.append(String.valueOf(itemList.getId()));
        holder.ticket_title.setText(itemList.getTitle());
        holder.ticket_date.setText(itemList.getDate());
        // The date background is set on every bind and is the same drawable for all rows.
        holder.ticket_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_primary));

        // stateText is shown as given; only the background depends on the numeric state.
        holder.ticket_state.setText(itemList.stateText);
        // States 0, 1 and 2 pick the unseen, seen and closed drawables. Any other value sets no
        // background, so a reused row keeps the one it already had.
        switch (itemList.state) {
            case 0:
                holder.ticket_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.unseen_ticket));
                break;
            case 1:
                holder.ticket_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.seen_ticket));
                break;
            case 2:
                holder.ticket_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.closed_ticket));
                break;
        }

        // The extras are keyed chatId, title and state, and the opened screen has to read these
        // exact keys. The lambda captures itemList from this bind, so it carries the tapped row's
        // values.
        holder.card.setOnClickListener(v -> {
            mContext.startActivity(new Intent(mContext, ChatNewActivity.class)
                    .putExtra("chatId", itemList.getId())
                    .putExtra("title", itemList.getTitle())
                    .putExtra("state", itemList.state));
        });

    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Looks up each row's views once. card is the click target for the whole item.
     */
    public class HolderItems extends RecyclerView.ViewHolder {

        CardView card;
        TextView ticket_id;
        TextView ticket_title;
        TextView ticket_date;
        TextView ticket_state;

        public HolderItems(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardHistory);
            ticket_id = itemView.findViewById(R.id.ticket_id);
            ticket_title = itemView.findViewById(R.id.ticket_title);
            ticket_date = itemView.findViewById(R.id.ticket_date);
            ticket_state = itemView.findViewById(R.id.ticket_state);
        }
    }

}
