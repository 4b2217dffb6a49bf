/*
 * Shows practical-answer video entries in a RecyclerView, with each row pairing a fixed camera
 * icon with the entry's details text. Tapping the icon passes both the bound item and its position
 * to the PlayVideo callback from the caller. All playback handling lives outside the adapter,
 * which only binds rows.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.utils.PlayVideo;
import com.cyvivia.projects.testit.utils.PracticalChildItems;

import java.util.List;

public class PracticalVideoAdapter extends RecyclerView.Adapter<PracticalVideoAdapter.HolderItems> {

    private List<PracticalChildItems> item_list;
    private PlayVideo playVideo;
    private Activity mContext;

    public class HolderItems extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView item_file;
        TextView item_details;

        public HolderItems(View v) {
            super(v);
            item_file = v.findViewById(R.id.item_file);
            item_details = v.findViewById(R.id.item_details);
        }
    }

    public PracticalVideoAdapter(PlayVideo playVideo, Activity mContext, List<PracticalChildItems> item_list) {
        this.mContext = mContext;
        this.item_list = item_list;
        this.playVideo = playVideo;
    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practical_answer, parent, false);
        return new HolderItems(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderItems holder, int position) {
        PracticalChildItems itemList = item_list.get(position);

        // The icon is a local drawable loaded through Glide, so it is identical on every row and
        // independent of the item.
        Glide.with(mContext).load(R.drawable.ic_videocam).into(holder.item_file);
        holder.item_details.setText(itemList.details);

        holder.item_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemList and position are captured in this bind. A recycled row gets a fresh
                // listener on its next bind, so a tap always reports the item currently shown in
                // that row.
                playVideo.play(itemList, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, so changes to that list need an adapter
        // notification before the rows reflect them.
        return item_list.size();
    }

}
