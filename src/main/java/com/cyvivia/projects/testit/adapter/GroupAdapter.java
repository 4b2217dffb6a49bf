/*
 * Shows groups as cards with a picture, a title and a profession count. Tapping a card loads that
 * group's professions. onBindViewHolder fills each card from item_list and loads the picture with
 * Glide. On a tap, it passes the group's id to GroupsActivity through the static getInstance()
 * rather than through mContext.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.GroupsActivity;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.HolderItems> {

    private Activity mContext;
    private List<ItemList> item_list;

    public GroupAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderItems holder, int position) {
        final ItemList itemList = item_list.get(position);
        Log.e("size_item_list", "" + item_list.size());
        Log.e("item_dink_icon", "" + itemList.getPic());
        holder.itemTitle.setText(itemList.getTitle());
        // The count line gets the sans_light font on every bind.
        holder.itemProfession.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_light));

        RequestOptions options = new RequestOptions();

        //Picture placeholder mechanism
        options.placeholder(R.mipmap.place_holder);
        // A failed load shows the same placeholder as loading does, so the picture view is not
        // left empty and a reused card drops the old picture.
        options.error(R.mipmap.place_holder);

        Glide.with(mContext)
                .applyDefaultRequestOptions(options)
                .load(itemList.getPic())
                .into(holder.itemPic);

        // The count is followed directly by the profession string, with no space added. For
        // example, 5 gives "5" followed by that string.
        holder.itemProfession.setText(itemList.getProfessionNumber() + mContext.getString(R.string.profession));

        // A new listener is attached on each bind and captures this itemList, so the id sent is
        // the tapped card's.
        holder.itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupsActivity.getInstance().loadProfessionsList(itemList.getId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Looks up each card's views once.
     */
    public class HolderItems extends RecyclerView.ViewHolder {

        ImageView itemPic;
        CardView itemCard;
        TextView itemTitle;
        TextView itemProfession;

        public HolderItems(View itemView) {
            super(itemView);
            itemPic = itemView.findViewById(R.id.item_pic);
            itemCard = itemView.findViewById(R.id.item_card);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemProfession = itemView.findViewById(R.id.item_profession_no);
        }
    }

}
