/*
 * Lists professions as clickable cards in a RecyclerView, each with a picture, a title and season
 * and question counts. Tapping a card opens QuestionsActivity for that profession, passing its id
 * as the "professionId" extra. Pictures load through Glide with a shared placeholder and error
 * image.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.cyvivia.projects.testit.activity.QuestionsActivity;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class UserProfessionAdapter extends RecyclerView.Adapter<UserProfessionAdapter.HolderItems> {

    private Activity mContext;
    private List<ItemList> item_list;

    public UserProfessionAdapter(Activity mContext, List<ItemList> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_profession, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HolderItems(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItems holder, int position) {

        final ItemList dataList = item_list.get(position);

        // Both count labels get the light font on each bind, since the holder only caches the
        // views.
        holder.itemSeasonNumber.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_light));
        holder.itemQuestionNumber.setTypeface(ResourcesCompat.getFont(mContext, R.font.sans_light));

        // The picture value is passed to Glide exactly as stored, with no host prefix added.
        Glide.with(mContext).applyDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.place_holder).error(R.mipmap.place_holder)).
                load(dataList.getPic()).into(holder.itemPic);

        holder.itemTitle.setText(dataList.getTitle());
        // The label text from the string resource is directly followed by the number, with no
        // separator added here; for example, a season number of 3 is appended right after the
        // label.
        holder.itemSeasonNumber.setText(mContext.getString(R.string.season_number)+dataList.getSeasonNumber());
        holder.itemQuestionNumber.setText(mContext.getString(R.string.question_number)+dataList.getQuestionNumber());


        // dataList is final so the click listener can read this row's id when the card is tapped.
        holder.itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity starts the screen itself, so no new-task flag is needed.
                mContext.startActivity(
                        new Intent(mContext, QuestionsActivity.class)
                                .putExtra("professionId",dataList.getId()));

            }
        });

    }


    @Override
    public int getItemCount() {
        // The count is read from the live list, so the caller must notify the adapter after
        // changing it.
        return item_list.size();
    }

    public class HolderItems extends RecyclerView.ViewHolder {
        ImageView itemPic;
        TextView itemTitle, itemSeasonNumber, itemQuestionNumber;
        CardView itemCard;
        public HolderItems(@NonNull View itemView) {
            super(itemView);

            itemPic = itemView.findViewById(R.id.item_pic);
            itemCard = itemView.findViewById(R.id.item_card);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemSeasonNumber = itemView.findViewById(R.id.item_season_no);
            itemQuestionNumber = itemView.findViewById(R.id.item_question_no);

        }
    }

}
