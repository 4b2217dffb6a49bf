/*
 * Binds ItemList entries to item_profession rows that show only the title, and opens
 * SampleQuestionActivity with the tapped entry's id under the extra key professionId. Rows are
 * recycled through a ViewHolder kept in each view's tag. fill rebinds the font, the text and the
 * click listener for the current item on every call, so a reused row never keeps a previous
 * entry's data.
 */
package com.cyvivia.projects.testit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.activity.SampleQuestionActivity;
import com.cyvivia.projects.testit.utils.G;
import com.cyvivia.projects.testit.utils.ItemList;

import java.util.List;

public class ProfessionAdapter extends ArrayAdapter<ItemList> {

    public List<ItemList> array;
    // Declare Variables
    public Activity activity;
    public boolean isShow;

    public ProfessionAdapter(Activity activity, List<ItemList> array) {
        // The base ArrayAdapter receives G.context, while the Activity field is used for loading
        // fonts and starting activities.
        super(G.context, R.layout.item_profession, array);
        this.activity = activity;
        this.array = array;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ItemList item = getItem(position);
        ViewHolder holder;

        // A row is inflated only when none is offered for reuse. A reused row must carry the
        // ViewHolder attached here, or the cast below fails.
        if (view == null){
            view = G.layoutInflater.inflate(R.layout.item_profession, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.fill(ProfessionAdapter.this,item, position);

        return view;
    }


    public class ViewHolder {
        private TextView item_title, item_price;

        ViewHolder(View view) {
            this.item_title = view.findViewById(R.id.item_title);
            this.item_price = view.findViewById(R.id.item_price);
        }

        void fill(ArrayAdapter<ItemList> adapter, ItemList item, final int position) {
            item_title.setTypeface(ResourcesCompat.getFont(activity,R.font.sans_medium));
            item_title.setText(item.getTitle());
            // The listener captures the item from this bind, so a recycled row always opens the id
            // of the entry it currently shows.
            item_title.setOnClickListener(v -> {
                Log.e("id", item.getId() + "");
                activity.startActivity(new Intent(activity, SampleQuestionActivity.class).putExtra("professionId",item.getId()));
            });
        }
    }
}
