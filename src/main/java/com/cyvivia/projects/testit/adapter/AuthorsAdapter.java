/*
 * Shows a list of ItemList entries as author rows in a RecyclerView, each with a name, a round
 * picture and a detail line that opens and closes. onCreateViewHolder inflates one row, and
 * HolderItems looks up its views once. onBindViewHolder fills them from item_list at the given
 * position and wires two click targets that share one open/closed flag on the holder. The adapter
 * keeps a reference to the caller's list, so the caller must notify the adapter after changing
 * that list.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.ItemList;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AuthorsAdapter extends RecyclerView.Adapter<AuthorsAdapter.HolderItems> {

    /**
     * Passed to Glide.with, so image requests are tied to this Activity's lifecycle.
     */
    private Activity mContext;
    private List<ItemList> item_list;

    public AuthorsAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_authors, parent, false);
        // Forces the row to full width and content height, whatever root params the layout
        // declares.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderItems holder, final int position) {
        final ItemList itemList = item_list.get(position);
        Log.e("itemList.getPic()", "" + itemList.getDetails());
        Log.e("getNoAnswers", "" + itemList.getNoAnswers());
        holder.item_name.setText(itemList.getName());
        // The detail line shows getType(), while getDetails() is used below as the image source.
        holder.item_details.setText(itemList.getType());
        // A reused holder starts closed, whatever author it showed before.
        holder.isShow = false;
        holder.item_details.setVisibility(View.GONE);

        // The placeholder shows while an image loads and also takes the place of a failed load.
        // This keeps a reused row from showing the previous author's picture in the meantime.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.place_holder);
        options.error(R.mipmap.place_holder);

        Glide.with(mContext)
                .applyDefaultRequestOptions(options)
                .load(itemList.getDetails())
                .into(holder.item_pic);

        // Listeners are set again on each bind and replace the earlier ones, so they act on this
        // holder's current flag. This view and the name toggle the same flag.
        holder.item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShow is stored on the holder, not on the item, and reset on each bind.
                if (holder.isShow == false) {
                    holder.item_details.setVisibility(View.VISIBLE);
                } else {
                    holder.item_details.setVisibility(View.GONE);
                }
                holder.isShow = !holder.isShow;
            }
        });

        // Same toggle as item_more. For example, a closed row becomes open with one tap and isShow
        // turns true. A second tap on either view hides the details and sets isShow back to false.
        holder.item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.isShow == false) {
                    holder.item_details.setVisibility(View.VISIBLE);
                } else {
                    holder.item_details.setVisibility(View.GONE);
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
     * Caches the row's views. isShow starts false and is reset on every bind, so a row's open
     * state never carries over to a different item.
     */
    public class HolderItems extends RecyclerView.ViewHolder {

        private TextView item_name;
        private TextView item_more;
        private TextView item_details;
        private CircleImageView item_pic;
        private boolean isShow;

        public HolderItems(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            item_more = itemView.findViewById(R.id.item_more);
            item_details = itemView.findViewById(R.id.item_details);
            item_pic = itemView.findViewById(R.id.item_pic);
        }
    }

}
