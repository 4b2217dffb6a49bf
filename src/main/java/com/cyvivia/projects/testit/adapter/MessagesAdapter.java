/*
 * Shows MessageItem entries as rows with a title, a date and a body that stays hidden until
 * tapped. It reuses the author row layout: the name view holds the title, the details view holds
 * the body, the date view is shown and the picture is hidden. Unlike the other adapters it takes
 * no Activity, since it loads no images or fonts and starts no screens. The open state lives on
 * each holder and is reset whenever a row is bound.
 */
package com.cyvivia.projects.testit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.MessageItem;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.HolderItems> {

    private List<MessageItem> item_list;

    public MessagesAdapter(List<MessageItem> item_list) {
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // item_authors is shared with AuthorsAdapter, so any change to that layout affects both
        // lists.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_authors, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderItems holder, final int position) {
        final MessageItem item = item_list.get(position);
        // title, body and date are read as fields, not through getters.
        holder.item_title.setText(item.title);
        holder.item_body.setText(item.body);
        holder.item_date.setText(item.date);
        // A reused holder starts closed, whatever message it showed before.
        holder.isShow = false;
        holder.item_body.setVisibility(View.GONE);

        // This view and the title toggle the same flag. For example, tapping the title opens the
        // body, and then tapping item_more closes it again.
        holder.item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShow is stored on the holder and reset on each bind.
                if (!holder.isShow) {
                    holder.item_body.setVisibility(View.VISIBLE);
                } else {
                    holder.item_body.setVisibility(View.GONE);
                }
                holder.isShow = !holder.isShow;
            }
        });

        holder.item_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.isShow) {
                    holder.item_body.setVisibility(View.VISIBLE);
                } else {
                    holder.item_body.setVisibility(View.GONE);
                }
                holder.isShow = !holder.isShow;
            }
        });

    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * These field names differ from the view ids they hold: item_title holds item_name and
     * item_body holds item_details.
     */
    public class HolderItems extends RecyclerView.ViewHolder {

        private TextView item_title;
        private TextView item_more;
        private TextView item_body;
        private TextView item_date;
        private boolean isShow;

        public HolderItems(View itemView) {
            super(itemView);
            item_title = itemView.findViewById(R.id.item_name);
            item_more = itemView.findViewById(R.id.item_more);
            item_body = itemView.findViewById(R.id.item_details);
            item_date = itemView.findViewById(R.id.item_date);
            // Set once per holder in the constructor. Binding never changes the date's visibility
            // or the picture, so both settings stay in place when the row is reused.
            item_date.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.item_pic).setVisibility(View.GONE);
        }
    }

}
