/*
 * Shows practical-answer audio entries in a RecyclerView, with each row pairing a fixed
 * audio-track icon with the entry's details text. Tapping the icon hands the row's position to the
 * PlayAudio callback supplied by the caller, which decides what to play. The adapter itself keeps
 * no playback state; it only maps list positions to rows.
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
import com.cyvivia.projects.testit.utils.PlayAudio;
import com.cyvivia.projects.testit.utils.PracticalChildItems;

import java.util.List;

public class PracticalAudioAdapter extends RecyclerView.Adapter<PracticalAudioAdapter.HolderItems> {

    private List<PracticalChildItems> item_list;
    private Activity mContext;
    private PlayAudio playAudio;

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

    public PracticalAudioAdapter(Activity mContext, List<PracticalChildItems> item_list, PlayAudio playAudio) {
        this.mContext = mContext;
        this.item_list = item_list;
        this.playAudio = playAudio;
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
        // Glide loads the same local drawable for every row, so the icon never depends on the
        // item.
        Glide.with(mContext).load(R.drawable.ic_audiotrack).into(holder.item_file);
        holder.item_details.setText(itemList.details);
        holder.item_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the index captured when this row was bound. That index
                // matches item_list as long as rows are rebound after the list changes.
                playAudio.play(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, so anyone who changes that list must
        // notify the adapter.
        return item_list.size();
    }

}
